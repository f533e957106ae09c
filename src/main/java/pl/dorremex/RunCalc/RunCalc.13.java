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
 * Builds the record analysis screen in code. The user enters a time for a chosen distance, and the
 * screen shows pace, forecasts for other distances, a Cooper distance and mark, a place among
 * 1000, VO2max, and a comparison with the world record.
 */
public class RunCalc extends Activity implements SensorEventListener {

	public static String userLang = "EN"; // user language
	public static String userSex = "F"; // "M" - male , "F" - female
	public static boolean userMiles = false; // distance type in miles
	public static boolean userAuth = false; // user authorization
	public static int userAge = 0; // user age
	static boolean formValid; // true if form is valid
	static int textSize;

	static String[] sexArray = new String[2];
	static String[] distance3Array = new String[3];

	Button CMD_BACK;
	Button CMD_CALC;
	Button CMD_IMPORT;
	EditText recordAnalysisFormHoursTF;
	EditText recordAnalysisFormMinutesTF;
	EditText recordAnalysisFormSecondsTF;

	Spinner recordAnalysisFormDistanceCG;
	TextView recordAnalysisFormMinKmLabel;
	TextView recordAnalysisFormMinMileLabel;
	TextView recordAnalysisFormMarathonForecastLabel;
	TextView recordAnalysisFormHalfMarathonForecastLabel;
	TextView recordAnalysisForm15kmForecastLabel;
	TextView recordAnalysisForm10kmForecastLabel;
	TextView recordAnalysisForm5kmForecastLabel;
	TextView recordAnalysisFormCooperForecastLabel;
	TextView recordAnalysisFormPlaceForecastLabel;
	TextView recordAnalysisFormVO2maxLabel;
	TextView recordAnalysisFormWorldRecordIndexLabel;
	TextView recordAnalysisFormWorldRecordLabel;

	boolean recordAnalysisFormEmpty = true;
	
	int charWidth;
	InputFilter[] filterArray1;
	InputFilter[] filterArray2;
	InputFilter[] filterArray3;
	
