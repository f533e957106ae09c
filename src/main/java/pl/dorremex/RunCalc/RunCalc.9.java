package pl.dorremex.RunCalc;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Activity for the running pace calculator. userLang and userMiles are static, so every instance
 * shares the same label language and unit order.
 */
public class RunCalc extends Activity implements SensorEventListener {

  public static String userLang = "EN";
  public static boolean userMiles = false;

  static boolean formValid;
  static int textSize;

  TextView
    paceFormMinKmLabel,
    paceFormKmHLabel,
    paceFormMSLabel,
    paceFormMinMileLabel,
    paceFormMPHLabel,
    paceFormFtSLabel,
    paceFormTreadmillMinKmLabel,
    paceFormTreadmillKmHLabel,
    paceFormTreadmillMinMileLabel,
    paceFormTreadmillMPHLabel,
    paceFormMarathonForecastLabel,
    paceFormHalfMarathonForecastLabel,
    paceForm15kmForecastLabel,
    paceForm10kmForecastLabel;

  Button
    CMD_BACK,
    CMD_CALC;

  InputFilter[] filterArray1;
  InputFilter[] filterArray2;
  InputFilter[] filterArray3;
  InputFilter[] filterArray4;

  boolean paceFormEmpty = true;

  EditText zeroTF;
  int charWidth;

