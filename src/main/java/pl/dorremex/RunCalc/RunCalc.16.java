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
 * Each ...FormShow method builds its whole form in code and installs it with setContentView. The
 * shared Calc and Back buttons are added to whichever form was built last.
 */
public class RunCalc extends Activity implements SensorEventListener {

  /**
   * userLang selects the label language passed to RunCalcLabel.getText; userMiles switches pace
   * input and output between per-mile and per-km.
   */
  public static String userLang = "EN";
  public static boolean userMiles = false;

  EditText zeroTF;
  Button CMD_CALC, CMD_BACK;

  /**
   * formValid is static and shared by all forms. Each Calc click resets it to true, and every
   * later check runs only while it is still true.
   */
  static boolean formValid = false;

  static int textSize;
  int charWidth;

  /**
   * The ...FormEmpty flags record whether result labels currently show output. The text watchers
   * clear the results only when this is false, so typing into an already blank form does no extra
   * work.
   */
  boolean strideLengthFormEmpty = true;
  TextView strideLengthFormStrideLengthLabel, strideLengthFormStridesPerKmLabel, strideLengthFormStridesPerMileLabel,
           strideLengthFormStridesPer10kmLabel, strideLengthFormStridesPerMarathonLabel;

  boolean cadenceAnalysisFormEmpty = true;
  TextView cadenceAnalysisFormMinKmLabel, cadenceAnalysisFormMinMileLabel;

  boolean slopeFormEmpty = true;
  TextView slopeFormSlopePercentLabel, slopeFormSlopeDegreesLabel, slopeFormDistanceGPSLabel;

  //FILTERS:
  InputFilter[] filterArray1, filterArray2, filterArray3;