	/**
	 * Builds the whole form and its result labels, then wires the calculate and import buttons.
	 * The screen is set as the content view at the end. charWidth, textSize, the filter arrays and
	 * both buttons must be set up before this is called.
	 */
	private void recordAnalysisFormShow() {

		ScrollView scrollView = new ScrollView(this);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(linearLayout);

		LinearLayout lineLayout1 = new LinearLayout(this);
		lineLayout1.setOrientation(LinearLayout.HORIZONTAL);
		TextView distanceTextView = new TextView(this);
		distanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		distanceTextView.setText(RunCalcLabel.getText("CHOOSE_DISTANCE_TIP",
				userLang)
				+ " ");
		recordAnalysisFormDistanceCG = new Spinner(this);
		ArrayAdapter<String> distanceCOG = new ArrayAdapter<String>(this,
				R.layout.runcalc_spinner, distance3Array);
		distanceCOG
				.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
		recordAnalysisFormDistanceCG.setAdapter(distanceCOG);
		recordAnalysisFormDistanceCG.setSelection(0);
		lineLayout1.addView(distanceTextView);
		lineLayout1.addView(recordAnalysisFormDistanceCG);

		recordAnalysisFormDistanceCG
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// Android also calls this once when the spinner is first laid out, so
						// setDefaultRecord runs on startup too. Old results are cleared only if a
						// calculation has already filled them.
						if (recordAnalysisFormEmpty == false)
							recordAnalysisFormClear();						
						setDefaultRecord();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		LinearLayout lineLayout2 = new LinearLayout(this);
		lineLayout2.setOrientation(LinearLayout.HORIZONTAL);
		TextView time1KmPaceTextView = new TextView(this);
		time1KmPaceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		time1KmPaceTextView.setText(RunCalcLabel.getText("TIME_TIP", userLang)
				+ " ");
		recordAnalysisFormHoursTF = new EditText(this);
		recordAnalysisFormHoursTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		recordAnalysisFormHoursTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Each time field is as wide as four characters.
		recordAnalysisFormHoursTF.setWidth(charWidth * 2 + charWidth * 2);
		// The filter arrays must already hold at least one slot. Each field gets its own array, so
		// setting one field's filter leaves the others unchanged.
		filterArray1[0] = new InputFilter.LengthFilter(2);
		recordAnalysisFormHoursTF.setFilters(filterArray1);
		recordAnalysisFormHoursTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				// Any edit after a calculation wipes the shown results, so they never sit next to
				// times they were not computed from.
				if (recordAnalysisFormEmpty == false)
					recordAnalysisFormClear();				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
				
		TextView twoPointsTextView1 = new TextView(this);
		twoPointsTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		twoPointsTextView1.setText(" : ");
		recordAnalysisFormMinutesTF = new EditText(this);
		recordAnalysisFormMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		recordAnalysisFormMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		recordAnalysisFormMinutesTF.setWidth(charWidth * 2 + charWidth * 2);
		filterArray2[0] = new InputFilter.LengthFilter(2);
		recordAnalysisFormMinutesTF.setFilters(filterArray2);
		recordAnalysisFormMinutesTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				if (recordAnalysisFormEmpty == false)
					recordAnalysisFormClear();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		TextView twoPointsTextView2 = new TextView(this);
		twoPointsTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		twoPointsTextView2.setText(" : ");
		recordAnalysisFormSecondsTF = new EditText(this);
		recordAnalysisFormSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		recordAnalysisFormSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		recordAnalysisFormSecondsTF.setWidth(charWidth * 2 + charWidth * 2);
		filterArray3[0] = new InputFilter.LengthFilter(2);
		recordAnalysisFormSecondsTF.setFilters(filterArray3);
		recordAnalysisFormSecondsTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				if (recordAnalysisFormEmpty == false)
					recordAnalysisFormClear();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		lineLayout2.addView(time1KmPaceTextView);
		lineLayout2.addView(recordAnalysisFormHoursTF);
		lineLayout2.addView(twoPointsTextView1);
		lineLayout2.addView(recordAnalysisFormMinutesTF);
		lineLayout2.addView(twoPointsTextView2);
		lineLayout2.addView(recordAnalysisFormSecondsTF);

		LinearLayout lineLayout3 = new LinearLayout(this);
		lineLayout3.setOrientation(LinearLayout.HORIZONTAL);
		TextView sexTextView = new TextView(this);
		sexTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		sexTextView.setText(RunCalcLabel.getText("SETTINGS_SEX_TIP", userLang)
				+ " ");
		final Spinner recordAnalysisFormSexCG = new Spinner(this);
		ArrayAdapter<String> sexCOG = new ArrayAdapter<String>(this,
				R.layout.runcalc_spinner, sexArray);
		sexCOG.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
		recordAnalysisFormSexCG.setAdapter(sexCOG);
		// Any userSex other than "F" selects position 1.
		if (userSex.equals("F"))
			recordAnalysisFormSexCG.setSelection(0);
		else
			recordAnalysisFormSexCG.setSelection(1);
		lineLayout3.addView(sexTextView);
		lineLayout3.addView(recordAnalysisFormSexCG);
		
		recordAnalysisFormSexCG
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// A sex change only clears old results, because the distance default does
						// not depend on sex.
						if (recordAnalysisFormEmpty == false)						
							recordAnalysisFormClear();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		
		recordAnalysisFormMinKmLabel = new TextView(this);
		recordAnalysisFormMinMileLabel = new TextView(this);
		recordAnalysisFormMarathonForecastLabel = new TextView(this);
		recordAnalysisFormHalfMarathonForecastLabel = new TextView(this);
		recordAnalysisForm15kmForecastLabel = new TextView(this);
		recordAnalysisForm10kmForecastLabel = new TextView(this);
		recordAnalysisForm5kmForecastLabel = new TextView(this);
		recordAnalysisFormCooperForecastLabel = new TextView(this);
		recordAnalysisFormPlaceForecastLabel = new TextView(this);
		recordAnalysisFormVO2maxLabel = new TextView(this);
		recordAnalysisFormWorldRecordIndexLabel = new TextView(this);
		recordAnalysisFormWorldRecordLabel = new TextView(this);
		
		// Runs only after every result label has been created, so all the labels it touches
		// already exist when the form is first shown.
		recordAnalysisFormClear();
						
		CMD_CALC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				double distance = 0;
				int hours = 0;
				int minutes = 0;
				int seconds = 0;

				int distanceInt;
				int sexInt;

				// formValid is static and shared, so it is reset to true before each run. The
				// three fill calls run before it is first checked.
				formValid = true;
				fillEmptyTF(recordAnalysisFormHoursTF);
				fillEmptyTF(recordAnalysisFormMinutesTF);
				fillEmptyTF(recordAnalysisFormSecondsTF);
				// Range checks run only on fields that the fill step left valid. The zero check
				// then needs all three fields to pass the range checks first.
				if (formValid == true)
					if (validateHMS(recordAnalysisFormHoursTF)
							&& validateHMS(recordAnalysisFormMinutesTF)
							&& validateHMS(recordAnalysisFormSecondsTF)) {
						formValid = true;
					} else
						formValid = false;
				if (formValid == true)
					if (!(validateZeros(recordAnalysisFormHoursTF,
							recordAnalysisFormMinutesTF,
							recordAnalysisFormSecondsTF))) {
						formValid = false;
					}
				if (formValid == true) {

					distanceInt = recordAnalysisFormDistanceCG
							.getSelectedItemPosition();
					sexInt = recordAnalysisFormSexCG.getSelectedItemPosition();

					// The positions must match the order of distance3Array. The values are metres:
					// 42195 for the marathon, 21097.5 for the half and 10000 for 10 km. Any other
					// position gives 0.
					switch (distanceInt) {
					case 0:
						distance = 42195;
						break;		
					case 1:
						distance = 21097.5;
						break;
					case 2:
						distance = 10000;
						break;
					default:
						distance = 0;
						break;
					}

					String sex;
					// Position 0 is "F", the same mapping used when the selection is first set
					// from userSex.
					switch (sexInt) {
					case 0:
						sex = "F";
						break;
					default:
						sex = "M";
						break;
					}

					// The fields accept only digits and at most two characters, so each parsed
					// value is between 0 and 99.
					hours = Integer.parseInt(recordAnalysisFormHoursTF.getText()
							.toString());
					minutes = Integer.parseInt(recordAnalysisFormMinutesTF
							.getText().toString());
					seconds = Integer.parseInt(recordAnalysisFormSecondsTF
							.getText().toString());
					
					// The pace is per mile when userMiles is set, otherwise per kilometre. Only
					// the matching label is filled, and only that label is added to the layout
					// further down.
					double minutesPace = RunCalcMath.getPaceMinutes(distance, hours, minutes, seconds, userMiles);
					String timeStr;
					if (!userMiles) {						
						timeStr = RunCalcLabel.getText("PACE_TIP",	userLang) +
								" (min/km): " + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(minutesPace), RunCalcMath.getPaceMinutesSec(
										minutesPace), RunCalcMath.getPaceMinutesFra(minutesPace), false, false, true);
						recordAnalysisFormMinKmLabel.setText(timeStr);
					} else {
						timeStr = RunCalcLabel.getText("PACE_TIP",	userLang) + RunCalcLabel.getText("PACE_PER_MILE", userLang) +
								RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(minutesPace), RunCalcMath.getPaceMinutesSec(minutesPace), RunCalcMath.getPaceMinutesFra(minutesPace), false, false, true);
						recordAnalysisFormMinMileLabel.setText(timeStr);
					}
						
