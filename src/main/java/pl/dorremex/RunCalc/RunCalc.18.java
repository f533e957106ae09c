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

/**
 * Activity that builds its forms in code rather than from layout files. The static fields hold the
 * language, sex and spinner labels shared by every form.
 */
public class RunCalc extends Activity implements SensorEventListener {
		
	public static String userLang = "EN";
	public static String userSex = "F";
	/**
	 * Two entries, read by the sex spinner. Position 0 stands for "F", matching the selection
	 * logic in cooperTestFormShow.
	 */
	static String[] sexArray = new String[2];
	/**
	 * Eight age-group labels. The Cooper form selects position 7 by default.
	 */
	static String[] ageGroupArray = new String[8];
	
	/**
	 * Each array is written at index 0 with a two-digit LengthFilter, one array per time field.
	 */
	InputFilter[] filterArray1,
	filterArray2,
	filterArray3,
	filterArray4,
	filterArray5,
	filterArray6;
	/**
	 * Static and reset to true on every Calculate press. Each validation step below runs only
	 * while it is still true, so the first failure stops the rest.
	 */
	static boolean formValid;
	Spinner cooperTestFormAgeGroupCG,
	cooperTestFormSexCG;
	TextView cooperTestFormVeryGoodLabel,
	cooperTestFormGoodLabel,
	cooperTestFormAverageLabel,
	cooperTestFormBadLabel,
	cooperTestFormVeryBadLabel,
	cooperTestFormDescLabel;	
	int charWidth;
	static int textSize;
	Button CMD_SWITCH,
	CMD_CALC,
	CMD_BACK;
	/**
	 * False only while a result is on screen. The text watchers test it so that editing any field
	 * after a calculation clears the stale result.
	 */
	boolean timeDifferenceFormEmpty = true;
	TextView timeDifferenceFormTimeLabel,
	timeDifferenceFormSecondsLabel,
	timeDifferenceFormIndexLabel,
	timeDifferenceFormIndexPercentLabel;

