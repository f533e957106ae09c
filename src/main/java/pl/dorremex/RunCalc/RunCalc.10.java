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
 * Activity that builds the time and distance forms in code. Both forms share the static settings,
 * the length-filter arrays and the two command buttons.
 */
public class RunCalc extends Activity implements SensorEventListener{
	
	public static String userLang = "EN";				//User language
	public static boolean userMiles;					//Is miles
	/**
	 * Set to true at the start of each Calculate click and cleared by the first failing check. It
	 * is static, so the value is shared by every instance.
	 */
	static boolean formValid;							//Data is valid
	static int textSize;								//Text size
	int charWidth;										//Width single character

    /**
     * True while no result is on screen. Editing a field clears the result only when this is
     * false, so repeated keystrokes do not clear it again and again.
     */
    boolean timeFormEmpty = true;                       //Is Time Form Empty
    boolean distanceFormEmpty = true;                   //Is Distance Form Empty

	/**
	 * Only slot 0 of each array is written, so every array must already hold at least one slot
	 * before a form is shown. The distance form reuses filterArray1 to filterArray3 with a limit
	 * of 2 after the time form set filterArray1 to 6.
	 */
	InputFilter[] filterArray1;							//Length filter of the first field
    InputFilter[] filterArray2;							//Length filter of the second field
    InputFilter[] filterArray3;							//Length filter of the third field
    InputFilter[] filterArray4;							//Length filter of the fourth field
    InputFilter[] filterArray5;							//Length filter of the fifth field

    /**
     * Passed as the unused second or third argument to validateZeros, so a check with fewer than
     * three fields can use the same three-field method.
     */
    EditText zeroTF;                                    //Zero TF
	
	TextView timeFormTimeLabel;							//Time Form Time Label
    TextView distanceFormDistanceLabel;					//Distance Form Distance Label
	
	/**
	 * The same button objects are reused by both forms. Each form replaces the click listener, so
	 * the last form shown decides what Calculate does.
	 */
	Button CMD_CALC;									//Calculate Button
	Button CMD_BACK;									//Back Button
	
