package pl.dorremex.RunCalc;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import java.util.Locale;

public class RunCalc extends Activity implements SensorEventListener {
	
	Button CMD_EXIT;
    Button CMD_TORCH;
    
    /**
     * Set false when stopwatch autolap settings change; checked before leaving the stopwatch form
     * so they are saved once.
     */
    public static boolean autolapSettingsSaved = true;
    public static int userCode;
    
    /**
     * Stopwatch mode kept as the index text of stopwatchArray; "2" is the referee entry, which
     * changes the pace-chart menu.
     */
    public static String userStopwatch = "0";
    
    
    //Menu list
    static String menuArray[] = new String[31];
    static String languageArray[]=new String[7];
    ArrayAdapter<String> distanceUnitAA;
    ArrayAdapter<String> soundAA;
    ArrayAdapter<String> vibratorAA;
    static String[] sexArray = new String[2];
    ArrayAdapter<String> sexAA;
    static String[] stopwatchArray = new String[7]; 
    ArrayAdapter<String> stopwatchAA;
    static String[] confirmArray = new String[2];
    static String[] yesArray = new String[2];
    static String[] simulationArray = new String[3];
    static String[] gpsUpdateArray = new String[3];
    static String[] distanceUnitArray = new String[2];
    static String[] internetArray = new String[3]; 
    ArrayAdapter<String> internetSendAA;
    static String[] publishingArray = new String[3];
    ArrayAdapter<String> publishingAA;
    static String[] courseArray = new String[14];
    static String[] screenArray = new String[5];
    static String[] scaleArray = new String[6];
    static String[] operationArray = new String[4];
    static String[] autopilotArray = new String[6];
    static String[] confirmAllArray = new String[3];
    static String[] distance2Array = new String[3];
    static String[] distance3Array = new String[3];
    static String[] lapArray = new String[7];
    static String[] surfaceArray = new String[6];
    static String[] ageGroupArray = new String[8];
    static String[] countdownArray = new String[6];
    static String[] dimensionsArray = new String[5];
    static String[] panorunaShapesArray = new String[4];
    static String[] mapRotationArray = new String[3];
    
    /**
     * Null unless a simulated location exists; pushed to the location handler when leaving the GPS
     * form.
     */
    static Location simulationLocation;
    