	/**
	 * Builds the time-difference form. It has two rows of three two-digit fields (time A and time
	 * B), a switch button between them, then Calculate and Back, then four result labels.
	 */
	private void timeDifferenceFormShow() {
		ScrollView MainSV = new ScrollView(this);
		LinearLayout MainLL = new LinearLayout(this);
		MainLL.setOrientation(LinearLayout.VERTICAL);
		MainSV.addView(MainLL);

		LinearLayout subLL1 = new LinearLayout(this);
		subLL1.setOrientation(LinearLayout.HORIZONTAL);
		TextView subPLabell1 = new TextView(this);
		subPLabell1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPLabell1.setText(RunCalcLabel.getText("TIME_TIP", userLang)+" A ");
		final EditText subPPplus1El1 = new EditText(this);
		subPPplus1El1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus1El1.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Four character widths: room for the two allowed digits plus padding.
		subPPplus1El1.setWidth(
				charWidth * 2
						+ charWidth * 2);
		// At most two digits, so each field holds 0 to 99 and Integer.parseInt below cannot
		// overflow.
		filterArray1[0] = new InputFilter.LengthFilter(2);
		subPPplus1El1.setFilters(filterArray1);
		subPPplus1El1.addTextChangedListener(new TextWatcher() {

			// Clears only when a result is shown, so ordinary typing into an empty form does no
			// extra work.
			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		TextView subPPsubLabel1 = new TextView(this);
		subPPsubLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPsubLabel1.setText(" : ");
		final EditText subPPplus1El2 = new EditText(this);
		subPPplus1El2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus1El2.setInputType(InputType.TYPE_CLASS_NUMBER);
		subPPplus1El2.setWidth(
				charWidth * 2
						+ charWidth * 2);
		filterArray2[0] = new InputFilter.LengthFilter(2);
		subPPplus1El2.setFilters(filterArray2);
		subPPplus1El2.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		TextView subPPsubLabel2 = new TextView(this);
		subPPsubLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPsubLabel2.setText(" : ");
		final EditText subPPplus1El3 = new EditText(this);
		subPPplus1El3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus1El3.setInputType(InputType.TYPE_CLASS_NUMBER);
		subPPplus1El3.setWidth(
				charWidth * 2
						+ charWidth * 2);
		filterArray3[0] = new InputFilter.LengthFilter(2);
		subPPplus1El3.setFilters(filterArray3);
		subPPplus1El3.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		subLL1.addView(subPLabell1);
		subLL1.addView(subPPplus1El1);
		subLL1.addView(subPPsubLabel1);
		subLL1.addView(subPPplus1El2);
		subLL1.addView(subPPsubLabel2);
		subLL1.addView(subPPplus1El3);		
		
		LinearLayout subLL2 = new LinearLayout(this);
		subLL2.setOrientation(LinearLayout.HORIZONTAL);
		TextView subPLabell2 = new TextView(this);
		subPLabell2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPLabell2.setText(RunCalcLabel.getText("TIME_TIP", userLang)+" B ");
		final EditText subPPplus2El1 = new EditText(this);
		subPPplus2El1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus2El1.setInputType(InputType.TYPE_CLASS_NUMBER);
		subPPplus2El1.setWidth(
				charWidth * 2
						+ charWidth * 2);
		filterArray4[0] = new InputFilter.LengthFilter(2);
		subPPplus2El1.setFilters(filterArray4);
		subPPplus2El1.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		TextView subPPsubLabel3 = new TextView(this);
		subPPsubLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPsubLabel3.setText(" : ");
		final EditText subPPplus2El2 = new EditText(this);
		subPPplus2El2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus2El2.setInputType(InputType.TYPE_CLASS_NUMBER);
		subPPplus2El2.setWidth(
				charWidth * 2
						+ charWidth * 2);
		filterArray5[0] = new InputFilter.LengthFilter(2);
		subPPplus2El2.setFilters(filterArray5);
		subPPplus2El2.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		TextView subPPsubLabel4 = new TextView(this);
		subPPsubLabel4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPsubLabel4.setText(" : ");
		final EditText subPPplus2El3 = new EditText(this);
		subPPplus2El3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus2El3.setInputType(InputType.TYPE_CLASS_NUMBER);
		subPPplus2El3.setWidth(
				charWidth * 2
						+ charWidth * 2);
		filterArray6[0] = new InputFilter.LengthFilter(2);
		subPPplus2El3.setFilters(filterArray6);
		subPPplus2El3.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		subLL2.addView(subPLabell2);
		subLL2.addView(subPPplus2El1);
		subLL2.addView(subPPsubLabel3);
		subLL2.addView(subPPplus2El2);
		subLL2.addView(subPPsubLabel4);
		subLL2.addView(subPPplus2El3);

		// The result labels must exist before timeDifferenceFormClear runs and before the
		// Calculate listener writes to them.
		timeDifferenceFormTimeLabel = new TextView(this);
		timeDifferenceFormSecondsLabel = new TextView(this);
		timeDifferenceFormIndexLabel = new TextView(this);
		timeDifferenceFormIndexPercentLabel = new TextView(this);
		
		timeDifferenceFormClear();
		// swaps the contents of time A and time B
		CMD_SWITCH.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// Clearing first sets the result aside before the swap. The setText calls below
				// then go through the text watchers without a result to remove.
				timeDifferenceFormClear();
				// Time A is copied to plain strings before its fields are overwritten with time
				// B's text. Without the copy, A would be lost.
				String h = subPPplus1El1.getText().toString();
				String m = subPPplus1El2.getText().toString();
				String s = subPPplus1El3.getText().toString();
				subPPplus1El1.setText(subPPplus2El1.getText().toString());
				subPPplus1El2.setText(subPPplus2El2.getText().toString());
				subPPplus1El3.setText(subPPplus2El3.getText().toString());
				subPPplus2El1.setText(h);
				subPPplus2El2.setText(m);
				subPPplus2El3.setText(s);
			}

		});
		CMD_CALC.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// The checks below run in a fixed order: fill empty fields, range-check A,
				// range-check B, then the zero checks for A and B. Each runs only if every earlier
				// one passed.
				formValid = true;
				fillEmptyTF(subPPplus1El1);
				fillEmptyTF(subPPplus1El2);
				fillEmptyTF(subPPplus1El3);
				fillEmptyTF(subPPplus2El1);
				fillEmptyTF(subPPplus2El2);
				fillEmptyTF(subPPplus2El3);
				if (formValid) {
					if (!(validateHMS(subPPplus1El1)
							&& validateHMS(subPPplus1El2) 
							&& validateHMS(subPPplus1El3))) {
						formValid = false;
					}
				}
				if (formValid) {
					if (!(validateHMS(subPPplus2El1)
							&& validateHMS(subPPplus2El2) 
							&& validateHMS(subPPplus2El3))) {
						formValid = false;
					}
				}
				if (formValid) {
					if (!validateZeros(subPPplus1El1, subPPplus1El2, subPPplus1El3)) {
						formValid = false;
					}
				}
				if (formValid) {
					if (!validateZeros(subPPplus2El1, subPPplus2El2, subPPplus2El3)) {
						formValid = false;
					}
				}				
				// Parsing happens only after every check passed, so each field is non-empty digits
				// here.
				if (formValid) {
					int totalSecondsA = RunCalcMath.getTotalSeconds(
							(Integer.parseInt(subPPplus1El1
									.getText().toString())), 
							(Integer.parseInt(subPPplus1El2
									.getText().toString())),
							(Integer.parseInt(subPPplus1El3
									.getText().toString())));
					int totalSecondsB = RunCalcMath.getTotalSeconds(
							(Integer.parseInt(subPPplus2El1
									.getText().toString())), 
							(Integer.parseInt(subPPplus2El2
									.getText().toString())),
							(Integer.parseInt(subPPplus2El3
									.getText().toString())));
					// Positive when A is longer than B. For example, A = 1:05:00 (3900 s) and B =
					// 1:00:00 (3600 s) give 300.
					int rlt = totalSecondsA - totalSecondsB;
					
					double idx = RunCalcMath.getTimeIndex(
							totalSecondsA, totalSecondsB);					
					double idxp = RunCalcMath.getTimeIndexPercent(
							totalSecondsA, totalSecondsB);
					
					// getTime receives the absolute value split into hours, minutes and seconds.
					// The sign is restored separately through neg. For example, rlt = -300 is
					// shown as "-" followed by the 0:05:00 form.
					String rltStr = RunCalcMath.getTime(
							RunCalcMath.getHours(Math.abs(rlt)), 
							RunCalcMath.getMinutes(Math.abs(rlt)), 
							RunCalcMath.getSeconds(Math.abs(rlt)), 
							0, true, true, false);
					
					String neg = "";
					if (rlt < 0) {
						neg = "-";
					}
					timeDifferenceFormTimeLabel.setText(
							RunCalcLabel.getText("TIME_DIFFERENCE_LABEL", userLang)
									+ neg + rltStr
									+ ", "
									+ Double.toString(RunCalcMath.getTimePercent(
											totalSecondsA, totalSecondsB))
									+ "%");
					timeDifferenceFormSecondsLabel.setText(
							RunCalcLabel.getText("TIME_DIFFERENCE_S_LABEL", userLang)
									+ Integer.toString(rlt));							
					timeDifferenceFormIndexLabel.setText(
							RunCalcLabel.getText("TIME_DIFFERENCE_INDEX_LABEL", userLang)
									+ ": "
									+ Double.toString(idx));
					timeDifferenceFormIndexPercentLabel.setText(
							RunCalcLabel.getText("TIME_DIFFERENCE_INDEX_LABEL", userLang)
									+ " (%): "
									+ Double.toString(idxp));
					
					// Marks a result as shown, so the next edit in any field clears it.
					timeDifferenceFormEmpty = false;
					playClick(getApplicationContext());
				}
			}
		});		
		
		MainLL.addView(subLL1);
		MainLL.addView(CMD_SWITCH);
		MainLL.addView(subLL2);
		MainLL.addView(CMD_CALC);
		MainLL.addView(CMD_BACK);
		MainLL.addView(timeDifferenceFormTimeLabel);
		MainLL.addView(timeDifferenceFormSecondsLabel);
		MainLL.addView(timeDifferenceFormIndexLabel);
		MainLL.addView(timeDifferenceFormIndexPercentLabel);
		setContentView(MainSV);
	}

	/**
	 * Builds the Cooper-test form: an age-group spinner, a sex spinner, Back, and five rating
	 * labels plus a description label.
	 */
	private void cooperTestFormShow() {
		ScrollView MainSV = new ScrollView(this);
		LinearLayout MainLL = new LinearLayout(this);
		MainLL.setOrientation(LinearLayout.VERTICAL);
		MainSV.addView(MainLL);
		
		// The Cooper table is set up before any refresh can read it through getCooperInterval.
		RunCalcMath.setArrayCooper();
		cooperTestFormVeryGoodLabel = new TextView(this);
		cooperTestFormGoodLabel = new TextView(this);
		cooperTestFormAverageLabel = new TextView(this);
		cooperTestFormBadLabel = new TextView(this);
		cooperTestFormVeryBadLabel = new TextView(this);
		cooperTestFormDescLabel = new TextView(this);
		
		LinearLayout subLL1 = new LinearLayout(this);
		subLL1.setOrientation(LinearLayout.HORIZONTAL);
		TextView subPLabell1 = new TextView(this);
		subPLabell1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPLabell1.setText(
				RunCalcLabel.getText("COOPER_AGE_GROUP", userLang)
						+ " ");
		cooperTestFormAgeGroupCG = new Spinner(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.runcalc_spinner, ageGroupArray);
		adapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
		cooperTestFormAgeGroupCG.setAdapter(adapter);
		// Position 7 is the last of the eight age groups.
		cooperTestFormAgeGroupCG.setSelection(7);
		subLL1.addView(subPLabell1);
		subLL1.addView(cooperTestFormAgeGroupCG);
		// Changing either spinner recomputes all five rating lines. Android also calls
		// onItemSelected for the initial selection once the spinner is laid out, which fills the
		// labels on first display.
		cooperTestFormAgeGroupCG.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				cooperTestFormRefresh();
			}			
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});		
		LinearLayout subLL2 = new LinearLayout(this);
		subLL2.setOrientation(LinearLayout.HORIZONTAL);
		TextView subPLabell2 = new TextView(this);
		subPLabell2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPLabell2.setText(
				RunCalcLabel.getText("SETTINGS_SEX_TIP", userLang)
						+ " ");
		cooperTestFormSexCG = new Spinner(this);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				R.layout.runcalc_spinner, sexArray);
		adapter2.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
		cooperTestFormSexCG.setAdapter(adapter2);
		// Only "F" selects position 0. Any other userSex value selects position 1.
		if (userSex.equals("F")) {
			cooperTestFormSexCG.setSelection(0);
		} else {
			cooperTestFormSexCG.setSelection(1);
		}	
		subLL2.addView(subPLabell2);
		subLL2.addView(cooperTestFormSexCG);		
		cooperTestFormSexCG.setOnItemSelectedListener(new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			cooperTestFormRefresh();
		}			
		public void onNothingSelected(AdapterView<?> parent) {
			}		
		});		

		// Runs after all labels exist and before they are added to the layout.
		cooperTestFormClear();
			
		MainLL.addView(subLL1);
		MainLL.addView(subLL2);
		MainLL.addView(CMD_BACK);		
		MainLL.addView(cooperTestFormVeryGoodLabel);
		MainLL.addView(cooperTestFormGoodLabel);
		MainLL.addView(cooperTestFormAverageLabel);
		MainLL.addView(cooperTestFormBadLabel);
		MainLL.addView(cooperTestFormVeryBadLabel);
		MainLL.addView(cooperTestFormDescLabel);
		setContentView(MainSV);
	}	

	/**
	 * Reads both spinners and writes one interval per rating level. Levels 0 to 4 run from very
	 * good to very bad, in the same order as the labels on screen.
	 */
	private void cooperTestFormRefresh() {		
		// The spinner position is passed directly as the age-group index, so the order of
		// ageGroupArray must match the Cooper table's rows.
		int age = cooperTestFormAgeGroupCG.getSelectedItemPosition();
		// spinner position 0 (female) becomes 1, position 1 becomes 0
		int sex = 1 - cooperTestFormSexCG.getSelectedItemPosition();
		cooperTestFormVeryGoodLabel.setText(
				initCapPL(
						RunCalcLabel.getText("COOPER_VERY_GOOD", userLang))
						+ ": "
						+ RunCalcMath.getCooperInterval(
								age, sex, 0));
		cooperTestFormGoodLabel.setText(
				initCapPL(
						RunCalcLabel.getText("COOPER_GOOD", userLang)) 
						+ ": "
						+ RunCalcMath.getCooperInterval(
								age, sex, 1));
		cooperTestFormAverageLabel.setText(
				initCapPL(
						RunCalcLabel.getText("COOPER_AVERAGE", userLang))
						+ ": "
						+ RunCalcMath.getCooperInterval(
								age, sex, 2));
		cooperTestFormBadLabel.setText(
				initCapPL(
						RunCalcLabel.getText("COOPER_BAD", userLang))
						+ ": "
						+ RunCalcMath.getCooperInterval(
								age, sex, 3));
		cooperTestFormVeryBadLabel.setText(
				initCapPL(
						RunCalcLabel.getText("COOPER_VERY_BAD", userLang))
						+ ": "
						+ RunCalcMath.getCooperInterval(
								age, sex, 4));
	}	

}
