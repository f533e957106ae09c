package pl.dorremex.RunCalc;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;


public class RunCalc extends Activity implements SensorEventListener {


	public static double lastResult;

	public static String userLang = "EN";

	static int textSize;
	int charWidth;

	InputFilter[] filterArray1;
	InputFilter[] filterArray2;
	InputFilter[] filterArray3;
	InputFilter[] filterArray4;

	EditText zeroTF;

	////////////////
	// CALCULATOR //
	////////////////
	boolean calculatorFormEmpty=true;
	ArrayAdapter<String> spinnerArrayAdapter;
	static String[] operationArray = new String[4];

	TextView calculatorFormResultLabel;


	////////////////
	// STOP WATCH //
	////////////////
	static Button CMD_RESET;

	Button CMD_BACK,CMD_OK,CMD_CALC;

	// for clock info
	protected static long startTime = 0;
	protected static long elapsedTime = 0;
	protected static long actualTime = 0;
	protected static boolean stopwatchRunning = false;
	protected static boolean stopwatchReset = true;
	
	/**
	 * BREAK
	 */
	static int intervalSeconds=0;
	static int breakSeconds=0;
	static int intervalsCounter=0;
	static int breaksCounter=0;
	static long intervalsStartTime=0;

	static boolean formValid;
	
    
    /**
     * Builds the interval settings screen: minutes:seconds for the interval and the break, plus
     * OK, reset and back buttons. It reuses the shared filter arrays and buttons, and it replaces
     * the activity content.
     */
    private void intervalsFormShow (){		
    	// Display set form
    	/////////////////////
    	
    	// FORM

        ScrollView sv = new ScrollView(this);
        LinearLayout llFixed = new LinearLayout(this);
        llFixed.setOrientation(LinearLayout.VERTICAL);
        sv.addView(llFixed);
        
        LinearLayout llIntervals = new LinearLayout(this);
        llIntervals.setOrientation(LinearLayout.HORIZONTAL);

        TextView intervalTVIntervals = new TextView(this);
  	  	intervalTVIntervals.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
  	    intervalTVIntervals.setText(RunCalcLabel.getText("INTERVAL_TIP",userLang).trim() + " ");
        
        final EditText intervalsFormIntervalMinutesTF = new EditText(this);
  	    intervalsFormIntervalMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        intervalsFormIntervalMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        intervalsFormIntervalMinutesTF.setWidth(charWidth*2+charWidth*2);
        // Each field accepts at most two digits, so any value from 0 to 99 can be typed. The range
        // itself is checked by validateHMS.
        filterArray1[0] = new InputFilter.LengthFilter(2);
        intervalsFormIntervalMinutesTF.setFilters(filterArray1);
        
        TextView labelINTERVALS1_TV_Middle = new TextView(this);
  	    labelINTERVALS1_TV_Middle.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        labelINTERVALS1_TV_Middle.setText(" : ");

        final EditText intervalsFormIntervalSecondsTF = new EditText(this);
  	    intervalsFormIntervalSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        intervalsFormIntervalSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        intervalsFormIntervalSecondsTF.setWidth(charWidth*2+charWidth*2);
        filterArray2[0] = new InputFilter.LengthFilter(2);
        intervalsFormIntervalSecondsTF.setFilters(filterArray2);
        
        llIntervals.addView(intervalTVIntervals);
        llIntervals.addView(intervalsFormIntervalMinutesTF);
        llIntervals.addView(labelINTERVALS1_TV_Middle);
        llIntervals.addView(intervalsFormIntervalSecondsTF);

        
        LinearLayout llBreak = new LinearLayout(this);
        llBreak.setOrientation(LinearLayout.HORIZONTAL);

        TextView intervalTVBreak = new TextView(this);
  	    intervalTVBreak.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
  	    intervalTVBreak.setText(RunCalcLabel.getText("BREAK_TIP",userLang).trim() + " ");

        final EditText intervalsFormBreakMinutesTF = new EditText(this);
  	    intervalsFormBreakMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        intervalsFormBreakMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        intervalsFormBreakMinutesTF.setWidth(charWidth*2+charWidth*2);
        filterArray3[0] = new InputFilter.LengthFilter(2);
        intervalsFormBreakMinutesTF.setFilters(filterArray3);
        
        TextView labelINTERVALS2_TV_Middle = new TextView(this);
  	    labelINTERVALS2_TV_Middle.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        labelINTERVALS2_TV_Middle.setText(" : ");
        
        final EditText intervalsFormBreakSecondsTF = new EditText(this);
  	    intervalsFormBreakSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        intervalsFormBreakSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        intervalsFormBreakSecondsTF.setWidth(charWidth*2+charWidth*2);
        filterArray4[0] = new InputFilter.LengthFilter(2);
        intervalsFormBreakSecondsTF.setFilters(filterArray4);

        llBreak.addView(intervalTVBreak);
        llBreak.addView(intervalsFormBreakMinutesTF);
        llBreak.addView(labelINTERVALS2_TV_Middle);
        llBreak.addView(intervalsFormBreakSecondsTF);

        // FILL TEXTBOXES
        ///////////////////
        if (intervalSeconds>0) {
            intervalsFormIntervalMinutesTF.setText(Integer.toString(RunCalcMath.getMinutes(intervalSeconds)));
            intervalsFormIntervalSecondsTF.setText(Integer.toString(RunCalcMath.getSeconds(intervalSeconds)));
            intervalsFormBreakMinutesTF.setText(Integer.toString(RunCalcMath.getMinutes(breakSeconds)));
            intervalsFormBreakSecondsTF.setText(Integer.toString(RunCalcMath.getSeconds(breakSeconds)));
        }
      
      OnClickListener okListener = new OnClickListener() { 			
    	  public void onClick(View v) {
    		  // formValid is a static flag that the helper calls below may clear. The steps run in
    		  // order, and each later check is skipped once it is false.
    		  formValid=true;
    		  fillEmptyTF(intervalsFormIntervalMinutesTF);
    		  fillEmptyTF(intervalsFormIntervalSecondsTF);
    		  fillEmptyTF(intervalsFormBreakMinutesTF);
    		  fillEmptyTF(intervalsFormBreakSecondsTF);
    		  if (formValid)
    		    {
    			  // The range checks run only after every field has been filled, so that each one
    			  // parses a value.
    			  if (!(validateHMS(intervalsFormIntervalMinutesTF)&&validateHMS(intervalsFormIntervalSecondsTF)&&validateHMS(intervalsFormBreakMinutesTF)&&validateHMS(intervalsFormBreakSecondsTF))) formValid=false;
    		    }
    		  
    		  if (formValid) {
    			  // zeroTF is passed as the field in which to report a zero-length interval. The
    			  // break gets the same check next.
    			  if (!validateZeros(intervalsFormIntervalMinutesTF,intervalsFormIntervalSecondsTF,zeroTF)) formValid=false;
    		  }
    		  if (formValid) {
    			  if (!validateZeros(intervalsFormBreakMinutesTF,intervalsFormBreakSecondsTF,zeroTF)) formValid=false;
    		  }
    		  
    		  if (formValid) {
    			  // Total seconds is minutes*60 + seconds. For example, "02" and "30" give 150.
    			  intervalSeconds=Integer.parseInt(intervalsFormIntervalMinutesTF.getText().toString())*60+Integer.parseInt(intervalsFormIntervalSecondsTF.getText().toString());
    			  breakSeconds=Integer.parseInt(intervalsFormBreakMinutesTF.getText().toString())*60+Integer.parseInt(intervalsFormBreakSecondsTF.getText().toString());
    			  intervalsCounter=0;
    			  breaksCounter=0;
    			  // Counters are reset first and then realigned, so a running stopwatch picks up
    			  // the new cycle length at once.
    			  setIntervalCounters();
                  playClick(getApplicationContext());
    			  doAlert(RunCalcLabel.getText("MENU_INTERVALS",userLang)+" "+"OK", true);
    		  }
    	  }
      };
	                     	
    CMD_OK.setOnClickListener(okListener);
  	
	// Reset clears both the form and every static interval value, so that setIntervalCounters no
	// longer sees a configured cycle.
	CMD_RESET.setOnClickListener (new OnClickListener() {
	    	public void onClick(View v){
			    	   intervalsFormIntervalMinutesTF.setText("");
	  	    		   intervalsFormIntervalSecondsTF.setText("");
	  	    		   intervalsFormBreakMinutesTF.setText("");
	  	    		   intervalsFormBreakSecondsTF.setText("");
	  	    		   intervalSeconds=0;
	  	    		   breakSeconds=0;
		      	       intervalsCounter=0;
		      	       breaksCounter=0;
		      	       intervalsStartTime=0;
		      	       playClick(getApplicationContext());
		      	    }
	    });
        
	    llFixed.addView(llIntervals);
        llFixed.addView(llBreak);
	    llFixed.addView(CMD_OK);
	    llFixed.addView(CMD_RESET);
        llFixed.addView(CMD_BACK);

		setContentView(sv);
		
    }
	


    
    /**
     * Realigns the interval counters to the stopwatch after the settings change. Nothing is done
     * while the stopwatch is in its reset state.
     */
    private static void setIntervalCounters() {
    	    //ELAPSED TIME
    	    if  (stopwatchReset==false) {   
    	    	
    	    	// Cycles are computed only when both lengths are positive. This also keeps the
    	    	// divisor below from being zero.
    	    	if (intervalSeconds>0 && breakSeconds>0) {
    	    		    // Elapsed running time is (actualTime - startTime) plus the time banked by
    	    		    // earlier runs in elapsedTime. It is read in units of ten per second here,
    	    		    // so dividing by 10 gives seconds.
    	    		    intervalsStartTime=(actualTime-startTime)+elapsedTime;
    	    		    // While the stopwatch is stopped, actualTime and startTime no longer
    	    		    // describe a live run, so only the banked elapsedTime counts.
    	    		    if (!stopwatchRunning) intervalsStartTime=elapsedTime;
    	    			// This is the number of whole interval+break cycles already finished. For
    	    			// example, with interval 60 s, break 30 s and 2000 units (200 s), 200/90
    	    			// gives 2.
    	    			intervalsCounter=(int) (intervalsStartTime/10)/(intervalSeconds+breakSeconds);
    	    			// Adding breakSeconds shifts the boundary so that a break is counted once
    	    			// its interval has ended. The result is overwritten two lines below, so
    	    			// nothing reads it.
    	    			breaksCounter=((int) (intervalsStartTime/10)+breakSeconds)/(intervalSeconds+breakSeconds);
    	    	        // The next cycle starts at the end of the current one, in the same
    	    	        // ten-per-second units. In the example above, (2+1)*90*10 = 2700.
    	    	        intervalsStartTime=(intervalsCounter+1)*(intervalSeconds+breakSeconds)*10;
    	    	        // The counters restart from -1 and 0 so that counting begins again from
    	    	        // the cycle boundary just computed, not from zero time.
    	    	        intervalsCounter=-1;
    	    	        breaksCounter=0;	
    	    	}									
    		}	
     }

