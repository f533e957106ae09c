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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Activity that builds its run/walk form in code rather than from a layout file. The static flags
 * and lang code are shared by every instance.
 */
public class RunCalc extends Activity implements SensorEventListener{
	
	// Control mode for run/walk form
	boolean runWalkFormEmpty = true;
	/**
	 * Reset to true at the start of each calculate click. Each later check runs only while it is
	 * still true, so the first failing check skips the rest.
	 */
	static boolean formValid = false;
	public static boolean userMiles = false;
	public static String userLang="EN";
	// Texts sizes
	static int textSize;
	TextView runWalkFormChartLabel;
	/**
	 * zeroTF fills the unused slots of the three-field validateZeros checks in the click handler.
	 * It must be set up before a click.
	 */
	EditText runWalkFormDistanceTF, zeroTF;
	static String[] distance2Array = new String[3];
	Button CMD_BACK, CMD_CALC;
	
	int charWidth;
	/**
	 * Each array needs at least one slot before runWalkFormShow runs, because slot 0 is assigned
	 * without a null or length check.
	 */
	InputFilter[] filterArray1,filterArray2,filterArray3,filterArray4,filterArray5,filterArray6,filterArray7,filterArray8,filterArray9;
	
	/**
    Create form with input fields for run/walk calculations
     */
    @SuppressWarnings("unchecked")
	private void runWalkFormShow() {
    	
    	// The whole form sits in a ScrollView so the lower rows and the result label stay
    	// reachable on short screens.
    	ScrollView SV = new ScrollView(this);
    	LinearLayout LL = new LinearLayout(this);
    	LL.setOrientation(LinearLayout.VERTICAL);
    	SV.addView(LL);
    	
    	LinearLayout LLHolder1 = new LinearLayout(this);
    	LLHolder1.setOrientation(LinearLayout.HORIZONTAL);
    	TextView textHolder1 = new TextView(this);
    	textHolder1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder1.setText(RunCalcLabel.getText("CHOOSE_DISTANCE_TIP",userLang)+" ");
    	final Spinner runWalkFormDistanceCG = new Spinner(this);
    	ArrayAdapter adapter = new ArrayAdapter(this,R.layout.runcalc_spinner, distance2Array);
    	adapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
    	runWalkFormDistanceCG.setAdapter(adapter);
    	// Index 2 is the free-entry choice. Spinners usually report the first selection after
    	// layout, so the listener below still runs for it, empties the distance field and enables
    	// it.
    	runWalkFormDistanceCG.setSelection(2);
    	
    	LLHolder1.addView(textHolder1);
    	LLHolder1.addView(runWalkFormDistanceCG); 
    	
    	LinearLayout LLHolder2 = new LinearLayout(this);
    	LLHolder2.setOrientation(LinearLayout.HORIZONTAL);
    	TextView textHolder2 = new TextView(this);
    	textHolder2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder2.setText(RunCalcLabel.getText("DISTANCE_TIP",userLang)+ " (m) ");
    	runWalkFormDistanceTF = new EditText(this);
    	runWalkFormDistanceTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormDistanceTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	// Eight characters wide: room for the six digits allowed by the filter below, plus two as
    	// padding.
    	runWalkFormDistanceTF.setWidth((int)(2*charWidth + 6*charWidth));
    	// Six digits caps the distance at 999999, so the later parse cannot overflow.
    	filterArray1[0] = new InputFilter.LengthFilter(6);
    	runWalkFormDistanceTF.setFilters(filterArray1);
    	runWalkFormDistanceTF.addTextChangedListener(new TextWatcher() {

            // Editing any input after a calculation clears the old result. Only calculate sets the
            // flag to false, so edits to a fresh form skip the clear.
            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	LLHolder2.addView(textHolder2);
    	LLHolder2.addView(runWalkFormDistanceTF);
    	runWalkFormDistanceCG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    			// Clears before the text is changed below. The setText calls also trigger the
    			// distance watcher, which checks the flag again.
    			if(!RunCalc.this.runWalkFormEmpty)RunCalc.this.runWalkFormClear();
    			int selected = runWalkFormDistanceCG.getSelectedItemPosition();
    	    	// Index 0 is a fixed 42195 m and index 1 a fixed 21097 m, in the same metres as
    	    	// the field label. The field is disabled so the preset cannot be edited. Any other
    	    	// index leaves the field as it is.
    	    	if(selected == 2){ runWalkFormDistanceTF.setText(""); runWalkFormDistanceTF.setEnabled(true);} else
    			if(selected == 0){ runWalkFormDistanceTF.setText("42195"); runWalkFormDistanceTF.setEnabled(false);} else 
    			if(selected == 1){ runWalkFormDistanceTF.setText("21097"); runWalkFormDistanceTF.setEnabled(false);}
    		}

    		public void onNothingSelected(AdapterView<?> arg0) {
    			// do nothing
    		}                  
    	});
    	
