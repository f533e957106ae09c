package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class RunCalc extends Activity implements SensorEventListener {

    public static String userRunCalcVersion = "15.14";

    public static int userGPSDeclination = 5;

    public static String userGPSGPXFileName = "";

    public static String userStopwatch = "0";

    static Intent serviceIntent;

    static Vibrator vibrator;
    static ArrayList<String> arrayResolution = new ArrayList<String>();
    static ArrayList<Integer> arrayPreviewWidth = new ArrayList<Integer>();
    static ArrayList<Integer> arrayPreviewHeight = new ArrayList<Integer>();

    protected static long startTime = 0;
    protected static long elapsedTime = 0;
    protected static long actualTime = 0;

    protected static long[] stopwatchLaps = new long[500];
    protected static int[] stopwatchDistance = new int[500];
    protected static String[] stopwatchCoord = new String[500];

    protected static long[] timeGeo = new long[30000];
    protected static String[] mapGeo = new String[30000];
    protected static double[] distGeo = new double[30000];
    protected static int mapGeoCounter = 0;

    protected static int stopwatchLapsCounter = 0;
    protected static boolean stopwatchRunning = false;
    protected static boolean stopwatchReset = true;

    static float heading;
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    float[] R_in = new float[9];
    float[] gO = new float[3];

    static boolean threadHR;
    static boolean updateTime = false;
    static String rsName = "";

    static int stopwatchGPSAutolap = 0;
    static int stopwatchGPSAutolapMin = 0;
    static int stopwatchGPSAutolapAct = 0;

    public static String saveGPX(String gpxDir, String gpxName, Context context) {

        userGPSGPXFileName = gpxName;

        try {
            File file = new File(gpxDir + "/" + gpxName + ".gpx");
            file.createNewFile();

            FileOutputStream gpxFile = new FileOutputStream(file);

            String s1 = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n";
            gpxFile.write(s1.getBytes());
            s1 = "<gpx version=\"1.1\" creator=\"RunCalc " + userRunCalcVersion + " (http://runcalc.example)\"" + "\n";
            gpxFile.write(s1.getBytes());
            s1 = " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + "\n";
            gpxFile.write(s1.getBytes());
            s1 = " xmlns=\"http://www.topografix.com/GPX/1/1\"" + "\n";
            gpxFile.write(s1.getBytes());
            s1 = " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 \n";
            gpxFile.write(s1.getBytes());
            s1 = "                     http://www.topografix.com/GPX/1/1/gpx.xsd \n";
            gpxFile.write(s1.getBytes());
            s1 = "                     http://www.garmin.com/xmlschemas/GpxExtensions/v3 \n";
            gpxFile.write(s1.getBytes());
            s1 = "                     http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd \n";
            gpxFile.write(s1.getBytes());
            s1 = "                     http://www.garmin.com/xmlschemas/TrackPointExtension/v1 \n";
            gpxFile.write(s1.getBytes());
            s1 = "                     http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\">\n";
            gpxFile.write(s1.getBytes());
            s1 = "  <metadata>\n";
            gpxFile.write(s1.getBytes());
            s1 = "    <link href=\"http://runcalc.example\">\n";
            gpxFile.write(s1.getBytes());
            s1 = "      <text>RunCalc - Running Calculator</text>\n";
            gpxFile.write(s1.getBytes());
            s1 = "    </link>\n";
            gpxFile.write(s1.getBytes());
            // rsName must hold at least 17 characters; positions 0-9 are used as the date and
            // 12-16 as hh:mm, so a shorter rsName throws and the method returns the exception
            // message instead of "OK".
            s1 = "    <time>" + rsName.substring(0, 10) + "T" + rsName.substring(12, 17) + ":00Z</time>\n";
            gpxFile.write(s1.getBytes());
            s1 = "  </metadata>\n";
            gpxFile.write(s1.getBytes());
            s1 = "  <trk>\n";
            gpxFile.write(s1.getBytes());
            s1 = "    <name>RunCalc - " + rsName.substring(0, 17) + "</name>\n";
            gpxFile.write(s1.getBytes());
            s1 = "    <trkseg>\n";
            gpxFile.write(s1.getBytes());

            StringBuilder data = new StringBuilder();
            String elapsedTimeString;
            // Track points start at index 1 and run up to mapGeoCounter inclusive, so slot 0 of
            // timeGeo, mapGeo and distGeo is never written to the file.
            for (int geoC = 1; geoC <= mapGeoCounter; geoC++) {
                elapsedTimeString = RunCalcMath.getElapsedTimeString(0,timeGeo[geoC],false);
                // Drops the last two characters of the elapsed time text, and a 7-character result
                // gets a leading zero so the time part always has 8 characters.
                elapsedTimeString = elapsedTimeString.substring(0,elapsedTimeString.length()-2);
                if (elapsedTimeString.length() == 7) elapsedTimeString = "0" + elapsedTimeString;

                data.append("      <trkpt lat=\"" + RunCalcMath.getLatitudeString(mapGeo[geoC]) + "\" ");
                data.append("lon=\"" + RunCalcMath.getLongitudeString(mapGeo[geoC]) + "\">\n");
                data.append("        <ele>" + RunCalcMath.getAltitudeString(mapGeo[geoC]) + "</ele>\n");
                // The point time is the session date joined with the elapsed stopwatch time, not
                // the wall-clock time of the fix.
                data.append("        <time>" + rsName.substring(0, 10) + "T" + elapsedTimeString + "Z</time>\n");
                // distGeo is in kilometres; for example 1.2345 becomes 1234 m, because the cast
                // truncates.
                data.append("        <desc>" + Integer.toString((int) (distGeo[geoC] * 1000)) + " m</desc>\n");
                data.append("      </trkpt>\n");
            }

            gpxFile.write(data.toString().getBytes());

            s1 = "    </trkseg>\n";
            gpxFile.write(s1.getBytes());
            s1 = "  </trk>\n";
            gpxFile.write(s1.getBytes());
            s1 = "</gpx>\n";
            gpxFile.write(s1.getBytes());

            gpxFile.close();
            gpxFile.flush();

        } catch (Exception e) {
            return e.getMessage();
        }

        // The media index entry is only added below API 29; it is also skipped when writing threw,
        // because the catch returns first.
        if (Build.VERSION.SDK_INT < 29) {
            updateGPXFileSystem(context);
        }

        return "OK";
    }


    public static void updateGPXFileSystem(Context context) {
        // An empty file name means no GPX has been saved yet, so nothing is inserted.
        if (!userGPSGPXFileName.equals("")) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, getAppDir(context) + userGPSGPXFileName + ".gpx");
            values.put(MediaStore.Images.Media.MIME_TYPE, "text/xml");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }


    // Picks the autolap step: by distance in mode "5", by elapsed time in mode "6"
    public static void setAutolapAct(boolean histLap) {
        int actDistance;
        int actTime;
        double distance;
        long elapsedtime;

        if (userStopwatch.equals("5")) {
            if (histLap) {
                // Lap distances are stored in metres and the autolap steps work in kilometres;
                // subtracting 0.01 km puts a lap that ends exactly on a boundary, such as 3000 m,
                // into the lower band.
                distance = (double) stopwatchDistance[stopwatchLapsCounter] / 1000;
                distance = distance - 0.01;
            } else {
                distance = RunCalcStopwatch.actualDistance;
            }

            // A user-set autolap distance replaces the automatic doubling table.
            if (stopwatchGPSAutolap > 0) {
                stopwatchGPSAutolapAct = stopwatchGPSAutolap;
            } else {
                actDistance = 0;
                // The step doubles each time the distance doubles, for example 5 km falls in 3 to
                // 6 and gives 40.
                if (distance < 3) actDistance = 20;
                if (distance >= 3 && distance < 6) actDistance = 40;
                if (distance >= 6 && distance < 12) actDistance = 80;
                if (distance >= 12 && distance < 24) actDistance = 160;
                if (distance >= 24 && distance < 48) actDistance = 320;
                if (distance >= 48 && distance < 96) actDistance = 640;
                if (distance >= 96 && distance < 192) actDistance = 1280;
                if (distance >= 192 && distance < 384) actDistance = 2560;
                if (distance >= 384 && distance < 768) actDistance = 5120;
                if (distance >= 768 && distance < 1536) actDistance = 10240;
                if (distance >= 1536 && distance < 3072) actDistance = 20480;
                if (distance >= 3072 && distance < 6144) actDistance = 40960;
                if (distance >= 6144 && distance < 12288) actDistance = 81920;
                if (distance >= 12288) actDistance = 163840;

                // When replaying stored laps the step can only grow; a live call always takes the
                // computed value.
                if (actDistance > stopwatchGPSAutolapAct || !histLap) {
                    stopwatchGPSAutolapAct = actDistance;
                }
            }
        }

        if (userStopwatch.equals("6")) {
            if (stopwatchRunning && !histLap) {
                elapsedtime = actualTime - startTime + elapsedTime;
            } else if (!stopwatchRunning && !histLap) {
                elapsedtime = elapsedTime;
            } else {
                // Subtracting 10 ms keeps a lap time that sits exactly on a boundary in the lower
                // band.
                elapsedtime = stopwatchLaps[stopwatchLapsCounter] - 10;
            }

            if (stopwatchGPSAutolapMin > 0) {
                stopwatchGPSAutolapAct = stopwatchGPSAutolapMin;
            } else {
                actTime = 0;
                // Bands double from 3 minutes, 180000 ms, up to 96 minutes, 5760000 ms; the last
                // branch catches every value of at least 5760000 ms, because the earlier branches
                // already took everything below that.
                if (elapsedtime < 180000) actTime = 2;
                else if (elapsedtime >= 180000 && elapsedtime < 360000) actTime = 4;
                else if (elapsedtime >= 360000 && elapsedtime < 720000) actTime = 8;
                else if (elapsedtime >= 720000 && elapsedtime < 1440000) actTime = 16;
                else if (elapsedtime >= 1440000 && elapsedtime < 2880000) actTime = 32;
                else if (elapsedtime >= 2880000 && elapsedtime < 5760000) actTime = 64;
                else if (elapsedtime >= 9600) actTime = 128;

                if (actTime > stopwatchGPSAutolapAct || !histLap) {
                    stopwatchGPSAutolapAct = actTime;
                }
            }
        }
    }


    // Keeps every second lap and rewrites the lap files accordingly
    public static void increaseAutolapAct(Context context) {
        try {
            // The time, distance ("D") and coordinate ("C") lap files are recreated from scratch,
            // and each one gets one line per kept lap.
            context.deleteFile(rsName);
            FileOutputStream fos = context.openFileOutput(rsName, Context.MODE_PRIVATE);
            context.deleteFile("D" + rsName);
            FileOutputStream fosD = context.openFileOutput("D" + rsName, Context.MODE_PRIVATE);
            context.deleteFile("C" + rsName);
            FileOutputStream fosC = context.openFileOutput("C" + rsName, Context.MODE_PRIVATE);

            // Lap i takes the values of lap 2i, so with stopwatchLapsCounter = 5 laps 0, 2 and 4
            // become laps 0, 1 and 2. Moving forward is safe because 2i is never below i.
            for (int i = 0; i <= stopwatchLapsCounter / 2; i++) {
                stopwatchLaps[i] = stopwatchLaps[i * 2];
                stopwatchDistance[i] = stopwatchDistance[i * 2];
                stopwatchCoord[i] = stopwatchCoord[i * 2];

                String elapsedT = RunCalcMath.getElapsedTimeString(0, stopwatchLaps[i], false);
                fos.write((elapsedT + "\n").getBytes());
                String distanceT = stopwatchDistance[i] + " m - ";
                fosD.write((distanceT + "\n").getBytes());
                fosC.write((stopwatchCoord[i] + "\n").getBytes());
            }

            fos.close();
            fosD.close();
            fosC.close();
        } catch (Exception ioe) {
            // If a write fails the arrays may already be compacted while the counter and lapNumber
            // keep their old values.
            return;
        }

        // The counter is only halved after all three files were written.
        stopwatchLapsCounter = stopwatchLapsCounter / 2;
        RunCalcStopwatch.lapNumber = stopwatchLapsCounter;

        setAutolapAct(false);
    }

    public double getDirection(double latA, double longA, double latB, double longB) {
        Location locationA = new Location("");
        Location locationB = new Location("");

        locationA.setLatitude(latA);
        locationA.setLongitude(longA);
        locationB.setLatitude(latB);
        locationB.setLongitude(longB);

        // -1000 means there is no bearing: one point is at 0,0 or both points are the same. A real
        // bearingTo result lies between -180 and 180.
        if ((latA == 0 && longA == 0) || (latB == 0 && longB == 0) || (latA == latB && longA == longB)) {
            return -1000;
        } else {
            return locationA.bearingTo(locationB);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The arrays from the event are kept by reference, not copied.
            gravity = event.values;
            // Before the first magnetic event geomagnetic is all zeros. If the matrix cannot be
            // built, gO keeps the last orientation.
            boolean check = SensorManager.getRotationMatrix(R_in, null, gravity, geomagnetic);
            if (check){
                SensorManager.getOrientation(R_in, gO);
            }

            // The azimuth in degrees, -180 to 180, minus the declination, is wrapped into the
            // range 0 to below 360.
            heading = (float) Math.toDegrees(gO[0]) - userGPSDeclination;
            if (heading < 0) {
                heading = heading + 360;
            }

            if (heading >= 360) {
                heading = heading - 360;
            }

            // A final guard: any value still outside the range, such as one from a declination of
            // more than 180, is set to 0.
            if (heading >= 360 || heading < 0) {
                heading = 0;
            }

        } else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    // Stores all resolutions except the first one
    public static void saveResolutionList(Context context) {
        try {
            context.deleteFile("RunCalcResolutionList");

            String resolution = "";
            int ni = 0;
            for (String name : arrayResolution) {
                // Entry 0 of arrayResolution is skipped, so it is not written to the file;
                // readResolutionList appends the stored entries to the lists without clearing
                // them.
                if (ni > 0) resolution = resolution + name + "\n";
                ni = ni + 1;
            }

            FileOutputStream fosResolution = context.openFileOutput("RunCalcResolutionList", Context.MODE_PRIVATE);
            fosResolution.write(resolution.getBytes());
            fosResolution.close();
        } catch (Exception e) {
        }
    }

    public static void readResolutionList(Context context) {
        try {
            FileInputStream fstreamResolutionList = context.openFileInput("RunCalcResolutionList");

            DataInputStream in = new DataInputStream(fstreamResolutionList);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            int rListEnd = 0;
            String strLine;
            int width;
            int height;
            // Each line must look like WIDTHxHEIGHT; the first line without "x" or with a
            // non-number ends reading through the catch, and the lines already read stay in the
            // lists.
            while (rListEnd == 0) {
                strLine = br.readLine();
                if (strLine != null) {
                    String strWidth = strLine.substring(0, strLine.indexOf("x"));
                    String strHeight = strLine.substring(strLine.indexOf("x") + 1);
                    width = Integer.parseInt(strWidth);
                    height = Integer.parseInt(strHeight);
                    arrayPreviewWidth.add(width);
                    arrayPreviewHeight.add(height);
                    arrayResolution.add(strLine);
                } else {
                    rListEnd = 1;
                }
            }
            in.close();

        } catch (Exception e) {
        }
    }

    public static void vibrate() {
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and later the vibration lasts 500 ms at amplitude 10 out of 255. vibrator
            // must be set before this is called.
            vibrator.vibrate(VibrationEffect.createOneShot(500, 10));
        } else {
            vibrator.vibrate(500);
        }
    }


    public static String getAppDir(Context context) {
        String appDir;
        if (Build.VERSION.SDK_INT < 30) {
            appDir = Environment.getExternalStorageDirectory().toString() + "/RunCalc/";
        } else {
            // From API 30 the app's own external files directory is used instead of a shared
            // RunCalc folder.
            appDir = context.getExternalFilesDir(null).toString() + "/";
        }
        return  appDir;
    }


    public  void setSettingsSpinners() {
    }

    public void finishApplication() {
        // Below API 33 the service class is chosen by the API level: RunCalcService below 26,
        // RunCalcService8 from 26 to 32.
        if (Build.VERSION.SDK_INT < 26) {
            serviceIntent = new Intent(this, RunCalcService.class);
            stopService(serviceIntent);
        } else
        if (Build.VERSION.SDK_INT < 33) {
            serviceIntent = new Intent(this, RunCalcService8.class);
            stopService(serviceIntent);
        }
        serviceIntent = null;

        setActivityInfo(false, getApplicationContext());

        stopwatchReset();
        threadHR = false;
        updateTime = false;
        stopLocationListener(getApplicationContext());
        stopCamera();
        finish();
    }

    /**
     * Unknown codes give an empty string.
     */
    public static String getLangSymbol(int lang) {
        String langSymbol = "";
        if (lang == 0) langSymbol = "DE";
        if (lang == 1) langSymbol = "EN";
        if (lang == 2) langSymbol = "ES";
        if (lang == 3) langSymbol = "FR";
        if (lang == 4) langSymbol = "IT";
        if (lang == 5) langSymbol = "PL";
        if (lang == 6) langSymbol = "PR";
        return langSymbol;
    }

}
