package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RunCalc extends Activity implements SensorEventListener {

    static boolean updateTime = false;

    static boolean formValid;

    static int textSize;

    int charWidth;

    static TextView converterFormTimeCurrentLabel;
    static TextView converterFormTimeOtherZoneLabel;

    static Handler handler;

    EditText converterFormPaceKmMinutesTF;
    EditText converterFormPaceKmSecondsTF;
    TextView converterFormPaceMileKmDashLabel;
    EditText converterFormPaceMileMinutesTF;
    EditText converterFormPaceMileSecondsTF;
    TextView dictionaryFormTranslationLabel;

    TextView lastConvertedTF;

    protected String[] translationArray = new String[12];

    EditText dictionaryFormWordTF;
    Spinner dictionaryFormLanguagesCG;
    String translation;
    static String[] stopwatchArray = new String[7];

    public static String userLang = "EN";

    public static String historyType;

    public static double userTimeZoneDiff;
    static double nwLat;
    static double nwLng;
    static double seLat;
    static double seLng;

    protected static long actualTime = 0L;

    static String mapFormFileDir;

    static String mapRSNamePrev = "";

    static EditText mapFormFileNameTF;
    static EditText mapFormNWLatitudeTF;
    static EditText mapFormNWLongitudeTF;
    static EditText mapFormSELatitudeTF;
    static EditText mapFormSELongitudeTF;

    InputFilter[] filterArray1;
    InputFilter[] filterArray2;
    InputFilter[] filterArray3;
    InputFilter[] filterArray4;
    InputFilter[] filterArray5;

    Button CMD_OK;

    long lastConvertedTime = 0L;

    static Bitmap mapImg = null;

    private void mapFormShow() {

	// creating view 
	ScrollView scroll = new ScrollView(this);
	LinearLayout form = new LinearLayout(this);
	form.setOrientation(LinearLayout.VERTICAL);
	scroll.addView(form);

	LinearLayout linearLayoutFile = new LinearLayout(this);
	linearLayoutFile.setOrientation(LinearLayout.HORIZONTAL);
	TextView label1 = new TextView(this);
	label1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	label1.setText(RunCalcLabel.getText("MAP_FILE", userLang) + " ");
	mapFormFileNameTF = new EditText(this);
	mapFormFileNameTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	mapFormFileNameTF.setInputType(InputType.TYPE_CLASS_TEXT);
	mapFormFileNameTF.setWidth(2*charWidth + 10*charWidth);
	filterArray1[0] = new InputFilter.LengthFilter(30);
	mapFormFileNameTF.setFilters(filterArray1);
	linearLayoutFile.addView(label1);
	linearLayoutFile.addView(mapFormFileNameTF);
	mapFormFileNameTF.setText("");

	// NW LATITUDE
	LinearLayout linearLayoutLayoutNWLat = new LinearLayout(this);
	linearLayoutLayoutNWLat.setOrientation(LinearLayout.HORIZONTAL);
	TextView label2 = new TextView(this);
	label2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	label2.setText("NW latitude ");
	mapFormNWLatitudeTF = new EditText(this);
	mapFormNWLatitudeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	mapFormNWLatitudeTF.setInputType(InputType.TYPE_CLASS_NUMBER |
		InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
	mapFormNWLatitudeTF.setWidth(2*charWidth + 10*charWidth);
	filterArray2[0] = new InputFilter.LengthFilter(10);
	mapFormNWLatitudeTF.setFilters(filterArray2);
	linearLayoutLayoutNWLat.addView(label2);
	linearLayoutLayoutNWLat.addView(mapFormNWLatitudeTF);

	// NW LONGITUDE
	LinearLayout linearLayoutLayoutNWLng = new LinearLayout(this);
	linearLayoutLayoutNWLng.setOrientation(LinearLayout.HORIZONTAL);
	TextView label3 = new TextView(this);
	label3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	label3.setText("NW longitude ");
	mapFormNWLongitudeTF = new EditText(this);
	mapFormNWLongitudeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	mapFormNWLongitudeTF.setInputType(InputType.TYPE_CLASS_NUMBER |
		InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
	mapFormNWLongitudeTF.setWidth(2*charWidth + 10*charWidth);
	filterArray3[0] = new InputFilter.LengthFilter(10);
	mapFormNWLongitudeTF.setFilters(filterArray3);
	linearLayoutLayoutNWLng.addView(label3);
	linearLayoutLayoutNWLng.addView(mapFormNWLongitudeTF);

	// SE LATITUDE
	LinearLayout linearLayoutLayoutSELat = new LinearLayout(this);
	linearLayoutLayoutSELat.setOrientation(LinearLayout.HORIZONTAL);
	label2 = new TextView(this);
	label2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	label2.setText("SE latitude ");
	mapFormSELatitudeTF = new EditText(this);
	mapFormSELatitudeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	mapFormSELatitudeTF.setInputType(InputType.TYPE_CLASS_NUMBER |
		InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
	mapFormSELatitudeTF.setWidth(2*charWidth + 10*charWidth);
	filterArray4[0] = new InputFilter.LengthFilter(10);
	mapFormSELatitudeTF.setFilters(filterArray4);
	linearLayoutLayoutSELat.addView(label2);
	linearLayoutLayoutSELat.addView(mapFormSELatitudeTF);

	// SE LONGITUDE
	LinearLayout linearLayoutLayoutSELng = new LinearLayout(this);
	linearLayoutLayoutSELng.setOrientation(LinearLayout.HORIZONTAL);
	label2 = new TextView(this);
	label2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	label2.setText("SE longitude ");
	mapFormSELongitudeTF = new EditText(this);
	mapFormSELongitudeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	mapFormSELongitudeTF.setInputType(InputType.TYPE_CLASS_NUMBER |
		InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
	mapFormSELongitudeTF.setWidth(2*charWidth + 10*charWidth);
	filterArray5[0] = new InputFilter.LengthFilter(10);
	mapFormSELongitudeTF.setFilters(filterArray5);
	linearLayoutLayoutSELng.addView(label2);
	linearLayoutLayoutSELng.addView(mapFormSELongitudeTF);

	// OK BUTTON
	CMD_OK.setOnClickListener(new View.OnClickListener() {  
	    public void onClick(View v) {  
		if (validateMapForm()) {
		    setActivityInfo(false, getApplicationContext());
		    loadMapsArray(getApplicationContext());
		    Intent intent = new Intent(getApplicationContext(), RunCalcMapsList.class);
		    startActivity(intent);
		    finish();
		}
	    }  
	}); 

	// assembling
	form.addView(linearLayoutFile);
	form.addView(linearLayoutLayoutNWLat);
	form.addView(linearLayoutLayoutNWLng);
	form.addView(linearLayoutLayoutSELat);
	form.addView(linearLayoutLayoutSELng);
	form.addView(CMD_OK);

	readMapSettingsRecordStore(getApplicationContext());

	setContentView(scroll);

    }

    /**
     *
     * @return true - fields filled with valid values, false otherwise
     *
     */
    public boolean validateMapForm() {

	System.gc();

	fillMapFormEmptyFields();	

	if (Double.parseDouble(mapFormNWLatitudeTF.getText().toString()) < -90 ||
		Double.parseDouble(mapFormNWLatitudeTF.getText().toString()) > 90)
	    doAlert(RunCalcDict.initcap(RunCalcLabel.getText("ERROR", userLang)) + ": NW latitude", false);
	else if (Double.parseDouble(mapFormSELatitudeTF.getText().toString()) < -90 ||
		Double.parseDouble(mapFormSELatitudeTF.getText().toString()) > 90)
	    doAlert(RunCalcDict.initcap(RunCalcLabel.getText("ERROR", userLang)) + ": SE latitude", false);
	else if (Double.parseDouble(mapFormNWLongitudeTF.getText().toString()) < -180 ||
		Double.parseDouble(mapFormNWLongitudeTF.getText().toString()) > 180)
	    doAlert(RunCalcDict.initcap(RunCalcLabel.getText("ERROR", userLang)) + ": NW longitude", false);
	else if (Double.parseDouble(mapFormSELongitudeTF.getText().toString()) < -180 ||
		Double.parseDouble(mapFormSELongitudeTF.getText().toString()) > 180)
	    doAlert(RunCalcDict.initcap(RunCalcLabel.getText("ERROR", userLang)) + ": SE longitude", false);
	else if (Double.parseDouble(mapFormNWLatitudeTF.getText().toString()) <=
		      Double.parseDouble(mapFormSELatitudeTF.getText().toString()))
	    doAlert(RunCalcDict.initcap(RunCalcLabel.getText("ERROR", userLang)) + ": NW latitude <= SE latitude", false);
	else if (Double.parseDouble(mapFormNWLongitudeTF.getText().toString()) >=
		      Double.parseDouble(mapFormSELongitudeTF.getText().toString()))
	    doAlert(RunCalcDict.initcap(RunCalcLabel.getText("ERROR", userLang)) + ": NW longitude >= SE longitude", false);
	else if (mapFormFileNameTF.getText().toString().length() < 5)
	    doAlert(RunCalcLabel.getText("MAP_FILE", userLang) + " - " +
		    RunCalcLabel.getText("ERROR", userLang), false);
	else {

	    try {
		mapImg = BitmapFactory.decodeFile(mapFormFileDir + mapFormFileNameTF.getText().toString());
	    }
	    catch (OutOfMemoryError e) {
		mapImg = null;
	    }

	    if (mapImg != null) {

		nwLat = Double.parseDouble(mapFormNWLatitudeTF.getText().toString());
		nwLng = Double.parseDouble(mapFormNWLongitudeTF.getText().toString());
		seLat = Double.parseDouble(mapFormSELatitudeTF.getText().toString());
		seLng = Double.parseDouble(mapFormSELongitudeTF.getText().toString());
		saveMapSettingsRecordStore();
		mapRSNamePrev = getMapRSName();

		return true;

	    }
	    else {
		doAlert(RunCalcLabel.getText("MAP_FILE", userLang) + " - " +
			RunCalcLabel.getText("ERROR", userLang), false);
	    }
	}

	return false;

    }

    public void fillMapFormEmptyFields() {
	mapFormNWLatitudeTF.setText(Double.toString(parseDoubleTF(mapFormNWLatitudeTF)));
	mapFormNWLongitudeTF.setText(Double.toString(parseDoubleTF(mapFormNWLongitudeTF)));
	mapFormSELatitudeTF.setText(Double.toString(parseDoubleTF(mapFormSELatitudeTF)));
	mapFormSELongitudeTF.setText(Double.toString(parseDoubleTF(mapFormSELongitudeTF)));
    }

    /**
     *
     * @param number argument
     * @return first double as string if double can be converted to integer
     * or double as string
     *
     */
    public static String printSize(double number) {

	if ((int)(number*10) % 10 == 0)
	    return Integer.toString((int)(number));
	else
	    return Double.toString(number);

    }

    public void convertPaceMileToKm() {

	formValid = true;

	if (!validateHMS(converterFormPaceMileMinutesTF) ||
		!validateHMS(converterFormPaceMileSecondsTF)) formValid = false;

	boolean doubleEdit = lastConvertedTF.equals(converterFormPaceKmMinutesTF) &&
	System.currentTimeMillis()/100 - lastConvertedTime < 5;

	if (formValid && !doubleEdit) {

	    lastConvertedTF = converterFormPaceMileMinutesTF;
	    lastConvertedTime = System.currentTimeMillis()/100;

	    double margin = RunCalcMath.getPaceMinutes(1609, 0, Integer.parseInt(converterFormPaceMileMinutesTF.getText().toString()),
		    Integer.parseInt(converterFormPaceMileSecondsTF.getText().toString()), false);

	    int minutes = RunCalcMath.getPaceMinutesMin(margin);
	    int seconds = RunCalcMath.getPaceMinutesSec(margin);
	    int hundredths = RunCalcMath.getPaceMinutesFra(margin);

	    converterFormPaceMileKmDashLabel.setText("(" + RunCalcMath.getTime(0,
		    Integer.parseInt(converterFormPaceMileMinutesTF.getText().toString()),
		    Integer.parseInt(converterFormPaceMileSecondsTF.getText().toString()),
		    0, false, false, true) + ") - (" +
		    RunCalcMath.getTime(0, minutes, seconds, hundredths, false, false, true) + ")");

	    converterFormPaceKmMinutesTF.setText(Integer.toString(minutes));
	    converterFormPaceKmSecondsTF.setText(Integer.toString(seconds));

	}

    }

    public void convertPaceKmToMile() {

	formValid = true;

	if (!validateHMS(converterFormPaceKmMinutesTF) ||
		!validateHMS(converterFormPaceKmSecondsTF)) formValid = false;

	boolean doubleEdit = lastConvertedTF.equals(converterFormPaceMileMinutesTF) &&
	System.currentTimeMillis()/100 - lastConvertedTime < 5;

	if (formValid && !doubleEdit) {

	    lastConvertedTF = converterFormPaceKmMinutesTF;
	    lastConvertedTime = System.currentTimeMillis()/100;

	    double margin = RunCalcMath.getPaceMinutes(1000, 0, Integer.parseInt(converterFormPaceKmMinutesTF.getText().toString()),
		    Integer.parseInt(converterFormPaceKmSecondsTF.getText().toString()), false);
	    margin = margin * 1609.0 / 1000.0;

	    int minutes = RunCalcMath.getPaceMinutesMin(margin);
	    int seconds = RunCalcMath.getPaceMinutesSec(margin);
	    int hundredths = RunCalcMath.getPaceMinutesFra(margin);

	    converterFormPaceMileKmDashLabel.setText("(" +
		    RunCalcMath.getTime(0, minutes, seconds, hundredths, false, false, true) +
		    ") - (" + RunCalcMath.getTime(0,
		    Integer.parseInt(converterFormPaceKmMinutesTF.getText().toString()),
		    Integer.parseInt(converterFormPaceKmSecondsTF.getText().toString()), 0, false, false, true) + ")");

	    converterFormPaceMileMinutesTF.setText(Integer.toString(minutes));
	    converterFormPaceMileSecondsTF.setText(Integer.toString(seconds));

	}

    }

    // refreshes the clock labels once a second while updateTime is set
    protected static void runService() {

	new Thread(new Runnable() {
	    public void run() {
	    while (updateTime) {
	        handler.post(new Runnable() {
	            public void run() {

	        		if (converterFormTimeCurrentLabel != null &&
	        				converterFormTimeOtherZoneLabel != null &&
	        				!converterFormTimeCurrentLabel.getText().equals(getTimeString(0)) ) { 
	    	        	converterFormTimeCurrentLabel.setText(RunCalcLabel.getText("TIME_CURRENT_LABEL",
	    	        			userLang) + getTimeString(0));
	    	        	converterFormTimeOtherZoneLabel.setText(RunCalcLabel.getText("TIME_OTHER_ZONE_LABEL",
	    	        			userLang) + RunCalc.getTimeString(userTimeZoneDiff));
	        		}

	        		RunCalcPanoruna.actualTime = getTimeString(0);
	            
	            }
	          });
	          try {
	            Thread.sleep(1000);
	          } catch (InterruptedException e) {
	          }
	      }
	    }
	  }).start();

    }
	
	protected void translate(){
		int keyLang = 0;
		int valueLang = 0;
		int selectedLanguage = dictionaryFormLanguagesCG.getSelectedItemPosition();
		String key = translationArray[selectedLanguage].substring(0, 2);
		keyLang = getLangCode(key);
		key = translationArray[selectedLanguage].substring(5,7);
		valueLang = getLangCode(key);
		if (dictionaryFormWordTF.getText().length() > 2){
			String dicResult = RunCalcDict.getTranslation(keyLang,valueLang,dictionaryFormWordTF.getText().toString());
			translation = dicResult;
			dictionaryFormTranslationLabel.setText(translation);
		}
	}

    /**
     *
     * @param s string to encode
     * @return MD5 sum calculated
     *
     */
    public static final String md5(final String s) {
	final String MD5 = "MD5";
	try {

	    MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
	    digest.update(s.getBytes());
	    byte messageDigest[] = digest.digest();

	    // Create Hex String
	    StringBuilder hexString = new StringBuilder();
	    for (byte aMessageDigest : messageDigest) {
		String h = Integer.toHexString(0xFF & aMessageDigest);
		while (h.length() < 2)
		h = "0" + h;
		hexString.append(h);
	    }
	    return hexString.toString();
	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	}
	return "";
    }

    /**
     *
     * @param s password to encode
     * @return MD5 sum calculated
     *
     */
    public static String pwdEnc(String s) {

	if (s.length() > 10) return RunCalc.md5("RC" + s.substring(0, 10));
	else return RunCalc.md5("RC" + s);

    }

    static String getHistoryDesc(String descFile, Context context) {
	    	String resultDesc;
	    	try {
	                   historyType = descFile.substring(descFile.length() - 1);
	                   
	                   FileInputStream localFileInputStream2 = context.openFileInput(descFile);
	                   DataInputStream localDataInput2 = new DataInputStream(localFileInputStream2);
	                   BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(localDataInput2));
	                   String timeEntireString2 = "";
	                   String timeStringOnly = "";
	                   String distEntireString = "", distOnly = "";
	                   String strLine2 = "", laps = "";
	                   
	                   boolean end = false;
	                   int count = 0;
	                   
	                   while (end == false) {
	                       strLine2 = bufferedReader2.readLine();
	                       if (strLine2 == null) {
	                           end = true;
	                       }
	                       else {
	                           count ++;
	                           laps = Integer.toString(count);
	                           timeEntireString2 = strLine2;
	                       }
	                       
	                    }
	                   
	                   localDataInput2.close();
	                   
	                   laps = "\nLaps: " + laps;
	                   timeStringOnly = "\n" + RunCalcLabel.getText("TIME_LABEL", userLang) + timeEntireString2;
	                   
	                   	// these history types also have a distance file
	                   if (historyType.equals("2") || historyType.equals("4") || historyType.equals("5") || historyType.equals("6")) {
	                	
		                   FileInputStream localFileInputStream3 = context.openFileInput("D" + descFile);
		                   DataInputStream localDataInput3 = new DataInputStream(localFileInputStream3);
		                   BufferedReader bufferedReader3 = new BufferedReader(new InputStreamReader(localDataInput3));
		                   String strLine3 = "";
		                   end = false;
		                   
		                   while (end == false) {
		                       strLine3 = bufferedReader3.readLine();
		                       if (strLine3 == null) {
		                           end = true;
		                       }
		                       else {
		                           distEntireString = strLine3.replace("-".charAt(0), " ".charAt(0));
		                           distEntireString = distEntireString.trim();
		                       }
		                       
		                    }
		                   
		                   localDataInput3.close();
		                   
		                   distOnly = "\n" + RunCalcLabel.getText("DISTANCE_TIP", userLang) + ": " + distEntireString;
	                   
	                   }
	                   
	                   int typeInt = Integer.parseInt(historyType);
	                   
	                   if (typeInt == 3) typeInt = 2;
	                   else if (typeInt == 5) typeInt = 3;
	                   else if (typeInt == 6) typeInt = 4;
	                   
	                   String typeStr = stopwatchArray[typeInt];
	                   if (historyType.equals("2")) typeStr = RunCalcLabel.getText("STOPWATCH_TARGET", userLang);
	                   else if (historyType.equals("4")) typeStr = "GPS";
	                   
	       			typeStr = RunCalcLabel.getText("SETTINGS_STOPWATCH_TIP", userLang)+ ":\n" + typeStr;
	          
	       			resultDesc = typeStr + laps + timeStringOnly + distOnly;
	        		}

	        		catch (Exception e) {                    	
	        			resultDesc = RunCalcLabel.getText("MENU_HISTORY", userLang) + " - " +
	        					RunCalcLabel.getText("ERROR", userLang);
	        		}
	    	return resultDesc;
	    }

}
