package pl.dorremex.RunCalc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

@SuppressLint("SetTextI18n")
public class RunCalc extends Activity implements SensorEventListener {
    /**
     * Language code passed to every RunCalcLabel.getText call; being static, a change shows up in
     * all forms the next time each one is cleared.
     */
    public static String userLang = "EN";
    /**
     * Each xxxFormEmpty flag starts true and is set back to true by its form's clear method.
     */
    boolean calculatorFormEmpty = true;
    boolean paceFormEmpty = true;
    boolean heartRateFormEmpty = true;
    boolean heartRateZonesFormEmpty = true;
    boolean strideLengthFormEmpty = true;
    boolean cadenceAnalysisFormEmpty = true;
    boolean slopeFormEmpty = true;
    boolean paceUphillFormEmpty = true;
    boolean timeDifferenceFormEmpty = true;
    boolean cooperTestFormEmpty = true;
    boolean shoeSizeFormEmpty = true;

    /**
     * Both text sizes are static and are applied in scaled pixels (COMPLEX_UNIT_SP); they stay 0
     * until assigned, and each clear method re-applies them so a size change takes effect on the
     * next clear.
     */
    static int textSize; //in sp
    static int descTextSize; //in sp

    /**
     * Heart-rate measurement state is static so it is shared by every instance; heartRateFormClear
     * resets all of it.
     */
    static boolean heartRateCamera = true;
    static double redAvg;
    static int redIndex, redCounter, redCounterAbove, redCounterBelow;
    static int heartRateCounter;
    static boolean threadHR;
    static long startHRTime;

    Button CMD_START_OK;
    TextView
            calculatorFormResultLabel,
            timeFormTimeLabel,
            paceFormMinKmLabel, paceFormKmHLabel, paceFormMinMileLabel, paceFormMPHLabel, paceFormMSLabel, paceFormFtSLabel,
            paceFormMarathonForecastLabel, paceFormHalfMarathonForecastLabel, paceForm15kmForecastLabel, paceForm10kmForecastLabel,
            paceFormTreadmillMinKmLabel, paceFormTreadmillKmHLabel, paceFormTreadmillMinMileLabel, paceFormTreadmillMPHLabel,
            strideLengthFormStrideLengthLabel, strideLengthFormStridesPerKmLabel, strideLengthFormStridesPerMileLabel, strideLengthFormStridesPer10kmLabel, strideLengthFormStridesPerMarathonLabel,
            paceUphillFormPaceResultLabel, paceUphillFormDescLabel,
            runWalkFormChartLabel;

    TextView
            distanceFormDistanceLabel,
            paceChartFormChartLabel, paceChartFormMinKmLabel, paceChartFormMinMileLabel,
            recordAnalysisFormMinKmLabel, recordAnalysisFormMinMileLabel,
            recordAnalysisFormMarathonForecastLabel, recordAnalysisFormHalfMarathonForecastLabel, recordAnalysisForm15kmForecastLabel, recordAnalysisForm10kmForecastLabel, recordAnalysisForm5kmForecastLabel,
            recordAnalysisFormCooperForecastLabel, recordAnalysisFormVO2maxLabel, recordAnalysisFormPlaceForecastLabel,
            recordAnalysisFormWorldRecordIndexLabel, recordAnalysisFormWorldRecordLabel,
            caloriesFormCaloriesLabel,
            slopeFormSlopePercentLabel, slopeFormSlopeDegreesLabel, slopeFormDistanceGPSLabel,
            heartRateFormHeartRateLabel, heartRateFormHRmaxPercentLabel, heartRateFormZoneLabel,
            heartRateFormDescLabel, heartRateFormHRBigLabel, heartRateFormHistoryLabel,
            heartRateZonesFormZone1Label, heartRateZonesFormZone2Label, heartRateZonesFormZone3Label, heartRateZonesFormZone4Label, heartRateZonesFormDescLabel,
            cadenceAnalysisFormMinKmLabel, cadenceAnalysisFormMinMileLabel,
            BMIFormDescLabel, BMIFormBMILabel,
            placeForecastFormPlaceForecastLabel,
            timeDifferenceFormSecondsLabel, timeDifferenceFormTimeLabel, timeDifferenceFormIndexLabel, timeDifferenceFormIndexPercentLabel,
            cooperTestFormDescLabel, cooperTestFormVeryGoodLabel, cooperTestFormGoodLabel, cooperTestFormAverageLabel, cooperTestFormBadLabel, cooperTestFormVeryBadLabel;

