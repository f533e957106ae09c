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
 * Activity for the pace chart form. The form's results and settings live in static fields, so they
 * are shared by every instance of this class.
 */
public class RunCalc extends Activity implements SensorEventListener {
    static boolean formValid;

    // Whether paces are shown per mile instead of per km
    public static boolean userMiles;

    // user's language code, e.g. EN
    public static String userLang = "EN";

    // Array for displaying pace chart
    static String[] paceChartArray = new String[303];

    /**
     * Filled from RunCalcMath.paceChartMetersArray each time a chart is calculated.
     */
    static double[] paceChartMetersArray = new double[303];

    static String[] distance2Array = new String[3];
    static String[] lapArray = new String[7];

    /**
     * Number of laps shown in the last chart. It stays 0 until a chart is calculated.
     */
    static int paceChartArrayLength = 0;
    static int paceChartArrayHalfMarathon;
    static int textSize;
    Button CMD_CALC, CMD_BACK;
    int charWidth;
    EditText paceChartFormDistanceTF, zeroTF, paceChartFormLapTF;
    boolean paceChartFormEmpty = true;
    /**
     * Each array must already hold at least one slot before paceChartFormShow runs, because slot 0
     * is overwritten with a LengthFilter.
     */
    InputFilter[] filterArray1, filterArray2, filterArray3, filterArray4, filterArray5;
    TextView paceChartFormMinKmLabel, paceChartFormMinMileLabel, paceChartFormChartLabel;
    /**
     * Builds the pace chart form in code and makes it the content view. Whenever a field or
     * spinner changes after a result has been shown, the old result is cleared so it never sits
     * next to different input.
     */
    private void paceChartFormShow()
    {
        final ScrollView paceChartFormSV;
        final LinearLayout paceChartFormLayout, paceChartFormDistanceLL, paceChartFormTimeLL, paceChartFormLapLL;
        TextView paceChartFormDistanceTV, paceChartFormTimeTV, paceChartFormLapTV;

        paceChartFormSV = new ScrollView(this);

        paceChartFormLayout = new LinearLayout(this);
        paceChartFormLayout.setOrientation(LinearLayout.VERTICAL);

        paceChartFormSV.addView(paceChartFormLayout);

        paceChartFormDistanceLL = new LinearLayout(this);
        paceChartFormDistanceLL.setOrientation(LinearLayout.HORIZONTAL);

        paceChartFormDistanceTV = new TextView(this);
        paceChartFormDistanceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormDistanceTV.setText(RunCalcLabel.getText("CHOOSE_DISTANCE_TIP", userLang) + " ");

        // Positions are 0 for marathon (42195 m), 1 for half marathon (21097 m) and 2 for a custom
        // distance. The calculation switch relies on the same order.
        final Spinner paceChartFormDistanceCG = new Spinner(this);
        ArrayAdapter distance2Adapter = new ArrayAdapter(this, R.layout.runcalc_spinner, distance2Array);
        distance2Adapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        paceChartFormDistanceCG.setAdapter(distance2Adapter);
        // Custom distance is the default. The item listener then empties and enables the distance
        // field.
        paceChartFormDistanceCG.setSelection(2);

        paceChartFormDistanceLL.addView(paceChartFormDistanceTV);
        paceChartFormDistanceLL.addView(paceChartFormDistanceCG);

        LinearLayout distanceLL = new LinearLayout(this);
        distanceLL.setOrientation(LinearLayout.HORIZONTAL);

        TextView distanceLabel = new TextView(this);
        distanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        distanceLabel.setText(RunCalcLabel.getText("DISTANCE_TIP", userLang) + " (m) ");

        paceChartFormDistanceTF = new EditText(this);
        paceChartFormDistanceTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormDistanceTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The width leaves room for the 6 digits allowed by the length filter below. A 6-digit
        // limit caps the custom distance at 999999 m.
        paceChartFormDistanceTF.setWidth(charWidth * 2 + charWidth * 2 * 3); // EditText 6 numbers
        filterArray1[0] = new InputFilter.LengthFilter(6);
        paceChartFormDistanceTF.setFilters(filterArray1);
        paceChartFormDistanceTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // paceChartFormEmpty is false only after a chart has been shown. Typing then wipes
                // that chart.
                if(!paceChartFormEmpty)
                    paceChartFormClear();
            }
        });

        distanceLL.addView(distanceLabel);
        distanceLL.addView(paceChartFormDistanceTF);

        paceChartFormDistanceCG.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
                int selection = paceChartFormDistanceCG.getSelectedItemPosition();
                // Preset distances fill the field and lock it, so the text always matches what is
                // selected.
                if(selection == 2)
                {
                    paceChartFormDistanceTF.setText("");
                    paceChartFormDistanceTF.setEnabled(true);
                }
                else if(selection == 0)
                {
                    paceChartFormDistanceTF.setText("42195");
                    paceChartFormDistanceTF.setEnabled(false);
                }
                else if(selection == 1)
                {
                    // The field shows the rounded 21097 m. The calculation itself uses 42195 / 2.0
                    // = 21097.5 m.
                    paceChartFormDistanceTF.setText("21097");
                    paceChartFormDistanceTF.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });


        paceChartFormTimeLL = new LinearLayout(this);
        paceChartFormTimeLL.setOrientation(LinearLayout.HORIZONTAL);

        paceChartFormTimeTV = new TextView(this);
        paceChartFormTimeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormTimeTV.setText(RunCalcLabel.getText("TIME_TIP", userLang) + " ");

        final EditText paceChartFormHoursTF = new EditText(this);
        paceChartFormHoursTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormHoursTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceChartFormHoursTF.setWidth(charWidth * 2 + charWidth * 2); // EditText of HH:MM:SS
        // Hours, minutes and seconds each take at most 2 digits, which keeps Integer.parseInt
        // within int range.
        filterArray2[0] = new InputFilter.LengthFilter(2);
        paceChartFormHoursTF.setFilters(filterArray2);
        paceChartFormHoursTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
            }
        });

        TextView paceChartFormTimeTVHours = new TextView(this);
        paceChartFormTimeTVHours.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormTimeTVHours.setText(" : ");

        final EditText paceChartFormMinutesTF = new EditText(this);
        paceChartFormMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceChartFormMinutesTF.setWidth(charWidth * 2 + charWidth * 2); // EditText of HH:MM:SS
        filterArray3[0] = new InputFilter.LengthFilter(2);
        paceChartFormMinutesTF.setFilters(filterArray3);
        paceChartFormMinutesTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
            }
        });

        TextView paceChartFormTimeTVMinutes = new TextView(this);
        paceChartFormTimeTVMinutes.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormTimeTVMinutes.setText(" : ");

        final EditText paceChartFormSecondsTF = new EditText(this);
        paceChartFormSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceChartFormSecondsTF.setWidth(charWidth * 2 + charWidth * 2); // EditText of HH:MM:SS
        filterArray4[0] = new InputFilter.LengthFilter(2);
        paceChartFormSecondsTF.setFilters(filterArray4);
        paceChartFormSecondsTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
            }
        });

        paceChartFormTimeLL.addView(paceChartFormTimeTV);
        paceChartFormTimeLL.addView(paceChartFormHoursTF);
        paceChartFormTimeLL.addView(paceChartFormTimeTVHours);
        paceChartFormTimeLL.addView(paceChartFormMinutesTF);
        paceChartFormTimeLL.addView(paceChartFormTimeTVMinutes);
        paceChartFormTimeLL.addView(paceChartFormSecondsTF);


        paceChartFormLapLL = new LinearLayout(this);
        paceChartFormLapLL.setOrientation(LinearLayout.HORIZONTAL);

        paceChartFormLapTV = new TextView(this);
        paceChartFormLapTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormLapTV.setText(RunCalcLabel.getText("CHOOSE_LAP_TIP", userLang) + " ");

        // Positions are 0 and 1 for 400 m, 2 for 1000 m, 3 for a mile (1609 m), 4 for 5000 m, and
        // 5 and 6 for a custom lap. Positions 1 and 6 also set halfLap in the calculation.
        final Spinner paceChartFormLapCG = new Spinner(this);
        ArrayAdapter lapAdapter = new ArrayAdapter(this, R.layout.runcalc_spinner, lapArray);
        lapAdapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        paceChartFormLapCG.setAdapter(lapAdapter);
        // With miles, by default, it's set to mile instead of 1000m
        if(!userMiles)
            paceChartFormLapCG.setSelection(2);
        else
            paceChartFormLapCG.setSelection(3);

        paceChartFormLapLL.addView(paceChartFormLapTV);
        paceChartFormLapLL.addView(paceChartFormLapCG);

        LinearLayout lapLL = new LinearLayout(this);
        lapLL.setOrientation(LinearLayout.HORIZONTAL);

        TextView lapLabel = new TextView(this);
        lapLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        lapLabel.setText(RunCalcLabel.getText("STOPWATCH_LAP_LABEL", userLang) + " (m) ");

        paceChartFormLapTF = new EditText(this);
        paceChartFormLapTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormLapTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceChartFormLapTF.setWidth(charWidth * 2 + charWidth * 4); // EditText 4 numbers
        // 4 digits cap a custom lap at 9999 m.
        filterArray5[0] = new InputFilter.LengthFilter(4);
        paceChartFormLapTF.setFilters(filterArray5);
        paceChartFormLapTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
            }
        });

        lapLL.addView(lapLabel);
        lapLL.addView(paceChartFormLapTF);

        paceChartFormLapCG.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
                int selection = paceChartFormLapCG.getSelectedItemPosition();
                // Positions 5 and 6 both let the user type a lap length.
                if(selection >= 5) // From x meters
                {
                    paceChartFormLapTF.setText("");
                    paceChartFormLapTF.setEnabled(true);
                }
                else if(selection <= 1) // 400m
                {
                    paceChartFormLapTF.setText("400");
                    paceChartFormLapTF.setEnabled(false);

                }
                else if(selection == 2) // 1000m
                {
                    paceChartFormLapTF.setText("1000");
                    paceChartFormLapTF.setEnabled(false);
                }
                else if(selection == 3) // mile
                {
                    paceChartFormLapTF.setText("1609");
                    paceChartFormLapTF.setEnabled(false);
                }
                else if(selection == 4) // 5000m
                {
                    paceChartFormLapTF.setText("5000");
                    paceChartFormLapTF.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        // These labels must exist before paceChartFormClear is called and before the calculate
        // button can write to them.
        paceChartFormMinKmLabel = new TextView(this);
        paceChartFormMinMileLabel = new TextView(this);
        paceChartFormChartLabel = new TextView(this);
        paceChartFormClear();

        CMD_CALC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reset on every press. Each later check runs only while the form is still valid.
                formValid = true;
                final int selectedDistance = paceChartFormDistanceCG.getSelectedItemPosition();
                final int selectedLap = paceChartFormLapCG.getSelectedItemPosition();

                // this fills Empty TF entries with zeros
                fillEmptyTF(paceChartFormHoursTF);
                fillEmptyTF(paceChartFormMinutesTF);
                fillEmptyTF(paceChartFormSecondsTF);
                // The distance field needs filling only when it can be empty, which happens at the
                // custom position. Preset positions always fill it.
                if(selectedDistance == 2)
                    fillEmptyTF(paceChartFormDistanceTF);
                if(selectedLap > 4)
                    fillEmptyTF(paceChartFormLapTF);

                if(formValid) // only if form valid check below conditions similar to auto fixing stuff
                    if(!validateHMS(paceChartFormHoursTF) || !validateHMS(paceChartFormMinutesTF) || !validateHMS(paceChartFormSecondsTF)) // minutes or seconds > 59
                        formValid = false;

                if(formValid)
                    if(!validateZeros(paceChartFormHoursTF, paceChartFormMinutesTF, paceChartFormSecondsTF)) // H:M:S is 0:0:0 - Impossible time
                        formValid = false; // no zeros in time

                // zeroTF fills the two unused slots so that validateZeros checks a single value.
                if(formValid && selectedDistance == 2) // situation when custom distance is selected and it has 0, as a distance
                    if(!validateZeros(paceChartFormDistanceTF, zeroTF, zeroTF))
                        formValid = false;
                if(formValid && selectedLap == 5) // if field is not empty, but it's 0, also calc can not be done
                    if(!validateZeros(paceChartFormLapTF, zeroTF, zeroTF))
                        formValid = false;

                // N is the lap length in metres and lapMax is the total distance in metres.
                double N = 0, lapMax = 0;
                boolean halfLap = false;
                if(formValid)
                {
                    // Getting Lap
                    switch(selectedLap) {
                        case 0: N = 400;     break;
                        case 1:
                            N = 400;
                            halfLap = true;
                            break;
                        case 2:  N = 1000;   break;
                        case 3:  N = 1609.0; break;
                        case 4:  N = 5000;   break;
                        // The length filter and number input type keep this text to at most 4
                        // digits.
                        case 5:  N = Integer.parseInt(paceChartFormLapTF.getText().toString());  break; // From x meters
                        case 6:
                            N = Integer.parseInt(paceChartFormLapTF.getText().toString());
                            halfLap = true;
                        break;
                    }

                    // Getting distance
                    switch(selectedDistance) {
                        case 0:  lapMax = 42195;   break;
                        // Uses 2.0 so the half marathon stays at 21097.5 m instead of being
                        // truncated to 21097.
                        case 1:  lapMax = 42195 / 2.0;   break;
                        case 2:  lapMax = Double.parseDouble(paceChartFormDistanceTF.getText().toString()); // Different Distance
                        break;
                    }

                    if(!validateLaps(lapMax, N))
                        formValid = false;
                }

                if(formValid)
                {
                    // The chart array holds each lap as a pair of entries, at index 2i-1 and 2i,
                    // for lap i. Index 0 holds the half-marathon entry.
                    paceChartArray = RunCalcMath.getPaceChartArray(lapMax, Integer.parseInt(paceChartFormHoursTF.getText().toString()),
                            Integer.parseInt(paceChartFormMinutesTF.getText().toString()),
                            Integer.parseInt(paceChartFormSecondsTF.getText().toString()), N, halfLap);

                    // Read right after the call that builds the chart, so both arrays describe the
                    // same run.
                    paceChartMetersArray = RunCalcMath.paceChartMetersArray;

                    final double ACT_pace = RunCalcMath.getPaceMinutes(lapMax, Integer.parseInt(paceChartFormHoursTF.getText().toString()),
                                                                               Integer.parseInt(paceChartFormMinutesTF.getText().toString()),
                                                                               Integer.parseInt(paceChartFormSecondsTF.getText().toString()), userMiles);

                    // Only the label that matches userMiles was added to the layout, so only that
                    // one is updated.
                    if(!userMiles)
                                    paceChartFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", userLang) + " (min/km): " + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(ACT_pace),
                                            RunCalcMath.getPaceMinutesSec(ACT_pace),
                                            RunCalcMath.getPaceMinutesFra(ACT_pace), false, false, true) + '\n');
                                else
                                    paceChartFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", userLang) + RunCalcLabel.getText("PACE_PER_MILE", userLang) + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(ACT_pace),
                                            RunCalcMath.getPaceMinutesSec(ACT_pace),
                                            RunCalcMath.getPaceMinutesFra(ACT_pace), false, false, true) + '\n');
                                String paceChartText = "";
                            paceChartFormChartLabel.setText("");

                            paceChartArrayLength = 0; // From Split cym a Cel, jesli L = D, to Cel bedzie dostepny, jesli nie, bedzie tylko poczatek, czyli cym a cym, z tego wzgledu artays bedzie mial tylko
                                                // artays[1] i artays[2], czyli indeksy 1 i 2
                              // i dlatego length bedzie rowny 1, pamietajac, ze indeksy licza sie od 0, a konkretna liczba okresla ilosc
                            if(N == lapMax)
                            {
                                paceChartText += paceChartArray[1] + " - ";
                                paceChartText += paceChartArray[2] + '\n';

                                paceChartArrayLength = 1;
                            }

                            paceChartArrayHalfMarathon = 0;
                        // The loop writes one line per full lap that ends before the distance. For
                        // example, with lapMax 42195 and N 1000, i runs from 1 to 42.
                        for(int i = 1; i * N < lapMax; i++)
                        {                               // Indexy sa dwa razy dluzsze,
                                paceChartText += paceChartArray[i * 2 - 1] + " - ";    // bo tablica(string) zawiera tez konkatenacje
                                paceChartText += paceChartArray[i * 2] + '\n';        // czasow klas takich jak 00:03 - 3:50/km
                            // This adds a half-marathon line only for a full marathon with a 1000
                            // m, mile or 5000 m lap. It is placed after the last lap that ends
                            // before 21097.5 m. For example, with N 1000 the line goes after lap
                            // 21, because 21000 < 21097.5 < 22000, and paceChartArrayHalfMarathon
                            // becomes 22.
                            if((N == 1000 || N == 1609 || N == 5000) && !halfLap && lapMax == 42195 && (i * N < 21097.5) && ((i + 1) * N) > 21097.5) // if half mar, then display that lbl
                            {
                                paceChartArrayHalfMarathon = i + 1; // + 1 bo N coraz dalej a lapy konczace sa polmaratonem zawiera dopiero nast lapie
                                paceChartText += "1/2 mar - ";
                                paceChartText += paceChartArray[0] + '\n';
                            }

                            // the last lap reaches the distance
                            if((i + 1) * N >= lapMax)
                            {
                                paceChartText += paceChartArray[i * 2 + 1] + " - ";    // bo tablica(string) zawiera tez konkatenacje
                                paceChartText += paceChartArray[i * 2 + 2] + '\n';        // czasow klas takich jak 00:03 - 3:50/km

                                paceChartArrayLength = i + 1;
                            }
                        }

                        paceChartFormChartLabel.setText(paceChartText);
                        // From now on any edit to the form clears this chart.
                        paceChartFormEmpty = false;

                        playClick(getApplicationContext());
                }

            }
        });

        // Views are added in display order, from top to bottom.
        paceChartFormLayout.addView(paceChartFormDistanceLL);
        paceChartFormLayout.addView(distanceLL);
        paceChartFormLayout.addView(paceChartFormTimeLL);
        paceChartFormLayout.addView(paceChartFormLapLL);
        paceChartFormLayout.addView(lapLL);
        paceChartFormLayout.addView(CMD_CALC);
        paceChartFormLayout.addView(CMD_BACK);
        // Only one pace label is shown, chosen by the unit setting.
        if(!userMiles)
            paceChartFormLayout.addView(paceChartFormMinKmLabel);
        else
            paceChartFormLayout.addView(paceChartFormMinMileLabel);
        paceChartFormLayout.addView(paceChartFormChartLabel);

        // The scroll view wraps the whole form, so long charts can be scrolled.
        setContentView(paceChartFormSV);
    }
}