    	LinearLayout LLHolder3 = new LinearLayout(this);
    	LLHolder3.setOrientation(LinearLayout.HORIZONTAL);
    	TextView textHolder3 = new TextView(this);
    	textHolder3.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder3.setText(RunCalcLabel.getText("PACE_TIP",userLang).trim()+" - "+RunCalcLabel.getText("RUN_TIP",userLang)+" ");
    	final EditText runWalkFormRunPaceMinutesTF = new EditText(this);
    	runWalkFormRunPaceMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormRunPaceMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	// Four characters wide for a two-digit field: two for the digits and two as padding.
    	runWalkFormRunPaceMinutesTF.setWidth((int)(2*charWidth + 2*charWidth));
    	// Two digits caps every minutes and seconds field at 99. Ranges such as seconds below 60
    	// are left to validateHMS.
    	filterArray2[0] = new InputFilter.LengthFilter(2);
		runWalkFormRunPaceMinutesTF.setFilters(filterArray2);
    	runWalkFormRunPaceMinutesTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
   	
    	TextView runWalkFormPaceRunSeparator = new TextView(this);
    	runWalkFormPaceRunSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormPaceRunSeparator.setText(" : ");
    	final EditText runWalkFormRunPaceSecondsTF = new EditText(this);
    	// Number input allows only digits, which is what the Integer.parseInt calls in the click
    	// handler expect.
    	runWalkFormRunPaceSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormRunPaceSecondsTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray3[0] = new InputFilter.LengthFilter(2);
    	runWalkFormRunPaceSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormRunPaceSecondsTF.setFilters(filterArray3);
    	runWalkFormRunPaceSecondsTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	LLHolder3.addView(textHolder3);
    	LLHolder3.addView(runWalkFormRunPaceMinutesTF);
    	LLHolder3.addView(runWalkFormPaceRunSeparator);
    	LLHolder3.addView(runWalkFormRunPaceSecondsTF);
    	
    	LinearLayout LLHolder4 = new LinearLayout(this);
    	LLHolder4.setOrientation(LinearLayout.HORIZONTAL);    	
    	TextView textHolder4 = new TextView(this);
    	textHolder4.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder4.setText(RunCalcLabel.getText("PACE_TIP",userLang).trim()+" - "+RunCalcLabel.getText("WALK_TIP",userLang)+" ");
    	final EditText runWalkFormWalkPaceMinutesTF = new EditText(this);
    	runWalkFormWalkPaceMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormWalkPaceMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormWalkPaceMinutesTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray4[0] = new InputFilter.LengthFilter(2);
    	runWalkFormWalkPaceMinutesTF.setFilters(filterArray4);
    	runWalkFormWalkPaceMinutesTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	TextView runWalkFormPaceWalkSeparator = new TextView(this);
    	runWalkFormPaceWalkSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormPaceWalkSeparator.setText(" : ");
    	final EditText runWalkFormWalkPaceSecondsTF = new EditText(this);
    	runWalkFormWalkPaceSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormWalkPaceSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormWalkPaceSecondsTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray5[0] = new InputFilter.LengthFilter(2);
    	runWalkFormWalkPaceSecondsTF.setFilters(filterArray5);
    	runWalkFormWalkPaceSecondsTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	LLHolder4.addView(textHolder4);
    	LLHolder4.addView(runWalkFormWalkPaceMinutesTF);
    	LLHolder4.addView(runWalkFormPaceWalkSeparator);
    	LLHolder4.addView(runWalkFormWalkPaceSecondsTF);
    	