    private void calculatorFormShow (){

    	// FORM
        ScrollView sv = new ScrollView(this);
        LinearLayout llFixed = new LinearLayout(this);
        llFixed.setOrientation(LinearLayout.VERTICAL);
        sv.addView(llFixed);
        
        final EditText calculatorFormNumber1TF = new EditText(this);
        calculatorFormNumber1TF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // This calculator form reuses filterArray1 and filterArray2 that the interval form also
        // uses. Each form replaces element 0 when it is built.
        filterArray1[0] = new InputFilter.LengthFilter(10);
        calculatorFormNumber1TF.setFilters(filterArray1);
        calculatorFormNumber1TF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        

        TextWatcher fieldValidatorTextWatcher1 = new TextWatcher(){
        	public void afterTextChanged(Editable s) {
        		// Any edit after a result has been shown clears the result, so a stale answer
        		// never sits beside changed input.
        		if (!calculatorFormEmpty) calculatorFormClear();
        	}
             	      
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                 
        	public void onTextChanged (CharSequence s, int start, int before, int count) {}
        };
 	   
        calculatorFormNumber1TF.addTextChangedListener(fieldValidatorTextWatcher1);

        final Spinner calculatorFormOperationCG = new Spinner(this);
        // The spinner positions follow operationArray. The four positions 0 to 3 map to add,
        // subtract, multiply and divide below.
        spinnerArrayAdapter = new ArrayAdapter<String> (this, R.layout.runcalc_spinner,operationArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        calculatorFormOperationCG.setAdapter(spinnerArrayAdapter); 

        OnItemSelectedListener spinnerListener1 = new OnItemSelectedListener (){
        	public void onItemSelected(AdapterView<?> parent,
		        	View selectedItemView, int position, long id) {
        		if (!calculatorFormEmpty) calculatorFormClear();
		    }			
			public void onNothingSelected (AdapterView<?> parent){	}
		};
		     	  
		calculatorFormOperationCG.setOnItemSelectedListener(spinnerListener1);
        
        final EditText calculatorFormNumber2TF = new EditText(this);
        calculatorFormNumber2TF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        filterArray2[0] = new InputFilter.LengthFilter(10);
        calculatorFormNumber2TF.setFilters(filterArray2);
        calculatorFormNumber2TF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

        TextWatcher fieldValidatorTextWatcher2 = new TextWatcher(){
        	public void afterTextChanged(Editable s) {
              	if (!calculatorFormEmpty) calculatorFormClear();
        	}
              	      
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                  
        	public void onTextChanged (CharSequence s, int start, int before, int count) {}
        };
  	   
        calculatorFormNumber2TF.addTextChangedListener(fieldValidatorTextWatcher2);
        
        calculatorFormResultLabel = new TextView(this);	
        calculatorFormResultLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        calculatorFormResultLabel.setText("= ");
        // The result area starts cleared. This runs before calcListener exists, so
        // calculatorFormEmpty governs whether later edits clear the result.
        calculatorFormClear();
        
	    OnClickListener calcListener = new OnClickListener() { 			
    	  public void onClick(View v) {
    		  formValid=true;  // we assume all textboxes are filled up properly => check
    		  fillEmptyTF(calculatorFormNumber1TF);
    		  fillEmptyTF(calculatorFormNumber2TF);
    		  
    		  // Check operation can be divided
    		  if (formValid && calculatorFormOperationCG.getSelectedItemPosition()==3 && Double.parseDouble(calculatorFormNumber2TF.getText().toString()) == 0) {
    			  doAlert(RunCalcLabel.getText("ALERT_FIELD_EMPTY",userLang), false);
    			  formValid=false;
    		  }

    		  if (formValid) { //Calculate the result

    			  double number1 = parseDoubleTF(calculatorFormNumber1TF);
    			  double number2 = parseDoubleTF(calculatorFormNumber2TF);
    			  
    			  //Addition
    			  if (calculatorFormOperationCG.getSelectedItemPosition()==0) {
    				  lastResult= (number1 + number2);
    			  }
    			  //Substraction
    			  if (calculatorFormOperationCG.getSelectedItemPosition()==1) {
    				  lastResult= (number1 - number2);
    			  }
    			  //Multiply
    			  if (calculatorFormOperationCG.getSelectedItemPosition()==2) {
    				  lastResult= (number1 * number2);
    			  }
    			  //divide
    			  if (calculatorFormOperationCG.getSelectedItemPosition()==3) {
    				  lastResult= (number1 / number2);
    			  }

    			  // This rounds half-up to three decimals for positive results below one million.
    			  // For example, 2.34567 becomes 2.346. The cap keeps the (int) cast within range.
    			  if (lastResult > 0 && lastResult < 1000000) lastResult= ((int) ((lastResult+0.0005)*1000))/1000.0d;
    			  // Negative values are rounded the same way, away from zero. For example, -1.2345
    			  // becomes -1.235.
    			  if (lastResult < 0 && lastResult > -1000000) lastResult= ((int) ((lastResult-0.0005)*1000))/1000.0d;

    			  // Whole results are shown without a fractional part, so 4.0 appears as "4".
    			  if ((int) lastResult == lastResult) {
    			  	  calculatorFormResultLabel.setText("= " + Integer.toString((int) lastResult));
				  }else{
    			  	  calculatorFormResultLabel.setText("= " + Double.toString(lastResult));
				  }


    			  playClick(getApplicationContext());
    			  // Marks that a result is on screen, so the watchers and the spinner clear it on
    			  // the next change.
    			  calculatorFormEmpty=false;
    		  }	
    	  }
	    }   
      ;
      CMD_CALC.setOnClickListener(calcListener);	
        
	    llFixed.addView(calculatorFormNumber1TF);
        llFixed.addView(calculatorFormOperationCG); 
        llFixed.addView(calculatorFormNumber2TF);    
	    llFixed.addView(CMD_CALC);
        llFixed.addView(CMD_BACK);
        llFixed.addView(calculatorFormResultLabel);
 
		setContentView(sv);
    }  

}
