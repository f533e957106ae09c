/*
 * Turns the device's orientation and GPS fix into the heading, pitch, roll and peak list that
 * Preview draws. The sensor callbacks feed the heading, and each fix recomputes every peak's
 * distance, bearing and elevation angle, then asks the view to redraw. The menu copies the current
 * fix, heading and peaks into the static fields of the compass, map or panorama screen and then
 * replaces this activity with that screen. The sun helpers turn a date, time and position into
 * sunrise and sunset times, elevation and azimuth. Flags such as headingChanged and sunChanged are
 * set here and read by the drawing code.
 */
package pl.dorremex.RunCalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Panoruna: the camera view (Preview) with the peaks of the RunCalcPeaks file labelled at their
 * bearings and elevation angles, and the way to the compass, map, panorama and wiki screens.
 * Most state is static, as the views and the other Panoruna screens read it from here.
 */
public class RunCalcPanoruna extends Activity implements SensorEventListener, LocationListener {

	/**
	 * Loaded once, in the first onCreate, and kept across restarts of this activity.
	 */
	static RunCalcPeaks peaks;
	static int rangeId;
	static boolean isRunCalc;
	static String lblAppVersion = "";
	static String lblPhoto = "";
	static String lblScreen = "Screen";
	static String actualTime = "";

	// drawingPanorama is read by the Preview constructor, so it is changed only with a restart
	static boolean drawingPanorama;
	static boolean cameraRotation;
	static boolean cameraAutofocus;
	static boolean headingChanged;
	static boolean sunChanged;
	static boolean calibrationMode;
	static boolean flyingMode;

	static Bitmap resizedBackgroundImg;
	static int panorunaCorrectionPrev;
	static int panorunaCorrectionSet;				// -1000 covers the view and pauses the refresh

	static double standardHorizontalViewAngle = 60;	// degrees, the camera's own angle replaces it
	static double calibrationHorizontalViewAngle = 60;
	static int customDistanceToPeak = 30;			// km or miles
	static boolean[] mapPeakHidden = new boolean[1000];
	static int peakPrefId = -1;

	static String locationText = " - GPS";
	static String nearestPeakDesc = "";
	static String debugString = "";
	static double homeLat;
	static double homeLng;
	static int homeAlt;
	static final int shapePoints = 10;

	Preview preview;
	SensorManager sensorManager;
	LocationManager locationManager;
	/**
	 * The last raw readings of each sensor, combined on every accelerometer event.
	 */
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	/**
	 * Rotation matrix and the azimuth, pitch and roll in radians that getOrientation derives from
	 * it.
	 */
	float[] R_in = new float[9];
	float[] gO = new float[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(lblAppVersion);

		RunCalcPanWiki.wikiBackTo = 0;
		// A restart, for example after toggling drawing mode, reuses the loaded peaks.
		if (peaks == null) {
			peaks = new RunCalcPeaks(getApplicationContext());
		}

		preview = new Preview(this);
		preview.activity = this;
		// Preview multiplies by 1.609 when the user works in miles, and by 1 otherwise.
		preview.milesFactor = RunCalc.userMiles ? 1.609 : 1;
		preview.showSunFirstTime = true;
		// Forces the first frame to lay out the labels even before any sensor event arrives.
		headingChanged = true;
		setContentView(preview);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			// Both sensors report to this listener, and onStop unregisters them together.
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
		}

		// A simulated fix from the GPS settings stands in for the receiver
		if (RunCalc.simulationLocation != null) {
			locationText = " - " + RunCalcLabel.getText("SIMULATION", RunCalc.userLang);
			setLocation(RunCalc.simulationLocation);
			return;
		}