    /**
     * Request codes for permission dialogs; none is assigned here, so all default to 0.
     */
    int MY_PERMISSIONS_ACCESS_FINE_LOCATION;
    int MY_PERMISSIONS_ACCESS_BACKGROUND_LOCATION;
    int MY_PERMISSIONS_CAMERA, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE;

    /**
     * Starts at 0, an epoch time in milliseconds that every real timestamp is later than.
     */
    long lastConvertedTime = 0;

    /**
     * Puts the result label back to its "= " prompt and marks the calculator form as empty.
     */
    public void calculatorFormClear() {
        calculatorFormResultLabel.setText("= ");
        calculatorFormResultLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        calculatorFormEmpty = true;
    }

    public boolean checkLocationPermission() {
        boolean result = true;
        // Returns true only if the permission is already granted; when it is not, a request is
        // started and false is returned at once, without waiting for the user's answer, so callers
        // see false even if the user grants it in the dialog.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request code is an uninitialised int field, so it is 0 unless set elsewhere, and
            // the other permission checks use the same default; a result handler cannot tell these
            // requests apart by code alone.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            result = false;
        }
        return result;
    }

    public boolean checkLocationInBackgroundPermission() {
        boolean result = true;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MY_PERMISSIONS_ACCESS_BACKGROUND_LOCATION);
            result = false;
        }
        return result;
    }

    public boolean checkCameraPermission() {
        boolean result = true;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA);
            result = false;
        }
        return result;
    }

    public boolean checkStoragePermission() {
        boolean result = true;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            result = false;
        }
        return result;
    }

    // stops at the first missing permission, so only one request is made at a time
    public boolean checkPermissions() {
        boolean result = true;

        // Short-circuit || means each check runs only while the earlier ones pass, so at most one
        // permission dialog is raised per call and the later permissions are asked for on a
        // following call.
        if (android.os.Build.VERSION.SDK_INT < 29) { //android 9 and older
            if (!checkLocationPermission() || !checkCameraPermission() || !checkStoragePermission()) result = false;
        } else if (android.os.Build.VERSION.SDK_INT < 30) { //android 10
            // Background location is asked for only after fine location is granted, since the
            // earlier check returns false first.
            if (!checkLocationPermission() || !checkLocationInBackgroundPermission() || !checkCameraPermission()
                    || !checkStoragePermission()) result = false;
        } else { //android 11 and newer
            // From API 30 on, storage permission is not requested at all, so true here does not
            // mean WRITE_EXTERNAL_STORAGE is granted.
            if (!checkLocationPermission() || !checkLocationInBackgroundPermission() || !checkCameraPermission()) result = false;
        }
        return result;
    }

    /**
     * Rewrites every pace label to its caption with no value and marks the form empty; the
     * per-mile captions take their unit text from PACE_PER_MILE, not a literal suffix.
     */
    public void paceFormClear() {
        paceFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (min/km): ");
        paceFormMinKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormKmHLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (km/h): ");
        paceFormKmHLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormMSLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (m/s): ");
        paceFormMSLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + RunCalcLabel.getText("PACE_PER_MILE", RunCalc.userLang));
        paceFormMinMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormMPHLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (mph): ");
        paceFormMPHLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormFtSLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (ft/s): ");
        paceFormFtSLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Treadmill captions pass the localised surface name through initCapPL so that it starts
        // with a capital letter.
        paceFormTreadmillMinKmLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("SURFACE_TREADMILL", RunCalc.userLang)) + " (min/km): ");
        paceFormTreadmillMinKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormTreadmillKmHLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("SURFACE_TREADMILL", RunCalc.userLang)) + " (km/h): ");
        paceFormTreadmillKmHLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormTreadmillMinMileLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("SURFACE_TREADMILL", RunCalc.userLang)) + RunCalcLabel.getText("PACE_PER_MILE", RunCalc.userLang));
        paceFormTreadmillMinMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormTreadmillMPHLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("SURFACE_TREADMILL", RunCalc.userLang)) + " (mph): ");
        paceFormTreadmillMPHLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormMarathonForecastLabel.setText(RunCalcLabel.getText("MARATHON_FORECAST_LABEL", RunCalc.userLang));
        paceFormMarathonForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormHalfMarathonForecastLabel.setText(RunCalcLabel.getText("HALF_MARATHON_FORECAST_LABEL", RunCalc.userLang));
        paceFormHalfMarathonForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceForm15kmForecastLabel.setText("15 km: ");
        paceForm15kmForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceForm10kmForecastLabel.setText("10 km: ");
        paceForm10kmForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormEmpty = true;
    }

    /**
     * Resets the time result label to its caption. Unlike the calculator and pace forms, this one
     * sets no empty flag.
     */
    public void timeFormClear() {
        timeFormTimeLabel.setText(RunCalcLabel.getText("TIME_LABEL", RunCalc.userLang));
        timeFormTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void distanceFormClear() {
        distanceFormDistanceLabel.setText(RunCalcLabel.getText("DISTANCE_LABEL", RunCalc.userLang));
        distanceFormDistanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * The chart label is cleared to an empty string, so no chart shows until one is drawn again.
     */
    public void paceChartFormClear() {
        paceChartFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (min/km): ");
        paceChartFormMinKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + RunCalcLabel.getText("PACE_PER_MILE", RunCalc.userLang));
        paceChartFormMinMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormChartLabel.setText("");
        paceChartFormChartLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void runWalkFormClear() {
        runWalkFormChartLabel.setText("");
        runWalkFormChartLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Every caption uses textSize except the world-record label, which uses descTextSize like the
     * other description texts.
     */
    public void recordAnalysisFormClear() {
        recordAnalysisFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (min/km): ");
        recordAnalysisFormMinKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + RunCalcLabel.getText("PACE_PER_MILE", RunCalc.userLang));
        recordAnalysisFormMinMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormMarathonForecastLabel.setText(RunCalcLabel.getText("MARATHON_FORECAST_LABEL", RunCalc.userLang));
        recordAnalysisFormMarathonForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormHalfMarathonForecastLabel.setText(RunCalcLabel.getText("HALF_MARATHON_FORECAST_LABEL", RunCalc.userLang));
        recordAnalysisFormHalfMarathonForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisForm15kmForecastLabel.setText("15 km: ");
        recordAnalysisForm15kmForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisForm10kmForecastLabel.setText("10 km: ");
        recordAnalysisForm10kmForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisForm5kmForecastLabel.setText("5 km: ");
        recordAnalysisForm5kmForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormCooperForecastLabel.setText(RunCalcLabel.getText("COOPER_FORECAST_LABEL", RunCalc.userLang));
        recordAnalysisFormCooperForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormPlaceForecastLabel.setText(RunCalcLabel.getText("PLACE_FORECAST_1000_LABEL", RunCalc.userLang));
        recordAnalysisFormPlaceForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormVO2maxLabel.setText(RunCalcLabel.getText("VO2MAX_LABEL", RunCalc.userLang));
        recordAnalysisFormVO2maxLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormWorldRecordIndexLabel.setText(RunCalcLabel.getText("WORLD_RECORD_INDEX_LABEL", RunCalc.userLang));
        recordAnalysisFormWorldRecordIndexLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormWorldRecordLabel.setText(RunCalcLabel.getText("WORLD_RECORD_LABEL", RunCalc.userLang));
        recordAnalysisFormWorldRecordLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
    }

    public void placeForecastFormClear() {
        placeForecastFormPlaceForecastLabel.setText(RunCalcLabel.getText("PLACE_FORECAST_LABEL", RunCalc.userLang));
        placeForecastFormPlaceForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * The description label shows the normal BMI range, 18.5 to 24.9, after the localised "norm"
     * caption.
     */
    public void BMIFormClear() {
        BMIFormBMILabel.setText(RunCalcLabel.getText("BMI_LABEL", RunCalc.userLang));
        BMIFormBMILabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        BMIFormDescLabel.setText(RunCalcLabel.getText("NORM_LABEL", RunCalc.userLang) + "18.5 - 24.9");
        BMIFormDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
    }

    public void caloriesFormClear() {
        caloriesFormCaloriesLabel.setText(RunCalcLabel.getText("CALORIES_LABEL", RunCalc.userLang));
        caloriesFormCaloriesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Resets the captions and also stops and resets the camera heart-rate measurement, so it also
     * works as a stop action.
     */
    public void heartRateFormClear() {
        heartRateFormHeartRateLabel.setText(RunCalcLabel.getText("HR_LABEL", RunCalc.userLang));
        heartRateFormHeartRateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateFormHRmaxPercentLabel.setText("%HRmax: ");
        heartRateFormHRmaxPercentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateFormZoneLabel.setText(RunCalcLabel.getText("HR_ZONE_LABEL", RunCalc.userLang));
        heartRateFormZoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateFormDescLabel.setText(RunCalcLabel.getText("MENU_INFO", RunCalc.userLang) + ": " + RunCalcLabel.getText("HR_INFO_CAM_DESC", RunCalc.userLang));
        heartRateFormDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);

        heartRateFormHRBigLabel.setText("");
        // The big reading is centred and kept at a fixed 48 sp, so it does not follow textSize.
        heartRateFormHRBigLabel.setGravity(Gravity.CENTER);
        heartRateFormHRBigLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        heartRateFormHistoryLabel.setText("");
        heartRateFormHistoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // History is reloaded after the history label is blanked, so it shows what loadHRHistory
        // writes and not the old text.
        loadHRHistory();
        // Clearing threadHR and the red-channel counters makes the next start begin a fresh
        // measurement.
        startHRTime = 0;
        threadHR = false;
        heartRateCounter = 0;
        redIndex = 0;
        redCounter = 0;
        redAvg = 0;
        redCounterAbove = 0;
        redCounterBelow = 0;
        // Sets the camera back as the heart-rate source and the button back to "Start", ready for
        // a new run.
        heartRateCamera = true;
        CMD_START_OK.setText("Start");
    }

    /**
     * The zone labels keep only their names; the zone values are filled in elsewhere.
     */
    public void heartRateZonesFormClear() {
        heartRateZonesFormZone1Label.setText(RunCalcLabel.getText("HR_ZONE1", RunCalc.userLang) + ": ");
        heartRateZonesFormZone1Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateZonesFormZone2Label.setText(RunCalcLabel.getText("HR_ZONE2", RunCalc.userLang) + ": ");
        heartRateZonesFormZone2Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateZonesFormZone3Label.setText(RunCalcLabel.getText("HR_ZONE3", RunCalc.userLang) + ": ");
        heartRateZonesFormZone3Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateZonesFormZone4Label.setText(RunCalcLabel.getText("HR_ZONE4", RunCalc.userLang) + ": ");
        heartRateZonesFormZone4Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateZonesFormDescLabel.setText(RunCalcLabel.getText("MENU_INFO", RunCalc.userLang) + ": ");
        heartRateZonesFormDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
    }

    public void strideLengthFormClear() {
        strideLengthFormStrideLengthLabel.setText(RunCalcLabel.getText("STRIDE_LENGTH_LABEL", RunCalc.userLang));
        strideLengthFormStrideLengthLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        strideLengthFormStridesPerKmLabel.setText(RunCalcLabel.getText("STRIDES_PER_KM_LABEL", RunCalc.userLang));
        strideLengthFormStridesPerKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        strideLengthFormStridesPerMileLabel.setText(RunCalcLabel.getText("STRIDES_PER_MILE_LABEL", RunCalc.userLang));
        strideLengthFormStridesPerMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        strideLengthFormStridesPer10kmLabel.setText(RunCalcLabel.getText("STRIDES_PER_10KM_LABEL", RunCalc.userLang));
        strideLengthFormStridesPer10kmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        strideLengthFormStridesPerMarathonLabel.setText(RunCalcLabel.getText("STRIDES_PER_MARATHON_LABEL", RunCalc.userLang));
        strideLengthFormStridesPerMarathonLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void cadenceAnalysisFormClear() {
        cadenceAnalysisFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (min/km): ");
        cadenceAnalysisFormMinKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cadenceAnalysisFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + RunCalcLabel.getText("PACE_PER_MILE", RunCalc.userLang));
        cadenceAnalysisFormMinMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void slopeFormClear() {
        slopeFormSlopePercentLabel.setText(RunCalcLabel.getText("SLOPE_PERCENT_LABEL", RunCalc.userLang));
        slopeFormSlopePercentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        slopeFormSlopeDegreesLabel.setText(RunCalcLabel.getText("SLOPE_DEGREES_LABEL", RunCalc.userLang));
        slopeFormSlopeDegreesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        slopeFormDistanceGPSLabel.setText(RunCalcLabel.getText("HORIZONTAL_LABEL", RunCalc.userLang));
        slopeFormDistanceGPSLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * The description label holds the uphill-pace help text and uses the smaller descTextSize.
     */
    public void paceUphillFormClear() {
        paceUphillFormPaceResultLabel.setText(RunCalcLabel.getText("PACE_POTENTIAL_LABEL", RunCalc.userLang));
        paceUphillFormPaceResultLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceUphillFormDescLabel.setText(RunCalcLabel.getText("MENU_INFO", RunCalc.userLang) + ": " + RunCalcLabel.getText("PACE_UPHILL_DESC", RunCalc.userLang));
        paceUphillFormDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
    }

    /**
     * The two index labels use the same caption key and differ only by the " (%)" suffix.
     */
    public void timeDifferenceFormClear() {
        timeDifferenceFormTimeLabel.setText(RunCalcLabel.getText("TIME_DIFFERENCE_LABEL", RunCalc.userLang));
        timeDifferenceFormTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        timeDifferenceFormSecondsLabel.setText(RunCalcLabel.getText("TIME_DIFFERENCE_S_LABEL", RunCalc.userLang));
        timeDifferenceFormSecondsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        timeDifferenceFormIndexLabel.setText(RunCalcLabel.getText("TIME_DIFFERENCE_INDEX_LABEL", RunCalc.userLang) + ": ");
        timeDifferenceFormIndexLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        timeDifferenceFormIndexPercentLabel.setText(RunCalcLabel.getText("TIME_DIFFERENCE_INDEX_LABEL", RunCalc.userLang) + " (%): ");
        timeDifferenceFormIndexPercentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Each rating caption is capitalised with initCapPL before the colon is added; the Cooper help
     * text goes in the description label.
     */
    public void cooperTestFormClear() {
        cooperTestFormVeryGoodLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("COOPER_VERY_GOOD", RunCalc.userLang)) + ": ");
        cooperTestFormVeryGoodLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cooperTestFormGoodLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("COOPER_GOOD", RunCalc.userLang)) + ": ");
        cooperTestFormGoodLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cooperTestFormAverageLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("COOPER_AVERAGE", RunCalc.userLang)) + ": ");
        cooperTestFormAverageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cooperTestFormBadLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("COOPER_BAD", RunCalc.userLang)) + ": ");
        cooperTestFormBadLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cooperTestFormVeryBadLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("COOPER_VERY_BAD", RunCalc.userLang)) + ": ");
        cooperTestFormVeryBadLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cooperTestFormDescLabel.setText(RunCalcLabel.getText("MENU_INFO", RunCalc.userLang) + ": " + RunCalcLabel.getText("COOPER_DESC", RunCalc.userLang));
        cooperTestFormDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
    }
}
