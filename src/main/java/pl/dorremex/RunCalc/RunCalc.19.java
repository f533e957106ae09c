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

public class RunCalc extends Activity implements SensorEventListener {
	Button CMD_CALC, CMD_BACK;
	InputFilter[] filterArray1;
	public static String userLang="EN";
	public static int userFootLength = 0;
	static boolean formValid;
	static int textSize;
	int charWidth;

	TextView shoeSizeFormFootInLabel, shoeSizeFormMondopointLabel, shoeSizeFormEURLabel, shoeSizeFormUKLabel,
			shoeSizeFormUSMLabel, shoeSizeFormUSMAthlLabel, shoeSizeFormUSWFIALabel, shoeSizeFormUSWAthlLabel, shoeSizeFormJPCNLabel,
			shoeSizeFormShoeMmLabel, shoeSizeFormShoeInLabel;
	boolean shoeSizeFormEmpty = true;

	//shoe size form: foot length input, calculate button and the size results
	private void shoeSizeFormShow () {
		final EditText shoeSizeFormFootMmTF;
		ScrollView output = new ScrollView(this);
		LinearLayout aLayout = new LinearLayout(this);
		aLayout.setOrientation(LinearLayout.VERTICAL);
		output.addView(aLayout);
		LinearLayout inputRow = new LinearLayout(this);
		inputRow.setOrientation(LinearLayout.HORIZONTAL);
		final TextView shoeSizeFormFootMmLabel = new TextView(this);
		shoeSizeFormFootMmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		shoeSizeFormFootMmLabel.setText(RunCalcLabel.getText("SETTINGS_FOOT_LENGTH_TIP", userLang) + " (mm) ");
		shoeSizeFormFootMmTF = new EditText(this);
		shoeSizeFormFootMmTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		shoeSizeFormFootMmTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		shoeSizeFormFootMmTF.setWidth(charWidth * 2 + charWidth * 3);
		// Writes slot 0 of the shared filter array, so filterArray1 needs length at least 1; three
		// digits cap the foot length at 999 mm.
		filterArray1[0] = new InputFilter.LengthFilter(3);
		shoeSizeFormFootMmTF.setFilters(filterArray1);
		shoeSizeFormFootMmTF.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit after a shown result clears every size label, so the printed sizes
				// never belong to a different input.
				if (!shoeSizeFormEmpty) {
					shoeSizeFormClear();
				}
			}
		});
		inputRow.addView(shoeSizeFormFootMmLabel);
		inputRow.addView(shoeSizeFormFootMmTF);
		//labels
		shoeSizeFormFootInLabel = new TextView(this);
		shoeSizeFormMondopointLabel = new TextView(this);
		shoeSizeFormEURLabel = new TextView(this);
		shoeSizeFormUKLabel = new TextView(this);
		shoeSizeFormUSMLabel = new TextView(this);
		shoeSizeFormUSMAthlLabel = new TextView(this);
		shoeSizeFormUSWFIALabel = new TextView(this);
		shoeSizeFormUSWAthlLabel = new TextView(this);
		shoeSizeFormJPCNLabel = new TextView(this);
		shoeSizeFormShoeMmLabel = new TextView(this);
		shoeSizeFormShoeInLabel = new TextView(this);
		// Runs before the click listener and the prefill below, so the labels start in the cleared
		// state.
		shoeSizeFormClear();
		
		CMD_CALC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// formValid is static and shared; it is reset on every click and only the checks
				// below may turn it false.
				formValid = true;
				// fillEmptyTF runs first so an empty field does not reach parseInt with no text.
				fillEmptyTF(shoeSizeFormFootMmTF);
				if (formValid) {
					if (!validateFootLength(shoeSizeFormFootMmTF)) {
						formValid = false;
					}
				}
				if (formValid) {
					// Safe to parse only because the field takes digits only, is capped at three
					// characters and has passed validateFootLength.
					int footMm = Integer.parseInt(shoeSizeFormFootMmTF.getText().toString());
					shoeSizeFormFootInLabel.setText(RunCalcLabel.getText("SETTINGS_FOOT_LENGTH_TIP", userLang) + " (in): " + Double.toString(RunCalcMath.getFootIn(footMm)));
					shoeSizeFormMondopointLabel.setText("Mondopoint: " + Integer.toString(RunCalcMath.getMondopoint(footMm)));
					shoeSizeFormEURLabel.setText("EUR: " + Integer.toString(RunCalcMath.getEUR(footMm)));
					shoeSizeFormUKLabel.setText("UK: " + printSize(RunCalcMath.getUK(footMm)));
					shoeSizeFormUSMLabel.setText("US M: " + printSize(RunCalcMath.getUSM(footMm)));
					shoeSizeFormUSMAthlLabel.setText("US M (Athl.): " + printSize(RunCalcMath.getUSMAthl(footMm)));
					shoeSizeFormUSWFIALabel.setText("US W (FIA): " + printSize(RunCalcMath.getUSWFIA(footMm)));
					shoeSizeFormUSWAthlLabel.setText("US W (Athl.): " + printSize(RunCalcMath.getUSWAthl(footMm)));
					shoeSizeFormJPCNLabel.setText("JP/CN: " + printSize(RunCalcMath.getJPCN(footMm)));
					shoeSizeFormShoeMmLabel.setText(RunCalcLabel.getText("SHOE_SIZE_TIP", userLang) + " (mm): " + Integer.toString(RunCalcMath.getShoeMm(footMm)));
					shoeSizeFormShoeInLabel.setText(RunCalcLabel.getText("SHOE_SIZE_TIP", userLang) + " (in): " + Double.toString(RunCalcMath.getShoeIn(footMm)));

					// Set only after a full successful fill, so the watcher clears results only
					// once there are results to clear.
					shoeSizeFormEmpty = false;
					playClick(getApplicationContext());
				}
			}
		});

		aLayout.addView(inputRow);
		// A stored foot length of 0 means none is saved, and the field stays empty; this setText
		// fires the watcher, but shoeSizeFormEmpty is still true so nothing is cleared.
		if (userFootLength > 0) {
			shoeSizeFormFootMmTF.setText(Integer.toString (userFootLength));
		}
		aLayout.addView(CMD_CALC);
		aLayout.addView(CMD_BACK);
		aLayout.addView(shoeSizeFormFootInLabel);
		aLayout.addView(shoeSizeFormMondopointLabel);
		aLayout.addView(shoeSizeFormEURLabel);
		aLayout.addView(shoeSizeFormUKLabel);
		aLayout.addView(shoeSizeFormUSMLabel);
		aLayout.addView(shoeSizeFormUSMAthlLabel);
		aLayout.addView(shoeSizeFormUSWFIALabel);
		aLayout.addView(shoeSizeFormUSWAthlLabel);
		aLayout.addView(shoeSizeFormJPCNLabel);
		aLayout.addView(shoeSizeFormShoeMmLabel);
		aLayout.addView(shoeSizeFormShoeInLabel);

		setContentView(output);
	}
}