					// Each forecast is a whole number of seconds, split into hours, minutes and
					// seconds for display without a fraction.
					int marathonForecast = RunCalcMath.getMarathonForecast(sex,
							distance, hours, minutes, seconds);
					recordAnalysisFormMarathonForecastLabel
							.setText(RunCalcLabel.getText(
									"MARATHON_FORECAST_LABEL", userLang)
									+ RunCalcMath.getTime(RunCalcMath
											.getHours(marathonForecast),
											RunCalcMath
													.getMinutes(marathonForecast),
											RunCalcMath
													.getSeconds(marathonForecast),
											0,
											true,
											true,
											false));

					int halfMarathonForecast = RunCalcMath
							.getHalfMarathonForecast(sex, distance, hours,
									minutes, seconds);
					recordAnalysisFormHalfMarathonForecastLabel
							.setText(RunCalcLabel.getText(
									"HALF_MARATHON_FORECAST_LABEL", userLang)
									+ RunCalcMath.getTime(RunCalcMath
											.getHours(halfMarathonForecast),
											RunCalcMath
													.getMinutes(halfMarathonForecast),
											RunCalcMath
													.getSeconds(halfMarathonForecast),
											0,
											true,
											true,
											false));

					int _15kmForecast = RunCalcMath.get15kmForecast(sex,
							distance, hours, minutes, seconds);
					recordAnalysisForm15kmForecastLabel
							.setText("15 km: "
									+ RunCalcMath.getTime(RunCalcMath
											.getHours(_15kmForecast),
											RunCalcMath.getMinutes(_15kmForecast),
											RunCalcMath.getSeconds(_15kmForecast),
											0, true, true, false));