    public static String userLang = "EN";

    
    /**
     * Fills every static choice list from userLang. Call again after userLang changes, then
     * setSettingsLabels, so labels and adapters pick up the new language. Index positions act as
     * stored setting values, so reordering entries changes the meaning of saved choices.
     */
    public static void setArrays()
    {
	   // Names are written in their own language and sorted alphabetically; the index, not the
	   // text, identifies the language.
	   languageArray[0]="Deutsch";
       languageArray[1]="English";
       languageArray[2]="Español";
       languageArray[3]="Français";
       languageArray[4]="Italiano";
       languageArray[5]="Polski";
       languageArray[6]="Português";
       
       distanceUnitArray[0] = "min/km"; 
       // Index 0 is metric pace, 1 is pace per mile; only the mile label is translated.
       distanceUnitArray[1] = "min/" + RunCalcLabel.getText("PER_MILE", userLang);
       
       
       stopwatchArray[0] = RunCalcLabel.getText("STOPWATCH_NORMAL", userLang);
       stopwatchArray[1] = RunCalcLabel.getText("STOPWATCH_INTERVALS", userLang);
       stopwatchArray[2] = RunCalcLabel.getText("STOPWATCH_REFEREE", userLang);
       stopwatchArray[3] = "GPS autolap";
       stopwatchArray[4] = "GPS ultra";
       // Lower-cased with the device locale, not the userLang language, so casing rules follow the
       // phone.
       stopwatchArray[5] = "GPS " + RunCalcLabel.getText("MENU_GAME", userLang).toLowerCase(Locale.getDefault());
       stopwatchArray[6] = RunCalcLabel.getText("STOPWATCH_TARGET", userLang);
       
       confirmArray[0] = RunCalcLabel.getText("YES", userLang);
       confirmArray[1] = RunCalcLabel.getText("NO", userLang);
       
       simulationArray[0] = RunCalcLabel.getText("YES", userLang);
       simulationArray[1] = RunCalcLabel.getText("NO", userLang);
       simulationArray[2] = RunCalcLabel.getText("SIMULATION", userLang);
       
       yesArray[0] = RunCalcLabel.getText("YES", userLang);
       // Both entries are YES, giving a two-position choice where either pick confirms.
       yesArray[1] = RunCalcLabel.getText("YES", userLang); 
       
       // Update intervals as text; these strings are shown as is in the chooser.
       gpsUpdateArray[0] = "1";
       gpsUpdateArray[1] = "3";
       gpsUpdateArray[2] = "10";
       
       
       internetArray[0] = RunCalcLabel.getText("NO", userLang);
   	   internetArray[1] = RunCalcLabel.getText("YES", userLang);
   	   // The third option reuses the lap label, so internet sending offers no, yes, or per lap.
   	   internetArray[2] = RunCalcLabel.getText("STOPWATCH_LAP_LABEL", userLang);
   	   
   	   publishingArray[0] = RunCalcLabel.getText("NO", userLang);
   	   publishingArray[1] = RunCalcLabel.getText("YES", userLang);
   	   publishingArray[2] = "Facebook";
   	   
       sexArray[0] = RunCalcLabel.getText("SETTINGS_SEX_FEMALE", userLang);
       sexArray[1] = RunCalcLabel.getText("SETTINGS_SEX_MALE", userLang);
       
       
       courseArray[0] = "Info";
       courseArray[1] = "Athens";
       courseArray[2] = "Berlin";
       courseArray[3] = "Boston";
       courseArray[4] = "Chicago";
       courseArray[5] = "Krynica";
       courseArray[6] = "London";
       courseArray[7] = "London 2012";
       courseArray[8] = "Madrid";
       courseArray[9] = "New York";
       courseArray[10] = "Paris";
       courseArray[11] = "Rio de Janeiro";
       courseArray[12] = "Rome";
       courseArray[13] = "Warsaw";
       
       screenArray[0] = "128x160";
       screenArray[1] = "176x220";
       screenArray[2] = "240x320";
       screenArray[3] = "360x480";
       screenArray[4] = "480x640";
       
       scaleArray[0] = "1";
       scaleArray[1] = "2";
       scaleArray[2] = "3";
       scaleArray[3] = "4";
       scaleArray[4] = "6";
       scaleArray[5] = "12";
       
       
       operationArray[0] = "+";
       operationArray[1] = "-";
       operationArray[2] = "*";
       operationArray[3] = "/";
       
       autopilotArray[0] = RunCalcLabel.getText("NO", userLang);
       autopilotArray[1] = RunCalcLabel.getText("YES", userLang);
       autopilotArray[2] = "Pro";
       autopilotArray[3] = "GPS";
       autopilotArray[4] = "GPS +10%";
       autopilotArray[5] = "GPS +20%";
       
       
       confirmAllArray[0] = RunCalcLabel.getText("YES", userLang);
       confirmAllArray[1] = RunCalcLabel.getText("NO", userLang);
       confirmAllArray[2] = RunCalcLabel.getText("ALL", userLang);
       
       distance2Array[0] = RunCalcLabel.getText("MARATHON", userLang);
       distance2Array[1] = RunCalcLabel.getText("HALF_MARATHON", userLang);
       distance2Array[2] = RunCalcLabel.getText("ENTER", userLang);
       
       distance3Array[0] = RunCalcLabel.getText("MARATHON", userLang);
       distance3Array[1] = RunCalcLabel.getText("HALF_MARATHON", userLang);
       // Unlike distance2Array, the third entry is a fixed 10 km instead of a custom entry.
       distance3Array[2] = "10 km";
       
       
       // The arrows pair each fixed or custom lap length with a direction; entries 0/1 and 5/6
       // differ only in direction.
       lapArray[0] = "400 m ->";
       lapArray[1] = "400 m <-";
       lapArray[2] = "1 km";
       lapArray[3] = "1 " + RunCalcLabel.getText("MILE", userLang);
       lapArray[4] = "5 km";
       lapArray[5] = RunCalcLabel.getText("ENTER", userLang) + " ->";
       lapArray[6] = RunCalcLabel.getText("ENTER", userLang) + " <-";
       
       surfaceArray[0] = RunCalcLabel.getText("SURFACE_TREADMILL", userLang);
       surfaceArray[1] = RunCalcLabel.getText("SURFACE_TRACK", userLang);
       surfaceArray[2] = RunCalcLabel.getText("SURFACE_ROAD", userLang);
       surfaceArray[3] = RunCalcLabel.getText("SURFACE_TRAIL", userLang);
       surfaceArray[4] = RunCalcLabel.getText("SURFACE_MOUNTAINS", userLang);
       surfaceArray[5] = RunCalcLabel.getText("SURFACE_PEAKS", userLang);
       
       ageGroupArray[0] = "13 - 14";
       ageGroupArray[1] = "15 - 16";
       ageGroupArray[2] = "17 - 19";
       ageGroupArray[3] = "20 - 29";
       ageGroupArray[4] = "30 - 39";
       ageGroupArray[5] = "40 - 49";
       ageGroupArray[6] = "50+";
       ageGroupArray[7] = RunCalcLabel.getText("SPORTSMAN", userLang);
       
       countdownArray[0] = "5";
       countdownArray[1] = "10";
       countdownArray[2] = "15";
       countdownArray[3] = "30";
       countdownArray[4] = "45";
       countdownArray[5] = "60";
       
       dimensionsArray[0] = "4:3";
       dimensionsArray[1] = "3:2";
       dimensionsArray[2] = "8:5";
       dimensionsArray[3] = "5:3";
       dimensionsArray[4] = "16:9";
       
       panorunaShapesArray[0] = "~~";
       panorunaShapesArray[1] = "^^";
       panorunaShapesArray[2] = "~*";
       panorunaShapesArray[3] = "^*";
       
       mapRotationArray[0] = RunCalcLabel.getText("NO", userLang);
       mapRotationArray[1] = RunCalcLabel.getText("CMD_COMPASS", userLang);
       mapRotationArray[2] = "GPS";
       
    
       // Order must stay in step with the 31-element size; adding an entry needs a larger array or
       // it throws ArrayIndexOutOfBoundsException.
       menuArray[0] = RunCalcLabel.getText("MENU_SETTINGS", userLang);
	   menuArray[1] = RunCalcLabel.getText("MENU_STOPWATCH", userLang);
	   menuArray[2] = RunCalcLabel.getText("MENU_HISTORY", userLang);
	   menuArray[3] = RunCalcLabel.getText("MENU_INTERVALS", userLang);
	   menuArray[4] = RunCalcLabel.getText("MENU_CALCULATOR", userLang);
	   menuArray[5] = RunCalcLabel.getText("MENU_PACE", userLang);
	   menuArray[6] = RunCalcLabel.getText("MENU_TIME", userLang);
	   menuArray[7] = RunCalcLabel.getText("MENU_DISTANCE", userLang);
	   menuArray[8] = RunCalcLabel.getText("MENU_PACE_CHART", userLang);
	   menuArray[9] = RunCalcLabel.getText("MENU_RUN_WALK", userLang);
	   menuArray[10] = RunCalcLabel.getText("MENU_RECORD_ANALYSIS", userLang);
	   menuArray[11] = RunCalcLabel.getText("MENU_PLACE_FORECAST", userLang);
	   menuArray[12] = RunCalcLabel.getText("MENU_BMI", userLang);
	   menuArray[13] = RunCalcLabel.getText("MENU_CALORIES", userLang);
	   menuArray[14] = RunCalcLabel.getText("MENU_HEART_RATE", userLang);
	   menuArray[15] = RunCalcLabel.getText("MENU_HEART_RATE_ZONES", userLang);
	   menuArray[16] = RunCalcLabel.getText("MENU_STRIDE_LENGTH", userLang);
	   menuArray[17] = RunCalcLabel.getText("MENU_CADENCE_ANALYSIS", userLang);
	   menuArray[18] = RunCalcLabel.getText("MENU_SLOPE", userLang);
	   menuArray[19] = RunCalcLabel.getText("MENU_PACE_UPHILL", userLang);
	   menuArray[20] = RunCalcLabel.getText("MENU_TIME_DIFFERENCE", userLang);
	   menuArray[21] = RunCalcLabel.getText("MENU_COOPER_TEST", userLang);
	   menuArray[22] = RunCalcLabel.getText("MENU_SHOE_SIZE", userLang);
	   menuArray[23] = RunCalcLabel.getText("MENU_CONVERTER", userLang);
	   menuArray[24] = RunCalcLabel.getText("MENU_DICTIONARY", userLang);
	   menuArray[25] = "GPS";
	   menuArray[26] = RunCalcLabel.getText("MENU_MAPS", userLang);
	   menuArray[27] = "Panoruna";
	   menuArray[28] = RunCalcLabel.getText("MENU_GAME", userLang);
	   menuArray[29] = RunCalcLabel.getText("MENU_WARM_UP", userLang);
	   menuArray[30] = RunCalcLabel.getText("MENU_INFO", userLang);

    }
	
    
    /**
     * Re-applies translated text to the settings form after a language change. Requires the views,
     * buttons and adapters to be initialised already, otherwise a NullPointerException is thrown.
     */
    public void setSettingsLabels()
    {
      	setTitle("RunCalc - " + RunCalcLabel.getText("MENU_SETTINGS", userLang));
      	
      	// The date string is appended directly after the label, with no separator added here.
      	settingsFormTodayLabel.setText(RunCalcLabel.getText("SETTINGS_TODAY_LABEL", userLang) + getDateString());
      	// A trailing space is added to each section label to separate it from the control beside
      	// it.
      	settingsFormCodeSectionLabel.setText(RunCalcLabel.getText("SETTINGS_ACCESS_CODE_TIP", userLang) + " ");
      	settingsFormLanguageSectionLabel.setText(RunCalcLabel.getText("SETTINGS_LANGUAGE_TIP", userLang) + " ");
      	settingsFormDistanceUnitSectionLabel.setText(RunCalcLabel.getText("SETTINGS_PACE_UNIT_TIP", userLang) + " ");
      	settingsFormSoundSectionLabel.setText(RunCalcLabel.getText("SETTINGS_SOUND_TIP", userLang) + " ");
      	settingsFormVibratorSectionLabel.setText(RunCalcLabel.getText("SETTINGS_VIBRATOR_TIP", userLang) + " ");
      	settingsFormStopwatchSectionLabel.setText(RunCalcLabel.getText("MENU_STOPWATCH", userLang) + " ");
      	settingsFormRCIDSectionLabel.setText("RunCalc ID ");
      	settingsFormPasswordSectionLabel.setText(RunCalcLabel.getText("SETTINGS_PASSWORD_TIP", userLang) + " ");
      	settingsFormInternetSendSectionLabel.setText("Internet ");
      	settingsFormPublishingSectionLabel.setText(RunCalcLabel.getText("SETTINGS_PUBLISHING_TIP", userLang) + " ");
      	settingsFormSexSectionLabel.setText(RunCalcLabel.getText("SETTINGS_SEX_TIP", userLang) + " ");
      	settingsFormAgeSectionLabel.setText(RunCalcLabel.getText("SETTINGS_AGE_TIP", userLang) + " ");
      	settingsFormWeightSectionLabel.setText(RunCalcLabel.getText("SETTINGS_WEIGHT_TIP", userLang) + " ");
      	settingsFormHeightSectionLabel.setText(RunCalcLabel.getText("SETTINGS_HEIGHT_TIP", userLang) + " ");
      	settingsFormHRRestSectionLabel.setText(RunCalcLabel.getText("SETTINGS_HR_REST_TIP", userLang) + " ");
      	settingsFormHRMaxSectionLabel.setText(RunCalcLabel.getText("SETTINGS_HR_MAX_TIP", userLang) + " ");
      	settingsFormFootLengthSectionLabel.setText(RunCalcLabel.getText("SETTINGS_FOOT_LENGTH_TIP", userLang) + " (mm) ");
      	settingsFormExchangeRateSectionLabel.setText(RunCalcLabel.getText("SETTINGS_EXCHANGE_RATE_TIP", userLang) + " ");
      	settingsFormTimeZoneDiffSectionLabel.setText(RunCalcLabel.getText("SETTINGS_TIME_ZONE_DIFF_TIP", userLang) + " ");
      	
      	
      	CMD_TORCH.setText(RunCalcLabel.getText("CMD_TORCH", userLang));
	    CMD_EXIT.setText(RunCalcLabel.getText("CMD_EXIT", userLang));
      	
      	
      	
      	// Adapters are only notified, not rebuilt; this refreshes text only if they are backed by
      	// the same static arrays that setArrays rewrote in place.
      	distanceUnitAA.notifyDataSetChanged();
      	soundAA.notifyDataSetChanged();
      	vibratorAA.notifyDataSetChanged();
      	stopwatchAA.notifyDataSetChanged();
      	internetSendAA.notifyDataSetChanged();
      	publishingAA.notifyDataSetChanged();
      	sexAA.notifyDataSetChanged();
    }
    
    
    /**
     * Evaluated once at class load with the userLang in effect then; if userLang changes before
     * this is compared, the settings check in onCreateOptionsMenu compares against text in a
     * different language.
     */
    public static String actualActivity = RunCalcLabel.getText("MENU_SETTINGS", userLang);