		LinearLayout LLHolder5 = new LinearLayout(this);
    	LLHolder5.setOrientation(LinearLayout.HORIZONTAL);
    	TextView textHolder5 = new TextView(this);
    	textHolder5.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder5.setText(RunCalcLabel.getText("TIME_TIP",userLang)+" - "+RunCalcLabel.getText("RUN_TIP",userLang)+" ");
    	final EditText runWalkFormRunTimeMinutesTF = new EditText(this);
    	runWalkFormRunTimeMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormRunTimeMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormRunTimeMinutesTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray6[0] = new InputFilter.LengthFilter(2);
    	runWalkFormRunTimeMinutesTF.setFilters(filterArray6);
    	runWalkFormRunTimeMinutesTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	TextView runWalkFormTimeRunSeparator = new TextView(this);
    	runWalkFormTimeRunSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormTimeRunSeparator.setText(" : ");
    	final EditText runWalkFormRunTimeSecondsTF = new EditText(this);
    	runWalkFormRunTimeSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormRunTimeSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormRunTimeSecondsTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray7[0] = new InputFilter.LengthFilter(2);
    	runWalkFormRunTimeSecondsTF.setFilters(filterArray7);
    	runWalkFormRunTimeSecondsTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	LLHolder5.addView(textHolder5);
    	LLHolder5.addView(runWalkFormRunTimeMinutesTF);
    	LLHolder5.addView(runWalkFormTimeRunSeparator);
    	LLHolder5.addView(runWalkFormRunTimeSecondsTF);
    	
		LinearLayout LLHolder6 = new LinearLayout(this);
    	LLHolder6.setOrientation(LinearLayout.HORIZONTAL);
    	TextView textHolder6 = new TextView(this);
    	textHolder6.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder6.setText(RunCalcLabel.getText("TIME_TIP",userLang)+" - "+RunCalcLabel.getText("WALK_TIP",userLang)+" ");
    	final EditText runWalkFormWalkTimeMinutesTF = new EditText(this);
    	runWalkFormWalkTimeMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormWalkTimeMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormWalkTimeMinutesTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray8[0] = new InputFilter.LengthFilter(2);
    	runWalkFormWalkTimeMinutesTF.setFilters(filterArray8);
    	runWalkFormWalkTimeMinutesTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	TextView runWalkFormTimeWalkSeparator = new TextView(this);
    	runWalkFormTimeWalkSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormTimeWalkSeparator.setText(" : ");
    	final EditText runWalkFormWalkTimeSecondsTF = new EditText(this);
    	runWalkFormWalkTimeSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormWalkTimeSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormWalkTimeSecondsTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray9[0] = new InputFilter.LengthFilter(2);
    	runWalkFormWalkTimeSecondsTF.setFilters(filterArray9);
    	runWalkFormWalkTimeSecondsTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	LLHolder6.addView(textHolder6);
    	LLHolder6.addView(runWalkFormWalkTimeMinutesTF);
    	LLHolder6.addView(runWalkFormTimeWalkSeparator);
    	LLHolder6.addView(runWalkFormWalkTimeSecondsTF);
    	// Created here so it exists before runWalkFormClear and before the click handler writes to
    	// it.
    	runWalkFormChartLabel = new TextView(this);
		// Cleaning previous input
		runWalkFormClear();
		