					int _10kmForecast = RunCalcMath.get10kmForecast(sex,
							distance, hours, minutes, seconds);
					recordAnalysisForm10kmForecastLabel
							.setText("10 km: "
									+ RunCalcMath.getTime(RunCalcMath
											.getHours(_10kmForecast),
											RunCalcMath.getMinutes(_10kmForecast),
											RunCalcMath.getSeconds(_10kmForecast),
											0, true, true, false));

					int _5kmForecast = RunCalcMath.get5kmForecast(sex,
							distance, hours, minutes, seconds);
					recordAnalysisForm5kmForecastLabel
							.setText("5 km: "
									+ RunCalcMath.getTime(RunCalcMath
											.getHours(_5kmForecast),
											RunCalcMath.getMinutes(_5kmForecast),
											RunCalcMath.getSeconds(_5kmForecast),
											0, true, true, false));
					
					int cooperForecast = RunCalcMath.getCooperForecast(sex, distance, hours, minutes, seconds);
					String cooperMarkString;
					// A forecast of 0 is shown as "-" and no Cooper mark is looked up.
					if (cooperForecast == 0) {
						recordAnalysisFormCooperForecastLabel
							.setText(RunCalcLabel.getText("COOPER_FORECAST_LABEL", userLang) +
									"-");
					}
					else {
						// A mark is looked up only for ages 5 to 120. The default userAge of 0
						// always leaves the mark out.
						if ((userAge >= 5) && (userAge <= 120)) {
							int cooperMarkInt = RunCalcMath.getCooperMark(userAge, sex, cooperForecast);
							// Codes 0 to 5 and 10 to 11 map to labels. Any other code gives an
							// empty string, and the line is then shown without a mark.
							if (cooperMarkInt == 0)
								cooperMarkString = RunCalcLabel.getText("COOPER_VERY_GOOD", userLang);
							else if (cooperMarkInt == 1)
								cooperMarkString = RunCalcLabel.getText("COOPER_GOOD", userLang);
							else if (cooperMarkInt == 2)
								cooperMarkString = RunCalcLabel.getText("COOPER_AVERAGE", userLang);
							else if (cooperMarkInt == 3)
								cooperMarkString = RunCalcLabel.getText("COOPER_BAD", userLang);
							else if (cooperMarkInt == 4)
								cooperMarkString = RunCalcLabel.getText("COOPER_VERY_BAD", userLang);
							else if (cooperMarkInt == 5)
								cooperMarkString = RunCalcLabel.getText("COOPER_NOT_DEFINED", userLang);
							else if (cooperMarkInt == 10)
								cooperMarkString = RunCalcLabel.getText("COOPER_VERY_GOOD_SPORT", userLang);
							else if (cooperMarkInt == 11)
								cooperMarkString = RunCalcLabel.getText("COOPER_GOOD_SPORT", userLang);
							else cooperMarkString = "";
						}
						else cooperMarkString = "";
						
						if (!(cooperMarkString.equals("")))
							recordAnalysisFormCooperForecastLabel
								.setText(RunCalcLabel.getText("COOPER_FORECAST_LABEL", userLang) +
									cooperForecast + " m\n(" + cooperMarkString + ")");	
						else
							recordAnalysisFormCooperForecastLabel
								.setText(RunCalcLabel.getText("COOPER_FORECAST_LABEL", userLang) +
									cooperForecast + " m");
					}
					
					int place1000forecastValue = RunCalcMath
							.getPlaceForecast(distance, hours, minutes,
									seconds, 1000);
					recordAnalysisFormPlaceForecastLabel
							.setText(RunCalcLabel.getText(
									"PLACE_FORECAST_1000_LABEL", userLang)
									+ Integer.toString(place1000forecastValue));
					
