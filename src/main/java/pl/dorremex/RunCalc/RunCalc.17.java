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

public class RunCalc extends Activity
implements SensorEventListener
{
    static boolean formValid;
    static int textSize;
    public static String userLang = "EN";
    public static boolean userMiles;
    static String[] surfaceArray = new String[6];
    Button CMD_BACK;
    Button CMD_CALC;
    int charWidth;
    InputFilter[] filterArray1;
    InputFilter[] filterArray2;
    InputFilter[] filterArray3;
    TextView paceUphillFormDescLabel;
    TextView paceUphillFormPaceResultLabel;
    EditText zeroTF;
    boolean paceUphillFormEmpty = true;

    private void paceUphillFormShow() {
        ScrollView scrollView = new ScrollView(this);
        final LinearLayout paceUphillFormVL = new LinearLayout(this);
        paceUphillFormVL.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(paceUphillFormVL);


        LinearLayout paceUphillFormSurfaceHL = new LinearLayout(this);
        paceUphillFormSurfaceHL.setOrientation(LinearLayout.HORIZONTAL);
        TextView paceUphillFormSurfaceLabel = new TextView(this);
        paceUphillFormSurfaceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormSurfaceLabel.setText(RunCalcLabel.getText("SURFACE_TIP", this.userLang) + " ");
        final Spinner paceUphillFormSurfaceCG = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.runcalc_spinner, surfaceArray);
        adapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        paceUphillFormSurfaceCG.setAdapter(adapter);
        paceUphillFormSurfaceCG.setSelection(0);
        paceUphillFormSurfaceHL.addView(paceUphillFormSurfaceLabel);
        paceUphillFormSurfaceHL.addView(paceUphillFormSurfaceCG);
        paceUphillFormSurfaceCG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new surface choice makes the shown result out of date, so it is cleared; the
                // check on paceUphillFormEmpty skips the clear when nothing has been computed yet.
                if (!RunCalc.this.paceUphillFormEmpty)
                    RunCalc.this.paceUphillFormClear();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        LinearLayout paceUphillFormSlopePercentHL = new LinearLayout(this);
        paceUphillFormSlopePercentHL.setOrientation(LinearLayout.HORIZONTAL);
        TextView paceUphillFormSlopePercentLabel = new TextView(this);
        paceUphillFormSlopePercentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormSlopePercentLabel.setText(RunCalcLabel.getText("SLOPE_PERCENT_TIP", this.userLang) + " ");
        final EditText paceUphillFormSlopePercentTF = new EditText(this);
        paceUphillFormSlopePercentTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormSlopePercentTF.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The width is counted in characters: two for padding plus four for the input.
        paceUphillFormSlopePercentTF.setWidth(this.charWidth * 2 + this.charWidth * 4);
        // The slope allows up to four characters, so a decimal such as 12.5 fits. This writes into
        // the shared filterArray1, which must already be allocated with at least one slot.
        filterArray1[0] = new InputFilter.LengthFilter(4);
        paceUphillFormSlopePercentTF.setFilters(filterArray1);
        paceUphillFormSlopePercentTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the slope clears the previous result for the same reason as a
                // surface change.
                if (!RunCalc.this.paceUphillFormEmpty)
                    RunCalc.this.paceUphillFormClear();
            }
        });
        paceUphillFormSlopePercentHL.addView(paceUphillFormSlopePercentLabel);
        paceUphillFormSlopePercentHL.addView(paceUphillFormSlopePercentTF);


        LinearLayout paceUphillFormPaceHL = new LinearLayout(this);
        paceUphillFormPaceHL.setOrientation(LinearLayout.HORIZONTAL);
        TextView paceUphillFormPaceLabel = new TextView(this);
        paceUphillFormPaceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormPaceLabel.setText(RunCalcLabel.getText("PACE_KM_TIP", this.userLang).trim() + " ");
        if (this.userMiles)
            paceUphillFormPaceLabel.setText(RunCalcLabel.getText("PACE_MILE_TIP", this.userLang).trim() + " ");
        final EditText paceUphillFormPaceMinutesTF = new EditText(this);
        paceUphillFormPaceMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormPaceMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceUphillFormPaceMinutesTF.setWidth(this.charWidth * 2 + this.charWidth * 2);
        // Minutes are limited to two digits, which caps the entered pace at 99 minutes.
        filterArray2[0] = new InputFilter.LengthFilter(2);
        paceUphillFormPaceMinutesTF.setFilters(filterArray2);
        paceUphillFormPaceMinutesTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (!RunCalc.this.paceUphillFormEmpty)
                    RunCalc.this.paceUphillFormClear();
            }
        });
        TextView paceUphillFormPaceColonLabel = new TextView(this);
        paceUphillFormPaceColonLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormPaceColonLabel.setText(" : ");
        final EditText paceUphillFormPaceSecondsTF = new EditText(this);
        paceUphillFormPaceSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormPaceSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceUphillFormPaceSecondsTF.setWidth(this.charWidth * 2 + this.charWidth * 2);
        filterArray3[0] = new InputFilter.LengthFilter(2);
        paceUphillFormPaceSecondsTF.setFilters(filterArray3);
        paceUphillFormPaceSecondsTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (!RunCalc.this.paceUphillFormEmpty)
                    RunCalc.this.paceUphillFormClear();
            }
        });
        paceUphillFormPaceHL.addView(paceUphillFormPaceLabel);
        paceUphillFormPaceHL.addView(paceUphillFormPaceMinutesTF);
        paceUphillFormPaceHL.addView(paceUphillFormPaceColonLabel);
        paceUphillFormPaceHL.addView(paceUphillFormPaceSecondsTF);


        // The result and description labels are created before paceUphillFormClear is called,
        // because that method may write to them.
        this.paceUphillFormPaceResultLabel = new TextView(this);
        this.paceUphillFormDescLabel = new TextView(this);
        // The form starts cleared, so paceUphillFormEmpty begins in a known state before any
        // input.
        this.paceUphillFormClear();


        // CMD_CALC is a shared field, so this replaces any listener an earlier form put on it.
        this.CMD_CALC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // formValid is static and shared, so it is reset on every click before the checks
                // run. Each check runs only if all earlier ones passed, so a later check can
                // assume the earlier ones held.
                RunCalc.formValid = true;
                // Empty fields are filled in before validation, so a blank slope or pace is not
                // parsed as an empty string.
                RunCalc.this.fillEmptyTF(paceUphillFormSlopePercentTF);
                RunCalc.this.fillEmptyTF(paceUphillFormPaceMinutesTF);
                RunCalc.this.fillEmptyTF(paceUphillFormPaceSecondsTF);

                if (RunCalc.formValid) {
                    if (!(RunCalc.this.validateHMS(paceUphillFormPaceMinutesTF) && RunCalc.this.validateHMS(paceUphillFormPaceSecondsTF)))
                        RunCalc.formValid = false;
                }
                if (RunCalc.formValid) {
                    // zeroTF is passed in together with the minutes and seconds fields for the
                    // zero check.
                    if (!RunCalc.this.validateZeros(paceUphillFormPaceMinutesTF, paceUphillFormPaceSecondsTF, RunCalc.this.zeroTF))
                        RunCalc.formValid = false;
                }      
                if (RunCalc.formValid) {
                    if (!RunCalc.this.validatePace(paceUphillFormPaceMinutesTF, paceUphillFormPaceSecondsTF))
                        RunCalc.formValid = false;
                }      
                if (RunCalc.formValid) {
                    if (!RunCalc.this.validateIncline(paceUphillFormSlopePercentTF))
                        RunCalc.formValid = false;
                }    
                // The surface index picks a multiplier; position 0, and any index outside 1 to 5,
                // keeps 1.0, so the spinner order must match surfaceArray's order.
                if (RunCalc.formValid) {
                    double surface = 1.0;
                    switch (paceUphillFormSurfaceCG.getSelectedItemPosition()) {
                        case 1: surface = 1.015; break;
                        case 2: surface = 1.043; break;
                        case 3: surface = 1.07; break;
                        case 4: surface = 1.1; break;
                        case 5: surface = 1.15; break;
                    }
                    // A pace is a time over one unit of distance, so the reference distance is
                    // 1000 metres, or 1609 metres when miles are selected.
                    double distance = 1000.0;
                    if (RunCalc.this.userMiles)
                        distance = 1609;
                    // Both parseInt calls rely on fillEmptyTF and validateHMS having run first;
                    // the calculation is reached only while formValid is still true.
                    double paceMinutes = RunCalcMath.getPaceMinutes(distance, 0, Integer.parseInt(paceUphillFormPaceMinutesTF.getText().toString()), Integer.parseInt(paceUphillFormPaceSecondsTF.getText().toString()), false);
                    // The slope is entered as a percentage and passed as a fraction, so 6 becomes
                    // 0.06.
                    double paceFlat = RunCalcMath.getPaceFlat(surface, RunCalc.parseDoubleTF(paceUphillFormSlopePercentTF) / 100.0, paceMinutes);
                    // The computed flat pace is per kilometre, so in miles mode it is scaled by
                    // 1609/1000; for example, a 5.0 minute value becomes about 8.05 minutes per
                    // mile.
                    if (RunCalc.this.userMiles)
                        paceFlat = paceFlat * 1609.0 / 1000.0;
                    RunCalc.this.paceUphillFormPaceResultLabel.setText(RunCalcLabel.getText("PACE_POTENTIAL_LABEL", RunCalc.this.userLang) +
                        RunCalcMath.getTime(
                            0, 
                            RunCalcMath.getPaceMinutesMin(paceFlat),
                            RunCalcMath.getPaceMinutesSec(paceFlat),
                            RunCalcMath.getPaceMinutesFra(paceFlat),
                            false,
                            false,
                            true
                        )
                    );
                    // Marking the form as filled means the next edit to any input, or a new
                    // surface choice, clears the shown result, so a stale answer is never left
                    // beside changed inputs.
                    RunCalc.this.paceUphillFormEmpty = false;
                    RunCalc.playClick(RunCalc.this.getApplicationContext());
               }
            }
        });


        // The rows are added in on-screen order. The shared buttons must not already belong to
        // another parent, or addView will throw.
        paceUphillFormVL.addView(paceUphillFormSurfaceHL);
        paceUphillFormVL.addView(paceUphillFormSlopePercentHL);
        paceUphillFormVL.addView(paceUphillFormPaceHL);
        paceUphillFormVL.addView(CMD_CALC);
        paceUphillFormVL.addView(CMD_BACK);
        paceUphillFormVL.addView(this.paceUphillFormPaceResultLabel);
        paceUphillFormVL.addView(this.paceUphillFormDescLabel);


        // The scroll view wraps the whole form so it can still be reached on short screens or with
        // large text.
        this.setContentView(scrollView);
    }

}