	//Creates View
	private void timeFormShow(){

		//Screen Design
		ScrollView mainView = new ScrollView(this);
		LinearLayout screenMain = new LinearLayout(this);
		// 1 is vertical: the rows are stacked.
		screenMain.setOrientation(1);
		mainView.addView(screenMain);

		//Add Distance
		LinearLayout layAdd0 = new LinearLayout(this);
		// 0 is horizontal: the label and field sit side by side.
		layAdd0.setOrientation(0);
		TextView lblAdd0 = new TextView(this);
		lblAdd0.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		lblAdd0.setText(RunCalcLabel.getText("DISTANCE_TIP", userLang) + " (m) ");
		final EditText txtAdd0 = new EditText(this);
		txtAdd0.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		txtAdd0.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The width covers the 6 digits the filter allows plus two characters of margin. The
		// two-digit fields below use 2 + 2 characters.
		txtAdd0.setWidth(2*charWidth+6*charWidth);
		// A distance in metres, digits only, up to 6 characters, so at most 999999.
		filterArray1[0] = new InputFilter.LengthFilter(6);
		txtAdd0.setFilters(filterArray1);
		
		txtAdd0.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit makes the shown time out of date, so the result is cleared once one has
                // been calculated.
                if(!timeFormEmpty) timeFormClear();
            }

        });

		layAdd0.addView(lblAdd0);
		layAdd0.addView(txtAdd0);
		
		//Add Pace
		LinearLayout layAdd2 = new LinearLayout(this);
		layAdd2.setOrientation(0);
		TextView lblAdd2 = new TextView(this);
		lblAdd2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		lblAdd2.setText(RunCalcLabel.getText("PACE_KM_TIP", userLang).trim() + " ");
		
		if(userMiles){
			lblAdd2.setText(RunCalcLabel.getText("PACE_MILE_TIP", userLang).trim() + " ");
		}
		
		final EditText txtAdd2 = new EditText(this);
		txtAdd2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		txtAdd2.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtAdd2.setWidth(2*charWidth+2*charWidth);
		filterArray2[0] = new InputFilter.LengthFilter(2);
		txtAdd2.setFilters(filterArray2);
		txtAdd2.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!timeFormEmpty) timeFormClear();
            }

        });
		
		TextView lblAdd22 = new TextView(this);
		lblAdd22.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		lblAdd22.setText(" : ");
		
		final EditText txtAdd22 = new EditText(this);
		txtAdd22.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		txtAdd22.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtAdd22.setWidth(2*charWidth+2*charWidth);
		filterArray3[0] = new InputFilter.LengthFilter(2);
		txtAdd22.setFilters(filterArray3);
		txtAdd22.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!timeFormEmpty) timeFormClear();
            }

        });
		
		layAdd2.addView(lblAdd2);
		layAdd2.addView(txtAdd2);
		layAdd2.addView(lblAdd22);
		layAdd2.addView(txtAdd22);
		
		//Create Label
		timeFormTimeLabel = new TextView(this);
		// Runs only after the label exists, so the reset starts this form with no result.
		timeFormClear();
		
		//Calculate Function
		CMD_CALC.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				
				//Get Distance, Pace
				formValid = true;
				
				// Empty fields are filled before validation so that the parseInt calls below
				// always receive text.
				fillEmptyTF(txtAdd0);
				fillEmptyTF(txtAdd2);
				fillEmptyTF(txtAdd22);
				
				// Each check runs only while the form is still valid, so after the first failure
				// the later checks are skipped.
				if(formValid && !validateHMS(txtAdd2)) formValid = false;
				if(formValid && !validateHMS(txtAdd22)) formValid = false;
				// The pace minutes and seconds together are checked. zeroTF fills the unused third
				// slot.
				if(formValid && !validateZeros(txtAdd2,txtAdd22,zeroTF)) formValid = false;
				// The distance is checked on its own. zeroTF fills both unused slots.
				if(formValid && !validateZeros(txtAdd0,zeroTF,zeroTF)) formValid = false;
				
				if(formValid){

                    // The pace is entered per kilometre or per mile, so it is converted using the
                    // metres in one unit: 1000 or 1609.
                    double paceVal1 = 1000;
                    if(RunCalc.userMiles == true) paceVal1 = 1609;

					double paceSeconds = RunCalcMath.getPaceMinutes(paceVal1,0,Integer.parseInt(txtAdd2.getText().toString()),Integer.parseInt(txtAdd22.getText().toString()),false);
					// The total time is an int number of seconds. It is split into hours, minutes
					// and seconds for display.
					int totalTime = RunCalcMath.getTotalTime(Double.parseDouble(txtAdd0.getText().toString()),paceSeconds);
					String timeToFinish = RunCalcMath.getTime(RunCalcMath.getHours(totalTime), RunCalcMath.getMinutes(totalTime), RunCalcMath.getSeconds(totalTime),0,true,true,false);
					timeFormTimeLabel.setText(RunCalcLabel.getText("TIME_LABEL", userLang) + timeToFinish);
					
					//Click Sound
					playClick(getApplicationContext());
					// Marks that a result is shown, so the next edit clears it.
					timeFormEmpty = false;
				}	
			}
		});
		
		screenMain.addView(layAdd0);
		screenMain.addView(layAdd2);
		// The shared buttons are added to this new layout on every call to this method.
		screenMain.addView(CMD_CALC);
		screenMain.addView(CMD_BACK);
		screenMain.addView(timeFormTimeLabel);

        // Replaces the whole screen with this form.
        setContentView(mainView);

	}

    //Creates View
    private void distanceFormShow(){

        //Screen Design
        ScrollView mainView = new ScrollView(this);
        LinearLayout screenMain = new LinearLayout(this);
        screenMain.setOrientation(1);
        mainView.addView(screenMain);

        //Add Time
        LinearLayout layAdd1 = new LinearLayout(this);
        layAdd1.setOrientation(0);
        TextView lblAdd1 = new TextView(this);
        lblAdd1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        lblAdd1.setText(RunCalcLabel.getText("TIME_TIP", userLang) + " ");
        final EditText txtAdd1 = new EditText(this);
        txtAdd1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        txtAdd1.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtAdd1.setWidth(2*charWidth+2*charWidth);
        // The hours field is limited to 2 digits, so at most 99 hours. This reuses filterArray1,
        // which the time form set to 6.
        filterArray1[0] = new InputFilter.LengthFilter(2);
        txtAdd1.setFilters(filterArray1);

        txtAdd1.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the time or pace makes the shown distance out of date.
                if(!distanceFormEmpty) distanceFormClear();
            }

        });

        TextView lblAdd11 = new TextView(this);
        lblAdd11.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        lblAdd11.setText(" : ");
        final EditText txtAdd11 = new EditText(this);
        txtAdd11.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        txtAdd11.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtAdd11.setWidth(2*charWidth+2*charWidth);
        filterArray2[0] = new InputFilter.LengthFilter(2);
        txtAdd11.setFilters(filterArray2);

        txtAdd11.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!distanceFormEmpty) distanceFormClear();
            }

        });

        TextView lblAdd12 = new TextView(this);
        lblAdd12.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        lblAdd12.setText(" : ");
        final EditText txtAdd12 = new EditText(this);
        txtAdd12.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        txtAdd12.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtAdd12.setWidth(2*charWidth+2*charWidth);
        filterArray3[0] = new InputFilter.LengthFilter(2);
        txtAdd12.setFilters(filterArray3);

        txtAdd12.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!distanceFormEmpty) distanceFormClear();
            }

        });
        layAdd1.addView(lblAdd1);
        layAdd1.addView(txtAdd1);
        layAdd1.addView(lblAdd11);
        layAdd1.addView(txtAdd11);
        layAdd1.addView(lblAdd12);
        layAdd1.addView(txtAdd12);
		
		//Add Pace
        LinearLayout layAdd2 = new LinearLayout(this);
        layAdd2.setOrientation(0);
        TextView lblAdd2 = new TextView(this);
        lblAdd2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        lblAdd2.setText(RunCalcLabel.getText("PACE_KM_TIP", userLang).trim() + " ");

        if(userMiles){
            lblAdd2.setText(RunCalcLabel.getText("PACE_MILE_TIP", userLang).trim() + " ");
        }

        final EditText txtAdd2 = new EditText(this);
        txtAdd2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        txtAdd2.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtAdd2.setWidth(2*charWidth+2*charWidth);
        filterArray4[0] = new InputFilter.LengthFilter(2);
        txtAdd2.setFilters(filterArray4);

        txtAdd2.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!distanceFormEmpty) distanceFormClear();
            }

        });

        TextView lblAdd22 = new TextView(this);
        lblAdd22.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        lblAdd22.setText(" : ");

        final EditText txtAdd22 = new EditText(this);
        txtAdd22.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        txtAdd22.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtAdd22.setWidth(2*charWidth+2*charWidth);
        filterArray5[0] = new InputFilter.LengthFilter(2);
        txtAdd22.setFilters(filterArray5);

        txtAdd22.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!distanceFormEmpty) distanceFormClear();
            }

        });

        layAdd2.addView(lblAdd2);
        layAdd2.addView(txtAdd2);
        layAdd2.addView(lblAdd22);
        layAdd2.addView(txtAdd22);
		
		//Create Label
        distanceFormDistanceLabel = new TextView(this);
        // Runs only after the label exists, so the reset starts this form with no result.
        distanceFormClear();
		
		//Calculate Function
        CMD_CALC.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {

                //Get Hours, Minutes, Seconds, Pace
                formValid = true;

                // All five fields are filled before validation, so every parseInt below receives
                // text.
                fillEmptyTF(txtAdd1);
                fillEmptyTF(txtAdd11);
                fillEmptyTF(txtAdd12);

                fillEmptyTF(txtAdd2);
                fillEmptyTF(txtAdd22);

                if(formValid && !validateHMS(txtAdd1)) formValid = false;
                if(formValid && !validateHMS(txtAdd11)) formValid = false;
                if(formValid && !validateHMS(txtAdd12)) formValid = false;

                if(formValid && !validateHMS(txtAdd2)) formValid = false;
                if(formValid && !validateHMS(txtAdd22)) formValid = false;

                // The hours, minutes and seconds together are checked. All three are real fields
                // here.
                if(formValid && !validateZeros(txtAdd1,txtAdd11,txtAdd12)) formValid = false;

                if(formValid && !validateZeros(txtAdd2,txtAdd22,zeroTF)) formValid = false;

                // An extra check on the pace that the time form does not make.
                if(formValid && !validatePace(txtAdd2,txtAdd22)) formValid = false;


                if(formValid){

                    double paceVal1 = 1000;
                    if(RunCalc.userMiles == true) paceVal1 = 1609;

                    double paceSeconds = RunCalcMath.getPaceMinutes(paceVal1,0,Integer.parseInt(txtAdd2.getText().toString()),Integer.parseInt(txtAdd22.getText().toString()),false);

                    double distanceToFinish = RunCalcMath.getDistance(Integer.parseInt(txtAdd1.getText().toString()),Integer.parseInt(txtAdd11.getText().toString()),Integer.parseInt(txtAdd12.getText().toString()),paceSeconds);
                    // Rounds to one decimal place. For example, 12.345 becomes 123.95, which
                    // truncates to 123 and gives 12.3. Adding 0.5 before the int cast rounds half
                    // up only for non-negative values.
                    distanceToFinish = (double)((int) (10*(distanceToFinish)+0.5)) / 10;
                    distanceFormDistanceLabel.setText(RunCalcLabel.getText("DISTANCE_LABEL", userLang) + Double.toString(distanceToFinish));

                    //Click Sound
                    playClick(getApplicationContext());

                    // Marks that a result is shown, so the next edit clears it.
                    distanceFormEmpty = false;

                }

            }
        });

        screenMain.addView(layAdd1);
        screenMain.addView(layAdd2);
        screenMain.addView(CMD_CALC);
        screenMain.addView(CMD_BACK);
        screenMain.addView(distanceFormDistanceLabel);

        setContentView(mainView);

    }
}
