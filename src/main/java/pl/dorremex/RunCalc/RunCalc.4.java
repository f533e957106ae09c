package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class RunCalc extends Activity implements SensorEventListener {

  /* labels */
  public static String userLang = "EN";

  /* units */
  public static boolean userMiles = false;

  /* gps */
  public static String  userGPSAutostop = "1";
  public static int     userGPSUndulation = 40;
  public static int     userGPSTimeZone = 13;
  public static int     userGPSDistCorrection = 0;
  public static int     userGPSDistUltraCorrection = 0;
  public static String  userGPSDistanceElevation = "0";
  public static String  userGPSMapRotation = "0";

  /* stopwatch */
  public static String  userStopwatch = "0";
  public static boolean userVibrator = false;
  public static int     userSound = 0;

  /* stopwatch question about adding distance */
  public static boolean stopwatchAddDistanceQuestion = false;

  /* stopwatch question about setting a target */
  public static boolean stopwatchSetTargetQuestion = true;
  
  /* stopwatch counter */
  private static RunCalcStopwatch stopwatchCanvas;
  /**
   * Size 303 is 100*3+3. Entries [1] and [2] are shown together as the first lap target.
   */
  static String[] paceChartArray = new String[100*3+3];
  static ArrayList<String> arrayResolution = new ArrayList<String>();
  static ArrayList<Integer> arrayPreviewWidth = new ArrayList<Integer>();
  static ArrayList<Integer> arrayPreviewHeight = new ArrayList<Integer>();
  static int paceChartArrayLength = 0;
  protected static long startTime = 0;
  protected static long elapsedTime = 0;
  protected static long actualTime = 0;
  protected static long actualCoordTime = 0;
  protected static long lastCoordTime = 0;
  protected static long signalLostTime = 0;
  protected static long[] timeGeo = new long[30000];
  protected static String[] mapGeo = new String[30000];
  protected static double[] distGeo = new double[30000];
  protected static int mapGeoCounter = 0;
  protected static int mapGeoInterval = 1;
  protected static int mapGeoIntervalCounter = 0;
  protected static int stopwatchLapsCounter = 0;
  protected static boolean stopwatchRunning = false;
  protected static boolean stopwatchReset = true;
  protected static boolean stopwatchCountdown = false;
  static int stopwatchGPSAutolapAct = 0;
  static int stopwatchGPSGameHandicap = 0;
  protected static double stopwatchGPSSpeedLimit = 0;
  protected static double stopwatchGPSAutostopLimit = 3.0;
  protected static boolean stopwatchGPSAutostopStopped = false;
  protected static boolean stopwatchGPSSignalLost = false;
  static int speedLimitCounter = 0;
  
  /* simulation */
  static double simulationLatitude = 0.0;
  static double simulationLongitude = 0.0;
  static int simulationAltitude = 0;

  /* direction and pace */
  static double actualDirection = 0.0;
  static double lastDirection = 0.0;
  static double actualPaceMinutes = 300000.0;
  static int intervalSeconds = 0;
  
  /* map form */
  static EditText mapFormFileNameTF;
  static EditText mapFormNWLatitudeTF;
  static EditText mapFormNWLongitudeTF;
  static EditText mapFormSELatitudeTF;
  static EditText mapFormSELongitudeTF;
  
  /* notification distance */
  static String notificationDistance = "";
  
  /* orientation sensors (accelerometer, magnetic field) */
  static SensorManager sManager;

  /* app view */
  public static String actualActivity = RunCalcLabel.getText("MENU_SETTINGS", RunCalc.userLang);

  double actualPaceMS = 0.0;

  /* new location handling */
  public void makeUseOfNewLocation(Location location) {
    lastCoordTime    = actualCoordTime;
    // Coordinate times are in tenths of a second. The speed checks below multiply by 36000 (tenths
    // per hour) to get km/h from a distance in km.
    actualCoordTime  = System.currentTimeMillis()/100;
    RunCalcStopwatch.lastLatitudeString  = RunCalcStopwatch.actualLatitudeString;
    RunCalcStopwatch.lastLongitudeString = RunCalcStopwatch.actualLongitudeString;
    RunCalcStopwatch.lastAltitudeString  = RunCalcStopwatch.actualAltitudeString;
    RunCalcStopwatch.actualLatitudeString  = RunCalcMath.getSubstringCoordinates(Double.toString(location.getLatitude()));
    RunCalcStopwatch.actualLongitudeString = RunCalcMath.getSubstringCoordinates(Double.toString(location.getLongitude()));
    // Altitude is reduced by userGPSUndulation meters. For example, a raw 140 with the default 40
    // gives 100.
    RunCalcStopwatch.actualAltitudeString  = Integer.toString((int)location.getAltitude() - userGPSUndulation);
    RunCalcStopwatch.printAltitudeM = (int)location.getAltitude() - userGPSUndulation;
    if(RunCalc.actualActivity.equals(RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang))){
      //first valid location after none: signal acquired
      if(RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.lastLatitudeString)==0 && RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.lastLongitudeString)==0){
        if(RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString)!=0 && RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString)!=0){
          // The acquisition sound only plays for a real fix, not while a simulated position is
          // set.
          if(RunCalc.simulationLatitude==0.0 && RunCalc.simulationLongitude==0.0){
            if(userSound>0){
              playLap(getApplicationContext());
            }
          }
        }
      }
    }
    // A non-zero simulated position replaces the GPS position after the lost-signal sound check
    // and before the distance math.
    if(RunCalc.simulationLatitude!=0.0 || RunCalc.simulationLongitude!=0.0){
      RunCalcStopwatch.actualLatitudeString  = Double.toString(RunCalc.simulationLatitude);
      RunCalcStopwatch.actualLongitudeString = Double.toString(RunCalc.simulationLongitude);
      RunCalcStopwatch.actualAltitudeString  = Integer.toString(RunCalc.simulationAltitude);
      RunCalcStopwatch.printAltitudeM = RunCalc.simulationAltitude;
    }
    // A simulated altitude applies even when no simulated position is set.
    if(RunCalc.simulationAltitude!=0){
      RunCalcStopwatch.actualAltitudeString = Integer.toString(RunCalc.simulationAltitude);
      RunCalcStopwatch.printAltitudeM = RunCalc.simulationAltitude;
    }
    // An unchanged position counts as lost signal. signalLostTime keeps the time of the first
    // repeated fix only, so a longer gap stays measured from when the loss began.
    if(RunCalcStopwatch.actualLatitudeString.equals(RunCalcStopwatch.lastLatitudeString) && RunCalcStopwatch.actualLongitudeString.equals(RunCalcStopwatch.lastLongitudeString)){
      if(!RunCalc.stopwatchGPSSignalLost){
        RunCalc.signalLostTime = RunCalc.actualCoordTime;
      }
      RunCalc.stopwatchGPSSignalLost = true;
    }else {
      RunCalc.stopwatchGPSSignalLost = false;
    }
    
    //actual pace m/s
    try{
      // Speed in m/s is truncated to three decimals.
      actualPaceMS = (double)((int)((double)location.getSpeed() * 1000.0))/1000.0;
    }
    catch (Exception e){
      actualPaceMS = 0.001;
    }
    
    //actual pace min/km
    if(actualPaceMS>0){
      // Pace is computed in min/km. For example, 3.333 m/s gives 1000/3.333/60 ≈ 5.0 min/km.
      actualPaceMinutes = ((1/actualPaceMS)*1000)/60;
    }else {
      // 300000 marks "no movement". Any pace over 50 min/km is shown as "-".
      actualPaceMinutes = 300000;
    }
    
    if(actualPaceMinutes>50){
      RunCalcStopwatch.actualPaceString = "-";
    }else {
      if(userMiles){
        // Multiplying by 1609/1000 turns min/km into min/mile. For example, 5 min/km gives about
        // 8.05 min/mile.
        actualPaceMinutes = (actualPaceMinutes * 1609) / 1000;
        RunCalcStopwatch.actualPaceString = RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(actualPaceMinutes), RunCalcMath.getPaceMinutesSec(actualPaceMinutes), RunCalcMath.getPaceMinutesFra(actualPaceMinutes), false, false, true);
      }else {
        RunCalcStopwatch.actualPaceString = RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(actualPaceMinutes), RunCalcMath.getPaceMinutesSec(actualPaceMinutes), RunCalcMath.getPaceMinutesFra(actualPaceMinutes), false, false, true);
      }
    }
    
    //actual direction
    lastDirection = actualDirection;
    actualDirection = getDirection(RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.lastLatitudeString), RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.lastLongitudeString), RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString), RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString));
    // -1000 from getDirection means no direction could be computed. In that case the previous
    // heading is kept.
    if(actualDirection==-1000){
      actualDirection = lastDirection;
    }

    //actual distance
    if(stopwatchRunning){
      if(userStopwatch.equals("5") || userStopwatch.equals("6") || userStopwatch.equals("8")){
        RunCalcStopwatch.gainedDistance = 0;
        if(userGPSDistanceElevation.equals("1"))
          RunCalcStopwatch.gainedDistance = RunCalcMath.getGeoDistance(
              RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString),     RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.lastLatitudeString),
              RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString),   RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.lastLongitudeString),
              Double.parseDouble(RunCalcStopwatch.actualAltitudeString), Double.parseDouble(RunCalcStopwatch.lastAltitudeString) //elevation
          );
        else
          RunCalcStopwatch.gainedDistance = RunCalcMath.getGeoDistanceFlat(
            RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString),     RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.lastLatitudeString),
            RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString),   RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.lastLongitudeString));
        // Correction values are percentages. For example, 3 multiplies each gain by 1.03.
        if(userStopwatch.equals("5") || userStopwatch.equals("8")){
          RunCalcStopwatch.gainedDistance = RunCalcStopwatch.gainedDistance * ((userGPSDistCorrection+100.0)/100.0);
        }
        if(userStopwatch.equals("6")){
          RunCalcStopwatch.gainedDistance = RunCalcStopwatch.gainedDistance * ((userGPSDistUltraCorrection+100.0)/100.0);
        }

        if(stopwatchGPSSignalLost){
          // While the signal is lost, the speed check measures from the start of the loss.
          // Distance covered over the whole gap is then not rejected as a jump.
          lastCoordTime = signalLostTime;
        }
        
        // speed limit check
        if(stopwatchRunning && stopwatchGPSSpeedLimit > 0.0){
          // At least 5 tenths (half a second) must pass between fixes, so a tiny time gap cannot
          // inflate the speed. For example, 0.01 km over 30 tenths gives 0.01*36000/30 = 12 km/h.
          if(actualCoordTime>0 && lastCoordTime>0 && actualCoordTime-lastCoordTime>=5){
            double tmpkmph = (RunCalcStopwatch.gainedDistance*36000) / (actualCoordTime-lastCoordTime);
            if(tmpkmph>stopwatchGPSSpeedLimit){
              RunCalcStopwatch.gainedDistance = 0;
              // Up to three fixes in a row over the limit are discarded, and the position and time
              // roll back to the previous fix. On the fourth, the counter resets and that position
              // is kept as the new reference, but its distance still counts as zero. This stops
              // one bad fix from freezing tracking for good.
              if(speedLimitCounter<3){
                RunCalcStopwatch.actualLatitudeString  = RunCalcStopwatch.lastLatitudeString;
                RunCalcStopwatch.actualLongitudeString = RunCalcStopwatch.lastLongitudeString;
                RunCalcStopwatch.actualAltitudeString  = RunCalcStopwatch.lastAltitudeString;
                actualCoordTime = lastCoordTime;
                speedLimitCounter++;
              }else {
                speedLimitCounter = 0;
              }
              if(RunCalc.intervalSeconds==0 && RunCalc.userSound==2){
                playLimit(getApplicationContext());
              }
              if(userVibrator==true){
                vibrate();
              }
            }else {
              speedLimitCounter = 0;
            }
          }
        }
        
        if(RunCalcStopwatch.gainedDistance > 0){
          RunCalcStopwatch.actualDistance = RunCalcStopwatch.actualDistance + RunCalcStopwatch.gainedDistance;
          if(userStopwatch.equals("8")){
            // Game distance is 60 times the real distance, scaled by the handicap in percent. With
            // handicap 0, 0.5 km counts as 30. The 42.195 finish is then reached after about 0.703
            // km.
            RunCalcStopwatch.gameDistance = ((60 * RunCalcStopwatch.actualDistance) * (stopwatchGPSGameHandicap+100)) / 100;
          }
          if(userMiles!=true){
            RunCalcStopwatch.printDistance = (double)((int)(RunCalcStopwatch.actualDistance*100))/100.0;
            if(userStopwatch.equals("8")){
              RunCalcStopwatch.printGameDistance = (double)((int)(RunCalcStopwatch.gameDistance*100))/100.0;
            }
            notificationDistance = "  " + Double.toString(RunCalcStopwatch.printDistance) + " km";
          }else {
            // This converts km to miles and truncates to two decimals. For example, 5 km gives
            // (int)(500*1000/1609) = 310, shown as 3.1.
            RunCalcStopwatch.printDistance = (double)((int)((RunCalcStopwatch.actualDistance*100)*1000/1609))/100.0;
            if(userStopwatch.equals("8")){
              RunCalcStopwatch.printGameDistance = (double)((int)((RunCalcStopwatch.gameDistance*100)*1000/1609))/100.0;
            }
            notificationDistance = "  " + Double.toString(RunCalcStopwatch.printDistance) + " mi";
          }
          // The track index is capped at 10800, after which resetMapGeo(false) runs. The arrays
          // hold 30000 entries. The index is incremented before it is written, so the first stored
          // point is at 1 and [mapGeoCounter-1] is always valid.
          if(mapGeoCounter<10800){
            if(mapGeoInterval==1){
              mapGeoCounter++;
            }else{
              // When mapGeoInterval > 1, only every mapGeoInterval-th gain advances the index.
              // Points in between overwrite the same slot.
              mapGeoIntervalCounter++;
              if(mapGeoIntervalCounter%mapGeoInterval==0){
                mapGeoIntervalCounter = 0;
                mapGeoCounter++;
              }
            }
          }else {
            resetMapGeo(false);
            mapGeoCounter++;
          }
          timeGeo[mapGeoCounter] = (actualTime - startTime + elapsedTime);
          mapGeo[mapGeoCounter]  = RunCalcStopwatch.actualLatitudeString + "," + RunCalcStopwatch.actualLongitudeString + "," + Integer.toString(RunCalcStopwatch.printAltitudeM) + ",";
          distGeo[mapGeoCounter]  = (double)((int)(RunCalcStopwatch.actualDistance*1000))/1000.0;
          // Stored distance never decreases from one track point to the next.
          if(distGeo[mapGeoCounter]<distGeo[mapGeoCounter-1]){
            distGeo[mapGeoCounter] = distGeo[mapGeoCounter-1];
          }
        }
        
        if(userStopwatch.equals("5") && stopwatchRunning && stopwatchGPSAutolapAct>0){
          // actualDistance is in km and the autolap step is in meters. A lap fires each time the
          // meter count reaches (laps+1) times the step, e.g. 1000, 2000, 3000 for a step of 1000.
          if((int)(RunCalcStopwatch.actualDistance*1000) >= (stopwatchLapsCounter+1) * stopwatchGPSAutolapAct){
            stopwatchLap(true, getApplicationContext());
            if(RunCalc.intervalSeconds==0 && RunCalc.userSound==2){
              playLap(getApplicationContext());
            }
            if(userVibrator==true){
              if(userSound>=2 || stopwatchLapsCounter<150){
                vibrate();
              }
            }
          }
        }
      }
    }
    
    //actual pace autostop/autostart
    if(stopwatchCountdown==false){
      if(userGPSAutostop.equals("0") && (userStopwatch.equals("4") || userStopwatch.equals("5"))){
        if(actualCoordTime>0 && lastCoordTime>0 && actualCoordTime-lastCoordTime>0){
          if(stopwatchRunning && stopwatchGPSAutostopStopped==false  && ((RunCalcStopwatch.gainedDistance * 36000) / (actualCoordTime-lastCoordTime)) < stopwatchGPSAutostopLimit){
            stopwatchStop(getApplicationContext());
            if(RunCalc.intervalSeconds==0 && RunCalc.userSound>0){
              playStop(getApplicationContext());
            }
            if(userVibrator==true){
              vibrate();
            }
            // This flag prevents repeated stops while the runner stays slow. Only a stop made here
            // allows the automatic restart.
            stopwatchGPSAutostopStopped = true;
          }else if(stopwatchGPSAutostopStopped==true && actualPaceMinutes<=60/stopwatchGPSAutostopLimit){
            stopwatchStart(getApplicationContext());
            if(RunCalc.intervalSeconds==0 && RunCalc.userSound>0){
              playStart(getApplicationContext());
            }
            if(userVibrator==true){
              vibrate();
            }
          }
        }
      }
    }
    
    // Marathon finish by game distance
    if(userStopwatch.equals("8") && stopwatchRunning){
      if(RunCalcStopwatch.gameDistance>=42.195){
        stopwatchStop(getApplicationContext());
        if(RunCalc.intervalSeconds==0 && RunCalc.userSound>0){
          playStop(getApplicationContext());
        }
      }
    }
    stopwatchCanvas.repaint();
  }
  
  @Override
  public void onStart(){
    // The first test compares by reference. The "Settings" literal is matched by content as well.
    if(actualActivity==RunCalcLabel.getText("MENU_SETTINGS", RunCalc.userLang) || actualActivity.equals("Settings")){
      getActivityInfo(getApplicationContext());
    }
    // The add-distance prompt appears once, and only when a position is already known.
    if(actualActivity==RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang) && stopwatchAddDistanceQuestion==true && RunCalcStopwatch.actualLatitudeString.equals("")==false && RunCalcStopwatch.actualLongitudeString.equals("")==false){
      doAlertAddDistance(RunCalcLabel.getText("STOPWATCH_ADD_DISTANCE_TIP", RunCalc.userLang));
      stopwatchAddDistanceQuestion = false;
    }
    if(actualActivity==RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang) && userStopwatch.equals("2")){
      if(paceChartArrayLength>0 && RunCalc.stopwatchReset==true){
        RunCalcStopwatch.lapTargetNext = paceChartArray[1] + " - " + paceChartArray[2];
      }
      if(paceChartArrayLength==0){
        RunCalcStopwatch.lapTargetNext = "";
      }
    }
    // The prompt to set a pace chart target appears at most once, and only in mode "2" while the
    // chart is empty.
    if(actualActivity==RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang) && stopwatchSetTargetQuestion==true && userStopwatch.equals("2")){
      if(paceChartArrayLength==0){
        RunCalcStopwatch.lapTargetNext = "";
        doAlertSetTarget("-> Menu " + RunCalcLabel.getText("MENU_PACE_CHART", RunCalc.userLang) + "?");
        stopwatchSetTargetQuestion = false;
      }
    }
    if(actualActivity==RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang) && RunCalcMapsList.mapsElementId>-1){
      // The map form fields are created once and reused on later starts.
      if(mapFormFileNameTF==null){
        mapFormFileNameTF = new EditText(this);
        mapFormNWLatitudeTF = new EditText(this);
        mapFormNWLongitudeTF = new EditText(this);
        mapFormSELatitudeTF = new EditText(this);
        mapFormSELongitudeTF = new EditText(this);
      }
      readMapSettingsRecordStore(getApplicationContext());
      validateMapForm();
    }
    if(actualActivity==RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang)){
      startSensorListener(this);
    }
    // 13 means "not yet chosen". It is replaced by 2 during daylight saving time and 1 otherwise,
    // so the check only runs until a real value is stored.
    if(userGPSTimeZone==13){
      if(TimeZone.getDefault().inDaylightTime(new Date(System.currentTimeMillis()))){
        userGPSTimeZone = 2;
      }else {
        userGPSTimeZone = 1;
      }
    }
    loadArrayResolution(getApplicationContext());
    super.onStart();
  }
  
  static void loadArrayResolution(Context context){
    // The list is rebuilt only while it holds fewer than two entries. "Auto" with a 0x0 preview is
    // always first.
    if(arrayResolution.size() < 2){
      arrayResolution.clear();
      arrayPreviewWidth.clear();
      arrayPreviewHeight.clear();
      if(arrayResolution.size()==0){
        arrayResolution.add("Auto");
        arrayPreviewWidth.add(0);
        arrayPreviewHeight.add(0);
      }
      readResolutionList(context);
    }
  }
  
  static void startSensorListener(Context context){
    // A null manager means no listener is registered yet, which prevents double registration.
    // Rotation needs setting "1" and one of GPS modes 5, 6 or 8.
    if(sManager==null && userGPSMapRotation.equals("1")){
      if(userStopwatch.equals("5") || userStopwatch.equals("6") || userStopwatch.equals("8")){
        try{
          sManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

          // The context is cast to SensorEventListener, so callers must pass an activity that
          // implements it, as this class does. Any failure here leaves sManager set.
          sManager.registerListener((SensorEventListener)context,
          sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER ),
          SensorManager.SENSOR_DELAY_NORMAL);

          sManager.registerListener((SensorEventListener)context,
          sManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD ),
          SensorManager.SENSOR_DELAY_NORMAL);
        }
        catch(Exception e){}
      }
    }
  }
  
  static void stopSensorListener(Context context){
    if(sManager!=null){
      try{
        sManager.unregisterListener((SensorEventListener)context);
        // Clearing the manager allows startSensorListener to register again on the next start.
        sManager = null;
      }
      catch(Exception e){}
    }
  }

  @Override
  public void onRestart(){
    super.onRestart();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }
  
}