					// This repeats the 10 km forecast from the same inputs, and VO2max is derived
					// from that time in seconds.
					int _10kmForValue = RunCalcMath.get10kmForecast(sex,
							distance, hours, minutes, seconds);
					
					double vo2maxValue = RunCalcMath.getVO2max(_10kmForValue);
					// A VO2max of exactly 0 is shown as "-" rather than a number.
					if (vo2maxValue != 0)
						recordAnalysisFormVO2maxLabel
							.setText(RunCalcLabel.getText("VO2MAX_LABEL",
									userLang) + Double.toString(vo2maxValue));
					else
						recordAnalysisFormVO2maxLabel
							.setText(RunCalcLabel.getText("VO2MAX_LABEL",
									userLang) + "-");


					int worldRecordForecast = getWorldRecord(sex, distance);
					
					String worldRecordTime = 
							RunCalcMath.getTime(
									RunCalcMath
										.getHours(worldRecordForecast),
									RunCalcMath
										.getMinutes(worldRecordForecast),
									RunCalcMath
										.getSeconds(worldRecordForecast), 0,
										true, true , false);
					String worldRecordPlace = getWorldRecordLabel(sex, distance);

					// The fields are parsed again here. They still hold the validated values,
					// because no edit can happen during this click handler.
					double worldRecordIndex = getWorldRecordIndex(sex, distance, Integer.parseInt(recordAnalysisFormHoursTF.getText().toString()),
							 Integer.parseInt(recordAnalysisFormMinutesTF.getText().toString()), Integer.parseInt(recordAnalysisFormSecondsTF.getText().toString()));
					recordAnalysisFormWorldRecordIndexLabel.setText(RunCalcLabel.getText("WORLD_RECORD_INDEX_LABEL", userLang) + Double.toString(worldRecordIndex));					
					
					recordAnalysisFormWorldRecordLabel
							.setText(RunCalcLabel.getText(
									"WORLD_RECORD_LABEL", userLang)
									+ worldRecordTime + ", " + worldRecordPlace);

					// This flag is set only after every label is filled. From then on, any field
					// or spinner change clears the results.
					recordAnalysisFormEmpty = false;
					
					playClick(getApplicationContext());
				}
			}
		});

		CMD_IMPORT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				// Both "W" and "P" are sent before the distance is set to position 2, which is 10
				// km.
				sendLap(false, "W");
				sendLap(false, "P");
				// Changing the selection fires the distance listener. That listener clears any
				// shown results and calls setDefaultRecord.
				recordAnalysisFormDistanceCG.setSelection(2);
				doAlert(RunCalcLabel.getText("CMD_IMPORT", userLang) + " OK", true);			
			}
		});
		
		linearLayout.addView(lineLayout1);
		linearLayout.addView(lineLayout2);
		linearLayout.addView(lineLayout3);
		linearLayout.addView(CMD_CALC);
		linearLayout.addView(CMD_BACK);
		// The import button is added only for authorised users. Its click listener is attached
		// either way.
		if (userAuth == true)
			linearLayout.addView(CMD_IMPORT);
		if (!userMiles)
			linearLayout.addView(recordAnalysisFormMinKmLabel);
		else
			linearLayout.addView(recordAnalysisFormMinMileLabel);
		linearLayout.addView(recordAnalysisFormMarathonForecastLabel);
		linearLayout.addView(recordAnalysisFormHalfMarathonForecastLabel);
		linearLayout.addView(recordAnalysisForm15kmForecastLabel);
		linearLayout.addView(recordAnalysisForm10kmForecastLabel);
		linearLayout.addView(recordAnalysisForm5kmForecastLabel);
		linearLayout.addView(recordAnalysisFormCooperForecastLabel);
		linearLayout.addView(recordAnalysisFormPlaceForecastLabel);
		linearLayout.addView(recordAnalysisFormVO2maxLabel);
		linearLayout.addView(recordAnalysisFormWorldRecordIndexLabel);
		linearLayout.addView(recordAnalysisFormWorldRecordLabel);
		
		// The Cooper table is prepared before the screen is shown, so it is ready before any
		// calculate click can happen.
		RunCalcMath.setArrayCooper();
		
		setContentView(scrollView);
	}
	
}
