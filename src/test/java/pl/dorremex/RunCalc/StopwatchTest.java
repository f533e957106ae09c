/*
 * Robolectric tests that drive the RunCalcStopwatch view by the labels passed to onButtonDown and
 * feed it GPS fixes through makeUseOfNewLocation. Results are read from RunCalc's static fields
 * and from files in the app's file directory named after rsName, with "D", "C" and "N" prefixes
 * for the distance, coordinate and number files. The stopwatch ticks on its own thread, so tests
 * wait with Thread.sleep and move startTime back to stand for time run. Because all the state is
 * static, start resets it before each test and stop clears the running flag after.
 */
package pl.dorremex.RunCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stopwatch view (RunCalcStopwatch) driven through its buttons, with GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {

	RunCalc activity;
	RunCalcStopwatch stopwatch;

	@Before
	public void start() throws Exception {
		activity = Screens.start();
		RunCalc.userStopwatch = "5";	// a GPS mode's reset also clears the distance
		RunCalc.stopwatchReset();
		// An empty rsName makes the next Start open a new run file; every test starts silent and
		// with a zero speed limit, which speedLimitRejectsAJump raises only after Start.
		RunCalc.rsName = "";
		RunCalc.userSound = 0;
		RunCalc.stopwatchGPSSpeedLimit = 0;
		RunCalc.actualActivity = "Stopwatch";
		stopwatch = (RunCalcStopwatch) Screens.get(activity, "stopwatchCanvas");
	}

	@After
	public void stop() {
		// Mode "0" is restored and the running flag cleared because these fields are static and
		// would otherwise carry a running stopwatch into the next test.
		RunCalc.stopwatchRunning = false;
		RunCalc.userStopwatch = "0";
	}

	private List<String> lines(String file) throws Exception {
		// Files come from getFileStreamPath, the app's private file directory, one string per
		// line.
		return Files.readAllLines(activity.getFileStreamPath(file).toPath());
	}

	/**
	 * One fix at a fixed altitude of 140 m, passed to the activity as a new location would be;
	 * only latitude and longitude vary between calls.
	 */
	private void fix(double latitude, double longitude) throws Exception {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(140);
		activity.makeUseOfNewLocation(location);
	}

	@Test
	public void normalLapsGoToHistoryAndResetClears() throws Exception {
		RunCalc.userStopwatch = "0";
		stopwatch.onButtonDown("Start");
		Thread.sleep(150);
		stopwatch.onButtonDown("Lap");
		Thread.sleep(150);
		stopwatch.onButtonDown("Lap");
		stopwatch.onButtonDown("Stop");

		String run = RunCalc.rsName;
		// The run name is the date and time followed by a space and the mode digit, here "0".
		assertTrue(run, run.matches("\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d:\\d\\d 0"));
		List<String> laps = lines(run);
		assertEquals(2, laps.size());
		// The second lap came about 150 ms after the first, so it shows as "0:00:00," plus one
		// digit of tenths.
		assertTrue(laps.get(1), laps.get(1).matches("0:00:00,\\d"));

		stopwatch.onButtonDown("Reset");
		AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Reset only asks first; the positive button and a looper idle carry it out, clearing
		// rsName but leaving the run file on disk.
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RunCalc.stopwatchReset);
		assertEquals("", RunCalc.rsName);
		assertTrue(activity.getFileStreamPath(run).exists());
	}

	@Test
	public void gpsAutolapWritesDistanceAndCoordinatesThenGpx() throws Exception {
		RunCalc.userStopwatch = "5";
		RunCalc.userGPSAutostop = "1";
		RunCalc.stopwatchGPSAutolap = 100;
		RunCalc.userGPSGPXFilePath = RunCalc.getAppDir(activity);
		fix(50.0, 20.0);
		stopwatch.onButtonDown("Start");
		// Each step is 0.0003° of latitude, about 33.4 m, so five steps make about 0.1668 km; the
		// third fix, at about 100.1 m, is the first past the 100 m autolap and gives the lap line
		// with 50.0009.
		for (int i = 1; i <= 5; i++) {
			fix(50.0 + i * 0.0003, 20.0);
		}
		assertEquals(0.166, RunCalcStopwatch.actualDistance, 0.002);

		String run = RunCalc.rsName;
		assertTrue(run.endsWith(" 5"));
		List<String> distances = lines("D" + run);
		assertEquals(2, distances.size());
		assertTrue(distances.get(1), distances.get(1).matches("1\\d\\d m - "));
		assertTrue(lines("C" + run).toString(), lines("C" + run).get(1).matches("50\\.0009,20\\.0,100,"));

		stopwatch.onButtonDown("Stop");
		// After Stop the fourth canvas button reads GPX; pressing it writes one .gpx file whose
		// trkpt count equals mapGeoCounter.
		assertEquals("GPX", stopwatch.canvasButton[3]);
		stopwatch.onButtonDown("GPX");
		File[] gpx = new File(RunCalc.userGPSGPXFilePath).listFiles((dir, name) -> name.endsWith(".gpx"));
		assertEquals(1, gpx.length);
		String track = new String(Files.readAllBytes(gpx[0].toPath()));
		assertEquals(RunCalc.mapGeoCounter, track.split("<trkpt").length - 1);
	}

	@Test
	public void speedLimitRejectsAJump() throws Exception {
		RunCalc.userStopwatch = "5";
		RunCalc.userGPSAutostop = "1";
		RunCalc.stopwatchGPSAutolap = 1000;
		fix(50.0, 20.0);
		stopwatch.onButtonDown("Start");
		// The limit is set after Start; the next fix, under half a second later, adds about 11 m,
		// while the 0.1° jump after 600 ms (about 11 km) is refused, so the distance stays the
		// same.
		RunCalc.stopwatchGPSSpeedLimit = 16;
		fix(50.0001, 20.0);	// within half a second: too soon to judge the speed
		double walked = RunCalcStopwatch.actualDistance;
		assertTrue(walked > 0.01);
		Thread.sleep(600);
		fix(50.1, 20.0);
		assertEquals(walked, RunCalcStopwatch.actualDistance, 1e-9);
	}

	@Test
	public void swipeToTheMapPageStartsTheHeadingSensor() throws Exception {
		RunCalc.userStopwatch = "5";
		RunCalc.userGPSMapRotation = "1";
		RunCalc.stopwatchPage = 2;
		RunCalc.sManager = null;
		// Layout and one draw give the view its size, so the swipe from x 600 to x 100 turns page
		// 2 into page 3, which registers a heading listener on the new sManager.
		stopwatch.layout(0, 0, 720, 1280);
		stopwatch.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		stopwatch.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 100, 0));
		stopwatch.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));

		assertEquals(3, RunCalc.stopwatchPage);
		assertNotNull(RunCalc.sManager);
		assertFalse(shadowOf(RunCalc.sManager).getListeners().isEmpty());
		RunCalc.stopSensorListener(activity);
		assertNull(RunCalc.sManager);
	}

	/** The stopwatch thread ticks every 100 ms; moving the start back stands for time run. */
	private void runFor(int seconds) throws Exception {
		// startTime counts tenths of a second, so 61 s moves it back by 610; the 300 ms sleep
		// gives the thread a few ticks to notice.
		RunCalc.startTime -= seconds * 10L;
		Thread.sleep(300);
	}

	@Test
	public void intervalsSoundTheirEnds() throws Exception {
		// Every media source reports a 200 ms length, so the shadow player can start and finish
		// the stop sound.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
		RunCalc.userStopwatch = "0";
		RunCalc.userSound = 1;
		RunCalc.intervalSeconds = 60;
		RunCalc.breakSeconds = 30;
		RunCalc.intervalsCounter = 0;
		RunCalc.breaksCounter = 0;
		RunCalc.intervalsStartTime = 0;
		stopwatch.onButtonDown("Start");
		// After 61 s the first 60 s interval has ended: one break is counted and the stop sound
		// has started or finished; 30 s later the break ends and one interval is counted.
		runFor(61);
		assertEquals(1, RunCalc.breaksCounter);
		assertEquals(0, RunCalc.intervalsCounter);
		assertTrue(shadowOf(RunCalc.stopMP).getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED
				|| shadowOf(RunCalc.stopMP).getState() == org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
		runFor(30);
		assertEquals(1, RunCalc.intervalsCounter);
		RunCalc.intervalSeconds = 0;
		stopwatch.onButtonDown("Stop");
	}

	@Test
	public void ultraLapsByTimeAndGameTime() throws Exception {
		RunCalc.userStopwatch = "6";
		RunCalc.userGPSAutostop = "1";
		// A lap every 2 minutes: 121 s of running gives exactly one lap.
		RunCalc.stopwatchGPSAutolapMin = 2;
		fix(50.0, 20.0);
		stopwatch.onButtonDown("Start");
		assertEquals(0, RunCalc.stopwatchLapsCounter);
		runFor(121);
		assertEquals(1, RunCalc.stopwatchLapsCounter);
		stopwatch.onButtonDown("Stop");

		RunCalc.stopwatchReset();
		RunCalc.rsName = "";
		RunCalc.userStopwatch = "8";
		// With a handicap of 10 the game distance is 60 times the real distance times 1.1, and the
		// game time stays within 120 of 60 times the elapsed tenths.
		RunCalc.stopwatchGPSGameHandicap = 10;
		fix(50.0, 20.0);
		stopwatch.onButtonDown("Start");
		fix(50.001, 20.0);
		runFor(10);
		assertEquals(60 * (RunCalc.actualTime - RunCalc.startTime), RunCalc.gameTime, 60 * 2);
		assertEquals(60 * RunCalcStopwatch.actualDistance * 1.1, RunCalcStopwatch.gameDistance, 1e-9);
		stopwatch.onButtonDown("Stop");
	}

	@Test
	public void refereeBibNumbersGoToTheNumbersFile() throws Exception {
		RunCalc.userStopwatch = "3";
		stopwatch.onButtonDown("Start");
		stopwatch.onButtonDown("Lap");
		stopwatch.onButtonDown("Lap");
		// Digits typed after the laps are joined into numbers; "D" ends "12" and "U" ends "7",
		// giving two lines in the N file.
		stopwatch.onButtonDown("1");
		stopwatch.onButtonDown("2");
		stopwatch.onButtonDown("D");
		stopwatch.onButtonDown("7");
		stopwatch.onButtonDown("U");
		assertEquals(java.util.Arrays.asList("12", "7"), lines("N" + RunCalc.rsName));
		stopwatch.onButtonDown("Stop");
	}

	@Test
	public void targetModeShowsTheNextLapOfThePaceChart() throws Exception {
		android.view.View root = Screens.show(activity, "MENU_PACE_CHART", "paceChartFormShow");
		Screens.spinners(root).get(0).setSelection(0);
		Screens.spinners(root).get(1).setSelection(4);
		// A chart of 3:30:00 is 12600 s; over 42.195 km that is about 1493 s per 5 km, 0:24:53,
		// and 2986 s, 0:49:46, at 10 km, which reset in mode "2" loads as the next target.
		Screens.calculate(activity, root, null, "3", "30", "00");
		RunCalc.userStopwatch = "2";
		RunCalc.stopwatchReset();
		assertEquals("5 km - 0:24:53", RunCalcStopwatch.lapTargetNext);
		stopwatch.onButtonDown("Start");
		stopwatch.onButtonDown("Lap");
		assertEquals("10 km - 0:49:46", RunCalcStopwatch.lapTargetNext);
		stopwatch.onButtonDown("Stop");
	}

	@Test
	public void aRunningStopwatchResumesOnTheNextStart() throws Exception {
		RunCalc.userStopwatch = "0";
		stopwatch.onButtonDown("Start");
		stopwatch.onButtonDown("Lap");
		runFor(5);
		// The settings are saved while running; clearing the flag and sleeping stops the thread
		// before the static state is wiped and read back from the saved store.
		RunCalc.saveStopwatchSettingsRecordStore(activity);
		String run = RunCalc.rsName;
		// the app is closed while running: its state goes with the process
		RunCalc.stopwatchRunning = false;
		Thread.sleep(200);
		RunCalc.stopwatchReset();
		RunCalc.rsName = "";

		RunCalc.readStopwatchSettingsRecordStore(activity);
		assertTrue(RunCalc.stopwatchRunning);
		assertEquals(run, RunCalc.rsName);
		assertEquals(1, RunCalc.stopwatchLapsCounter);
		// Five seconds of running is 50 tenths, so the restored elapsed time is at least 50.
		assertTrue(RunCalc.elapsedTime >= 50);
		stopwatch.onButtonDown("Stop");
	}

	@Test
	public void countdownRestartsTheRunAndAutostopStopsIt() throws Exception {
		RunCalc.userStopwatch = "5";
		RunCalc.userGPSAutostop = "0";
		RunCalc.stopwatchGPSAutolap = 1000;
		RunCalc.userGPSCountdown = "0";
		// The countdown runs first: once it ends about 6 s in, the distance walked so far is
		// cleared while the stopwatch keeps running.
		RunCalc.stopwatchCountdown = true;
		fix(50.0, 20.0);
		stopwatch.onButtonDown("Start");
		fix(50.001, 20.0);
		assertTrue(RunCalcStopwatch.actualDistance > 0.1);
		runFor(6);
		assertFalse(RunCalc.stopwatchCountdown);
		assertEquals(0, RunCalcStopwatch.actualDistance, 1e-9);
		assertTrue(RunCalc.stopwatchRunning);

		Thread.sleep(300);
		fix(50.001001, 20.0);	// 0.1 m in 0.3 s: below the 3 km/h of autostop
		assertFalse(RunCalc.stopwatchRunning);
		assertTrue(RunCalc.stopwatchGPSAutostopStopped);
		// userGPSAutostop is not reset by start, so the value the other tests use is put back
		// here.
		RunCalc.userGPSAutostop = "1";
	}
}
