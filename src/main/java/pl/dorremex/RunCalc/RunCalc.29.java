package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class RunCalc extends Activity implements SensorEventListener {
    public static String userGPSCountdown = "1";
    public static String userGPSAutostop = "1";
    public static int userGPSDistCorrection = 0;
    public static int userGPSDistUltraCorrection = 0;
    public static int userGPSUndulation = 40;     // geoid height at your location
    public static int userGPSDeclination = 5;     // magnetic declination at your location
    public static int userGPSTimeZone = 13;       // time zone at your location
    public static String userGPSPolskieGory = "";
    public static int userGPSPanorunaCorrection = 0;
    public static String userGPSPanorunaResolution = "0";
    public static String userGPSPanorunaShapes = "0";
    public static String userGPSPanorunaBackground = "";
    public static String userGPSMapRotation = "0";
    public static String userGPSCourseOrder = "0";
    static ArrayList<String> arrayResolution = new ArrayList<>();
    static Spinner gpsFormCountdownCG;
    static Spinner gpsFormAutostopCG;
    static EditText gpsFormDistCorrectionTF;
    static EditText gpsFormDistUltraCorrectionTF;
    static EditText gpsFormUndulationTF;
    static EditText gpsFormDeclinationTF;
    static EditText gpsFormTimeZoneTF;
    static EditText gpsFormPolskieGoryTF;
    static EditText gpsFormPanorunaCorrectionTF;
    static Spinner gpsFormPanorunaResolutionCG;
    static Spinner gpsFormPanorunaShapesCG;
    static EditText gpsFormPanorunaBackgroundTF;
    static Spinner gpsFormMapRotationCG;
    static Spinner gpsFormCourseOrderCG;
    static EditText gpsFormSimulationLatitudeTF;
    static EditText gpsFormSimulationLongitudeTF;
    static EditText gpsFormSimulationAltitudeTF;
    static Location simulationLocation;
    static double simulationLatitude = 0; // simulation latitude
    static double simulationLongitude = 0; // simulation longitude
    static int simulationAltitude = 0; // simulation altitude in meters
    static Bitmap panorunaBackgroundImg = null; // panoruna background
    static String mapFormFileDir;

    TextView heartRateFormHistoryLabel;

    public static void saveGPSSettings(Context context) {
        /* Write GPS settings */
        try {
            // The background and Polskie Gory files are not in this delete list. openFileOutput in
            // MODE_PRIVATE replaces their contents anyway.
            context.deleteFile("RunCalcGPSSettingsCountdown");
            context.deleteFile("RunCalcGPSSettingsAutostop");
            context.deleteFile("RunCalcGPSSettingsDistCorrection");
            context.deleteFile("RunCalcGPSSettingsDistUltraCorrection");
            context.deleteFile("RunCalcGPSSettingsUndulation");
            context.deleteFile("RunCalcGPSSettingsDeclination");
            context.deleteFile("RunCalcGPSSettingsTimeZone");
            context.deleteFile("RunCalcGPSSettingsPanorunaCorrection");
            context.deleteFile("RunCalcGPSSettingsPanorunaResolution");
            context.deleteFile("RunCalcGPSSettingsPanorunaShapes");
            context.deleteFile("RunCalcGPSSettingsMapRotation");
            context.deleteFile("RunCalcGPSSettingsCourseOrder");

            // Countdown
            userGPSCountdown = Integer.toString(gpsFormCountdownCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsCountdown;
            gpsSettingsCountdown = context.openFileOutput("RunCalcGPSSettingsCountdown", MODE_PRIVATE);
            gpsSettingsCountdown.write(userGPSCountdown.getBytes());
            gpsSettingsCountdown.close();

            // Autostop
            userGPSAutostop = Integer.toString(gpsFormAutostopCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsAutostop;
            gpsSettingsAutostop = context.openFileOutput("RunCalcGPSSettingsAutostop", MODE_PRIVATE);
            gpsSettingsAutostop.write(userGPSAutostop.getBytes());
            gpsSettingsAutostop.close();

            // Distance correction
            if(gpsFormDistCorrectionTF.getText().toString().equals("")) {
                gpsFormDistCorrectionTF.setText("0");
            }

            // Non-numeric text throws here, and the shared catch below skips every setting after
            // this one. Settings already written earlier in this method stay saved.
            userGPSDistCorrection = Integer.parseInt(gpsFormDistCorrectionTF.getText().toString());
            FileOutputStream gpsSettingsDistCorrection;
            gpsSettingsDistCorrection = context.openFileOutput("RunCalcGPSSettingsDistCorrection", MODE_PRIVATE);
            gpsSettingsDistCorrection.write(Integer.toString(userGPSDistCorrection).getBytes());
            gpsSettingsDistCorrection.close();

            // Distance ultra correction
            if(gpsFormDistUltraCorrectionTF.getText().toString().equals("")) {
                gpsFormDistUltraCorrectionTF.setText("0");
            }

            userGPSDistUltraCorrection = Integer.parseInt(gpsFormDistUltraCorrectionTF.getText().toString());
            FileOutputStream gpsSettingsDistUltraCorrection;
            gpsSettingsDistUltraCorrection = context.openFileOutput("RunCalcGPSSettingsDistUltraCorrection", MODE_PRIVATE);
            gpsSettingsDistUltraCorrection.write(Integer.toString(userGPSDistUltraCorrection).getBytes());
            gpsSettingsDistUltraCorrection.close();

            // Undulation of the geoid above the WGS84
            if(gpsFormUndulationTF.getText().toString().equals("")) {
                gpsFormUndulationTF.setText("0");
            }

            userGPSUndulation = Integer.parseInt(gpsFormUndulationTF.getText().toString());

            FileOutputStream gpsSettingsUndulation;
            gpsSettingsUndulation = context.openFileOutput("RunCalcGPSSettingsUndulation", MODE_PRIVATE);
            gpsSettingsUndulation.write(Integer.toString(userGPSUndulation).getBytes());
            gpsSettingsUndulation.close();

            // Magnetic declination
            if(gpsFormDeclinationTF.getText().toString().equals("")) {
                gpsFormDeclinationTF.setText("0");
            }

            userGPSDeclination = Integer.parseInt(gpsFormDeclinationTF.getText().toString());

            FileOutputStream gpsSettingsDeclination;
            gpsSettingsDeclination = context.openFileOutput("RunCalcGPSSettingsDeclination", MODE_PRIVATE);
            gpsSettingsDeclination.write(Integer.toString(userGPSDeclination).getBytes());
            gpsSettingsDeclination.close();

            // Time Zone
            if(gpsFormTimeZoneTF.getText().toString().equals("") &&
                    TimeZone.getDefault().inDaylightTime(new Date())) {
                gpsFormTimeZoneTF.setText("2");
            } else if(gpsFormTimeZoneTF.getText().toString().equals("") &&
                    !TimeZone.getDefault().inDaylightTime(new Date())) {
                gpsFormTimeZoneTF.setText("1");
            } else if(gpsFormTimeZoneTF.getText().toString().equals("")) {
                gpsFormTimeZoneTF.setText("0");
            }

            userGPSTimeZone = Integer.parseInt(gpsFormTimeZoneTF.getText().toString());

            // The saved time zone is clamped to the whole-hour range -12..12, so an entry of 14 is
            // stored as 12.
            if(userGPSTimeZone > 12) {
                userGPSTimeZone = 12;
            }

            if(userGPSTimeZone < -12) {
                userGPSTimeZone = -12;
            }

            FileOutputStream gpsSettingsTimeZone;
            gpsSettingsTimeZone = context.openFileOutput("RunCalcGPSSettingsTimeZone", MODE_PRIVATE);
            gpsSettingsTimeZone.write(Integer.toString(userGPSTimeZone).getBytes());
            gpsSettingsTimeZone.close();

            // Panoruna correction
            if(gpsFormPanorunaCorrectionTF.getText().toString().equals("")) {
                gpsFormPanorunaCorrectionTF.setText("0");
            }

            userGPSPanorunaCorrection = Integer.parseInt(gpsFormPanorunaCorrectionTF.getText().toString());

            // The Panoruna correction is clamped to -96..239 before it is written, so 300 is
            // stored as 239 and -100 as -96.
            if(userGPSPanorunaCorrection < -96) {
                userGPSPanorunaCorrection = -96;
            }

            if(userGPSPanorunaCorrection > 239) {
                userGPSPanorunaCorrection = 239;
            }

            FileOutputStream gpsSettingsPanorunaCorrection;
            gpsSettingsPanorunaCorrection = context.openFileOutput("RunCalcGPSSettingsPanorunaCorrection", MODE_PRIVATE);
            gpsSettingsPanorunaCorrection.write(Integer.toString(userGPSPanorunaCorrection).getBytes());
            gpsSettingsPanorunaCorrection.close();

            // Panoruna resolution
            userGPSPanorunaResolution = Integer.toString(gpsFormPanorunaResolutionCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsPanorunaResolution;
            gpsSettingsPanorunaResolution = context.openFileOutput("RunCalcGPSSettingsPanorunaResolution", MODE_PRIVATE);
            gpsSettingsPanorunaResolution.write(userGPSPanorunaResolution.getBytes());
            gpsSettingsPanorunaResolution.close();

            // Panoruna shapes
            userGPSPanorunaShapes = Integer.toString(gpsFormPanorunaShapesCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsPanorunaShapes;
            gpsSettingsPanorunaShapes = context.openFileOutput("RunCalcGPSSettingsPanorunaShapes", MODE_PRIVATE);
            gpsSettingsPanorunaShapes.write(userGPSPanorunaShapes.getBytes());
            gpsSettingsPanorunaShapes.close();

            // Panoruna background
            userGPSPanorunaBackground = gpsFormPanorunaBackgroundTF.getText().toString();
            FileOutputStream gpsSettingsPanorunaBackground;
            gpsSettingsPanorunaBackground = context.openFileOutput("RunCalcGPSSettingsPanorunaBackground", MODE_PRIVATE);
            gpsSettingsPanorunaBackground.write(userGPSPanorunaBackground.getBytes());
            gpsSettingsPanorunaBackground.close();

            // Polskie Gory
            userGPSPolskieGory = gpsFormPolskieGoryTF.getText().toString();
            FileOutputStream gpsSettingsPolskieGory;
            gpsSettingsPolskieGory = context.openFileOutput("RunCalcGPSSettingsPolskieGory", MODE_PRIVATE);
            gpsSettingsPolskieGory.write(userGPSPolskieGory.getBytes());
            gpsSettingsPolskieGory.close();

            // Map Rotation
            userGPSMapRotation = Integer.toString(gpsFormMapRotationCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsMapRotation;
            gpsSettingsMapRotation = context.openFileOutput("RunCalcGPSSettingsMapRotation", MODE_PRIVATE);
            gpsSettingsMapRotation.write(userGPSMapRotation.getBytes());
            gpsSettingsMapRotation.close();

            // Course order
            userGPSCourseOrder = Integer.toString(gpsFormCourseOrderCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsCourseOrder;
            gpsSettingsCourseOrder = context.openFileOutput("RunCalcGPSSettingsCourseOrder", MODE_PRIVATE);
            gpsSettingsCourseOrder.write(userGPSCourseOrder.getBytes());
            gpsSettingsCourseOrder.close();

        }
        catch(Exception gpsSettings) {
        }

        // The simulated position is taken only when both latitude and longitude are non-zero, so a
        // point on the equator or the prime meridian counts as "not set". Altitude alone can still
        // be set on its own in the next branch.
        if(parseDoubleTF(gpsFormSimulationLatitudeTF) != 0 && parseDoubleTF(gpsFormSimulationLongitudeTF) != 0) {
            simulationLatitude = parseDoubleTF(gpsFormSimulationLatitudeTF);
            simulationLongitude = parseDoubleTF(gpsFormSimulationLongitudeTF);
            // The altitude field is parsed as a double and truncated toward zero, so 123.9 is
            // stored as 123 meters.
            simulationAltitude = (int) parseDoubleTF(gpsFormSimulationAltitudeTF);

            // The provider name is only a label for this Location; only latitude and longitude are
            // set on it, while the altitude stays in simulationAltitude.
            simulationLocation = new Location("simulationLocation");

            simulationLocation.setLatitude(simulationLatitude);
            simulationLocation.setLongitude(simulationLongitude);
        }
        else if(parseDoubleTF(gpsFormSimulationAltitudeTF) != 0) {
            simulationAltitude = (int) parseDoubleTF(gpsFormSimulationAltitudeTF);
        }
        else {
            simulationLatitude = 0;
            simulationLongitude = 0;
            simulationAltitude = 0;

            RunCalcStopwatch.actualLatitudeString = "";
            RunCalcStopwatch.actualLongitudeString = "";
            RunCalcStopwatch.actualAltitudeString = "0";
            RunCalcStopwatch.printAltitudeM = 0;

            simulationLocation = null;
        }

        // Panoruna background
        try{
            mapFormFileDir = getAppDir(context);
            panorunaBackgroundImg=BitmapFactory.decodeFile(mapFormFileDir + userGPSPanorunaBackground);
        }
        catch (Exception panorunaBackground) {
            panorunaBackgroundImg = null;
        }
    }

    /**
     * Loads each GPS setting from its private file into the static fields, then pushes the values
     * into whichever form widgets exist. Each file has its own try block, so a missing or corrupt
     * file keeps that field's current value without affecting the others.
     */
    public static void readGPSSettings(Context context) {
        /* Read GPS settings */

        try {
            FileInputStream gpsSettingsCountdown;
            gpsSettingsCountdown = context.openFileInput("RunCalcGPSSettingsCountdown");
            DataInputStream gpsInputCountdown = new DataInputStream(gpsSettingsCountdown);
            BufferedReader gpsBrCountdown = new BufferedReader(new InputStreamReader(gpsInputCountdown));
            String gpsStringCountdown = gpsBrCountdown.readLine();
            // An empty file or an empty first line leaves the default or the previous value in
            // place.
            if (gpsStringCountdown != null && gpsStringCountdown.length() > 0) {
                userGPSCountdown = gpsStringCountdown;
            }
            gpsInputCountdown.close();
        } catch (Exception gpsCountdownError) {
        }

        try {
            FileInputStream gpsSettingsAutostop;
            gpsSettingsAutostop = context.openFileInput("RunCalcGPSSettingsAutostop");
            DataInputStream gpsInputAutostop = new DataInputStream(gpsSettingsAutostop);
            BufferedReader gpsBrAutostop = new BufferedReader(new InputStreamReader(gpsInputAutostop));
            String gpsStringAutostop = gpsBrAutostop.readLine();
            if (gpsStringAutostop != null && gpsStringAutostop.length() > 0) {
                userGPSAutostop = gpsStringAutostop;
            }
            gpsInputAutostop.close();
        } catch (Exception gpsAutostopError) {
        }

        try {
            FileInputStream gpsSettingsDistCorrection;
            gpsSettingsDistCorrection = context.openFileInput("RunCalcGPSSettingsDistCorrection");
            DataInputStream gpsInputDistCorrection = new DataInputStream(gpsSettingsDistCorrection);
            BufferedReader gpsBrDistCorrection = new BufferedReader(new InputStreamReader(gpsInputDistCorrection));
            String gpsStringDistCorrection = gpsBrDistCorrection.readLine();

            if (gpsStringDistCorrection != null && gpsStringDistCorrection.length() > 0) {
                // A file with non-numeric text throws here and is skipped, leaving the previous
                // value.
                userGPSDistCorrection = Integer.parseInt(gpsStringDistCorrection);
            }
            gpsInputDistCorrection.close();
        } catch (Exception gpsDistError) {
        }

        try {
            FileInputStream gpsSettingsDistUltraCorrection;
            gpsSettingsDistUltraCorrection = context.openFileInput("RunCalcGPSSettingsDistUltraCorrection");
            DataInputStream gpsInputDistUltraCorrection = new DataInputStream(gpsSettingsDistUltraCorrection);
            BufferedReader gpsBrDistUltraCorrection = new BufferedReader(new InputStreamReader(gpsInputDistUltraCorrection));
            String gpsStringDistUltraCorrection = gpsBrDistUltraCorrection.readLine();

            if (gpsStringDistUltraCorrection != null && gpsStringDistUltraCorrection.length() > 0) {
                userGPSDistUltraCorrection = Integer.parseInt(gpsStringDistUltraCorrection);
            }
            gpsInputDistUltraCorrection.close();
        } catch (Exception gpsDistUltraError) {
        }

        try {
            FileInputStream gpsSettingsUndulation;
            gpsSettingsUndulation = context.openFileInput("RunCalcGPSSettingsUndulation");
            DataInputStream gpsInputUndulation = new DataInputStream(gpsSettingsUndulation);
            BufferedReader gpsBrUndulation = new BufferedReader(new InputStreamReader(gpsInputUndulation));
            String gpsStringUndulation = gpsBrUndulation.readLine();
            if (gpsStringUndulation != null && gpsStringUndulation.length() > 0) {
                userGPSUndulation = Integer.parseInt(gpsStringUndulation);
            }
            gpsInputUndulation.close();
        } catch (Exception gpsUndulationError) {
        }

        try {
            FileInputStream gpsSettingsDeclination;
            gpsSettingsDeclination = context.openFileInput("RunCalcGPSSettingsDeclination");
            DataInputStream gpsInputDeclination = new DataInputStream(gpsSettingsDeclination);
            BufferedReader gpsBrDeclination = new BufferedReader(new InputStreamReader(gpsInputDeclination));
            String gpsStringDeclination = gpsBrDeclination.readLine();
            if (gpsStringDeclination != null && gpsStringDeclination.length() > 0) {
                userGPSDeclination = Integer.parseInt(gpsStringDeclination);
            }
            gpsInputDeclination.close();
        } catch (Exception gpsDeclinationError) {
        }

        try {
            FileInputStream gpsSettingsTimeZone;
            gpsSettingsTimeZone = context.openFileInput("RunCalcGPSSettingsTimeZone");
            DataInputStream gpsInputTimeZone = new DataInputStream(gpsSettingsTimeZone);
            BufferedReader gpsBrTimeZone = new BufferedReader(new InputStreamReader(gpsInputTimeZone));
            String gpsStringTimeZone = gpsBrTimeZone.readLine();
            if (gpsStringTimeZone != null && gpsStringTimeZone.length() > 0) {
                // The value read back is not clamped again. It relies on saveGPSSettings having
                // stored a value already limited to -12..12.
                userGPSTimeZone = Integer.parseInt(gpsStringTimeZone);
            }
            gpsInputTimeZone.close();
        } catch (Exception gpsTimeZoneError) {
        }

        try {
            FileInputStream gpsSettingsPanorunaCorrection;
            gpsSettingsPanorunaCorrection = context.openFileInput("RunCalcGPSSettingsPanorunaCorrection");
            DataInputStream gpsInputPanorunaCorrection = new DataInputStream(gpsSettingsPanorunaCorrection);
            BufferedReader gpsBrPanorunaCorrection = new BufferedReader(new InputStreamReader(gpsInputPanorunaCorrection));
            String gpsStringPanorunaCorrection = gpsBrPanorunaCorrection.readLine();
            if (gpsStringPanorunaCorrection != null && gpsStringPanorunaCorrection.length() > 0) {
                userGPSPanorunaCorrection = Integer.parseInt(gpsStringPanorunaCorrection);
            }
            gpsInputPanorunaCorrection.close();
        } catch (Exception gpsPanorunaCorrectionError) {
        }

        try {
            FileInputStream gpsSettingsPanorunaResolution;
            gpsSettingsPanorunaResolution = context.openFileInput("RunCalcGPSSettingsPanorunaResolution");
            DataInputStream gpsInputPanorunaResolution = new DataInputStream(gpsSettingsPanorunaResolution);
            BufferedReader gpsBrPanorunaResolution = new BufferedReader(new InputStreamReader(gpsInputPanorunaResolution));
            String gpsStringPanorunaResolution = gpsBrPanorunaResolution.readLine();
            if (gpsStringPanorunaResolution != null && gpsStringPanorunaResolution.length() > 0) {
                userGPSPanorunaResolution = gpsStringPanorunaResolution;
            }
            gpsInputPanorunaResolution.close();
        } catch (Exception gpsPanorunaResolutionError) {
        }

        try {
            FileInputStream gpsSettingsPanorunaShapes;
            gpsSettingsPanorunaShapes = context.openFileInput("RunCalcGPSSettingsPanorunaShapes");
            DataInputStream gpsInputPanorunaShapes = new DataInputStream(gpsSettingsPanorunaShapes);
            BufferedReader gpsBrPanorunaShapes = new BufferedReader(new InputStreamReader(gpsInputPanorunaShapes));
            String gpsStringPanorunaShapes = gpsBrPanorunaShapes.readLine();
            if (gpsStringPanorunaShapes != null && gpsStringPanorunaShapes.length() > 0) {
                userGPSPanorunaShapes = gpsStringPanorunaShapes;
            }
            gpsInputPanorunaShapes.close();
        } catch (Exception gpsPanorunaShapesError) {
        }

        try {
            FileInputStream gpsSettingsPanorunaBackground;
            gpsSettingsPanorunaBackground = context.openFileInput("RunCalcGPSSettingsPanorunaBackground");
            DataInputStream gpsInputPanorunaBackground = new DataInputStream(gpsSettingsPanorunaBackground);
            BufferedReader gpsBrPanorunaBackground = new BufferedReader(new InputStreamReader(gpsInputPanorunaBackground));
            String gpsStringPanorunaBackground = gpsBrPanorunaBackground.readLine();
            if (gpsStringPanorunaBackground != null && gpsStringPanorunaBackground.length() > 0) {
                userGPSPanorunaBackground = gpsStringPanorunaBackground;
            }
            gpsInputPanorunaBackground.close();
        } catch (Exception gpsPanorunaBackgroundError) {
        }

        try {
            FileInputStream gpsSettingsPolskieGory;
            gpsSettingsPolskieGory = context.openFileInput("RunCalcGPSSettingsPolskieGory");
            DataInputStream gpsInputPolskieGory = new DataInputStream(gpsSettingsPolskieGory);
            BufferedReader gpsBrPolskieGory = new BufferedReader(new InputStreamReader(gpsInputPolskieGory));
            String gpsStringPolskieGory = gpsBrPolskieGory.readLine();
            if (gpsStringPolskieGory != null && gpsStringPolskieGory.length() > 0) {
                userGPSPolskieGory = gpsStringPolskieGory;
            }
            gpsInputPolskieGory.close();
        } catch (Exception gpsPolskieGoryError) {
        }

        try {
            FileInputStream gpsSettingsMapRotation;
            gpsSettingsMapRotation = context.openFileInput("RunCalcGPSSettingsMapRotation");
            DataInputStream gpsInputMapRotation = new DataInputStream(gpsSettingsMapRotation);
            BufferedReader gpsBrMapRotation = new BufferedReader(new InputStreamReader(gpsInputMapRotation));
            String gpsStringMapRotation = gpsBrMapRotation.readLine();
            if (gpsStringMapRotation != null && gpsStringMapRotation.length() > 0) {
                userGPSMapRotation = gpsStringMapRotation;
            }
            gpsInputMapRotation.close();
        } catch (Exception gpsMapRotationError) {
        }

        try {
            FileInputStream gpsSettingsCourseOrder;
            gpsSettingsCourseOrder = context.openFileInput("RunCalcGPSSettingsCourseOrder");
            DataInputStream gpsInputCourseOrder = new DataInputStream(gpsSettingsCourseOrder);
            BufferedReader gpsBrCourseOrder = new BufferedReader(new InputStreamReader(gpsInputCourseOrder));
            String gpsStringCourseOrder = gpsBrCourseOrder.readLine();
            if (gpsStringCourseOrder != null && gpsStringCourseOrder.length() > 0) {
                userGPSCourseOrder = gpsStringCourseOrder;
            }
            gpsInputCourseOrder.close();
        } catch (Exception gpsCourseOrderError) {
        }

        // rangeId is read from a file that saveGPSSettings does not write.
        try {
            FileInputStream gpsSettingsRangeId;
            gpsSettingsRangeId = context.openFileInput("RunCalcGPSSettingsRangeId");
            DataInputStream gpsInputRangeId = new DataInputStream(gpsSettingsRangeId);
            BufferedReader gpsBrRangeId = new BufferedReader(new InputStreamReader(gpsInputRangeId));
            String gpsStringRangeId = gpsBrRangeId.readLine();
            if (gpsStringRangeId != null && gpsStringRangeId.length() > 0) {
                RunCalcPanoruna.rangeId = Integer.parseInt(gpsStringRangeId);
            }
            gpsInputRangeId.close();
        } catch (Exception gpsRangeIdError) {
        }

        // The form widgets are static and may be null when the form was never built. Each group is
        // checked first so settings can load without a form.
        try {

            if (gpsFormPanorunaResolutionCG != null && gpsFormPanorunaShapesCG != null) {

                // A stored resolution index is applied only when more than one resolution is
                // listed. Otherwise it is reset to "0", so a saved index cannot point past a
                // one-item list.
                if(arrayResolution.size()>1) {
                    gpsFormPanorunaResolutionCG.setSelection(Integer.parseInt(userGPSPanorunaResolution));
                } else {
                    userGPSPanorunaResolution = "0";
                    gpsFormPanorunaResolutionCG.setSelection(Integer.parseInt(userGPSPanorunaResolution));
                }

                gpsFormPanorunaShapesCG.setSelection(Integer.parseInt(userGPSPanorunaShapes));

            }
            // All four spinners must exist before any of them is set. A bad stored index throws
            // and skips the rest of the widget updates in this block.
            if (gpsFormCountdownCG != null && gpsFormAutostopCG != null && gpsFormMapRotationCG != null && gpsFormCourseOrderCG != null) {
                gpsFormCountdownCG.setSelection(Integer.parseInt(userGPSCountdown));
                gpsFormAutostopCG.setSelection(Integer.parseInt(userGPSAutostop));
                gpsFormMapRotationCG.setSelection(Integer.parseInt(userGPSMapRotation));
                gpsFormCourseOrderCG.setSelection(Integer.parseInt(userGPSCourseOrder));
            }
            if (gpsFormDistCorrectionTF != null) {
                gpsFormDistCorrectionTF.setText(Integer.toString(userGPSDistCorrection));
            }
            if (gpsFormDistUltraCorrectionTF != null) {
                gpsFormDistUltraCorrectionTF.setText(Integer.toString(userGPSDistUltraCorrection));
            }
            if (gpsFormUndulationTF != null) {
                gpsFormUndulationTF.setText(Integer.toString(userGPSUndulation));
            }
            if (gpsFormDeclinationTF != null) {
                gpsFormDeclinationTF.setText(Integer.toString(userGPSDeclination));
            }
            if (gpsFormTimeZoneTF != null) {
                gpsFormTimeZoneTF.setText(Integer.toString(userGPSTimeZone));
            }
            if (gpsFormPanorunaCorrectionTF != null) {
                gpsFormPanorunaCorrectionTF.setText(Integer.toString(userGPSPanorunaCorrection));
            }
            if (gpsFormPanorunaBackgroundTF != null) {
                gpsFormPanorunaBackgroundTF.setText(userGPSPanorunaBackground);
            }
            if (gpsFormPolskieGoryTF != null) {
                gpsFormPolskieGoryTF.setText(userGPSPolskieGory);
            }

            // Coordinates are shown only when a simulated position is set. Altitude alone is
            // restored by the next check.
            if (gpsFormSimulationLatitudeTF != null && gpsFormSimulationLongitudeTF != null && gpsFormSimulationAltitudeTF != null &&
                    (simulationLatitude != 0 || simulationLongitude != 0)) {
                gpsFormSimulationLatitudeTF.setText(Double.toString(simulationLatitude));
                gpsFormSimulationLongitudeTF.setText(Double.toString(simulationLongitude));
                gpsFormSimulationAltitudeTF.setText(Integer.toString(simulationAltitude));
            }
            if(gpsFormSimulationAltitudeTF != null && simulationAltitude != 0) {
                gpsFormSimulationAltitudeTF.setText(Integer.toString(simulationAltitude));
            }

        } catch (Exception gpsObjectsError) {
        }

        // Panoruna background
        try{
            mapFormFileDir = getAppDir(context);
            panorunaBackgroundImg=BitmapFactory.decodeFile(mapFormFileDir + userGPSPanorunaBackground);
        }
        catch (Exception panorunaBackground) {
            panorunaBackgroundImg = null;
        }

        try {
            // The flag is cleared first, so a missing file or a null first line, which throws on
            // equals, leaves camera rotation off. Only the exact text "1" turns it on.
            RunCalcPanoruna.cameraRotation = false;
            FileInputStream gpsSettingsPanorunaCameraRotation;
            gpsSettingsPanorunaCameraRotation = context.openFileInput("RunCalcPanorunaCameraRotation");
            DataInputStream gpsInputPanorunaCameraRotation = new DataInputStream(gpsSettingsPanorunaCameraRotation);
            BufferedReader gpsBrPanorunaCameraRotation = new BufferedReader(new InputStreamReader(gpsInputPanorunaCameraRotation));
            String gpsStringPanorunaCameraRotation = gpsBrPanorunaCameraRotation.readLine();
            if (gpsStringPanorunaCameraRotation.equals("1")) {
                RunCalcPanoruna.cameraRotation = true;
            }
            gpsInputPanorunaCameraRotation.close();
        }
        catch (Exception gpsPanorunaCameraRotationError) {
        }

        try {
            // Same rule as rotation: autofocus is on only when the first line is exactly "1".
            RunCalcPanoruna.cameraAutofocus = false;
            FileInputStream gpsSettingsPanorunaCameraAutofocus;
            gpsSettingsPanorunaCameraAutofocus = context.openFileInput("RunCalcPanorunaCameraAutofocus");
            DataInputStream gpsInputPanorunaCameraAutofocus = new DataInputStream(gpsSettingsPanorunaCameraAutofocus);
            BufferedReader gpsBrPanorunaCameraAutofocus = new BufferedReader(new InputStreamReader(gpsInputPanorunaCameraAutofocus));
            String gpsStringPanorunaCameraAutofocus = gpsBrPanorunaCameraAutofocus.readLine();
            if (gpsStringPanorunaCameraAutofocus.equals("1")) {
                RunCalcPanoruna.cameraAutofocus = true;
            }
            gpsInputPanorunaCameraAutofocus.close();
        }
        catch (Exception gpsPanorunaCameraAutofocusError) {
        }

    }

    /**
     * Appends one line of the form "date, time - rate" to the heart-rate history. MODE_APPEND
     * keeps earlier entries, and write errors are dropped.
     */
    public void saveHRHistory() {
        try {
            String hrHistoryString = "";
            FileOutputStream hrHistoryFile = openFileOutput("RunCalcHRHistory", Context.MODE_PRIVATE | Context.MODE_APPEND);

            hrHistoryString = getDateString() + ", " + getTimeString(0) + " - ";
            hrHistoryString += Integer.toString(getHeartRate()) + "\n";

            hrHistoryFile.write(hrHistoryString.getBytes());
            hrHistoryFile.close();
        }
        catch (Exception hr_history) {
        }
    }

    /**
     * Rebuilds the history label from the file, one entry per line. The label is cleared first, so
     * a missing file leaves it empty rather than showing old text.
     */
    public void loadHRHistory() {
        heartRateFormHistoryLabel.setText("");
        try {
            FileInputStream hrHistoryFile;
            hrHistoryFile = openFileInput("RunCalcHRHistory");
            DataInputStream hrHistoryInput = new DataInputStream(hrHistoryFile);
            BufferedReader hrHistoryBr = new BufferedReader(new InputStreamReader(hrHistoryInput));
            String hrHistoryString;
            boolean endFile = false;
            // Loops until readLine returns null at the end of the file. Each line is appended to
            // the label, so the display cost grows with the history length.
            while(!endFile)    {
                hrHistoryString = hrHistoryBr.readLine();
                if(hrHistoryString == null) {
                    endFile = true;
                }
                else {
                    heartRateFormHistoryLabel.setText(heartRateFormHistoryLabel.getText() + hrHistoryString + "\n");
                }
            }
            hrHistoryInput.close();
        }
        catch (Exception hrHistoryFileError) {
        }
    }

}
