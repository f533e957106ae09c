package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class RunCalc extends Activity implements SensorEventListener {
	
	//APP properties
	public static Activity activity = null;
	public static Activity prevActivity = null;
	public static long exitTime = 0;
	
		//User select
	public static boolean userMiles = false;
	public static String userStopwatch = "0";
	public static String userLang = "EN";
	public static String userStopwatchInitial = "0";
	public static String historyType;
	public static boolean stopwatchAddDistanceQuestion = false;
	static String notificationDistance = "";
	static String rsName = "";
	
	//Actual Time
	protected static long startTime = 0;
	protected static long elapsedTime = 0;
	protected static long actualTime = 0; 	// = System.currentTimeMillis() / 100 (tenths of a second)
	
	//MAP
	public static String actualActivity = RunCalcLabel.getText("MENU_SETTINGS", userLang);
	protected static long[] stopwatchLaps = new long[500];
	protected static int[] stopwatchNumbers = new int[500];
	protected static int[] stopwatchDistance = new int[500];
	protected static String[] stopwatchCoord = new String[500];
	
	protected static long [] timeGeo = new long[30000];
	protected static String [] mapGeo = new String[30000];
	protected static double [] distGeo = new double[30000];
	protected static int mapGeoCounter = 0;
	
	protected static int stopwatchLapsCounter = 0;
	protected static boolean stopwatchRunning = false;
	protected static boolean stopwatchReset = true;

	//GPS AUTOLAP
	static int stopwatchGPSAutolap = 0;
	static int stopwatchGPSAutolapMin = 0;
	static int stopwatchGPSAutolapAct = 0;
	protected static double stopwatchGPSSpeedLimit = 0;
	public static boolean autolapSettingsSaved = true;
	
	static String resumedLatitudeString="";
	static String resumedLongitudeString="";

	public static void showMap(Context context, boolean else_){
		// Unsaved autolap settings are written before switching screens so they are not lost.
		if (autolapSettingsSaved == false){
			saveStopwatchAutolapSettings(context);
		}
		
		setActivityInfo(true, context);
		
		RunCalc.actualActivity = RunCalcLabel.getText("CMD_MAP", userLang);
		prevActivity = activity;
		Intent show = prevActivity.getIntent();
		// The current activity is restarted with its own intent, finishing the old one first when
		// else_ is set.
		if(else_) prevActivity.finish();
		prevActivity.startActivity(show);
	}

	public static void readStopwatchSettingsRecordStore(Context context) {
		try{
			String historyFile = "";
			long storage = 0;
			boolean eof = false;
			int recread = 0;
			FileInputStream fin = context.openFileInput("RunCalcStopwatchSettings");
			DataInputStream respIn = new DataInputStream(fin);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(respIn));
				
			while (!eof){
			    String strResp = myReader.readLine();
			    if (strResp == null) {
			        eof = true;
			    } else {
			    	recread += 1;
			    	if (recread == 1) historyFile = strResp;
				    // The settings file holds three lines in order: history file name, exit time
				    // in tenths of a second (0 if the stopwatch was stopped), stored elapsed time.
				    if (recread == 2) exitTime = Long.parseLong(strResp);
				    if (recread == 3) storage = Long.parseLong(strResp);
			    }
			}
			respIn.close();
			
			//check last time of exit
			actualTime = System.currentTimeMillis()/100;
			// An exit time later than now means the clock went backwards; the saved state is
			// ignored and the settings file kept.
			if(exitTime > actualTime) {
				exitTime = 0;
				return;
			}
			// The settings file is deleted before the history is read, so a failed restore is not
			// retried on the next start; a successful restore writes it back below.
			context.deleteFile("RunCalcStopwatchSettings");
			
			FileInputStream fs = context.openFileInput(historyFile);
			historyType = historyFile.substring(historyFile.length()-1); // last character of the file name is the stopwatch type
			DataInputStream disF = new DataInputStream(fs);
			DataInputStream disN = new DataInputStream(fs);
			DataInputStream disC = new DataInputStream(fs);
			BufferedReader myReaderF = new BufferedReader(new InputStreamReader(respIn));
			BufferedReader myReaderN = new BufferedReader(new InputStreamReader(respIn));
			BufferedReader myReaderC = new BufferedReader(new InputStreamReader(respIn));
			
			// Only history of the currently selected stopwatch type with a nonzero stored time is
			// restored; otherwise exitTime is cleared so nothing resumes.
			if (historyType.equals(userStopwatch) && storage > 0) { //this stopwatch can be resumed

				if (historyType.equals("4") || historyType.equals("5") || historyType.equals("6")){
					FileInputStream resps = context.openFileInput("D"+historyFile);
					disF = new DataInputStream(resps);
					myReaderF = new BufferedReader(new InputStreamReader(disF));
				}
				if (historyType.equals("3")){
					FileInputStream resps = context.openFileInput("N"+historyFile);
					disN = new DataInputStream(resps);
					myReaderN = new BufferedReader(new InputStreamReader(disN));
				}
				if (historyType.equals("4") || historyType.equals("5") || historyType.equals("6")){
					FileInputStream resps = context.openFileInput("C"+historyFile);
					disC = new DataInputStream(resps);
					myReaderC = new BufferedReader(new InputStreamReader(disC));
				}
				
				stopwatchLaps[0] = 0;
				stopwatchLapsCounter = 0;
				// GPS types start at -1 so the first history line fills slot 0, which is then the
				// starting point with its own distance and coordinates.
				if (historyType.equals("4") || historyType.equals("5") || historyType.equals("6")) stopwatchLapsCounter = -1;
				mapGeoCounter=0;
				eof = false;
				DataInputStream dis = new DataInputStream(fs);
				myReader = new BufferedReader(new InputStreamReader(dis));
				while (!eof)
				{
				    String strResp = myReader.readLine();
				    if (strResp == null) {
				        eof = true;
				    } else {
				    	// Each history line takes the next slot; the lap arrays hold 500 entries
				    	// and the map arrays 30000, and more lines throw, which aborts the restore
				    	// silently.
				    	stopwatchLapsCounter+=1;
						stopwatchLaps[stopwatchLapsCounter] = RunCalcMath.getTimeLong(strResp);
						if (historyType.equals("3")){
							// The number file is read line for line alongside the history; a
							// missing or empty line counts as number 0.
							String strNumber = myReaderN.readLine();
							if (strNumber == null) strNumber = "";
							if (!strNumber.equals("")) stopwatchNumbers[stopwatchLapsCounter] = Integer.parseInt(strNumber);
							else stopwatchNumbers[stopwatchLapsCounter] = 0;

							// With more than five laps the shown number list starts four laps
							// before the last one.
							if (stopwatchLapsCounter > 5){
								RunCalcStopwatch.numberLapTop = stopwatchLapsCounter-4;
								RunCalcStopwatch.numberActual = stopwatchNumbers[stopwatchLapsCounter-4];
							}
							else RunCalcStopwatch.numberActual = stopwatchNumbers[1];
						}
						
						if (historyType.equals("4") || historyType.equals("5") || historyType.equals("6")){
							String strCoordinates = myReaderC.readLine();
							stopwatchCoord[stopwatchLapsCounter] = strCoordinates;
							
							String strDistance = myReaderF.readLine();
							// Each distance line starts with the distance in meters followed by a
							// space; a line without a space throws and ends the restore.
							stopwatchDistance[stopwatchLapsCounter] = Integer.parseInt(strDistance.substring(0,strDistance.indexOf(" ")));

							// Only laps with both latitude and longitude are put on the map, so
							// mapGeoCounter can stay below stopwatchLapsCounter.
							if(!RunCalcMath.getLatitudeString(stopwatchCoord[stopwatchLapsCounter]).equals("") && !RunCalcMath.getLongitudeString(stopwatchCoord[stopwatchLapsCounter]).equals("")){
								mapGeoCounter+=1;
								mapGeo[mapGeoCounter] = stopwatchCoord[stopwatchLapsCounter];
								// Meters are cut to a whole number and turned into kilometers:
								// 2534 becomes 2.534.
								distGeo[mapGeoCounter] = (int)(((double)stopwatchDistance[stopwatchLapsCounter])/1.) /1000.;
								timeGeo[mapGeoCounter] = stopwatchLaps[stopwatchLapsCounter];
							}
						}
				    }
				}
				fs.close();
				if (historyType.equals("4") || historyType.equals("5") || historyType.equals("6")) disF.close();
				if (historyType.equals("3")) disN.close();
				if (historyType.equals("4") || historyType.equals("5") || historyType.equals("6")) disC.close();
				
				userStopwatchInitial = userStopwatch;
				rsName = historyFile;
				actualTime = System.currentTimeMillis()/100;
				// A running stopwatch resumes by adding the time spent closed: exit at 1000, now
				// 1600, stored 300 gives 900 tenths.
				if(exitTime>0) elapsedTime =  actualTime + storage - exitTime;
				else elapsedTime = storage;
				RunCalcStopwatch.printInt = RunCalcMath.getElapsedTimeArray(0, elapsedTime);
				
				// Stopwatch type 1 shows the last lap's interval instead of the total time.
				if (userStopwatch.equals("1") && stopwatchLapsCounter > 0){
					RunCalcStopwatch.printInt = RunCalcMath.getElapsedTimeArray(stopwatchLaps[stopwatchLapsCounter-1], stopwatchLaps[stopwatchLapsCounter]);
				}
				
				RunCalcStopwatch.lapNumber = stopwatchLapsCounter;
				RunCalcStopwatch.lapTime = RunCalcMath.getElapsedTimeString(0,stopwatchLaps[stopwatchLapsCounter], false);
				RunCalcStopwatch.lapActual = RunCalcMath.getElapsedTimeString(stopwatchLaps[stopwatchLapsCounter],elapsedTime, false);
				if (userStopwatch.equals("1")) RunCalcStopwatch.lapActual = RunCalcMath.getElapsedTimeString(0,stopwatchLaps[stopwatchLapsCounter], false);
				if (stopwatchLapsCounter > 0) RunCalcStopwatch.lapInterval = RunCalcMath.getElapsedTimeString(stopwatchLaps[stopwatchLapsCounter-1], stopwatchLaps[stopwatchLapsCounter], false);
				// The difference compares the last lap's length with the one before, so it needs
				// at least two laps.
				if (stopwatchLapsCounter > 1) RunCalcStopwatch.lapDiff = RunCalcMath.getElapsedTimeString(stopwatchLaps[stopwatchLapsCounter-1]-stopwatchLaps[stopwatchLapsCounter-2],stopwatchLaps[stopwatchLapsCounter+0]-stopwatchLaps[stopwatchLapsCounter-1], true);
				if (userStopwatch.equals("4") || userStopwatch.equals("5") || userStopwatch.equals("6")){
					RunCalcStopwatch.actualDistance  = (double)stopwatchDistance[stopwatchLapsCounter] / 1000;
					if(userMiles){
						// Distance is turned into miles with 1609 meters per mile and cut, not
						// rounded, to two decimals: 5 km gives 3.1 mi.
						RunCalcStopwatch.printDistance  = ((double)((int)(RunCalcStopwatch.actualDistance * 100 * 1000/1609.)))/100;
						notificationDistance = "  "+Double.toString(RunCalcStopwatch.printDistance)+" mi";
					}
					else {
						RunCalcStopwatch.printDistance  = ((double)((int)(RunCalcStopwatch.actualDistance * 100)))/100;
						notificationDistance = "  "+Double.toString(RunCalcStopwatch.printDistance)+" km";
					}
					RunCalcStopwatch.lapPace = "-";
					// Pace is computed only when both time and distance grew in the last lap, so
					// no division by a zero or negative step; otherwise "-" stays.
					if (stopwatchLapsCounter > 0 && stopwatchLaps[stopwatchLapsCounter] > stopwatchLaps[stopwatchLapsCounter-1] && stopwatchDistance[stopwatchLapsCounter] > stopwatchDistance[stopwatchLapsCounter-1]){
						double expectedTime = RunCalcMath.getPaceMinutesLong(stopwatchDistance[stopwatchLapsCounter]-stopwatchDistance[stopwatchLapsCounter-1], stopwatchLaps[stopwatchLapsCounter]-stopwatchLaps[stopwatchLapsCounter-1], userMiles);
						if(expectedTime>0) RunCalcStopwatch.lapPace = RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(expectedTime), RunCalcMath.getPaceMinutesSec(expectedTime), RunCalcMath.getPaceMinutesFra(expectedTime), false, false, true);
					}
					if(userMiles) RunCalcStopwatch.lapPace += " /mi";
					else RunCalcStopwatch.lapPace += " /km";
				}
				
				stopwatchGPSAutolapAct = 0; //reset counter for Autolap
				setAutolapAct(true);
				
				// Only a stopwatch that was running when the app closed starts again; a stopped
				// one is restored paused.
				if (exitTime > 0) {
					stopwatchStart(context);
					setIntervalCounters();
					
					if (userStopwatch.equals("4") || userStopwatch.equals("5") || userStopwatch.equals("6")){
						stopwatchAddDistanceQuestion = true;
						resumedLatitudeString = RunCalcMath.getLatitudeString(stopwatchCoord[stopwatchLapsCounter]);
						resumedLongitudeString = RunCalcMath.getLongitudeString(stopwatchCoord[stopwatchLapsCounter]);
					}
				}
				// The restored state is written straight back so the settings file exists again
				// after being deleted above.
				if (storage > 0) {
					stopwatchReset = false;
					setIntervalCounters();
					saveStopwatchSettingsRecordStore(context);
				}
			}
			else exitTime = 0;
			
		} catch (Exception e) { }
	}

	public static void saveStopwatchSettingsRecordStore(Context context) {
		// Nothing is saved after a reset, which leaves no settings file and nothing to resume.
		if (!stopwatchReset){
			try{
				context.deleteFile("RunCalcStopwatchSettings");
			} catch (Exception e) { }

			try{
				FileOutputStream fs = context.openFileOutput("RunCalcStopwatchSettings", Context.MODE_PRIVATE);
				fs.write((rsName+"\n").getBytes());
				// A zero exit time marks a stopwatch that was stopped on exit.
				fs.write(((stopwatchRunning ? Long.toString(actualTime) : "0")+"\n").getBytes());
				String elapsed = "";
				if(stopwatchRunning) {
					// Current elapsed time for a running stopwatch, in tenths of a second;
					// startTime and actualTime share that unit.
					elapsed = Long.toString(actualTime + elapsedTime - startTime);
					if(elapsed.equals("0")) elapsed = "1"; //a running stopwatch never stores 0
				}
				else elapsed = Long.toString(elapsedTime);
				fs.write((elapsed+"\n").getBytes());
				fs.close();
			
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Types 5 and 6 save their autolap value plus the speed limit, type 8 only the speed limit;
	 * other types save nothing and leave autolapSettingsSaved as it is.
	 */
	public static void saveStopwatchAutolapSettings(Context context){
		if (userStopwatch.equals("5")){
		       	try {
		            context.deleteFile("RunCalcGPSSettingsAutolapM");
		            context.deleteFile("RunCalcGPSSettingsLimit");
		            FileOutputStream fs = context.openFileOutput("RunCalcGPSSettingsAutolapM",Context.MODE_PRIVATE);		            
		            fs.write(Integer.toString(stopwatchGPSAutolap).getBytes());
		            fs.close();
		            
		            fs = context.openFileOutput("RunCalcGPSSettingsLimit",Context.MODE_PRIVATE);
					// The speed limit is stored as a whole number, dropping any fraction.
					fs.write(Integer.toString((int)stopwatchGPSSpeedLimit).getBytes());
					fs.close();
		        } catch (Exception e) { }
		        autolapSettingsSaved = true;
		}
		if (userStopwatch.equals("6")){
			try {
		        context.deleteFile("RunCalcGPSSettingsAutolapMin");
		        context.deleteFile("RunCalcGPSSettingsLimit");
		        FileOutputStream fs = context.openFileOutput("RunCalcGPSSettingsAutolapMin",Context.MODE_PRIVATE);		        
		        fs.write(Integer.toString(stopwatchGPSAutolapMin).getBytes());
		        fs.close();
		        
		        fs = context.openFileOutput("RunCalcGPSSettingsLimit",Context.MODE_PRIVATE);
		        fs.write(Integer.toString((int)stopwatchGPSSpeedLimit).getBytes());
		        fs.close();
			} catch (Exception e) { }
			autolapSettingsSaved = true;
		}
		if (userStopwatch.equals("8")){
    		try {
    			context.deleteFile("RunCalcGPSSettingsLimit");
    			FileOutputStream fs = context.openFileOutput("RunCalcGPSSettingsLimit",Context.MODE_PRIVATE);
    			fs.write(Integer.toString((int)stopwatchGPSSpeedLimit).getBytes());
    			fs.close();
    		} catch (Exception e) { }
    		autolapSettingsSaved = true;
		}
	}
	
}
