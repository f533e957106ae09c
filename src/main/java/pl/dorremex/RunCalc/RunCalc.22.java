package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The activity for the running calculator. Its form widgets and option arrays are held in static
 * fields so that static methods in the class, such as those that read settings and load the
 * resolution list, can use them.
 */
public class RunCalc extends Activity implements SensorEventListener {

    static EditText gpsFormPanorunaBackgroundTF, gpsFormDeclinationTF, gpsFormDistCorrectionTF, gpsFormDistUltraCorrectionTF;
    static EditText gpsFormUndulationTF, gpsFormSimulationLatitudeTF, gpsFormSimulationLongitudeTF, gpsFormSimulationAltitudeTF;
    static EditText gpsFormTimeZoneTF, gpsFormPanorunaCorrectionTF, gpsFormPolskieGoryTF;
    static Spinner gpsFormCountdownCG, gpsFormAutostopCG, gpsFormPanorunaResolutionCG, gpsFormPanorunaShapesCG, gpsFormMapRotationCG, gpsFormCourseOrderCG;
    static TextView   gpsFormSimulationLabel;
    static int textSize, descTextSize;
    /**
     * The fixed sizes set how many options each spinner offers: two for the confirm choices, six
     * for the countdown and four for the shapes.
     */
    static String[] confirmArray = new String[2], countdownArray = new String[6], panorunaShapesArray = new String[4];
    static ArrayList<String> arrayResolution = new ArrayList<>();
    public static String userLang = "EN";
    static Button CMD_TIME_ZONE, CMD_RESET;
    public static boolean userAuth = false;
    private static RunCalcStopwatch stopwatchCanvas;
    Button CMD_BACK;
    InputFilter[] filterArray1, filterArray2, filterArray3, filterArray4, filterArray5, filterArray6, filterArray7, filterArray8,
            filterArray9, filterArray10, filterArray11;
    static String[] mapRotationArray = new String[3];
    int charWidth;

    /**
     * Builds the GPS settings form in code, one horizontal row per setting, in a fixed display
     * order. The EditText and Spinner fields are static and are reassigned on every call, so other
     * code reading them always gets the views from the most recent form. filterArray1 to
     * filterArray11 must already be allocated with at least one slot, because each row overwrites
     * slot 0 with its own length limit.
     */
    private void gpsFormShow() {
        ScrollView   mainDT = new ScrollView(this);
        LinearLayout gpsFormML = new LinearLayout(this);
        gpsFormML.setOrientation(LinearLayout.VERTICAL);
        mainDT.addView(gpsFormML);

        //countdown
        LinearLayout gpsFormCountdownML = new LinearLayout(this);
        gpsFormCountdownML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormCountdownTV = new TextView(this);
        gpsFormCountdownTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormCountdownTV.setText(RunCalcLabel.getText("GPS_COUNTDOWN", userLang) + " ");
        gpsFormCountdownCG = new Spinner(this);
        // The countdown choices come from countdownArray, which has six slots. The adapter shows
        // whatever strings are in that array when the form is built.
        ArrayAdapter<String> countdownCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, countdownArray);
        countdownCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormCountdownCG.setAdapter(countdownCGA);
        gpsFormCountdownML.addView(gpsFormCountdownTV);
        gpsFormCountdownML.addView(gpsFormCountdownCG);

