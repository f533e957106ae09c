/*
 * Places RunCalcPanoruna at a fixed GPS position facing east, with three peaks written to
 * RunCalcPeaks. The tests then check which peaks the preview labels, the sun and horizon formulas,
 * menu trips to the compass, map, panorama and wiki screens, and the distance and calibration
 * options. Setup adds the accelerometer and magnetic sensors to the shadow SensorManager before
 * the activity is built, and sends one location and one reading of each sensor only afterwards,
 * once the activity is listening. Each sub-screen is expected to start Panoruna again on back,
 * while Panoruna itself returns to RunCalc. The default time zone is saved and restored because
 * one test sets it to UTC.
 */
package pl.dorremex.RunCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.FileOutputStream;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Panoruna names the peaks of the RunCalcPeaks file that lie in the camera's view. */
@RunWith(RobolectricTestRunner.class)
public class PanorunaTest {

	/**
	 * Captured when the test instance is created, before any test changes the zone, so restoreZone
	 * puts back the JVM default.
	 */
	TimeZone zone = TimeZone.getDefault();
	RunCalcPanoruna panoruna;

	@Before
	public void lookEast() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		try (FileOutputStream peaks = app.openFileOutput("RunCalcPeaks", Context.MODE_PRIVATE)) {
			// East and West lie 0.2° of longitude either side of the viewer at 50.0, 20.0, about
			// 0.2 × 111.2 × cos 50° ≈ 14.3 km away. North lies 0.1° of latitude up, about 11.1 km
			// away. The fourth field is the height in metres, as the "(1500 m)" label later shows.
			peaks.write(("East;50.0;20.2;1500;Peak east;http://wiki.example/East\n"
					+ "West;50.0;19.8;1400;Peak west;\n"
					+ "North;50.1;20.0;1300;Peak north;\n").getBytes());
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		RunCalc.userGPSDeclination = 0;
		RunCalc.simulationLocation = null;
		// The static peaks and simulated location are cleared, so state kept from other tests
		// cannot stand in for the file just written.
		RunCalcPanoruna.peaks = null;
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The shadow SensorManager starts with no sensors. Both must be added before the activity
		// is built, or it has nothing to register for.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		panoruna = Robolectric.buildActivity(RunCalcPanoruna.class).setup().get();

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.0);
		here.setLongitude(20.0);
		here.setAltitude(540);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// lying flat with the top towards north: the camera side looks east
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] { 0, 20, -40 }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, 0, 9.81f }).build());
		// Idling runs what the location and sensor events posted, so the preview's fields are
		// filled before a test method reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void peaksInFrontAreLabelledAndThoseBehindAreNot() {
		Preview preview = panoruna.preview;
		assertEquals(3, preview.peaksCounter);
		assertEquals(500, preview.actualAltitude);
		assertEquals(0, preview.heading, 0.5);
		// East is 1500 − 500 = 1000 m above the viewer at about 14.3 km, and atan(1000 / 14300) ≈
		// 4.0°, inside the 3 to 5 window.
		assertTrue(preview.peakAngle[0] > 3 && preview.peakAngle[0] < 5);

		// The view gets a 1280 × 720 size before drawing, and xOffset is checked only after the
		// draw.
		preview.layout(0, 0, 1280, 720);
		preview.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
		assertNotEquals(-10000, preview.xOffset[0]);
		// −10000 marks a peak given no screen position. West and North lie outside the eastward
		// view, while East gets a real offset.
		assertEquals(-10000, preview.xOffset[1]);
		assertEquals(-10000, preview.xOffset[2]);
		// North, at about 11.1 km against about 14.3 km for East and West, is the nearest peak
		// even though it is not drawn.
		assertEquals("North", RunCalcPanoruna.nearestPeakDesc);
	}

	@Test
	public void sunPositionAndTimes() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// the March equinox, solar noon at 0° longitude
		assertEquals(40.0, RunCalcPanoruna.getSunElevationAzimuth(50, 0, 80, 12, 7, 0, true), 1.0);
		// At solar noon in the northern hemisphere the sun is due south, at azimuth 180, and near
		// 06:00 on the equinox it rises close to due east, at 90.
		assertEquals(180.0, RunCalcPanoruna.getSunElevationAzimuth(50, 0, 80, 12, 7, 0, false), 2.0);
		assertEquals(90.0, RunCalcPanoruna.getSunElevationAzimuth(50, 0, 80, 6, 7, 0, false), 5.0);
		// At midnight on the equinox the sun is 90 − 50 = 40° below the horizon, so any value
		// under −30 passes.
		assertTrue(RunCalcPanoruna.getSunElevationAzimuth(50, 0, 80, 0, 0, 0, true) < -30);

		// At 0° latitude and longitude in UTC, sunrise falls near 06:00 and sunset near 18:00, and
		// the patterns allow either neighbouring hour.
		assertTrue(RunCalcPanoruna.getSunriseSunsetTime(0, 0, true, false).matches("0[56]:\\d\\d"));
		assertTrue(RunCalcPanoruna.getSunriseSunsetTime(0, 0, false, false).matches("1[78]:\\d\\d"));
		assertEquals("--:--", RunCalcPanoruna.getSunriseSunsetTime(89, 0, true, false));
		assertEquals("--:--", RunCalcPanoruna.getSunriseSunsetTime(-89, 0, false, false));

		// Both results fit ids for headings 45° apart: 100 is nearest 90, which is id 2, and 350
		// is nearest 360, which wraps to id 0.
		assertEquals(2, RunCalcPanoruna.getClosestHeadingId(100));
		assertEquals(0, RunCalcPanoruna.getClosestHeadingId(350));
		// 7.8 agrees with the earth-curvature drop d²/2R over 10 km: 10000² / (2 × 6371000) ≈
		// 7.85.
		assertEquals(7.8, RunCalcPanoruna.getAltitudeHorizonCorrection(10), 0.1);
	}

	/**
	 * The options menu is built on a RoboMenu and an item is selected by id. Robolectric only
	 * records the started intent, so the target screen is then built separately.
	 */
	private Activity choose(int item, Class<? extends Activity> screen) {
		RoboMenu menu = new RoboMenu(panoruna);
		panoruna.onCreateOptionsMenu(menu);
		panoruna.onOptionsItemSelected(menu.findItem(item));
		assertEquals(screen.getName(), shadowOf(panoruna).getNextStartedActivity().getComponent().getClassName());
		assertTrue(panoruna.isFinishing());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
		return controller.get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only the next start
	 * that has not yet been read.
	 */
	private void backReturnsToPanoruna(Activity screen) {
		screen.onBackPressed();
		assertEquals(RunCalcPanoruna.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void compassMapAndPanoramaAndBack() {
		backReturnsToPanoruna(choose(1, RunCalcPanCompass.class));
		assertEquals(50.0, RunCalcPanCompass.actualLatitude, 1e-9);
		assertEquals(3, RunCalcPanCompass.peaksCounter);
		assertEquals("East", RunCalcPanCompass.peakDesc[0]);
	}

	@Test
	public void mapAndBack() {
		backReturnsToPanoruna(choose(2, RunCalcPanMap.class));
		assertEquals(20.0, RunCalcPanMap.actualLongitude, 1e-9);
		assertEquals(2, RunCalcPanMap.mapHornMode);
		assertEquals(0, RunCalcPanMap.mapHornHeading, 0.5);
	}

	@Test
	public void compassAndMapListenAgainWhenTheUserComesBack() throws Exception {
		// Each screen goes through pause, stop, restart, start and resume. Its view must still be
		// a registered sensor listener afterwards, so a listener dropped on pause or stop has to
		// be registered again.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ActivityController<RunCalcPanCompass> compass = Robolectric.buildActivity(RunCalcPanCompass.class).setup();
		compass.pause().stop().restart().start().resume();
		assertTrue(shadowOf(sensors).hasListener((SensorEventListener) Screens.get(compass.get(), "compassView")));
		ActivityController<RunCalcPanMap> map = Robolectric.buildActivity(RunCalcPanMap.class).setup();
		map.pause().stop().restart().start().resume();
		assertTrue(shadowOf(sensors).hasListener((SensorEventListener) Screens.get(map.get(), "widokMapy")));
	}

	@Test
	public void panoramaAndBack() {
		backReturnsToPanoruna(choose(3, RunCalcPanPanorama.class));
		// The panorama gets 90, the eastward direction the camera faces in setup, while the
		// preview's own heading field is asserted as 0 above.
		assertEquals(90, RunCalcPanPanorama.heading);
	}

	@Test
	public void peakInfoLeadsToWikiAndBack() {
		RunCalcPanoruna.showPeakInfo(panoruna, "East (1500 m)", "Peak east", "http://wiki.example/East", 50, 20, 500, 50, 20.2, 1500);
		AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Peak east", shadowOf(info).getMessage().toString());
		// The neutral button leads on to the wiki screen, with the peak's link stored in the
		// static wikiURL.
		info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://wiki.example/East", RunCalcPanWiki.wikiURL);
		assertEquals(RunCalcPanWiki.class.getName(), shadowOf(panoruna).getNextStartedActivity().getComponent().getClassName());
		backReturnsToPanoruna(Robolectric.buildActivity(RunCalcPanWiki.class).setup().get());
	}

	@Test
	public void backGoesToRunCalc() {
		panoruna.onBackPressed();
		assertEquals(RunCalc.class.getName(), shadowOf(panoruna).getNextStartedActivity().getComponent().getClassName());
		assertTrue(panoruna.isFinishing());
	}

	@Test
	public void distanceChooserAndCalibration() {
		RunCalcPanoruna.showDistanceKmOptions(panoruna);
		ShadowAlertDialog chooser = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Choose distance", chooser.getTitle().toString());
		chooser.clickOnItem(3);
		assertEquals(40, RunCalcPanoruna.customDistanceToPeak);

		// The panorama correction is 10 while calibration is switched on; the starting horizontal
		// view angle is then asserted as 66.0.
		RunCalc.userGPSPanorunaCorrection = 10;
		RoboMenu menu = new RoboMenu(panoruna);
		panoruna.onCreateOptionsMenu(menu);
		panoruna.onOptionsItemSelected(menu.findItem(5));
		assertTrue(RunCalcPanoruna.calibrationMode);
		assertEquals(66.0, RunCalcPanoruna.calibrationHorizontalViewAngle, 1e-9);
		// Item 5 is selected a second time and the correction is set back to 0, so the statics are
		// as other tests expect.
		panoruna.onOptionsItemSelected(menu.findItem(5));
		RunCalc.userGPSPanorunaCorrection = 0;
	}
}
