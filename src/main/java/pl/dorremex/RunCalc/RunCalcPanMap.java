/*
 * Full-screen, screen-on activity that shows a RunCalcPanMapView built from static fields, which
 * are set before the activity starts. The view is registered as the accelerometer and
 * magnetic-field listener in onCreate, released in onStop and registered again in onRestart. Back
 * opens RunCalcPanoruna and finishes this activity.
 */
package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class RunCalcPanMap extends Activity {

    /**
     * Static inputs read once in onCreate; changing them later does not affect a view already
     * built.
     */
    public static double actualLatitude, actualLongitude;
    public static int actualAltitude;
    public static int mapHornMode;
    public static double mapHornDistance;
    public static float mapHornHorizontalViewAngle, mapHornHeading, sunHeading;
    public static boolean finishActivity;
    private static RunCalcPanMapView widokMapy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        finishActivity = false;
        widokMapy = new RunCalcPanMapView(getApplicationContext(), this, actualLatitude, actualLongitude, actualAltitude,
                mapHornMode, mapHornHorizontalViewAngle, mapHornHeading, mapHornDistance, sunHeading);
        
        // Any failure while registering sensors is swallowed, so the view is still shown, just
        // without heading updates.
        try {
            widokMapy.sManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            widokMapy.sManager.registerListener(widokMapy, widokMapy.sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            widokMapy.sManager.registerListener(widokMapy, widokMapy.sManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {}
        setContentView(widokMapy);
    }

    @Override
    public void onBackPressed() {
        // Set before leaving, so other code can tell that this activity is ending through back.
        finishActivity = true;
        Intent _Intent = new Intent(getApplicationContext(), RunCalcPanoruna.class);
        startActivityForResult(_Intent, 0);
        RunCalcPanMap.this.finish();
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
        // Listeners released in onStop are registered again when the activity comes back.
        try {
            widokMapy.sManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            widokMapy.sManager.registerListener(widokMapy, widokMapy.sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            widokMapy.sManager.registerListener(widokMapy, widokMapy.sManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {}
    }

    @Override
    public void onStop() {
        super.onStop();
        if (widokMapy.sManager != null) {
        	widokMapy.sManager.unregisterListener(widokMapy);
        }
        // Cleared so onRestart always fetches the sensor service again before registering.
        widokMapy.sManager = null;
    }
}