   /**
    * Builds the stride-length form: pace as minutes and seconds per km (or per mile) plus cadence
    * in, then stride length and stride counts for four fixed distances out.
    */
   private void strideLengthFormShow() {
    final ScrollView strideLengthFormSV = new ScrollView(this);
    final LinearLayout strideLengthFormLL = new LinearLayout(this);
    strideLengthFormLL.setOrientation(LinearLayout.VERTICAL);
    strideLengthFormSV.addView(strideLengthFormLL);
    // PACE:
    LinearLayout strideLengthFormLL_HMS = new LinearLayout(this);
    strideLengthFormLL_HMS.setOrientation(LinearLayout.HORIZONTAL);
    TextView strideLengthFormPaceTV = new TextView(this);
    strideLengthFormPaceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormPaceTV.setText(RunCalcLabel.getText("PACE_KM_TIP", userLang).trim() + " ");
    if (userMiles) strideLengthFormPaceTV.setText(RunCalcLabel.getText("PACE_MILE_TIP", userLang).trim() + " ");
    final EditText strideLengthFormPaceMinutesTF = new EditText(this);
    strideLengthFormPaceMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormPaceMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    // The width is the field's digit count plus two characters of padding. For 2 digits that is
    // charWidth * 4.
    strideLengthFormPaceMinutesTF.setWidth(charWidth * 2 + charWidth * 2); //2 characters
    // filterArray1..3 are shared by all forms and refilled here, so each form must set index 0
    // before calling setFilters.
    filterArray1[0] = new InputFilter.LengthFilter(2);
    strideLengthFormPaceMinutesTF.setFilters(filterArray1);
    strideLengthFormPaceMinutesTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    // Any edit after a calculation wipes the shown results, so stale output never sits next to
    // changed input.
    if (strideLengthFormEmpty != true) strideLengthFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    TextView strideLengthFormPaceSeparatorTV = new TextView(this);
    strideLengthFormPaceSeparatorTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormPaceSeparatorTV.setText(" : ");
    final EditText strideLengthFormPaceSecondsTF = new EditText(this);
    strideLengthFormPaceSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormPaceSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    strideLengthFormPaceSecondsTF.setWidth(charWidth * 2 + charWidth * 2); //2 characters
    filterArray2[0] = new InputFilter.LengthFilter(2);
    strideLengthFormPaceSecondsTF.setFilters(filterArray2);
    strideLengthFormPaceSecondsTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (strideLengthFormEmpty != true) strideLengthFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    strideLengthFormLL_HMS.addView(strideLengthFormPaceTV);
    strideLengthFormLL_HMS.addView(strideLengthFormPaceMinutesTF);
    strideLengthFormLL_HMS.addView(strideLengthFormPaceSeparatorTV);
    strideLengthFormLL_HMS.addView(strideLengthFormPaceSecondsTF);
    // CADENCE:
    LinearLayout strideLengthFormLL_Cadence = new LinearLayout(this);
    strideLengthFormLL_Cadence.setOrientation(LinearLayout.HORIZONTAL);
    TextView strideLengthFormCadenceTV = new TextView(this);
    strideLengthFormCadenceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormCadenceTV.setText(RunCalcLabel.getText("CADENCE_TIP", userLang) + " ");
    final EditText strideLengthFormCadenceTF = new EditText(this);
    strideLengthFormCadenceTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormCadenceTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    strideLengthFormCadenceTF.setWidth(charWidth * 2 + charWidth * 3); //3 characters
    filterArray3[0] = new InputFilter.LengthFilter(3);
    strideLengthFormCadenceTF.setFilters(filterArray3);
    strideLengthFormCadenceTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (strideLengthFormEmpty != true) strideLengthFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    strideLengthFormLL_Cadence.addView(strideLengthFormCadenceTV);
    strideLengthFormLL_Cadence.addView(strideLengthFormCadenceTF);
    // RESULTS:
    strideLengthFormStrideLengthLabel = new TextView(this);
    strideLengthFormStridesPerKmLabel = new TextView(this);
    strideLengthFormStridesPerMileLabel = new TextView(this);
    strideLengthFormStridesPer10kmLabel = new TextView(this);
    strideLengthFormStridesPerMarathonLabel = new TextView(this);
    strideLengthFormClear();
    // CALCULATE:
    CMD_CALC.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
    formValid = true;
    // Blank fields go through fillEmptyTF first, so the validators and Integer.parseInt never see
    // an empty string.
    fillEmptyTF(strideLengthFormPaceMinutesTF);
    fillEmptyTF(strideLengthFormPaceSecondsTF);
    fillEmptyTF(strideLengthFormCadenceTF);
    // The order matters. Minutes and seconds are range-checked before the all-zero check and the
    // pace check, and each step is skipped once an earlier one has failed.
    if (formValid && (!validateHMS(strideLengthFormPaceMinutesTF) ||
                      !validateHMS(strideLengthFormPaceSecondsTF))) formValid = false;
    // zeroTF is passed as the third field, so this checks only the two pace fields.
    if (formValid && !validateZeros(strideLengthFormPaceMinutesTF, strideLengthFormPaceSecondsTF, zeroTF)) formValid = false;
    if (formValid && !validatePace(strideLengthFormPaceMinutesTF, strideLengthFormPaceSecondsTF)) formValid = false;
    if (formValid && !validateWeight(strideLengthFormCadenceTF)) formValid = false;
    if (formValid) {
        // The pace unit distance in metres is 1609 for a mile and 1000 for a km. The result is
        // minutes per that distance, which getStrideLength combines with cadence.
        double paceMinutes = RunCalcMath.getPaceMinutes((userMiles == true ? 1609.0 : 1000.0), 0, Integer.parseInt(strideLengthFormPaceMinutesTF.getText().toString()),
                                                         Integer.parseInt(strideLengthFormPaceSecondsTF.getText().toString()), false);
        int strideLength = RunCalcMath.getStrideLength(paceMinutes, Integer.parseInt(strideLengthFormCadenceTF.getText().toString()));
        // getStridesPerDistance is called with each target distance in metres. 42195 is the
        // marathon length, and 1609 approximates a mile.
        int stridesPerKm = RunCalcMath.getStridesPerDistance(strideLength, 1000.0);
        int stridesPerMile = RunCalcMath.getStridesPerDistance(strideLength, 1609.0);
        int stridesPer10km = RunCalcMath.getStridesPerDistance(strideLength, 10000.0);
        int stridesPerMarathon = RunCalcMath.getStridesPerDistance(strideLength, 42195.0);
        strideLengthFormStrideLengthLabel.setText(RunCalcLabel.getText("STRIDE_LENGTH_LABEL", userLang) + Integer.toString(strideLength));
        strideLengthFormStridesPerKmLabel.setText(RunCalcLabel.getText("STRIDES_PER_KM_LABEL", userLang) + Integer.toString(stridesPerKm));
        strideLengthFormStridesPerMileLabel.setText(RunCalcLabel.getText("STRIDES_PER_MILE_LABEL", userLang) + Integer.toString(stridesPerMile));
        strideLengthFormStridesPer10kmLabel.setText(RunCalcLabel.getText("STRIDES_PER_10KM_LABEL", userLang) + Integer.toString(stridesPer10km));
        strideLengthFormStridesPerMarathonLabel.setText(RunCalcLabel.getText("STRIDES_PER_MARATHON_LABEL", userLang) + Integer.toString(stridesPerMarathon));
        // Set only after a successful calculation, which arms the watchers to clear these results
        // on the next edit.
        strideLengthFormEmpty = false;
        playClick(getApplicationContext());
    }
   }});
    // ADD VIEWS:
    strideLengthFormLL.addView(strideLengthFormLL_HMS);
    strideLengthFormLL.addView(strideLengthFormLL_Cadence);
    strideLengthFormLL.addView(CMD_CALC);
    strideLengthFormLL.addView(CMD_BACK);
    strideLengthFormLL.addView(strideLengthFormStrideLengthLabel);
    strideLengthFormLL.addView(strideLengthFormStridesPerKmLabel);
    strideLengthFormLL.addView(strideLengthFormStridesPerMileLabel);
    strideLengthFormLL.addView(strideLengthFormStridesPer10kmLabel);
    strideLengthFormLL.addView(strideLengthFormStridesPerMarathonLabel);
    setContentView(strideLengthFormSV);
  }


  /**
   * Builds the cadence-analysis form: cadence and stride length in, then pace out in the user's
   * unit.
   */
  private void cadenceAnalysisFormShow() {
    final ScrollView cadenceAnalysisFormSV = new ScrollView(this);
    final LinearLayout cadenceAnalysisFormLL = new LinearLayout(this);
    cadenceAnalysisFormLL.setOrientation(LinearLayout.VERTICAL);
    cadenceAnalysisFormSV.addView(cadenceAnalysisFormLL);
    // CADENCE:
    LinearLayout cadenceAnalysisFormLL_Cadence = new LinearLayout(this);
    cadenceAnalysisFormLL_Cadence.setOrientation(LinearLayout.HORIZONTAL);
    TextView cadenceAnalysisFormCadenceTV = new TextView(this);
    cadenceAnalysisFormCadenceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    cadenceAnalysisFormCadenceTV.setText(RunCalcLabel.getText("CADENCE_TIP", userLang) + " ");
    final EditText cadenceAnalysisFormCadenceTF = new EditText(this);
    cadenceAnalysisFormCadenceTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    cadenceAnalysisFormCadenceTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    cadenceAnalysisFormCadenceTF.setWidth(charWidth * 2 + charWidth * 3); //3 characters
    // This reuses filterArray1, which the stride form also set, so index 0 is overwritten with a
    // 3-digit cap here.
    filterArray1[0] = new InputFilter.LengthFilter(3);
    cadenceAnalysisFormCadenceTF.setFilters(filterArray1);
    cadenceAnalysisFormCadenceTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (cadenceAnalysisFormEmpty != true) cadenceAnalysisFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    cadenceAnalysisFormLL_Cadence.addView(cadenceAnalysisFormCadenceTV);
    cadenceAnalysisFormLL_Cadence.addView(cadenceAnalysisFormCadenceTF);
    // STRIDE LENGTH:
    LinearLayout cadenceAnalysisFormLL_StrideLength = new LinearLayout(this);
    cadenceAnalysisFormLL_StrideLength.setOrientation(LinearLayout.HORIZONTAL);
    TextView cadenceAnalysisFormStrideLengthTV = new TextView(this);
    cadenceAnalysisFormStrideLengthTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    cadenceAnalysisFormStrideLengthTV.setText(RunCalcLabel.getText("STRIDE_LENGTH_TIP", userLang) + " ");
    final EditText cadenceAnalysisFormStrideLengthTF = new EditText(this);
    cadenceAnalysisFormStrideLengthTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    cadenceAnalysisFormStrideLengthTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    cadenceAnalysisFormStrideLengthTF.setWidth(charWidth * 2 + charWidth * 3); //3 characters
    filterArray2[0] = new InputFilter.LengthFilter(3);
    cadenceAnalysisFormStrideLengthTF.setFilters(filterArray2);
    cadenceAnalysisFormStrideLengthTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (cadenceAnalysisFormEmpty != true) cadenceAnalysisFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    cadenceAnalysisFormLL_StrideLength.addView(cadenceAnalysisFormStrideLengthTV);
    cadenceAnalysisFormLL_StrideLength.addView(cadenceAnalysisFormStrideLengthTF);
    // RESULTS:
    cadenceAnalysisFormMinKmLabel = new TextView(this);
    cadenceAnalysisFormMinMileLabel = new TextView(this);
    cadenceAnalysisFormClear();
    // CALCULATE:
    CMD_CALC.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
    formValid = true;
    fillEmptyTF(cadenceAnalysisFormCadenceTF);
    fillEmptyTF(cadenceAnalysisFormStrideLengthTF);
    // validateWeight is applied to both inputs here, the same check the stride form uses for
    // cadence.
    if (formValid && (!validateWeight(cadenceAnalysisFormCadenceTF) ||
                      !validateWeight(cadenceAnalysisFormStrideLengthTF))) formValid = false;
    if (formValid) {
          // getPaceStride receives userMiles, so the returned pace is already per mile or per km.
          // It is then split into minutes, seconds and fraction for getTime.
          double pace = RunCalcMath.getPaceStride(Integer.parseInt(cadenceAnalysisFormCadenceTF.getText().toString()),
                                                           Integer.parseInt(cadenceAnalysisFormStrideLengthTF.getText().toString()), userMiles);
          // Only the label for the current unit is filled. The other label is never added to the
          // layout below.
          if (userMiles != true) {

              cadenceAnalysisFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", userLang) + " (min/km): " + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(pace),
                  RunCalcMath.getPaceMinutesSec(pace), RunCalcMath.getPaceMinutesFra(pace), false, false, true));

              } else {

              cadenceAnalysisFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", userLang) + RunCalcLabel.getText("PACE_PER_MILE", userLang) + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(pace),
                  RunCalcMath.getPaceMinutesSec(pace), RunCalcMath.getPaceMinutesFra(pace), false, false, true));

              } // Miles.
        cadenceAnalysisFormEmpty = false;
        playClick(getApplicationContext());
    }
   }});
    // ADD VIEWS:
    cadenceAnalysisFormLL.addView(cadenceAnalysisFormLL_Cadence);
    cadenceAnalysisFormLL.addView(cadenceAnalysisFormLL_StrideLength);
    cadenceAnalysisFormLL.addView(CMD_CALC);
    cadenceAnalysisFormLL.addView(CMD_BACK);
    // This must match the branch in the Calc listener, or the filled label would not be on screen.
    if (userMiles != true) {
        cadenceAnalysisFormLL.addView(cadenceAnalysisFormMinKmLabel);
    } else {
        cadenceAnalysisFormLL.addView(cadenceAnalysisFormMinMileLabel);
    }
    setContentView(cadenceAnalysisFormSV);
  }


  /**
   * Builds the slope form: distance and elevation in metres in, then slope in percent, slope in
   * degrees and a derived distance out.
   */
  private void slopeFormShow() {
    final ScrollView slopeFormSV = new ScrollView(this);
    final LinearLayout slopeFormLL = new LinearLayout(this);
    slopeFormLL.setOrientation(LinearLayout.VERTICAL);
    slopeFormSV.addView(slopeFormLL);
    // DISTANCE:
    LinearLayout slopeFormLL_Distance = new LinearLayout(this);
    slopeFormLL_Distance.setOrientation(LinearLayout.HORIZONTAL);
    TextView slopeFormDistanceTV = new TextView(this);
    slopeFormDistanceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    slopeFormDistanceTV.setText(RunCalcLabel.getText("DISTANCE_TIP", userLang) + " (m) ");
    final EditText slopeFormDistanceTF = new EditText(this);
    slopeFormDistanceTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    slopeFormDistanceTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    // A 6-digit cap allows at most 999999 m, which keeps parseInt well inside the int range.
    slopeFormDistanceTF.setWidth(charWidth * 2 + charWidth * 6); //6 characters
    filterArray1[0] = new InputFilter.LengthFilter(6);
    slopeFormDistanceTF.setFilters(filterArray1);
    slopeFormDistanceTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (slopeFormEmpty != true) slopeFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    slopeFormLL_Distance.addView(slopeFormDistanceTV);
    slopeFormLL_Distance.addView(slopeFormDistanceTF);
    // ELEVATION:
    LinearLayout slopeFormLL_Elevation = new LinearLayout(this);
    slopeFormLL_Elevation.setOrientation(LinearLayout.HORIZONTAL);
    TextView slopeFormElevationTV = new TextView(this);
    slopeFormElevationTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    slopeFormElevationTV.setText(RunCalcLabel.getText("ELEVATION_TIP", userLang) + " (m) ");
    final EditText slopeFormElevationTF = new EditText(this);
    slopeFormElevationTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    slopeFormElevationTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    // Elevation is capped at 4 digits, so at most 9999 m.
    slopeFormElevationTF.setWidth(charWidth * 2 + charWidth * 4); //4 characters
    filterArray2[0] = new InputFilter.LengthFilter(4);
    slopeFormElevationTF.setFilters(filterArray2);
    slopeFormElevationTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (slopeFormEmpty != true) slopeFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    slopeFormLL_Elevation.addView(slopeFormElevationTV);
    slopeFormLL_Elevation.addView(slopeFormElevationTF);
    // RESULTS:
    slopeFormSlopePercentLabel = new TextView(this);
    slopeFormSlopeDegreesLabel = new TextView(this);
    slopeFormDistanceGPSLabel = new TextView(this);
    slopeFormClear();
    // CALCULATE:
    CMD_CALC.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
    formValid = true;
    fillEmptyTF(slopeFormDistanceTF);
    fillEmptyTF(slopeFormElevationTF);
    // Both fields are passed plus zeroTF, so the zero check covers distance and elevation together
    // before validateSlope compares them.
    if (formValid && !validateZeros(slopeFormDistanceTF, slopeFormElevationTF, zeroTF)) formValid = false;
    if (formValid && !validateSlope(slopeFormDistanceTF, slopeFormElevationTF)) formValid = false;
    if (formValid) {
        int distance_m = Integer.parseInt(slopeFormDistanceTF.getText().toString());
        int elevation_m = Integer.parseInt(slopeFormElevationTF.getText().toString());
        double slopePercent = RunCalcMath.getSlopePercent(distance_m, elevation_m);
        slopeFormSlopePercentLabel.setText(RunCalcLabel.getText("SLOPE_PERCENT_LABEL", userLang) + Double.toString(slopePercent));
        // Percent is divided by 100 to give a rise ratio for the arctangent. For example, 10 %
        // becomes 0.1.
        double slopeDegreesD = RunCalcMath.getArcTangens(slopePercent / 100);
        slopeFormSlopeDegreesLabel.setText(RunCalcLabel.getText("SLOPE_DEGREES_LABEL", userLang) + Double.toString(slopeDegreesD));
        // The distance shown under HORIZONTAL_LABEL is computed from the same integer distance and
        // elevation as the slope.
        int distanceGPS = RunCalcMath.getDistanceGPS(distance_m, elevation_m);
        slopeFormDistanceGPSLabel.setText(RunCalcLabel.getText("HORIZONTAL_LABEL", userLang) + Integer.toString(distanceGPS));
        slopeFormEmpty = false;
        playClick(getApplicationContext());
    }
   }});
    // ADD VIEWS:
    slopeFormLL.addView(slopeFormLL_Distance);
    slopeFormLL.addView(slopeFormLL_Elevation);
    slopeFormLL.addView(CMD_CALC);
    slopeFormLL.addView(CMD_BACK);
    slopeFormLL.addView(slopeFormSlopePercentLabel);
    slopeFormLL.addView(slopeFormSlopeDegreesLabel);
    slopeFormLL.addView(slopeFormDistanceGPSLabel);
    setContentView(slopeFormSV);
  }

} // class end.
