package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class RunCalc extends Activity implements SensorEventListener {

	// --------------------- USING BUTTONS ---------------------

	static Button CMD_STOP;
	static Button CMD_RACE;
	static Button CMD_LAP;
	static Button CMD_CHANGE;
	static Button CMD_GPX;
	static Button CMD_SEND;

	// --------------------- USING USERS PREFERENCES ---------------------

	public static String userGPSCountdown = "1";
	public static String userGPSCourseOrder = "0";
	public static int userGPSGPXCounter = 0;
	public static String userGPSGPXFilePath = "";
	public static boolean userAuth;
	public static int userId;
	public static int userCode;
	public static boolean userMiles;
	public static int userSound;
	public static boolean userVibrator;

	// --------------------- RECORD ANALYSIS ---------------------

	EditText recordAnalysisFormHoursTF;
	EditText recordAnalysisFormMinutesTF;
	EditText recordAnalysisFormSecondsTF;

	Spinner recordAnalysisFormDistanceCG;

	// --------------------- STOPWATCH ---------------------

	public static String userStopwatch = "0";

	public static boolean stopwatchAddDistanceQuestion = false;

	public static boolean stopwatchSetTargetQuestion = true;

	public static boolean autolapSettingsSaved = true;

	public static long exitTime;

	static String[] paceChartArray = new String[303];

	static String[] countdownArray = new String[6];

	static String rsName = "";

	static int paceChartArrayLength = 0;

	protected static long startTime = 0;
	protected static long stopTime = 0;
	protected static long elapsedTime = 0;
	protected static long actualTime = 0;
	protected static long countdownTime = 0;

	protected static long gameTime = 0;

	protected static long[] stopwatchLaps = new long[500];
	protected static int[] stopwatchNumbers = new int[500];

	protected static int mapGeoCounter = 0;

	protected static int mapGeoInterval = 1;

	protected static int mapGeoIntervalCounter = 0;

	protected static int stopwatchLapsCounter = 0;

	protected static boolean stopwatchRunning = false;

	protected static boolean stopwatchReset = true;

	protected static boolean stopwatchChangeTime = false;

	protected static boolean stopwatchCountdown = false;

	protected static int mapTargetCounter = 0;

	protected static long mapTargetControlTime = 0;

	protected static int mapTargetSegment = 2;

	protected static int outOfSegmentCounter = 0;

	static int stopwatchGPSAutolapAct = 0;

	protected static boolean stopwatchGPSAutostopStopped = false;

	private static RunCalcStopwatch stopwatchCanvas;
	static boolean memoryFull = false;

	static String notificationDistance = "";

	// ---- intervals
	static int intervalSeconds = 0;
	static int breakSeconds = 0;
	static int intervalsCounter = 0;
	static int breaksCounter = 0;
	static long intervalsStartTime = 0;

	public int getWorldRecord(String _gender, double dist) {

		int wr = 0;
		String wrString = readWRFile(_gender, dist, false);

		if (!wrString.equals("")) {
			// Stored record strings are parsed to tenths of a second and divided by 10 to give
			// whole seconds; an empty string falls back to the built-in table.
			wr = (int) (RunCalcMath.getTimeLong(wrString) / 10);
		} else {
			wr = RunCalcMath.getWorldRecord(_gender, dist);
		}

		return wr;

	}

	public String getWorldRecordLabel(String _gender, double dist) {

		String wrString = readWRFile(_gender, dist, true);

		if (!wrString.equals("")) {
			return wrString;
		} else {
			return RunCalcMath.getWorldRecordLabel(_gender, dist);
		}

	}

	public double getWorldRecordIndex(String _gender, double dist,
			int resultHours, int resultMinutes, int resultSeconds) {

		return RunCalcMath.getTimeIndexPercent(RunCalcMath.getTotalSeconds(
				resultHours, resultMinutes, resultSeconds),
				getWorldRecord(_gender, dist));

	}

	public int getPersonalBest(double dist) {

		int pb = 0;
		String pbString = readPBFile(dist);

		if (!pbString.equals("")) {
			// A missing personal best gives 0, which setDefaultRecord treats as "leave the fields
			// as they are".
			pb = (int) (RunCalcMath.getTimeLong(pbString) / 10);
		} else {
			pb = 0;
		}

		return pb;

	}

	public void setDefaultRecord() {

		int _pb = 0;

		// Spinner positions 0, 1 and 2 stand for marathon, half marathon (21097.5 m) and 10 km;
		// other positions load nothing.
		if (recordAnalysisFormDistanceCG.getSelectedItemPosition() == 0)
			_pb = getPersonalBest(42195);
		if (recordAnalysisFormDistanceCG.getSelectedItemPosition() == 1)
			_pb = getPersonalBest(42195 / 2.0);
		if (recordAnalysisFormDistanceCG.getSelectedItemPosition() == 2)
			_pb = getPersonalBest(10000);

		if (_pb > 0) {
			recordAnalysisFormHoursTF.setText(Integer.toString(RunCalcMath
					.getHours(_pb)));
			recordAnalysisFormMinutesTF.setText(Integer.toString(RunCalcMath
					.getMinutes(_pb)));
			recordAnalysisFormSecondsTF.setText(Integer.toString(RunCalcMath
					.getSeconds(_pb)));
		}

	}

	protected static int getRedirId() {

		int _redirId = 0;
		if (userId > 0)
			_redirId = (userId + userCode + 41) * 41;
		return _redirId;

	}

	/**
	 * Only the listed characters are percent-encoded; all others, including non-ASCII, are copied
	 * unchanged.
	 */
	protected static String urlEncode(String n) {

		StringBuffer s = new StringBuffer();

		for (int i = 0; i < n.length(); i++) {

			char c;
			c = n.charAt(i);

			switch (c) {
			case ',':
				s.append("%2C");
				break;
			case ' ':
				s.append("%20");
				break;
			case '-':
				s.append("%2D");
				break;
			case '/':
				s.append("%2F");
				break;
			case ':':
				s.append("%3A");
				break;
			case '<':
				s.append("%3C");
				break;
			case '>':
				s.append("%3E");
				break;
			case '|':
				s.append("%7C");
				break;
			default:
				s.append(c);
				break;
			}

		}

		return s.toString();

	}

	protected static void runStopwatch(final Context fctx) {
		new Thread(new Runnable() {
			public void run() {

				Looper.prepare();

				while (stopwatchRunning) {
					// Time is kept in tenths of a second: currentTimeMillis divided by 100, so
					// 12345678 ms becomes 123456. Every startTime, elapsedTime and lap offset uses
					// this unit.
					actualTime = (System.currentTimeMillis()) / 100;
					if (actualTime >= startTime && elapsedTime >= 0) {
						setStopwatchLabels();
						// countdown
						if (stopwatchCountdown) {
							int interval = Integer.parseInt(countdownArray[Integer
									.parseInt(userGPSCountdown)]);
							// Running time in tenths is actualTime - startTime + elapsedTime;
							// dividing by 10 gives seconds, so 300 tenths with a 5 second interval
							// leaves a countdown of 5 - 30 = -25, clamped to 0.
							double tempTime = actualTime - startTime
									+ elapsedTime;
							countdownTime = interval
									- (int) (tempTime / 10d);

							// When the countdown ends, the timer restarts from zero and the
							// distance, laps and stored files under rsName are cleared, so the
							// real run starts here and not at the press of Start.
							if (countdownTime <= 0) {
								countdownTime = 0;
								startTime = (System.currentTimeMillis()) / 100;
								elapsedTime = 0;
								// reset distance and counters
								stopwatchCanvas.actualDistance = 0;
								mapGeoCounter = 0;
								stopwatchLapsCounter = 0;
								stopwatchReset = true;
								// clear resources
								try {
									fctx.deleteFile(rsName);
									fctx.deleteFile("D" + rsName);
									fctx.deleteFile("C" + rsName);
								} catch (Exception ex) {}
								// first lap
								stopwatchLap(true, fctx);
								if (userSound > 0)
									playStart(fctx);
								if (userVibrator)
									vibrate();
								stopwatchReset = false;
								stopwatchCountdown = false;

							}
						}
						// automatic lap
						if (userStopwatch.equals("6")) {
							double tempTime = actualTime - startTime
									+ elapsedTime;
							// An automatic lap fires each stopwatchGPSAutolapAct minutes: with 5,
							// lap one is due at 300 s, lap two at 600 s. Rechecking
							// stopwatchRunning keeps a lap from being added after Stop during this
							// tick.
							if (tempTime / 10d >= stopwatchGPSAutolapAct
									* (stopwatchLapsCounter + 1) * 60
									&& stopwatchRunning) {
								stopwatchLap(true, fctx);
								if (intervalSeconds == 0 && userSound == 2)
									playLap(fctx);
								if (userVibrator)
									vibrate();
							}
						}
						// course following check every 15 seconds
						if (mapTargetCounter > 1
								&& (userStopwatch.equals("5") || userStopwatch
										.equals("6"))) {
							double tempTime = actualTime - startTime
									+ elapsedTime;
							// Course following is checked at most once per 15 s of running time;
							// mapTargetControlTime stores the tick of the last check in tenths.
							if (tempTime / 10d >= mapTargetControlTime / 10d + 15) {
								mapTargetControlTime = actualTime - startTime
										+ elapsedTime;
								if (isMapTargetLost()
										&& intervalSeconds == 0
										&& userSound > 0
										&& !userGPSCourseOrder.equals("0")) {
									playCourse(fctx);
									if (userVibrator)
										vibrate();
								}
								// With course order "0" the warning is played at most three times,
								// counted by outOfSegmentCounter; other orders warn on every
								// check.
								if (isMapTargetLost()
										&& intervalSeconds == 0
										&& userSound > 0
										&& userGPSCourseOrder.equals("0")
										&& outOfSegmentCounter < 3) {
									playCourse(fctx);
									outOfSegmentCounter = outOfSegmentCounter + 1;
									if (userVibrator)
										vibrate();
								}
							}
						}
						// game time
						if (userStopwatch.equals("8")) {
							// Game time runs 60 times faster than the stopwatch, so one real
							// second counts as one game minute.
							gameTime = (actualTime - startTime + elapsedTime) * 60;
						}
						// intervals start counter
						if (intervalSeconds > 0) {
							double tempTime = actualTime - startTime
									+ elapsedTime - intervalsStartTime;

							// Each cycle is intervalSeconds plus breakSeconds. With 60 and 30,
							// start signals fall at 90, 180, 270 s after intervalsStartTime; the
							// counter advances once per cycle so each signal plays once.
							if (tempTime / 10d >= (intervalsCounter + 1)
									* (intervalSeconds + breakSeconds)) {
								intervalsCounter = intervalsCounter + 1;
								if (userSound > 0)
									playStart(fctx);
								if (userVibrator)
									vibrate();
							}
						}
						// intervals stop counter
						if (intervalSeconds > 0) {
							double tempTime = actualTime - startTime
									+ elapsedTime - intervalsStartTime;
							// Stop signals fall breakSeconds before each cycle ends: with 60 and
							// 30, at 60, 150, 240 s.
							if (tempTime / 10d >= (breaksCounter + 1)
									* (intervalSeconds + breakSeconds)
									- breakSeconds) {
								breaksCounter = breaksCounter + 1;
								if (userSound > 0)
									playStop(fctx);
								if (userVibrator)
									vibrate();
							}
						}
						// wait before next tick
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {}

					} else {
						stopwatchReset();
						return;
					}
				}

				// Only reached after the loop ends because stopwatchRunning went false.
				Looper.loop();

			}
		}).start();
	}

	protected static void setStopwatchLabels() {
		if (userStopwatch.equals("0") || userStopwatch.equals("2")
				|| userStopwatch.equals("3")
				|| userStopwatch.equals("4")
				|| userStopwatch.equals("5")
				|| userStopwatch.equals("6")) {
			stopwatchCanvas.printInt = RunCalcMath.getElapsedTimeArray(startTime,
					actualTime + elapsedTime);
			stopwatchCanvas.printInt2 = RunCalcMath.getElapsedTimeArray(
					startTime + stopwatchLaps[stopwatchLapsCounter], actualTime
							+ elapsedTime);
			stopwatchCanvas.lapActual = RunCalcMath.getElapsedTimeString(startTime
					+ stopwatchLaps[stopwatchLapsCounter], actualTime
					+ elapsedTime, false);
			// Element 0 of the time array is compared against 5; above that the stopwatch resets
			// itself, which caps how long one run can last.
			if (stopwatchCanvas.printInt[0] > 5) {
				stopwatchReset();
			}
		}
		if (userStopwatch.equals("1")) {
			// In mode "1" the big display shows the current lap and the small label the total, the
			// reverse of the other modes.
			stopwatchCanvas.printInt = RunCalcMath.getElapsedTimeArray(
					startTime + stopwatchLaps[stopwatchLapsCounter], actualTime
							+ elapsedTime);
			stopwatchCanvas.lapActual = RunCalcMath.getElapsedTimeString(startTime,
					actualTime + elapsedTime, false);
			if (stopwatchCanvas.printInt[0] > 5) {
				stopwatchReset();
			}
		}
		if (userStopwatch.equals("8")) {
			stopwatchCanvas.printInt = RunCalcMath.getElapsedTimeArray(
					startTime + stopwatchLaps[stopwatchLapsCounter], actualTime
							+ elapsedTime);
			if (stopwatchCanvas.printInt[0] > 5) {
				stopwatchReset();
			}
		}
	}

	protected static void stopwatchReset() {
		rsName = "";
		stopwatchRunning = false;
		stopwatchReset = true;
		stopwatchCountdown = false;
		startTime = 0;
		stopTime = 0;
		elapsedTime = 0;
		mapTargetControlTime = 0;
		// The lap array is replaced rather than cleared; it holds lap offsets in tenths from
		// startTime and has room for 500 entries.
		stopwatchLaps = new long[500];
		stopwatchLapsCounter = 0;
		intervalsCounter = 0;
		breaksCounter = 0;
		intervalsStartTime = 0;
		// labels
		stopwatchCanvas.printInt = RunCalcMath.getElapsedTimeArray(0, 0);
		stopwatchCanvas.printInt2 = RunCalcMath.getElapsedTimeArray(0, 0);
		stopwatchCanvas.lapActual = "0:00:00,0";
		stopwatchCanvas.lapNumber = 0;
		stopwatchCanvas.lapDistance = "";
		stopwatchCanvas.lapTime = "";
		stopwatchCanvas.lapInterval = "";
		stopwatchCanvas.lapDiff = " ";
		stopwatchCanvas.lapTargetNext = "";
		stopwatchCanvas.lapTargetDiff = " ";
		// In mode "2" the first target shown comes from entries 1 and 2 of the pace chart, and
		// only when it has been loaded.
		if (userStopwatch.equals("2") && paceChartArrayLength > 0)
			stopwatchCanvas.lapTargetNext = paceChartArray[1] + " - "
					+ paceChartArray[2];
		else
			stopwatchCanvas.lapTargetNext = "";
		if (userStopwatch.equals("3")) {
			stopwatchCanvas.numberRowIndex = 0;
			stopwatchCanvas.numberLapTop = 1;
			stopwatchCanvas.numberCursorPosition = 1;
			stopwatchCanvas.numberActual = 0;
			stopwatchNumbers = new int[500];
		}
		if (userStopwatch.equals("4") || userStopwatch.equals("5")
				|| userStopwatch.equals("6") || userStopwatch.equals("8")) {
			stopwatchCanvas.actualDistance = 0;
			stopwatchCanvas.printDistance = 0;
			if (userStopwatch.equals("8")) {
				stopwatchCanvas.gameDistance = 0;
				stopwatchCanvas.printGameDistance = 0;
			}
			if (!userMiles)
				notificationDistance = "  0.0 km";
			else
				notificationDistance = "  0.0 mi";
			mapGeoCounter = 0;
			stopwatchGPSAutostopStopped = false;
		}
		stopwatchAddDistanceQuestion = false;

		stopwatchSetTargetQuestion = true;
		stopwatchCanvas.canvasButton[0] = "Start";

		stopwatchCanvas.canvasButton[1] = "";

		stopwatchCanvas.canvasButton[2] = "";

		stopwatchCanvas.canvasButton[3] = "";
		if (userStopwatch.equals("5")) {

			stopwatchCanvas.canvasButton[1] = "Autolap";

			stopwatchCanvas.canvasButton[2] = "Limit";

			stopwatchCanvas.canvasButton[3] = "Map";

		}

		if (userStopwatch.equals("6")) {

			stopwatchCanvas.canvasButton[1] = "AutolapMin";

			stopwatchCanvas.canvasButton[2] = "Limit";

			stopwatchCanvas.canvasButton[3] = "Map";

		}

		if (userStopwatch.equals("8")) {

			stopwatchCanvas.canvasButton[1] = "GameHandicap";

			stopwatchCanvas.canvasButton[2] = "Limit";

		}

		// game time

		gameTime = 0;

		if (userStopwatch.equals("4") || userStopwatch.equals("5")) {
			stopwatchCanvas.removeCommand(CMD_GPX);
		}
		if (userStopwatch.equals("5") || userStopwatch.equals("6")) {
			stopwatchGPSAutolapAct = 0;
			setAutolapAct(false);
		}
		if (userAuth)
			stopwatchCanvas.removeCommand(CMD_SEND);
		stopwatchCanvas.addCommand(CMD_CHANGE);
		if (userStopwatch.equals("3")) {
			stopwatchCanvas.addCommand(CMD_RACE);
			stopwatchCanvas.runnerInfo = false;
		}
		userGPSGPXCounter = 0;
		mapGeoInterval = 1;
		mapGeoIntervalCounter = 0;
		mapTargetSegment = 2;
		outOfSegmentCounter = 0;
	}

	/**
	 * Start also resumes after Stop: when stopwatchReset is false the earlier run keeps its rsName
	 * and elapsedTime, and startTime is simply moved to now.
	 */
	protected static void stopwatchStart(Context context) {

		if (stopwatchReset) {

			// A new run is refused while memoryFull is set; resuming is still allowed.
			if (memoryFull)
				return;

			stopwatchChangeTime = false;
			
			try { 
				// The storage name is made from the date, time and mode, and only when empty, so a
				// resumed run keeps writing to the same files.
				if (rsName.equals("")) rsName = getDateTimeString() + " " + userStopwatch;
			} catch (Exception ex) {}

		}

		setAutolapAct(false);

		startTime = (System.currentTimeMillis()) / 100;
		actualTime = (System.currentTimeMillis()) / 100;
		// Lap 0 is at offset 0, so the current-lap label matches the total until the first lap.
		stopwatchLaps[0] = 0;
		// GPS modes take a starting lap only for a new run, not after resuming or returning from
		// exitTime.
		if ((userStopwatch.equals("4") || userStopwatch.equals("5") || userStopwatch
				.equals("6")) && stopwatchReset && exitTime == 0)
			stopwatchLap(false, context);
		if (stopwatchReset && exitTime == 0 && !autolapSettingsSaved)
			saveStopwatchAutolapSettings(context);
		// exitTime is cleared after the checks above so it affects only the first start after a
		// return.
		exitTime = 0;
		stopwatchRunning = true;
		stopwatchReset = false;
		// The thread is started after stopwatchRunning is set true; otherwise its loop would end
		// at once.
		runStopwatch(context);

		if (userStopwatch.equals("4") || userStopwatch.equals("5")) {
			stopwatchCanvas.removeCommand(CMD_GPX);
			stopwatchGPSAutostopStopped = false;
		}

		if (userStopwatch.equals("0") || userStopwatch.equals("2")
				|| userStopwatch.equals("3") || userStopwatch.equals("4")) {

			stopwatchCanvas.canvasButton[0] = "Lap";

			stopwatchCanvas.canvasButton[1] = "Stop";

			stopwatchCanvas.canvasButton[2] = "";

			stopwatchCanvas.canvasButton[3] = "";

		} else {

			stopwatchCanvas.canvasButton[0] = "Stop";

			stopwatchCanvas.canvasButton[1] = "";

			stopwatchCanvas.canvasButton[2] = "";

			stopwatchCanvas.canvasButton[3] = "";
			if (userStopwatch.equals("5") || userStopwatch.equals("6")) {
				stopwatchCanvas.canvasButton[1] = "Map";

				stopwatchCanvas.canvasButton[2] = "Sound";

				stopwatchCanvas.canvasButton[3] = "Limit";

				stopwatchCanvas.gpxResult = "";
			}
		}
		if (userAuth)
			stopwatchCanvas.addCommand(CMD_SEND);
		stopwatchCanvas.removeCommand(CMD_CHANGE);
		if (userStopwatch.equals("3"))
			stopwatchCanvas.removeCommand(CMD_RACE);
		saveStopwatchSettingsRecordStore(context);
	}

	protected static void stopwatchStop(Context context) {
		// The stop time is the last tick from the timer thread, not the clock now, so the shown
		// time and the stored total agree.
		stopTime = actualTime;
		if (userStopwatch.equals("1"))
			stopwatchLap(false, context);
		// Time since the last start is added to elapsedTime so the next Start can resume from it.
		elapsedTime = elapsedTime + stopTime - startTime;
		stopwatchRunning = false;
		stopwatchCanvas.removeCommand(CMD_STOP);
		stopwatchCanvas.removeCommand(CMD_SEND);
		if (userStopwatch.equals("0") || userStopwatch.equals("2")
				|| userStopwatch.equals("3") || userStopwatch.equals("4"))
			stopwatchCanvas.removeCommand(CMD_LAP);

		stopwatchCanvas.canvasButton[0] = "Start";

		if (userStopwatch.equals("8")
				&& stopwatchCanvas.gameDistance >= 42.195)
			stopwatchCanvas.canvasButton[0] = "";

		stopwatchCanvas.canvasButton[1] = "Reset";

		if (userStopwatch.equals("5") || userStopwatch.equals("6")) {

			stopwatchCanvas.canvasButton[2] = "Map";
			if (userGPSGPXFilePath.length() > 0)
				stopwatchCanvas.canvasButton[3] = "GPX";
		}

		if (userAuth)
			stopwatchCanvas.addCommand(CMD_SEND);
		if (userStopwatch.equals("3"))
			stopwatchCanvas.runnerInfo = false;
		// stop location
		if (userStopwatch.equals("5") || userStopwatch.equals("6")
				|| userStopwatch.equals("8")) {
			stopwatchCanvas.stopLatitudeString = stopwatchCanvas.actualLatitudeString;
			stopwatchCanvas.stopLongitudeString = stopwatchCanvas.actualLongitudeString;
			stopwatchCanvas.stopAltitudeString = stopwatchCanvas.actualAltitudeString;
		}
		saveStopwatchSettingsRecordStore(context);
	}
	
}
