package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RunCalc extends Activity implements SensorEventListener
{
   //* ****************
   //* CLOUD VARIABLES
   //* ****************
   public static String userLang = "EN", userRCID = "", userPassword = "";
   public static String userRunCalcVersion = "15.14";
   
   //* ****************
   //* HISTORY VARIABLES
   //* ****************
   static int historyCounter = 0;
   /**
    * All history arrays are filled from index 1, so slot 0 stays unused and a file holds at most
    * 499 lines. A longer file throws out of bounds, and the catch below turns that into the error
    * message.
    */
   static String[] historyArray = new String[500];
   static String[] historyLapsArray = new String[500];
   /**
    * These arrays are static and never cleared, so only indexes 1..historyCounter belong to the
    * file loaded last. Higher slots can still hold lines from an earlier file.
    */
   static String[] historyIntervalsArray = new String[500];
   static String[] historyDistanceArray = new String[500];
   static String[] historyNumbersArray = new String[500];
   public static ArrayList<String> historyLaps;
   public static String historyType;
   protected static String mapTarget[] = new String[500];
   protected static int mapTargetCounter = 0;
   protected static int mapTargetSegment = 2;
   protected static int outOfSegmentCounter = 0;
   
   //* *****************************
   //* SET HISTORY LAPS ARRAY METHOD
   //* *****************************
   static String setHistoryLaps(String histfile, Context context)
   {
      try
      {
         String intervals;
         String lastTime = "";
         String laps = "";
         String TIP = "";
         String INTERVAL = "";
         int counter = 0;
         int numbers_counter = 0;
         boolean disp = true;
         
         int distance_counter = 0;
         BufferedReader histbr;
         // The type is the last character of the file name. An empty name throws here, inside the
         // try, so the error message is returned.
         historyType = histfile.substring(histfile.length() - 1); //LAST CHARACTER OF FILE NAME = HISTORY TYPE!!!
         historyLaps = new ArrayList<String>();
         FileInputStream fstream = context.openFileInput(histfile);
         
         DataInputStream in = new DataInputStream(fstream);
         histbr = new BufferedReader(new InputStreamReader(in));
         String strLine = "";
         //**** SET HISTORY ARRAY FOR LAPS ****
         while(disp)
         {
            strLine = histbr.readLine();
            if (strLine == null)
            {
               disp = false;
            }
            else
            {
               counter++;
               TIP =  RunCalcLabel.getText("TIME_TIP",userLang);
               laps = strLine;
               historyLapsArray[counter] = TIP + ": " + strLine;
               if (historyType.equals("1") && counter > 1)
               {
                  long l_lastTime = RunCalcMath.getTimeLong(lastTime);
                  long l_time = RunCalcMath.getTimeLong(strLine);
                  // Type 1 files hold cumulative times, so a lap shown for type 1 is the
                  // difference from the previous line. For example, 00:05:00 then 00:11:00 shows a
                  // lap of 00:06:00.
                  laps = RunCalcMath.getElapsedTimeString( l_lastTime,l_time,false);
               }
               if (counter > 1)
               {
                  INTERVAL = RunCalcLabel.getText("INTERVAL_TIP",userLang);
                  // An interval is always the difference between consecutive lines, whatever the
                  // type. The first line has no predecessor, so it uses its own lap text.
                  intervals = RunCalcMath.getElapsedTimeString(RunCalcMath.getTimeLong(lastTime),RunCalcMath.getTimeLong(strLine),false);
                  historyIntervalsArray[counter] = INTERVAL + ": " + intervals;
               }
               else
               {
                  INTERVAL = RunCalcLabel.getText("INTERVAL_TIP",userLang);
                  historyIntervalsArray[counter] = INTERVAL + ": " + laps;
               }
               // In types 4, 5 and 6 the first line is the start mark, not a lap, so it is
               // labelled "Start".
               if ((historyType.equals("4") || historyType.equals("5") || historyType.equals("6")) && counter == 1)
               {
                  historyArray[counter] = "Start";
               }
               else
               {
                  // GPS HISTORY: FIRST ENTRY IS "Start", SO LAP NUMBERS ARE SHIFTED BY ONE
                  int lapNumber = counter;
                  if ((historyType.equals("4") || historyType.equals("5") || historyType.equals("6")) && counter > 1)
                  {
                     lapNumber--;
                  }
                  historyArray[counter] = Integer.toString(lapNumber) + ". " + laps;
               }
               // This is updated on every line, so after the loop it equals the number of lines
               // read. An empty file leaves it unchanged from the previous call.
               historyCounter = counter;
               lastTime = strLine;
            }
         }
         in.close();
         //**** LOAD NUMBERS ****
         if (historyType.equals("3"))
         {
            fstream = context.openFileInput("N" + histfile);
            in = new DataInputStream(fstream);
            histbr = new BufferedReader(new InputStreamReader(in));
            disp = true;
            while(disp)
            {
               strLine = histbr.readLine();
               if (strLine == null)
               {
                  disp = false;
               }
               else
               {
                  numbers_counter++;
                  // Numbers are matched to entries by line position only. Line k of the N file is
                  // appended to entry k of the main file.
                  historyArray[numbers_counter] = historyArray[numbers_counter] + " - " + strLine;
                  historyNumbersArray[numbers_counter] = RunCalcLabel.getText("HISTORY_NUMBER_LABEL",userLang) + strLine;
               }
            }
            in.close();
         }
         //**** LOAD DISTANCE ****
         if (historyType.equals("2") || historyType.equals("4")|| historyType.equals("5") || historyType.equals("6"))
         {
            fstream = context.openFileInput("D" + histfile);
            in = new DataInputStream(fstream);
            histbr = new BufferedReader(new InputStreamReader(in));
            disp = true;
            while(disp)
            {
               strLine = histbr.readLine();
               if (strLine == null)
               {
                  disp = false;
               }
               else
               {
                  distance_counter++;
                  // Dashes in distance lines are turned into spaces and trimmed before display.
                  historyArray[distance_counter] = historyArray[distance_counter] + " - " + strLine.replace("-"," ").trim();
                  historyDistanceArray[distance_counter] = RunCalcLabel.getText("HISTORY_DISTANCE_LABEL",userLang) + strLine.replace("-"," ").trim();
               }
            }
            in.close();
         }
         //**** SET HISTORY LAPS (ARRAY FOR LIST VIEW DISPLAYING) ****
         for(int i=1;i<=historyCounter;i++)
         {
            historyLaps.add(RunCalc.historyArray[i]);
         }
         // An empty string means success. Any exception returns the localized history error
         // instead.
         return "";
      }
      catch(Exception e)
      {
         return RunCalcLabel.getText("MENU_HISTORY",userLang) + " - " + RunCalcLabel.getText("ERROR",userLang);
      }
   }
   //* *********************************************
   //* SET TARGET METHOD
   //* *********************************************
   static void setTarget(String histfile, Context context)
   {
      // Unlike the other methods, this line is outside the try. An empty file name throws to the
      // caller.
      historyType = histfile.substring(histfile.length() - 1); //LAST CHARACTER OF FILE NAME = HISTORY TYPE!!!
      try
      {
         BufferedReader histbr;
         FileInputStream fstream;
         DataInputStream in;
         String strLine = "";
         boolean disp;
         // The counters are reset on every call, so the targets of the previous file are dropped
         // even when this type has no C file.
         mapTargetCounter = 0;
         mapTargetSegment = 2;
         outOfSegmentCounter = 0;
         if(historyType.equals("4") || historyType.equals("5") || historyType.equals("6"))
         {
            fstream = context.openFileInput("C" + histfile);
            in = new DataInputStream(fstream);
            histbr = new BufferedReader(new InputStreamReader(in));
            disp = true;
            while(disp)
            {
               strLine = histbr.readLine();
               if (strLine == null)
               {
                  disp = false;
               }
               else
               {
                  mapTargetCounter++;
                  // Coordinates start at index 1, matching the history arrays.
                  mapTarget[mapTargetCounter] = strLine;
               }
            }
            in.close();
         }
      }
      catch(Exception e)
      {
      }
   }
  //* ***************************
  //* CONNECT TO CLOUD METHOD
  //* ***************************
   static String sendHistory(String histfile,boolean facebook,Context context)
   {
      try
      {
         String param = "";
         String line;
         String time = "";
         String count = "";
         String message = "";
         int counter = 0;
         FileInputStream fstream;
         DataInputStream in;
         BufferedReader histbr;
         boolean disp = true;
         String distance = "";
         String latitude = "";
         String longitude = "";
         String altitude = "";
         String number = "";
         int operation_counter = 0;

         historyType = histfile.substring(histfile.length() - 1); //LAST CHARACTER OF FILE NAME = HISTORY TYPE!!!
         if (historyType.equals("4") || historyType.equals("5") || historyType.equals("6"))
         {
            // In types 4, 5 and 6 the first line is the start, so numbering is shifted down by
            // one. For three lines, count is "0|1|2|" for those types and "1|2|3|" for the others.
            operation_counter = 1;
         }
         //**** PREPARE DATA TO SEND ****
         fstream = context.openFileInput(histfile);
         in = new DataInputStream(fstream);
         histbr = new BufferedReader(new InputStreamReader(in));
         while(disp)
         {
            line = histbr.readLine();
            if (line == null)
            {
               disp = false;
            }
            else
            {
               counter++;
               // Every field is sent as a list in which each item ends with "|", including the
               // last one.
               count = count + Integer.toString(counter - operation_counter) + "|";
               time = time + line + "|";
            }
         }
         in.close();
         //**** LOAD NUMBERS ****
         if (historyType.equals("3"))
         {
        	 // Fields that do not apply to this type are sent as empty values.
        	 number = "";
            fstream = context.openFileInput("N" + histfile);
            in = new DataInputStream(fstream);
            histbr = new BufferedReader(new InputStreamReader(in));
            disp = true;
            while(disp)
            {
               line = histbr.readLine();
               if (line == null)
               {
                  disp = false;
               }
               else
               {
                  number = number + line + "|";
               }
            }
            in.close();
         }
         //**** LOAD DISTANCE ****
         if (historyType.equals("2") || historyType.equals("4")|| historyType.equals("5") || historyType.equals("6"))
         {
        	 distance = "";
            fstream = context.openFileInput("D" + histfile);
            in = new DataInputStream(fstream);
            histbr = new BufferedReader(new InputStreamReader(in));
            disp = true;
            while(disp)
            {
               line = histbr.readLine();
               if (line == null)
               {
                  disp = false;
               }
               else
               {
                  // Distances get the same dash-to-space clean-up as the list display.
                  distance = distance + line.replace("-"," ").trim() + "|";
               }
            }
            in.close();
         }
        //**** LOAD COORDINATES ****
         if (historyType.equals("4") || historyType.equals("5") || historyType.equals("6"))
         {
        	latitude = "";
         	longitude = "";
         	altitude = "";
         	fstream = context.openFileInput("C" + histfile);
            in = new DataInputStream(fstream);
            histbr = new BufferedReader(new InputStreamReader(in));
            disp = true;
            while(disp)
            {
               line = histbr.readLine();
               if (line == null)
               {
                  disp = false;
               }
               else
               {
                  // Each C line gives one latitude, one longitude and one altitude item, so the
                  // three lists always have the same length.
                  latitude = latitude + RunCalcMath.getLatitudeString(line) + "|";
                  longitude = longitude + RunCalcMath.getLongitudeString(line) + "|";
                  altitude = altitude + RunCalcMath.getAltitudeString(line) + "|";
               }
            }
            in.close();
         }
        if (!facebook)
         {
            message = "N";
         }
         else
         {
            message = "Y";
         }
         param = "operation=T&lang=" + userLang + "&rcid=" + userRCID + "&password=" + RunCalc.pwdEnc(userPassword) + "&name=" + histfile + "&count=" + count + "&time=" + time + "&distance=" + distance + "&number=" + number + "&latitude=" + latitude + "&longitude=" + longitude + "&altitude=" + altitude + "&facebook=" + message + "&version=" + userRunCalcVersion;
         // The complete query string, separators included, goes through urlEncode as a single
         // value.
         param = urlEncode(param);
         RunCalcNetworkTask runCalcNetworkTask = new RunCalcNetworkTask();
         // This blocks the calling thread for up to 15 seconds. A timeout throws and is reported
         // as a connection problem. Any non-empty reply is also treated as a failure.
         String return_message = runCalcNetworkTask.execute(new String[] { param }).get(15000L,TimeUnit.MILLISECONDS);
         if (return_message.length() > 0)
         {
            message = RunCalcLabel.getText("ALERT_CONNECTION_PROBLEM",userLang);
         }
         else
         {
            message = RunCalcLabel.getText("ALERT_DATA_SENT",userLang);
         }
         return message;
      }
      catch(Exception e)
      {
         String msg = RunCalcLabel.getText("ALERT_CONNECTION_PROBLEM",userLang);
         return msg;
      }
   }
   //* QUERY CLOUD HISTORY METHOD
   static String queryHistory(String histfile,Context context)
   {
      try
      {
         String param;
         // The password goes through pwdEnc before sending. The other fields are sent as stored.
         param = "operation=Q&lang=" + userLang + "&rcid=" + userRCID + "&password=" + RunCalc.pwdEnc(userPassword) + "&name=" + histfile + "&version=" + userRunCalcVersion;
         param = urlEncode(param);
         String return_message = "";
         RunCalcNetworkTask runCalcNetworkTask = new RunCalcNetworkTask();
         // This waits at most 10 seconds for the reply.
         return_message = runCalcNetworkTask.execute(new String[] { param }).get(10000L,TimeUnit.MILLISECONDS);
         // Replies of up to 6 characters are returned to the caller as they are. Anything longer
         // is replaced by the connection problem message.
         if (return_message.length() > 6)
         {
            return_message = RunCalcLabel.getText("ALERT_CONNECTION_PROBLEM",userLang);
         }
         return return_message;
      }
      catch(Exception e)
      {
         String msg = RunCalcLabel.getText("ALERT_CONNECTION_PROBLEM",userLang);
         return msg;
      }
   }
}
