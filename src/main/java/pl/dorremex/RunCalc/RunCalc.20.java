package pl.dorremex.RunCalc;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class RunCalc extends Activity implements SensorEventListener
  {
  InputFilter[] filterArray1, filterArray2;
  final static double FOOT_TO_CM = 30.48;
  final static double YARD_TO_METER = 0.9144;
  final static double MILE_TO_KM = 1.609;
  final static double POUND_TO_KG = 0.4536;
  final static double FAHRENHEIT_TO_CELSIUS = 0.5556;
  
  public static String userLang = "EN";
  public static double userExchangeRate;
  public static double userTimeZoneDiff;
  static int textSize;
  static Handler handler;
  
  Button CMD_BACK;
  
  TextView converterFormFootCmDashLabel;
  TextView converterFormPaceMileSectionLabel;
  TextView converterFormPaceMileKmDashLabel;
  TextView converterFormPaceKmSectionLabel;
  
  EditText converterFormPaceMileMinutesTF;
  EditText converterFormPaceMileSecondsTF;
  EditText converterFormPaceKmMinutesTF;
  EditText converterFormPaceKmSecondsTF;
  
  TextView lastConvertedTF;
  static TextView converterFormTimeCurrentLabel;
  static TextView converterFormTimeOtherZoneLabel;
  
  int charWidth;  
    
  /**
   * Builds the whole converter screen in code and makes it the content view. filterArray1 and
   * filterArray2 must already hold at least one slot each, since element 0 is written without a
   * check. textSize, charWidth, userLang and CMD_BACK must also be set first, because every view
   * reads them here.
   */
  private void converterFormShow()
    {    
    // Everything goes into one vertical box inside a ScrollView, so the full list of converters
    // can scroll on small screens.
    ScrollView scr = new ScrollView(this);
    LinearLayout outerVBox = new LinearLayout(this);
    outerVBox.setOrientation(LinearLayout.VERTICAL);
    scr.addView(outerVBox);
    
    LinearLayout vBox = new LinearLayout(this);
    vBox.setOrientation(LinearLayout.VERTICAL);
    
    TextView tempTextView = new TextView(this);
    tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView.setText(RunCalcLabel.getText("MILE_TIP",userLang) + " - " + RunCalcLabel.getText("KM_TIP",userLang) + " ");
    
    // Final because the anonymous watchers below read this field.
    final EditText converterFormMileTF = new EditText(this);
    converterFormMileTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    // TYPE_CLASS_NUMBER plus TYPE_NUMBER_FLAG_DECIMAL gives a numeric keyboard that accepts a
    // decimal point but no sign, so distances cannot be typed negative.
    converterFormMileTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    // Every free-form number field shares filterArray1 with a single 10-character LengthFilter.
    // Each reassignment of element 0 puts in an equal filter, so all these fields keep the same
    // 10-character cap.
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormMileTF.setFilters(filterArray1);
    
    TextView tempTextView2 = new TextView(this);
    tempTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView2.setText(" - ");

    final EditText converterFormKmTF = new EditText(this);
    converterFormKmTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormKmTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormKmTF.setFilters(filterArray1);
    
    vBox.addView(tempTextView);
    vBox.addView(converterFormMileTF);
    vBox.addView(tempTextView2);
    vBox.addView(converterFormKmTF);    

    // The mile field is the starting value for lastConvertedTF, before the user has typed into any
    // field.
    lastConvertedTF = converterFormMileTF;
    
    // Each field of a pair converts into its partner on every edit. The conversion runs only when
    // validateTextFieldDecimal accepts the source text, so a partly typed or empty value leaves
    // the partner as it is.
    converterFormMileTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormMileTF)) convertMeasures(converterFormMileTF,converterFormKmTF,MILE_TO_KM);     		
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

     converterFormKmTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		// 0.6215 is the inverse of MILE_TO_KM: 1 / 1.609 ≈ 0.6215. Change both together or a
    		// round trip drifts; for example, 10 mi gives 16.09 km, which gives 10.0 mi back.
    		if (validateTextFieldDecimal(converterFormKmTF)) convertMeasures(converterFormKmTF,converterFormMileTF,0.6215); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    // The listeners are attached before these calls, so setting "0" already runs each conversion
    // once. The second call fires last, so the km field's watcher settles the pair's starting
    // state.
    converterFormMileTF.setText("0"); 
    converterFormKmTF.setText("0"); 
    
    LinearLayout vBox1 = new LinearLayout(this);
    vBox1.setOrientation(LinearLayout.VERTICAL);
    
    TextView topLabel1 = new TextView(this);
    topLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    topLabel1.setText(RunCalcLabel.getText("PACE_MILE_KM_TIP",userLang));
    
    vBox1.addView(topLabel1);
    
    LinearLayout hBox = new LinearLayout(this);
    hBox.setOrientation(LinearLayout.HORIZONTAL);
    
    converterFormPaceMileSectionLabel = new TextView(this);
    converterFormPaceMileSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceMileSectionLabel.setText(RunCalcLabel.getText("PACE_MILE_TIP",userLang).trim() + " ");
    
    converterFormPaceMileMinutesTF = new EditText(this);
    converterFormPaceMileMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    // Plain TYPE_CLASS_NUMBER with no decimal or sign flag means only whole, non-negative minutes
    // and seconds.
    converterFormPaceMileMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    // Width is four character widths; for example, charWidth 12 gives 48 pixels. That leaves room
    // for the two digits the filter allows, plus padding.
    converterFormPaceMileMinutesTF.setWidth(2*charWidth+2*charWidth);
    // Pace fields share filterArray2 with a LengthFilter of 2, so minutes and seconds each stay
    // within 0 to 99.
    filterArray2[0] = new InputFilter.LengthFilter(2);
    converterFormPaceMileMinutesTF.setFilters(filterArray2);
    
    TextView tempTextView1 = new TextView(this);
    tempTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView1.setText(" : ");
    
    converterFormPaceMileSecondsTF = new EditText(this);
    converterFormPaceMileSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceMileSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    converterFormPaceMileSecondsTF.setWidth(2*charWidth+2*charWidth);
    filterArray2[0] = new InputFilter.LengthFilter(2);
    converterFormPaceMileSecondsTF.setFilters(filterArray2);
        
    hBox.addView(converterFormPaceMileSectionLabel);    
    hBox.addView(converterFormPaceMileMinutesTF);    
    hBox.addView(tempTextView1);    
    hBox.addView(converterFormPaceMileSecondsTF);    

    converterFormPaceMileKmDashLabel = new TextView(this);
    converterFormPaceMileKmDashLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceMileKmDashLabel.setText(" - ");
    
    LinearLayout hBox1 = new LinearLayout(this);
    hBox1.setOrientation(LinearLayout.HORIZONTAL);
    
    converterFormPaceKmSectionLabel = new TextView(this);
    converterFormPaceKmSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceKmSectionLabel.setText(RunCalcLabel.getText("PACE_KM_TIP",userLang).trim() + " ");
    
    converterFormPaceKmMinutesTF = new EditText(this);
    converterFormPaceKmMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceKmMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    converterFormPaceKmMinutesTF.setWidth(2*charWidth+2*charWidth);
    filterArray2[0] = new InputFilter.LengthFilter(2);
    converterFormPaceKmMinutesTF.setFilters(filterArray2);
    
    TextView tempTextView3 = new TextView(this);
    tempTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView3.setText(" : ");
    
    converterFormPaceKmSecondsTF = new EditText(this);
    converterFormPaceKmSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceKmSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    converterFormPaceKmSecondsTF.setWidth(2*charWidth+2*charWidth);
    filterArray2[0] = new InputFilter.LengthFilter(2);
    converterFormPaceKmSecondsTF.setFilters(filterArray2);

    hBox1.addView(converterFormPaceKmSectionLabel);    
    hBox1.addView(converterFormPaceKmMinutesTF);    
    hBox1.addView(tempTextView3);    
    hBox1.addView(converterFormPaceKmSecondsTF);    
    
    vBox1.addView(hBox);    
    vBox1.addView(converterFormPaceMileKmDashLabel);    
    vBox1.addView(hBox1);    
    
    // Pace needs both minutes and seconds, so every pace watcher checks both fields of its side
    // before converting. An edit to either field recalculates the other unit.
    converterFormPaceMileMinutesTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormPaceMileMinutesTF) 
    				&& validateTextFieldDecimal(converterFormPaceMileSecondsTF)) convertPaceMileToKm(); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    converterFormPaceMileSecondsTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormPaceMileMinutesTF) 
    				&& validateTextFieldDecimal(converterFormPaceMileSecondsTF)) convertPaceMileToKm(); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    // The km-side watchers mirror the mile side and convert in the opposite direction through
    // convertPaceKmToMile.
    converterFormPaceKmMinutesTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormPaceKmMinutesTF) 
    				&& validateTextFieldDecimal(converterFormPaceKmSecondsTF)) convertPaceKmToMile(); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    converterFormPaceKmSecondsTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormPaceKmMinutesTF) 
    				&& validateTextFieldDecimal(converterFormPaceKmSecondsTF)) convertPaceKmToMile(); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    // All four start at "0". Each setText fires a watcher, so the km-side fields are set last and
    // decide the starting pace state.
    converterFormPaceMileMinutesTF.setText("0");
    converterFormPaceMileSecondsTF.setText("0");
    converterFormPaceKmMinutesTF.setText("0");
    converterFormPaceKmSecondsTF.setText("0");

    LinearLayout vBox2 = new LinearLayout(this);
    vBox2.setOrientation(LinearLayout.VERTICAL);
    
    TextView tempTextView4 = new TextView(this);
    tempTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView4.setText(RunCalcLabel.getText("POUND_TIP",userLang) + " - " + RunCalcLabel.getText("KG_TIP",userLang) + " ");
    
    tempTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

    final EditText converterFormPoundTF = new EditText(this);
    converterFormPoundTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPoundTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormPoundTF.setFilters(filterArray1);
    
    TextView tempTextView5 = new TextView(this);
    tempTextView5.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView5.setText(" - ");
    
    final EditText converterFormKgTF = new EditText(this);
    converterFormKgTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormKgTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormKgTF.setFilters(filterArray1);
    
    vBox2.addView(tempTextView4);    
    vBox2.addView(converterFormPoundTF);    
    vBox2.addView(tempTextView5);    
    vBox2.addView(converterFormKgTF);    

    converterFormPoundTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		// POUND_TO_KG and the 2.2046 used in the reverse direction are inverses: 1 / 0.4536 ≈
    		// 2.2046.
    		if (validateTextFieldDecimal(converterFormPoundTF)) convertMeasures(converterFormPoundTF,converterFormKgTF,POUND_TO_KG); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    converterFormKgTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormKgTF)) convertMeasures(converterFormKgTF,converterFormPoundTF,2.2046); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    converterFormPoundTF.setText("0");
    converterFormKgTF.setText("0");

    LinearLayout vBox3 = new LinearLayout(this);
    vBox3.setOrientation(LinearLayout.VERTICAL);

    TextView topLabel3 = new TextView(this);
    topLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    topLabel3.setText(RunCalcLabel.getText("FOOT_TIP",userLang) + " - " + RunCalcLabel.getText("CM_TIP",userLang) + " ");
    
    final EditText converterFormFootTF = new EditText(this);
    converterFormFootTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormFootTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormFootTF.setFilters(filterArray1);
    
    converterFormFootCmDashLabel = new TextView(this);
    converterFormFootCmDashLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormFootCmDashLabel.setText(" - ");
    
    final EditText converterFormCmTF = new EditText(this);
    converterFormCmTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormCmTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormCmTF.setFilters(filterArray1);
    
    vBox3.addView(topLabel3);    
    vBox3.addView(converterFormFootTF);    
    vBox3.addView(converterFormFootCmDashLabel);    
    vBox3.addView(converterFormCmTF);    
    
    converterFormFootTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormFootTF)) convertMeasures(converterFormFootTF,converterFormCmTF,FOOT_TO_CM); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    converterFormCmTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		// 0.0328 approximates 1 / FOOT_TO_CM (1 / 30.48 ≈ 0.03281). It carries one fewer
    		// significant digit, so a foot-to-cm-to-foot round trip can shift slightly; 1 ft gives
    		// 30.48 cm, which gives 0.9997 ft.
    		if (validateTextFieldDecimal(converterFormCmTF)) convertMeasures(converterFormCmTF,converterFormFootTF,0.0328); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    converterFormFootTF.setText("0");
    converterFormCmTF.setText("0");

    LinearLayout vBox4 = new LinearLayout(this);
    vBox4.setOrientation(LinearLayout.VERTICAL);
    
    TextView tempTextView9 = new TextView(this);
    tempTextView9.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView9.setText(RunCalcLabel.getText("YARD_TIP",userLang) + " - " + RunCalcLabel.getText("METER_TIP",userLang) + " ");
    
    tempTextView9.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

    final EditText converterFormYardTF = new EditText(this);
    converterFormYardTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormYardTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormYardTF.setFilters(filterArray1);
    
    TextView tempTextView10 = new TextView(this);
    tempTextView10.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView10.setText(" - ");
    
    final EditText converterFormMeterTF = new EditText(this);
    converterFormMeterTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormMeterTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormMeterTF.setFilters(filterArray1);
    
    vBox4.addView(tempTextView9);    
    vBox4.addView(converterFormYardTF);    
    vBox4.addView(tempTextView10);    
    vBox4.addView(converterFormMeterTF);    

    converterFormYardTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormYardTF)) convertMeasures(converterFormYardTF,converterFormMeterTF,YARD_TO_METER); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    converterFormMeterTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		// 1.0936 is the inverse of YARD_TO_METER: 1 / 0.9144 ≈ 1.0936.
    		if (validateTextFieldDecimal(converterFormMeterTF)) convertMeasures(converterFormMeterTF,converterFormYardTF,1.0936); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    converterFormYardTF.setText("0");
    converterFormMeterTF.setText("0");

    LinearLayout vBox5 = new LinearLayout(this);
    vBox5.setOrientation(LinearLayout.VERTICAL);
    
    TextView tempTextView11 = new TextView(this);
    tempTextView11.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView11.setText(RunCalcLabel.getText("FAHRENHEIT_CELSIUS_TIP",userLang) + " ");
    
    tempTextView11.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

    final EditText converterFormFahrenheitTF = new EditText(this);
    converterFormFahrenheitTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    // TYPE_NUMBER_FLAG_SIGNED is added only to the two temperature fields, so they alone accept a
    // minus sign for readings below zero.
    converterFormFahrenheitTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL+InputType.TYPE_NUMBER_FLAG_SIGNED);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormFahrenheitTF.setFilters(filterArray1);
    
    TextView tempTextView12 = new TextView(this);
    tempTextView12.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView12.setText(" - ");
    
    final EditText converterFormCelsiusTF = new EditText(this);
    converterFormCelsiusTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormCelsiusTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL+InputType.TYPE_NUMBER_FLAG_SIGNED);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormCelsiusTF.setFilters(filterArray1);
    
    vBox5.addView(tempTextView11);    
    vBox5.addView(converterFormFahrenheitTF);    
    vBox5.addView(tempTextView12);    
    vBox5.addView(converterFormCelsiusTF);    

    converterFormFahrenheitTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		// Temperature goes through the same multiply-only convertMeasures path as the other
    		// units. 1.8 and FAHRENHEIT_TO_CELSIUS are inverses: 1 / 0.5556 ≈ 1.8.
    		if (validateTextFieldDecimal(converterFormFahrenheitTF)) convertMeasures(converterFormFahrenheitTF,converterFormCelsiusTF,FAHRENHEIT_TO_CELSIUS); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    converterFormCelsiusTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormCelsiusTF)) convertMeasures(converterFormCelsiusTF,converterFormFahrenheitTF,1.8); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    // Fahrenheit starts at "32" and Celsius at "0". The Celsius call runs last, so its watcher's
    // conversion decides what the Fahrenheit field finally shows.
    converterFormFahrenheitTF.setText("32");
    converterFormCelsiusTF.setText("0");
    
    
    // The order of addView sets the on-screen order: back button first, then distance, pace,
    // weight, length, yard and temperature sections.
    outerVBox.addView(CMD_BACK);
    outerVBox.addView(vBox);
    outerVBox.addView(vBox1);
    outerVBox.addView(vBox2);
    outerVBox.addView(vBox3);
    outerVBox.addView(vBox4);
    outerVBox.addView(vBox5);

    // The currency section exists only for a positive rate. That also keeps 1.0 / userExchangeRate
    // below from dividing by zero or flipping sign.
    if (userExchangeRate > 0)
      {
      LinearLayout vBox6 = new LinearLayout(this);
      vBox6.setOrientation(LinearLayout.VERTICAL);
      
      TextView topLabel6 = new TextView(this);
      topLabel6.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
      
      // The label shows the raw rate through Double.toString. For example, a rate of 4.0 is shown
      // as "(4.0)".
      topLabel6.setText(RunCalcLabel.getText("CURRENCY_TIP",userLang) + " A - " + RunCalcLabel.getText("CURRENCY_TIP",userLang) + " B" + " (" + Double.toString(userExchangeRate) + ")");    
      
      final EditText converterFormCurrency1TF = new EditText(this);
      converterFormCurrency1TF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
      filterArray1[0] = new InputFilter.LengthFilter(10);
      converterFormCurrency1TF.setFilters(filterArray1);
      
      TextView tempTextView6 = new TextView(this);
      tempTextView6.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
      tempTextView6.setText(" - ");
      
      final EditText converterFormCurrency2TF = new EditText(this);
      converterFormCurrency2TF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
      filterArray1[0] = new InputFilter.LengthFilter(10);
      converterFormCurrency2TF.setFilters(filterArray1);
      
      vBox6.addView(topLabel6);
      vBox6.addView(converterFormCurrency1TF);    
      vBox6.addView(tempTextView6);    
      vBox6.addView(converterFormCurrency2TF);    

      converterFormCurrency1TF.addTextChangedListener(new TextWatcher() { 
      	public void afterTextChanged(Editable s) 
      		{
      		// Field A converts to B by dividing by the rate, and B converts to A by multiplying.
      		// With rate 4.0, 8 in A becomes 2 in B, and 2 in B becomes 8 in A.
      		if (validateTextFieldDecimal(converterFormCurrency1TF)) convertMeasures(converterFormCurrency1TF,converterFormCurrency2TF,1.0/userExchangeRate); 
      		}
      	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      	public void onTextChanged(CharSequence s, int start, int before, int count) {}
      	});

      converterFormCurrency2TF.addTextChangedListener(new TextWatcher() { 
      	public void afterTextChanged(Editable s) 
      		{
      		if (validateTextFieldDecimal(converterFormCurrency2TF)) convertMeasures(converterFormCurrency2TF,converterFormCurrency1TF,userExchangeRate); 
      		}
      	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      	public void onTextChanged(CharSequence s, int start, int before, int count) {}
      	});
      
      converterFormCurrency1TF.setText("0");
      converterFormCurrency2TF.setText("0");
      outerVBox.addView(vBox6);
      }

    // The two time labels and the Handler are created only when a zone difference is set.
    // Otherwise the static labels and handler keep whatever they held before, possibly null, so
    // code using them must check.
    if (userTimeZoneDiff != 0)
      {
      converterFormTimeCurrentLabel = new TextView(this);
      converterFormTimeCurrentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);            
      converterFormTimeCurrentLabel.setText(RunCalcLabel.getText("TIME_CURRENT_LABEL",userLang));
      
      converterFormTimeOtherZoneLabel = new TextView(this);
      converterFormTimeOtherZoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);            
      converterFormTimeOtherZoneLabel.setText(RunCalcLabel.getText("TIME_OTHER_ZONE_LABEL",userLang));
      
      outerVBox.addView(converterFormTimeCurrentLabel);
      outerVBox.addView(converterFormTimeOtherZoneLabel);
      handler = new Handler();
       }
       
    // The content view is set only after every section is built, so the screen appears complete.
    setContentView(scr);
  }        
}