    TextView settingsFormTodayLabel;
    
    TextView settingsFormCodeSectionLabel;
    TextView settingsFormLanguageSectionLabel;
    TextView settingsFormDistanceUnitSectionLabel;
    TextView settingsFormSoundSectionLabel;
    TextView settingsFormVibratorSectionLabel;
    TextView settingsFormStopwatchSectionLabel;
    TextView settingsFormRCIDSectionLabel;
    TextView settingsFormPasswordSectionLabel;
    TextView settingsFormInternetSendSectionLabel;
    TextView settingsFormPublishingSectionLabel;
    TextView settingsFormSexSectionLabel;
    TextView settingsFormAgeSectionLabel;
    TextView settingsFormWeightSectionLabel;
    TextView settingsFormHeightSectionLabel;
    TextView settingsFormHRRestSectionLabel;
    TextView settingsFormHRMaxSectionLabel;
    TextView settingsFormFootLengthSectionLabel;
    TextView settingsFormExchangeRateSectionLabel;
    TextView settingsFormTimeZoneDiffSectionLabel;
    
    
    
    /**
     * Builds the menu by comparing actualActivity against translated titles, so both sides must
     * come from getText with the same userLang. Without a code that passes verifyCode neither
     * branch runs and the menu stays empty.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	      // Group ID, ID, Order, Title
    	
    	if(verifyCode(userCode) && !actualActivity.equals(RunCalcLabel.getText("MENU_SETTINGS", userLang))
    			                && !actualActivity.equals(RunCalcLabel.getText("MENU_STOPWATCH", userLang))
    			                && !actualActivity.equals(RunCalcLabel.getText("CMD_MAP", userLang))
    			                && !actualActivity.equals(RunCalcLabel.getText("MENU_HISTORY", userLang))
    			                && !actualActivity.equals(RunCalcLabel.getText("MENU_INTERVALS", userLang))
    			                && (!actualActivity.equals(RunCalcLabel.getText("MENU_PACE_CHART", userLang)) || !userStopwatch.equals("2"))
    			                && !actualActivity.equals("GPS")
    			                && !actualActivity.equals(RunCalcLabel.getText("MENU_MAPS", userLang))
    			                && !actualActivity.equals("Panoruna")
    	  )
    	{
	    	//Menu           
	        menu.add(0, 1, 0, RunCalcLabel.getText("MENU_SETTINGS", userLang));
	        // Group and order are always 0, so items appear in the order added.
	        menu.add(0, 2, 0, RunCalcLabel.getText("MENU_CALCULATOR", userLang));
	        menu.add(0, 3, 0, RunCalcLabel.getText("MENU_PACE", userLang));
	        menu.add(0, 4, 0, RunCalcLabel.getText("MENU_TIME", userLang));
	        menu.add(0, 5, 0, RunCalcLabel.getText("MENU_DISTANCE", userLang));
	        menu.add(0, 6, 0, RunCalcLabel.getText("MENU_PACE_CHART", userLang));
	        menu.add(0, 7, 0, RunCalcLabel.getText("MENU_RUN_WALK", userLang));
	        menu.add(0, 8, 0, RunCalcLabel.getText("MENU_RECORD_ANALYSIS", userLang));
	        menu.add(0, 9, 0, RunCalcLabel.getText("MENU_PLACE_FORECAST", userLang));	        
	    	menu.add(0, 10, 0, RunCalcLabel.getText("MENU_BMI", userLang));
	    	menu.add(0, 11, 0, RunCalcLabel.getText("MENU_CALORIES", userLang));
	    	menu.add(0, 12, 0, RunCalcLabel.getText("MENU_HEART_RATE", userLang));
	    	menu.add(0, 13, 0, RunCalcLabel.getText("MENU_HEART_RATE_ZONES", userLang));
	    	menu.add(0, 14, 0, RunCalcLabel.getText("MENU_STRIDE_LENGTH", userLang));
	    	menu.add(0, 15, 0, RunCalcLabel.getText("MENU_CADENCE_ANALYSIS", userLang));
	    	menu.add(0, 16, 0, RunCalcLabel.getText("MENU_SLOPE", userLang));
	        menu.add(0, 17, 0, RunCalcLabel.getText("MENU_PACE_UPHILL", userLang));
	        menu.add(0, 18, 0, RunCalcLabel.getText("MENU_TIME_DIFFERENCE", userLang));
	        menu.add(0, 19, 0, RunCalcLabel.getText("MENU_COOPER_TEST", userLang));
	    	menu.add(0, 20, 0, RunCalcLabel.getText("MENU_SHOE_SIZE", userLang));
	    	menu.add(0, 21, 0, RunCalcLabel.getText("MENU_CONVERTER", userLang));
	    	menu.add(0, 22, 0, RunCalcLabel.getText("MENU_DICTIONARY", userLang));
	    	menu.add(0, 23, 0, RunCalcLabel.getText("MENU_INFO", userLang));
    	}
    	
    	// Stopwatch, map, history, intervals, GPS, maps and Panoruna forms, plus the pace chart
    	// when userStopwatch is "2", get the short GPS-oriented menu instead of the calculator
    	// menu; this condition is the exact complement of the previous one apart from
    	// MENU_SETTINGS, which matches neither and so gets an empty menu.
    	if(verifyCode(userCode) && (actualActivity.equals(RunCalcLabel.getText("MENU_STOPWATCH", userLang))
    			                 || actualActivity.equals(RunCalcLabel.getText("CMD_MAP", userLang))
    			                 || actualActivity.equals(RunCalcLabel.getText("MENU_HISTORY", userLang))
        			             || actualActivity.equals(RunCalcLabel.getText("MENU_INTERVALS", userLang))
    			                 || (actualActivity.equals(RunCalcLabel.getText("MENU_PACE_CHART", userLang)) && userStopwatch.equals("2"))
    			                 || actualActivity.equals("GPS")
    			                 || actualActivity.equals(RunCalcLabel.getText("MENU_MAPS", userLang))
    			                 || actualActivity.equals("Panoruna"))
       )
    	{
    		//Menu           
    		menu.add(0, 1, 0, RunCalcLabel.getText("MENU_SETTINGS", userLang));
    		// Item IDs 1 to 7 repeat IDs used by the calculator menu for other entries, so the ID
    		// alone does not identify the target form; selection goes by title.
    		menu.add(0, 2, 0, RunCalcLabel.getText("MENU_STOPWATCH", userLang));
    		menu.add(0, 3, 0, RunCalcLabel.getText("MENU_HISTORY", userLang));
    		menu.add(0, 4, 0, RunCalcLabel.getText("MENU_INTERVALS", userLang));
    		menu.add(0, 5, 0, "GPS");
    		
    		menu.add(0, 6, 0, RunCalcLabel.getText("MENU_MAPS", userLang));
    		menu.add(0, 7, 0, "Panoruna");
    	}

    	return true;
	}
 
  
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	
        //Switch to another form
    	
    	if(actualActivity == RunCalcLabel.getText("MENU_STOPWATCH", userLang) && (!autolapSettingsSaved))
    	{
    		saveStopwatchAutolapSettings(getApplicationContext());
    	}
    	
    	// GPS settings are saved on every menu selection made from the GPS form, before
    	// actualActivity is overwritten; after the assignment the current form would no longer be
    	// known.
    	if(actualActivity.equals("GPS"))
    	{
    		saveGPSSettings(getApplicationContext());
        	
        	// A stored simulated fix is fed through the same location path as a real one before
        	// leaving the GPS form, so the saved settings and displayed state include it.
        	if(simulationLocation != null)
        	{
        		makeUseOfNewLocation(simulationLocation);
        	}
    	}
    	
		
        // The menu title itself becomes the form key, so every check on actualActivity depends on
        // the title text matching getText output for the current userLang exactly.
        actualActivity = item.getTitle().toString(); 
		// switchForm runs after actualActivity is set, so it sees the new form name.
		switchForm();
		
		return true;
	}
    
}