		locationText = " - GPS";
		try {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Asks for a fix every 1000 ms with no minimum distance, so each fix reaches
			// onLocationChanged.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			// Shows the peaks at once from the last known fix instead of waiting for the first
			// update; a null result leaves the view empty until then.
			Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastLocation != null) {
				setLocation(lastLocation);
			}
		} catch (SecurityException e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Either manager may still be null if onStart failed or returned early in simulation mode.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Goes back by starting the main screen and finishing this one, not by popping the stack.
		startActivityForResult(new Intent(getApplicationContext(), RunCalc.class), 0);
		finish();
	}

	// Heading as RunCalc.onSensorChanged computes it: the view looks towards heading + 90
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Keeps the event's own array, so each new event replaces the reading.
			gravity = event.values;
			// When the matrix cannot be built, gO keeps its previous values, which start at zero.
			if (SensorManager.getRotationMatrix(R_in, null, gravity, geomagnetic)) {
				SensorManager.getOrientation(R_in, gO);
			}
			// Subtracts the magnetic declination and wraps the result into 0..360; an azimuth of
			// -30 with a declination of 5 gives -35, which becomes 325.
			preview.heading = getHeading360((float) Math.toDegrees(gO[0]) - RunCalc.userGPSDeclination);
			preview.pitch = (float) Math.toDegrees(gO[1]);
			preview.roll = (float) Math.toDegrees(gO[2]);
			headingChanged = true;
			preview.invalidate();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			// A magnetic reading only updates its array; the next accelerometer event uses it.
			geomagnetic = event.values;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onLocationChanged(Location location) {
		setLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	// Places every peak of the file: distance (km), bearing and elevation angle from the fix
	void setLocation(Location location) {
		preview.actualLocation = location;
		preview.actualLatitude = location.getLatitude();
		preview.actualLongitude = location.getLongitude();
		// Subtracts the geoid undulation from the GPS height so that it matches the peak heights.
		preview.actualAltitude = (int) location.getAltitude() - RunCalc.userGPSUndulation;
		preview.peaksCounter = 0;
		preview.maxAngle = -90;
		nearestPeakDesc = "";
		// Starts above any real distance, so the first peak placed becomes the nearest.
		double nearestDist = Double.MAX_VALUE;

		for (int i = 0; i < peaks.peaksCounter; i++) {
			double dist = RunCalcMath.getGeoDistance(preview.actualLatitude, peaks.peakLat[i], preview.actualLongitude, peaks.peakLng[i], 0, 0);
			// Skips a peak exactly at the fix, which would otherwise divide by zero in the angle
			// below.
			if (dist == 0) {
				continue;
			}
			Location peakLocation = new Location("");
			peakLocation.setLatitude(peaks.peakLat[i]);
			peakLocation.setLongitude(peaks.peakLng[i]);

			// The preview arrays are packed with only the peaks kept, and peakId maps each entry
			// back to its index in the file.
			int n = preview.peaksCounter;
			preview.peakId[n] = i;
			preview.peakDesc[n] = peaks.peakDesc[i];
			preview.peakLat[n] = peaks.peakLat[i];
			preview.peakLng[n] = peaks.peakLng[i];
			preview.peakAlt[n] = peaks.peakAlt[i];
			preview.peakDist[n] = dist;
			preview.peakDegreesDiff[n] = location.bearingTo(peakLocation);
			// The elevation angle is atan of the height difference in metres, after the curvature
			// drop, over the distance in metres. Ignoring the drop, a 2000 m peak 10 km from a
			// point at 1000 m gives atan(1000/10000), about 5.7 degrees.
			preview.peakAngle[n] = Math.toDegrees(Math.atan((peaks.peakAlt[i] - getAltitudeHorizonCorrection(dist) - preview.actualAltitude) / (1000 * dist)));
			preview.showPeak[n] = true;
			// maxAngle starts at -90, the lowest angle atan can give, so any placed peak raises
			// it.
			if (preview.peakAngle[n] > preview.maxAngle) {
				preview.maxAngle = preview.peakAngle[n];
			}
			if (dist < nearestDist) {
				nearestDist = dist;
				nearestPeakDesc = peaks.peakDesc[i];
			}
			preview.peaksCounter++;
		}

		// Runs only after the list is complete, because overlap depends on every peak's bearing
		// and angle.
		preview.setOverlappingPeaksVisibility();
		headingChanged = true;
		sunChanged = true;
		preview.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, RunCalcLabel.getText("CMD_COMPASS", RunCalc.userLang));
		menu.add(0, 2, 0, RunCalcLabel.getText("CMD_MAP", RunCalc.userLang));
		menu.add(0, 3, 0, "Panorama");
		menu.add(0, 4, 0, RunCalcLabel.getText(drawingPanorama ? "CMD_CAMERA" : "CMD_DRAWING", RunCalc.userLang));
		menu.add(0, 5, 0, RunCalcLabel.getText("CMD_CALIBRATION", RunCalc.userLang));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Uses the locked heading while the view is locked. The +90 turns the sensor azimuth into
		// the direction the camera faces.
		float viewHeading = getHeading360((float) ((preview.locked ? preview.headingLocked : preview.heading) + 90));
		Class<?> next = null;

		if (item.getItemId() == 1) {
			RunCalcPanCompass.actualLatitude = preview.actualLatitude;
			RunCalcPanCompass.actualLongitude = preview.actualLongitude;
			RunCalcPanCompass.actualAltitude = preview.actualAltitude;
			RunCalcPanCompass.sunHeading = (float) preview.sunHeading;
			RunCalcPanCompass.peaksCounter = preview.peaksCounter;
			for (int i = 0; i < preview.peaksCounter; i++) {
				RunCalcPanCompass.peakDesc[i] = preview.peakDesc[i];
				RunCalcPanCompass.peakAlt[i] = preview.peakAlt[i];
				RunCalcPanCompass.peakDist[i] = preview.peakDist[i];
				RunCalcPanCompass.peakDegreesDiff[i] = preview.peakDegreesDiff[i];
				// The compass gets only peaks that are both visible and inside the chosen distance
				// range.
				RunCalcPanCompass.showPeak[i] = preview.showPeak[i] && preview.isPeakBetweenDist(i);
			}
			next = RunCalcPanCompass.class;
		} else if (item.getItemId() == 2) {
			RunCalcPanMap.actualLatitude = preview.actualLatitude;
			RunCalcPanMap.actualLongitude = preview.actualLongitude;
			RunCalcPanMap.actualAltitude = preview.actualAltitude;
			// Mode 1 draws the view cone for a locked heading, and mode 2 for a live one.
			RunCalcPanMap.mapHornMode = preview.locked ? 1 : 2;
			RunCalcPanMap.mapHornHeading = viewHeading - 90;	// drawArc angles start at east
			RunCalcPanMap.mapHornHorizontalViewAngle = (float) preview.getHorizontalViewAngle();
			RunCalcPanMap.mapHornDistance = preview.furthestMapDistance;
			RunCalcPanMap.sunHeading = (float) preview.sunHeading;
			next = RunCalcPanMap.class;
		} else if (item.getItemId() == 3) {
			RunCalcPanPanorama.actualLatitude = preview.actualLatitude;
			RunCalcPanPanorama.actualLongitude = preview.actualLongitude;
			// Truncates the heading to whole degrees.
			RunCalcPanPanorama.heading = (int) viewHeading;
			next = RunCalcPanPanorama.class;
		} else if (item.getItemId() == 4) {
			// Preview reads this flag only in its constructor, so the activity restarts itself to
			// apply the change.
			drawingPanorama = !drawingPanorama;
			next = RunCalcPanoruna.class;
		} else if (item.getItemId() == 5) {
			calibrationMode = !calibrationMode;
			// Widens the angle by the stored correction percentage; with a correction of 5 a 60
			// degree angle becomes 63. The 1.0 forces floating-point division.
			calibrationHorizontalViewAngle = standardHorizontalViewAngle * (1 + 1.0 * RunCalc.userGPSPanorunaCorrection / 100);
			headingChanged = true;
			preview.invalidate();
		}

		// Each screen change finishes this activity, and its onStop stops the sensor and GPS
		// updates.
		if (next != null) {
			startActivityForResult(new Intent(getApplicationContext(), next), 0);
			finish();
		}
		return true;
	}

	// A dialog with the peak's title and text; a peak with a wiki page gets a way to it
	static void showPeakInfo(final Context context, String title, String text, final String wiki, double lat, double lng, int alt, double peakLat, double peakLng, int peakAlt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(text).setIcon(R.drawable.runcalc_launcher);
		builder.setPositiveButton(RunCalcLabel.getText("CMD_OK", RunCalc.userLang), null);
		// The Wikipedia button appears only for a non-null, non-empty page name.
		if (wiki != null && wiki.length() > 0) {
			builder.setNeutralButton("Wikipedia", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					RunCalcPanWiki.wikiURL = wiki;
					context.startActivity(new Intent(context, RunCalcPanWiki.class));
					// Only an Activity context can be finished; any other context just starts the
					// wiki screen.
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
			});
		}
		builder.show();
	}

	static void showDistanceKmOptions(Activity activity) {
		showDistanceOptions(activity, new int[] { 15, 20, 30, 40, 50, 70 }, " km");
	}

	static void showDistanceMiOptions(Activity activity) {
		showDistanceOptions(activity, new int[] { 10, 15, 20, 30, 40, 50 }, " mi");
	}

	/**
	 * Labels are built from the same array that the click handler indexes, so position which
	 * always matches its distance.
	 */
	private static void showDistanceOptions(final Activity activity, final int[] distances, String unit) {
		String[] items = new String[distances.length];
		for (int i = 0; i < distances.length; i++) {
			items[i] = distances[i] + unit;
		}
		new AlertDialog.Builder(activity).setTitle(RunCalcLabel.getText("CHOOSE_DISTANCE_TIP", RunCalc.userLang))
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					customDistanceToPeak = distances[which];
					// Marks the view for recalculation, so the new range is applied on the next
					// redraw.
					headingChanged = true;
				}
			}).show();
	}

	// Local "HH:MM" of today's sunrise or sunset, "--:--" in polar day or night
	static String getSunriseSunsetTime(double lat, double lng, boolean sunrise, boolean unused) {
		Calendar calendar = Calendar.getInstance();
		// The fractional year in radians, with 1 January as 0.
		double gamma = 2 * Math.PI / 365 * (calendar.get(Calendar.DAY_OF_YEAR) - 1);
		// The cosine of the sun's hour angle when its centre is 90.833 degrees from the zenith,
		// just below the geometric horizon.
		double cosHourAngle = (Math.cos(Math.toRadians(90.833)) - Math.sin(Math.toRadians(lat)) * Math.sin(getSunDeclination(gamma)))
				/ (Math.cos(Math.toRadians(lat)) * Math.cos(getSunDeclination(gamma)));
		// Outside -1..1 the sun never crosses that line today, which is polar day or night.
		if (cosHourAngle > 1 || cosHourAngle < -1) {
			return "--:--";
		}
		double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
		// 720 is noon in minutes at longitude 0, with 4 minutes per degree. At longitude 20 with
		// an hour angle of 90 and a zero equation of time, sunrise is 720 - 4*110 = 280, which is
		// 04:40 UTC.
		double minutesUTC = 720 - 4 * (lng + (sunrise ? hourAngle : -hourAngle)) - getEquationOfTime(gamma);
		// Adds the zone offset, including daylight saving, for the current moment, in minutes.
		int minutes = (int) Math.round(minutesUTC + calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 60000.0);
		// Wraps the value into 0..1439 even when it is negative: -30 becomes 1410, which is 23:30.
		minutes = ((minutes % 1440) + 1440) % 1440;
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	// Degrees above the horizon, or the azimuth clockwise from true north, for a local time
	static double getSunElevationAzimuth(double lat, double lng, int dayOfYear, int hour, int minute, int second, boolean elevation) {
		// Converts local time to UTC with the offset in force now, not the one for dayOfYear.
		double hoursUTC = hour + minute / 60.0 + second / 3600.0 - TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
		double gamma = 2 * Math.PI / 365 * (dayOfYear - 1 + (hoursUTC - 12) / 24);
		double declination = getSunDeclination(gamma);
		// The hour angle in degrees is true solar time in minutes divided by 4, minus 180, so it
		// is 0 at solar noon.
		double hourAngle = Math.toRadians((hoursUTC * 60 + getEquationOfTime(gamma) + 4 * lng) / 4 - 180);
		double latRad = Math.toRadians(lat);
		double sinElevation = Math.sin(latRad) * Math.sin(declination) + Math.cos(latRad) * Math.cos(declination) * Math.cos(hourAngle);
		if (elevation) {
			return Math.toDegrees(Math.asin(sinElevation));
		}
		// The +180 moves atan2's south-based result to a bearing from north before it is wrapped
		// into 0..360.
		double azimuth = Math.toDegrees(Math.atan2(Math.sin(hourAngle), Math.cos(hourAngle) * Math.sin(latRad) - Math.tan(declination) * Math.cos(latRad))) + 180;
		return getHeading360((float) azimuth);
	}

	/**
	 * Returns the declination in radians from the fractional year gamma.
	 */
	private static double getSunDeclination(double gamma) {
		return 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma) - 0.006758 * Math.cos(2 * gamma)
				+ 0.000907 * Math.sin(2 * gamma) - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
	}

	// minutes
	private static double getEquationOfTime(double gamma) {
		// The 229.18 factor converts the radian series to minutes.
		return 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma) - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
	}

	// 0 = N, 1 = NE ... 7 = NW
	static int getClosestHeadingId(double heading) {
		// Each id covers 45 degrees centred on its direction: 350 gives 7.78, which rounds to 8,
		// and % 8 maps that back to 0 (N).
		return (int) Math.round(getHeading360((float) heading) / 45) % 8;
	}

	// How far the earth's curvature lowers a point distanceKm away, in metres
	static double getAltitudeHorizonCorrection(double distanceKm) {
		// Computes d squared over 2R. This assumes earthRadius is in km, and the *1000 converts
		// the result to metres.
		return distanceKm * distanceKm / (2 * RunCalcMath.earthRadius) * 1000;
	}

	static float getHeading360(float heading) {
		// Java's % keeps the sign, so -30 stays -30 and is lifted to 330.
		heading = heading % 360;
		return heading < 0 ? heading + 360 : heading;
	}

	// Peak outlines are drawn only for the administrator; the app has none
	static boolean isAdmin() {
		return false;
	}

}
