package pl.dorremex.RunCalc;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class RunCalc extends Activity implements SensorEventListener {
	static boolean formValid;
	static Handler handler;
	static boolean heartRateCamera = true;
	static int heartRateCounter;
	static long startHRTime;
	static int textSize;
	static boolean threadHR;
	public static int userHeartRateMax;
	public static int userHeartRateMaxForecast;
	public static int userHeartRateRest;
	public static String userLang = "EN";
	public static boolean userMiles;
	public static int userWeight;
	Button CMD_BACK;
	Button CMD_CALC;
	Button CMD_DELETE;
	Button CMD_START_OK;
	TextView caloriesFormCaloriesLabel;
	int charWidth;
	InputFilter[] filterArray1;
	InputFilter[] filterArray2;
	InputFilter[] filterArray3;
	InputFilter[] filterArray4;
	InputFilter[] filterArray5;
	InputFilter[] filterArray6;
	TextView heartRateFormDescLabel;
	TextView heartRateFormHRBigLabel;
	TextView heartRateFormHRmaxPercentLabel;
	TextView heartRateFormHeartRateLabel;
	TextView heartRateFormHistoryLabel;
	TextView heartRateFormZoneLabel;
	TextView heartRateZonesFormDescLabel;
	TextView heartRateZonesFormZone1Label;
	TextView heartRateZonesFormZone2Label;
	TextView heartRateZonesFormZone3Label;
	TextView heartRateZonesFormZone4Label;
	CameraPreview mCameraPreview;
	EditText zeroTF;
	boolean caloriesFormEmpty = true;
	boolean heartRateZonesFormEmpty = true;

    private void caloriesFormShow() {
		
		ScrollView sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		sv.addView(ll);

		LinearLayout llWeight = new LinearLayout(this);
		llWeight.setOrientation(LinearLayout.HORIZONTAL);
		TextView TVWeight = new TextView(this);
		TVWeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		TVWeight.setText(RunCalcLabel.getText("WEIGHT_TIP",userLang)+" ");
		final EditText caloriesFormWeightTF = new EditText(this);
		caloriesFormWeightTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormWeightTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormWeightTF.setWidth(3*charWidth+2*charWidth);
		filterArray1[0] = new InputFilter.LengthFilter(3);
		caloriesFormWeightTF.setFilters(filterArray1);
		caloriesFormWeightTF.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable caloriesFormSave_W) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		llWeight.addView(TVWeight);
		llWeight.addView(caloriesFormWeightTF);

		LinearLayout llTime = new LinearLayout(this);
		llTime.setOrientation(LinearLayout.HORIZONTAL);
		TextView TVTime = new TextView(this);
		TVTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		TVTime.setText(RunCalcLabel.getText("TIME_TIP",userLang)+" ");
		final EditText caloriesFormHoursTF = new EditText(this);
		caloriesFormHoursTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormHoursTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormHoursTF.setWidth(2*charWidth+2*charWidth);
		filterArray2[0] = new InputFilter.LengthFilter(2);
		caloriesFormHoursTF.setFilters(filterArray2);
		caloriesFormHoursTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		TextView TVTimeFiller1 = new TextView(this);
		TVTimeFiller1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		TVTimeFiller1.setText(" : ");
		final EditText caloriesFormMinutesTF = new EditText(this);
		caloriesFormMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormMinutesTF.setWidth(2*charWidth+2*charWidth);
		filterArray3[0] = new InputFilter.LengthFilter(2);
		caloriesFormMinutesTF.setFilters(filterArray3);
		caloriesFormMinutesTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		TextView TVTimeFiller2 = new TextView(this);
		TVTimeFiller2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		TVTimeFiller2.setText(" : ");
		final EditText caloriesFormSecondsTF = new EditText(this);
		caloriesFormSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormSecondsTF.setWidth(2*charWidth+2*charWidth);
		filterArray4[0] = new InputFilter.LengthFilter(2);
		caloriesFormSecondsTF.setFilters(filterArray4);
		caloriesFormSecondsTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		llTime.addView(TVTime);
		llTime.addView(caloriesFormHoursTF);
		llTime.addView(TVTimeFiller1);
		llTime.addView(caloriesFormMinutesTF);
		llTime.addView(TVTimeFiller2);
		llTime.addView(caloriesFormSecondsTF);

        LinearLayout llPace = new LinearLayout(this);
        llPace.setOrientation(LinearLayout.HORIZONTAL);
		TextView TVPace = new TextView(this);
		TVPace.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		TVPace.setText(RunCalcLabel.getText("PACE_KM_TIP",userLang).trim()+" ");
		if(userMiles){
			
			TVPace.setText(RunCalcLabel.getText("PACE_MILE_TIP",userLang).trim()+" ");
			
		}
		final EditText caloriesFormPaceMinutesTF = new EditText(this);
		caloriesFormPaceMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormPaceMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormPaceMinutesTF.setWidth(2*charWidth+2*charWidth);
		filterArray5[0] = new InputFilter.LengthFilter(2);
		caloriesFormPaceMinutesTF.setFilters(filterArray5);
		caloriesFormPaceMinutesTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		TextView TVPaceFiller1 = new TextView(this);
		TVPaceFiller1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		TVPaceFiller1.setText(" : ");
		final EditText caloriesFormPaceSecondsTF = new EditText(this);
		caloriesFormPaceSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormPaceSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormPaceSecondsTF.setWidth(2*charWidth+2*charWidth);
		filterArray6[0] = new InputFilter.LengthFilter(2);
		caloriesFormPaceSecondsTF.setFilters(filterArray6);
		caloriesFormPaceSecondsTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}
			
		});
		llPace.addView(TVPace);
		llPace.addView(caloriesFormPaceMinutesTF);
		llPace.addView(TVPaceFiller1);
		llPace.addView(caloriesFormPaceSecondsTF);
		
		caloriesFormCaloriesLabel = new TextView(this);

		caloriesFormClear();

		CMD_CALC.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				formValid = true;
				
				fillEmptyTF(caloriesFormWeightTF);
				fillEmptyTF(caloriesFormHoursTF);
				fillEmptyTF(caloriesFormMinutesTF);
				fillEmptyTF(caloriesFormSecondsTF);
				fillEmptyTF(caloriesFormPaceMinutesTF);
				fillEmptyTF(caloriesFormPaceSecondsTF);
				
				if(formValid){
					
					if(
							!validateHMS(caloriesFormHoursTF)	||
							!validateHMS(caloriesFormMinutesTF) ||
							!validateHMS(caloriesFormSecondsTF) ||
							!validateHMS(caloriesFormPaceMinutesTF) ||
							!validateHMS(caloriesFormPaceSecondsTF)
					){
						
						formValid = false;
						
					}
					
				}
				
				if(formValid){
					
					if(
						!validateZeros(caloriesFormHoursTF,caloriesFormMinutesTF,caloriesFormSecondsTF) 
					){
						
						formValid = false;
						
					}
					
				}
				
				if(formValid){
					
					if(
							!validateZeros(caloriesFormPaceMinutesTF,caloriesFormPaceSecondsTF,zeroTF)
					){
						
						formValid = false;
						
					}
					
				}

				if(formValid){
					
					if(!validatePace(caloriesFormPaceMinutesTF,caloriesFormPaceSecondsTF)){
						
						formValid = false;
						
					}
					
				}

				if(formValid){
					
					if(!validateWeight(caloriesFormWeightTF)){
						
						formValid = false;
						
					}
					
				}

				if(formValid){
					
					double paceKm = RunCalcMath.getPaceMinutes(
							(userMiles?1609D:1000D),
							0, 
							Integer.parseInt(caloriesFormPaceMinutesTF.getText().toString()),
							Integer.parseInt(caloriesFormPaceSecondsTF.getText().toString()),
							false
					);
					
					double caloriesTmp = RunCalcMath.getCalories(
							Integer.parseInt(caloriesFormWeightTF.getText().toString())		,
							Integer.parseInt(caloriesFormHoursTF.getText().toString()) 		,
							Integer.parseInt(caloriesFormMinutesTF.getText().toString()) 	,
							Integer.parseInt(caloriesFormSecondsTF.getText().toString()) 	,
							paceKm
					);
					caloriesFormCaloriesLabel.setText(RunCalcLabel.getText("CALORIES_LABEL",userLang)+Double.toString(caloriesTmp));
					caloriesFormEmpty = false;
					
					playClick(getApplicationContext());

				}
							
			}
			
		});

		ll.addView(llWeight);
		if(userWeight>0){
			
			caloriesFormWeightTF.setText(Integer.toString(userWeight));
			
		}
		ll.addView(llTime);
		ll.addView(llPace);
		ll.addView(CMD_CALC);
		ll.addView(CMD_BACK);
		ll.addView(caloriesFormCaloriesLabel);
		
		setContentView(sv);

	}

	/**
	 * 	Shows heart rate form where you can check your heart rate using the phone's camera.
	 */
	
	private void heartRateFormShow(){
		
		ScrollView sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		sv.addView(ll);
		
		heartRateFormHeartRateLabel = new TextView(this);
		heartRateFormHRmaxPercentLabel = new TextView(this);
		heartRateFormZoneLabel = new TextView(this);
		heartRateFormDescLabel = new TextView(this);
		heartRateFormHRBigLabel = new TextView(this);
		heartRateFormHistoryLabel = new TextView(this);
		
		handler = new Handler();

		heartRateFormClear();

		CMD_START_OK.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				
				if(
						startHRTime==0	&&
						getHeartRate()==0
				){
					
					startHRTime = System.currentTimeMillis()/100;
					threadHR = true;	
					CMD_START_OK.setText("OK");
					runHeartRate();
					
				}else if(getHeartRate()>0){
					
					heartRateFormClear();
					startHRTime = System.currentTimeMillis()/100;
					threadHR = true;	
					CMD_START_OK.setText("OK");
					runHeartRate();
					
				}else{
					
					heartRateCamera = false;
					stopCamera();
					heartRateCounter++;
					
				}

				playClick(getApplicationContext());
				
			}
			
		});

		CMD_DELETE.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {

				try{

					getApplicationContext().deleteFile("RunCalcHRHistory");
				
				}catch(Exception e){}

				loadHRHistory();
				
			}
			
		});

		ll.addView(heartRateFormHeartRateLabel);
		if(userHeartRateMax>0){
			
			ll.addView(heartRateFormHRmaxPercentLabel);
			
		}
		if(
				userHeartRateRest > 0 &&
				userHeartRateMax > 0
		){
			
			ll.addView(heartRateFormZoneLabel);
			
		}
		ll.addView(heartRateFormDescLabel);
		startCamera();

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(100,100);
		FrameLayout fl = new FrameLayout(this);
		fl.setLayoutParams(rl);
		fl.addView(mCameraPreview);
		LinearLayout ll3 = new LinearLayout(this);
		ll3.setGravity(Gravity.CENTER);
		ll3.addView(fl);
		
		ll.addView(ll3);
		ll.addView(CMD_START_OK);
		ll.addView(CMD_DELETE);
		ll.addView(CMD_BACK);
		ll.addView(heartRateFormHRBigLabel);
		ll.addView(heartRateFormHistoryLabel);
		
		setContentView(sv);
		
	}
	
	/**
	 * Shows heart rate zones form. 
	 */
	
	private void heartRateZonesFormShow(){
		
		ScrollView sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		sv.addView(ll);
		
		LinearLayout llRest = new LinearLayout(this);
		llRest.setOrientation(LinearLayout.HORIZONTAL);
		TextView TVRest = new TextView(this);
		TVRest.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		TVRest.setText(RunCalcLabel.getText("SETTINGS_HR_REST_TIP",userLang)+" ");
		final EditText heartRateZonesFormHRRestTF = new EditText(this);
		heartRateZonesFormHRRestTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		heartRateZonesFormHRRestTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		heartRateZonesFormHRRestTF.setWidth(3*charWidth+2*charWidth);
		filterArray1[0] = new InputFilter.LengthFilter(3);
		heartRateZonesFormHRRestTF.setFilters(filterArray1);
		heartRateZonesFormHRRestTF.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable caloriesFormSave_W) {

				if(!heartRateZonesFormEmpty){
					
					heartRateZonesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		llRest.addView(TVRest);
		llRest.addView(heartRateZonesFormHRRestTF);

		LinearLayout llHRMax = new LinearLayout(this);
		llHRMax.setOrientation(LinearLayout.HORIZONTAL);
		TextView TVHRMax = new TextView(this);
		TVHRMax.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		TVHRMax.setText(RunCalcLabel.getText("SETTINGS_HR_MAX_TIP",userLang)+" ");
		final EditText heartRateZonesFormHRMaxTF = new EditText(this);
		heartRateZonesFormHRMaxTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		heartRateZonesFormHRMaxTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		heartRateZonesFormHRMaxTF.setWidth(3*charWidth+2*charWidth);
		filterArray2[0] = new InputFilter.LengthFilter(3);
		heartRateZonesFormHRMaxTF.setFilters(filterArray2);
		heartRateZonesFormHRMaxTF.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable caloriesFormSave_W) {

				if(!heartRateZonesFormEmpty){
					
					heartRateZonesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		llHRMax.addView(TVHRMax);
		llHRMax.addView(heartRateZonesFormHRMaxTF);


		heartRateZonesFormZone1Label = new TextView(this);
		heartRateZonesFormZone2Label = new TextView(this);
		heartRateZonesFormZone3Label = new TextView(this);
		heartRateZonesFormZone4Label = new TextView(this);
		heartRateZonesFormDescLabel = new TextView(this);

		heartRateZonesFormClear();
		
		CMD_CALC.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				formValid = true;
				
				fillEmptyTF(heartRateZonesFormHRRestTF);
				fillEmptyTF(heartRateZonesFormHRMaxTF);

				if(formValid){
					
					if(!validateWeight(heartRateZonesFormHRRestTF)){
						
						formValid = false;
						
					}
					
				}
				
				if(formValid){
					
					if(!validateWeight(heartRateZonesFormHRMaxTF)){
						
						formValid = false;
						
					}
					
				}

				if(formValid){
					
					if(!validateHR(heartRateZonesFormHRRestTF,heartRateZonesFormHRMaxTF)){

						formValid = false;
						
					}
					
				}				

				if(formValid){
					
					int hrRest 	= Integer.parseInt(heartRateZonesFormHRRestTF.getText().toString());
					int hrMax	= Integer.parseInt(heartRateZonesFormHRMaxTF.getText().toString());
					
					heartRateZonesFormZone1Label.setText(RunCalcLabel.getText("HR_ZONE1",userLang)+": "+
							RunCalcMath.getHeartRateZone(
									hrRest,
									hrMax, 
									1
							)
					);
					heartRateZonesFormZone2Label.setText(RunCalcLabel.getText("HR_ZONE2",userLang)+": "+
							RunCalcMath.getHeartRateZone(
									hrRest,
									hrMax, 
									2
							)
					);
					heartRateZonesFormZone3Label.setText(RunCalcLabel.getText("HR_ZONE3",userLang)+": "+
							RunCalcMath.getHeartRateZone(
									hrRest,
									hrMax, 
									3
							)
					);
					heartRateZonesFormZone4Label.setText(RunCalcLabel.getText("HR_ZONE4",userLang)+": "+
							RunCalcMath.getHeartRateZone(
									hrRest,
									hrMax, 
									4
							)
					);
					
					heartRateZonesFormEmpty = false;
					
					playClick(getApplicationContext());

				}
							
			}
			
		});
		
		ll.addView(llRest);
		if(userHeartRateRest>0){
			
			heartRateZonesFormHRRestTF.setText(Integer.toString(userHeartRateRest));
			
		}
		ll.addView(llHRMax);
		if(userHeartRateMax>0){
			
			heartRateZonesFormHRMaxTF.setText(Integer.toString(userHeartRateMax));
			
		}
		ll.addView(CMD_CALC);
		ll.addView(CMD_BACK);
		ll.addView(heartRateZonesFormZone1Label);
		ll.addView(heartRateZonesFormZone2Label);
		ll.addView(heartRateZonesFormZone3Label);
		ll.addView(heartRateZonesFormZone4Label);
		if(userHeartRateMaxForecast>0){
			
			heartRateZonesFormDescLabel.setText(
					RunCalcLabel.getText("HR_MAX_FORECAST_DESC",userLang)+
					Integer.toString(userHeartRateMaxForecast)
			);
			ll.addView(heartRateZonesFormDescLabel);
			
		}
		
		setContentView(sv);
		
	}

}
