package pl.dorremex.RunCalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

public class RunCalc extends Activity implements SensorEventListener
  {
	TextView shoeSizeFormFootInLabel;
	TextView shoeSizeFormMondopointLabel;
	TextView shoeSizeFormEURLabel;
	TextView shoeSizeFormUKLabel;
	TextView shoeSizeFormUSMLabel;
	TextView shoeSizeFormUSMAthlLabel;
	TextView shoeSizeFormUSWAthlLabel;
	TextView shoeSizeFormUSWFIALabel;
	TextView shoeSizeFormJPCNLabel;
	TextView shoeSizeFormShoeMmLabel;
	TextView shoeSizeFormShoeInLabel;

	TextView converterFormFootCmDashLabel;
	TextView lastConvertedTF; //Used to block conversion loop
	long lastConvertedTime=0;

	AlertDialog alertDialog;
	StringBuffer sb; //File read/write
	int chars=0; //For input file read

	public static boolean autolapSettingsSaved = true; //(main activity) - false = autolap settings still to be saved when leaving the stopwatch
	static boolean threadHR = false; //(main activity) - heart rate thread flag
	static boolean heartRateCamera = true; //(main activity)

	protected static boolean stopwatchReset = true; //(all activities)
	protected static int stopwatchPage = 0; //(main activity)

	protected static int mapTargetCounter = 0, mapTargetSegment = 2, outOfSegmentCounter = 0; //(targeted map)
	protected static int courseId = 0;
	static String mapRSNamePrev = ""; //(maps list) - name of the previously loaded map

	public static String userLang = "EN";
	public static String userStopwatch = "0", userStopwatchInitial = "0";
	public static boolean userMiles = false; //false: km, true: miles
	public static int userCode = 0;
	public static double limitPositive = 9999999.99;
	public static double limitNegative = -999999.99;
	static int textSize;
	public static String userRunCalcVersion = "15.14";

	static String mapBack; //for map back: MENU_HISTORY or stopwatch
	static boolean importMap = false, switchToStopwatch = false; //internal navigation
	static Location simulationLocation = null; //simulated location
	public static String actualActivity = RunCalcLabel.getText("MENU_SETTINGS", userLang); //(main activity) - internal navigation
	static Bitmap mapImg = null; //targeted map image

	public void shoeSizeFormClear()
	  {
		shoeSizeFormFootInLabel.setText(RunCalcLabel.getText("SETTINGS_FOOT_LENGTH_TIP", userLang) + " (in): ");
		shoeSizeFormFootInLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.textSize);
		shoeSizeFormMondopointLabel.setText("Mondopoint: ");
		shoeSizeFormMondopointLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.textSize);
		shoeSizeFormEURLabel.setText("EUR: ");
		shoeSizeFormEURLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.textSize);
		shoeSizeFormUKLabel.setText("UK: ");
		shoeSizeFormUKLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.textSize);
		shoeSizeFormUSMLabel.setText("US M: ");
		shoeSizeFormUSMLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.textSize);
		shoeSizeFormUSMAthlLabel.setText("US M (Athl.): ");
		shoeSizeFormUSMAthlLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.textSize);
		shoeSizeFormUSWFIALabel.setText("US W (FIA): ");
		shoeSizeFormUSWFIALabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.textSize);
		shoeSizeFormUSWAthlLabel.setText("US W (Athl.): ");
		shoeSizeFormUSWAthlLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.textSize);
		shoeSizeFormJPCNLabel.setText("JP/CN: ");
		shoeSizeFormJPCNLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.textSize);
		shoeSizeFormShoeMmLabel.setText(RunCalcLabel.getText("SHOE_SIZE_TIP", userLang) + " (mm): ");
		shoeSizeFormShoeMmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.textSize);
		shoeSizeFormShoeInLabel.setText(RunCalcLabel.getText("SHOE_SIZE_TIP", userLang) + " (in): ");
		shoeSizeFormShoeInLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.textSize);
	  }
	public void fillEmptyTF(EditText TF)
	  {
		// Leaves partial input such as "", "-" or "." as "0", so later Double.parseDouble calls do
		// not throw.
		if (TF.getText().toString().equals("") || TF.getText().toString().equals("-") || TF.getText().toString().equals(".")) TF.setText("0");
	  }
	public static double parseDoubleTF(EditText TF)
	  {
		// The same partial inputs count as 0.0. Any other non-numeric text will still throw
		// NumberFormatException.
		if (TF.getText().toString().equals("") || TF.getText().toString().equals("-") || TF.getText().toString().equals(".")) return 0.0;
		else return Double.parseDouble(TF.getText().toString());
	  }
	public boolean validateTextFieldNumeric(EditText TF)
	  {
		// An empty field fails without an alert; a lone minus sign fails with one.
		if (TF.getText().toString().equals("")) return false;
		else if (TF.getText().toString().equals("-"))
		  {
			doAlert(RunCalcLabel.getText("ALERT_FIELD_EMPTY", RunCalc.userLang), false);
			return false;
		  }
		else return true;
	  }
	public boolean validateHMS(EditText TF)
	  {
		// Accepts minutes or seconds in 0..59. The text must already parse as an int.
		if (Integer.parseInt(TF.getText().toString()) > 59 || Integer.parseInt(TF.getText().toString()) < 0)
		  {
			doAlert(RunCalcLabel.getText("ALERT_MIN_SEC", RunCalc.userLang), false);
			return false;
	  	  }
		else return true;
	  }
	public boolean validateZeros(EditText TF1, EditText TF2, EditText TF3)
	  {
		// Fails only when all three fields are zero or negative.
		if (Double.parseDouble(TF1.getText().toString()) <= 0.0 && Double.parseDouble(TF2.getText().toString()) <= 0.0 && Double.parseDouble(TF3.getText().toString()) <= 0.0)
		  {
			doAlert(RunCalcLabel.getText("ALERT_FIELD_EMPTY", RunCalc.userLang), false);
			return false;
		  }
		else return true;
	  }
	public boolean validateInterval(EditText TF1, EditText TF2)
	  {
		// An interval needs a nonzero first field, or at least 5 in the second one.
		if (Double.parseDouble(TF1.getText().toString()) == 0.0 && Double.parseDouble(TF2.getText().toString()) < 5.0)
		  {
			doAlert(RunCalcLabel.getText("ALERT_FIELD_EMPTY", RunCalc.userLang), false);
			return false;
		  }
		else return true;
	  }
	public boolean validatePace(EditText TF1, EditText TF2)
	  {
		// Pace is checked in minutes per km, or per mile (1609 m) when userMiles is set, and must
		// lie between 1 and 15.
		double pace=RunCalcMath.getPaceMinutes((RunCalc.userMiles ? 1609.0 : 1000.0), 0, Integer.parseInt(TF1.getText().toString()), Integer.parseInt(TF2.getText().toString()), false);

		if (pace < 1.0)
		  {
			doAlert(RunCalcLabel.getText("ALERT_PACE_TOO_FAST", RunCalc.userLang), false);
			return false;
		  }
		else if (pace > 15.0)
		  {
			doAlert(RunCalcLabel.getText("ALERT_PACE_TOO_SLOW", RunCalc.userLang), false);
			return false;
		  }
		else return true;
	  }
	public boolean validateLaps(double dist, double lapDist)
	  {
		// More than 150 laps is rejected. A lapDist of 0 yields Infinity and is rejected too.
		if (dist/lapDist > 150.0)
		  {
			doAlert(RunCalcLabel.getText("ALERT_LAPS", RunCalc.userLang), false);
			return false;
	  	  }
		else return true;
	  }
	public boolean validateParticipants(EditText participantsTF)
	  {
		if (Double.parseDouble(participantsTF.getText().toString()) < 10.0 || Double.parseDouble(participantsTF.getText().toString()) > 50000.0)
		  {		  
			doAlert(RunCalcLabel.getText("ALERT_PARTICIPANTS", RunCalc.userLang), false);
			return false;
	  	  }
		else return true;
	  }
	public boolean validateWeight(EditText weightTF)
	  {
		if (Double.parseDouble(weightTF.getText().toString()) < 20.0 || Double.parseDouble(weightTF.getText().toString()) > 300.0)
		  {		  
			doAlert(RunCalcLabel.getText("ALERT_WEIGHT", RunCalc.userLang), false);
			return false;
	  	  }
		else return true;
	  }
	public boolean validateFootLength(EditText footLength)
	  {
		if (Double.parseDouble(footLength.getText().toString()) < 200.0 || Double.parseDouble(footLength.getText().toString()) > 320.0)
		  {		  
			doAlert(RunCalcLabel.getText("ALERT_FOOT_LENGTH", RunCalc.userLang), false);
			return false;
	  	  }
		else return true;
	  }
	public boolean validateHR(EditText resTF, EditText maxTF)
	  {
		// Maximum heart rate must exceed resting heart rate by more than 30.
		if (Double.parseDouble(resTF.getText().toString()) + 30.0 >= Double.parseDouble(maxTF.getText().toString()))
		  {		  
			doAlert(RunCalcLabel.getText("ALERT_HEART_RATE", RunCalc.userLang), false);
			return false;
		  }
		else return true;
	  }
	public boolean validateSlope(EditText hTF, EditText vTF)
	  {
		// The horizontal value must be at least the vertical value times sqrt(2).
		if (Double.parseDouble(hTF.getText().toString()) < (Double.parseDouble(vTF.getText().toString()) * Math.sqrt(2)))
		  {		  
			doAlert(RunCalcLabel.getText("ALERT_SLOPE", RunCalc.userLang), false);
			return false;
	  	  }
		else return true;
	  }
	public boolean validateIncline(EditText inclineTF)
	  {
		if (Double.parseDouble(inclineTF.getText().toString()) < 0.0 || Double.parseDouble(inclineTF.getText().toString()) > 100.0)
		  {		  
			doAlert(RunCalcLabel.getText("ALERT_INCLINE", RunCalc.userLang), false);
			return false;
	  	  }
		else return true;
	  }
	public void convertMeasures(TextView sourceTF, TextView destTF, double mult)
	  {
		boolean error = true;
		// Each value is truncated to two decimals after adding 0.005, which rounds to the nearest
		// hundredth for positive input; e.g. 12.346 -> 12.35. Negative input is truncated toward
		// zero instead.
		double source = (double)((int)((Double.parseDouble(sourceTF.getText().toString()) + 0.005) * 100)) / 100.0;
		double dest = source;
		// The multiplier doubles as a mode flag: 0.5556 selects Fahrenheit to Celsius, so 32 is
		// subtracted before scaling. For example, 212 gives (212-32)*0.5556 = 100.008, shown as
		// 100.0.
		if (mult == 0.5556) source -= 32;
		dest = (double)((int)((source * mult + 0.005) * 100)) / 100.0;
		// A multiplier of 1.8 selects Celsius to Fahrenheit, so 32 is added after scaling; e.g.
		// 100 -> 180 -> 212.0.
		if (mult == 1.8) dest = (double)((int)((dest + 32) * 100)) / 100.0;
		// For negative temperatures the int cast truncates toward zero, so one hundredth is
		// subtracted to push the result down; e.g. -17.777 becomes -17.78, not -17.77.
		if ((mult == 0.5556 || mult == 1.8) && dest < 0) dest = (double)((int)((dest - 0.01) * 100)) / 100.0;

		//Conversion back into the field just converted from is skipped for half a second
		boolean blocked = lastConvertedTF.equals(destTF) && System.currentTimeMillis()/100 - lastConvertedTime < 5;
		// Both values must stay inside limitPositive/limitNegative so the text never grows past
		// what the fields show. A blocked call is neither converted nor treated as an error.
		if (!blocked && dest <= limitPositive && dest >= limitNegative && source <= limitPositive && source >= limitNegative)
		  {
			error = false;
			lastConvertedTF = sourceTF;
			lastConvertedTime = System.currentTimeMillis()/100;

			destTF.setText(Double.toString(dest));
			// For the feet/cm pair, source ends up holding the value in feet either way, so the
			// "ft in" label is always built from feet.
			if (mult == 30.48) dest = source;
			if (mult == 0.0328) source = dest;
			if (mult == 30.48 || mult == 0.0328)
			  {
				int cm, inch;
				String inchStr;
				// The fractional foot is turned into half-inches: 24 halves per foot, then
				// truncated and halved. For example, 5.3 ft gives 24*0.3 = 7.2, then 7/2 = 3.5, so
				// the label reads "(5 ft 3.5 in) - ".
				double dd = 24*(source - (int)source);
				dd = (double)((int)dd)/2;
				cm = (int)source;
				inch = (int)dd;
				// A whole inch is printed without a decimal part; a half inch keeps ".5". In the
				// example, 3.5+0.5 truncates to 4, not 3, so "3.5" is shown.
				inchStr = ((int)(dd+0.5) == inch) ? Integer.toString(inch) : Double.toString(dd);
				converterFormFootCmDashLabel.setText("(" + Integer.toString(cm) + " ft " + inchStr + " in) - ");
		  	  }
		  }
		if (error && !blocked)
		  {
			doAlert(RunCalcLabel.getText("ALERT_NUMBER_LIMIT", RunCalc.userLang), false);
			// On overflow the source is cut to a tenth, truncated to an integer, and the
			// conversion is retried. This repeats until the values fit, because each pass shrinks
			// the magnitude by ten.
			sourceTF.setText(Integer.toString((int)((double)Double.parseDouble(sourceTF.getText().toString())/10.0)));
			convertMeasures(sourceTF, destTF, mult);
		  }
	  }
	public static boolean validateTextFieldDecimal(TextView TF)
	  {
		if (TF.getText().toString().equals("")) //Empty?
		  {
			return false;
		  }
		else if (TF.getText().toString().equals(".")) //Decimal separator?
		  {
			return false;       	
		  }
		else if (TF.getText().toString().equals("-")) //Negative sign only?
		  {
			return false;       	
		  }
		else if (TF.getText().toString().equals("-.")) //Decimal separator + negative number?
		  {
			return false;       	
		  }
		else return true;
	  }

	public static String getDateString()
	  {
	    Calendar c1 = Calendar.getInstance();
	    c1.setTime(new Date(System.currentTimeMillis()));
		int year = c1.get(Calendar.YEAR);
		int month = c1.get(Calendar.MONTH) + 1;
		int day = c1.get(Calendar.DAY_OF_MONTH);
	    String dateStr = Integer.toString(year) + "-";
	    dateStr += (month < 10 ? "0" : "") + Integer.toString(month) + "-";       
	    dateStr += (day < 10 ? "0" : "") + Integer.toString(day);
		return dateStr;
	  }

	public static String getTimeString(double offset)
	  {
	    Calendar c1 = Calendar.getInstance();
	    // The offset is in hours and may be fractional; e.g. 1.5 adds 5,400,000 ms.
	    c1.setTime(new Date(System.currentTimeMillis() + (long)(offset*1000.0*3600.0)));
		int hour = c1.get(Calendar.HOUR_OF_DAY);
		int minute = c1.get(Calendar.MINUTE);
	    String timeStr = (hour < 10 ? "0" : "") + Integer.toString(hour) + ":";
	    timeStr += (minute < 10 ? "0" : "") + Integer.toString(minute);
		return timeStr;
	  }

	public static String getFullTimeString(double offset)
	  {
	    Calendar c1 = Calendar.getInstance();
	    c1.setTime(new Date(System.currentTimeMillis() + (long)(offset*1000.0*3600.0)));
		int hour = c1.get(Calendar.HOUR_OF_DAY);
		int minute = c1.get(Calendar.MINUTE);
		int second = c1.get(Calendar.SECOND);
	    // Unlike getTimeString, the hour here is not zero-padded.
	    String timeStr = Integer.toString(hour) + ":";
	    timeStr += (minute < 10 ? "0" : "") + Integer.toString(minute) + ":";
	    timeStr += (second < 10 ? "0" : "") + Integer.toString(second);
		return timeStr;
	  }

	public static int getMinutes()
	  {
	    Calendar c1 = Calendar.getInstance();
	    c1.setTime(new Date(System.currentTimeMillis()));
		return c1.get(Calendar.MINUTE);
	  }

	public static String getDateTimeString()
	  {
	    String dateStr = getDateString() + ", " + getTimeString(0) + ":";
	    Calendar c1 = Calendar.getInstance();
	    c1.setTime(new Date(System.currentTimeMillis()));
		int second = c1.get(Calendar.SECOND);
	    dateStr += (second < 10 ? "0" : "") + Integer.toString(second);
	    return dateStr;
	  }

	public static int getRandomSynchronized()
	  {
	    Calendar c1 = Calendar.getInstance();
	    c1.setTime(new Date(System.currentTimeMillis()));
		int hour = c1.get(Calendar.HOUR_OF_DAY);
		int minute = c1.get(Calendar.MINUTE);
		// The value changes every 3 minutes and ranges from 0 to 479, so devices with the same
		// clock get the same number.
		return hour*20 + minute/3;
	  }

	protected static boolean verifyCode(int code)
	  {
	    boolean result=true;
	    Calendar c1 = Calendar.getInstance();
	    c1.setTime(new Date(System.currentTimeMillis()));
		int year = c1.get(Calendar.YEAR) % 1000;
		int month = c1.get(Calendar.MONTH) + 1;
		int check = month + year;
		// The code depends on the current year (mod 1000) and month, so a valid userCode is only
		// accepted within one calendar month. The month is included twice: once directly and once
		// through the getPhi term.
		int phi = (int)(10000 * RunCalcMath.getPhi((1 + check%3) * (2*(check%2) - 1) * month) + 0.5);
		check=100*year + month + phi;
		// Only the last four digits are compared; e.g. with year 24 and month 3, check begins as
		// 2403 + phi, then is taken mod 10000.
		if (code != (check % 10000)) result=false;
		
	    return result;
	  }

	public void doAlert(String theMessage, boolean audioCue)
	  {
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this).create();
		if (!audioCue)
		  {
			alertDialog.setTitle(RunCalcLabel.getText("ALERT_TITLE", RunCalc.userLang));
		  }
		else
		  {
			alertDialog.setTitle("Info");	
		  }
		alertDialog.setMessage(theMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		  {
			public void onClick(DialogInterface dialog, int which)
			{
				alertDialog.hide();
			} });
		alertDialog.setIcon(R.drawable.runcalc_launcher);
		alertDialog.show();		  			
	  }

	protected void goBackToMenu()
	  {
		// In GPS mode, a pending simulated location is passed on one last time before the activity
		// name is reset.
		if (actualActivity.equals("GPS")) if (simulationLocation != null) makeUseOfNewLocation(simulationLocation);
	    actualActivity = RunCalcLabel.getText("MENU_SETTINGS", userLang);
	    heartRateCamera = false;
	    stopCamera();
	    threadHR = false;
	    Toast.makeText(getApplicationContext(), "Menu", Toast.LENGTH_SHORT).show();
	    setActivityInfo(false, getApplicationContext());
	    Intent i = new Intent(getApplicationContext(), RunCalcMenu.class);
	    // NO_HISTORY keeps the menu out of the back stack, so pressing back from the menu does not
	    // return to it.
	    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    startActivityForResult(i, 0);
	    finish();
	  }

	protected void switchForm()
	  {
	    heartRateCamera = false;
	    stopCamera();
	    threadHR = false;
	    if (!verifyCode(userCode)) actualActivity = RunCalcLabel.getText("MENU_SETTINGS", userLang); //if code is wrong, then start from Settings
	    Toast.makeText(getApplicationContext(), actualActivity, Toast.LENGTH_SHORT).show();
	    // finish() is called before the next activity starts. The new activity is still launched
	    // from this context, and the static state set below is read by it.
	    finish();
	    // Activity names are compared by reference with ==. This only matches when actualActivity
	    // holds the same String instance that RunCalcLabel.getText returns. Literal names such as
	    // "Panoruna" use equals instead.
	    if (actualActivity == RunCalcLabel.getText("MENU_SETTINGS", userLang) || actualActivity == RunCalcLabel.getText("MENU_HISTORY", userLang) || actualActivity == RunCalcLabel.getText("MENU_MAPS", userLang) || actualActivity.equals("Panoruna"))
	      {
		    if (actualActivity == RunCalcLabel.getText("MENU_SETTINGS", userLang))
		      {
			    setActivityInfo(false, getApplicationContext());
			    userStopwatchInitial = userStopwatch;
			    startActivityForResult(new Intent(getApplicationContext(), RunCalc.class), 0);	      
			  }
		    else if (actualActivity == RunCalcLabel.getText("MENU_HISTORY", userLang))
		      {
			    setActivityInfo(false, getApplicationContext());
			    // Entering History resets the targeted-map counters to their starting values, with
			    // segment 2 as the initial segment.
			    mapTargetCounter = 0;
			    courseId = 0;
			    mapTargetSegment = 2;
			    outOfSegmentCounter = 0;
		    	if (stopwatchReset) RunCalc.readStopwatchSettingsRecordStore(getApplicationContext()); //Load stopwatch settings
			    loadHistoryArray(getApplicationContext());
			    startActivityForResult(new Intent(getApplicationContext(), RunCalcHistoryList.class), 0);	      
		      }
		    else if (actualActivity == RunCalcLabel.getText("MENU_MAPS", userLang))
		      {
		    	RunCalcMapsList.mapsElementId = -1;
		    	mapRSNamePrev = "";
		    	mapImg = null;
		    	setActivityInfo(false, getApplicationContext());
			    loadMapsArray(getApplicationContext());
			    startActivityForResult(new Intent(getApplicationContext(), RunCalcMapsList.class), 0);	      
		      }
		    else if (actualActivity.equals("Panoruna"))
		      {
			    setActivityInfo(false, getApplicationContext());
			    Intent i = new Intent(getApplicationContext(), RunCalcPanoruna.class);
			    RunCalcPanoruna.isRunCalc = true;
			    RunCalcPanoruna.lblAppVersion = "RunCalc Panoruna " + userRunCalcVersion;
			    RunCalcPanoruna.lblPhoto = RunCalcLabel.getText("CMD_PHOTO", userLang);
			    RunCalcPanoruna.drawingPanorama = false;
			    startActivityForResult(i, 0);
		      }
			}
		else
		  {
			setActivityInfo(true, getApplicationContext());
			startActivityForResult(new Intent(getApplicationContext(), RunCalc.class), 0);
		  }
		// The flag is raised after the new RunCalc instance has been requested, and onPause clears
		// it again, so it only lasts across this one transition.
		if (actualActivity == RunCalcLabel.getText("MENU_STOPWATCH", userLang)) switchToStopwatch = true;
	  }

	@Override
	public void onBackPressed()
	  {
		// Back from Settings exits the app. Every other screen goes back to its parent list or to
		// the menu, saving autolap or GPS settings first where they are pending.
		if (actualActivity == RunCalcLabel.getText("MENU_SETTINGS", userLang)) finishApplication();
		else if (actualActivity == RunCalcLabel.getText("CMD_MAP", userLang))
		  {
			if (mapBack == RunCalcLabel.getText("MENU_HISTORY", userLang))
			  {
				actualActivity = RunCalcLabel.getText("MENU_HISTORY", userLang);
				setActivityInfo(false, getApplicationContext());
				loadHistoryArray(getApplicationContext());
			    startActivity(new Intent(getApplicationContext(), RunCalcHistoryList.class));
			    finish();
			  }
			else
			  {
			    finish();
				actualActivity = RunCalcLabel.getText("MENU_STOPWATCH", userLang);
				startActivity(new Intent(getApplicationContext(), RunCalc.class));
			  }
      	  }
		else if (actualActivity == RunCalcLabel.getText("MENU_STOPWATCH", userLang) && autolapSettingsSaved == false)
		  {
			saveStopwatchAutolapSettings(getApplicationContext());
			goBackToMenu();
	  	  }
		else if (actualActivity == RunCalcLabel.getText("CMD_IMPORT", userLang) && importMap == false)
		  {
			setActivityInfo(false, getApplicationContext());
		    startActivity(new Intent(getApplicationContext(), RunCalcHistoryList.class));
		    finish();
		  }
		else if (actualActivity.equals("MAP_D") || (actualActivity == RunCalcLabel.getText("CMD_IMPORT", userLang) && importMap == true))
		  {
			setActivityInfo(false, getApplicationContext());
			loadMapsArray(getApplicationContext());
		    startActivity(new Intent(getApplicationContext(), RunCalcMapsList.class));
		    finish();
		  }
		else if (actualActivity.equals("GPS"))
		  {
			saveGPSSettings(getApplicationContext());
			goBackToMenu();
		  }

		else goBackToMenu();
	  }

	/**
	 * Writes a one-character flag file that replaces any earlier one: "1" for the main RunCalc
	 * activity, "0" otherwise. Write failures are silently ignored.
	 */
	public static void setActivityInfo(boolean activity, Context thisContext)
	  {
		try 
		  {
		    FileOutputStream fos;
		    thisContext.deleteFile("RunCalcActivityInfo");
		    fos = thisContext.openFileOutput("RunCalcActivityInfo", Context.MODE_PRIVATE);
		    if (activity) fos.write("1".getBytes()); //1 -> main RunCalc activity
		    else fos.write("0".getBytes()); //0 -> not the main RunCalc activity
			fos.close();
	      }
		catch (Exception e) {}
	  }

	/**
	 * Returns true only when the file holds exactly "1". A missing or unreadable file reads as
	 * false.
	 */
	public boolean getActivityInfo(Context thisContext)
	  {
	    sb = new StringBuffer();
	    try
	      {
	        FileInputStream fis = openFileInput("RunCalcActivityInfo");
	        while((chars=fis.read()) != -1) sb.append((char) chars);
	        fis.close();
	      }
	    catch (Exception e) {}
	    if (sb.toString().equals("1")) return true;
	    else return false;
	  }
	
	@Override
	public void onStop()
	  {
		if (alertDialog != null) alertDialog.dismiss();

	    if (actualActivity == RunCalcLabel.getText("MENU_STOPWATCH", userLang))
		  {
			saveStopwatchAutolapSettings(getApplicationContext());
			stopwatchPage = 0;
		  }
	    // Leaving the stopwatch saves autolap settings, resets the page, stops the sensor listener
	    // and finishes the activity, so it is not resumed in a stale state.
	    if (actualActivity == RunCalcLabel.getText("MENU_STOPWATCH", userLang)) stopSensorListener(this);
	    if (actualActivity == RunCalcLabel.getText("MENU_STOPWATCH", userLang) || actualActivity == RunCalcLabel.getText("CMD_MAP", userLang)) finish();
	    super.onStop();
	  }

	@Override
	public void onDestroy()
	  {
	    super.onDestroy();
	  }

	@Override
	public void onPause()
	  {
	    switchToStopwatch = false;
	    if (alertDialog != null) alertDialog.dismiss();
	    super.onPause();
	  }

	@Override
	public void onResume()
	  {
		super.onResume();
	  }

  }
