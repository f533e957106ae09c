/*
 * Runs a full-screen compass view that draws peak data held in static arrays and position values.
 * It creates the view at onCreate, hands it the peak arrays, and registers it for accelerometer
 * and magnetic-field updates. Listeners are dropped in onStop and registered again in onRestart.
 * Back returns to RunCalcPanoruna.
 */
package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class RunCalcPanCompass extends Activity  {
	
	/**
	 * The peak arrays hold up to 1000 entries each. peaksCounter is passed to the view with them
	 * as the number of entries in use.
	 */
	static String[] peakDesc = new String[1000];
	static int[] peakAlt = new int[1000];
	static double[] peakDist = new double[1000];
	static double[] peakDegreesDiff = new double[1000];
	static boolean[] showPeak = new boolean[1000];
	static int peaksCounter ;
		
    public static double actualLatitude = 0.0 ;
    public static double actualLongitude = 0.0 ;
    public static int actualAltitude = 0 ;
    public static float sunHeading = 0  ;	//sun current heading
    /**
     * The view is static and is replaced by each onCreate. onRestart and onStop act on whichever
     * instance is current.
     */
    private static RunCalcPanCompassView compassView ;
    
	 public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
			setTheme(R.style.AppTheme);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
		                           WindowManager.LayoutParams.FLAG_FULLSCREEN); //set full screen graphics mode
		    // The position and sun heading are copied into the view when it is created, so later
		    // changes to these statics do not reach this view.
		    compassView = new RunCalcPanCompassView(getApplicationContext(), this, actualLatitude,actualLongitude,actualAltitude,sunHeading);
			// Sensor registration is wrapped in a try block, so the view is still shown if the
			// sensor service throws.
			try {
			    compassView.sManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			    compassView.sManager.registerListener(compassView, compassView.sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
			    compassView.sManager.registerListener(compassView, compassView.sManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_NORMAL);
		    } catch (Exception e) {
		    }
			// The arrays are passed by reference, so the view and these statics share the same
			// storage.
			compassView.peaksCounter = peaksCounter;       //pass peak data to the compass view
			compassView.peakDesc = peakDesc;
			compassView.peakAlt = peakAlt;
			compassView.peakDist = peakDist;
			compassView.peakDegreesDiff = peakDegreesDiff;
			compassView.showPeak = showPeak;
			setContentView(compassView);
	 }  
	 
		@Override
		public void onBackPressed() {
			Intent activityIntent = new Intent(getApplicationContext(), RunCalcPanoruna.class);
			startActivityForResult(activityIntent, 0);
	    	finish();
		}

	 @Override
	 protected void onRestart() {
		 super.onRestart();
		 try {
			 // A fresh SensorManager is fetched because onStop set the view's reference to null.
			 compassView.sManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			 compassView.sManager.registerListener(compassView, compassView.sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
			 compassView.sManager.registerListener(compassView, compassView.sManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_NORMAL);
		 } catch (Exception e) {
		 }
	 }
	 
	 @Override
	  public void onStop() { 
		 super.onStop(); 
		 // Listeners are unregistered on stop, and onRestart registers them again when the
		 // activity returns.
		 if (compassView.sManager != null) {
			 compassView.sManager.unregisterListener(compassView);
		 }
		 compassView.sManager = null ;
	 } 
}
