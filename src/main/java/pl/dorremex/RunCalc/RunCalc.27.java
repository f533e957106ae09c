package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class RunCalc extends Activity implements SensorEventListener {

	// Settings
	public static String userStopwatch = "0";
	public static String userGPSDistanceElevation = "0";
	public static boolean userInternetLapSend = false;
	public static boolean userMiles = false;
	public static int userSound = 0;

	// History record store name
	static String rsName = "";

	// Course
	static int paceChartArrayLength = 0;
	static String [] paceChartArray = new String [303];
	static int paceChartArrayHalfMarathon = 0;

	// Stopwatch
	protected static long startTime = 0;
	protected static long stopTime = 0;
	protected static long elapsedTime = 0;
	protected static long actualTime = 0;
	protected static long [] stopwatchLaps = new long [500];
	protected static int [] stopwatchNumbers = new int [500];
	protected static int [] stopwatchDistance = new int [500];
	protected static String [] stopwatchCoord = new String [500];

	// History Map
	protected static long [] timeGeo = new long [30000];
	protected static String [] mapGeo = new String [30000];
	protected static double [] distGeo = new double [30000];
	protected static int mapGeoCounter = 0;

	protected static int stopwatchLapsCounter = 0;
	protected static boolean stopwatchRunning = false;
	protected static boolean stopwatchReset = true;
	protected static boolean stopwatchCountdown = false;
	
	// Autolaps
	static int stopwatchGPSAutolap = 0;
	static int stopwatchGPSAutolapMin = 0;
	static int stopwatchGPSAutolapAct = 0;
	static boolean autoPlusLocked = false;
	static boolean sendingLastLap = false;

	// WakeLock held while a lap is being sent
	static PowerManager.WakeLock gpsWakeLock;

	/**
	 * Records one lap for the current stopwatch mode (userStopwatch "1" to "6"), appends it to the
	 * history files named from rsName, updates the lap strings in RunCalcStopwatch and, if
	 * enabled, sends the history. lastLap also saves the settings record store.
	 */
	protected static void stopwatchLap(boolean lastLap, Context context) {

		// WakeLock
		if (userStopwatch.equals("5") || userStopwatch.equals("6") ) {
			if (userInternetLapSend) {
				// In modes "5" and "6" with lap sending on, a full wake lock is taken here and
				// released only at the end of the send branch. An early return at the lap limit
				// leaves it held.
				PowerManager pWrManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				gpsWakeLock = pWrManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "RunCalc: gpsWakeLock");
				gpsWakeLock.acquire();
			}
		}
		
		// Number of Laps limit
		if (
				stopwatchLapsCounter == 400 && userStopwatch.equals("3")
				||
				stopwatchLapsCounter == 150 && !userStopwatch.equals("3") && !RunCalcStopwatch.stopLongitudeString.equals("360.000000") 
		) {

			// At the lap limit no lap is stored. In automatic GPS lap modes the autolap step is
			// raised instead, so later laps come less often.
			if (
					(userStopwatch.equals("5") && stopwatchGPSAutolap == 0 ||  userStopwatch.equals("6") && stopwatchGPSAutolapMin == 0)
					&&
					!autoPlusLocked
				) {
				increaseAutolapAct(context);
			}

			// The counter stays at the limit, so every later call returns here as well.
			return;
		} else {
			stopwatchLapsCounter++;
		}
		
		// Reset adjustments
		if ((userStopwatch.equals("4") || userStopwatch.equals("5") || userStopwatch.equals("6")) && stopwatchReset) {

			// Right after a reset in GPS modes the increment is undone, so the first recorded lap
			// takes index 0 as the start point. A start coordinate with time and distance 0 goes
			// into the map track.
			stopwatchLapsCounter -= 1;
			
			if (!RunCalcStopwatch.actualLatitudeString.equals("") && !RunCalcStopwatch.actualLongitudeString.equals("")) {
				// The index stops at 29999, so once the arrays are full the last slot is
				// overwritten rather than running past the end.
				if (mapGeoCounter < 29999) mapGeoCounter++;
				timeGeo [mapGeoCounter] = 0;
				mapGeo [mapGeoCounter] = RunCalcStopwatch.actualLatitudeString + "," + RunCalcStopwatch.actualLongitudeString + "," + Integer.toString(RunCalcStopwatch.printAltitudeM) + ",";
				distGeo [mapGeoCounter] = 0;
			}

		}

		// Countdown ends after the first lap
		if (stopwatchCountdown && stopwatchLapsCounter > 0) {
			stopwatchCountdown = false;
		}

		// Stopwatch laps - no GPS
		if (userStopwatch.equals("1")) {
			// Without GPS the lap time is the stopped span plus time stored from earlier runs. The
			// stopwatch is also marked as not running.
			stopwatchLaps[stopwatchLapsCounter] = stopTime - startTime + elapsedTime;
			stopwatchRunning = false;
		} else {

			// GPS stop
			if ((userStopwatch.equals("5") || userStopwatch.equals("6")) && !stopwatchRunning) {
				// When a GPS stopwatch has stopped, elapsedTime already holds the full time, so
				// the current clock is not used.
				stopwatchLaps[stopwatchLapsCounter] = elapsedTime;
			} else {
				stopwatchLaps[stopwatchLapsCounter] = actualTime - startTime + elapsedTime;
			}

		}
		
		// First Lap for GPS
		if ((userStopwatch.equals("4") || userStopwatch.equals("5") || userStopwatch.equals("6")) && stopwatchReset) {
			// The start point of a GPS session always has lap time 0.
			stopwatchLaps[0] = 0;
		}
		
		// Lap data
		RunCalcStopwatch.lapNumber = stopwatchLapsCounter;
		RunCalcStopwatch.lapTime = RunCalcMath.getElapsedTimeString(0, stopwatchLaps[stopwatchLapsCounter], false);
		
		// The interval needs one earlier lap, and the difference between intervals needs two.
		// Example: laps at 0, 300000 and 590000 give an interval of 290000 and a difference of
		// -10000 against the 300000 before it.
		if (stopwatchLapsCounter > 0) RunCalcStopwatch.lapInterval = RunCalcMath.getElapsedTimeString(stopwatchLaps[stopwatchLapsCounter - 1], stopwatchLaps[stopwatchLapsCounter], false);
		if (stopwatchLapsCounter > 1) RunCalcStopwatch.lapDiff = RunCalcMath.getElapsedTimeString(stopwatchLaps[stopwatchLapsCounter - 1 + 0] - stopwatchLaps[stopwatchLapsCounter - 2 + 0], stopwatchLaps[stopwatchLapsCounter + 0] - stopwatchLaps[stopwatchLapsCounter - 1 + 0], true);
		
		/* Lap data - lapTarget, lapTargetDiff, lapDistance */

		int lapChartAdjustment = 0;
		
		if (userStopwatch.equals("2")) {

			// Once the half marathon lap has passed, chart indexes shift back by one, because that
			// extra lap has no row of its own in paceChartArray.
			if (stopwatchLapsCounter >= paceChartArrayHalfMarathon && paceChartArrayHalfMarathon != 0) {
				lapChartAdjustment = 1;
			}

		}

		if (userStopwatch.equals("2") && stopwatchLapsCounter - lapChartAdjustment <= paceChartArrayLength) {
			// paceChartArray holds entry 0 first, then pairs of (target time, distance) per lap:
			// the distance of lap n is at 2n-1 and its target time at 2n. For lap 3 that is
			// indexes 5 and 6.
			RunCalcStopwatch.lapDistance = paceChartArray [(stopwatchLapsCounter - lapChartAdjustment) * 2 - 1] + " - ";
		}
		// The half marathon lap is labelled with this fixed text in place of the chart distance.
		if (userStopwatch.equals("2") && stopwatchLapsCounter == paceChartArrayHalfMarathon) {
			RunCalcStopwatch.lapDistance = "1/2 mar - ";
		}

		// Error handling if more laps than on pace chart
		if (userStopwatch.equals("2") && stopwatchLapsCounter - lapChartAdjustment > paceChartArrayLength) {
			RunCalcStopwatch.lapDistance = "";
		}

		if (userStopwatch.equals("2") && stopwatchLapsCounter + 1 - lapChartAdjustment <= paceChartArrayLength) {
			// Next lap preview: the distance at 2n+1 and the target time at 2n+2 of the following
			// chart row.
			RunCalcStopwatch.lapTargetNext = paceChartArray [(stopwatchLapsCounter - lapChartAdjustment) * 2 + 1] + " - " + paceChartArray [(stopwatchLapsCounter - lapChartAdjustment) * 2 + 2];
		}
		if (userStopwatch.equals("2") && stopwatchLapsCounter + 1 == paceChartArrayHalfMarathon) {
			// The half marathon label is paired with paceChartArray[0].
			RunCalcStopwatch.lapTargetNext = "1/2 mar - " + paceChartArray [0];
		}

		if (userStopwatch.equals("2") && stopwatchLapsCounter + 1 - lapChartAdjustment > paceChartArrayLength) {
			RunCalcStopwatch.lapTargetNext = "";
		}

		// Error handling if more laps than on pace chart
		if (userStopwatch.equals("2") && stopwatchLapsCounter - lapChartAdjustment <= paceChartArrayLength) {
			// Difference between the chart target time for this lap and the measured lap time. It
			// is shown only while the lap is inside the chart.
			RunCalcStopwatch.lapTargetDiff = RunCalcMath.getElapsedTimeString(RunCalcMath.getTimeLong(paceChartArray [(stopwatchLapsCounter - lapChartAdjustment) * 2]), stopwatchLaps[stopwatchLapsCounter], true);
		}

		// Stopwatch history save
		try {

			// Stopwatch and GPS
			FileOutputStream fileStopwatch = context.openFileOutput(RunCalc.rsName, Context.MODE_APPEND);
			// Every lap appends one line to rsName. In modes "2" to "6" one more line goes to the
			// "D", "N" or "C" file, so line k of each file belongs to the same lap.
			fileStopwatch.write((RunCalcStopwatch.lapTime + "\n").getBytes());
			fileStopwatch.close();

			// Course
			if (userStopwatch.equals("2")) {
				FileOutputStream fileCourse = context.openFileOutput("D" + RunCalc.rsName, Context.MODE_APPEND);
				fileCourse.write((RunCalcStopwatch.lapDistance + "\n").getBytes());
				fileCourse.close();
			}

			// Numbers
			if (userStopwatch.equals("3")) {
				FileOutputStream fileNumbers = context.openFileOutput("N" + RunCalc.rsName, Context.MODE_APPEND);
				// A lap with no number (0 or below) still writes an empty line, which keeps the
				// files aligned.
				fileNumbers.write(((stopwatchNumbers [stopwatchLapsCounter] > 0 ? Integer.toString(stopwatchNumbers [stopwatchLapsCounter]) : "") + "\n").getBytes());
				fileNumbers.close();
			}

			// GPS records
			if (userStopwatch.equals("4") || userStopwatch.equals("5") || userStopwatch.equals("6")) {
				
				// The distance is stored in whole metres, truncated from km. Example: 1.2345 km
				// becomes 1234.
				stopwatchDistance [ stopwatchLapsCounter ] = (int)(RunCalcStopwatch.actualDistance * 1000);

				if (stopwatchLapsCounter == 0) {
					stopwatchDistance [ stopwatchLapsCounter ] = 0;
				}

				// Elevation correction of the last lap distance
				if (userGPSDistanceElevation.equals("2") && stopwatchLapsCounter > 0) {
					// Only the distance of this lap is corrected, using the altitude saved at the
					// previous lap and the current altitude. The running total gets the difference
					// between the corrected and the flat lap length.
					RunCalcStopwatch.actualDistance += (RunCalcMath.getGeoDistanceCorrection((double)(stopwatchDistance [ stopwatchLapsCounter ] - stopwatchDistance [ stopwatchLapsCounter - 1 ]) / 1000, RunCalcMath.getAltitudeInt(stopwatchCoord [ stopwatchLapsCounter - 1 ]), RunCalcStopwatch.printAltitudeM) - ((double)(stopwatchDistance [ stopwatchLapsCounter ] - stopwatchDistance [ stopwatchLapsCounter - 1 ]) / 1000));
					stopwatchDistance [ stopwatchLapsCounter ] = (int)(RunCalcStopwatch.actualDistance * 1000);

				}

				// The coordinate is saved after the correction, because the next lap reads its
				// altitude from here.
				stopwatchCoord [ stopwatchLapsCounter ] = RunCalcStopwatch.actualLatitudeString + "," + RunCalcStopwatch.actualLongitudeString + "," + Integer.toString(RunCalcStopwatch.printAltitudeM) + ",";
				
				FileOutputStream fileGPS = context.openFileOutput("D" + RunCalc.rsName, Context.MODE_APPEND);
				String tmpString = Integer.toString(stopwatchDistance [ stopwatchLapsCounter ]) + " m - ";
				fileGPS.write((tmpString + "\n").getBytes());
				fileGPS.close();
				
				FileOutputStream fileGPSCoord = context.openFileOutput("C" + RunCalc.rsName, Context.MODE_APPEND);
				fileGPSCoord.write((stopwatchCoord [ stopwatchLapsCounter ] + "\n").getBytes());
				fileGPSCoord.close();

				// LastLap pace
				RunCalcStopwatch.lapPace="-";
				double actualPace=0;

				if (stopwatchLapsCounter > 0) {
					// The pace is worked out only when both time and distance went up since the
					// last lap, so there is no division by zero or a negative pace. Otherwise "-"
					// is shown.
					if (stopwatchLaps[stopwatchLapsCounter]>stopwatchLaps[stopwatchLapsCounter-1] && stopwatchDistance [ stopwatchLapsCounter ] > stopwatchDistance [ stopwatchLapsCounter - 1 ] ) {
						// The lap distance is passed in metres and the lap time in the same units
						// as stopwatchLaps.
						actualPace = RunCalcMath.getPaceMinutesLong(stopwatchDistance [ stopwatchLapsCounter ] - stopwatchDistance [ stopwatchLapsCounter - 1 ], stopwatchLaps[stopwatchLapsCounter] - (stopwatchLaps[stopwatchLapsCounter-1]), userMiles);
					}
				}

				if (actualPace > 0) {
					RunCalcStopwatch.lapPace = RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(actualPace), RunCalcMath.getPaceMinutesSec(actualPace), RunCalcMath.getPaceMinutesFra(actualPace), false, false, true);
				}

			    if (!userMiles) {
			    	RunCalcStopwatch.lapPace = RunCalcStopwatch.lapPace + " /km";
			    } else {
			    	RunCalcStopwatch.lapPace = RunCalcStopwatch.lapPace + " /mi";
			    }
				
			}

		} catch (Exception e) {}

		if (lastLap) {
			saveStopwatchSettingsRecordStore(context);
		}

		// Send history
		if (userInternetLapSend) {
			boolean ftpLogOut = false;

			// With automatic laps at step 20, the history is sent only every 4th lap. At step 40
			// it is sent every 2nd lap. The final lap is always sent. In other cases every lap is
			// sent.
			if (userStopwatch.equals("5") && stopwatchGPSAutolap == 0 && stopwatchGPSAutolapAct == 20) {

				if (stopwatchLapsCounter % 4 == 0 || sendingLastLap) {
					sendHistory(RunCalc.rsName, ftpLogOut, context);
				}

			} else

				if (userStopwatch.equals("5") && stopwatchGPSAutolap == 0 && stopwatchGPSAutolapAct == 40) {

					if (stopwatchLapsCounter % 2 == 0 || sendingLastLap) {
						sendHistory(RunCalc.rsName, ftpLogOut, context);
					}

				} else {
					sendHistory(RunCalc.rsName, ftpLogOut, context);				
				}

			if (userStopwatch.equals("5") || userStopwatch.equals("6") ) {
				// Releases the wake lock taken at the start of this call. It may be null if
				// sending was switched on after the lock would have been taken.
				if (gpsWakeLock != null) {
					gpsWakeLock.release();
				}
			}
		}

	}

	// Sounds
	static MediaPlayer clickMP;
	static MediaPlayer startMP;
	static MediaPlayer stopMP;
	static MediaPlayer lapMP;
	static MediaPlayer limitMP;
	static MediaPlayer courseMP;
	
	public static void playClick(Context context) {
		// Only the click sound can be muted by userSound. Start, stop, lap, limit and course
		// sounds always play.
		if (userSound == 0) {
			return;
		}
		// Each player is created once and reused. Calling start() again while it plays does not
		// begin a second copy of the sound.
		if (clickMP == null) {	
			clickMP = MediaPlayer.create(context, R.raw.click);
			clickMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
			clickMP.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
			clickMP.setScreenOnWhilePlaying(true);
		}
		
		clickMP.start();
	}

	public static void playStart(Context context) {
		if (startMP == null) {	
			startMP = MediaPlayer.create(context, R.raw.start);
			startMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
			startMP.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
			startMP.setScreenOnWhilePlaying(true);
		}
		
		startMP.start();
	}

	public static void playStop(Context context) {
		if (stopMP == null) {	
			stopMP = MediaPlayer.create(context, R.raw.stop);
			stopMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
			stopMP.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
			stopMP.setScreenOnWhilePlaying(true);
		}
		
		stopMP.start();
	}

	public static void playLap(Context context) {
		if (lapMP == null) {	
			lapMP = MediaPlayer.create(context, R.raw.lap);
			lapMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
			lapMP.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
			lapMP.setScreenOnWhilePlaying(true);
		}
		
		lapMP.start();
	}

	public static void playLimit(Context context) {
		if (limitMP == null) {	
			limitMP = MediaPlayer.create(context, R.raw.limit);
			limitMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
			limitMP.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
			limitMP.setScreenOnWhilePlaying(true);
		}
		
		limitMP.start();
	}

	public static void playCourse(Context context) {
		if (courseMP == null) {	
			courseMP = MediaPlayer.create(context, R.raw.course);
			courseMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
			courseMP.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
			courseMP.setScreenOnWhilePlaying(true);
		}
		
		courseMP.start();
	}

	public static void startMediaPlayer(MediaPlayer curMP, final Context context) {
		curMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
		curMP.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		curMP.setScreenOnWhilePlaying(true);
		
		try {
            // prepare() runs before the listener below is set. A synchronous prepare that succeeds
            // does not start playback through that listener.
            curMP.prepare();
        } catch (Exception exception) {}
		
		curMP.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
        		mediaPlayer.start();
            }
        });
	}

	

	/* Data file list */

	public static ArrayList<String> historyList;
	public static ArrayList<String> historyUserList;
	static int historyCounter = 0;

	public static ArrayList<String> mapsList;
	static int mapsCounter = 0;

	public static void loadHistoryArray(Context context) {
		historyCounter = 0;
		historyList = new ArrayList<String>();
		historyUserList = new ArrayList<String>();

		// listFiles() may return null, but Arrays.sort runs before the null check. A null result
		// throws here.
		File[] historyFiles = context.getFilesDir().listFiles();
		Arrays.sort(historyFiles);

		if (historyFiles != null) {
			for (File historyFile : historyFiles) {

				// History files are picked out by the "20" prefix of their names. The user list
				// drops the last 5 characters of each name. substring(0,2) throws on a file name
				// shorter than 2 characters.
				if (historyFile.getName().substring(0,2).equals("20")) {
					historyCounter++;
					historyList.add(historyFile.getName());
					historyUserList.add(historyFile.getName().substring(0, historyFile.getName().length() - 5));
				}

			}
		}

	}

	public static void loadMapsArray(Context context) {
		mapsCounter = 0;
		mapsList = new ArrayList<String>();

		File[] historyFiles = context.getFilesDir().listFiles();
		Arrays.sort(historyFiles);

		if (historyFiles != null) {
			for (File historyFile : historyFiles) {

				// Map files carry a "Map " prefix, and the list keeps the name without it.
				// substring(0,4) throws on names shorter than 4 characters.
				if (historyFile.getName().substring(0,4).equals("Map ")) {
					mapsCounter++;
					mapsList.add(historyFile.getName().substring(4));
					historyFile.getName();
				}

			}
		}

		mapFormFileDir = getAppDir(context);
	}

	/* Map Download */

	static EditText mapFormFileNameTF;
	static EditText mapFormNWLatitudeTF;
	static EditText mapFormNWLongitudeTF;
	static EditText mapFormSELatitudeTF;
	static EditText mapFormSELongitudeTF;
	static String  mapFormFileDir;

	static String mapRSName = "";
	static String mapRSNamePrev = "";

	public void saveMapSettingsRecordStore() {
		mapRSName = getMapRSName();
		if (!mapRSName.equals("")) {
			try {
				// The map is saved under the name without its directory. A file saved earlier
				// under the previous name is deleted first, so renaming the map leaves no leftover
				// file.
				if (!mapRSNamePrev.equals("")) getApplicationContext().deleteFile("Map " + mapRSNamePrev);
				FileOutputStream file = getApplicationContext().openFileOutput("Map " + mapRSName, Context.MODE_PRIVATE);
				// Line order is file name, NW latitude, NW longitude, SE latitude, SE longitude.
				// readMapSettingsRecordStore reads the lines back in this order.
				file.write((mapFormFileNameTF.getText().toString() + "\n").getBytes());
				file.write((mapFormNWLatitudeTF.getText().toString() + "\n").getBytes());
				file.write((mapFormNWLongitudeTF.getText().toString() + "\n").getBytes());
				file.write((mapFormSELatitudeTF.getText().toString() + "\n").getBytes());
				file.write((mapFormSELongitudeTF.getText().toString() + "\n").getBytes());
				file.close();
			} catch (Exception e) {}
		}
	}

	public static void readMapSettingsRecordStore(Context context) {
		try {
			FileInputStream input = context.openFileInput("Map " + mapRSNamePrev);
			DataInputStream clientRecordStoreInputStreamData = new DataInputStream(input);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientRecordStoreInputStreamData));
			boolean endOfFile = false;
			String data = "";
			int line = 0;
			while (!endOfFile) {
				data = in.readLine();
				if (data == null) {
					endOfFile = true;
				} else {
					line++;
					if (line == 1) mapFormFileNameTF.setText(data);
					if (line == 2) mapFormNWLatitudeTF.setText(data);
					if (line == 3) mapFormNWLongitudeTF.setText(data);
					if (line == 4) mapFormSELatitudeTF.setText(data);
					if (line == 5) mapFormSELongitudeTF.setText(data);
				}
			}
			clientRecordStoreInputStreamData.close();
		} catch (Exception e) {
			mapFormFileNameTF.setText("");
			mapFormNWLatitudeTF.setText("");
			mapFormNWLongitudeTF.setText("");
			mapFormSELatitudeTF.setText("");
			mapFormSELongitudeTF.setText("");
		}		
	}
	
	/**
	 * Returns the text after the last "/" in the file name field, or the whole text if it has no
	 * slash. Example: "maps/city/park" gives "park". A name ending with "/" gives "".
	 */
	public String getMapRSName() {

		boolean endName = false;

		String directoryName = mapFormFileNameTF.getText().toString();
		int slashAddress = -1;

		// Find the last slash in the file name
		while (endName == false) {
			if (directoryName.length() > slashAddress + 1 ) {
				if (directoryName.indexOf("/", slashAddress + 1) >= 0) {
					slashAddress = directoryName.indexOf("/", slashAddress + 1); 
				} else {
					endName = true;
				}
			} else {
				endName = true;
			}
		}

		if (slashAddress > -1) {
			directoryName = directoryName.substring(slashAddress + 1);
		}

		return directoryName;
	}

	static void runBrowserIntent(String urlBrowser, Context context) {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlBrowser));
		// NEW_TASK is needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