		// Calculate button
		CMD_CALC.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// formValid is static, so it carries over between clicks. Setting it to true here
				// makes each click judge only the current input.
				RunCalc.formValid = true;
				// Every field goes through fillEmptyTF before any validation or parsing, because
				// the parse calls below expect text in all nine fields.
				RunCalc.this.fillEmptyTF(runWalkFormDistanceTF);
				RunCalc.this.fillEmptyTF(runWalkFormRunPaceMinutesTF);				
				RunCalc.this.fillEmptyTF(runWalkFormRunPaceSecondsTF);				
				RunCalc.this.fillEmptyTF(runWalkFormWalkPaceMinutesTF);				
				RunCalc.this.fillEmptyTF(runWalkFormWalkPaceSecondsTF);				
				RunCalc.this.fillEmptyTF(runWalkFormRunTimeMinutesTF);				
				RunCalc.this.fillEmptyTF(runWalkFormRunTimeSecondsTF);				
				RunCalc.this.fillEmptyTF(runWalkFormWalkTimeMinutesTF);				
				RunCalc.this.fillEmptyTF(runWalkFormWalkTimeSecondsTF);		
				// Checks distance first, with zeroTF standing in for the two unused slots.
				if (!validateZeros(runWalkFormDistanceTF,zeroTF,zeroTF)) formValid = false; 
				// && stops at the first field that fails validateHMS.
				if (formValid) if(!(validateHMS(runWalkFormRunPaceMinutesTF)&&validateHMS(runWalkFormRunPaceSecondsTF)&&validateHMS(runWalkFormWalkPaceMinutesTF)&&validateHMS(runWalkFormWalkPaceSecondsTF)&&validateHMS(runWalkFormRunTimeMinutesTF)&&validateHMS(runWalkFormRunTimeSecondsTF)&&validateHMS(runWalkFormWalkTimeMinutesTF)&&validateHMS(runWalkFormWalkTimeSecondsTF))) formValid = false;
				// Each pace and time pair is checked as a minutes and seconds pair, with zeroTF in
				// the first slot.
				if (formValid) if (!validateZeros(zeroTF,runWalkFormRunPaceMinutesTF,runWalkFormRunPaceSecondsTF)) formValid = false;
				if (formValid) if (!validateZeros(zeroTF,runWalkFormWalkPaceMinutesTF,runWalkFormWalkPaceSecondsTF)) formValid = false; 
				if (formValid) if (!validateZeros(zeroTF,runWalkFormRunTimeMinutesTF,runWalkFormRunTimeSecondsTF)) formValid = false; 
				if (formValid) if (!validateZeros(zeroTF,runWalkFormWalkTimeMinutesTF,runWalkFormWalkTimeSecondsTF)) formValid = false; 
				if (formValid) {
					// Reached only once every check has passed. Distance is parsed as a double and
					// the eight minutes and seconds fields as ints. Argument order is run pace,
					// walk pace, run time, then walk time, each as minutes then seconds, followed
					// by the miles flag.
					String parsedChartText = RunCalcMath.getRunWalkChart(Double.parseDouble(runWalkFormDistanceTF.getText().toString()), Integer.parseInt(runWalkFormRunPaceMinutesTF.getText().toString()), Integer.parseInt(runWalkFormRunPaceSecondsTF.getText().toString()), Integer.parseInt(runWalkFormWalkPaceMinutesTF.getText().toString()), Integer.parseInt(runWalkFormWalkPaceSecondsTF.getText().toString()),Integer.parseInt(runWalkFormRunTimeMinutesTF.getText().toString()), Integer.parseInt(runWalkFormRunTimeSecondsTF.getText().toString()),Integer.parseInt(runWalkFormWalkTimeMinutesTF.getText().toString()), Integer.parseInt(runWalkFormWalkTimeSecondsTF.getText().toString()),userMiles);
					runWalkFormChartLabel.setText(parsedChartText);
				} else runWalkFormChartLabel.setText("");
				// Set even when the form is invalid, so the next edit runs runWalkFormClear.
				runWalkFormEmpty = false;
				playClick(getApplicationContext());
			}
		});
		
    	// Rows are added in display order: distance choice, distance, run pace, walk pace, run
    	// time, walk time.
    	LL.addView(LLHolder1);
    	LL.addView(LLHolder2);
    	LL.addView(LLHolder3);
    	LL.addView(LLHolder4);
    	LL.addView(LLHolder5);
    	LL.addView(LLHolder6);
    	// The shared buttons are attached here, so they must not already belong to another parent.
    	LL.addView(CMD_CALC);
    	LL.addView(CMD_BACK);
    	LL.addView(runWalkFormChartLabel);
		// Replaces the whole screen content with this form.
		setContentView(SV);
	}
    
	
}