        //Autostop
        LinearLayout gpsFormAutostopML = new LinearLayout(this);
        gpsFormAutostopML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormAutostopTV = new TextView(this);
        gpsFormAutostopTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormAutostopTV.setText("Autostop ");
        gpsFormAutostopCG = new Spinner(this);
        // Autostop and course order both use confirmArray, so changing that array changes the
        // options of both spinners.
        ArrayAdapter<String> autostopCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, confirmArray);
        autostopCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormAutostopCG.setAdapter(autostopCGA);
        gpsFormAutostopML.addView(gpsFormAutostopTV);
        gpsFormAutostopML.addView(gpsFormAutostopCG);

        //distance correction
        LinearLayout gpsFormDistCorrectionML = new LinearLayout(this);
        gpsFormDistCorrectionML.setOrientation(LinearLayout.HORIZONTAL);
        gpsFormDistCorrectionML.setFocusableInTouchMode(true);
        TextView gpsFormDistCorrectionTV = new TextView(this);
        gpsFormDistCorrectionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDistCorrectionTV.setText(RunCalcLabel.getText("DISTANCE_TIP", userLang) + " GPS (+/- %) ");
        gpsFormDistCorrectionTF = new EditText(this);
        gpsFormDistCorrectionTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDistCorrectionTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // The width is 2 characters of slack plus 1 per allowed character, so here it is 5
        // character widths for a 3-character limit. The other rows follow the same rule with their
        // own limits.
        gpsFormDistCorrectionTF.setWidth(charWidth * 2 + charWidth * 3);
        // Three characters are enough for signed values from -99 to 999, for example "-10" or
        // "100". The same limit applies to the other signed integer rows below.
        filterArray1[0] = new InputFilter.LengthFilter(3);
        gpsFormDistCorrectionTF.setFilters(filterArray1);
        gpsFormDistCorrectionML.addView(gpsFormDistCorrectionTV);
        gpsFormDistCorrectionML.addView(gpsFormDistCorrectionTF);

        //ultra distance correction
        LinearLayout gpsFormDistUltraCorrectionML = new LinearLayout(this);
        gpsFormDistUltraCorrectionML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormDistUltraCorrectionTV = new TextView(this);
        gpsFormDistUltraCorrectionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDistUltraCorrectionTV.setText(RunCalcLabel.getText("DISTANCE_TIP", userLang) + " ultra (+/- %) ");
        gpsFormDistUltraCorrectionTF = new EditText(this);
        gpsFormDistUltraCorrectionTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDistUltraCorrectionTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormDistUltraCorrectionTF.setWidth(charWidth * 2 + charWidth * 3);
        filterArray2[0] = new InputFilter.LengthFilter(3);
        gpsFormDistUltraCorrectionTF.setFilters(filterArray2);
        gpsFormDistUltraCorrectionML.addView(gpsFormDistUltraCorrectionTV);
        gpsFormDistUltraCorrectionML.addView(gpsFormDistUltraCorrectionTF);

        //undulation
        LinearLayout gpsFormUndulationML = new LinearLayout(this);
        gpsFormUndulationML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormUndulationTV = new TextView(this);
        gpsFormUndulationTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormUndulationTV.setText(RunCalcLabel.getText("GPS_UNDULATION_TIP", userLang) + " (m) ");
        gpsFormUndulationTF = new EditText(this);
        gpsFormUndulationTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormUndulationTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormUndulationTF.setWidth(charWidth * 2 + charWidth * 3);
        filterArray3[0] = new InputFilter.LengthFilter(3);
        gpsFormUndulationTF.setFilters(filterArray3);
        gpsFormUndulationML.addView(gpsFormUndulationTV);
        gpsFormUndulationML.addView(gpsFormUndulationTF);

        //declination
        LinearLayout gpsFormDeclinationML = new LinearLayout(this);
        gpsFormDeclinationML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormDeclinationTV = new TextView(this);
        gpsFormDeclinationTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDeclinationTV.setText(RunCalcLabel.getText("GPS_DECLINATION_TIP", userLang) + " (°) ");
        gpsFormDeclinationTF = new EditText(this);
        gpsFormDeclinationTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDeclinationTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormDeclinationTF.setWidth(charWidth * 2 + charWidth * 3);
        filterArray4[0] = new InputFilter.LengthFilter(3);
        gpsFormDeclinationTF.setFilters(filterArray4);
        gpsFormDeclinationML.addView(gpsFormDeclinationTV);
        gpsFormDeclinationML.addView(gpsFormDeclinationTF);

        //time zone
        LinearLayout gpsFormTimeZoneML = new LinearLayout(this);
        gpsFormTimeZoneML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormTimeZoneTV = new TextView(this);
        gpsFormTimeZoneTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormTimeZoneTV.setText("UTC (+/-) ");
        gpsFormTimeZoneTF = new EditText(this);
        gpsFormTimeZoneTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormTimeZoneTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormTimeZoneTF.setWidth(charWidth * 2 + charWidth * 3);
        filterArray5[0] = new InputFilter.LengthFilter(3);
        gpsFormTimeZoneTF.setFilters(filterArray5);
        gpsFormTimeZoneML.addView(gpsFormTimeZoneTV);
        gpsFormTimeZoneML.addView(gpsFormTimeZoneTF);

        //panoruna correction
        LinearLayout gpsFormPanorunaCorrectionML = new LinearLayout(this);
        gpsFormPanorunaCorrectionML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormPanorunaCorrectionTV = new TextView(this);
        gpsFormPanorunaCorrectionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaCorrectionTV.setText("Panoruna (+/- %) ");
        gpsFormPanorunaCorrectionTF = new EditText(this);
        gpsFormPanorunaCorrectionTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaCorrectionTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormPanorunaCorrectionTF.setWidth(charWidth * 2 + charWidth * 3);
        filterArray6[0] = new InputFilter.LengthFilter(3);
        gpsFormPanorunaCorrectionTF.setFilters(filterArray6);
        gpsFormPanorunaCorrectionML.addView(gpsFormPanorunaCorrectionTV);
        gpsFormPanorunaCorrectionML.addView(gpsFormPanorunaCorrectionTF);

        //resolution
        LinearLayout gpsFormPanorunaResolutionML = new LinearLayout(this);
        gpsFormPanorunaResolutionML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormPanorunaResolutionTV = new TextView(this);
        gpsFormPanorunaResolutionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaResolutionTV.setText(RunCalcLabel.getText("GPS_RESOLUTION_TIP", userLang) + " ");
        gpsFormPanorunaResolutionCG = new Spinner(this);
        // Unlike the other spinners, this one is backed by the mutable arrayResolution list, which
        // the reset button clears and reloads.
        ArrayAdapter<String> panorunaResolutionCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, arrayResolution);
        panorunaResolutionCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormPanorunaResolutionCG.setAdapter(panorunaResolutionCGA);
        gpsFormPanorunaResolutionML.addView(gpsFormPanorunaResolutionTV);
        gpsFormPanorunaResolutionML.addView(gpsFormPanorunaResolutionCG);

        //shapes
        LinearLayout gpsFormPanorunaShapesML = new LinearLayout(this);
        gpsFormPanorunaShapesML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormPanorunaShapesTV = new TextView(this);
        gpsFormPanorunaShapesTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaShapesTV.setText(RunCalcLabel.getText("GPS_SHAPES_TIP", userLang) + " ");
        gpsFormPanorunaShapesCG = new Spinner(this);
        ArrayAdapter<String> panorunaShapesCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, panorunaShapesArray);
        panorunaShapesCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormPanorunaShapesCG.setAdapter(panorunaShapesCGA);
        gpsFormPanorunaShapesML.addView(gpsFormPanorunaShapesTV);
        gpsFormPanorunaShapesML.addView(gpsFormPanorunaShapesCG);

        //panoruna background
        LinearLayout gpsFormPanorunaBackgroundML = new LinearLayout(this);
        gpsFormPanorunaBackgroundML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormPanorunaBackgroundTV = new TextView(this);
        gpsFormPanorunaBackgroundTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaBackgroundTV.setText("Panoruna [^^^] ");
        gpsFormPanorunaBackgroundTF = new EditText(this);
        gpsFormPanorunaBackgroundTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaBackgroundTF.setInputType(InputType.TYPE_CLASS_TEXT);
        // This is a free-text field of up to 30 characters, shown 12 character widths wide, so
        // longer input scrolls inside the field.
        gpsFormPanorunaBackgroundTF.setWidth(charWidth * 2 + charWidth * 10);
        filterArray7[0] = new InputFilter.LengthFilter(30);
        gpsFormPanorunaBackgroundTF.setFilters(filterArray7);
        gpsFormPanorunaBackgroundML.addView(gpsFormPanorunaBackgroundTV);
        gpsFormPanorunaBackgroundML.addView(gpsFormPanorunaBackgroundTF);

        //polskie góry
        LinearLayout gpsFormPolskieGoryML = new LinearLayout(this);
        gpsFormPolskieGoryML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormPolskieGoryTV = new TextView(this);
        gpsFormPolskieGoryTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPolskieGoryTV.setText("Polskie Góry ");
        gpsFormPolskieGoryTF = new EditText(this);
        gpsFormPolskieGoryTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPolskieGoryTF.setInputType(InputType.TYPE_CLASS_TEXT);
        gpsFormPolskieGoryTF.setWidth(charWidth * 2 + charWidth * 5);
        // This field takes free text of up to 5 characters.
        filterArray8[0] = new InputFilter.LengthFilter(5);
        gpsFormPolskieGoryTF.setFilters(filterArray8);
        gpsFormPolskieGoryML.addView(gpsFormPolskieGoryTV);
        gpsFormPolskieGoryML.addView(gpsFormPolskieGoryTF);

        //map rotate
        LinearLayout gpsFormMapRotationML = new LinearLayout(this);
        gpsFormMapRotationML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormMapRotationTV = new TextView(this);
        gpsFormMapRotationTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormMapRotationTV.setText(RunCalcLabel.getText("GPS_MAP_ROTATION_TIP", userLang) + " ");
        gpsFormMapRotationCG = new Spinner(this);
        ArrayAdapter<String> mapRotationCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, mapRotationArray);
        mapRotationCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormMapRotationCG.setAdapter(mapRotationCGA);
        gpsFormMapRotationML.addView(gpsFormMapRotationTV);
        gpsFormMapRotationML.addView(gpsFormMapRotationCG);

        //course order
        LinearLayout gpsFormCourseOrderML = new LinearLayout(this);
        gpsFormCourseOrderML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormCourseOrderTV = new TextView(this);
        gpsFormCourseOrderTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormCourseOrderTV.setText(RunCalcLabel.getText("COURSE_ORDER_TIP", userLang) + " ");
        gpsFormCourseOrderCG = new Spinner(this);
        ArrayAdapter<String> courseOrderCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, confirmArray);
        courseOrderCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormCourseOrderCG.setAdapter(courseOrderCGA);
        gpsFormCourseOrderML.addView(gpsFormCourseOrderTV);
        gpsFormCourseOrderML.addView(gpsFormCourseOrderCG);

        //simulation
        gpsFormSimulationLabel = new TextView(this);
        // The simulation heading uses descTextSize instead of textSize so that it stands apart
        // from the rows beneath it.
        gpsFormSimulationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
        gpsFormSimulationLabel.setText(RunCalcLabel.getText("SIMULATION", userLang));
        LinearLayout gpsFormSimulationLatitudeML = new LinearLayout(this);
        gpsFormSimulationLatitudeML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormSimulationLatitudeTV = new TextView(this);
        gpsFormSimulationLatitudeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormSimulationLatitudeTV.setText("Latitude ");
        gpsFormSimulationLatitudeTF = new EditText(this);
        gpsFormSimulationLatitudeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Latitude and longitude accept a sign and a decimal point, and up to 10 characters, for
        // example "-52.123456".
        gpsFormSimulationLatitudeTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        gpsFormSimulationLatitudeTF.setWidth(charWidth * 2 + charWidth * 10);
        filterArray9[0] = new InputFilter.LengthFilter(10);
        gpsFormSimulationLatitudeTF.setFilters(filterArray9);
        gpsFormSimulationLatitudeML.addView(gpsFormSimulationLatitudeTV);
        gpsFormSimulationLatitudeML.addView(gpsFormSimulationLatitudeTF);
        LinearLayout gpsFormSimulationLongitudeML = new LinearLayout(this);
        gpsFormSimulationLongitudeML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormSimulationLongitudeTV = new TextView(this);
        gpsFormSimulationLongitudeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormSimulationLongitudeTV.setText("Longitude ");
        gpsFormSimulationLongitudeTF = new EditText(this);
        gpsFormSimulationLongitudeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormSimulationLongitudeTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        gpsFormSimulationLongitudeTF.setWidth(charWidth * 2 + charWidth * 10);
        filterArray10[0] = new InputFilter.LengthFilter(10);
        gpsFormSimulationLongitudeTF.setFilters(filterArray10);
        gpsFormSimulationLongitudeML.addView(gpsFormSimulationLongitudeTV);
        gpsFormSimulationLongitudeML.addView(gpsFormSimulationLongitudeTF);
        LinearLayout gpsFormSimulationAltitudeML = new LinearLayout(this);
        gpsFormSimulationAltitudeML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormSimulationAltitudeTV = new TextView(this);
        gpsFormSimulationAltitudeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormSimulationAltitudeTV.setText("Altitude ");
        gpsFormSimulationAltitudeTF = new EditText(this);
        gpsFormSimulationAltitudeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Altitude accepts signed whole numbers only, up to 5 characters, for example "-1234" or
        // "12345".
        gpsFormSimulationAltitudeTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormSimulationAltitudeTF.setWidth(charWidth * 2 + charWidth * 5);
        filterArray11[0] = new InputFilter.LengthFilter(5);
        gpsFormSimulationAltitudeTF.setFilters(filterArray11);
        gpsFormSimulationAltitudeML.addView(gpsFormSimulationAltitudeTV);
        gpsFormSimulationAltitudeML.addView(gpsFormSimulationAltitudeTF);

        // A new listener is set every time the form is shown and replaces the previous one. It
        // clears only the simulation fields and the stored resolution list; other settings are
        // left as they are.
        CMD_RESET.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gpsFormSimulationLatitudeTF.setText("");
                gpsFormSimulationLongitudeTF.setText("");
                gpsFormSimulationAltitudeTF.setText("");
                // If there is no file to delete, deleteFile just returns false. The catch only
                // swallows unexpected exceptions, so the reset still goes ahead.
                try {
                    getApplicationContext().deleteFile("RunCalcResolutionList");
                } catch (Exception e) {

                }
                // The resolution adapter was built on this same list object, so it has to be
                // cleared in place before reloading. Replacing the list would leave the spinner
                // showing the old entries.
                arrayResolution.clear();
                RunCalc.loadArrayResolution(getApplicationContext());
                // The selection is reset only after the reload, so index 0 refers to the freshly
                // loaded first entry.
                gpsFormPanorunaResolutionCG.setSelection(0);
            }

        });

        // The offset comes from the stopwatch's current coordinate strings, not from the
        // simulation fields on this form.
        CMD_TIME_ZONE.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The lookup returns seconds, and the integer division turns them into whole
                // hours, truncated toward zero. For example, 19800 s gives 5 rather than 5.5, and
                // -12600 s gives -3. A failed lookup returns 0, so the field then shows "0", which
                // cannot be told apart from a real UTC offset.
                int timeZoneInt = getTimeZone(RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString),
                        RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString),
                        getApplicationContext()) / 3600;
                gpsFormTimeZoneTF.setText(Integer.toString(timeZoneInt));
                playClick(getApplicationContext());
            }

        });

        gpsFormML.addView(gpsFormCountdownML);
        gpsFormML.addView(gpsFormAutostopML);
        gpsFormML.addView(gpsFormDistCorrectionML);
        gpsFormML.addView(gpsFormDistUltraCorrectionML);
        gpsFormML.addView(gpsFormUndulationML);
        gpsFormML.addView(gpsFormDeclinationML);
        // The time-zone lookup button only appears for authorised users. The UTC field itself
        // stays editable either way.
        if (RunCalc.userAuth) gpsFormML.addView(CMD_TIME_ZONE);
        gpsFormML.addView(gpsFormTimeZoneML);
        gpsFormML.addView(gpsFormPanorunaCorrectionML);
        gpsFormML.addView(gpsFormPanorunaResolutionML);
        gpsFormML.addView(gpsFormPanorunaShapesML);
        gpsFormML.addView(gpsFormPanorunaBackgroundML);
        gpsFormML.addView(gpsFormPolskieGoryML);
        gpsFormML.addView(gpsFormMapRotationML);
        gpsFormML.addView(gpsFormCourseOrderML);
        gpsFormML.addView(gpsFormSimulationLabel);
        gpsFormML.addView(gpsFormSimulationLatitudeML);
        gpsFormML.addView(gpsFormSimulationLongitudeML);
        gpsFormML.addView(gpsFormSimulationAltitudeML);
        gpsFormML.addView(CMD_RESET);
        gpsFormML.addView(CMD_BACK);

        // This runs after every EditText and Spinner above has been created and assigned to its
        // static field, so the saved settings have somewhere to go. Moving it earlier would leave
        // it filling views that are about to be replaced.
        RunCalc.readGPSSettings(getApplicationContext());
        // The whole form goes into a ScrollView because this many rows can be taller than the
        // screen.
        setContentView(mainDT);
    }

    // Returns the UTC offset in seconds for the given coordinates, or 0 when the lookup fails
    int getTimeZone(double lat, double lng, Context context) {
        // Seconds since the epoch, matching the units the timestamp parameter is built from.
        Long timestamp = System.currentTimeMillis() / 1000;
        // The query has the form "location=<lat>,<lng>&timestamp=<seconds>". Double.toString may
        // produce exponent notation for very small values, such as 1.0E-5, and that text is sent
        // as it stands.
        String params = "location=" + Double.toString(lat) +","+ Double.toString(lng) + "&timestamp=" + timestamp;
        String resultString;
        try {
            RunCalcTimeZone runCalcTimeZone = new RunCalcTimeZone();
            // Waits at most 5000 ms for the lookup. A timeout, an interruption, a failed task or
            // an unparsable result all land in the catch below, so the caller never sees an
            // exception.
            resultString = runCalcTimeZone.execute(params).get(5000, TimeUnit.MILLISECONDS);
            // The cast drops any fractional part of the parsed value, and parseDouble also accepts
            // forms such as "3600.0". An empty or non-numeric result throws here and is turned
            // into 0.
            return ((int) Double.parseDouble(resultString));
        } catch (Exception e) {
            return 0;
        }
    }

}