  /**
   * Builds the pace form in code: a distance field in metres, an hours:minutes:seconds time, the
   * Calc and Back buttons, and result labels inside a ScrollView. The filter arrays and
   * CMD_CALC/CMD_BACK must already exist before this runs, because their slots and listeners are
   * set here.
   */
  private void paceFormShow(){

    ScrollView formScroll = new ScrollView( this );
    LinearLayout formLayout = new LinearLayout( this );
    formLayout.setOrientation( LinearLayout.VERTICAL );
    formScroll.addView( formLayout );

    LinearLayout paceFormDistanceLayout = new LinearLayout( this );
    paceFormDistanceLayout.setOrientation( LinearLayout.HORIZONTAL );

    TextView paceFormDistanceTip = new TextView( this );
    paceFormDistanceTip.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormDistanceTip.setText( RunCalcLabel.getText( "DISTANCE_TIP", userLang ) + " (m) " );

    final EditText paceFormDistanceTF = new EditText( this );
    paceFormDistanceTF.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormDistanceTF.setInputType( InputType.TYPE_CLASS_NUMBER );
    // The six-character part of the width matches the six-digit length filter on this field.
    paceFormDistanceTF.setWidth( charWidth * 2 + charWidth * 6 );
                                 //2 "chars"(px) padding by default

    filterArray1[0] = new InputFilter.LengthFilter( 6 );
    // Limits the distance to six digits. TYPE_CLASS_NUMBER also keeps out signs and decimal
    // points, so the value passed to parseDouble is a whole number of metres.
    paceFormDistanceTF.setFilters( filterArray1 );
    paceFormDistanceTF.addTextChangedListener( new TextWatcher() {

      public void afterTextChanged( Editable s ){
        // Any edit made after a result is shown clears the results, so stale figures never sit
        // next to changed input. The paceFormEmpty check stops the clear from running again on
        // every later keystroke.
        if( !paceFormEmpty ) paceFormClear();
      }

      public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
      public void onTextChanged( CharSequence s, int start, int before, int count ){}

    });

    paceFormDistanceLayout.addView( paceFormDistanceTip );
    paceFormDistanceLayout.addView( paceFormDistanceTF );

    LinearLayout paceFormTimeLayout = new LinearLayout( this );
    paceFormTimeLayout.setOrientation( LinearLayout.HORIZONTAL );

    TextView paceFormTimeTip = new TextView( this );
    paceFormTimeTip.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormTimeTip.setText( RunCalcLabel.getText( "TIME_TIP", userLang ) + " " );

    final EditText paceFormHoursTF = new EditText( this );
    paceFormHoursTF.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormHoursTF.setInputType( InputType.TYPE_CLASS_NUMBER );
    // Two characters of width to match the two-digit filter. The minutes and seconds fields follow
    // the same rule.
    paceFormHoursTF.setWidth( charWidth * 2 + charWidth * 2 );

    filterArray2[0] = new InputFilter.LengthFilter( 2 );
    paceFormHoursTF.setFilters( filterArray2 );
    paceFormHoursTF.addTextChangedListener( new TextWatcher() {

      public void afterTextChanged( Editable s ){
        if( !paceFormEmpty ) paceFormClear();
      }

      public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
      public void onTextChanged( CharSequence s, int start, int before, int count ){}

    });

    TextView paceFormHMSColon1Tip = new TextView( this );
    paceFormHMSColon1Tip.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormHMSColon1Tip.setText( " : " );

    final EditText paceFormMinutesTF = new EditText( this );
    paceFormMinutesTF.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormMinutesTF.setInputType( InputType.TYPE_CLASS_NUMBER );
    paceFormMinutesTF.setWidth( charWidth * 2 + charWidth * 2 );

    filterArray3[0] = new InputFilter.LengthFilter( 2 );
    paceFormMinutesTF.setFilters( filterArray3 );
    paceFormMinutesTF.addTextChangedListener( new TextWatcher() {

      public void afterTextChanged( Editable s ){
        if( !paceFormEmpty ) paceFormClear();
      }

      public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
      public void onTextChanged( CharSequence s, int start, int before, int count ){}

    });

    TextView paceFormHMSColon2Tip = new TextView( this );
    paceFormHMSColon2Tip.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormHMSColon2Tip.setText( " : " );

    final EditText paceFormSecondsTF = new EditText( this );
    paceFormSecondsTF.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormSecondsTF.setInputType( InputType.TYPE_CLASS_NUMBER );
    paceFormSecondsTF.setWidth( charWidth * 2 + charWidth * 2 );

    filterArray4[0] = new InputFilter.LengthFilter( 2 );
    paceFormSecondsTF.setFilters( filterArray4 );
    paceFormSecondsTF.addTextChangedListener( new TextWatcher() {

      public void afterTextChanged( Editable s ){
        if( !paceFormEmpty ) paceFormClear();
      }

      public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
      public void onTextChanged( CharSequence s, int start, int before, int count ){}

    });
    paceFormTimeLayout.addView( paceFormTimeTip );
    paceFormTimeLayout.addView( paceFormHoursTF );
    paceFormTimeLayout.addView( paceFormHMSColon1Tip );
    paceFormTimeLayout.addView( paceFormMinutesTF );
    paceFormTimeLayout.addView( paceFormHMSColon2Tip );
    paceFormTimeLayout.addView( paceFormSecondsTF );

    paceFormMinKmLabel = new TextView( this );
    paceFormKmHLabel = new TextView( this );
    paceFormMSLabel = new TextView( this );
    paceFormMinMileLabel = new TextView( this );
    paceFormMPHLabel = new TextView( this );
    paceFormFtSLabel = new TextView( this );
    paceFormTreadmillMinKmLabel = new TextView( this );
    paceFormTreadmillKmHLabel = new TextView( this );
    paceFormTreadmillMinMileLabel = new TextView( this );
    paceFormTreadmillMPHLabel = new TextView( this );
    paceFormMarathonForecastLabel = new TextView( this );
    paceFormHalfMarathonForecastLabel = new TextView( this );
    paceForm15kmForecastLabel = new TextView( this );
    paceForm10kmForecastLabel = new TextView( this );

    // This call comes only after all fourteen result labels are created, so paceFormClear runs
    // with every label already in place.
    paceFormClear();

    CMD_CALC.setOnClickListener( new View.OnClickListener(){
      @Override public void onClick( View v ){
        // formValid is static and is reset on each click. fillEmptyTF and the later checks can
        // only turn it false.
        formValid = true;
        fillEmptyTF( paceFormDistanceTF );
        fillEmptyTF( paceFormHoursTF );
        fillEmptyTF( paceFormMinutesTF );
        fillEmptyTF( paceFormSecondsTF );
        // Each check is guarded by formValid, so once one check fails the later validations do not
        // run.
        if( formValid &&
          (
            (!validateHMS( paceFormHoursTF )) ||
            (!validateHMS( paceFormMinutesTF )) ||
            (!validateHMS( paceFormSecondsTF ))
          )
        ) formValid = false;
        // The time is rejected when the hours, minutes and seconds fields all fail validateZeros
        // together, not one at a time.
        if( formValid &&
          (
            !validateZeros( paceFormHoursTF, paceFormMinutesTF, paceFormSecondsTF )
          )
        ) formValid = false;
        // The distance is checked on its own, with zeroTF filling the other two slots of the
        // three-field check.
        if( formValid &&
          !validateZeros( paceFormDistanceTF, zeroTF, zeroTF )
        ) formValid = false;
        if( formValid ){
          // The fields are parsed only after every check has passed. The same text is parsed again
          // for each RunCalcMath call. The last argument is false here for the per-kilometre
          // figures and true in the mile calls below.
          double pace = RunCalcMath.getPaceMinutes(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            false
          );
          double pacekmhD = RunCalcMath.getPaceDistance(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            false
          );
          double pacemsD = RunCalcMath.getPaceDistanceSec(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            false
          );
          // Treadmill pace, derived from the road pace in min/km. All of the treadmill labels are
          // built from this value.
          double flatPace = RunCalcMath.getPaceFlat( 1.043d, 0d, pace );
          // Treadmill speed in tenths of km/h, rounded half up by the +0.5 and the int cast. For
          // example, flatPace 4.5 gives 60/4.5*10 = 133.33, plus 0.5 is 133.83, which truncates to
          // 133 and shows as 13.3 km/h.
          int kmhTenths = (int) (60d / flatPace * 10d + 0.5d);
          double km10kPace = RunCalcMath.getPaceMinutes(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            true
          );
          double miMyh = (double) RunCalcMath.getPaceDistance(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            true
          );
          double miMys = (double) RunCalcMath.getPaceDistanceSec(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            true
          );
          // Converts the treadmill pace to min/mile using a 1609 m mile. For example, 5.0 min/km
          // becomes 8.045 min/mile.
          double milepace = 1609d * flatPace / 1000d;
          // Same tenth rounding as kmhTenths, in mph. For example, 60/8.045*10 = 74.58, plus 0.5
          // is 75.08, which gives 75 and shows as 7.5 mph.
          double milekmhTenths = (double) (int) (60d / milepace * 10d + 0.5d);

          paceFormMinKmLabel.setText( RunCalcLabel.getText( "PACE_TIP", userLang ) +
            " (min/km): " + RunCalcMath.getTime(
            0,
            RunCalcMath.getPaceMinutesMin( pace ),
            RunCalcMath.getPaceMinutesSec( pace ),
            RunCalcMath.getPaceMinutesFra( pace ),
            false, false, true
          ));

          paceFormKmHLabel.setText( RunCalcLabel.getText( "PACE_TIP", userLang ) +
            " (km/h): " + Double.toString( pacekmhD ) );

          paceFormMSLabel.setText( RunCalcLabel.getText( "PACE_TIP", userLang ) +
            " (m/s): " + Double.toString(
              pacemsD
            ) );

          paceFormTreadmillMinKmLabel.setText( RunCalc.initCapPL(
            RunCalcLabel.getText( "SURFACE_TREADMILL", userLang ) )
            + " (min/km): " + RunCalcMath.getTime(
            0,
            RunCalcMath.getPaceMinutesMin( flatPace ),
            RunCalcMath.getPaceMinutesSec( flatPace ),
            RunCalcMath.getPaceMinutesFra( flatPace ),
            false, false, true
          ));

          paceFormTreadmillKmHLabel.setText( RunCalc.initCapPL(
            RunCalcLabel.getText( "SURFACE_TREADMILL", userLang ) )
            + " (km/h): " +
              Double.toString( (double) kmhTenths / (double) 10.0 ));

          //miles

          paceFormMinMileLabel.setText(
            RunCalcLabel.getText( "PACE_TIP", userLang ) +
            RunCalcLabel.getText( "PACE_PER_MILE", userLang ) +
            RunCalcMath.getTime(
              0,
              RunCalcMath.getPaceMinutesMin( km10kPace ),
              RunCalcMath.getPaceMinutesSec( km10kPace ),
              RunCalcMath.getPaceMinutesFra( km10kPace ),
              false, false, true
          ));

          paceFormMPHLabel.setText( RunCalcLabel.getText( "PACE_TIP", userLang ) +
            " (mph): " + Double.toString( miMyh ));

          paceFormFtSLabel.setText( RunCalcLabel.getText( "PACE_TIP", userLang ) +
            " (ft/s): " + Double.toString( miMys ) );

          paceFormTreadmillMinMileLabel.setText(
            RunCalc.initCapPL( RunCalcLabel.getText( "SURFACE_TREADMILL", userLang )
            ) +
            RunCalcLabel.getText( "PACE_PER_MILE", userLang ) +
            RunCalcMath.getTime(
              0,
              RunCalcMath.getPaceMinutesMin( milepace ),
              RunCalcMath.getPaceMinutesSec( milepace ),
              RunCalcMath.getPaceMinutesFra( milepace ),
              false, false, true
          ));

          paceFormTreadmillMPHLabel.setText( RunCalc.initCapPL(
            RunCalcLabel.getText( "SURFACE_TREADMILL", userLang ) )
            + " (mph): " +
              Double.toString( (double) milekmhTenths / (double) 10.0 ));

          // The race forecasts scale the entered pace to a fixed distance in metres. The int cast
          // drops any fractional second before the time is split into h:m:s.
          int marathonTime = (int) RunCalcMath.getTotalTime( 42195d, pace );
          String marathonTimeTxt = RunCalcMath.getTime(
            RunCalcMath.getHours( marathonTime ),
            RunCalcMath.getMinutes( marathonTime ),
            RunCalcMath.getSeconds( marathonTime ),
            0, true, true, false
          );

          int halfMarathonTime = (int) RunCalcMath.getTotalTime( 21097.5d, pace );

          String halfMarathonTimeTxt = RunCalcMath.getTime(
            RunCalcMath.getHours( halfMarathonTime ),
            RunCalcMath.getMinutes( halfMarathonTime ),
            RunCalcMath.getSeconds( halfMarathonTime ),
            0, true, true, false
          );

          int forecast15kmTime = (int) RunCalcMath.getTotalTime( (double) 15000d, pace );
          String forecast15kmTimeTxt = RunCalcMath.getTime(
            RunCalcMath.getHours( forecast15kmTime ),
            RunCalcMath.getMinutes( forecast15kmTime ),
            RunCalcMath.getSeconds( forecast15kmTime ),
            0, true, true, false
          );

          int forecast10kmTime = (int) RunCalcMath.getTotalTime( 10000d, pace );
          String forecast10kmTimeTxt = RunCalcMath.getTime(
            RunCalcMath.getHours( forecast10kmTime ),
            RunCalcMath.getMinutes( forecast10kmTime ),
            RunCalcMath.getSeconds( forecast10kmTime ),
            0, true, true, false
          );

          paceFormMarathonForecastLabel.setText( RunCalcLabel.getText( "MARATHON_FORECAST_LABEL", userLang ) + marathonTimeTxt );
          paceFormHalfMarathonForecastLabel.setText( RunCalcLabel.getText( "HALF_MARATHON_FORECAST_LABEL", userLang ) + halfMarathonTimeTxt );
          paceForm15kmForecastLabel.setText( "15 km: " + forecast15kmTimeTxt );
          paceForm10kmForecastLabel.setText( "10 km: " + forecast10kmTimeTxt );

          // The click sound plays only when a result is actually shown.
          playClick( getApplicationContext() );
          // Marks the form as holding results, so the next edit in any field clears them.
          paceFormEmpty = false;
        } // END valid
      } // END onClick
    } ); // CMD_CALC

    formLayout.addView( paceFormDistanceLayout );
    formLayout.addView( paceFormTimeLayout );
    formLayout.addView( CMD_CALC );
    formLayout.addView( CMD_BACK );

    // Both unit modes show the same km and mile pace and speed labels, with the preferred unit
    // listed first. The treadmill labels appear only for the chosen unit: min/km and km/h in
    // metric mode, min/mile and mph in miles mode.
    if( !userMiles ){
      formLayout.addView( paceFormMinKmLabel );
      formLayout.addView( paceFormKmHLabel );
      formLayout.addView( paceFormMSLabel );
      formLayout.addView( paceFormTreadmillMinKmLabel );
      formLayout.addView( paceFormTreadmillKmHLabel );
      formLayout.addView( paceFormMinMileLabel );
      formLayout.addView( paceFormMPHLabel );
      formLayout.addView( paceFormFtSLabel );
    } else {
      formLayout.addView( paceFormMinMileLabel );
      formLayout.addView( paceFormMPHLabel );
      formLayout.addView( paceFormFtSLabel );
      formLayout.addView( paceFormTreadmillMinMileLabel );
      formLayout.addView( paceFormTreadmillMPHLabel );
      formLayout.addView( paceFormMinKmLabel );
      formLayout.addView( paceFormKmHLabel );
      formLayout.addView( paceFormMSLabel );
    }
    // The race forecasts are always last and appear in both unit modes.
    formLayout.addView( paceFormMarathonForecastLabel );
    formLayout.addView( paceFormHalfMarathonForecastLabel );
    formLayout.addView( paceForm15kmForecastLabel );
    formLayout.addView( paceForm10kmForecastLabel );
    setContentView( formScroll );
  } // END paceFormShow


}
// END activity
