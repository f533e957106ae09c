package pl.dorremex.RunCalc;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

public class RunCalc extends Activity implements SensorEventListener{
	
    static boolean formValid;
    static int textSize;
    public static int userHeight;
    public static int userWeight;
    static String[] distance3Array = new String[3];
    InputFilter[] filterArray1;
    InputFilter[] filterArray2;
    InputFilter[] filterArray3;
    InputFilter[] filterArray4;
        Button CMD_BACK;
        Button CMD_CALC;
    int charWidth;
	public static String userLang = "EN";
    TextView placeForecastFormPlaceForecastLabel;
	boolean placeForecastFormEmpty = true;
	private void placeForecastFormShow(){
		//vertical
		ScrollView runCalcScrollLayout = new ScrollView(this);
		LinearLayout runCalcVerticalLayout = new LinearLayout(this);
		runCalcVerticalLayout.setOrientation(LinearLayout.VERTICAL);
		runCalcScrollLayout.addView(runCalcVerticalLayout);
		
		//distance choose
		
		LinearLayout distanceLayout = new LinearLayout(this);
		distanceLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView distanceTip = new TextView(this);
		distanceTip.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		distanceTip.setText(RunCalcLabel.getText("CHOOSE_DISTANCE_TIP",userLang)+" ");
		final Spinner placeForecastFormDistanceCG = new Spinner(this);
                
                
                ArrayAdapter<String> distance3SpinnerAdapter = new ArrayAdapter<String>(this,R.layout.runcalc_spinner,distance3Array);
                distance3SpinnerAdapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
                placeForecastFormDistanceCG.setAdapter(distance3SpinnerAdapter);
                placeForecastFormDistanceCG.setSelection(0);
		distanceLayout.addView(distanceTip);
		
		distanceLayout.addView(placeForecastFormDistanceCG);
                placeForecastFormDistanceCG.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                        int position, long id) {
                                // The form is cleared only after a result has been shown.
                                // Selecting the same item again leaves it alone, and so does the
                                // initial selection made when the listener attaches.
                                if(!placeForecastFormEmpty)placeForecastFormClear();
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                });
		//time
		
		LinearLayout timeLayout = new LinearLayout(this);
		timeLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView timeTip = new TextView(this);
		timeTip.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		timeTip.setText(RunCalcLabel.getText("TIME_TIP", userLang)+" ");
		final EditText placeForecastFormHoursTF = new EditText(this);
		placeForecastFormHoursTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		placeForecastFormHoursTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The width is two characters of padding plus two for the digits, which matches the
		// LengthFilter(2) below.
		placeForecastFormHoursTF.setWidth(charWidth*2+charWidth*2);
		// filterArray1 to filterArray4 are shared with BMIFormShow, and each form overwrites slot
		// 0 with its own length limit. The arrays must already be allocated before this form is
		// built.
		filterArray1[0] = new InputFilter.LengthFilter(2);
		placeForecastFormHoursTF.setFilters(filterArray1);
                placeForecastFormHoursTF.addTextChangedListener(new TextWatcher() {
                      public void afterTextChanged(Editable s) {
                          // Any keystroke after a result wipes the result. This includes the text
                          // written by fillEmptyTF during the next calculation, and that clear
                          // comes before the new result is set.
                          if(!placeForecastFormEmpty)placeForecastFormClear();
                       }
                      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                      }
                      public void onTextChanged(CharSequence s, int start, int before, int count) {
                      }
                });
		TextView separator1 = new TextView(this);
		separator1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		separator1.setText(" : ");
		final EditText placeForecastFormMinutesTF = new EditText(this);
		placeForecastFormMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		placeForecastFormMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		placeForecastFormMinutesTF.setWidth(charWidth*2+charWidth*2);
		filterArray2[0] = new InputFilter.LengthFilter(2);
		placeForecastFormMinutesTF.setFilters(filterArray2);
                placeForecastFormMinutesTF.addTextChangedListener(new TextWatcher() {
                      public void afterTextChanged(Editable s) {
                          if(!placeForecastFormEmpty)placeForecastFormClear();
                       }
                      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                      }
                      public void onTextChanged(CharSequence s, int start, int before, int count) {
                      }
                });
		TextView separator2 = new TextView(this);
		separator2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		separator2.setText(" : ");
		final EditText placeForecastFormSecondsTF = new EditText(this);
		placeForecastFormSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		placeForecastFormSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		placeForecastFormSecondsTF.setWidth(charWidth*2+charWidth*2);
		filterArray3[0] = new InputFilter.LengthFilter(2);
		placeForecastFormSecondsTF.setFilters(filterArray3);
                placeForecastFormSecondsTF.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                                if(!placeForecastFormEmpty)placeForecastFormClear();
                        }
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                });
		
		timeLayout.addView(timeTip);
		timeLayout.addView(placeForecastFormHoursTF);
		timeLayout.addView(separator1);
		timeLayout.addView(placeForecastFormMinutesTF);
		timeLayout.addView(separator2);
		timeLayout.addView(placeForecastFormSecondsTF);
		//participants
		
		LinearLayout participantsLayout = new LinearLayout(this);
		participantsLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView participantsTip = new TextView(this);
		participantsTip.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		participantsTip.setText(RunCalcLabel.getText("PARTICIPANTS_TIP", userLang)+" ");
		final EditText placeForecastFormParticipantsTF = new EditText(this);
		placeForecastFormParticipantsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		placeForecastFormParticipantsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Here the width is two characters of padding plus five, which lets the five-digit
		// participant count allowed by LengthFilter(5) fit.
		placeForecastFormParticipantsTF.setWidth(charWidth*2+charWidth*5);
		filterArray4[0] = new InputFilter.LengthFilter(5);
		placeForecastFormParticipantsTF.setFilters(filterArray4);
                placeForecastFormParticipantsTF.addTextChangedListener(new TextWatcher() {
                      public void afterTextChanged(Editable s) {
                          if(!placeForecastFormEmpty)placeForecastFormClear();
                       }
                      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                      }
                      public void onTextChanged(CharSequence s, int start, int before, int count) {
                      }
                });
		
		participantsLayout.addView(participantsTip);
		participantsLayout.addView(placeForecastFormParticipantsTF);
		
		//place forecast result

                placeForecastFormPlaceForecastLabel = new TextView(this);
		// This puts the result label into its empty state. It has to happen before
		// placeForecastFormEmpty is first read by a listener.
		placeForecastFormClear();
                
                // CMD_CALC and CMD_BACK are shared between forms. Each form replaces the click
                // listener, so only the form shown last computes anything.
                CMD_CALC.setOnClickListener(new Button.OnClickListener() 
                { 
               	 	public void onClick(View v) 
               	 	{
               	 		//check if is valid
               	 		formValid = true;
               	 		// Fields left blank are filled before any check, so the validators and the
               	 		// parse calls never see an empty string. Keep these calls ahead of the
               	 		// checks.
               	 		fillEmptyTF(placeForecastFormHoursTF);
               	 		fillEmptyTF(placeForecastFormMinutesTF);
               	 		fillEmptyTF(placeForecastFormSecondsTF);
               	 		fillEmptyTF(placeForecastFormParticipantsTF);
               	 		//validate time
               	 		if(formValid)
               	 			if(!(validateHMS(placeForecastFormHoursTF)&&validateHMS(placeForecastFormMinutesTF)&&validateHMS(placeForecastFormSecondsTF)))
               	 				formValid = false;
               	 		if(formValid)
               	 			if(!validateZeros(placeForecastFormHoursTF,placeForecastFormMinutesTF,placeForecastFormSecondsTF))
               	 				formValid = false;
               	 		if(formValid)
               	 			if(!validateParticipants(placeForecastFormParticipantsTF))
               	 				formValid = false;	
               	 		//calculate
            	 		double temp;
               	 		if(formValid){
            	 			switch(placeForecastFormDistanceCG.getSelectedItemPosition()){
            	 				case 0:temp = 42195.0;
            	 					break;
            	 				case 1:temp = 21097.5;
            	 					break;
            	 				case 2:temp = 10000.0;
            	 					break;
            	 				default:temp = 0.0;
            	 					break;
            	 			}
            	 			// The distances 42195.0, 21097.5 and 10000.0 are in metres and follow
            	 			// the spinner's item order: marathon, half marathon, 10 km. Any other
            	 			// position falls back to 0.0, which gets passed on as a distance of
            	 			// zero. Every field was checked before this line, so the parse calls
            	 			// get digit-only text of at most five characters.
            	 			int place = RunCalcMath.getPlaceForecast(temp, Integer.parseInt(placeForecastFormHoursTF.getText().toString()), Integer.parseInt(placeForecastFormMinutesTF.getText().toString()), Integer.parseInt(placeForecastFormSecondsTF.getText().toString()), Integer.parseInt(placeForecastFormParticipantsTF.getText().toString()));
                                placeForecastFormPlaceForecastLabel.setText(RunCalcLabel.getText("PLACE_FORECAST_LABEL",userLang)+Integer.toString(place));
                                // Setting this flag makes the next edit or spinner change clear
                                // the shown forecast. An outdated place is never left next to
                                // changed inputs.
                                placeForecastFormEmpty = false;
                                playClick(getApplicationContext());
               	 		}                      	 		
               	 	} 
                });
                
                runCalcVerticalLayout.addView(distanceLayout);
                runCalcVerticalLayout.addView(timeLayout);
                runCalcVerticalLayout.addView(participantsLayout);
                // The shared buttons are added to this layout, and a view can have only one
                // parent. Whichever layout held them before has to drop them before this form can
                // be shown again.
                runCalcVerticalLayout.addView(CMD_CALC);
                runCalcVerticalLayout.addView(CMD_BACK);
                runCalcVerticalLayout.addView(placeForecastFormPlaceForecastLabel);
		setContentView(runCalcScrollLayout);
	}
	TextView BMIFormBMILabel;
	TextView BMIFormDescLabel;
    boolean BMIFormEmpty = true;
    private void BMIFormShow(){
                ScrollView runCalcScrollLayout = new ScrollView(this);
		LinearLayout runCalcVerticalLayout = new LinearLayout(this);
		runCalcVerticalLayout.setOrientation(LinearLayout.VERTICAL);
		runCalcScrollLayout.addView(runCalcVerticalLayout);
		
		//choose weight
		
		LinearLayout weightLayout = new LinearLayout(this);
		weightLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView weightTip = new TextView(this);
		weightTip.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		weightTip.setText(RunCalcLabel.getText("WEIGHT_TIP",userLang)+" ");
		final EditText BMIFormWeightTF = new EditText(this);
		BMIFormWeightTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		BMIFormWeightTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		BMIFormWeightTF.setWidth(charWidth*2+charWidth*3);
		// This reuses filterArray1 from the place form and limits weight to three digits.
		filterArray1[0] = new InputFilter.LengthFilter(3);
		BMIFormWeightTF.setFilters(filterArray1);
                BMIFormWeightTF.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                          if(!BMIFormEmpty)BMIFormClear();
                        }
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                });    
		weightLayout.addView(weightTip);		
		weightLayout.addView(BMIFormWeightTF);
                
		//choose height

                LinearLayout heightLayout = new LinearLayout(this);
		heightLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView heightTip = new TextView(this);
		heightTip.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		heightTip.setText(RunCalcLabel.getText("HEIGHT_TIP",userLang)+" ");
		final EditText BMIFormHeightTF = new EditText(this);
		BMIFormHeightTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		BMIFormHeightTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		BMIFormHeightTF.setWidth(charWidth*2+charWidth*3);
		filterArray2[0] = new InputFilter.LengthFilter(3);
		BMIFormHeightTF.setFilters(filterArray2);
                BMIFormHeightTF.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                          if(!BMIFormEmpty)BMIFormClear();
                        }
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                });    
                heightLayout.addView(heightTip);		
		heightLayout.addView(BMIFormHeightTF);

                BMIFormBMILabel = new TextView(this);
                BMIFormDescLabel = new TextView(this);
                // This line shows the fixed normal BMI range next to the result.
                BMIFormDescLabel.setText(RunCalcLabel.getText("NORM_LABEL", userLang)+"18.5 - 24.9");
                BMIFormClear();
                
                CMD_CALC.setOnClickListener(new Button.OnClickListener() 
                { 
               	 	public void onClick(View v) 
               	 	{
               	 		//check if is valid
               	 		formValid = true;
               	 		fillEmptyTF(BMIFormWeightTF);
               	 		fillEmptyTF(BMIFormHeightTF);
               	 		//validate
               	 		if(formValid)
               	 			if(!(validateWeight(BMIFormWeightTF)&&validateWeight(BMIFormHeightTF)))
               	 				formValid = false;
               	 		//calculate
               	 		if(formValid){
               	 			// Weight and height are passed as whole numbers, in the units the
               	 			// labels ask for. The result is shown at full double precision without
               	 			// rounding.
               	 			double BMI = RunCalcMath.getBodyMassIndex(Integer.parseInt(BMIFormWeightTF.getText().toString()), Integer.parseInt(BMIFormHeightTF.getText().toString()));
                                        BMIFormBMILabel.setText(RunCalcLabel.getText("BMI_LABEL", userLang)+Double.toString(BMI));
                                        BMIFormEmpty = false;
                                        playClick(getApplicationContext());
               	 		}                      	 		
               	 	} 
                });
		
                runCalcVerticalLayout.addView(weightLayout);
                runCalcVerticalLayout.addView(heightLayout);
                //default height and weight
                if(userWeight>0)BMIFormWeightTF.setText(Integer.toString(userWeight));
                if(userHeight>0)BMIFormHeightTF.setText(Integer.toString(userHeight));
                runCalcVerticalLayout.addView(CMD_CALC);
                runCalcVerticalLayout.addView(CMD_BACK);
                runCalcVerticalLayout.addView(BMIFormBMILabel);
                runCalcVerticalLayout.addView(BMIFormDescLabel);
		setContentView(runCalcScrollLayout);
    }

}
