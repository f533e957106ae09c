package pl.dorremex.RunCalc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * The whole class implements SensorEventListener, and nearly all its state is static. That state
 * therefore outlives any single Activity instance and is shared by every object that reads these
 * fields. Anything kept here must be reset by hand, because a new instance does not start from
 * these initializers.
 */
@SuppressLint("SetTextI18n")
@SuppressWarnings("unused")
public class RunCalc extends Activity implements SensorEventListener {

	/**
	 * This is a static reference to an Activity. Whatever was last stored here stays reachable
	 * until it is overwritten.
	 */
	public static Activity activity;
	public static boolean userAuth = false;

	static boolean importMap;

	// stopwatch buttons
	static Button CMD_CHANGE;
	static Button CMD_GPX;
	static Button CMD_LAP;
	static Button CMD_RACE;
	static Button CMD_RESET;
	static Button CMD_SEND;
	static Button CMD_START;
	static Button CMD_STOP;
	static Button CMD_TIME_ZONE;

	// arrays
	static long[] heartBeatArray = new long[500];
	/**
	 * The lengths of these label arrays are fixed at declaration. Code that fills or indexes them
	 * must stay within each length.
	 */
	static String[] menuArray = new String[31];
	static String[] languageArray = new String[7];
	static String[] sexArray = new String[2];
	static String[] stopwatchArray = new String[7];
	static String[] confirmArray = new String[2];
	static String[] yesArray = new String[2];
	static String[] simulationArray = new String[3];
	static String[] gpsUpdateArray = new String[3];
	static String[] distanceUnitArray = new String[2];
	static String[] internetArray = new String[3];
	static String[] publishingArray = new String[3];
	/**
	 * These three arrays share a length of 303, so one index can address a pace chart row, its
	 * distance in meters and the matching run-walk entry. paceChartArrayLength counts how many of
	 * those slots hold data, not the array capacity.
	 */
	static String[] paceChartArray = new String[303];
	public static ArrayList<String> historyLaps;
	static double[] paceChartMetersArray = new double[303];
	static String[] runWalkArray = new String[303];
	/**
	 * These history arrays, like heartBeatArray and the stopwatch lap arrays below, all hold 500
	 * slots. The same index can address matching entries in each of them. Storing more than 500
	 * items throws ArrayIndexOutOfBoundsException.
	 */
	static String[] historyArray = new String[500];
	static String[] historyLapsArray = new String[500];
	static String[] historyIntervalsArray = new String[500];
	public static String historyType;
	static String[] historyDistanceArray = new String[500];
	static String[] historyNumbersArray = new String[500];
	static String[] historyCoordArray = new String[500];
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
	static int paceChartArrayLength = 0;

	// users
	public static ArrayList<String> mapsList;
	public static ArrayList<String> historyList;
	public static ArrayList<String> historyUserList;
	/**
	 * These defaults apply until settings are loaded. Because the fields are static, the loaded
	 * values then persist for as long as the class stays loaded.
	 */
	public static String userSex = "F";
	public static int userAge;
	public static int userWeight;
	public static int userHeight;
	public static int userHeartRateMax;
	public static int userHeartRateRest;
	public static int userHeartRateMaxForecast;
	public static boolean userMiles;
	public static int userSound;
	public static boolean userVibrator;
	public static double userExchangeRate;
	public static String userStopwatch = "0";
	public static String userStopwatchInitial = "0";
	/**
	 * userLang must be declared before actualActivity. Static initializers run in text order, so
	 * actualActivity is built with "EN" rather than with a null language.
	 */
	public static String userLang = "EN";
	public static double userTimeZoneDiff;
	public static int userTranslation;
	public static String userPassword = "";
	public static String userRCID = "";
	public static int userFootLength;
	public static boolean userInternetLapSend;
	public static String userPublishing = "";
	public static String userSMSNumber = "";
	public static boolean userSMSSend;
	public static boolean userGPSSimulation;
	public static boolean userGPSSimulationPrev;
	public static boolean userGPSListener;
	public static boolean userGPSBluetooth;
	public static boolean userGPSBluetoothPrev;
	public static String userGPSBluetoothAddress = "";
	public static String userGPSBluetoothAddressPrev = "";
	public static String userGPSBluetoothFriendlyName = "";
	/**
	 * The default time zone, declination and undulation are stored as plain ints. Their meaning
	 * depends on how the settings forms interpret them.
	 */
	public static int userGPSTimeZone = 13;
	public static int userGPSDeclination = 5;
	public static int userGPSUndulation = 40;
	public static String userGPSUpdate = "";
	public static String userGPSCountdown = "1";
	public static String userGPSCorrection = "1";
	public static String userGPSCorrectionPercent = "0";
	public static String userGPSCourseOrder = "0";
	public static String userGPSAutostop = "1";
	public static String userGPSDistanceElevation = "0";
	public static String userGPSMapRotation = "0";
	public static String userGPSAutolap = "";
	public static boolean autolapSettingsSaved = true;
	public static String userGPSPolskieGory = "";
	public static String userGPSPanorunaBackground = "";
	public static String userGPSPanorunaResolution = "0";
	public static String userGPSPanorunaShapes = "0";
	public static int userGPSPanorunaCorrection;
	public static int userGPSDistCorrection;
	public static int userGPSDistUltraCorrection;
	/**
	 * This version string is a plain default value and can be overwritten like any other static
	 * field.
	 */
	public static String userRunCalcVersion = "15.14";
	public static int userId;
	public static int userCode;
	public static int userAuthFailedCounter;

	// GPX
	public static String userGPSGPXFilePath = "";
	public static String userGPSGPXFileName = "";
	public static int userGPSGPXCounter;

	// common states
	static float heading;
	static float pitch;
	static float roll;

	static Bitmap resizedImage;
	static Canvas bitmapCanvas;
	static int cameraWidth;
	static int cameraHeight;
	static boolean threadHR;
	static long actualHRTime;
	static long startHRTime;
	static int heartRateCounter;
	static MediaPlayer courseMP;
	static MediaPlayer lapMP;
	static MediaPlayer startMP;
	static MediaPlayer stopMP;
	static MediaPlayer limitMP;
	static MediaPlayer clickMP;
	static int previousHeartRate;
	static int actualHeartRate;
	static int actualHeartRateZone;
	public static boolean keepSettings;

	private static int minTone = 77;
	private static int maxTone = 80;
	static double redAvg;
	static int[] rgb;
	static int[] rgb2;
	static int redCounter;
	static int redIndex;
	static int redCounterAbove;
	static int redCounterBelow;
	static SensorManager sManager;
	static Vibrator vibrator;

	static boolean heartRateCamera = true;

	static boolean switchToStopwatch;
	static byte[] mBuffer;

	static Location simulationLocation;

	static LocationManager locationManager;
	static LocationListener locationListener;
	static PowerManager.WakeLock gpsWakeLock;
	static Intent serviceIntent;

	static boolean firstTime;
	static boolean formValid;

	static String rsName = "";

	static String mapURL;
	static String mapBack;

	/**
	 * The tolerance is a fraction; for example, 0.12 of 100 is 12.
	 */
	static double tolerance = 0.12;
	static int historyCounter;
	static int mapsCounter;

	private static RunCalcStopwatch stopwatchCanvas;

	private static RunCalcPanoruna panorunaCanvas;

	static int listTextSize;
	static int descTextSize;
	static int textSize;

	static TextView converterFormTimeCurrentLabel;
	static TextView converterFormTimeOtherZoneLabel;

	static String notificationDistance = "";

	static int paceChartArrayHalfMarathon;

	public static Activity prevActivity;

	static EditText gpsFormTimeZoneTF;
	static Spinner gpsFormCountdownCG;
	static EditText gpsFormDeclinationTF;
	static EditText gpsFormUndulationTF;
	static EditText gpsFormSimulationLatitudeTF;
	static EditText gpsFormSimulationLongitudeTF;
	static EditText gpsFormSimulationAltitudeTF;
	static EditText gpsFormDistCorrectionTF;
	static EditText gpsFormDistUltraCorrectionTF;
	static EditText gpsFormPolskieGoryTF;
	static EditText gpsFormPanorunaBackgroundTF;
	static EditText gpsFormPanorunaCorrectionTF;
	static Spinner gpsFormPanorunaResolutionCG;
	static Spinner gpsFormPanorunaShapesCG;
	static Spinner gpsFormCourseOrderCG;
	static Spinner gpsFormMapRotationCG;
	static Spinner gpsFormAutostopCG;
	static TextView gpsFormSimulationLabel;

	static EditText mapFormNWLatitudeTF;
	static EditText mapFormNWLongitudeTF;
	static EditText mapFormSELatitudeTF;
	static EditText mapFormSELongitudeTF;
	static EditText mapFormFileNameTF;
	static String mapFormFileDir;

	static boolean showListAlert;

	static double nwLat;
	static double nwLng;
	static double seLat;
	static double seLng;

	static TextView infoFormTextLabel1;
	static TextView infoFormTextLabel2;
	static TextView infoFormTextLabel3;
	static TextView infoFormTextLabel4;
	static TextView infoFormTextLabel5;

	public static double lastResult;
	public static boolean stopwatchSetTargetQuestion = true;
	public static boolean stopwatchAddDistanceQuestion;
	public static long exitTime;

	static ArrayList<String> arrayResolution = new ArrayList<String>();
	static ArrayList<Integer> arrayPreviewWidth = new ArrayList<Integer>();
	static ArrayList<Integer> arrayPreviewHeight = new ArrayList<Integer>();

	// stopwatch and GPS tracking state
	protected static long startTime = 0L;
	protected static long stopTime = 0L;
	protected static long elapsedTime = 0L;
	protected static long actualTime = 0L;
	protected static long actualCoordTime = 0L;
	protected static long lastCoordTime = 0L;
	protected static long signalLostTime = 0L;
	protected static long countdownTime = 0L;
	protected static long gameTime = 0L;
	/**
	 * The lap times, bib numbers, distances and coordinates share a length of 500 with the history
	 * arrays. stopwatchLapsCounter must stay below 500.
	 */
	protected static long[] stopwatchLaps = new long[500];
	protected static int[] stopwatchNumbers = new int[500];
	protected static int[] stopwatchDistance = new int[500];
	protected static String[] stopwatchCoord = new String[500];
	/**
	 * The track buffers timeGeo, mapGeo and distGeo all hold 30000 points, so one index such as
	 * mapGeoCounter addresses the time, position and distance of the same point. memoryFull is
	 * available to signal that this capacity has been reached.
	 */
	protected static long[] timeGeo = new long[30000];
	protected static String[] mapGeo = new String[30000];
	protected static double[] distGeo = new double[30000];
	protected static int mapGeoCounter = 0;
	/**
	 * mapGeoInterval starts at 1. A value of 0 would make any modulo or division by the interval
	 * fail.
	 */
	protected static int mapGeoInterval = 1;
	protected static int mapGeoIntervalCounter = 0;
	protected static int stopwatchLapsCounter = 0;
	protected static boolean stopwatchRunning = false;
	/**
	 * A fresh stopwatch starts reset and not running. Both flags need to change together when the
	 * stopwatch starts or resets.
	 */
	protected static boolean stopwatchReset = true;
	protected static boolean stopwatchChangeTime = false;
	protected static boolean stopwatchCountdown = false;
	protected static int stopwatchPage = 0;
	protected static int historyPage = 0;
	/**
	 * The GPS update defaults to 1.0. The autostop limit defaults to 3.0, and a speed limit of 0.0
	 * means the limit is zero until a setting replaces it.
	 */
	protected static double stopwatchGPSUpdate = 1.0;
	/**
	 * mapTarget holds up to 500 course points, and mapTargetCounter must stay within that bound.
	 */
	protected static String[] mapTarget = new String[500];
	protected static int mapTargetCounter = 0;
	protected static long mapTargetControlTime = 0L;
	protected static int mapTargetSegment = 2;
	protected static boolean isOnSegment = false;
	protected static int outOfSegmentCounter = 0;
	static int stopwatchGPSAutolap = 0;
	static int stopwatchGPSAutolapMin = 0;
	static int stopwatchGPSAutolapAct = 0;
	static int stopwatchGPSLocationAlert = 0;
	static boolean autoPlusLocked = false;
	static int stopwatchGPSGameHandicap = 0;
	protected static double stopwatchGPSSpeedLimit = 0.0;
	protected static double stopwatchGPSAutostopLimit = 3.0;
	protected static boolean stopwatchGPSAutostopStopped = false;
	protected static boolean stopwatchGPSSignalLost = false;
	/**
	 * The entry list names and numbers are parallel arrays of 1100 slots each, counted by
	 * entryListCounter.
	 */
	protected static int[] entryListNumbers = new int[1100];
	protected static String[] entryListNames = new String[1100];
	protected static int entryListCounter = 0;
	protected static int historyImportCounter = 0;
	protected static int runId = 0;
	protected static int mapId = 0;
	protected static int courseId = 0;
	static int speedLimitCounter = 0;
	static double simulationLatitude = 0.0;
	static double simulationLongitude = 0.0;
	static int simulationAltitude = 0;
	static String resumedLatitudeString = "";
	static String resumedLongitudeString = "";
	static double actualDirection = 0.0;
	static double lastDirection = 0.0;
	static boolean updateTime = false;
	static boolean updateCoordinates = false;
	static boolean memoryFull = false;
	/**
	 * This starting pace value is far larger than any real pace.
	 */
	static double actualPaceMinutes = 300000.0;
	static int intervalSeconds = 0;
	static int breakSeconds = 0;
	static int intervalsCounter = 0;
	static int breaksCounter = 0;
	static long intervalsStartTime = 0L;
	static String parCourse = "";
	static String parCrm = "";
	static String parCbm = "";
	static String parM1 = "";
	static String parCrf = "";
	static String parCbf = "";
	static String parF1 = "";
	static boolean sendingLastLap = false;
	static int leftMargin = 0;
	static int rightMargin = 0;
	static int topMargin = 0;
	static int bottomMargin = 0;
	static Bitmap mapImg = null;
	static Bitmap panorunaBackgroundImg = null;

	static Handler handler;
	/**
	 * This is evaluated once, at class initialization, using the userLang value of that moment. A
	 * later language change does not update it unless it is assigned again.
	 */
	public static String actualActivity = RunCalcLabel.getText("MENU_SETTINGS",
			RunCalc.userLang);

	/**
	 * These are the numeric bounds shared by the calculators. Results outside them can be compared
	 * against these values.
	 */
	public static double limitNegative = -999999.99;
	public static double limitPositive = 9999999.99;

	public static String userGPSSpeedLimit = "0";

	static String mapRSName = "";
	static String mapRSNamePrev = "";

	// instance widgets and state
	TextView BMIFormBMILabel;
	TextView BMIFormDescLabel;
	Button CMD_0;
	Button CMD_1;
	Button CMD_2;
	Button CMD_3;
	Button CMD_4;
	Button CMD_5;
	Button CMD_6;
	Button CMD_7;
	Button CMD_8;
	Button CMD_9;
	Button CMD_BACK;
	Button CMD_CALC;
	Button CMD_COPY;
	Button CMD_CORRECTION;
	Button CMD_DELETE;
	Button CMD_DETAILS;
	Button CMD_EXIT;
	Button CMD_GAME_MENU;
	Button CMD_GPS;
	Button CMD_HISTORY;
	Button CMD_IMPORT;
	Button CMD_LAPS;
	Button CMD_MAP;
	Button CMD_MAPS;
	Button CMD_NEW;
	Button CMD_NEXT;
	Button CMD_NO;
	Button CMD_OK;
	Button CMD_PASTE;
	Button CMD_PREVIOUS;
	Button CMD_RECORDS;
	ImageButton CMD_RUNCALC;
	Button CMD_SETTINGS;
	Button CMD_SOS;
	Button CMD_START_OK;
	Button CMD_SWITCH;
	Button CMD_TORCH;
	Button CMD_WATER;
	/**
	 * The request codes default to 0 unless they are assigned elsewhere. Identical codes cannot be
	 * told apart in a permission result.
	 */
	int MY_PERMISSIONS_ACCESS_BACKGROUND_LOCATION;
	int MY_PERMISSIONS_ACCESS_FINE_LOCATION;
	int MY_PERMISSIONS_CAMERA;
	int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE;
	AlertDialog alertDialog;
	public boolean backToSettings;
	TextView cadenceAnalysisFormMinKmLabel;
	TextView cadenceAnalysisFormMinMileLabel;
	TextView calculatorFormResultLabel;
	TextView caloriesFormCaloriesLabel;
	int charWidth;
	TextView converterFormFootCmDashLabel;
	EditText converterFormPaceKmMinutesTF;
	EditText converterFormPaceKmSecondsTF;
	TextView converterFormPaceKmSectionLabel;
	TextView converterFormPaceMileKmDashLabel;
	EditText converterFormPaceMileMinutesTF;
	EditText converterFormPaceMileSecondsTF;
	TextView converterFormPaceMileSectionLabel;
	Spinner cooperTestFormAgeGroupCG;
	TextView cooperTestFormAverageLabel;
	TextView cooperTestFormBadLabel;
	TextView cooperTestFormDescLabel;
	TextView cooperTestFormGoodLabel;
	Spinner cooperTestFormSexCG;
	TextView cooperTestFormVeryBadLabel;
	TextView cooperTestFormVeryGoodLabel;
	Spinner dictionaryFormLanguagesCG;
	TextView dictionaryFormTranslationLabel;
	EditText dictionaryFormWordTF;
	TextView distanceFormDistanceLabel;
	ArrayAdapter<String> distanceUnitAA;
	InputFilter[] filterArray1;
	InputFilter[] filterArray10;
	InputFilter[] filterArray11;
	InputFilter[] filterArray12;
	InputFilter[] filterArray13;
	InputFilter[] filterArray14;
	InputFilter[] filterArray15;
	InputFilter[] filterArray2;
	InputFilter[] filterArray3;
	InputFilter[] filterArray4;
	InputFilter[] filterArray5;
	InputFilter[] filterArray6;
	InputFilter[] filterArray7;
	InputFilter[] filterArray8;
	InputFilter[] filterArray9;
	TextView heartRateFormDescLabel;
	TextView heartRateFormHRBigLabel;
	TextView heartRateFormHRmaxPercentLabel;
	TextView heartRateFormHeartRateLabel;
	TextView heartRateFormHistoryLabel;
	TextView heartRateFormZoneLabel;
	TextView heartRateZonesFormDescLabel;
	TextView heartRateZonesFormZone1Label;
	TextView heartRateZonesFormZone2Label;
	TextView heartRateZonesFormZone3Label;
	TextView heartRateZonesFormZone4Label;
	ArrayAdapter<String> internetSendAA;
	TextView lastConvertedTF;
	CameraPreview mCameraPreview;
	private CameraPreview mPreview;
	SurfaceHolder mUnusedPreview;
	TextView paceChartFormChartLabel;
	EditText paceChartFormDistanceTF;
	EditText paceChartFormLapTF;
	TextView paceChartFormMinKmLabel;
	TextView paceChartFormMinMileLabel;
	TextView paceForm10kmForecastLabel;
	TextView paceForm15kmForecastLabel;
	TextView paceFormFtSLabel;
	TextView paceFormHalfMarathonForecastLabel;
	TextView paceFormKmHLabel;
	TextView paceFormMPHLabel;
	TextView paceFormMSLabel;
	TextView paceFormMarathonForecastLabel;
	TextView paceFormMinKmLabel;
	TextView paceFormMinMileLabel;
	TextView paceFormTreadmillKmHLabel;
	TextView paceFormTreadmillMPHLabel;
	TextView paceFormTreadmillMinKmLabel;
	TextView paceFormTreadmillMinMileLabel;
	TextView paceUphillFormDescLabel;
	TextView paceUphillFormPaceResultLabel;
	byte[] pictureHR;
	byte[] pictureHRPrev;
	TextView placeForecastFormPlaceForecastLabel;
	ArrayAdapter<String> publishingAA;
	TextView recordAnalysisForm10kmForecastLabel;
	TextView recordAnalysisForm15kmForecastLabel;
	TextView recordAnalysisForm5kmForecastLabel;
	TextView recordAnalysisFormCooperForecastLabel;
	Spinner recordAnalysisFormDistanceCG;
	TextView recordAnalysisFormHalfMarathonForecastLabel;
	EditText recordAnalysisFormHoursTF;
	TextView recordAnalysisFormMarathonForecastLabel;
	TextView recordAnalysisFormMinKmLabel;
	TextView recordAnalysisFormMinMileLabel;
	EditText recordAnalysisFormMinutesTF;
	TextView recordAnalysisFormPlaceForecastLabel;
	EditText recordAnalysisFormSecondsTF;
	TextView recordAnalysisFormVO2maxLabel;
	TextView recordAnalysisFormWorldRecordIndexLabel;
	TextView recordAnalysisFormWorldRecordLabel;
	TextView runWalkFormChartLabel;
	EditText runWalkFormDistanceTF;
	StringBuffer sb;
	int screenWidth;
	TextView settingsFormAgeSectionLabel;
	LinearLayout settingsFormCameraLayout;
	TextView settingsFormCodeSectionLabel;
	EditText settingsFormCodeTF;
	Spinner settingsFormDistanceUnitCG;
	TextView settingsFormDistanceUnitSectionLabel;
	TextView settingsFormExchangeRateSectionLabel;
	TextView settingsFormFootLengthSectionLabel;
	TextView settingsFormHRMaxSectionLabel;
	TextView settingsFormHRRestSectionLabel;
	TextView settingsFormHeightSectionLabel;
	Spinner settingsFormInternetSendCG;
	TextView settingsFormInternetSendSectionLabel;
	TextView settingsFormLanguageSectionLabel;
	TextView settingsFormPasswordSectionLabel;
	Spinner settingsFormPublishingCG;
	TextView settingsFormPublishingSectionLabel;
	TextView settingsFormRCIDSectionLabel;
	Spinner settingsFormSexCG;
	TextView settingsFormSexSectionLabel;
	Spinner settingsFormSoundCG;
	TextView settingsFormSoundSectionLabel;
	Spinner settingsFormStopwatchCG;
	TextView settingsFormStopwatchSectionLabel;
	TextView settingsFormTimeZoneDiffSectionLabel;
	TextView settingsFormTodayLabel;
	Spinner settingsFormVibratorCG;
	TextView settingsFormVibratorSectionLabel;
	TextView settingsFormWeightSectionLabel;
	ArrayAdapter<String> sexAA;
	TextView shoeSizeFormEURLabel;
	TextView shoeSizeFormFootInLabel;
	TextView shoeSizeFormJPCNLabel;
	TextView shoeSizeFormMondopointLabel;
	TextView shoeSizeFormShoeInLabel;
	TextView shoeSizeFormShoeMmLabel;
	TextView shoeSizeFormUKLabel;
	TextView shoeSizeFormUSMAthlLabel;
	TextView shoeSizeFormUSMLabel;
	TextView shoeSizeFormUSWAthlLabel;
	TextView shoeSizeFormUSWFIALabel;
	TextView slopeFormDistanceGPSLabel;
	TextView slopeFormSlopeDegreesLabel;
	TextView slopeFormSlopePercentLabel;
	ArrayAdapter<String> soundAA;
	ArrayAdapter<String> spinnerArrayAdapter;
	ArrayAdapter<String> stopwatchAA;
	TextView strideLengthFormStrideLengthLabel;
	TextView strideLengthFormStridesPer10kmLabel;
	TextView strideLengthFormStridesPerKmLabel;
	TextView strideLengthFormStridesPerMarathonLabel;
	TextView strideLengthFormStridesPerMileLabel;
	TextView timeDifferenceFormIndexLabel;
	TextView timeDifferenceFormIndexPercentLabel;
	TextView timeDifferenceFormSecondsLabel;
	TextView timeDifferenceFormTimeLabel;
	TextView timeFormTimeLabel;
	String translation;
	ArrayAdapter<String> vibratorAA;
	EditText zeroTF;
	/**
	 * Each of these arrays holds three axis values, matching the float[3] values that
	 * SensorManager works with for accelerometer and magnetic readings.
	 */
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	/**
	 * This array holds nine floats, the 3x3 matrix size that SensorManager.getRotationMatrix
	 * fills.
	 */
	float[] R_in = new float[9];
	/**
	 * This array holds three floats, the length that SensorManager.getOrientation writes into.
	 */
	float[] gO = new float[3];
	private boolean threadSS = false;
	/**
	 * The translation array holds 12 entries, and indexes beyond 11 will throw.
	 */
	protected String[] translationArray = new String[12];
	public boolean locationProblems = false;
	public boolean restartUpdateCoordinatesRunning = false;
	public int restartUpdateCoordinatesCounter = 0;
	double actualPaceMS = 0.0;
	double actualVerticalPaceMS = 0.0;
	int chars = 0;
	/**
	 * Each form starts out marked empty, and the flag is kept per instance rather than as static
	 * state.
	 */
	boolean calculatorFormEmpty = true;
	boolean paceFormEmpty = true;
	boolean timeFormEmpty = true;
	boolean distanceFormEmpty = true;
	boolean paceChartFormEmpty = true;
	boolean runWalkFormEmpty = true;
	boolean recordAnalysisFormEmpty = true;
	boolean placeForecastFormEmpty = true;
	boolean BMIFormEmpty = true;
	boolean caloriesFormEmpty = true;
    boolean heartRateFormEmpty = true;
    boolean heartRateZonesFormEmpty = true;
    boolean strideLengthFormEmpty = true;
    boolean cadenceAnalysisFormEmpty = true;
    boolean slopeFormEmpty = true;
    boolean paceUphillFormEmpty = true;
    boolean timeDifferenceFormEmpty = true;
    boolean cooperTestFormEmpty = true;
    boolean shoeSizeFormEmpty = true;

    /**
     * Starts at 0, an epoch time in milliseconds that every real timestamp is later than.
     */
    long lastConvertedTime = 0;
    
    
  final static double FOOT_TO_CM = 30.48;
  final static double YARD_TO_METER = 0.9144;
  final static double MILE_TO_KM = 1.609;
  final static double POUND_TO_KG = 0.4536;
  final static double FAHRENHEIT_TO_CELSIUS = 0.5556;

    /**
     * Puts the result label back to its "= " prompt and marks the calculator form as empty.
     */
    public void calculatorFormClear() {
        calculatorFormResultLabel.setText("= ");
        calculatorFormResultLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        calculatorFormEmpty = true;
    }

    public boolean checkLocationPermission() {
        boolean result = true;
        // Returns true only if the permission is already granted; when it is not, a request is
        // started and false is returned at once, without waiting for the user's answer, so callers
        // see false even if the user grants it in the dialog.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request code is an uninitialised int field, so it is 0 unless set elsewhere, and
            // the other permission checks use the same default; a result handler cannot tell these
            // requests apart by code alone.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            result = false;
        }
        return result;
    }

    public boolean checkLocationInBackgroundPermission() {
        boolean result = true;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MY_PERMISSIONS_ACCESS_BACKGROUND_LOCATION);
            result = false;
        }
        return result;
    }

    public boolean checkCameraPermission() {
        boolean result = true;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA);
            result = false;
        }
        return result;
    }

    public boolean checkStoragePermission() {
        boolean result = true;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            result = false;
        }
        return result;
    }

    // stops at the first missing permission, so only one request is made at a time
    public boolean checkPermissions() {
        boolean result = true;

        // Short-circuit || means each check runs only while the earlier ones pass, so at most one
        // permission dialog is raised per call and the later permissions are asked for on a
        // following call.
        if (android.os.Build.VERSION.SDK_INT < 29) { //android 9 and older
            if (!checkLocationPermission() || !checkCameraPermission() || !checkStoragePermission()) result = false;
        } else if (android.os.Build.VERSION.SDK_INT < 30) { //android 10
            // Background location is asked for only after fine location is granted, since the
            // earlier check returns false first.
            if (!checkLocationPermission() || !checkLocationInBackgroundPermission() || !checkCameraPermission()
                    || !checkStoragePermission()) result = false;
        } else { //android 11 and newer
            // From API 30 on, storage permission is not requested at all, so true here does not
            // mean WRITE_EXTERNAL_STORAGE is granted.
            if (!checkLocationPermission() || !checkLocationInBackgroundPermission() || !checkCameraPermission()) result = false;
        }
        return result;
    }

    /**
     * Rewrites every pace label to its caption with no value and marks the form empty; the
     * per-mile captions take their unit text from PACE_PER_MILE, not a literal suffix.
     */
    public void paceFormClear() {
        paceFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (min/km): ");
        paceFormMinKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormKmHLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (km/h): ");
        paceFormKmHLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormMSLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (m/s): ");
        paceFormMSLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + RunCalcLabel.getText("PACE_PER_MILE", RunCalc.userLang));
        paceFormMinMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormMPHLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (mph): ");
        paceFormMPHLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormFtSLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (ft/s): ");
        paceFormFtSLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Treadmill captions pass the localised surface name through initCapPL so that it starts
        // with a capital letter.
        paceFormTreadmillMinKmLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("SURFACE_TREADMILL", RunCalc.userLang)) + " (min/km): ");
        paceFormTreadmillMinKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormTreadmillKmHLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("SURFACE_TREADMILL", RunCalc.userLang)) + " (km/h): ");
        paceFormTreadmillKmHLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormTreadmillMinMileLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("SURFACE_TREADMILL", RunCalc.userLang)) + RunCalcLabel.getText("PACE_PER_MILE", RunCalc.userLang));
        paceFormTreadmillMinMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormTreadmillMPHLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("SURFACE_TREADMILL", RunCalc.userLang)) + " (mph): ");
        paceFormTreadmillMPHLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormMarathonForecastLabel.setText(RunCalcLabel.getText("MARATHON_FORECAST_LABEL", RunCalc.userLang));
        paceFormMarathonForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormHalfMarathonForecastLabel.setText(RunCalcLabel.getText("HALF_MARATHON_FORECAST_LABEL", RunCalc.userLang));
        paceFormHalfMarathonForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceForm15kmForecastLabel.setText("15 km: ");
        paceForm15kmForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceForm10kmForecastLabel.setText("10 km: ");
        paceForm10kmForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceFormEmpty = true;
    }

    /**
     * Resets the time result label to its caption. Unlike the calculator and pace forms, this one
     * sets no empty flag.
     */
    public void timeFormClear() {
        timeFormTimeLabel.setText(RunCalcLabel.getText("TIME_LABEL", RunCalc.userLang));
        timeFormTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void distanceFormClear() {
        distanceFormDistanceLabel.setText(RunCalcLabel.getText("DISTANCE_LABEL", RunCalc.userLang));
        distanceFormDistanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * The chart label is cleared to an empty string, so no chart shows until one is drawn again.
     */
    public void paceChartFormClear() {
        paceChartFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (min/km): ");
        paceChartFormMinKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + RunCalcLabel.getText("PACE_PER_MILE", RunCalc.userLang));
        paceChartFormMinMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormChartLabel.setText("");
        paceChartFormChartLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void runWalkFormClear() {
        runWalkFormChartLabel.setText("");
        runWalkFormChartLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Every caption uses textSize except the world-record label, which uses descTextSize like the
     * other description texts.
     */
    public void recordAnalysisFormClear() {
        recordAnalysisFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (min/km): ");
        recordAnalysisFormMinKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + RunCalcLabel.getText("PACE_PER_MILE", RunCalc.userLang));
        recordAnalysisFormMinMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormMarathonForecastLabel.setText(RunCalcLabel.getText("MARATHON_FORECAST_LABEL", RunCalc.userLang));
        recordAnalysisFormMarathonForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormHalfMarathonForecastLabel.setText(RunCalcLabel.getText("HALF_MARATHON_FORECAST_LABEL", RunCalc.userLang));
        recordAnalysisFormHalfMarathonForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisForm15kmForecastLabel.setText("15 km: ");
        recordAnalysisForm15kmForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisForm10kmForecastLabel.setText("10 km: ");
        recordAnalysisForm10kmForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisForm5kmForecastLabel.setText("5 km: ");
        recordAnalysisForm5kmForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormCooperForecastLabel.setText(RunCalcLabel.getText("COOPER_FORECAST_LABEL", RunCalc.userLang));
        recordAnalysisFormCooperForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormPlaceForecastLabel.setText(RunCalcLabel.getText("PLACE_FORECAST_1000_LABEL", RunCalc.userLang));
        recordAnalysisFormPlaceForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormVO2maxLabel.setText(RunCalcLabel.getText("VO2MAX_LABEL", RunCalc.userLang));
        recordAnalysisFormVO2maxLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormWorldRecordIndexLabel.setText(RunCalcLabel.getText("WORLD_RECORD_INDEX_LABEL", RunCalc.userLang));
        recordAnalysisFormWorldRecordIndexLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        recordAnalysisFormWorldRecordLabel.setText(RunCalcLabel.getText("WORLD_RECORD_LABEL", RunCalc.userLang));
        recordAnalysisFormWorldRecordLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
    }

    public void placeForecastFormClear() {
        placeForecastFormPlaceForecastLabel.setText(RunCalcLabel.getText("PLACE_FORECAST_LABEL", RunCalc.userLang));
        placeForecastFormPlaceForecastLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * The description label shows the normal BMI range, 18.5 to 24.9, after the localised "norm"
     * caption.
     */
    public void BMIFormClear() {
        BMIFormBMILabel.setText(RunCalcLabel.getText("BMI_LABEL", RunCalc.userLang));
        BMIFormBMILabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        BMIFormDescLabel.setText(RunCalcLabel.getText("NORM_LABEL", RunCalc.userLang) + "18.5 - 24.9");
        BMIFormDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
    }

    public void caloriesFormClear() {
        caloriesFormCaloriesLabel.setText(RunCalcLabel.getText("CALORIES_LABEL", RunCalc.userLang));
        caloriesFormCaloriesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Resets the captions and also stops and resets the camera heart-rate measurement, so it also
     * works as a stop action.
     */
    public void heartRateFormClear() {
        heartRateFormHeartRateLabel.setText(RunCalcLabel.getText("HR_LABEL", RunCalc.userLang));
        heartRateFormHeartRateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateFormHRmaxPercentLabel.setText("%HRmax: ");
        heartRateFormHRmaxPercentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateFormZoneLabel.setText(RunCalcLabel.getText("HR_ZONE_LABEL", RunCalc.userLang));
        heartRateFormZoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateFormDescLabel.setText(RunCalcLabel.getText("MENU_INFO", RunCalc.userLang) + ": " + RunCalcLabel.getText("HR_INFO_CAM_DESC", RunCalc.userLang));
        heartRateFormDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);

        heartRateFormHRBigLabel.setText("");
        // The big reading is centred and kept at a fixed 48 sp, so it does not follow textSize.
        heartRateFormHRBigLabel.setGravity(Gravity.CENTER);
        heartRateFormHRBigLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        heartRateFormHistoryLabel.setText("");
        heartRateFormHistoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // History is reloaded after the history label is blanked, so it shows what loadHRHistory
        // writes and not the old text.
        loadHRHistory();
        // Clearing threadHR and the red-channel counters makes the next start begin a fresh
        // measurement.
        startHRTime = 0;
        threadHR = false;
        heartRateCounter = 0;
        redIndex = 0;
        redCounter = 0;
        redAvg = 0;
        redCounterAbove = 0;
        redCounterBelow = 0;
        // Sets the camera back as the heart-rate source and the button back to "Start", ready for
        // a new run.
        heartRateCamera = true;
        CMD_START_OK.setText("Start");
    }

    /**
     * The zone labels keep only their names; the zone values are filled in elsewhere.
     */
    public void heartRateZonesFormClear() {
        heartRateZonesFormZone1Label.setText(RunCalcLabel.getText("HR_ZONE1", RunCalc.userLang) + ": ");
        heartRateZonesFormZone1Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateZonesFormZone2Label.setText(RunCalcLabel.getText("HR_ZONE2", RunCalc.userLang) + ": ");
        heartRateZonesFormZone2Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateZonesFormZone3Label.setText(RunCalcLabel.getText("HR_ZONE3", RunCalc.userLang) + ": ");
        heartRateZonesFormZone3Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateZonesFormZone4Label.setText(RunCalcLabel.getText("HR_ZONE4", RunCalc.userLang) + ": ");
        heartRateZonesFormZone4Label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        heartRateZonesFormDescLabel.setText(RunCalcLabel.getText("MENU_INFO", RunCalc.userLang) + ": ");
        heartRateZonesFormDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
    }

    public void strideLengthFormClear() {
        strideLengthFormStrideLengthLabel.setText(RunCalcLabel.getText("STRIDE_LENGTH_LABEL", RunCalc.userLang));
        strideLengthFormStrideLengthLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        strideLengthFormStridesPerKmLabel.setText(RunCalcLabel.getText("STRIDES_PER_KM_LABEL", RunCalc.userLang));
        strideLengthFormStridesPerKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        strideLengthFormStridesPerMileLabel.setText(RunCalcLabel.getText("STRIDES_PER_MILE_LABEL", RunCalc.userLang));
        strideLengthFormStridesPerMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        strideLengthFormStridesPer10kmLabel.setText(RunCalcLabel.getText("STRIDES_PER_10KM_LABEL", RunCalc.userLang));
        strideLengthFormStridesPer10kmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        strideLengthFormStridesPerMarathonLabel.setText(RunCalcLabel.getText("STRIDES_PER_MARATHON_LABEL", RunCalc.userLang));
        strideLengthFormStridesPerMarathonLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void cadenceAnalysisFormClear() {
        cadenceAnalysisFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (min/km): ");
        cadenceAnalysisFormMinKmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cadenceAnalysisFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + RunCalcLabel.getText("PACE_PER_MILE", RunCalc.userLang));
        cadenceAnalysisFormMinMileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void slopeFormClear() {
        slopeFormSlopePercentLabel.setText(RunCalcLabel.getText("SLOPE_PERCENT_LABEL", RunCalc.userLang));
        slopeFormSlopePercentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        slopeFormSlopeDegreesLabel.setText(RunCalcLabel.getText("SLOPE_DEGREES_LABEL", RunCalc.userLang));
        slopeFormSlopeDegreesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        slopeFormDistanceGPSLabel.setText(RunCalcLabel.getText("HORIZONTAL_LABEL", RunCalc.userLang));
        slopeFormDistanceGPSLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * The description label holds the uphill-pace help text and uses the smaller descTextSize.
     */
    public void paceUphillFormClear() {
        paceUphillFormPaceResultLabel.setText(RunCalcLabel.getText("PACE_POTENTIAL_LABEL", RunCalc.userLang));
        paceUphillFormPaceResultLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceUphillFormDescLabel.setText(RunCalcLabel.getText("MENU_INFO", RunCalc.userLang) + ": " + RunCalcLabel.getText("PACE_UPHILL_DESC", RunCalc.userLang));
        paceUphillFormDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
    }

    /**
     * The two index labels use the same caption key and differ only by the " (%)" suffix.
     */
    public void timeDifferenceFormClear() {
        timeDifferenceFormTimeLabel.setText(RunCalcLabel.getText("TIME_DIFFERENCE_LABEL", RunCalc.userLang));
        timeDifferenceFormTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        timeDifferenceFormSecondsLabel.setText(RunCalcLabel.getText("TIME_DIFFERENCE_S_LABEL", RunCalc.userLang));
        timeDifferenceFormSecondsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        timeDifferenceFormIndexLabel.setText(RunCalcLabel.getText("TIME_DIFFERENCE_INDEX_LABEL", RunCalc.userLang) + ": ");
        timeDifferenceFormIndexLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        timeDifferenceFormIndexPercentLabel.setText(RunCalcLabel.getText("TIME_DIFFERENCE_INDEX_LABEL", RunCalc.userLang) + " (%): ");
        timeDifferenceFormIndexPercentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Each rating caption is capitalised with initCapPL before the colon is added; the Cooper help
     * text goes in the description label.
     */
    public void cooperTestFormClear() {
        cooperTestFormVeryGoodLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("COOPER_VERY_GOOD", RunCalc.userLang)) + ": ");
        cooperTestFormVeryGoodLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cooperTestFormGoodLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("COOPER_GOOD", RunCalc.userLang)) + ": ");
        cooperTestFormGoodLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cooperTestFormAverageLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("COOPER_AVERAGE", RunCalc.userLang)) + ": ");
        cooperTestFormAverageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cooperTestFormBadLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("COOPER_BAD", RunCalc.userLang)) + ": ");
        cooperTestFormBadLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cooperTestFormVeryBadLabel.setText(RunCalc.initCapPL(RunCalcLabel.getText("COOPER_VERY_BAD", RunCalc.userLang)) + ": ");
        cooperTestFormVeryBadLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cooperTestFormDescLabel.setText(RunCalcLabel.getText("MENU_INFO", RunCalc.userLang) + ": " + RunCalcLabel.getText("COOPER_DESC", RunCalc.userLang));
        cooperTestFormDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
    } //targeted map image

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
		if (mult == FAHRENHEIT_TO_CELSIUS) source -= 32;
		dest = (double)((int)((source * mult + 0.005) * 100)) / 100.0;
		// A multiplier of 1.8 selects Celsius to Fahrenheit, so 32 is added after scaling; e.g.
		// 100 -> 180 -> 212.0.
		if (mult == 1.8) dest = (double)((int)((dest + 32) * 100)) / 100.0;
		// For negative temperatures the int cast truncates toward zero, so one hundredth is
		// subtracted to push the result down; e.g. -17.777 becomes -17.78, not -17.77.
		if ((mult == FAHRENHEIT_TO_CELSIUS || mult == 1.8) && dest < 0) dest = (double)((int)((dest - 0.01) * 100)) / 100.0;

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
			if (mult == FOOT_TO_CM) dest = source;
			if (mult == 0.0328) source = dest;
			if (mult == FOOT_TO_CM || mult == 0.0328)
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

    /**
     * Builds the screen named by actualActivity. Settings, stopwatch, map and info are built here;
     * other screens are delegated to their own form methods. An unknown name restarts the activity
     * on settings.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this;

        // Locked before any view is built so layout sizes from screenWidth stay valid.
        lockRotation(this);

        setArrays();  // tablice danych w różnych językach

        stopwatchCanvas = new RunCalcStopwatch(getApplicationContext(), this);

        panorunaCanvas = new RunCalcPanoruna();

        // A single peaks object is shared by the stopwatch and panorama views.
        RunCalcStopwatch.peaks = new RunCalcPeaks(getApplicationContext());
        RunCalcPanoruna.peaks = RunCalcStopwatch.peaks;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);  // hardware buttons would affect the right stream

        // Clears any earlier registration first, so the start calls below never leave two GPS
        // listeners running.
        RunCalc.stopLocationListener(getApplicationContext()); //  wszystkie pozycje wyłączone

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            public void onLocationChanged(final Location location) {
                // Real fixes are dropped while simulation coordinates are set.
                if (simulationLatitude == 0 && simulationLongitude == 0) {  //  tylko regularne użycie
                    makeUseOfNewLocation(location);
                }
            }

            public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            }

            public void onProviderEnabled(final String provider) {
            }

            public void onProviderDisabled(final String provider) {
            }
        };

        //  uruchomienie nasłuchu gps dla stopera gps
        if (userStopwatch.equals("5") || userStopwatch.equals("8")) {
            startLocationListener(getApplicationContext(), 1000);
        } else if (userStopwatch.equals("6")) {
            startLocationListener(getApplicationContext(), 15000);
        } else {
            stopLocationListener(getApplicationContext());
        }

        // Holds "0" for use wherever a zero-valued field is needed.
        zeroTF = new EditText(this);
        zeroTF.setText("0");

        filterArray1 = new InputFilter[1];
        filterArray2 = new InputFilter[1];
        filterArray3 = new InputFilter[1];
        filterArray4 = new InputFilter[1];
        filterArray5 = new InputFilter[1];
        filterArray6 = new InputFilter[1];
        filterArray7 = new InputFilter[1];
        filterArray8 = new InputFilter[1];
        filterArray9 = new InputFilter[1];
        filterArray10 = new InputFilter[1];
        filterArray11 = new InputFilter[1];
        filterArray12 = new InputFilter[1];
        filterArray13 = new InputFilter[1];
        filterArray14 = new InputFilter[1];
        filterArray15 = new InputFilter[1];

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        textSize = (int) (getResources().getDimension(R.dimen.textSize));

        descTextSize = (int) (getResources().getDimension(R.dimen.descTextSize));
        listTextSize = (int) (getResources().getDimension(R.dimen.listTextSize));

        // A character cell is three quarters of the text size, in dip; textSize 20 gives 15 dip
        // before conversion to pixels.
        @SuppressWarnings("deprecation") final int charWidth2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) ((double) textSize * 0.75), getResources().getDisplayMetrics()));
        charWidth = charWidth2;

        CMD_CALC = new Button(this);
        CMD_CALC.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
        CMD_CALC.setText(RunCalcLabel.getText("CMD_CALC", userLang));

        CMD_BACK = new Button(this);
        CMD_BACK.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
        CMD_BACK.setText(RunCalcLabel.getText("CMD_BACK", userLang));
        CMD_BACK.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // GPS settings are saved only when leaving the GPS screen.
                if (actualActivity.equals("GPS")) {
                    saveGPSSettings(getApplicationContext());
                }
                goBackToMenu();
            }
        });

        CMD_OK = new Button(this);
        CMD_OK.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
        CMD_OK.setText("OK");

        CMD_RUNCALC = new ImageButton(this);
        CMD_RUNCALC.setBackgroundColor(Color.TRANSPARENT);
        CMD_RUNCALC.setImageResource(R.drawable.runcalc_button);
        // Minimum height is screenWidth / 3.5; on a 1080 px wide screen that is 308 px.
        CMD_RUNCALC.setMinimumHeight((int) ((double) screenWidth / 3.5));
        CMD_RUNCALC.setScaleType(ImageView.ScaleType.FIT_XY);

        CMD_RESET = new Button(this);
        CMD_RESET.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
        CMD_RESET.setText("Reset");

        CMD_TORCH = new Button(this);
        CMD_TORCH.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
        CMD_TORCH.setText(RunCalcLabel.getText("CMD_TORCH", userLang));

        CMD_EXIT = new Button(this);
        CMD_EXIT.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
        CMD_EXIT.setText(RunCalcLabel.getText("CMD_EXIT", userLang));

        CMD_START_OK = new Button(this);
        CMD_START_OK.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
        CMD_START_OK.setText("Start");

        CMD_IMPORT = new Button(this);
        CMD_IMPORT.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
        CMD_IMPORT.setText(RunCalcLabel.getText("CMD_IMPORT", userLang));

        CMD_DELETE = new Button(this);
        CMD_DELETE.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
        CMD_DELETE.setText(RunCalcLabel.getText("CMD_DELETE", userLang));

        CMD_SWITCH = new Button(this);
        CMD_SWITCH.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
        CMD_SWITCH.setText("A <-> B");

        CMD_TIME_ZONE = new Button(this);
        CMD_TIME_ZONE.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
        CMD_TIME_ZONE.setText(RunCalcLabel.getText("MENU_TIME", userLang));

        // Accepts both the current-language and the English label, because actualActivity may
        // still hold the English default from before a language was chosen.
        if (actualActivity.equals(RunCalcLabel.getText("MENU_SETTINGS", userLang)) || actualActivity.equals(RunCalcLabel.getText("MENU_SETTINGS", "EN"))) {

            setTitle("RunCalc - " + actualActivity);

            final ScrollView settingsView = new ScrollView(this);

            {
                //			.............. RunCalc - Settings - Ustawienia ...............................................

                final LinearLayout settingsForm = new LinearLayout(this);
                settingsForm.setOrientation(LinearLayout.VERTICAL);
                settingsView.addView(settingsForm);

                settingsForm.addView(CMD_RUNCALC);

//				............... CMD_OK ...............................................

                settingsForm.addView(CMD_OK);

//				............... data ...............................................

                settingsFormTodayLabel = new TextView(this);
                settingsFormTodayLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);

//				............... settingsFormCodeSection ...............................................

                final LinearLayout codeSection = new LinearLayout(this);
                codeSection.setOrientation(LinearLayout.HORIZONTAL);
                codeSection.setFocusableInTouchMode(true);

                settingsFormCodeSectionLabel = new TextView(this);
                settingsFormCodeSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                settingsFormCodeTF = new EditText(this);
                settingsFormCodeTF.setInputType(InputType.TYPE_CLASS_NUMBER);
                settingsFormCodeTF.setWidth((charWidth * 2) + (charWidth * 4));
                settingsFormCodeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                // Access code is at most 4 digits.
                filterArray1[0] = new InputFilter.LengthFilter(4);
                settingsFormCodeTF.setFilters(filterArray1);

                sb = new StringBuffer();

                // A missing or unreadable file leaves sb empty, so the field starts blank.
                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsCode");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                this.settingsFormCodeTF.setText(sb.toString());

                codeSection.addView(settingsFormCodeSectionLabel);
                codeSection.addView(settingsFormCodeTF);

//				............... settingsFormLanguageSection ...............................................

                final LinearLayout languageSection = new LinearLayout(this);
                languageSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormLanguageSectionLabel = new TextView(this);
                settingsFormLanguageSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                final Spinner settingsFormLanguageCG = new Spinner(this);

                // Language spinner order must stay DE, EN, ES, FR, IT, PL, PR to match the switch
                // below.
                spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.runcalc_spinner, languageArray);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
                settingsFormLanguageCG.setAdapter(spinnerArrayAdapter);

                settingsFormLanguageCG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                        String newLang = "";

                        switch (settingsFormLanguageCG.getSelectedItemPosition()) {
                            case 0:
                                newLang = "DE";
                                break;
                            case 1:
                                newLang = "EN";
                                break;
                            case 2:
                                newLang = "ES";
                                break;
                            case 3:
                                newLang = "FR";
                                break;
                            case 4:
                                newLang = "IT";
                                break;
                            case 5:
                                newLang = "PL";
                                break;
                            case 6:
                                newLang = "PR";
                                break;
                        }

                        // An unexpected position gives an empty language code.
                        userLang = newLang;
                        // actualActivity is renamed to the new language so the settings check
                        // above still matches after recreation.
                        actualActivity = RunCalcLabel.getText("MENU_SETTINGS", userLang);
                        // Arrays are rebuilt before labels and spinners so these read the new
                        // language.
                        setArrays();
                        setSettingsLabels();
                        setSettingsSpinners();
                    }

                    public void onNothingSelected(final AdapterView<?> parent) {
                    }

                });

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsLanguage");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                // Only a single stored character is taken as a spinner index; anything else falls
                // back to the default.
                if (sb.length() == 1) {
                    settingsFormLanguageCG.setSelection(Integer.parseInt(sb.toString()));
                } else {
                    settingsFormLanguageCG.setSelection(1); // domyślnie EN
                }

                languageSection.addView(settingsFormLanguageSectionLabel);
                languageSection.addView(settingsFormLanguageCG);

//				............... settingsFormDistanceUnitSection ...............................................

                final LinearLayout distanceUnitSection = new LinearLayout(this);
                distanceUnitSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormDistanceUnitSectionLabel = new TextView(this);
                settingsFormDistanceUnitSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                settingsFormDistanceUnitCG = new Spinner(this);

                distanceUnitAA = new ArrayAdapter<String>(this, R.layout.runcalc_spinner, distanceUnitArray);
                distanceUnitAA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
                settingsFormDistanceUnitCG.setAdapter(distanceUnitAA);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsDistanceUnit");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                if (sb.length() == 1) {
                    settingsFormDistanceUnitCG.setSelection(Integer.parseInt(sb.toString()));
                } else {
                    settingsFormDistanceUnitCG.setSelection(0); // domyślne km
                }

                distanceUnitSection.addView(settingsFormDistanceUnitSectionLabel);
                distanceUnitSection.addView(settingsFormDistanceUnitCG);

//				............... settingsFormSoundSection ...............................................

                final LinearLayout soundSection = new LinearLayout(this);
                soundSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormSoundSectionLabel = new TextView(this);
                settingsFormSoundSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                settingsFormSoundCG = new Spinner(this);

                // The sound spinner reuses internetArray as its item list, so both share the same
                // options and count.
                soundAA = new ArrayAdapter<String>(this, R.layout.runcalc_spinner, internetArray);
                soundAA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
                settingsFormSoundCG.setAdapter(soundAA);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsSound");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                if (sb.length() == 1) {
                    settingsFormSoundCG.setSelection(Integer.parseInt(sb.toString()));
                } else {
                    settingsFormSoundCG.setSelection(0);
                }

                soundSection.addView(settingsFormSoundSectionLabel);
                soundSection.addView(settingsFormSoundCG);

//				............... settingsFormVibratorSection ...............................................

                final LinearLayout vibratorSection = new LinearLayout(this);
                vibratorSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormVibratorSectionLabel = new TextView(this);
                settingsFormVibratorSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                settingsFormVibratorCG = new Spinner(this);

                vibratorAA = new ArrayAdapter<String>(this, R.layout.runcalc_spinner, confirmArray);
                vibratorAA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
                settingsFormVibratorCG.setAdapter(vibratorAA);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsVibrator");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                if (sb.length() == 1) {
                    settingsFormVibratorCG.setSelection(Integer.parseInt(sb.toString()));
                } else {
                    settingsFormVibratorCG.setSelection(1); // domyślnie wibrator wyłączony
                }

                vibratorSection.addView(settingsFormVibratorSectionLabel);
                vibratorSection.addView(settingsFormVibratorCG);

//				............... settingsFormStopwatchSection ...............................................

                final LinearLayout stopwatchSection = new LinearLayout(this);
                stopwatchSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormStopwatchSectionLabel = new TextView(this);
                settingsFormStopwatchSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                settingsFormStopwatchCG = new Spinner(this);

                stopwatchAA = new ArrayAdapter<String>(this, R.layout.runcalc_spinner, stopwatchArray);
                stopwatchAA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
                settingsFormStopwatchCG.setAdapter(stopwatchAA);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsStopwatch");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                if (sb.length() == 1) {
                    settingsFormStopwatchCG.setSelection(Integer.parseInt(sb.toString()));
                } else {
                    // Position 3 is stored mode code "5".
                    settingsFormStopwatchCG.setSelection(3); // domyślnie stopwatchGPSAutolap - counter
                }

                // Spinner positions here, not mode codes: 3 and 5 correspond to codes "5" and "8",
                // position 4 to code "6".
                if ((settingsFormStopwatchCG.getSelectedItemPosition() == 3) || (settingsFormStopwatchCG.getSelectedItemPosition() == 5)) {
                    startLocationListener(getApplicationContext(), 1000);
                } else if (settingsFormStopwatchCG.getSelectedItemPosition() == 4) {
                    startLocationListener(getApplicationContext(), 15000);
                } else {
                    stopLocationListener(getApplicationContext());
                }

                stopwatchSection.addView(settingsFormStopwatchSectionLabel);
                stopwatchSection.addView(settingsFormStopwatchCG);

//				............... settingsFormRCIDSection ...............................................

                final LinearLayout rcidSection = new LinearLayout(this);
                rcidSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormRCIDSectionLabel = new TextView(this);
                settingsFormRCIDSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                final EditText settingsFormRCIDTF = new EditText(this);
                settingsFormRCIDTF.setInputType(InputType.TYPE_CLASS_TEXT);
                settingsFormRCIDTF.setWidth((charWidth * 2) + (charWidth * 10));
                // RCID is limited to 50 characters.
                filterArray2[0] = new InputFilter.LengthFilter(50);
                settingsFormRCIDTF.setFilters(filterArray2);
                settingsFormRCIDTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsRCID");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                settingsFormRCIDTF.setText(sb.toString());

                rcidSection.addView(settingsFormRCIDSectionLabel);
                rcidSection.addView(settingsFormRCIDTF);

//				............... settingsFormPasswordSection ...............................................

                final LinearLayout passwordSection = new LinearLayout(this);
                passwordSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormPasswordSectionLabel = new TextView(this);
                settingsFormPasswordSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                final EditText settingsFormPasswordTF = new EditText(this);
                settingsFormPasswordTF.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                settingsFormPasswordTF.setWidth((charWidth * 2) + (charWidth * 10));
                // Password is limited to 15 characters.
                filterArray3[0] = new InputFilter.LengthFilter(15);
                settingsFormPasswordTF.setFilters(filterArray3);
                settingsFormPasswordTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsPassword");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                settingsFormPasswordTF.setText(sb.toString());

                passwordSection.addView(settingsFormPasswordSectionLabel);
                passwordSection.addView(settingsFormPasswordTF);

//				............... settingsFormInternetSendSection ...............................................

                final LinearLayout internetSendSection = new LinearLayout(this);
                internetSendSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormInternetSendSectionLabel = new TextView(this);
                settingsFormInternetSendSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                settingsFormInternetSendCG = new Spinner(this);

                internetSendAA = new ArrayAdapter<String>(this, R.layout.runcalc_spinner, internetArray);
                internetSendAA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
                settingsFormInternetSendCG.setAdapter(internetSendAA);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsInternetSend");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();

                } catch (Exception e) {
                }

                if (sb.length() == 1) {
                    settingsFormInternetSendCG.setSelection(Integer.parseInt(sb.toString()));
                } else {
                    settingsFormInternetSendCG.setSelection(0); // domyślnie nie wysyłać
                }

                internetSendSection.addView(settingsFormInternetSendSectionLabel);
                internetSendSection.addView(settingsFormInternetSendCG);

//				............... settingsFormPublishingSection ...............................................

                final LinearLayout publishingSection = new LinearLayout(this);
                publishingSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormPublishingSectionLabel = new TextView(this);
                settingsFormPublishingSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                settingsFormPublishingCG = new Spinner(this);

                publishingAA = new ArrayAdapter<String>(this, R.layout.runcalc_spinner, publishingArray);
                publishingAA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
                settingsFormPublishingCG.setAdapter(publishingAA);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsPublishing");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();

                } catch (Exception e) {
                }

                if (sb.length() == 1) {
                    settingsFormPublishingCG.setSelection(Integer.parseInt(sb.toString()));
                } else {
                    settingsFormPublishingCG.setSelection(1); // domyślnie Y
                }

                publishingSection.addView(settingsFormPublishingSectionLabel);
                publishingSection.addView(settingsFormPublishingCG);

//				............... settingsFormSexSection ...............................................

                final LinearLayout sexSection = new LinearLayout(this);
                sexSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormSexSectionLabel = new TextView(this);
                settingsFormSexSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                settingsFormSexCG = new Spinner(this);

                sexAA = new ArrayAdapter<String>(this, R.layout.runcalc_spinner, sexArray);
                sexAA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
                settingsFormSexCG.setAdapter(sexAA);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsSex");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                if (sb.length() == 1) {
                    settingsFormSexCG.setSelection(Integer.parseInt(sb.toString()));
                } else {
                    settingsFormSexCG.setSelection(1); // domyślnie mężczyna
                }

                sexSection.addView(settingsFormSexSectionLabel);
                sexSection.addView(settingsFormSexCG);

//				............... settingsFormAgeSection ...............................................

                final LinearLayout ageSection = new LinearLayout(this);
                ageSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormAgeSectionLabel = new TextView(this);
                settingsFormAgeSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                final EditText settingsFormAgeTF = new EditText(this);
                settingsFormAgeTF.setInputType(InputType.TYPE_CLASS_NUMBER);
                settingsFormAgeTF.setWidth((charWidth * 2) + (charWidth * 3));
                filterArray4[0] = new InputFilter.LengthFilter(3);
                settingsFormAgeTF.setFilters(filterArray4);
                settingsFormAgeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsAge");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                settingsFormAgeTF.setText(sb.toString());

                ageSection.addView(settingsFormAgeSectionLabel);
                ageSection.addView(settingsFormAgeTF);

//				............... settingsFormWeightSection ...............................................

                final LinearLayout weightSection = new LinearLayout(this);
                weightSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormWeightSectionLabel = new TextView(this);
                settingsFormWeightSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                final EditText settingsFormWeightTF = new EditText(this);
                settingsFormWeightTF.setInputType(InputType.TYPE_CLASS_NUMBER);
                settingsFormWeightTF.setWidth((charWidth * 2) + (charWidth * 3));
                filterArray5[0] = new InputFilter.LengthFilter(3);
                settingsFormWeightTF.setFilters(filterArray5);
                settingsFormWeightTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsWeight");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                settingsFormWeightTF.setText(sb.toString());

                weightSection.addView(settingsFormWeightSectionLabel);
                weightSection.addView(settingsFormWeightTF);

//				............... settingsFormHeightSection ...............................................

                final LinearLayout heightSection = new LinearLayout(this);
                heightSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormHeightSectionLabel = new TextView(this);
                settingsFormHeightSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                final EditText settingsFormHeightTF = new EditText(this);
                settingsFormHeightTF.setInputType(InputType.TYPE_CLASS_NUMBER);
                settingsFormHeightTF.setWidth((charWidth * 2) + (charWidth * 3));
                filterArray6[0] = new InputFilter.LengthFilter(3);
                settingsFormHeightTF.setFilters(filterArray6);
                settingsFormHeightTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsHeight");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                settingsFormHeightTF.setText(sb.toString());

                heightSection.addView(settingsFormHeightSectionLabel);
                heightSection.addView(settingsFormHeightTF);

//				............... settingsFormHRRestSection ...............................................

                final LinearLayout hrRestSection = new LinearLayout(this);
                hrRestSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormHRRestSectionLabel = new TextView(this);
                settingsFormHRRestSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                final EditText settingsFormHRRestTF = new EditText(this);
                settingsFormHRRestTF.setInputType(InputType.TYPE_CLASS_NUMBER);
                settingsFormHRRestTF.setWidth((charWidth * 2) + (charWidth * 3));
                filterArray7[0] = new InputFilter.LengthFilter(3);
                settingsFormHRRestTF.setFilters(filterArray7);
                settingsFormHRRestTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsHRRest");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                settingsFormHRRestTF.setText(sb.toString());

                hrRestSection.addView(settingsFormHRRestSectionLabel);
                hrRestSection.addView(settingsFormHRRestTF);

//				............... settingsFormHRMaxSection ...............................................

                final LinearLayout hrMaxSection = new LinearLayout(this);
                hrMaxSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormHRMaxSectionLabel = new TextView(this);
                settingsFormHRMaxSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                final EditText settingsFormHRMaxTF = new EditText(this);
                settingsFormHRMaxTF.setInputType(InputType.TYPE_CLASS_NUMBER);
                settingsFormHRMaxTF.setWidth((charWidth * 2) + (charWidth * 3));
                filterArray8[0] = new InputFilter.LengthFilter(3);
                settingsFormHRMaxTF.setFilters(filterArray8);
                settingsFormHRMaxTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsHRMax");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                settingsFormHRMaxTF.setText(sb.toString());

                hrMaxSection.addView(settingsFormHRMaxSectionLabel);
                hrMaxSection.addView(settingsFormHRMaxTF);

//				............... settingsFormFootLengthSection ...............................................

                final LinearLayout footLengthSection = new LinearLayout(this);
                footLengthSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormFootLengthSectionLabel = new TextView(this);
                settingsFormFootLengthSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                final EditText settingsFormFootLengthTF = new EditText(this);
                settingsFormFootLengthTF.setInputType(InputType.TYPE_CLASS_NUMBER);
                settingsFormFootLengthTF.setWidth((charWidth * 2) + (charWidth * 3));
                filterArray9[0] = new InputFilter.LengthFilter(3);
                settingsFormFootLengthTF.setFilters(filterArray9);
                settingsFormFootLengthTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsFootLength");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                settingsFormFootLengthTF.setText(sb.toString());

                footLengthSection.addView(settingsFormFootLengthSectionLabel);
                footLengthSection.addView(settingsFormFootLengthTF);

//				............... settingsFormExchangeRateSection ...............................................

                final LinearLayout exchangeRateSection = new LinearLayout(this);
                exchangeRateSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormExchangeRateSectionLabel = new TextView(this);
                settingsFormExchangeRateSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                final EditText settingsFormExchangeRateTF = new EditText(this);
                settingsFormExchangeRateTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                settingsFormExchangeRateTF.setWidth((charWidth * 2) + (charWidth * 6));
                // Exchange rate allows six characters, including the decimal point.
                filterArray10[0] = new InputFilter.LengthFilter(6);
                settingsFormExchangeRateTF.setFilters(filterArray10);
                settingsFormExchangeRateTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsExchangeRate");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                settingsFormExchangeRateTF.setText(sb.toString());

                exchangeRateSection.addView(settingsFormExchangeRateSectionLabel);
                exchangeRateSection.addView(settingsFormExchangeRateTF);

//				............... settingsFormTimeZoneDiffSection ...............................................

                final LinearLayout timeZoneDiffSection = new LinearLayout(this);
                timeZoneDiffSection.setOrientation(LinearLayout.HORIZONTAL);

                settingsFormTimeZoneDiffSectionLabel = new TextView(this);
                settingsFormTimeZoneDiffSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                final EditText settingsFormTimeZoneDiffTF = new EditText(this);
                settingsFormTimeZoneDiffTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                settingsFormTimeZoneDiffTF.setWidth((charWidth * 2) + (charWidth * 5));
                // Time zone difference allows five characters, including sign and decimal point.
                filterArray11[0] = new InputFilter.LengthFilter(5);
                settingsFormTimeZoneDiffTF.setFilters(filterArray11);
                settingsFormTimeZoneDiffTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                sb = new StringBuffer();

                try {
                    final FileInputStream fin = openFileInput("RunCalcSettingsTimeZoneDiff");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                } catch (Exception e) {
                }

                settingsFormTimeZoneDiffTF.setText(sb.toString());

                timeZoneDiffSection.addView(settingsFormTimeZoneDiffSectionLabel);
                timeZoneDiffSection.addView(settingsFormTimeZoneDiffTF);

//				............... filling settingsForm ...............................................

                CMD_TORCH.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {

                        // The preview reference acts as the toggle state: null means the torch is
                        // off.
                        if (mCameraPreview == null) {

                            startCamera();

                            // small camera preview shown below the settings
                            final FrameLayout preview = new FrameLayout(getApplicationContext());
                            // Preview is kept at 100 x 100.
                            preview.setLayoutParams(new RelativeLayout.LayoutParams(100, 100));
                            preview.addView(mCameraPreview);
                            settingsFormCameraLayout = new LinearLayout(getApplicationContext());
                            settingsFormCameraLayout.setGravity(Gravity.CENTER);
                            settingsFormCameraLayout.addView(preview);
                            settingsForm.addView(settingsFormCameraLayout);

                        } else {

                            stopCamera();

                            // Removal is attempted even if the layout was never added.
                            try {
                                settingsForm.removeView(settingsFormCameraLayout);
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                CMD_EXIT.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {

                        finishApplication();
                    }
                });

                CMD_RUNCALC.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {

                        runBrowserIntent("http://app.example", getApplicationContext());
                    }
                });

                CMD_OK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {

                        // An empty code field counts as code 0.
                        if (!settingsFormCodeTF.getText().toString().equals("")) {
                            userCode = Integer.parseInt(RunCalc.this.settingsFormCodeTF.getText().toString());
                        } else {
                            userCode = 0;
                        }

                        // The tip is shown without blocking; the code and permission checks below
                        // still run.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            doAlert(RunCalcLabel.getText("LOCATION_PRIVACY_POLICY_TIP", userLang), true);
                        }

                        // Settings are applied only with a valid code and granted permissions.
                        if (verifyCode(userCode) && checkPermissions()) {

                            stopCamera();

                            userId = 0;

                            // Cleared before sendLap so the check below sees only what that call
                            // sets.
                            keepSettings = false;
                            // Any position above 0 means sending is enabled.
                            if (settingsFormInternetSendCG.getSelectedItemPosition() > 0) { // jeśli wysyłka w menu Settings włączona

                                userRCID = settingsFormRCIDTF.getText().toString();
                                userPassword = settingsFormPasswordTF.getText().toString();

                                final int actualIndex = settingsFormPublishingCG.getSelectedItemPosition();

                                // Publishing positions 0, 1, 2 map to "N", "Y", "F".
                                switch (actualIndex) {
                                    case 0:
                                        userPublishing = "N";
                                        break;
                                    case 1:
                                        userPublishing = "Y";
                                        break;
                                    case 2:
                                        userPublishing = "F";
                                        break;
                                }

                                sendLap(false, "D");

                            }

                            // Each setting is deleted and then rewritten; a write failure is
                            // ignored and leaves the file missing.
                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsCode");
                                final FileOutputStream fOut2 = openFileOutput("RunCalcSettingsCode", MODE_PRIVATE);
                                fOut2.write(RunCalc.this.settingsFormCodeTF.getText().toString().getBytes());
                                fOut2.close();
                            } catch (Exception e) {
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsLanguage");
                                final FileOutputStream fOut3 = openFileOutput("RunCalcSettingsLanguage", MODE_PRIVATE);
                                // Language, unit, sound, vibrator, stopwatch, sending, publishing
                                // and sex are stored as the spinner position, a single digit read
                                // back by the length-1 check.
                                fOut3.write(Integer.toString(settingsFormLanguageCG.getSelectedItemPosition()).getBytes());
                                fOut3.close();
                            } catch (Exception e) {
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsDistanceUnit");
                                final FileOutputStream fOut4 = openFileOutput("RunCalcSettingsDistanceUnit", MODE_PRIVATE);
                                fOut4.write(Integer.toString(settingsFormDistanceUnitCG.getSelectedItemPosition()).getBytes());
                                fOut4.close();
                            } catch (Exception e) {
                            }

                            // Position 0 is km; any other position selects miles.
                            if (settingsFormDistanceUnitCG.getSelectedItemPosition() == 0) {
                                userMiles = false;
                            } else {
                                userMiles = true;
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsSound");
                                final FileOutputStream fOut5 = openFileOutput("RunCalcSettingsSound", MODE_PRIVATE);
                                fOut5.write(Integer.toString(settingsFormSoundCG.getSelectedItemPosition()).getBytes());
                                fOut5.close();
                            } catch (Exception e) {
                            }

                            userSound = settingsFormSoundCG.getSelectedItemPosition();

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsVibrator");
                                final FileOutputStream fOut6 = openFileOutput("RunCalcSettingsVibrator", MODE_PRIVATE);
                                fOut6.write(Integer.toString(settingsFormVibratorCG.getSelectedItemPosition()).getBytes());
                                fOut6.close();
                            } catch (Exception e) {
                            }

                            // Position 0 enables vibration; the vibrator service is fetched only
                            // then.
                            if (settingsFormVibratorCG.getSelectedItemPosition() == 0) {
                                userVibrator = true;    // "Y"
                                vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                            } else {
                                userVibrator = false; // "N"
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsStopwatch");
                                final FileOutputStream fOut7 = openFileOutput("RunCalcSettingsStopwatch", MODE_PRIVATE);
                                fOut7.write(Integer.toString(settingsFormStopwatchCG.getSelectedItemPosition()).getBytes());
                                fOut7.close();
                            } catch (Exception e) {
                            }

                            // Spinner position is stored, then mapped to the mode code used
                            // elsewhere.
                            userStopwatch = Integer.toString(settingsFormStopwatchCG.getSelectedItemPosition());

                            // spinner position -> stopwatch mode code
                            if (userStopwatch.equals("2")) {
                                userStopwatch = "3";
                            } else if (userStopwatch.equals("3")) {
                                userStopwatch = "5";
                            } else if (userStopwatch.equals("4")) {
                                userStopwatch = "6";
                            } else if (userStopwatch.equals("5")) {
                                userStopwatch = "8";
                            } else if (userStopwatch.equals("6")) {
                                userStopwatch = "2";
                            }

                            // Stopped first so changing modes never leaves the old polling
                            // interval active.
                            stopLocationListener(getApplicationContext()); //  wszystkie pozycje wyłączone

                            if ((userStopwatch.equals("5")) || (userStopwatch.equals("8"))) {
                                startLocationListener(getApplicationContext(), 1000);
                            } else if (userStopwatch.equals("6")) {
                                startLocationListener(getApplicationContext(), 15000);
                            } else {
                                // Non-GPS modes show no distance in the notification.
                                notificationDistance = "";
                            }

                            stopwatchPage = 0;

                            readGPSSettings(getApplicationContext());

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsRCID");
                                final FileOutputStream fOut8 = openFileOutput("RunCalcSettingsRCID", MODE_PRIVATE);
                                fOut8.write(settingsFormRCIDTF.getText().toString().getBytes());
                                fOut8.close();
                            } catch (Exception e) {
                            }

                            // An empty field keeps the previous in-memory RCID even though the
                            // empty value is saved.
                            if (settingsFormRCIDTF.getText().toString().length() > 0) {
                                userRCID = settingsFormRCIDTF.getText().toString();
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsPassword");
                                final FileOutputStream fOut9 = openFileOutput("RunCalcSettingsPassword", MODE_PRIVATE);
                                fOut9.write(settingsFormPasswordTF.getText().toString().getBytes());
                                fOut9.close();
                            } catch (Exception e) {
                            }

                            // An empty field keeps the previous in-memory password even though the
                            // empty value is saved.
                            if (settingsFormPasswordTF.getText().toString().length() > 0) {
                                userPassword = settingsFormPasswordTF.getText().toString();
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsInternetSend");
                                final FileOutputStream fOut10 = openFileOutput("RunCalcSettingsInternetSend", MODE_PRIVATE);
                                fOut10.write(Integer.toString(settingsFormInternetSendCG.getSelectedItemPosition()).getBytes());
                                fOut10.close();
                            } catch (Exception e) {
                            }

                            // Turning sending off drops authentication; turning it on leaves
                            // userAuth as sendLap set it.
                            if (settingsFormInternetSendCG.getSelectedItemPosition() == 0) {
                                userAuth = false;
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsPublishing");
                                final FileOutputStream fOut11 = openFileOutput("RunCalcSettingsPublishing", MODE_PRIVATE);
                                fOut11.write(Integer.toString(settingsFormPublishingCG.getSelectedItemPosition()).getBytes());
                                fOut11.close();
                            } catch (Exception e) {
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsSex");
                                final FileOutputStream fOut12 = openFileOutput("RunCalcSettingsSex", MODE_PRIVATE);
                                fOut12.write(Integer.toString(settingsFormSexCG.getSelectedItemPosition()).getBytes());
                                fOut12.close();
                            } catch (Exception e) {
                            }

                            // Position 0 is "F", any other position "M".
                            if (settingsFormSexCG.getSelectedItemPosition() == 0) {
                                userSex = "F";    // "K"
                            } else {
                                userSex = "M"; // "M"
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsAge");
                                final FileOutputStream fOut13 = openFileOutput("RunCalcSettingsAge", MODE_PRIVATE);
                                fOut13.write(settingsFormAgeTF.getText().toString().getBytes());
                                fOut13.close();
                            } catch (Exception e) {
                            }

                            if (settingsFormAgeTF.getText().toString().length() > 0) {
                                userAge = Integer.parseInt(settingsFormAgeTF.getText().toString());
                            } else {
                                userAge = 0;
                            }

                            // Forecast only for ages 5..120, else 0. Age 40 gives 217 - 34 + 0.5 =
                            // 183.5, truncated to 183; the + 0.5 rounds to nearest.
                            if ((userAge >= 5) && (userAge <= 120)) {
                                userHeartRateMaxForecast = (int) (217.0 - 0.85 * userAge + 0.5);
                            } else {
                                userHeartRateMaxForecast = 0;
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsWeight");
                                final FileOutputStream fOut14 = openFileOutput("RunCalcSettingsWeight", MODE_PRIVATE);
                                fOut14.write(settingsFormWeightTF.getText().toString().getBytes());
                                fOut14.close();
                            } catch (Exception e) {
                            }

                            if (settingsFormWeightTF.getText().toString().length() > 0) {
                                userWeight = Integer.parseInt(settingsFormWeightTF.getText().toString());
                            } else {
                                userWeight = 0;
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsHeight");
                                final FileOutputStream fOut15 = openFileOutput("RunCalcSettingsHeight", MODE_PRIVATE);
                                fOut15.write(settingsFormHeightTF.getText().toString().getBytes());
                                fOut15.close();
                            } catch (Exception e) {
                            }

                            if (settingsFormHeightTF.getText().toString().length() > 0) {
                                userHeight = Integer.parseInt(settingsFormHeightTF.getText().toString());
                            } else {
                                userHeight = 0;
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsHRRest");
                                final FileOutputStream fOut16 = openFileOutput("RunCalcSettingsHRRest", MODE_PRIVATE);
                                fOut16.write(settingsFormHRRestTF.getText().toString().getBytes());
                                fOut16.close();
                            } catch (Exception e) {
                            }

                            if (settingsFormHRRestTF.getText().toString().length() > 0) {
                                userHeartRateRest = Integer.parseInt(settingsFormHRRestTF.getText().toString());
                            } else {
                                userHeartRateRest = 0;
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsHRMax");
                                final FileOutputStream fOut17 = openFileOutput("RunCalcSettingsHRMax", MODE_PRIVATE);
                                fOut17.write(settingsFormHRMaxTF.getText().toString().getBytes());
                                fOut17.close();
                            } catch (Exception e) {
                            }

                            if (settingsFormHRMaxTF.getText().toString().length() > 0) {
                                userHeartRateMax = Integer.parseInt(settingsFormHRMaxTF.getText().toString());
                            } else {
                                userHeartRateMax = 0;
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsFootLength");
                                final FileOutputStream fOut18 = openFileOutput("RunCalcSettingsFootLength", MODE_PRIVATE);
                                fOut18.write(settingsFormFootLengthTF.getText().toString().getBytes());
                                fOut18.close();
                            } catch (Exception e) {
                            }

                            if (settingsFormFootLengthTF.getText().toString().length() > 0) {
                                userFootLength = Integer.parseInt(settingsFormFootLengthTF.getText().toString());
                            } else {
                                userFootLength = 0;
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsExchangeRate");
                                final FileOutputStream fOut19 = openFileOutput("RunCalcSettingsExchangeRate", MODE_PRIVATE);
                                fOut19.write(settingsFormExchangeRateTF.getText().toString().getBytes());
                                fOut19.close();
                            } catch (Exception e) {
                            }

                            if (settingsFormExchangeRateTF.getText().toString().length() > 0) {
                                userExchangeRate = parseDoubleTF(settingsFormExchangeRateTF);
                            } else {
                                userExchangeRate = 0.0;
                            }

                            try {
                                getApplicationContext().deleteFile("RunCalcSettingsTimeZoneDiff");
                                final FileOutputStream fOut20 = openFileOutput("RunCalcSettingsTimeZoneDiff", MODE_PRIVATE);
                                fOut20.write(settingsFormTimeZoneDiffTF.getText().toString().getBytes());
                                fOut20.close();
                            } catch (Exception e) {
                            }

                            if (settingsFormTimeZoneDiffTF.getText().toString().length() > 0) {
                                userTimeZoneDiff = parseDoubleTF(settingsFormTimeZoneDiffTF);
                            } else {
                                userTimeZoneDiff = 0;
                            }

                            // The shared RunCalc folder is created only below API 30; newer
                            // versions rely on getAppDir alone.
                            if (Build.VERSION.SDK_INT < 30) {
                                final File mydir = new File(Environment.getExternalStorageDirectory().toString() + "/RunCalc/");

                                try {
                                    mydir.mkdir();
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            userGPSGPXFilePath = getAppDir(getApplicationContext());

                            // Proceeds when sending is on and authentication succeeded, or sending
                            // is off and keepSettings is still false.
                            if ((settingsFormInternetSendCG.getSelectedItemPosition() > 0 && userAuth) || (settingsFormInternetSendCG.getSelectedItemPosition() == 0 && !keepSettings)) {

                                setArrays();

                                // A mode change discards a stopwatch that is not already reset,
                                // together with all its distances.
                                if (!userStopwatch.equals(userStopwatchInitial) && !stopwatchReset) {
                                    stopwatchReset();
                                    stopwatchCanvas.actualDistance = 0;
                                    stopwatchCanvas.printDistance = 0;
                                    stopwatchCanvas.gameDistance = 0;
                                    stopwatchCanvas.printGameDistance = 0;
                                }

                                // When switching into mode "5" or "6" with no autolap value set,
                                // the autolap counter is initialised.
                                if (!userStopwatch.equals(userStopwatchInitial)) {
                                    if ((userStopwatch.equals("5") && stopwatchGPSAutolap == 0) || (userStopwatch.equals("6") && stopwatchGPSAutolapMin == 0)) {
                                        setAutolapAct(false);
                                    }
                                }

                                // Per-lap sending requires both authentication and sending
                                // position 2.
                                if ((userAuth) && (settingsFormInternetSendCG.getSelectedItemPosition() == 2)) {
                                    userInternetLapSend = true;
                                } else {
                                    userInternetLapSend = false;
                                }

                                showListAlert = true;

                                // The notification distance is reset only while the stopwatch is
                                // stopped, so a running total is not overwritten.
                                if (!stopwatchRunning) {
                                    if (!userMiles) {
                                        notificationDistance = "  0.0 km";
                                    } else {
                                        notificationDistance = "  0.0 mi";
                                    }
                                }

                                Toast.makeText(getApplicationContext(), RunCalcLabel.getText("SETTINGS_ACCESS_CODE_TIP", userLang) + " OK", Toast.LENGTH_SHORT).show();

                                // Below API 26 a plain service; from 26 to 32 a foreground
                                // service; from 33 no service is started here.
                                if (Build.VERSION.SDK_INT < 26) {

                                    serviceIntent = new Intent(getApplicationContext(), RunCalcService.class);
                                    startService(serviceIntent);

                                } else if (Build.VERSION.SDK_INT < 33) {

                                    serviceIntent = new Intent(getApplicationContext(), RunCalcService8.class);
                                    startForegroundService(serviceIntent);

                                }

                                // Settings are closed and replaced by the menu.
                                final Intent Intent2 = new Intent(getApplicationContext(), RunCalcMenu.class);
                                startActivityForResult(Intent2, 0);
                                finish();
                            }

                        } else if (checkPermissions() && (settingsFormInternetSendCG.getSelectedItemPosition() > 0)) {

                            userRCID = settingsFormRCIDTF.getText().toString();
                            userPassword = settingsFormPasswordTF.getText().toString();

                            sendLap(false, "C");

                        } else if (checkPermissions() && (!verifyCode(userCode))) {
                            userAuth = false;
                            doAlert(RunCalcLabel.getText("ALERT_CODE", userLang), false);
                        }
                    }
                });

                // Sections are added in this fixed order after all listeners are set.
                settingsForm.addView(settingsFormTodayLabel);
                settingsForm.addView(codeSection);
                settingsForm.addView(languageSection);
                settingsForm.addView(distanceUnitSection);
                settingsForm.addView(soundSection);
                settingsForm.addView(vibratorSection);
                settingsForm.addView(stopwatchSection);
                settingsForm.addView(rcidSection);
                settingsForm.addView(passwordSection);
                settingsForm.addView(internetSendSection);
                settingsForm.addView(publishingSection);
                settingsForm.addView(sexSection);
                settingsForm.addView(ageSection);
                settingsForm.addView(weightSection);
                settingsForm.addView(heightSection);
                settingsForm.addView(hrRestSection);
                settingsForm.addView(hrMaxSection);
                settingsForm.addView(footLengthSection);
                settingsForm.addView(exchangeRateSection);
                settingsForm.addView(timeZoneDiffSection);
                settingsForm.addView(CMD_TORCH);
                settingsForm.addView(CMD_EXIT);

            }

            setContentView(settingsView);

        } else if (!verifyCode(userCode)) {

            actualActivity = RunCalcLabel.getText("MENU_SETTINGS", userLang);
            startActivityForResult(new Intent(getApplicationContext(), RunCalc.class), 0);
            finish();

        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_STOPWATCH", userLang))) {

            setTitle("RunCalc - " + actualActivity);

            // Mode "3" with a reset stopwatch and authentication sends "R" on opening.
            if (userStopwatch.equals("3") && stopwatchReset && userAuth) {
                sendLap(false, "R");
            }

            // Autolap and speed limit files are read together; a failure in the first skips the
            // second and keeps earlier values.
            if (userStopwatch.equals("5")) {
                try {
                    sb = new StringBuffer();
                    final FileInputStream fin = openFileInput("RunCalcGPSSettingsAutolapM");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                    stopwatchGPSAutolap = Integer.parseInt(sb.toString());
                    if (stopwatchGPSAutolapAct == 0) {
                        setAutolapAct(false);
                    }

                    sb = new StringBuffer();
                    final FileInputStream fin2 = openFileInput("RunCalcGPSSettingsLimit");
                    while ((chars = fin2.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin2.close();
                    stopwatchGPSSpeedLimit = Double.parseDouble(sb.toString());
                } catch (Exception e) {
                }

                // autolap distance has to be a multiple of 10
                if (stopwatchGPSAutolap % 10 > 0) {
                    stopwatchGPSAutolap = 80;
                }
            }

            if (userStopwatch.equals("6")) {
                try {
                    sb = new StringBuffer();
                    final FileInputStream fin = openFileInput("RunCalcGPSSettingsAutolapMin");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                    stopwatchGPSAutolapMin = Integer.parseInt(sb.toString());
                    if (stopwatchGPSAutolapAct == 0) {
                        setAutolapAct(false);
                    }

                    sb = new StringBuffer();
                    final FileInputStream fin2 = openFileInput("RunCalcGPSSettingsLimit");
                    while ((chars = fin2.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin2.close();
                    stopwatchGPSSpeedLimit = Double.parseDouble(sb.toString());
                } catch (Exception e) {
                }
            }

            // Location alert setting applies only to modes "5" and "6".
            if (userStopwatch.equals("5") || userStopwatch.equals("6")) {
                try {
                    sb = new StringBuffer();
                    final FileInputStream fin = openFileInput("RunCalcGPSLocationAlert");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                    stopwatchGPSLocationAlert = Integer.parseInt(sb.toString());
                } catch (Exception e) {
                }
            }

            if (userStopwatch.equals("8")) {
                try {
                    sb = new StringBuffer();
                    final FileInputStream fin = openFileInput("RunCalcGPSSettingsLimit");
                    while ((chars = fin.read()) != -1) {
                        sb.append((char) chars);
                    }
                    fin.close();
                    stopwatchGPSSpeedLimit = Double.parseDouble(sb.toString());
                } catch (Exception e) {
                }
            }

            // Stored stopwatch settings are loaded only for a reset stopwatch, so a run in
            // progress is untouched.
            if (stopwatchReset) {
                readStopwatchSettingsRecordStore(getApplicationContext());
            }

            if (userStopwatch.equals("2")) {
                // Pace chart labels are recomputed only for mode "2" with a chart loaded and a run
                // started.
                if (paceChartArrayLength > 0 && !stopwatchReset) {

                    // after the half marathon lap the chart rows are shifted by one
                    final int halfMarathonShift;
                    if (stopwatchLapsCounter >= paceChartArrayHalfMarathon && paceChartArrayHalfMarathon != 0) {
                        halfMarathonShift = 1;
                    } else {
                        halfMarathonShift = 0;
                    }

                    if (stopwatchLapsCounter > 0 && stopwatchLapsCounter - halfMarathonShift <= paceChartArrayLength) {
                        // With counter 3 and no shift, the label is paceChartArray[5].
                        RunCalcStopwatch.lapDistance = paceChartArray[(stopwatchLapsCounter - halfMarathonShift) * 2 - 1] + " - ";
                    }
                    if (stopwatchLapsCounter > 0 && stopwatchLapsCounter == paceChartArrayHalfMarathon) {
                        RunCalcStopwatch.lapDistance = "1/2 mar - ";
                    }
                    // Laps beyond the chart clear the label.
                    if (stopwatchLapsCounter > 0 && stopwatchLapsCounter - halfMarathonShift > paceChartArrayLength) {
                        RunCalcStopwatch.lapDistance = "";
                    }

                    if (stopwatchLapsCounter + 1 - halfMarathonShift <= paceChartArrayLength) {
                        // With counter 3 and no shift, the next target is paceChartArray[7] -
                        // paceChartArray[8].
                        RunCalcStopwatch.lapTargetNext = paceChartArray[(stopwatchLapsCounter - halfMarathonShift) * 2 + 1] + " - " + paceChartArray[(stopwatchLapsCounter - halfMarathonShift) * 2 + 2];
                    }
                    if (stopwatchLapsCounter + 1 == paceChartArrayHalfMarathon) {
                        RunCalcStopwatch.lapTargetNext = "1/2 mar - " + paceChartArray[0];
                    }
                    if (stopwatchLapsCounter + 1 - halfMarathonShift > paceChartArrayLength) {
                        RunCalcStopwatch.lapTargetNext = "";
                    }

                    if (stopwatchLapsCounter > 0 && stopwatchLapsCounter - halfMarathonShift <= paceChartArrayLength) {
                        // Difference between the chart target time paceChartArray[2i] and the
                        // recorded lap time.
                        RunCalcStopwatch.lapTargetDiff = RunCalcMath.getElapsedTimeString(RunCalcMath.getTimeLong(paceChartArray[(stopwatchLapsCounter - halfMarathonShift) * 2]), stopwatchLaps[stopwatchLapsCounter], true);
                    }
                }
            }

            // Four canvas button slots; an empty string hides a slot.
            RunCalcStopwatch.canvasButton[0] = "";
            RunCalcStopwatch.canvasButton[1] = "";
            RunCalcStopwatch.canvasButton[2] = "";
            RunCalcStopwatch.canvasButton[3] = "";

            if (!stopwatchRunning) {
                RunCalcStopwatch.canvasButton[0] = "Start";
                // In mode "8" Start is hidden once gameDistance reaches 42.195.
                if (userStopwatch.equals("8") && RunCalcStopwatch.gameDistance >= 42.195) {
                    RunCalcStopwatch.canvasButton[0] = "";
                }
                if (!stopwatchReset) {
                    RunCalcStopwatch.canvasButton[1] = "Reset";
                    RunCalcStopwatch.canvasButton[2] = "";
                    RunCalcStopwatch.canvasButton[3] = "";
                    if (userStopwatch.equals("5") || userStopwatch.equals("6")) {
                        RunCalcStopwatch.canvasButton[2] = "Map";
                        if (userGPSGPXFilePath.length() > 0) {
                            RunCalcStopwatch.canvasButton[3] = "GPX";
                        }
                    }
                } else {
                    RunCalcStopwatch.lapActual = "0:00:00,0";
                    RunCalcStopwatch.canvasButton[1] = "";
                    RunCalcStopwatch.canvasButton[2] = "";
                    RunCalcStopwatch.canvasButton[3] = "";
                    if (userStopwatch.equals("5")) {
                        RunCalcStopwatch.canvasButton[1] = "Autolap";
                        RunCalcStopwatch.canvasButton[2] = "Limit";
                        RunCalcStopwatch.canvasButton[3] = "Map";
                    }
                    if (userStopwatch.equals("6")) {
                        RunCalcStopwatch.canvasButton[1] = "AutolapMin";
                        RunCalcStopwatch.canvasButton[2] = "Limit";
                        RunCalcStopwatch.canvasButton[3] = "Map";
                    }
                    if (userStopwatch.equals("8")) {
                        RunCalcStopwatch.canvasButton[1] = "GameHandicap";
                        RunCalcStopwatch.canvasButton[2] = "Limit";
                        RunCalcStopwatch.canvasButton[3] = "";
                    }
                }
            } else if (!userStopwatch.equals("0") && !userStopwatch.equals("2") && !userStopwatch.equals("3") && !userStopwatch.equals("4")) {
                RunCalcStopwatch.canvasButton[0] = "Stop";
                RunCalcStopwatch.canvasButton[1] = "";
                RunCalcStopwatch.canvasButton[2] = "";
                RunCalcStopwatch.canvasButton[3] = "";
                if (userStopwatch.equals("5") || userStopwatch.equals("6")) {
                    RunCalcStopwatch.canvasButton[1] = "Map";
                    RunCalcStopwatch.canvasButton[2] = "Sound";
                    RunCalcStopwatch.canvasButton[3] = "Limit";
                }
            } else {
                RunCalcStopwatch.canvasButton[0] = "Lap";
                RunCalcStopwatch.canvasButton[1] = "Stop";
                RunCalcStopwatch.canvasButton[2] = "";
                RunCalcStopwatch.canvasButton[3] = "";
            }

            setContentView(stopwatchCanvas);

        } else if (actualActivity.equals(RunCalcLabel.getText("CMD_MAP", userLang))) {

            setTitle("RunCalc - " + actualActivity);

            final WebView mapView = new WebView(getApplicationContext());
            final WebSettings webSettings = mapView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);
            mapView.loadUrl(mapURL);
            // Links stay inside the WebView instead of opening another app.
            mapView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            setContentView(mapView);

        } else if (actualActivity.equals(RunCalcLabel.getText("CMD_IMPORT", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            historyImportFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_INTERVALS", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            intervalsFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_CALCULATOR", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            calculatorFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_PACE", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            paceFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_TIME", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            timeFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_DISTANCE", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            distanceFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_PACE_CHART", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            paceChartFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_RUN_WALK", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            runWalkFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_RECORD_ANALYSIS", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            recordAnalysisFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_PLACE_FORECAST", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            placeForecastFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_BMI", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            BMIFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_CALORIES", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            caloriesFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_HEART_RATE", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            heartRateFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_HEART_RATE_ZONES", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            heartRateZonesFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_STRIDE_LENGTH", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            strideLengthFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_CADENCE_ANALYSIS", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            cadenceAnalysisFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_SLOPE", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            slopeFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_PACE_UPHILL", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            paceUphillFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_TIME_DIFFERENCE", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            timeDifferenceFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_COOPER_TEST", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            cooperTestFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_SHOE_SIZE", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            shoeSizeFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_CONVERTER", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            converterFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_DICTIONARY", userLang))) {
            setTitle("RunCalc - " + actualActivity);
            dictionaryFormShow();
        } else if (actualActivity.equals("GPS")) {
            setTitle("RunCalc - " + actualActivity);
            gpsFormShow();
        } else if (actualActivity.equals("MAP_D")) {
            setTitle("RunCalc - " + RunCalcLabel.getText("CMD_MAP", userLang));
            mapFormShow();
        } else if (actualActivity.equals(RunCalcLabel.getText("MENU_INFO", userLang))) {

            setTitle("RunCalc - " + actualActivity);

            final ScrollView infoView = new ScrollView(this);
            final LinearLayout infoForm = new LinearLayout(this);
            infoForm.setOrientation(LinearLayout.VERTICAL);
            infoView.addView(infoForm);

            infoFormTextLabel1 = new TextView(this);
            infoFormTextLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
            infoFormTextLabel2 = new TextView(this);
            infoFormTextLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
            infoFormTextLabel3 = new TextView(this);
            infoFormTextLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
            infoFormTextLabel4 = new TextView(this);
            infoFormTextLabel4.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
            infoFormTextLabel5 = new TextView(this);
            infoFormTextLabel5.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);

            infoFormTextLabel1.setText(Html.fromHtml("<B>RunCalc " + userRunCalcVersion + "</B>"));
            infoFormTextLabel2.setText("Copyright 2010-2022\nJan Kowal,\nExample Studio");
            infoFormTextLabel3.setText(Html.fromHtml("<A href =\"http://app.example\"><B><U>app.example</U></B></A>"));
            infoFormTextLabel4.setText(Html.fromHtml("<A href =\"http://app.example/index.php?go=privacy_policy_app&lang=" + userLang + "\"><B><U>" + RunCalcLabel.getText("PRIVACY_POLICY_TIP", userLang) + "</U></B></A>"));
            infoFormTextLabel5.setText(RunCalcLabel.getText("INFO_RIGHTS", userLang));

            infoFormTextLabel3.setMovementMethod(LinkMovementMethod.getInstance());
            infoFormTextLabel4.setMovementMethod(LinkMovementMethod.getInstance());

            infoForm.addView(infoFormTextLabel1);
            infoForm.addView(infoFormTextLabel2);
            infoForm.addView(infoFormTextLabel3);
            infoForm.addView(infoFormTextLabel4);
            infoForm.addView(infoFormTextLabel5);
            infoForm.addView(CMD_BACK);

            setContentView(infoView);

        } else {

            // Unknown activity name: switch to settings and restart with the same intent.
            setTitle("RunCalc - Redirecting...");
            actualActivity = RunCalcLabel.getText("MENU_SETTINGS", userLang);
            final Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

        // Screen is kept on for every screen built here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    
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

	
	/**
	 * Unknown codes map to 6. A null argument throws.
	 */
	public static int getLangCode(String lang) {
		if (lang.equals("DE")) {
			return 0;
		} else if (lang.equals("EN")) {
			return 1;
		} else if (lang.equals("ES")) {
			return 2;
		} else if (lang.equals("FR")) {
			return 3;
		} else if (lang.equals("IT")) {
			return 4;
		} else if (lang.equals("PL")) {
			return 5;
		} else {
			return 6;
		}		
	}
	
	/**
	 * Upper-cases the first character and appends the rest. The Polish letters are mapped
	 * explicitly, so they do not depend on the default locale. An empty string throws on
	 * substring.
	 */
	public static String initCapPL(String tekst) {
		String tekst1 = tekst.substring(0, 1);
		String tekst3 = tekst.substring(1);
		String tekst2 = tekst1.toUpperCase(Locale.getDefault());
		if (tekst1.equals("ą")) { 
			tekst2 = "Ą"; 
		} else {
			if (tekst1.equals("ć")) { 
				tekst2 = "Ć"; 
			} else {
				if (tekst1.equals("ę")) { 
					tekst2 = "Ę"; 
				} else {
					if (tekst1.equals("ł")) { 
						tekst2 = "Ł"; 
					} else {
						if (tekst1.equals("ń")) { 
							tekst2 = "Ń"; 
						} else {
							if (tekst1.equals("ó")) { 
								tekst2 = "Ó"; 
							} else {
								if (tekst1.equals("ś")) { 
									tekst2 = "Ś"; 
								} else {
									if (tekst1.equals("ź")) { 
										tekst2 = "Ź"; 
									} else {
										if (tekst1.equals("ż")) { 
											tekst2 = "Ż"; 
										}
									}
								}
							}
						}
					}
				}
			}
		}			
		return tekst2 + tekst3;
	}
	
	/**
	 * Picks the supported preview size with the smallest pixel area. It returns null when the list
	 * is empty or when every size is at least 4000*4000.
	 */
	public static Camera.Size getSmallestPreviewSize(Camera.Parameters p) {
		Camera.Size result = null;
		int area = 4000 * 4000, areaPart;
		for (Camera.Size size: p.getSupportedPreviewSizes()) {
			areaPart = size.width * size.height;
			if (areaPart < area) {
				result = size;
				area = areaPart;
			}
		}	    
		return result;
	}	
	
	public void startCamera() {
		mCameraPreview = new CameraPreview(getApplicationContext());
	}	
	
	/**
	 * The preview callback is cleared before stopping the preview, and the preview is stopped
	 * before release, so no frame arrives on a released camera. Exceptions are swallowed and
	 * mCameraPreview always ends as null.
	 */
	public void stopCamera() {
		try {
			if ((mCameraPreview != null) && (mCameraPreview.mCamera != null)) {
				mCameraPreview.mCamera.setPreviewCallback(null);
				mCameraPreview.mCamera.stopPreview();
				mCameraPreview.mCamera.release();        
				mCameraPreview.mCamera = null;
			}
			mCameraPreview = null;
		} catch (Exception e) {
		}		
	}

    // Sum of the red channel of an NV21 frame converted to RGB
    public static int getRedIndex(byte[] paramArrayOfByte, int width, int height) {
        if (paramArrayOfByte == null) {
        	return 0;
        }
        int frameSize = width * height;
        int redTotal = 0;
        int i = 0;
        for (int j = 0; j < height; j++) {
            int k = (j >> 1) * width + frameSize;
            int u = 0;
            int v = 0;
            for (int m = 0; m < width; m++) {
                // Luma starts at 16, so it is shifted down and clamped at 0 before scaling.
                int y = (paramArrayOfByte[i] & 0xFF) - 16;
                if (y < 0) {
                	y = 0;
                }
                if ((m & 0x1) == 0) {
                    v = (paramArrayOfByte[k] & 0xFF) - 128;
                    k++;
                    u = (paramArrayOfByte[k] & 0xFF) - 128;
                    k++;
                }
                int y1192 = y * 1192;
                int r = y1192 + 1634 * v;
                int g = y1192 - 833 * v - 400 * u;
                int b = y1192 + 2066 * u;
                // Channels are scaled by 1024 and clamped to 0..262143 (18 bits), so that shifting
                // right by 10 leaves 0..255. For red, << 6 then the 0xFF0000 mask puts those 8
                // bits into bits 16..23.
                if (r < 0) {
                	r = 0;
                }
                if (r > 262143) {
                	r = 262143;
                }
                if (g < 0) {
                	g = 0;
                }
                if (g > 262143) {
                	g = 262143;
                }
                if (b < 0) {
                	b = 0;
                }
                if (b > 262143) {
                	b = 262143;
                }
                int n = (0xFF & b >> 10) | (0xFF0000 & r << 6) | 0xFF000000 | (0xFF00 & g >> 2);
                // Only bits 16..23 (red) are added; g and b are packed but not used in the sum.
                redTotal += (255 & n >> 16);
                i += 1;
            }
        }
        return redTotal;
    }	

	/**
	 * Forces portrait orientation for the given activity.
	 */
	public static void lockRotation(Activity activity)
	{
	    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay();
	    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	protected void runHeartRate() {
		new Thread(new Runnable() {
			public void run() {
				while (threadHR) {
					
					// Korekta czasu
					actualHRTime = System.currentTimeMillis() / 100;
	
					// Wybór metody obliczenia tętna
					if ((actualHRTime > startHRTime) && (!heartRateCamera)) { // Obliczenie tętna przyciskiem HR
						// Button mode: times are in tenths of a second, so beats * 600 / elapsed
						// tenths gives beats per minute. For example, 10 beats over 100 tenths (10
						// s) gives 60. The guard above keeps the divisor positive.
						actualHeartRate = heartRateCounter * 600 / (int) (actualHRTime - startHRTime);
					} else { // Obliczenie tętna przez kamerę
						if ((heartRateCounter > 1) && (heartRateCamera)) {
							if (actualHeartRate > 0) { 
								previousHeartRate = actualHeartRate; 
							}
							// Camera mode: the rate comes from the last interval only. The
							// following check keeps the new value only if its interval is within
							// tolerance of the one before. With tolerance 0.12 the ratio must lie
							// between 0.88 and 1.12; otherwise the previous reading is reused.
							actualHeartRate = (int) (6000.0 
							/ (heartBeatArray[heartRateCounter] - heartBeatArray[heartRateCounter - 1]));							
							if (previousHeartRate > 0) { // Wygładzanie odczytu pulsu
								if (heartRateCounter >= 3) {
									// Odczyt wygładzony
									if (((heartBeatArray[heartRateCounter] 
									- heartBeatArray[heartRateCounter - 1])
									/ (double) (heartBeatArray[heartRateCounter - 1]
									- heartBeatArray[heartRateCounter - 2]) 
									< (1.0 + tolerance)) && ((heartBeatArray[heartRateCounter] 
									- heartBeatArray[heartRateCounter - 1])
									/ (double) (heartBeatArray[heartRateCounter - 1] 
									- heartBeatArray[heartRateCounter - 2]) 
									> (1.0 - tolerance))) {
									} else { // Dostawiamy poprzedni odczyt
										actualHeartRate = previousHeartRate;
									}
								}
							}
						} else {
							actualHeartRate = 0;
						}
					}
					// UI widgets may only be touched on the handler's thread, so every tick posts
					// its label updates there.
					handler.post(new Runnable() {
						public void run() {
							heartRateFormHeartRateLabel.setText(RunCalcLabel.getText("HR_LABEL", RunCalc.userLang) 
							+ Integer.toString(actualHeartRate) + " ..." 
							+ Integer.toString((int) ((actualHRTime - startHRTime) / 10)) + " s");
							// A non-zero final rate stops the loop (threadHR = false) and saves
							// the result once. The loop ends after the current sleep.
							if (getHeartRate() > 0) {
								threadHR = false;
								heartRateFormHeartRateLabel.setText(RunCalcLabel.getText("HR_LABEL", RunCalc.userLang) 
								+ Integer.toString(getHeartRate()));
	    						heartRateFormHRBigLabel.setText(Integer.toString(getHeartRate()));
	    						// Zapis tętna do historii
	    						saveHRHistory();
	    						loadHRHistory();
	    						CMD_START_OK.setText("Restart");
							}		
							if (userHeartRateMax > 0) {
								heartRateFormHRmaxPercentLabel.setText("%HRmax: " 							
								+ Integer.toString(actualHeartRate * 100 / userHeartRateMax));
							}
							if (userHeartRateRest > 0) {
								if (userHeartRateMax > 0) {
									// Zones are shown only when both rest and max rates are set
									// and max exceeds rest by more than 30.
									if ((userHeartRateRest + 30) < userHeartRateMax) {
										actualHeartRateZone = RunCalcMath.getHeartRateZoneNumber(
										userHeartRateRest, userHeartRateMax, actualHeartRate);
										switch (actualHeartRateZone) {
										case 0:
											heartRateFormZoneLabel.setText("" 
											+ RunCalcLabel.getText("HR_ZONE_LABEL", RunCalc.userLang));
											break;
										case 1:
											heartRateFormZoneLabel.setText(RunCalcLabel.getText("HR_ZONE_LABEL", RunCalc.userLang) 
											+ RunCalcLabel.getText("HR_ZONE1", RunCalc.userLang));
											break;
										case 2:
											heartRateFormZoneLabel.setText(RunCalcLabel.getText("HR_ZONE_LABEL", RunCalc.userLang) 
											+ RunCalcLabel.getText("HR_ZONE2", RunCalc.userLang));
											break;
										case 3:
											heartRateFormZoneLabel.setText(RunCalcLabel.getText("HR_ZONE_LABEL", RunCalc.userLang) 
											+ RunCalcLabel.getText("HR_ZONE3", RunCalc.userLang));
											break;
										case 4:
											heartRateFormZoneLabel.setText(RunCalcLabel.getText("HR_ZONE_LABEL", RunCalc.userLang) 
											+ RunCalcLabel.getText("HR_ZONE4", RunCalc.userLang));
											break;
										}
									}
								}
							}
						}
					});
					// Ticks roughly every 100 ms, matching the tenth-of-a-second time base above.
					try {
						// Oczekiwanie 100 ms
						Thread.sleep(100);
					} catch (InterruptedException ie) {
					}
				}
			}
		}).start();
	} 	
	
	
	/**
	 * Returns a final camera rate only once five or more beats are recorded and every neighbouring
	 * interval among the last four agrees within tolerance, including the newest against the
	 * oldest. The result uses the average of those four intervals. In any other case, including
	 * button mode, it returns 0.
	 */
	private int getHeartRate() {
		int heartRateCalc = 0;
		if (heartRateCounter >= 5) {
			if (heartRateCamera) { // Obliczenie częstości skurczów przez kamerę
				// Wygładzanie odczytu pulsu
				if (((heartBeatArray[heartRateCounter + 0] - heartBeatArray[heartRateCounter - 1])
				/ (double) (heartBeatArray[heartRateCounter - 1] 
				- heartBeatArray[heartRateCounter - 2]) < (1.0 + tolerance)) 
				&&  ((heartBeatArray[heartRateCounter + 0] 
				- heartBeatArray[heartRateCounter - 1])
				/ (double) (heartBeatArray[heartRateCounter - 1] 
				- heartBeatArray[heartRateCounter - 2]) > (1.0 - tolerance))) {
					if (((heartBeatArray[heartRateCounter - 1]
					- heartBeatArray[heartRateCounter - 2])
					/ (double) (heartBeatArray[heartRateCounter - 2] 
					- heartBeatArray[heartRateCounter - 3]) < (1.0 + tolerance)) 
					&& ((heartBeatArray[heartRateCounter - 1]
					- heartBeatArray[heartRateCounter - 2])
					/ (double) (heartBeatArray[heartRateCounter - 2] 
					- heartBeatArray[heartRateCounter - 3])
					> (1.0 - tolerance))) {
						if (((heartBeatArray[heartRateCounter - 2]
						- heartBeatArray[heartRateCounter - 3])
						/ (double) (heartBeatArray[heartRateCounter - 3]
						- heartBeatArray[heartRateCounter - 4]) < (1.0 + tolerance)) 
						&& ((heartBeatArray[heartRateCounter - 2]
						- heartBeatArray[heartRateCounter - 3])
						/ (double) (heartBeatArray[heartRateCounter - 3]
						- heartBeatArray[heartRateCounter - 4])
						> (1.0 - tolerance))) {
							if (((heartBeatArray[heartRateCounter + 0]
							- heartBeatArray[heartRateCounter - 1])
							/ (double) (heartBeatArray[heartRateCounter - 3]
							- heartBeatArray[heartRateCounter - 4]) < (1.0 + tolerance)) 
							&& ((heartBeatArray[heartRateCounter + 0]
							- heartBeatArray[heartRateCounter - 1])
							/ (double) (heartBeatArray[heartRateCounter - 3]
							- heartBeatArray[heartRateCounter - 4])
							> (1.0 - tolerance))) {
								// The span from beat c-4 to beat c covers four intervals, so
								// dividing by 4.0 gives their mean.
								heartRateCalc = (int) (6000.0 
								/ ((heartBeatArray[heartRateCounter + 0]
								- heartBeatArray[heartRateCounter - 4]) / 4.0));
							}
						}
					}
				}
			}
		}
		return heartRateCalc;
	}	
	
	private void historyImportFormShow() {
		
		ScrollView importViewScroll = new ScrollView(this);
		
		LinearLayout importView = new LinearLayout(this);
		importViewScroll.addView(importView);
		importView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout historyImportFormRunIDLayout = new LinearLayout(this);
		historyImportFormRunIDLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView historyImportFormRunIDLabel = new TextView(this);
		historyImportFormRunIDLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		if (!importMap) {
			historyImportFormRunIDLabel.setText(RunCalcLabel.getText("RUN_ID_TIP", userLang) + " ");
		} else {
			historyImportFormRunIDLabel.setText(RunCalcLabel.getText("MAP_ID_TIP", userLang) + " ");
		}
		
		final EditText historyImportFormRunIDTF = new EditText(this);
		historyImportFormRunIDTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		historyImportFormRunIDTF.setInputType(InputType.TYPE_CLASS_NUMBER);	
		historyImportFormRunIDTF.setWidth(charWidth * 2 + charWidth * 6);
		// A limit of six digits keeps the entered ID within int range for Integer.parseInt.
		filterArray2[0] = new InputFilter.LengthFilter(6);
		historyImportFormRunIDTF.setFilters(filterArray2);										

		historyImportFormRunIDLayout.addView(historyImportFormRunIDLabel);
		historyImportFormRunIDLayout.addView(historyImportFormRunIDTF);
		
		// CMD_IMPORT
		CMD_IMPORT.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			
    			String downloadStatus;
    			
    			formValid = true;
    			// Empty fields are filled before validation, so the parseInt calls below receive
    			// digits.
    			fillEmptyTF(historyImportFormRunIDTF);
    			if (formValid) {	
    				if (!validateZeros(historyImportFormRunIDTF, zeroTF, zeroTF)) {
    					formValid = false;
    				}
    			} 		
    			if (formValid) {	
    				if (!importMap) {
		    			runId = Integer.parseInt(historyImportFormRunIDTF.getText().toString()); 
		    			sendLap(false, "I");
    				} else {
    	    			historyType = "-1";
    	    			actualActivity = "MAP_D";
    	    			mapFormShow();
    	    			// In map mode the map form is shown first. mapId is set before sendLap
    	    			// runs with "M".
    	    			mapId = Integer.parseInt(historyImportFormRunIDTF.getText().toString());
    					sendLap(false, "M");   			
    				}
    				// For a run import, a counter below 2 counts as a failed import.
    				if ((historyImportCounter < 2) && (!importMap)) {
	    		    	doAlert(RunCalcLabel.getText("CMD_IMPORT", userLang) + " - " 
	    		    	+ RunCalcLabel.getText("ERROR", userLang), false);
    				} else {
    					if (historyType.equals("7")) { // Panoruna	    					
    						stopwatchCanvas.peaks = new RunCalcPeaks(getApplicationContext());
    						panorunaCanvas.peaks = stopwatchCanvas.peaks;
    						// The range ID is also written to a private file so that it persists;
    						// the old file is deleted first. A write failure is ignored.
    						panorunaCanvas.rangeId = Integer.parseInt(historyImportFormRunIDTF.getText().toString());	
    						// rangeId
    						try {
    							getApplicationContext().deleteFile("RunCalcGPSSettingsRangeId");
    							FileOutputStream fosTmp = getApplicationContext().openFileOutput("RunCalcGPSSettingsRangeId", Context.MODE_PRIVATE);
    							fosTmp.write(Integer.toString(panorunaCanvas.rangeId).getBytes());
								fosTmp.close();
    						} catch (Exception e) {
    						} 
    				    	// The shown count is historyImportCounter minus 1.
    				    	doAlert(RunCalcLabel.getText("CMD_IMPORT", userLang) + " Panoruna: " 
    				    	+ Integer.toString(historyImportCounter - 1), true);
	    				} else {
		    				if (importMap) {
		    					if (!mapFormFileNameTF.getText().toString().equals("")) {
									try { 
										AsyncTask<String, Integer, String> myTask = new RunCalcNetworkDownloadTask(getApplicationContext()).execute(
										"http://maps.example/maps/" + mapFormFileNameTF.getText().toString());
										// Waits up to 20 s for the download. A timeout or any
										// other failure becomes an error text. An empty result
										// string means success.
										downloadStatus = myTask.get(20000, TimeUnit.MILLISECONDS);
									} catch (Exception e) {
										downloadStatus = RunCalcLabel.getText("MAP_FILE", userLang) + " - " 
										+ RunCalcLabel.getText("ERROR", userLang) + ": timeout";
									}
									if (downloadStatus.length() > 0) {
										doAlert(downloadStatus, false);
									} else {
										doAlert(RunCalcLabel.getText("MAP_FILE", userLang) + " OK", true);
									}
		    					}   					
		    				} else {
						    	// Activity info
								setActivityInfo(false, getApplicationContext());	
								// Historia biegów - odczyt
								loadHistoryArray(getApplicationContext());
								// Activity
								Intent historyList = new Intent(getApplicationContext(), RunCalcHistoryList.class);
								// The history list replaces this screen, and finish() removes it
								// from the back stack.
								startActivity(historyList);
								finish();	    					
		    				}    					
	    				}
    				}
    			}
    		}
    	});

		importView.addView(historyImportFormRunIDLayout);
		importView.addView(CMD_IMPORT);
		setContentView(importViewScroll);		
	}
	
    
    /**
     * Builds the interval settings screen: minutes:seconds for the interval and the break, plus
     * OK, reset and back buttons. It reuses the shared filter arrays and buttons, and it replaces
     * the activity content.
     */
    private void intervalsFormShow (){		
    	// Display set form
    	/////////////////////
    	
    	// FORM

        ScrollView sv = new ScrollView(this);
        LinearLayout llFixed = new LinearLayout(this);
        llFixed.setOrientation(LinearLayout.VERTICAL);
        sv.addView(llFixed);
        
        LinearLayout llIntervals = new LinearLayout(this);
        llIntervals.setOrientation(LinearLayout.HORIZONTAL);

        TextView intervalTVIntervals = new TextView(this);
  	  	intervalTVIntervals.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
  	    intervalTVIntervals.setText(RunCalcLabel.getText("INTERVAL_TIP",userLang).trim() + " ");
        
        final EditText intervalsFormIntervalMinutesTF = new EditText(this);
  	    intervalsFormIntervalMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        intervalsFormIntervalMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        intervalsFormIntervalMinutesTF.setWidth(charWidth*2+charWidth*2);
        // Each field accepts at most two digits, so any value from 0 to 99 can be typed. The range
        // itself is checked by validateHMS.
        filterArray1[0] = new InputFilter.LengthFilter(2);
        intervalsFormIntervalMinutesTF.setFilters(filterArray1);
        
        TextView labelINTERVALS1_TV_Middle = new TextView(this);
  	    labelINTERVALS1_TV_Middle.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        labelINTERVALS1_TV_Middle.setText(" : ");

        final EditText intervalsFormIntervalSecondsTF = new EditText(this);
  	    intervalsFormIntervalSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        intervalsFormIntervalSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        intervalsFormIntervalSecondsTF.setWidth(charWidth*2+charWidth*2);
        filterArray2[0] = new InputFilter.LengthFilter(2);
        intervalsFormIntervalSecondsTF.setFilters(filterArray2);
        
        llIntervals.addView(intervalTVIntervals);
        llIntervals.addView(intervalsFormIntervalMinutesTF);
        llIntervals.addView(labelINTERVALS1_TV_Middle);
        llIntervals.addView(intervalsFormIntervalSecondsTF);

        
        LinearLayout llBreak = new LinearLayout(this);
        llBreak.setOrientation(LinearLayout.HORIZONTAL);

        TextView intervalTVBreak = new TextView(this);
  	    intervalTVBreak.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
  	    intervalTVBreak.setText(RunCalcLabel.getText("BREAK_TIP",userLang).trim() + " ");

        final EditText intervalsFormBreakMinutesTF = new EditText(this);
  	    intervalsFormBreakMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        intervalsFormBreakMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        intervalsFormBreakMinutesTF.setWidth(charWidth*2+charWidth*2);
        filterArray3[0] = new InputFilter.LengthFilter(2);
        intervalsFormBreakMinutesTF.setFilters(filterArray3);
        
        TextView labelINTERVALS2_TV_Middle = new TextView(this);
  	    labelINTERVALS2_TV_Middle.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        labelINTERVALS2_TV_Middle.setText(" : ");
        
        final EditText intervalsFormBreakSecondsTF = new EditText(this);
  	    intervalsFormBreakSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        intervalsFormBreakSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        intervalsFormBreakSecondsTF.setWidth(charWidth*2+charWidth*2);
        filterArray4[0] = new InputFilter.LengthFilter(2);
        intervalsFormBreakSecondsTF.setFilters(filterArray4);

        llBreak.addView(intervalTVBreak);
        llBreak.addView(intervalsFormBreakMinutesTF);
        llBreak.addView(labelINTERVALS2_TV_Middle);
        llBreak.addView(intervalsFormBreakSecondsTF);

        // FILL TEXTBOXES
        ///////////////////
        if (intervalSeconds>0) {
            intervalsFormIntervalMinutesTF.setText(Integer.toString(RunCalcMath.getMinutes(intervalSeconds)));
            intervalsFormIntervalSecondsTF.setText(Integer.toString(RunCalcMath.getSeconds(intervalSeconds)));
            intervalsFormBreakMinutesTF.setText(Integer.toString(RunCalcMath.getMinutes(breakSeconds)));
            intervalsFormBreakSecondsTF.setText(Integer.toString(RunCalcMath.getSeconds(breakSeconds)));
        }
      
      OnClickListener okListener = new OnClickListener() { 			
    	  public void onClick(View v) {
    		  // formValid is a static flag that the helper calls below may clear. The steps run in
    		  // order, and each later check is skipped once it is false.
    		  formValid=true;
    		  fillEmptyTF(intervalsFormIntervalMinutesTF);
    		  fillEmptyTF(intervalsFormIntervalSecondsTF);
    		  fillEmptyTF(intervalsFormBreakMinutesTF);
    		  fillEmptyTF(intervalsFormBreakSecondsTF);
    		  if (formValid)
    		    {
    			  // The range checks run only after every field has been filled, so that each one
    			  // parses a value.
    			  if (!(validateHMS(intervalsFormIntervalMinutesTF)&&validateHMS(intervalsFormIntervalSecondsTF)&&validateHMS(intervalsFormBreakMinutesTF)&&validateHMS(intervalsFormBreakSecondsTF))) formValid=false;
    		    }
    		  
    		  if (formValid) {
    			  // zeroTF is passed as the field in which to report a zero-length interval. The
    			  // break gets the same check next.
    			  if (!validateZeros(intervalsFormIntervalMinutesTF,intervalsFormIntervalSecondsTF,zeroTF)) formValid=false;
    		  }
    		  if (formValid) {
    			  if (!validateZeros(intervalsFormBreakMinutesTF,intervalsFormBreakSecondsTF,zeroTF)) formValid=false;
    		  }
    		  
    		  if (formValid) {
    			  // Total seconds is minutes*60 + seconds. For example, "02" and "30" give 150.
    			  intervalSeconds=Integer.parseInt(intervalsFormIntervalMinutesTF.getText().toString())*60+Integer.parseInt(intervalsFormIntervalSecondsTF.getText().toString());
    			  breakSeconds=Integer.parseInt(intervalsFormBreakMinutesTF.getText().toString())*60+Integer.parseInt(intervalsFormBreakSecondsTF.getText().toString());
    			  intervalsCounter=0;
    			  breaksCounter=0;
    			  // Counters are reset first and then realigned, so a running stopwatch picks up
    			  // the new cycle length at once.
    			  setIntervalCounters();
                  playClick(getApplicationContext());
    			  doAlert(RunCalcLabel.getText("MENU_INTERVALS",userLang)+" "+"OK", true);
    		  }
    	  }
      };
	                     	
    CMD_OK.setOnClickListener(okListener);
  	
	// Reset clears both the form and every static interval value, so that setIntervalCounters no
	// longer sees a configured cycle.
	CMD_RESET.setOnClickListener (new OnClickListener() {
	    	public void onClick(View v){
			    	   intervalsFormIntervalMinutesTF.setText("");
	  	    		   intervalsFormIntervalSecondsTF.setText("");
	  	    		   intervalsFormBreakMinutesTF.setText("");
	  	    		   intervalsFormBreakSecondsTF.setText("");
	  	    		   intervalSeconds=0;
	  	    		   breakSeconds=0;
		      	       intervalsCounter=0;
		      	       breaksCounter=0;
		      	       intervalsStartTime=0;
		      	       playClick(getApplicationContext());
		      	    }
	    });
        
	    llFixed.addView(llIntervals);
        llFixed.addView(llBreak);
	    llFixed.addView(CMD_OK);
	    llFixed.addView(CMD_RESET);
        llFixed.addView(CMD_BACK);

		setContentView(sv);
		
    }
	


    
    /**
     * Realigns the interval counters to the stopwatch after the settings change. Nothing is done
     * while the stopwatch is in its reset state.
     */
    private static void setIntervalCounters() {
    	    //ELAPSED TIME
    	    if  (stopwatchReset==false) {   
    	    	
    	    	// Cycles are computed only when both lengths are positive. This also keeps the
    	    	// divisor below from being zero.
    	    	if (intervalSeconds>0 && breakSeconds>0) {
    	    		    // Elapsed running time is (actualTime - startTime) plus the time banked by
    	    		    // earlier runs in elapsedTime. It is read in units of ten per second here,
    	    		    // so dividing by 10 gives seconds.
    	    		    intervalsStartTime=(actualTime-startTime)+elapsedTime;
    	    		    // While the stopwatch is stopped, actualTime and startTime no longer
    	    		    // describe a live run, so only the banked elapsedTime counts.
    	    		    if (!stopwatchRunning) intervalsStartTime=elapsedTime;
    	    			// This is the number of whole interval+break cycles already finished. For
    	    			// example, with interval 60 s, break 30 s and 2000 units (200 s), 200/90
    	    			// gives 2.
    	    			intervalsCounter=(int) (intervalsStartTime/10)/(intervalSeconds+breakSeconds);
    	    			// Adding breakSeconds shifts the boundary so that a break is counted once
    	    			// its interval has ended. The result is overwritten two lines below, so
    	    			// nothing reads it.
    	    			breaksCounter=((int) (intervalsStartTime/10)+breakSeconds)/(intervalSeconds+breakSeconds);
    	    	        // The next cycle starts at the end of the current one, in the same
    	    	        // ten-per-second units. In the example above, (2+1)*90*10 = 2700.
    	    	        intervalsStartTime=(intervalsCounter+1)*(intervalSeconds+breakSeconds)*10;
    	    	        // The counters restart from -1 and 0 so that counting begins again from
    	    	        // the cycle boundary just computed, not from zero time.
    	    	        intervalsCounter=-1;
    	    	        breaksCounter=0;	
    	    	}									
    		}	
     }

    private void calculatorFormShow (){

    	// FORM
        ScrollView sv = new ScrollView(this);
        LinearLayout llFixed = new LinearLayout(this);
        llFixed.setOrientation(LinearLayout.VERTICAL);
        sv.addView(llFixed);
        
        final EditText calculatorFormNumber1TF = new EditText(this);
        calculatorFormNumber1TF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // This calculator form reuses filterArray1 and filterArray2 that the interval form also
        // uses. Each form replaces element 0 when it is built.
        filterArray1[0] = new InputFilter.LengthFilter(10);
        calculatorFormNumber1TF.setFilters(filterArray1);
        calculatorFormNumber1TF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        

        TextWatcher fieldValidatorTextWatcher1 = new TextWatcher(){
        	public void afterTextChanged(Editable s) {
        		// Any edit after a result has been shown clears the result, so a stale answer
        		// never sits beside changed input.
        		if (!calculatorFormEmpty) calculatorFormClear();
        	}
             	      
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                 
        	public void onTextChanged (CharSequence s, int start, int before, int count) {}
        };
 	   
        calculatorFormNumber1TF.addTextChangedListener(fieldValidatorTextWatcher1);

        final Spinner calculatorFormOperationCG = new Spinner(this);
        // The spinner positions follow operationArray. The four positions 0 to 3 map to add,
        // subtract, multiply and divide below.
        spinnerArrayAdapter = new ArrayAdapter<String> (this, R.layout.runcalc_spinner,operationArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        calculatorFormOperationCG.setAdapter(spinnerArrayAdapter); 

        OnItemSelectedListener spinnerListener1 = new OnItemSelectedListener (){
        	public void onItemSelected(AdapterView<?> parent,
		        	View selectedItemView, int position, long id) {
        		if (!calculatorFormEmpty) calculatorFormClear();
		    }			
			public void onNothingSelected (AdapterView<?> parent){	}
		};
		     	  
		calculatorFormOperationCG.setOnItemSelectedListener(spinnerListener1);
        
        final EditText calculatorFormNumber2TF = new EditText(this);
        calculatorFormNumber2TF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        filterArray2[0] = new InputFilter.LengthFilter(10);
        calculatorFormNumber2TF.setFilters(filterArray2);
        calculatorFormNumber2TF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

        TextWatcher fieldValidatorTextWatcher2 = new TextWatcher(){
        	public void afterTextChanged(Editable s) {
              	if (!calculatorFormEmpty) calculatorFormClear();
        	}
              	      
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                  
        	public void onTextChanged (CharSequence s, int start, int before, int count) {}
        };
  	   
        calculatorFormNumber2TF.addTextChangedListener(fieldValidatorTextWatcher2);
        
        calculatorFormResultLabel = new TextView(this);	
        calculatorFormResultLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        calculatorFormResultLabel.setText("= ");
        // The result area starts cleared. This runs before calcListener exists, so
        // calculatorFormEmpty governs whether later edits clear the result.
        calculatorFormClear();
        
	    OnClickListener calcListener = new OnClickListener() { 			
    	  public void onClick(View v) {
    		  formValid=true;  // we assume all textboxes are filled up properly => check
    		  fillEmptyTF(calculatorFormNumber1TF);
    		  fillEmptyTF(calculatorFormNumber2TF);
    		  
    		  // Check operation can be divided
    		  if (formValid && calculatorFormOperationCG.getSelectedItemPosition()==3 && Double.parseDouble(calculatorFormNumber2TF.getText().toString()) == 0) {
    			  doAlert(RunCalcLabel.getText("ALERT_FIELD_EMPTY",userLang), false);
    			  formValid=false;
    		  }

    		  if (formValid) { //Calculate the result

    			  double number1 = parseDoubleTF(calculatorFormNumber1TF);
    			  double number2 = parseDoubleTF(calculatorFormNumber2TF);
    			  
    			  //Addition
    			  if (calculatorFormOperationCG.getSelectedItemPosition()==0) {
    				  lastResult= (number1 + number2);
    			  }
    			  //Substraction
    			  if (calculatorFormOperationCG.getSelectedItemPosition()==1) {
    				  lastResult= (number1 - number2);
    			  }
    			  //Multiply
    			  if (calculatorFormOperationCG.getSelectedItemPosition()==2) {
    				  lastResult= (number1 * number2);
    			  }
    			  //divide
    			  if (calculatorFormOperationCG.getSelectedItemPosition()==3) {
    				  lastResult= (number1 / number2);
    			  }

    			  // This rounds half-up to three decimals for positive results below one million.
    			  // For example, 2.34567 becomes 2.346. The cap keeps the (int) cast within range.
    			  if (lastResult > 0 && lastResult < 1000000) lastResult= ((int) ((lastResult+0.0005)*1000))/1000.0d;
    			  // Negative values are rounded the same way, away from zero. For example, -1.2345
    			  // becomes -1.235.
    			  if (lastResult < 0 && lastResult > -1000000) lastResult= ((int) ((lastResult-0.0005)*1000))/1000.0d;

    			  // Whole results are shown without a fractional part, so 4.0 appears as "4".
    			  if ((int) lastResult == lastResult) {
    			  	  calculatorFormResultLabel.setText("= " + Integer.toString((int) lastResult));
				  }else{
    			  	  calculatorFormResultLabel.setText("= " + Double.toString(lastResult));
				  }


    			  playClick(getApplicationContext());
    			  // Marks that a result is on screen, so the watchers and the spinner clear it on
    			  // the next change.
    			  calculatorFormEmpty=false;
    		  }	
    	  }
	    }   
      ;
      CMD_CALC.setOnClickListener(calcListener);	
        
	    llFixed.addView(calculatorFormNumber1TF);
        llFixed.addView(calculatorFormOperationCG); 
        llFixed.addView(calculatorFormNumber2TF);    
	    llFixed.addView(CMD_CALC);
        llFixed.addView(CMD_BACK);
        llFixed.addView(calculatorFormResultLabel);
 
		setContentView(sv);
    }

  /**
   * Builds the pace form in code: a distance field in metres, an hours:minutes:seconds time, the
   * Calc and Back buttons, and result labels inside a ScrollView. The filter arrays and
   * CMD_CALC/CMD_BACK must already exist before this runs, because their slots and listeners are
   * set here.
   */
  private void paceFormShow(){

    ScrollView formScroll = new ScrollView( this );
    LinearLayout formLayout = new LinearLayout( this );
    formLayout.setOrientation( LinearLayout.VERTICAL );
    formScroll.addView( formLayout );

    LinearLayout paceFormDistanceLayout = new LinearLayout( this );
    paceFormDistanceLayout.setOrientation( LinearLayout.HORIZONTAL );

    TextView paceFormDistanceTip = new TextView( this );
    paceFormDistanceTip.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormDistanceTip.setText( RunCalcLabel.getText( "DISTANCE_TIP", userLang ) + " (m) " );

    final EditText paceFormDistanceTF = new EditText( this );
    paceFormDistanceTF.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormDistanceTF.setInputType( InputType.TYPE_CLASS_NUMBER );
    // The six-character part of the width matches the six-digit length filter on this field.
    paceFormDistanceTF.setWidth( charWidth * 2 + charWidth * 6 );
                                 //2 "chars"(px) padding by default

    filterArray1[0] = new InputFilter.LengthFilter( 6 );
    // Limits the distance to six digits. TYPE_CLASS_NUMBER also keeps out signs and decimal
    // points, so the value passed to parseDouble is a whole number of metres.
    paceFormDistanceTF.setFilters( filterArray1 );
    paceFormDistanceTF.addTextChangedListener( new TextWatcher() {

      public void afterTextChanged( Editable s ){
        // Any edit made after a result is shown clears the results, so stale figures never sit
        // next to changed input. The paceFormEmpty check stops the clear from running again on
        // every later keystroke.
        if( !paceFormEmpty ) paceFormClear();
      }

      public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
      public void onTextChanged( CharSequence s, int start, int before, int count ){}

    });

    paceFormDistanceLayout.addView( paceFormDistanceTip );
    paceFormDistanceLayout.addView( paceFormDistanceTF );

    LinearLayout paceFormTimeLayout = new LinearLayout( this );
    paceFormTimeLayout.setOrientation( LinearLayout.HORIZONTAL );

    TextView paceFormTimeTip = new TextView( this );
    paceFormTimeTip.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormTimeTip.setText( RunCalcLabel.getText( "TIME_TIP", userLang ) + " " );

    final EditText paceFormHoursTF = new EditText( this );
    paceFormHoursTF.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormHoursTF.setInputType( InputType.TYPE_CLASS_NUMBER );
    // Two characters of width to match the two-digit filter. The minutes and seconds fields follow
    // the same rule.
    paceFormHoursTF.setWidth( charWidth * 2 + charWidth * 2 );

    filterArray2[0] = new InputFilter.LengthFilter( 2 );
    paceFormHoursTF.setFilters( filterArray2 );
    paceFormHoursTF.addTextChangedListener( new TextWatcher() {

      public void afterTextChanged( Editable s ){
        if( !paceFormEmpty ) paceFormClear();
      }

      public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
      public void onTextChanged( CharSequence s, int start, int before, int count ){}

    });

    TextView paceFormHMSColon1Tip = new TextView( this );
    paceFormHMSColon1Tip.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormHMSColon1Tip.setText( " : " );

    final EditText paceFormMinutesTF = new EditText( this );
    paceFormMinutesTF.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormMinutesTF.setInputType( InputType.TYPE_CLASS_NUMBER );
    paceFormMinutesTF.setWidth( charWidth * 2 + charWidth * 2 );

    filterArray3[0] = new InputFilter.LengthFilter( 2 );
    paceFormMinutesTF.setFilters( filterArray3 );
    paceFormMinutesTF.addTextChangedListener( new TextWatcher() {

      public void afterTextChanged( Editable s ){
        if( !paceFormEmpty ) paceFormClear();
      }

      public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
      public void onTextChanged( CharSequence s, int start, int before, int count ){}

    });

    TextView paceFormHMSColon2Tip = new TextView( this );
    paceFormHMSColon2Tip.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormHMSColon2Tip.setText( " : " );

    final EditText paceFormSecondsTF = new EditText( this );
    paceFormSecondsTF.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    paceFormSecondsTF.setInputType( InputType.TYPE_CLASS_NUMBER );
    paceFormSecondsTF.setWidth( charWidth * 2 + charWidth * 2 );

    filterArray4[0] = new InputFilter.LengthFilter( 2 );
    paceFormSecondsTF.setFilters( filterArray4 );
    paceFormSecondsTF.addTextChangedListener( new TextWatcher() {

      public void afterTextChanged( Editable s ){
        if( !paceFormEmpty ) paceFormClear();
      }

      public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
      public void onTextChanged( CharSequence s, int start, int before, int count ){}

    });
    paceFormTimeLayout.addView( paceFormTimeTip );
    paceFormTimeLayout.addView( paceFormHoursTF );
    paceFormTimeLayout.addView( paceFormHMSColon1Tip );
    paceFormTimeLayout.addView( paceFormMinutesTF );
    paceFormTimeLayout.addView( paceFormHMSColon2Tip );
    paceFormTimeLayout.addView( paceFormSecondsTF );

    paceFormMinKmLabel = new TextView( this );
    paceFormKmHLabel = new TextView( this );
    paceFormMSLabel = new TextView( this );
    paceFormMinMileLabel = new TextView( this );
    paceFormMPHLabel = new TextView( this );
    paceFormFtSLabel = new TextView( this );
    paceFormTreadmillMinKmLabel = new TextView( this );
    paceFormTreadmillKmHLabel = new TextView( this );
    paceFormTreadmillMinMileLabel = new TextView( this );
    paceFormTreadmillMPHLabel = new TextView( this );
    paceFormMarathonForecastLabel = new TextView( this );
    paceFormHalfMarathonForecastLabel = new TextView( this );
    paceForm15kmForecastLabel = new TextView( this );
    paceForm10kmForecastLabel = new TextView( this );

    // This call comes only after all fourteen result labels are created, so paceFormClear runs
    // with every label already in place.
    paceFormClear();

    CMD_CALC.setOnClickListener( new View.OnClickListener(){
      @Override public void onClick( View v ){
        // formValid is static and is reset on each click. fillEmptyTF and the later checks can
        // only turn it false.
        formValid = true;
        fillEmptyTF( paceFormDistanceTF );
        fillEmptyTF( paceFormHoursTF );
        fillEmptyTF( paceFormMinutesTF );
        fillEmptyTF( paceFormSecondsTF );
        // Each check is guarded by formValid, so once one check fails the later validations do not
        // run.
        if( formValid &&
          (
            (!validateHMS( paceFormHoursTF )) ||
            (!validateHMS( paceFormMinutesTF )) ||
            (!validateHMS( paceFormSecondsTF ))
          )
        ) formValid = false;
        // The time is rejected when the hours, minutes and seconds fields all fail validateZeros
        // together, not one at a time.
        if( formValid &&
          (
            !validateZeros( paceFormHoursTF, paceFormMinutesTF, paceFormSecondsTF )
          )
        ) formValid = false;
        // The distance is checked on its own, with zeroTF filling the other two slots of the
        // three-field check.
        if( formValid &&
          !validateZeros( paceFormDistanceTF, zeroTF, zeroTF )
        ) formValid = false;
        if( formValid ){
          // The fields are parsed only after every check has passed. The same text is parsed again
          // for each RunCalcMath call. The last argument is false here for the per-kilometre
          // figures and true in the mile calls below.
          double pace = RunCalcMath.getPaceMinutes(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            false
          );
          double pacekmhD = RunCalcMath.getPaceDistance(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            false
          );
          double pacemsD = RunCalcMath.getPaceDistanceSec(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            false
          );
          // Treadmill pace, derived from the road pace in min/km. All of the treadmill labels are
          // built from this value.
          double flatPace = RunCalcMath.getPaceFlat( 1.043d, 0d, pace );
          // Treadmill speed in tenths of km/h, rounded half up by the +0.5 and the int cast. For
          // example, flatPace 4.5 gives 60/4.5*10 = 133.33, plus 0.5 is 133.83, which truncates to
          // 133 and shows as 13.3 km/h.
          int kmhTenths = (int) (60d / flatPace * 10d + 0.5d);
          double km10kPace = RunCalcMath.getPaceMinutes(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            true
          );
          double miMyh = (double) RunCalcMath.getPaceDistance(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            true
          );
          double miMys = (double) RunCalcMath.getPaceDistanceSec(
            Double.parseDouble( paceFormDistanceTF.getText().toString() ),
            Integer.parseInt( paceFormHoursTF.getText().toString() ),
            Integer.parseInt( paceFormMinutesTF.getText().toString() ),
            Integer.parseInt( paceFormSecondsTF.getText().toString() ),
            true
          );
          // Converts the treadmill pace to min/mile using a 1609 m mile. For example, 5.0 min/km
          // becomes 8.045 min/mile.
          double milepace = 1609d * flatPace / 1000d;
          // Same tenth rounding as kmhTenths, in mph. For example, 60/8.045*10 = 74.58, plus 0.5
          // is 75.08, which gives 75 and shows as 7.5 mph.
          double milekmhTenths = (double) (int) (60d / milepace * 10d + 0.5d);

          paceFormMinKmLabel.setText( RunCalcLabel.getText( "PACE_TIP", userLang ) +
            " (min/km): " + RunCalcMath.getTime(
            0,
            RunCalcMath.getPaceMinutesMin( pace ),
            RunCalcMath.getPaceMinutesSec( pace ),
            RunCalcMath.getPaceMinutesFra( pace ),
            false, false, true
          ));

          paceFormKmHLabel.setText( RunCalcLabel.getText( "PACE_TIP", userLang ) +
            " (km/h): " + Double.toString( pacekmhD ) );

          paceFormMSLabel.setText( RunCalcLabel.getText( "PACE_TIP", userLang ) +
            " (m/s): " + Double.toString(
              pacemsD
            ) );

          paceFormTreadmillMinKmLabel.setText( RunCalc.initCapPL(
            RunCalcLabel.getText( "SURFACE_TREADMILL", userLang ) )
            + " (min/km): " + RunCalcMath.getTime(
            0,
            RunCalcMath.getPaceMinutesMin( flatPace ),
            RunCalcMath.getPaceMinutesSec( flatPace ),
            RunCalcMath.getPaceMinutesFra( flatPace ),
            false, false, true
          ));

          paceFormTreadmillKmHLabel.setText( RunCalc.initCapPL(
            RunCalcLabel.getText( "SURFACE_TREADMILL", userLang ) )
            + " (km/h): " +
              Double.toString( (double) kmhTenths / (double) 10.0 ));

          //miles

          paceFormMinMileLabel.setText(
            RunCalcLabel.getText( "PACE_TIP", userLang ) +
            RunCalcLabel.getText( "PACE_PER_MILE", userLang ) +
            RunCalcMath.getTime(
              0,
              RunCalcMath.getPaceMinutesMin( km10kPace ),
              RunCalcMath.getPaceMinutesSec( km10kPace ),
              RunCalcMath.getPaceMinutesFra( km10kPace ),
              false, false, true
          ));

          paceFormMPHLabel.setText( RunCalcLabel.getText( "PACE_TIP", userLang ) +
            " (mph): " + Double.toString( miMyh ));

          paceFormFtSLabel.setText( RunCalcLabel.getText( "PACE_TIP", userLang ) +
            " (ft/s): " + Double.toString( miMys ) );

          paceFormTreadmillMinMileLabel.setText(
            RunCalc.initCapPL( RunCalcLabel.getText( "SURFACE_TREADMILL", userLang )
            ) +
            RunCalcLabel.getText( "PACE_PER_MILE", userLang ) +
            RunCalcMath.getTime(
              0,
              RunCalcMath.getPaceMinutesMin( milepace ),
              RunCalcMath.getPaceMinutesSec( milepace ),
              RunCalcMath.getPaceMinutesFra( milepace ),
              false, false, true
          ));

          paceFormTreadmillMPHLabel.setText( RunCalc.initCapPL(
            RunCalcLabel.getText( "SURFACE_TREADMILL", userLang ) )
            + " (mph): " +
              Double.toString( (double) milekmhTenths / (double) 10.0 ));

          // The race forecasts scale the entered pace to a fixed distance in metres. The int cast
          // drops any fractional second before the time is split into h:m:s.
          int marathonTime = (int) RunCalcMath.getTotalTime( 42195d, pace );
          String marathonTimeTxt = RunCalcMath.getTime(
            RunCalcMath.getHours( marathonTime ),
            RunCalcMath.getMinutes( marathonTime ),
            RunCalcMath.getSeconds( marathonTime ),
            0, true, true, false
          );

          int halfMarathonTime = (int) RunCalcMath.getTotalTime( 21097.5d, pace );

          String halfMarathonTimeTxt = RunCalcMath.getTime(
            RunCalcMath.getHours( halfMarathonTime ),
            RunCalcMath.getMinutes( halfMarathonTime ),
            RunCalcMath.getSeconds( halfMarathonTime ),
            0, true, true, false
          );

          int forecast15kmTime = (int) RunCalcMath.getTotalTime( (double) 15000d, pace );
          String forecast15kmTimeTxt = RunCalcMath.getTime(
            RunCalcMath.getHours( forecast15kmTime ),
            RunCalcMath.getMinutes( forecast15kmTime ),
            RunCalcMath.getSeconds( forecast15kmTime ),
            0, true, true, false
          );

          int forecast10kmTime = (int) RunCalcMath.getTotalTime( 10000d, pace );
          String forecast10kmTimeTxt = RunCalcMath.getTime(
            RunCalcMath.getHours( forecast10kmTime ),
            RunCalcMath.getMinutes( forecast10kmTime ),
            RunCalcMath.getSeconds( forecast10kmTime ),
            0, true, true, false
          );

          paceFormMarathonForecastLabel.setText( RunCalcLabel.getText( "MARATHON_FORECAST_LABEL", userLang ) + marathonTimeTxt );
          paceFormHalfMarathonForecastLabel.setText( RunCalcLabel.getText( "HALF_MARATHON_FORECAST_LABEL", userLang ) + halfMarathonTimeTxt );
          paceForm15kmForecastLabel.setText( "15 km: " + forecast15kmTimeTxt );
          paceForm10kmForecastLabel.setText( "10 km: " + forecast10kmTimeTxt );

          // The click sound plays only when a result is actually shown.
          playClick( getApplicationContext() );
          // Marks the form as holding results, so the next edit in any field clears them.
          paceFormEmpty = false;
        } // END valid
      } // END onClick
    } ); // CMD_CALC

    formLayout.addView( paceFormDistanceLayout );
    formLayout.addView( paceFormTimeLayout );
    formLayout.addView( CMD_CALC );
    formLayout.addView( CMD_BACK );

    // Both unit modes show the same km and mile pace and speed labels, with the preferred unit
    // listed first. The treadmill labels appear only for the chosen unit: min/km and km/h in
    // metric mode, min/mile and mph in miles mode.
    if( !userMiles ){
      formLayout.addView( paceFormMinKmLabel );
      formLayout.addView( paceFormKmHLabel );
      formLayout.addView( paceFormMSLabel );
      formLayout.addView( paceFormTreadmillMinKmLabel );
      formLayout.addView( paceFormTreadmillKmHLabel );
      formLayout.addView( paceFormMinMileLabel );
      formLayout.addView( paceFormMPHLabel );
      formLayout.addView( paceFormFtSLabel );
    } else {
      formLayout.addView( paceFormMinMileLabel );
      formLayout.addView( paceFormMPHLabel );
      formLayout.addView( paceFormFtSLabel );
      formLayout.addView( paceFormTreadmillMinMileLabel );
      formLayout.addView( paceFormTreadmillMPHLabel );
      formLayout.addView( paceFormMinKmLabel );
      formLayout.addView( paceFormKmHLabel );
      formLayout.addView( paceFormMSLabel );
    }
    // The race forecasts are always last and appear in both unit modes.
    formLayout.addView( paceFormMarathonForecastLabel );
    formLayout.addView( paceFormHalfMarathonForecastLabel );
    formLayout.addView( paceForm15kmForecastLabel );
    formLayout.addView( paceForm10kmForecastLabel );
    setContentView( formScroll );
  }									//Back Button
	
	//Creates View
	private void timeFormShow(){

		//Screen Design
		ScrollView mainView = new ScrollView(this);
		LinearLayout screenMain = new LinearLayout(this);
		// 1 is vertical: the rows are stacked.
		screenMain.setOrientation(1);
		mainView.addView(screenMain);

		//Add Distance
		LinearLayout layAdd0 = new LinearLayout(this);
		// 0 is horizontal: the label and field sit side by side.
		layAdd0.setOrientation(0);
		TextView lblAdd0 = new TextView(this);
		lblAdd0.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		lblAdd0.setText(RunCalcLabel.getText("DISTANCE_TIP", userLang) + " (m) ");
		final EditText txtAdd0 = new EditText(this);
		txtAdd0.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		txtAdd0.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The width covers the 6 digits the filter allows plus two characters of margin. The
		// two-digit fields below use 2 + 2 characters.
		txtAdd0.setWidth(2*charWidth+6*charWidth);
		// A distance in metres, digits only, up to 6 characters, so at most 999999.
		filterArray1[0] = new InputFilter.LengthFilter(6);
		txtAdd0.setFilters(filterArray1);
		
		txtAdd0.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit makes the shown time out of date, so the result is cleared once one has
                // been calculated.
                if(!timeFormEmpty) timeFormClear();
            }

        });

		layAdd0.addView(lblAdd0);
		layAdd0.addView(txtAdd0);
		
		//Add Pace
		LinearLayout layAdd2 = new LinearLayout(this);
		layAdd2.setOrientation(0);
		TextView lblAdd2 = new TextView(this);
		lblAdd2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		lblAdd2.setText(RunCalcLabel.getText("PACE_KM_TIP", userLang).trim() + " ");
		
		if(userMiles){
			lblAdd2.setText(RunCalcLabel.getText("PACE_MILE_TIP", userLang).trim() + " ");
		}
		
		final EditText txtAdd2 = new EditText(this);
		txtAdd2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		txtAdd2.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtAdd2.setWidth(2*charWidth+2*charWidth);
		filterArray2[0] = new InputFilter.LengthFilter(2);
		txtAdd2.setFilters(filterArray2);
		txtAdd2.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!timeFormEmpty) timeFormClear();
            }

        });
		
		TextView lblAdd22 = new TextView(this);
		lblAdd22.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		lblAdd22.setText(" : ");
		
		final EditText txtAdd22 = new EditText(this);
		txtAdd22.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		txtAdd22.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtAdd22.setWidth(2*charWidth+2*charWidth);
		filterArray3[0] = new InputFilter.LengthFilter(2);
		txtAdd22.setFilters(filterArray3);
		txtAdd22.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!timeFormEmpty) timeFormClear();
            }

        });
		
		layAdd2.addView(lblAdd2);
		layAdd2.addView(txtAdd2);
		layAdd2.addView(lblAdd22);
		layAdd2.addView(txtAdd22);
		
		//Create Label
		timeFormTimeLabel = new TextView(this);
		// Runs only after the label exists, so the reset starts this form with no result.
		timeFormClear();
		
		//Calculate Function
		CMD_CALC.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				
				//Get Distance, Pace
				formValid = true;
				
				// Empty fields are filled before validation so that the parseInt calls below
				// always receive text.
				fillEmptyTF(txtAdd0);
				fillEmptyTF(txtAdd2);
				fillEmptyTF(txtAdd22);
				
				// Each check runs only while the form is still valid, so after the first failure
				// the later checks are skipped.
				if(formValid && !validateHMS(txtAdd2)) formValid = false;
				if(formValid && !validateHMS(txtAdd22)) formValid = false;
				// The pace minutes and seconds together are checked. zeroTF fills the unused third
				// slot.
				if(formValid && !validateZeros(txtAdd2,txtAdd22,zeroTF)) formValid = false;
				// The distance is checked on its own. zeroTF fills both unused slots.
				if(formValid && !validateZeros(txtAdd0,zeroTF,zeroTF)) formValid = false;
				
				if(formValid){

                    // The pace is entered per kilometre or per mile, so it is converted using the
                    // metres in one unit: 1000 or 1609.
                    double paceVal1 = 1000;
                    if(RunCalc.userMiles == true) paceVal1 = 1609;

					double paceSeconds = RunCalcMath.getPaceMinutes(paceVal1,0,Integer.parseInt(txtAdd2.getText().toString()),Integer.parseInt(txtAdd22.getText().toString()),false);
					// The total time is an int number of seconds. It is split into hours, minutes
					// and seconds for display.
					int totalTime = RunCalcMath.getTotalTime(Double.parseDouble(txtAdd0.getText().toString()),paceSeconds);
					String timeToFinish = RunCalcMath.getTime(RunCalcMath.getHours(totalTime), RunCalcMath.getMinutes(totalTime), RunCalcMath.getSeconds(totalTime),0,true,true,false);
					timeFormTimeLabel.setText(RunCalcLabel.getText("TIME_LABEL", userLang) + timeToFinish);
					
					//Click Sound
					playClick(getApplicationContext());
					// Marks that a result is shown, so the next edit clears it.
					timeFormEmpty = false;
				}	
			}
		});
		
		screenMain.addView(layAdd0);
		screenMain.addView(layAdd2);
		// The shared buttons are added to this new layout on every call to this method.
		screenMain.addView(CMD_CALC);
		screenMain.addView(CMD_BACK);
		screenMain.addView(timeFormTimeLabel);

        // Replaces the whole screen with this form.
        setContentView(mainView);

	}

    //Creates View
    private void distanceFormShow(){

        //Screen Design
        ScrollView mainView = new ScrollView(this);
        LinearLayout screenMain = new LinearLayout(this);
        screenMain.setOrientation(1);
        mainView.addView(screenMain);

        //Add Time
        LinearLayout layAdd1 = new LinearLayout(this);
        layAdd1.setOrientation(0);
        TextView lblAdd1 = new TextView(this);
        lblAdd1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        lblAdd1.setText(RunCalcLabel.getText("TIME_TIP", userLang) + " ");
        final EditText txtAdd1 = new EditText(this);
        txtAdd1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        txtAdd1.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtAdd1.setWidth(2*charWidth+2*charWidth);
        // The hours field is limited to 2 digits, so at most 99 hours. This reuses filterArray1,
        // which the time form set to 6.
        filterArray1[0] = new InputFilter.LengthFilter(2);
        txtAdd1.setFilters(filterArray1);

        txtAdd1.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the time or pace makes the shown distance out of date.
                if(!distanceFormEmpty) distanceFormClear();
            }

        });

        TextView lblAdd11 = new TextView(this);
        lblAdd11.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        lblAdd11.setText(" : ");
        final EditText txtAdd11 = new EditText(this);
        txtAdd11.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        txtAdd11.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtAdd11.setWidth(2*charWidth+2*charWidth);
        filterArray2[0] = new InputFilter.LengthFilter(2);
        txtAdd11.setFilters(filterArray2);

        txtAdd11.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!distanceFormEmpty) distanceFormClear();
            }

        });

        TextView lblAdd12 = new TextView(this);
        lblAdd12.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        lblAdd12.setText(" : ");
        final EditText txtAdd12 = new EditText(this);
        txtAdd12.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        txtAdd12.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtAdd12.setWidth(2*charWidth+2*charWidth);
        filterArray3[0] = new InputFilter.LengthFilter(2);
        txtAdd12.setFilters(filterArray3);

        txtAdd12.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!distanceFormEmpty) distanceFormClear();
            }

        });
        layAdd1.addView(lblAdd1);
        layAdd1.addView(txtAdd1);
        layAdd1.addView(lblAdd11);
        layAdd1.addView(txtAdd11);
        layAdd1.addView(lblAdd12);
        layAdd1.addView(txtAdd12);
		
		//Add Pace
        LinearLayout layAdd2 = new LinearLayout(this);
        layAdd2.setOrientation(0);
        TextView lblAdd2 = new TextView(this);
        lblAdd2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        lblAdd2.setText(RunCalcLabel.getText("PACE_KM_TIP", userLang).trim() + " ");

        if(userMiles){
            lblAdd2.setText(RunCalcLabel.getText("PACE_MILE_TIP", userLang).trim() + " ");
        }

        final EditText txtAdd2 = new EditText(this);
        txtAdd2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        txtAdd2.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtAdd2.setWidth(2*charWidth+2*charWidth);
        filterArray4[0] = new InputFilter.LengthFilter(2);
        txtAdd2.setFilters(filterArray4);

        txtAdd2.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!distanceFormEmpty) distanceFormClear();
            }

        });

        TextView lblAdd22 = new TextView(this);
        lblAdd22.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        lblAdd22.setText(" : ");

        final EditText txtAdd22 = new EditText(this);
        txtAdd22.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        txtAdd22.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtAdd22.setWidth(2*charWidth+2*charWidth);
        filterArray5[0] = new InputFilter.LengthFilter(2);
        txtAdd22.setFilters(filterArray5);

        txtAdd22.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!distanceFormEmpty) distanceFormClear();
            }

        });

        layAdd2.addView(lblAdd2);
        layAdd2.addView(txtAdd2);
        layAdd2.addView(lblAdd22);
        layAdd2.addView(txtAdd22);
		
		//Create Label
        distanceFormDistanceLabel = new TextView(this);
        // Runs only after the label exists, so the reset starts this form with no result.
        distanceFormClear();
		
		//Calculate Function
        CMD_CALC.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {

                //Get Hours, Minutes, Seconds, Pace
                formValid = true;

                // All five fields are filled before validation, so every parseInt below receives
                // text.
                fillEmptyTF(txtAdd1);
                fillEmptyTF(txtAdd11);
                fillEmptyTF(txtAdd12);

                fillEmptyTF(txtAdd2);
                fillEmptyTF(txtAdd22);

                if(formValid && !validateHMS(txtAdd1)) formValid = false;
                if(formValid && !validateHMS(txtAdd11)) formValid = false;
                if(formValid && !validateHMS(txtAdd12)) formValid = false;

                if(formValid && !validateHMS(txtAdd2)) formValid = false;
                if(formValid && !validateHMS(txtAdd22)) formValid = false;

                // The hours, minutes and seconds together are checked. All three are real fields
                // here.
                if(formValid && !validateZeros(txtAdd1,txtAdd11,txtAdd12)) formValid = false;

                if(formValid && !validateZeros(txtAdd2,txtAdd22,zeroTF)) formValid = false;

                // An extra check on the pace that the time form does not make.
                if(formValid && !validatePace(txtAdd2,txtAdd22)) formValid = false;


                if(formValid){

                    double paceVal1 = 1000;
                    if(RunCalc.userMiles == true) paceVal1 = 1609;

                    double paceSeconds = RunCalcMath.getPaceMinutes(paceVal1,0,Integer.parseInt(txtAdd2.getText().toString()),Integer.parseInt(txtAdd22.getText().toString()),false);

                    double distanceToFinish = RunCalcMath.getDistance(Integer.parseInt(txtAdd1.getText().toString()),Integer.parseInt(txtAdd11.getText().toString()),Integer.parseInt(txtAdd12.getText().toString()),paceSeconds);
                    // Rounds to one decimal place. For example, 12.345 becomes 123.95, which
                    // truncates to 123 and gives 12.3. Adding 0.5 before the int cast rounds half
                    // up only for non-negative values.
                    distanceToFinish = (double)((int) (10*(distanceToFinish)+0.5)) / 10;
                    distanceFormDistanceLabel.setText(RunCalcLabel.getText("DISTANCE_LABEL", userLang) + Double.toString(distanceToFinish));

                    //Click Sound
                    playClick(getApplicationContext());

                    // Marks that a result is shown, so the next edit clears it.
                    distanceFormEmpty = false;

                }

            }
        });

        screenMain.addView(layAdd1);
        screenMain.addView(layAdd2);
        screenMain.addView(CMD_CALC);
        screenMain.addView(CMD_BACK);
        screenMain.addView(distanceFormDistanceLabel);

        setContentView(mainView);

    }
    /**
     * Builds the pace chart form in code and makes it the content view. Whenever a field or
     * spinner changes after a result has been shown, the old result is cleared so it never sits
     * next to different input.
     */
    private void paceChartFormShow()
    {
        final ScrollView paceChartFormSV;
        final LinearLayout paceChartFormLayout, paceChartFormDistanceLL, paceChartFormTimeLL, paceChartFormLapLL;
        TextView paceChartFormDistanceTV, paceChartFormTimeTV, paceChartFormLapTV;

        paceChartFormSV = new ScrollView(this);

        paceChartFormLayout = new LinearLayout(this);
        paceChartFormLayout.setOrientation(LinearLayout.VERTICAL);

        paceChartFormSV.addView(paceChartFormLayout);

        paceChartFormDistanceLL = new LinearLayout(this);
        paceChartFormDistanceLL.setOrientation(LinearLayout.HORIZONTAL);

        paceChartFormDistanceTV = new TextView(this);
        paceChartFormDistanceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormDistanceTV.setText(RunCalcLabel.getText("CHOOSE_DISTANCE_TIP", userLang) + " ");

        // Positions are 0 for marathon (42195 m), 1 for half marathon (21097 m) and 2 for a custom
        // distance. The calculation switch relies on the same order.
        final Spinner paceChartFormDistanceCG = new Spinner(this);
        ArrayAdapter distance2Adapter = new ArrayAdapter(this, R.layout.runcalc_spinner, distance2Array);
        distance2Adapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        paceChartFormDistanceCG.setAdapter(distance2Adapter);
        // Custom distance is the default. The item listener then empties and enables the distance
        // field.
        paceChartFormDistanceCG.setSelection(2);

        paceChartFormDistanceLL.addView(paceChartFormDistanceTV);
        paceChartFormDistanceLL.addView(paceChartFormDistanceCG);

        LinearLayout distanceLL = new LinearLayout(this);
        distanceLL.setOrientation(LinearLayout.HORIZONTAL);

        TextView distanceLabel = new TextView(this);
        distanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        distanceLabel.setText(RunCalcLabel.getText("DISTANCE_TIP", userLang) + " (m) ");

        paceChartFormDistanceTF = new EditText(this);
        paceChartFormDistanceTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormDistanceTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The width leaves room for the 6 digits allowed by the length filter below. A 6-digit
        // limit caps the custom distance at 999999 m.
        paceChartFormDistanceTF.setWidth(charWidth * 2 + charWidth * 2 * 3); // EditText 6 numbers
        filterArray1[0] = new InputFilter.LengthFilter(6);
        paceChartFormDistanceTF.setFilters(filterArray1);
        paceChartFormDistanceTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // paceChartFormEmpty is false only after a chart has been shown. Typing then wipes
                // that chart.
                if(!paceChartFormEmpty)
                    paceChartFormClear();
            }
        });

        distanceLL.addView(distanceLabel);
        distanceLL.addView(paceChartFormDistanceTF);

        paceChartFormDistanceCG.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
                int selection = paceChartFormDistanceCG.getSelectedItemPosition();
                // Preset distances fill the field and lock it, so the text always matches what is
                // selected.
                if(selection == 2)
                {
                    paceChartFormDistanceTF.setText("");
                    paceChartFormDistanceTF.setEnabled(true);
                }
                else if(selection == 0)
                {
                    paceChartFormDistanceTF.setText("42195");
                    paceChartFormDistanceTF.setEnabled(false);
                }
                else if(selection == 1)
                {
                    // The field shows the rounded 21097 m. The calculation itself uses 42195 / 2.0
                    // = 21097.5 m.
                    paceChartFormDistanceTF.setText("21097");
                    paceChartFormDistanceTF.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });


        paceChartFormTimeLL = new LinearLayout(this);
        paceChartFormTimeLL.setOrientation(LinearLayout.HORIZONTAL);

        paceChartFormTimeTV = new TextView(this);
        paceChartFormTimeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormTimeTV.setText(RunCalcLabel.getText("TIME_TIP", userLang) + " ");

        final EditText paceChartFormHoursTF = new EditText(this);
        paceChartFormHoursTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormHoursTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceChartFormHoursTF.setWidth(charWidth * 2 + charWidth * 2); // EditText of HH:MM:SS
        // Hours, minutes and seconds each take at most 2 digits, which keeps Integer.parseInt
        // within int range.
        filterArray2[0] = new InputFilter.LengthFilter(2);
        paceChartFormHoursTF.setFilters(filterArray2);
        paceChartFormHoursTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
            }
        });

        TextView paceChartFormTimeTVHours = new TextView(this);
        paceChartFormTimeTVHours.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormTimeTVHours.setText(" : ");

        final EditText paceChartFormMinutesTF = new EditText(this);
        paceChartFormMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceChartFormMinutesTF.setWidth(charWidth * 2 + charWidth * 2); // EditText of HH:MM:SS
        filterArray3[0] = new InputFilter.LengthFilter(2);
        paceChartFormMinutesTF.setFilters(filterArray3);
        paceChartFormMinutesTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
            }
        });

        TextView paceChartFormTimeTVMinutes = new TextView(this);
        paceChartFormTimeTVMinutes.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormTimeTVMinutes.setText(" : ");

        final EditText paceChartFormSecondsTF = new EditText(this);
        paceChartFormSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceChartFormSecondsTF.setWidth(charWidth * 2 + charWidth * 2); // EditText of HH:MM:SS
        filterArray4[0] = new InputFilter.LengthFilter(2);
        paceChartFormSecondsTF.setFilters(filterArray4);
        paceChartFormSecondsTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
            }
        });

        paceChartFormTimeLL.addView(paceChartFormTimeTV);
        paceChartFormTimeLL.addView(paceChartFormHoursTF);
        paceChartFormTimeLL.addView(paceChartFormTimeTVHours);
        paceChartFormTimeLL.addView(paceChartFormMinutesTF);
        paceChartFormTimeLL.addView(paceChartFormTimeTVMinutes);
        paceChartFormTimeLL.addView(paceChartFormSecondsTF);


        paceChartFormLapLL = new LinearLayout(this);
        paceChartFormLapLL.setOrientation(LinearLayout.HORIZONTAL);

        paceChartFormLapTV = new TextView(this);
        paceChartFormLapTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormLapTV.setText(RunCalcLabel.getText("CHOOSE_LAP_TIP", userLang) + " ");

        // Positions are 0 and 1 for 400 m, 2 for 1000 m, 3 for a mile (1609 m), 4 for 5000 m, and
        // 5 and 6 for a custom lap. Positions 1 and 6 also set halfLap in the calculation.
        final Spinner paceChartFormLapCG = new Spinner(this);
        ArrayAdapter lapAdapter = new ArrayAdapter(this, R.layout.runcalc_spinner, lapArray);
        lapAdapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        paceChartFormLapCG.setAdapter(lapAdapter);
        // With miles, by default, it's set to mile instead of 1000m
        if(!userMiles)
            paceChartFormLapCG.setSelection(2);
        else
            paceChartFormLapCG.setSelection(3);

        paceChartFormLapLL.addView(paceChartFormLapTV);
        paceChartFormLapLL.addView(paceChartFormLapCG);

        LinearLayout lapLL = new LinearLayout(this);
        lapLL.setOrientation(LinearLayout.HORIZONTAL);

        TextView lapLabel = new TextView(this);
        lapLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        lapLabel.setText(RunCalcLabel.getText("STOPWATCH_LAP_LABEL", userLang) + " (m) ");

        paceChartFormLapTF = new EditText(this);
        paceChartFormLapTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        paceChartFormLapTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceChartFormLapTF.setWidth(charWidth * 2 + charWidth * 4); // EditText 4 numbers
        // 4 digits cap a custom lap at 9999 m.
        filterArray5[0] = new InputFilter.LengthFilter(4);
        paceChartFormLapTF.setFilters(filterArray5);
        paceChartFormLapTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
            }
        });

        lapLL.addView(lapLabel);
        lapLL.addView(paceChartFormLapTF);

        paceChartFormLapCG.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(!paceChartFormEmpty)
                    paceChartFormClear();
                int selection = paceChartFormLapCG.getSelectedItemPosition();
                // Positions 5 and 6 both let the user type a lap length.
                if(selection >= 5) // From x meters
                {
                    paceChartFormLapTF.setText("");
                    paceChartFormLapTF.setEnabled(true);
                }
                else if(selection <= 1) // 400m
                {
                    paceChartFormLapTF.setText("400");
                    paceChartFormLapTF.setEnabled(false);

                }
                else if(selection == 2) // 1000m
                {
                    paceChartFormLapTF.setText("1000");
                    paceChartFormLapTF.setEnabled(false);
                }
                else if(selection == 3) // mile
                {
                    paceChartFormLapTF.setText("1609");
                    paceChartFormLapTF.setEnabled(false);
                }
                else if(selection == 4) // 5000m
                {
                    paceChartFormLapTF.setText("5000");
                    paceChartFormLapTF.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        // These labels must exist before paceChartFormClear is called and before the calculate
        // button can write to them.
        paceChartFormMinKmLabel = new TextView(this);
        paceChartFormMinMileLabel = new TextView(this);
        paceChartFormChartLabel = new TextView(this);
        paceChartFormClear();

        CMD_CALC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reset on every press. Each later check runs only while the form is still valid.
                formValid = true;
                final int selectedDistance = paceChartFormDistanceCG.getSelectedItemPosition();
                final int selectedLap = paceChartFormLapCG.getSelectedItemPosition();

                // this fills Empty TF entries with zeros
                fillEmptyTF(paceChartFormHoursTF);
                fillEmptyTF(paceChartFormMinutesTF);
                fillEmptyTF(paceChartFormSecondsTF);
                // The distance field needs filling only when it can be empty, which happens at the
                // custom position. Preset positions always fill it.
                if(selectedDistance == 2)
                    fillEmptyTF(paceChartFormDistanceTF);
                if(selectedLap > 4)
                    fillEmptyTF(paceChartFormLapTF);

                if(formValid) // only if form valid check below conditions similar to auto fixing stuff
                    if(!validateHMS(paceChartFormHoursTF) || !validateHMS(paceChartFormMinutesTF) || !validateHMS(paceChartFormSecondsTF)) // minutes or seconds > 59
                        formValid = false;

                if(formValid)
                    if(!validateZeros(paceChartFormHoursTF, paceChartFormMinutesTF, paceChartFormSecondsTF)) // H:M:S is 0:0:0 - Impossible time
                        formValid = false; // no zeros in time

                // zeroTF fills the two unused slots so that validateZeros checks a single value.
                if(formValid && selectedDistance == 2) // situation when custom distance is selected and it has 0, as a distance
                    if(!validateZeros(paceChartFormDistanceTF, zeroTF, zeroTF))
                        formValid = false;
                if(formValid && selectedLap == 5) // if field is not empty, but it's 0, also calc can not be done
                    if(!validateZeros(paceChartFormLapTF, zeroTF, zeroTF))
                        formValid = false;

                // N is the lap length in metres and lapMax is the total distance in metres.
                double N = 0, lapMax = 0;
                boolean halfLap = false;
                if(formValid)
                {
                    // Getting Lap
                    switch(selectedLap) {
                        case 0: N = 400;     break;
                        case 1:
                            N = 400;
                            halfLap = true;
                            break;
                        case 2:  N = 1000;   break;
                        case 3:  N = 1609.0; break;
                        case 4:  N = 5000;   break;
                        // The length filter and number input type keep this text to at most 4
                        // digits.
                        case 5:  N = Integer.parseInt(paceChartFormLapTF.getText().toString());  break; // From x meters
                        case 6:
                            N = Integer.parseInt(paceChartFormLapTF.getText().toString());
                            halfLap = true;
                        break;
                    }

                    // Getting distance
                    switch(selectedDistance) {
                        case 0:  lapMax = 42195;   break;
                        // Uses 2.0 so the half marathon stays at 21097.5 m instead of being
                        // truncated to 21097.
                        case 1:  lapMax = 42195 / 2.0;   break;
                        case 2:  lapMax = Double.parseDouble(paceChartFormDistanceTF.getText().toString()); // Different Distance
                        break;
                    }

                    if(!validateLaps(lapMax, N))
                        formValid = false;
                }

                if(formValid)
                {
                    // The chart array holds each lap as a pair of entries, at index 2i-1 and 2i,
                    // for lap i. Index 0 holds the half-marathon entry.
                    paceChartArray = RunCalcMath.getPaceChartArray(lapMax, Integer.parseInt(paceChartFormHoursTF.getText().toString()),
                            Integer.parseInt(paceChartFormMinutesTF.getText().toString()),
                            Integer.parseInt(paceChartFormSecondsTF.getText().toString()), N, halfLap);

                    // Read right after the call that builds the chart, so both arrays describe the
                    // same run.
                    paceChartMetersArray = RunCalcMath.paceChartMetersArray;

                    final double ACT_pace = RunCalcMath.getPaceMinutes(lapMax, Integer.parseInt(paceChartFormHoursTF.getText().toString()),
                                                                               Integer.parseInt(paceChartFormMinutesTF.getText().toString()),
                                                                               Integer.parseInt(paceChartFormSecondsTF.getText().toString()), userMiles);

                    // Only the label that matches userMiles was added to the layout, so only that
                    // one is updated.
                    if(!userMiles)
                                    paceChartFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", userLang) + " (min/km): " + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(ACT_pace),
                                            RunCalcMath.getPaceMinutesSec(ACT_pace),
                                            RunCalcMath.getPaceMinutesFra(ACT_pace), false, false, true) + '\n');
                                else
                                    paceChartFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", userLang) + RunCalcLabel.getText("PACE_PER_MILE", userLang) + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(ACT_pace),
                                            RunCalcMath.getPaceMinutesSec(ACT_pace),
                                            RunCalcMath.getPaceMinutesFra(ACT_pace), false, false, true) + '\n');
                                String paceChartText = "";
                            paceChartFormChartLabel.setText("");

                            paceChartArrayLength = 0; // From Split cym a Cel, jesli L = D, to Cel bedzie dostepny, jesli nie, bedzie tylko poczatek, czyli cym a cym, z tego wzgledu artays bedzie mial tylko
                                                // artays[1] i artays[2], czyli indeksy 1 i 2
                              // i dlatego length bedzie rowny 1, pamietajac, ze indeksy licza sie od 0, a konkretna liczba okresla ilosc
                            if(N == lapMax)
                            {
                                paceChartText += paceChartArray[1] + " - ";
                                paceChartText += paceChartArray[2] + '\n';

                                paceChartArrayLength = 1;
                            }

                            paceChartArrayHalfMarathon = 0;
                        // The loop writes one line per full lap that ends before the distance. For
                        // example, with lapMax 42195 and N 1000, i runs from 1 to 42.
                        for(int i = 1; i * N < lapMax; i++)
                        {                               // Indexy sa dwa razy dluzsze,
                                paceChartText += paceChartArray[i * 2 - 1] + " - ";    // bo tablica(string) zawiera tez konkatenacje
                                paceChartText += paceChartArray[i * 2] + '\n';        // czasow klas takich jak 00:03 - 3:50/km
                            // This adds a half-marathon line only for a full marathon with a 1000
                            // m, mile or 5000 m lap. It is placed after the last lap that ends
                            // before 21097.5 m. For example, with N 1000 the line goes after lap
                            // 21, because 21000 < 21097.5 < 22000, and paceChartArrayHalfMarathon
                            // becomes 22.
                            if((N == 1000 || N == 1609 || N == 5000) && !halfLap && lapMax == 42195 && (i * N < 21097.5) && ((i + 1) * N) > 21097.5) // if half mar, then display that lbl
                            {
                                paceChartArrayHalfMarathon = i + 1; // + 1 bo N coraz dalej a lapy konczace sa polmaratonem zawiera dopiero nast lapie
                                paceChartText += "1/2 mar - ";
                                paceChartText += paceChartArray[0] + '\n';
                            }

                            // the last lap reaches the distance
                            if((i + 1) * N >= lapMax)
                            {
                                paceChartText += paceChartArray[i * 2 + 1] + " - ";    // bo tablica(string) zawiera tez konkatenacje
                                paceChartText += paceChartArray[i * 2 + 2] + '\n';        // czasow klas takich jak 00:03 - 3:50/km

                                paceChartArrayLength = i + 1;
                            }
                        }

                        paceChartFormChartLabel.setText(paceChartText);
                        // From now on any edit to the form clears this chart.
                        paceChartFormEmpty = false;

                        playClick(getApplicationContext());
                }

            }
        });

        // Views are added in display order, from top to bottom.
        paceChartFormLayout.addView(paceChartFormDistanceLL);
        paceChartFormLayout.addView(distanceLL);
        paceChartFormLayout.addView(paceChartFormTimeLL);
        paceChartFormLayout.addView(paceChartFormLapLL);
        paceChartFormLayout.addView(lapLL);
        paceChartFormLayout.addView(CMD_CALC);
        paceChartFormLayout.addView(CMD_BACK);
        // Only one pace label is shown, chosen by the unit setting.
        if(!userMiles)
            paceChartFormLayout.addView(paceChartFormMinKmLabel);
        else
            paceChartFormLayout.addView(paceChartFormMinMileLabel);
        paceChartFormLayout.addView(paceChartFormChartLabel);

        // The scroll view wraps the whole form, so long charts can be scrolled.
        setContentView(paceChartFormSV);
    }
	
	/**
    Create form with input fields for run/walk calculations
     */
    @SuppressWarnings("unchecked")
	private void runWalkFormShow() {
    	
    	// The whole form sits in a ScrollView so the lower rows and the result label stay
    	// reachable on short screens.
    	ScrollView SV = new ScrollView(this);
    	LinearLayout LL = new LinearLayout(this);
    	LL.setOrientation(LinearLayout.VERTICAL);
    	SV.addView(LL);
    	
    	LinearLayout LLHolder1 = new LinearLayout(this);
    	LLHolder1.setOrientation(LinearLayout.HORIZONTAL);
    	TextView textHolder1 = new TextView(this);
    	textHolder1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder1.setText(RunCalcLabel.getText("CHOOSE_DISTANCE_TIP",userLang)+" ");
    	final Spinner runWalkFormDistanceCG = new Spinner(this);
    	ArrayAdapter adapter = new ArrayAdapter(this,R.layout.runcalc_spinner, distance2Array);
    	adapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
    	runWalkFormDistanceCG.setAdapter(adapter);
    	// Index 2 is the free-entry choice. Spinners usually report the first selection after
    	// layout, so the listener below still runs for it, empties the distance field and enables
    	// it.
    	runWalkFormDistanceCG.setSelection(2);
    	
    	LLHolder1.addView(textHolder1);
    	LLHolder1.addView(runWalkFormDistanceCG); 
    	
    	LinearLayout LLHolder2 = new LinearLayout(this);
    	LLHolder2.setOrientation(LinearLayout.HORIZONTAL);
    	TextView textHolder2 = new TextView(this);
    	textHolder2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder2.setText(RunCalcLabel.getText("DISTANCE_TIP",userLang)+ " (m) ");
    	runWalkFormDistanceTF = new EditText(this);
    	runWalkFormDistanceTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormDistanceTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	// Eight characters wide: room for the six digits allowed by the filter below, plus two as
    	// padding.
    	runWalkFormDistanceTF.setWidth((int)(2*charWidth + 6*charWidth));
    	// Six digits caps the distance at 999999, so the later parse cannot overflow.
    	filterArray1[0] = new InputFilter.LengthFilter(6);
    	runWalkFormDistanceTF.setFilters(filterArray1);
    	runWalkFormDistanceTF.addTextChangedListener(new TextWatcher() {

            // Editing any input after a calculation clears the old result. Only calculate sets the
            // flag to false, so edits to a fresh form skip the clear.
            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	LLHolder2.addView(textHolder2);
    	LLHolder2.addView(runWalkFormDistanceTF);
    	runWalkFormDistanceCG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    			// Clears before the text is changed below. The setText calls also trigger the
    			// distance watcher, which checks the flag again.
    			if(!RunCalc.this.runWalkFormEmpty)RunCalc.this.runWalkFormClear();
    			int selected = runWalkFormDistanceCG.getSelectedItemPosition();
    	    	// Index 0 is a fixed 42195 m and index 1 a fixed 21097 m, in the same metres as
    	    	// the field label. The field is disabled so the preset cannot be edited. Any other
    	    	// index leaves the field as it is.
    	    	if(selected == 2){ runWalkFormDistanceTF.setText(""); runWalkFormDistanceTF.setEnabled(true);} else
    			if(selected == 0){ runWalkFormDistanceTF.setText("42195"); runWalkFormDistanceTF.setEnabled(false);} else 
    			if(selected == 1){ runWalkFormDistanceTF.setText("21097"); runWalkFormDistanceTF.setEnabled(false);}
    		}

    		public void onNothingSelected(AdapterView<?> arg0) {
    			// do nothing
    		}                  
    	});
    	
    	LinearLayout LLHolder3 = new LinearLayout(this);
    	LLHolder3.setOrientation(LinearLayout.HORIZONTAL);
    	TextView textHolder3 = new TextView(this);
    	textHolder3.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder3.setText(RunCalcLabel.getText("PACE_TIP",userLang).trim()+" - "+RunCalcLabel.getText("RUN_TIP",userLang)+" ");
    	final EditText runWalkFormRunPaceMinutesTF = new EditText(this);
    	runWalkFormRunPaceMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormRunPaceMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	// Four characters wide for a two-digit field: two for the digits and two as padding.
    	runWalkFormRunPaceMinutesTF.setWidth((int)(2*charWidth + 2*charWidth));
    	// Two digits caps every minutes and seconds field at 99. Ranges such as seconds below 60
    	// are left to validateHMS.
    	filterArray2[0] = new InputFilter.LengthFilter(2);
		runWalkFormRunPaceMinutesTF.setFilters(filterArray2);
    	runWalkFormRunPaceMinutesTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
   	
    	TextView runWalkFormPaceRunSeparator = new TextView(this);
    	runWalkFormPaceRunSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormPaceRunSeparator.setText(" : ");
    	final EditText runWalkFormRunPaceSecondsTF = new EditText(this);
    	// Number input allows only digits, which is what the Integer.parseInt calls in the click
    	// handler expect.
    	runWalkFormRunPaceSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormRunPaceSecondsTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray3[0] = new InputFilter.LengthFilter(2);
    	runWalkFormRunPaceSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormRunPaceSecondsTF.setFilters(filterArray3);
    	runWalkFormRunPaceSecondsTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	LLHolder3.addView(textHolder3);
    	LLHolder3.addView(runWalkFormRunPaceMinutesTF);
    	LLHolder3.addView(runWalkFormPaceRunSeparator);
    	LLHolder3.addView(runWalkFormRunPaceSecondsTF);
    	
    	LinearLayout LLHolder4 = new LinearLayout(this);
    	LLHolder4.setOrientation(LinearLayout.HORIZONTAL);    	
    	TextView textHolder4 = new TextView(this);
    	textHolder4.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder4.setText(RunCalcLabel.getText("PACE_TIP",userLang).trim()+" - "+RunCalcLabel.getText("WALK_TIP",userLang)+" ");
    	final EditText runWalkFormWalkPaceMinutesTF = new EditText(this);
    	runWalkFormWalkPaceMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormWalkPaceMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormWalkPaceMinutesTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray4[0] = new InputFilter.LengthFilter(2);
    	runWalkFormWalkPaceMinutesTF.setFilters(filterArray4);
    	runWalkFormWalkPaceMinutesTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	TextView runWalkFormPaceWalkSeparator = new TextView(this);
    	runWalkFormPaceWalkSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormPaceWalkSeparator.setText(" : ");
    	final EditText runWalkFormWalkPaceSecondsTF = new EditText(this);
    	runWalkFormWalkPaceSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormWalkPaceSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormWalkPaceSecondsTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray5[0] = new InputFilter.LengthFilter(2);
    	runWalkFormWalkPaceSecondsTF.setFilters(filterArray5);
    	runWalkFormWalkPaceSecondsTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	LLHolder4.addView(textHolder4);
    	LLHolder4.addView(runWalkFormWalkPaceMinutesTF);
    	LLHolder4.addView(runWalkFormPaceWalkSeparator);
    	LLHolder4.addView(runWalkFormWalkPaceSecondsTF);
    	
		LinearLayout LLHolder5 = new LinearLayout(this);
    	LLHolder5.setOrientation(LinearLayout.HORIZONTAL);
    	TextView textHolder5 = new TextView(this);
    	textHolder5.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder5.setText(RunCalcLabel.getText("TIME_TIP",userLang)+" - "+RunCalcLabel.getText("RUN_TIP",userLang)+" ");
    	final EditText runWalkFormRunTimeMinutesTF = new EditText(this);
    	runWalkFormRunTimeMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormRunTimeMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormRunTimeMinutesTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray6[0] = new InputFilter.LengthFilter(2);
    	runWalkFormRunTimeMinutesTF.setFilters(filterArray6);
    	runWalkFormRunTimeMinutesTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	TextView runWalkFormTimeRunSeparator = new TextView(this);
    	runWalkFormTimeRunSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormTimeRunSeparator.setText(" : ");
    	final EditText runWalkFormRunTimeSecondsTF = new EditText(this);
    	runWalkFormRunTimeSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormRunTimeSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormRunTimeSecondsTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray7[0] = new InputFilter.LengthFilter(2);
    	runWalkFormRunTimeSecondsTF.setFilters(filterArray7);
    	runWalkFormRunTimeSecondsTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	LLHolder5.addView(textHolder5);
    	LLHolder5.addView(runWalkFormRunTimeMinutesTF);
    	LLHolder5.addView(runWalkFormTimeRunSeparator);
    	LLHolder5.addView(runWalkFormRunTimeSecondsTF);
    	
		LinearLayout LLHolder6 = new LinearLayout(this);
    	LLHolder6.setOrientation(LinearLayout.HORIZONTAL);
    	TextView textHolder6 = new TextView(this);
    	textHolder6.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	textHolder6.setText(RunCalcLabel.getText("TIME_TIP",userLang)+" - "+RunCalcLabel.getText("WALK_TIP",userLang)+" ");
    	final EditText runWalkFormWalkTimeMinutesTF = new EditText(this);
    	runWalkFormWalkTimeMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormWalkTimeMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormWalkTimeMinutesTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray8[0] = new InputFilter.LengthFilter(2);
    	runWalkFormWalkTimeMinutesTF.setFilters(filterArray8);
    	runWalkFormWalkTimeMinutesTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	TextView runWalkFormTimeWalkSeparator = new TextView(this);
    	runWalkFormTimeWalkSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormTimeWalkSeparator.setText(" : ");
    	final EditText runWalkFormWalkTimeSecondsTF = new EditText(this);
    	runWalkFormWalkTimeSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    	runWalkFormWalkTimeSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    	runWalkFormWalkTimeSecondsTF.setWidth((int)(2*charWidth + 2*charWidth));
    	filterArray9[0] = new InputFilter.LengthFilter(2);
    	runWalkFormWalkTimeSecondsTF.setFilters(filterArray9);
    	runWalkFormWalkTimeSecondsTF.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {if(!RunCalc.this.runWalkFormEmpty) RunCalc.this.runWalkFormClear();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
    	
    	LLHolder6.addView(textHolder6);
    	LLHolder6.addView(runWalkFormWalkTimeMinutesTF);
    	LLHolder6.addView(runWalkFormTimeWalkSeparator);
    	LLHolder6.addView(runWalkFormWalkTimeSecondsTF);
    	// Created here so it exists before runWalkFormClear and before the click handler writes to
    	// it.
    	runWalkFormChartLabel = new TextView(this);
		// Cleaning previous input
		runWalkFormClear();
		
		// Calculate button
		CMD_CALC.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// formValid is static, so it carries over between clicks. Setting it to true here
				// makes each click judge only the current input.
				RunCalc.formValid = true;
				// Every field goes through fillEmptyTF before any validation or parsing, because
				// the parse calls below expect text in all nine fields.
				RunCalc.this.fillEmptyTF(runWalkFormDistanceTF);
				RunCalc.this.fillEmptyTF(runWalkFormRunPaceMinutesTF);				
				RunCalc.this.fillEmptyTF(runWalkFormRunPaceSecondsTF);				
				RunCalc.this.fillEmptyTF(runWalkFormWalkPaceMinutesTF);				
				RunCalc.this.fillEmptyTF(runWalkFormWalkPaceSecondsTF);				
				RunCalc.this.fillEmptyTF(runWalkFormRunTimeMinutesTF);				
				RunCalc.this.fillEmptyTF(runWalkFormRunTimeSecondsTF);				
				RunCalc.this.fillEmptyTF(runWalkFormWalkTimeMinutesTF);				
				RunCalc.this.fillEmptyTF(runWalkFormWalkTimeSecondsTF);		
				// Checks distance first, with zeroTF standing in for the two unused slots.
				if (!validateZeros(runWalkFormDistanceTF,zeroTF,zeroTF)) formValid = false; 
				// && stops at the first field that fails validateHMS.
				if (formValid) if(!(validateHMS(runWalkFormRunPaceMinutesTF)&&validateHMS(runWalkFormRunPaceSecondsTF)&&validateHMS(runWalkFormWalkPaceMinutesTF)&&validateHMS(runWalkFormWalkPaceSecondsTF)&&validateHMS(runWalkFormRunTimeMinutesTF)&&validateHMS(runWalkFormRunTimeSecondsTF)&&validateHMS(runWalkFormWalkTimeMinutesTF)&&validateHMS(runWalkFormWalkTimeSecondsTF))) formValid = false;
				// Each pace and time pair is checked as a minutes and seconds pair, with zeroTF in
				// the first slot.
				if (formValid) if (!validateZeros(zeroTF,runWalkFormRunPaceMinutesTF,runWalkFormRunPaceSecondsTF)) formValid = false;
				if (formValid) if (!validateZeros(zeroTF,runWalkFormWalkPaceMinutesTF,runWalkFormWalkPaceSecondsTF)) formValid = false; 
				if (formValid) if (!validateZeros(zeroTF,runWalkFormRunTimeMinutesTF,runWalkFormRunTimeSecondsTF)) formValid = false; 
				if (formValid) if (!validateZeros(zeroTF,runWalkFormWalkTimeMinutesTF,runWalkFormWalkTimeSecondsTF)) formValid = false; 
				if (formValid) {
					// Reached only once every check has passed. Distance is parsed as a double and
					// the eight minutes and seconds fields as ints. Argument order is run pace,
					// walk pace, run time, then walk time, each as minutes then seconds, followed
					// by the miles flag.
					String parsedChartText = RunCalcMath.getRunWalkChart(Double.parseDouble(runWalkFormDistanceTF.getText().toString()), Integer.parseInt(runWalkFormRunPaceMinutesTF.getText().toString()), Integer.parseInt(runWalkFormRunPaceSecondsTF.getText().toString()), Integer.parseInt(runWalkFormWalkPaceMinutesTF.getText().toString()), Integer.parseInt(runWalkFormWalkPaceSecondsTF.getText().toString()),Integer.parseInt(runWalkFormRunTimeMinutesTF.getText().toString()), Integer.parseInt(runWalkFormRunTimeSecondsTF.getText().toString()),Integer.parseInt(runWalkFormWalkTimeMinutesTF.getText().toString()), Integer.parseInt(runWalkFormWalkTimeSecondsTF.getText().toString()),userMiles);
					runWalkFormChartLabel.setText(parsedChartText);
				} else runWalkFormChartLabel.setText("");
				// Set even when the form is invalid, so the next edit runs runWalkFormClear.
				runWalkFormEmpty = false;
				playClick(getApplicationContext());
			}
		});
		
    	// Rows are added in display order: distance choice, distance, run pace, walk pace, run
    	// time, walk time.
    	LL.addView(LLHolder1);
    	LL.addView(LLHolder2);
    	LL.addView(LLHolder3);
    	LL.addView(LLHolder4);
    	LL.addView(LLHolder5);
    	LL.addView(LLHolder6);
    	// The shared buttons are attached here, so they must not already belong to another parent.
    	LL.addView(CMD_CALC);
    	LL.addView(CMD_BACK);
    	LL.addView(runWalkFormChartLabel);
		// Replaces the whole screen content with this form.
		setContentView(SV);
	}
	
	/**
	 * Builds the whole form and its result labels, then wires the calculate and import buttons.
	 * The screen is set as the content view at the end. charWidth, textSize, the filter arrays and
	 * both buttons must be set up before this is called.
	 */
	private void recordAnalysisFormShow() {

		ScrollView scrollView = new ScrollView(this);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(linearLayout);

		LinearLayout lineLayout1 = new LinearLayout(this);
		lineLayout1.setOrientation(LinearLayout.HORIZONTAL);
		TextView distanceTextView = new TextView(this);
		distanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		distanceTextView.setText(RunCalcLabel.getText("CHOOSE_DISTANCE_TIP",
				userLang)
				+ " ");
		recordAnalysisFormDistanceCG = new Spinner(this);
		ArrayAdapter<String> distanceCOG = new ArrayAdapter<String>(this,
				R.layout.runcalc_spinner, distance3Array);
		distanceCOG
				.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
		recordAnalysisFormDistanceCG.setAdapter(distanceCOG);
		recordAnalysisFormDistanceCG.setSelection(0);
		lineLayout1.addView(distanceTextView);
		lineLayout1.addView(recordAnalysisFormDistanceCG);

		recordAnalysisFormDistanceCG
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// Android also calls this once when the spinner is first laid out, so
						// setDefaultRecord runs on startup too. Old results are cleared only if a
						// calculation has already filled them.
						if (recordAnalysisFormEmpty == false)
							recordAnalysisFormClear();						
						setDefaultRecord();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		LinearLayout lineLayout2 = new LinearLayout(this);
		lineLayout2.setOrientation(LinearLayout.HORIZONTAL);
		TextView time1KmPaceTextView = new TextView(this);
		time1KmPaceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		time1KmPaceTextView.setText(RunCalcLabel.getText("TIME_TIP", userLang)
				+ " ");
		recordAnalysisFormHoursTF = new EditText(this);
		recordAnalysisFormHoursTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		recordAnalysisFormHoursTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Each time field is as wide as four characters.
		recordAnalysisFormHoursTF.setWidth(charWidth * 2 + charWidth * 2);
		// The filter arrays must already hold at least one slot. Each field gets its own array, so
		// setting one field's filter leaves the others unchanged.
		filterArray1[0] = new InputFilter.LengthFilter(2);
		recordAnalysisFormHoursTF.setFilters(filterArray1);
		recordAnalysisFormHoursTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				// Any edit after a calculation wipes the shown results, so they never sit next to
				// times they were not computed from.
				if (recordAnalysisFormEmpty == false)
					recordAnalysisFormClear();				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
				
		TextView twoPointsTextView1 = new TextView(this);
		twoPointsTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		twoPointsTextView1.setText(" : ");
		recordAnalysisFormMinutesTF = new EditText(this);
		recordAnalysisFormMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		recordAnalysisFormMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		recordAnalysisFormMinutesTF.setWidth(charWidth * 2 + charWidth * 2);
		filterArray2[0] = new InputFilter.LengthFilter(2);
		recordAnalysisFormMinutesTF.setFilters(filterArray2);
		recordAnalysisFormMinutesTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				if (recordAnalysisFormEmpty == false)
					recordAnalysisFormClear();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		TextView twoPointsTextView2 = new TextView(this);
		twoPointsTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		twoPointsTextView2.setText(" : ");
		recordAnalysisFormSecondsTF = new EditText(this);
		recordAnalysisFormSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		recordAnalysisFormSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		recordAnalysisFormSecondsTF.setWidth(charWidth * 2 + charWidth * 2);
		filterArray3[0] = new InputFilter.LengthFilter(2);
		recordAnalysisFormSecondsTF.setFilters(filterArray3);
		recordAnalysisFormSecondsTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				if (recordAnalysisFormEmpty == false)
					recordAnalysisFormClear();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		lineLayout2.addView(time1KmPaceTextView);
		lineLayout2.addView(recordAnalysisFormHoursTF);
		lineLayout2.addView(twoPointsTextView1);
		lineLayout2.addView(recordAnalysisFormMinutesTF);
		lineLayout2.addView(twoPointsTextView2);
		lineLayout2.addView(recordAnalysisFormSecondsTF);

		LinearLayout lineLayout3 = new LinearLayout(this);
		lineLayout3.setOrientation(LinearLayout.HORIZONTAL);
		TextView sexTextView = new TextView(this);
		sexTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		sexTextView.setText(RunCalcLabel.getText("SETTINGS_SEX_TIP", userLang)
				+ " ");
		final Spinner recordAnalysisFormSexCG = new Spinner(this);
		ArrayAdapter<String> sexCOG = new ArrayAdapter<String>(this,
				R.layout.runcalc_spinner, sexArray);
		sexCOG.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
		recordAnalysisFormSexCG.setAdapter(sexCOG);
		// Any userSex other than "F" selects position 1.
		if (userSex.equals("F"))
			recordAnalysisFormSexCG.setSelection(0);
		else
			recordAnalysisFormSexCG.setSelection(1);
		lineLayout3.addView(sexTextView);
		lineLayout3.addView(recordAnalysisFormSexCG);
		
		recordAnalysisFormSexCG
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// A sex change only clears old results, because the distance default does
						// not depend on sex.
						if (recordAnalysisFormEmpty == false)						
							recordAnalysisFormClear();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		
		recordAnalysisFormMinKmLabel = new TextView(this);
		recordAnalysisFormMinMileLabel = new TextView(this);
		recordAnalysisFormMarathonForecastLabel = new TextView(this);
		recordAnalysisFormHalfMarathonForecastLabel = new TextView(this);
		recordAnalysisForm15kmForecastLabel = new TextView(this);
		recordAnalysisForm10kmForecastLabel = new TextView(this);
		recordAnalysisForm5kmForecastLabel = new TextView(this);
		recordAnalysisFormCooperForecastLabel = new TextView(this);
		recordAnalysisFormPlaceForecastLabel = new TextView(this);
		recordAnalysisFormVO2maxLabel = new TextView(this);
		recordAnalysisFormWorldRecordIndexLabel = new TextView(this);
		recordAnalysisFormWorldRecordLabel = new TextView(this);
		
		// Runs only after every result label has been created, so all the labels it touches
		// already exist when the form is first shown.
		recordAnalysisFormClear();
						
		CMD_CALC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				double distance = 0;
				int hours = 0;
				int minutes = 0;
				int seconds = 0;

				int distanceInt;
				int sexInt;

				// formValid is static and shared, so it is reset to true before each run. The
				// three fill calls run before it is first checked.
				formValid = true;
				fillEmptyTF(recordAnalysisFormHoursTF);
				fillEmptyTF(recordAnalysisFormMinutesTF);
				fillEmptyTF(recordAnalysisFormSecondsTF);
				// Range checks run only on fields that the fill step left valid. The zero check
				// then needs all three fields to pass the range checks first.
				if (formValid == true)
					if (validateHMS(recordAnalysisFormHoursTF)
							&& validateHMS(recordAnalysisFormMinutesTF)
							&& validateHMS(recordAnalysisFormSecondsTF)) {
						formValid = true;
					} else
						formValid = false;
				if (formValid == true)
					if (!(validateZeros(recordAnalysisFormHoursTF,
							recordAnalysisFormMinutesTF,
							recordAnalysisFormSecondsTF))) {
						formValid = false;
					}
				if (formValid == true) {

					distanceInt = recordAnalysisFormDistanceCG
							.getSelectedItemPosition();
					sexInt = recordAnalysisFormSexCG.getSelectedItemPosition();

					// The positions must match the order of distance3Array. The values are metres:
					// 42195 for the marathon, 21097.5 for the half and 10000 for 10 km. Any other
					// position gives 0.
					switch (distanceInt) {
					case 0:
						distance = 42195;
						break;		
					case 1:
						distance = 21097.5;
						break;
					case 2:
						distance = 10000;
						break;
					default:
						distance = 0;
						break;
					}

					String sex;
					// Position 0 is "F", the same mapping used when the selection is first set
					// from userSex.
					switch (sexInt) {
					case 0:
						sex = "F";
						break;
					default:
						sex = "M";
						break;
					}

					// The fields accept only digits and at most two characters, so each parsed
					// value is between 0 and 99.
					hours = Integer.parseInt(recordAnalysisFormHoursTF.getText()
							.toString());
					minutes = Integer.parseInt(recordAnalysisFormMinutesTF
							.getText().toString());
					seconds = Integer.parseInt(recordAnalysisFormSecondsTF
							.getText().toString());
					
					// The pace is per mile when userMiles is set, otherwise per kilometre. Only
					// the matching label is filled, and only that label is added to the layout
					// further down.
					double minutesPace = RunCalcMath.getPaceMinutes(distance, hours, minutes, seconds, userMiles);
					String timeStr;
					if (!userMiles) {						
						timeStr = RunCalcLabel.getText("PACE_TIP",	userLang) +
								" (min/km): " + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(minutesPace), RunCalcMath.getPaceMinutesSec(
										minutesPace), RunCalcMath.getPaceMinutesFra(minutesPace), false, false, true);
						recordAnalysisFormMinKmLabel.setText(timeStr);
					} else {
						timeStr = RunCalcLabel.getText("PACE_TIP",	userLang) + RunCalcLabel.getText("PACE_PER_MILE", userLang) +
								RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(minutesPace), RunCalcMath.getPaceMinutesSec(minutesPace), RunCalcMath.getPaceMinutesFra(minutesPace), false, false, true);
						recordAnalysisFormMinMileLabel.setText(timeStr);
					}
						
					// Each forecast is a whole number of seconds, split into hours, minutes and
					// seconds for display without a fraction.
					int marathonForecast = RunCalcMath.getMarathonForecast(sex,
							distance, hours, minutes, seconds);
					recordAnalysisFormMarathonForecastLabel
							.setText(RunCalcLabel.getText(
									"MARATHON_FORECAST_LABEL", userLang)
									+ RunCalcMath.getTime(RunCalcMath
											.getHours(marathonForecast),
											RunCalcMath
													.getMinutes(marathonForecast),
											RunCalcMath
													.getSeconds(marathonForecast),
											0,
											true,
											true,
											false));

					int halfMarathonForecast = RunCalcMath
							.getHalfMarathonForecast(sex, distance, hours,
									minutes, seconds);
					recordAnalysisFormHalfMarathonForecastLabel
							.setText(RunCalcLabel.getText(
									"HALF_MARATHON_FORECAST_LABEL", userLang)
									+ RunCalcMath.getTime(RunCalcMath
											.getHours(halfMarathonForecast),
											RunCalcMath
													.getMinutes(halfMarathonForecast),
											RunCalcMath
													.getSeconds(halfMarathonForecast),
											0,
											true,
											true,
											false));

					int _15kmForecast = RunCalcMath.get15kmForecast(sex,
							distance, hours, minutes, seconds);
					recordAnalysisForm15kmForecastLabel
							.setText("15 km: "
									+ RunCalcMath.getTime(RunCalcMath
											.getHours(_15kmForecast),
											RunCalcMath.getMinutes(_15kmForecast),
											RunCalcMath.getSeconds(_15kmForecast),
											0, true, true, false));

					int _10kmForecast = RunCalcMath.get10kmForecast(sex,
							distance, hours, minutes, seconds);
					recordAnalysisForm10kmForecastLabel
							.setText("10 km: "
									+ RunCalcMath.getTime(RunCalcMath
											.getHours(_10kmForecast),
											RunCalcMath.getMinutes(_10kmForecast),
											RunCalcMath.getSeconds(_10kmForecast),
											0, true, true, false));

					int _5kmForecast = RunCalcMath.get5kmForecast(sex,
							distance, hours, minutes, seconds);
					recordAnalysisForm5kmForecastLabel
							.setText("5 km: "
									+ RunCalcMath.getTime(RunCalcMath
											.getHours(_5kmForecast),
											RunCalcMath.getMinutes(_5kmForecast),
											RunCalcMath.getSeconds(_5kmForecast),
											0, true, true, false));
					
					int cooperForecast = RunCalcMath.getCooperForecast(sex, distance, hours, minutes, seconds);
					String cooperMarkString;
					// A forecast of 0 is shown as "-" and no Cooper mark is looked up.
					if (cooperForecast == 0) {
						recordAnalysisFormCooperForecastLabel
							.setText(RunCalcLabel.getText("COOPER_FORECAST_LABEL", userLang) +
									"-");
					}
					else {
						// A mark is looked up only for ages 5 to 120. The default userAge of 0
						// always leaves the mark out.
						if ((userAge >= 5) && (userAge <= 120)) {
							int cooperMarkInt = RunCalcMath.getCooperMark(userAge, sex, cooperForecast);
							// Codes 0 to 5 and 10 to 11 map to labels. Any other code gives an
							// empty string, and the line is then shown without a mark.
							if (cooperMarkInt == 0)
								cooperMarkString = RunCalcLabel.getText("COOPER_VERY_GOOD", userLang);
							else if (cooperMarkInt == 1)
								cooperMarkString = RunCalcLabel.getText("COOPER_GOOD", userLang);
							else if (cooperMarkInt == 2)
								cooperMarkString = RunCalcLabel.getText("COOPER_AVERAGE", userLang);
							else if (cooperMarkInt == 3)
								cooperMarkString = RunCalcLabel.getText("COOPER_BAD", userLang);
							else if (cooperMarkInt == 4)
								cooperMarkString = RunCalcLabel.getText("COOPER_VERY_BAD", userLang);
							else if (cooperMarkInt == 5)
								cooperMarkString = RunCalcLabel.getText("COOPER_NOT_DEFINED", userLang);
							else if (cooperMarkInt == 10)
								cooperMarkString = RunCalcLabel.getText("COOPER_VERY_GOOD_SPORT", userLang);
							else if (cooperMarkInt == 11)
								cooperMarkString = RunCalcLabel.getText("COOPER_GOOD_SPORT", userLang);
							else cooperMarkString = "";
						}
						else cooperMarkString = "";
						
						if (!(cooperMarkString.equals("")))
							recordAnalysisFormCooperForecastLabel
								.setText(RunCalcLabel.getText("COOPER_FORECAST_LABEL", userLang) +
									cooperForecast + " m\n(" + cooperMarkString + ")");	
						else
							recordAnalysisFormCooperForecastLabel
								.setText(RunCalcLabel.getText("COOPER_FORECAST_LABEL", userLang) +
									cooperForecast + " m");
					}
					
					int place1000forecastValue = RunCalcMath
							.getPlaceForecast(distance, hours, minutes,
									seconds, 1000);
					recordAnalysisFormPlaceForecastLabel
							.setText(RunCalcLabel.getText(
									"PLACE_FORECAST_1000_LABEL", userLang)
									+ Integer.toString(place1000forecastValue));
					
					// This repeats the 10 km forecast from the same inputs, and VO2max is derived
					// from that time in seconds.
					int _10kmForValue = RunCalcMath.get10kmForecast(sex,
							distance, hours, minutes, seconds);
					
					double vo2maxValue = RunCalcMath.getVO2max(_10kmForValue);
					// A VO2max of exactly 0 is shown as "-" rather than a number.
					if (vo2maxValue != 0)
						recordAnalysisFormVO2maxLabel
							.setText(RunCalcLabel.getText("VO2MAX_LABEL",
									userLang) + Double.toString(vo2maxValue));
					else
						recordAnalysisFormVO2maxLabel
							.setText(RunCalcLabel.getText("VO2MAX_LABEL",
									userLang) + "-");


					int worldRecordForecast = getWorldRecord(sex, distance);
					
					String worldRecordTime = 
							RunCalcMath.getTime(
									RunCalcMath
										.getHours(worldRecordForecast),
									RunCalcMath
										.getMinutes(worldRecordForecast),
									RunCalcMath
										.getSeconds(worldRecordForecast), 0,
										true, true , false);
					String worldRecordPlace = getWorldRecordLabel(sex, distance);

					// The fields are parsed again here. They still hold the validated values,
					// because no edit can happen during this click handler.
					double worldRecordIndex = getWorldRecordIndex(sex, distance, Integer.parseInt(recordAnalysisFormHoursTF.getText().toString()),
							 Integer.parseInt(recordAnalysisFormMinutesTF.getText().toString()), Integer.parseInt(recordAnalysisFormSecondsTF.getText().toString()));
					recordAnalysisFormWorldRecordIndexLabel.setText(RunCalcLabel.getText("WORLD_RECORD_INDEX_LABEL", userLang) + Double.toString(worldRecordIndex));					
					
					recordAnalysisFormWorldRecordLabel
							.setText(RunCalcLabel.getText(
									"WORLD_RECORD_LABEL", userLang)
									+ worldRecordTime + ", " + worldRecordPlace);

					// This flag is set only after every label is filled. From then on, any field
					// or spinner change clears the results.
					recordAnalysisFormEmpty = false;
					
					playClick(getApplicationContext());
				}
			}
		});

		CMD_IMPORT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				// Both "W" and "P" are sent before the distance is set to position 2, which is 10
				// km.
				sendLap(false, "W");
				sendLap(false, "P");
				// Changing the selection fires the distance listener. That listener clears any
				// shown results and calls setDefaultRecord.
				recordAnalysisFormDistanceCG.setSelection(2);
				doAlert(RunCalcLabel.getText("CMD_IMPORT", userLang) + " OK", true);			
			}
		});
		
		linearLayout.addView(lineLayout1);
		linearLayout.addView(lineLayout2);
		linearLayout.addView(lineLayout3);
		linearLayout.addView(CMD_CALC);
		linearLayout.addView(CMD_BACK);
		// The import button is added only for authorised users. Its click listener is attached
		// either way.
		if (userAuth == true)
			linearLayout.addView(CMD_IMPORT);
		if (!userMiles)
			linearLayout.addView(recordAnalysisFormMinKmLabel);
		else
			linearLayout.addView(recordAnalysisFormMinMileLabel);
		linearLayout.addView(recordAnalysisFormMarathonForecastLabel);
		linearLayout.addView(recordAnalysisFormHalfMarathonForecastLabel);
		linearLayout.addView(recordAnalysisForm15kmForecastLabel);
		linearLayout.addView(recordAnalysisForm10kmForecastLabel);
		linearLayout.addView(recordAnalysisForm5kmForecastLabel);
		linearLayout.addView(recordAnalysisFormCooperForecastLabel);
		linearLayout.addView(recordAnalysisFormPlaceForecastLabel);
		linearLayout.addView(recordAnalysisFormVO2maxLabel);
		linearLayout.addView(recordAnalysisFormWorldRecordIndexLabel);
		linearLayout.addView(recordAnalysisFormWorldRecordLabel);
		
		// The Cooper table is prepared before the screen is shown, so it is ready before any
		// calculate click can happen.
		RunCalcMath.setArrayCooper();
		
		setContentView(scrollView);
	}
	private void placeForecastFormShow(){
		//vertical
		ScrollView runCalcScrollLayout = new ScrollView(this);
		LinearLayout runCalcVerticalLayout = new LinearLayout(this);
		runCalcVerticalLayout.setOrientation(LinearLayout.VERTICAL);
		runCalcScrollLayout.addView(runCalcVerticalLayout);
		
		//distance choose
		
		LinearLayout distanceLayout = new LinearLayout(this);
		distanceLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView distanceTip = new TextView(this);
		distanceTip.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		distanceTip.setText(RunCalcLabel.getText("CHOOSE_DISTANCE_TIP",userLang)+" ");
		final Spinner placeForecastFormDistanceCG = new Spinner(this);
                
                
                ArrayAdapter<String> distance3SpinnerAdapter = new ArrayAdapter<String>(this,R.layout.runcalc_spinner,distance3Array);
                distance3SpinnerAdapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
                placeForecastFormDistanceCG.setAdapter(distance3SpinnerAdapter);
                placeForecastFormDistanceCG.setSelection(0);
		distanceLayout.addView(distanceTip);
		
		distanceLayout.addView(placeForecastFormDistanceCG);
                placeForecastFormDistanceCG.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                        int position, long id) {
                                // The form is cleared only after a result has been shown.
                                // Selecting the same item again leaves it alone, and so does the
                                // initial selection made when the listener attaches.
                                if(!placeForecastFormEmpty)placeForecastFormClear();
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                });
		//time
		
		LinearLayout timeLayout = new LinearLayout(this);
		timeLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView timeTip = new TextView(this);
		timeTip.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		timeTip.setText(RunCalcLabel.getText("TIME_TIP", userLang)+" ");
		final EditText placeForecastFormHoursTF = new EditText(this);
		placeForecastFormHoursTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		placeForecastFormHoursTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The width is two characters of padding plus two for the digits, which matches the
		// LengthFilter(2) below.
		placeForecastFormHoursTF.setWidth(charWidth*2+charWidth*2);
		// filterArray1 to filterArray4 are shared with BMIFormShow, and each form overwrites slot
		// 0 with its own length limit. The arrays must already be allocated before this form is
		// built.
		filterArray1[0] = new InputFilter.LengthFilter(2);
		placeForecastFormHoursTF.setFilters(filterArray1);
                placeForecastFormHoursTF.addTextChangedListener(new TextWatcher() {
                      public void afterTextChanged(Editable s) {
                          // Any keystroke after a result wipes the result. This includes the text
                          // written by fillEmptyTF during the next calculation, and that clear
                          // comes before the new result is set.
                          if(!placeForecastFormEmpty)placeForecastFormClear();
                       }
                      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                      }
                      public void onTextChanged(CharSequence s, int start, int before, int count) {
                      }
                });
		TextView separator1 = new TextView(this);
		separator1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		separator1.setText(" : ");
		final EditText placeForecastFormMinutesTF = new EditText(this);
		placeForecastFormMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		placeForecastFormMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		placeForecastFormMinutesTF.setWidth(charWidth*2+charWidth*2);
		filterArray2[0] = new InputFilter.LengthFilter(2);
		placeForecastFormMinutesTF.setFilters(filterArray2);
                placeForecastFormMinutesTF.addTextChangedListener(new TextWatcher() {
                      public void afterTextChanged(Editable s) {
                          if(!placeForecastFormEmpty)placeForecastFormClear();
                       }
                      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                      }
                      public void onTextChanged(CharSequence s, int start, int before, int count) {
                      }
                });
		TextView separator2 = new TextView(this);
		separator2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		separator2.setText(" : ");
		final EditText placeForecastFormSecondsTF = new EditText(this);
		placeForecastFormSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		placeForecastFormSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		placeForecastFormSecondsTF.setWidth(charWidth*2+charWidth*2);
		filterArray3[0] = new InputFilter.LengthFilter(2);
		placeForecastFormSecondsTF.setFilters(filterArray3);
                placeForecastFormSecondsTF.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                                if(!placeForecastFormEmpty)placeForecastFormClear();
                        }
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                });
		
		timeLayout.addView(timeTip);
		timeLayout.addView(placeForecastFormHoursTF);
		timeLayout.addView(separator1);
		timeLayout.addView(placeForecastFormMinutesTF);
		timeLayout.addView(separator2);
		timeLayout.addView(placeForecastFormSecondsTF);
		//participants
		
		LinearLayout participantsLayout = new LinearLayout(this);
		participantsLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView participantsTip = new TextView(this);
		participantsTip.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		participantsTip.setText(RunCalcLabel.getText("PARTICIPANTS_TIP", userLang)+" ");
		final EditText placeForecastFormParticipantsTF = new EditText(this);
		placeForecastFormParticipantsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		placeForecastFormParticipantsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Here the width is two characters of padding plus five, which lets the five-digit
		// participant count allowed by LengthFilter(5) fit.
		placeForecastFormParticipantsTF.setWidth(charWidth*2+charWidth*5);
		filterArray4[0] = new InputFilter.LengthFilter(5);
		placeForecastFormParticipantsTF.setFilters(filterArray4);
                placeForecastFormParticipantsTF.addTextChangedListener(new TextWatcher() {
                      public void afterTextChanged(Editable s) {
                          if(!placeForecastFormEmpty)placeForecastFormClear();
                       }
                      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                      }
                      public void onTextChanged(CharSequence s, int start, int before, int count) {
                      }
                });
		
		participantsLayout.addView(participantsTip);
		participantsLayout.addView(placeForecastFormParticipantsTF);
		
		//place forecast result

                placeForecastFormPlaceForecastLabel = new TextView(this);
		// This puts the result label into its empty state. It has to happen before
		// placeForecastFormEmpty is first read by a listener.
		placeForecastFormClear();
                
                // CMD_CALC and CMD_BACK are shared between forms. Each form replaces the click
                // listener, so only the form shown last computes anything.
                CMD_CALC.setOnClickListener(new Button.OnClickListener() 
                { 
               	 	public void onClick(View v) 
               	 	{
               	 		//check if is valid
               	 		formValid = true;
               	 		// Fields left blank are filled before any check, so the validators and the
               	 		// parse calls never see an empty string. Keep these calls ahead of the
               	 		// checks.
               	 		fillEmptyTF(placeForecastFormHoursTF);
               	 		fillEmptyTF(placeForecastFormMinutesTF);
               	 		fillEmptyTF(placeForecastFormSecondsTF);
               	 		fillEmptyTF(placeForecastFormParticipantsTF);
               	 		//validate time
               	 		if(formValid)
               	 			if(!(validateHMS(placeForecastFormHoursTF)&&validateHMS(placeForecastFormMinutesTF)&&validateHMS(placeForecastFormSecondsTF)))
               	 				formValid = false;
               	 		if(formValid)
               	 			if(!validateZeros(placeForecastFormHoursTF,placeForecastFormMinutesTF,placeForecastFormSecondsTF))
               	 				formValid = false;
               	 		if(formValid)
               	 			if(!validateParticipants(placeForecastFormParticipantsTF))
               	 				formValid = false;	
               	 		//calculate
            	 		double temp;
               	 		if(formValid){
            	 			switch(placeForecastFormDistanceCG.getSelectedItemPosition()){
            	 				case 0:temp = 42195.0;
            	 					break;
            	 				case 1:temp = 21097.5;
            	 					break;
            	 				case 2:temp = 10000.0;
            	 					break;
            	 				default:temp = 0.0;
            	 					break;
            	 			}
            	 			// The distances 42195.0, 21097.5 and 10000.0 are in metres and follow
            	 			// the spinner's item order: marathon, half marathon, 10 km. Any other
            	 			// position falls back to 0.0, which gets passed on as a distance of
            	 			// zero. Every field was checked before this line, so the parse calls
            	 			// get digit-only text of at most five characters.
            	 			int place = RunCalcMath.getPlaceForecast(temp, Integer.parseInt(placeForecastFormHoursTF.getText().toString()), Integer.parseInt(placeForecastFormMinutesTF.getText().toString()), Integer.parseInt(placeForecastFormSecondsTF.getText().toString()), Integer.parseInt(placeForecastFormParticipantsTF.getText().toString()));
                                placeForecastFormPlaceForecastLabel.setText(RunCalcLabel.getText("PLACE_FORECAST_LABEL",userLang)+Integer.toString(place));
                                // Setting this flag makes the next edit or spinner change clear
                                // the shown forecast. An outdated place is never left next to
                                // changed inputs.
                                placeForecastFormEmpty = false;
                                playClick(getApplicationContext());
               	 		}                      	 		
               	 	} 
                });
                
                runCalcVerticalLayout.addView(distanceLayout);
                runCalcVerticalLayout.addView(timeLayout);
                runCalcVerticalLayout.addView(participantsLayout);
                // The shared buttons are added to this layout, and a view can have only one
                // parent. Whichever layout held them before has to drop them before this form can
                // be shown again.
                runCalcVerticalLayout.addView(CMD_CALC);
                runCalcVerticalLayout.addView(CMD_BACK);
                runCalcVerticalLayout.addView(placeForecastFormPlaceForecastLabel);
		setContentView(runCalcScrollLayout);
	}
    private void BMIFormShow(){
                ScrollView runCalcScrollLayout = new ScrollView(this);
		LinearLayout runCalcVerticalLayout = new LinearLayout(this);
		runCalcVerticalLayout.setOrientation(LinearLayout.VERTICAL);
		runCalcScrollLayout.addView(runCalcVerticalLayout);
		
		//choose weight
		
		LinearLayout weightLayout = new LinearLayout(this);
		weightLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView weightTip = new TextView(this);
		weightTip.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		weightTip.setText(RunCalcLabel.getText("WEIGHT_TIP",userLang)+" ");
		final EditText BMIFormWeightTF = new EditText(this);
		BMIFormWeightTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		BMIFormWeightTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		BMIFormWeightTF.setWidth(charWidth*2+charWidth*3);
		// This reuses filterArray1 from the place form and limits weight to three digits.
		filterArray1[0] = new InputFilter.LengthFilter(3);
		BMIFormWeightTF.setFilters(filterArray1);
                BMIFormWeightTF.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                          if(!BMIFormEmpty)BMIFormClear();
                        }
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                });    
		weightLayout.addView(weightTip);		
		weightLayout.addView(BMIFormWeightTF);
                
		//choose height

                LinearLayout heightLayout = new LinearLayout(this);
		heightLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView heightTip = new TextView(this);
		heightTip.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		heightTip.setText(RunCalcLabel.getText("HEIGHT_TIP",userLang)+" ");
		final EditText BMIFormHeightTF = new EditText(this);
		BMIFormHeightTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		BMIFormHeightTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		BMIFormHeightTF.setWidth(charWidth*2+charWidth*3);
		filterArray2[0] = new InputFilter.LengthFilter(3);
		BMIFormHeightTF.setFilters(filterArray2);
                BMIFormHeightTF.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                          if(!BMIFormEmpty)BMIFormClear();
                        }
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                });    
                heightLayout.addView(heightTip);		
		heightLayout.addView(BMIFormHeightTF);

                BMIFormBMILabel = new TextView(this);
                BMIFormDescLabel = new TextView(this);
                // This line shows the fixed normal BMI range next to the result.
                BMIFormDescLabel.setText(RunCalcLabel.getText("NORM_LABEL", userLang)+"18.5 - 24.9");
                BMIFormClear();
                
                CMD_CALC.setOnClickListener(new Button.OnClickListener() 
                { 
               	 	public void onClick(View v) 
               	 	{
               	 		//check if is valid
               	 		formValid = true;
               	 		fillEmptyTF(BMIFormWeightTF);
               	 		fillEmptyTF(BMIFormHeightTF);
               	 		//validate
               	 		if(formValid)
               	 			if(!(validateWeight(BMIFormWeightTF)&&validateWeight(BMIFormHeightTF)))
               	 				formValid = false;
               	 		//calculate
               	 		if(formValid){
               	 			// Weight and height are passed as whole numbers, in the units the
               	 			// labels ask for. The result is shown at full double precision without
               	 			// rounding.
               	 			double BMI = RunCalcMath.getBodyMassIndex(Integer.parseInt(BMIFormWeightTF.getText().toString()), Integer.parseInt(BMIFormHeightTF.getText().toString()));
                                        BMIFormBMILabel.setText(RunCalcLabel.getText("BMI_LABEL", userLang)+Double.toString(BMI));
                                        BMIFormEmpty = false;
                                        playClick(getApplicationContext());
               	 		}                      	 		
               	 	} 
                });
		
                runCalcVerticalLayout.addView(weightLayout);
                runCalcVerticalLayout.addView(heightLayout);
                //default height and weight
                if(userWeight>0)BMIFormWeightTF.setText(Integer.toString(userWeight));
                if(userHeight>0)BMIFormHeightTF.setText(Integer.toString(userHeight));
                runCalcVerticalLayout.addView(CMD_CALC);
                runCalcVerticalLayout.addView(CMD_BACK);
                runCalcVerticalLayout.addView(BMIFormBMILabel);
                runCalcVerticalLayout.addView(BMIFormDescLabel);
		setContentView(runCalcScrollLayout);
    }

    private void caloriesFormShow() {
		
		ScrollView sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		sv.addView(ll);

		LinearLayout llWeight = new LinearLayout(this);
		llWeight.setOrientation(LinearLayout.HORIZONTAL);
		TextView TVWeight = new TextView(this);
		TVWeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		TVWeight.setText(RunCalcLabel.getText("WEIGHT_TIP",userLang)+" ");
		final EditText caloriesFormWeightTF = new EditText(this);
		caloriesFormWeightTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormWeightTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormWeightTF.setWidth(3*charWidth+2*charWidth);
		filterArray1[0] = new InputFilter.LengthFilter(3);
		caloriesFormWeightTF.setFilters(filterArray1);
		caloriesFormWeightTF.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable caloriesFormSave_W) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		llWeight.addView(TVWeight);
		llWeight.addView(caloriesFormWeightTF);

		LinearLayout llTime = new LinearLayout(this);
		llTime.setOrientation(LinearLayout.HORIZONTAL);
		TextView TVTime = new TextView(this);
		TVTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		TVTime.setText(RunCalcLabel.getText("TIME_TIP",userLang)+" ");
		final EditText caloriesFormHoursTF = new EditText(this);
		caloriesFormHoursTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormHoursTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormHoursTF.setWidth(2*charWidth+2*charWidth);
		filterArray2[0] = new InputFilter.LengthFilter(2);
		caloriesFormHoursTF.setFilters(filterArray2);
		caloriesFormHoursTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		TextView TVTimeFiller1 = new TextView(this);
		TVTimeFiller1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		TVTimeFiller1.setText(" : ");
		final EditText caloriesFormMinutesTF = new EditText(this);
		caloriesFormMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormMinutesTF.setWidth(2*charWidth+2*charWidth);
		filterArray3[0] = new InputFilter.LengthFilter(2);
		caloriesFormMinutesTF.setFilters(filterArray3);
		caloriesFormMinutesTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		TextView TVTimeFiller2 = new TextView(this);
		TVTimeFiller2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		TVTimeFiller2.setText(" : ");
		final EditText caloriesFormSecondsTF = new EditText(this);
		caloriesFormSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormSecondsTF.setWidth(2*charWidth+2*charWidth);
		filterArray4[0] = new InputFilter.LengthFilter(2);
		caloriesFormSecondsTF.setFilters(filterArray4);
		caloriesFormSecondsTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		llTime.addView(TVTime);
		llTime.addView(caloriesFormHoursTF);
		llTime.addView(TVTimeFiller1);
		llTime.addView(caloriesFormMinutesTF);
		llTime.addView(TVTimeFiller2);
		llTime.addView(caloriesFormSecondsTF);

        LinearLayout llPace = new LinearLayout(this);
        llPace.setOrientation(LinearLayout.HORIZONTAL);
		TextView TVPace = new TextView(this);
		TVPace.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		TVPace.setText(RunCalcLabel.getText("PACE_KM_TIP",userLang).trim()+" ");
		if(userMiles){
			
			TVPace.setText(RunCalcLabel.getText("PACE_MILE_TIP",userLang).trim()+" ");
			
		}
		final EditText caloriesFormPaceMinutesTF = new EditText(this);
		caloriesFormPaceMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormPaceMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormPaceMinutesTF.setWidth(2*charWidth+2*charWidth);
		filterArray5[0] = new InputFilter.LengthFilter(2);
		caloriesFormPaceMinutesTF.setFilters(filterArray5);
		caloriesFormPaceMinutesTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		TextView TVPaceFiller1 = new TextView(this);
		TVPaceFiller1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		TVPaceFiller1.setText(" : ");
		final EditText caloriesFormPaceSecondsTF = new EditText(this);
		caloriesFormPaceSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		caloriesFormPaceSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		caloriesFormPaceSecondsTF.setWidth(2*charWidth+2*charWidth);
		filterArray6[0] = new InputFilter.LengthFilter(2);
		caloriesFormPaceSecondsTF.setFilters(filterArray6);
		caloriesFormPaceSecondsTF.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				if(!caloriesFormEmpty){
					
					caloriesFormClear();

				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}
			
		});
		llPace.addView(TVPace);
		llPace.addView(caloriesFormPaceMinutesTF);
		llPace.addView(TVPaceFiller1);
		llPace.addView(caloriesFormPaceSecondsTF);
		
		caloriesFormCaloriesLabel = new TextView(this);

		caloriesFormClear();

		CMD_CALC.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				formValid = true;
				
				fillEmptyTF(caloriesFormWeightTF);
				fillEmptyTF(caloriesFormHoursTF);
				fillEmptyTF(caloriesFormMinutesTF);
				fillEmptyTF(caloriesFormSecondsTF);
				fillEmptyTF(caloriesFormPaceMinutesTF);
				fillEmptyTF(caloriesFormPaceSecondsTF);
				
				if(formValid){
					
					if(
							!validateHMS(caloriesFormHoursTF)	||
							!validateHMS(caloriesFormMinutesTF) ||
							!validateHMS(caloriesFormSecondsTF) ||
							!validateHMS(caloriesFormPaceMinutesTF) ||
							!validateHMS(caloriesFormPaceSecondsTF)
					){
						
						formValid = false;
						
					}
					
				}
				
				if(formValid){
					
					if(
						!validateZeros(caloriesFormHoursTF,caloriesFormMinutesTF,caloriesFormSecondsTF) 
					){
						
						formValid = false;
						
					}
					
				}
				
				if(formValid){
					
					if(
							!validateZeros(caloriesFormPaceMinutesTF,caloriesFormPaceSecondsTF,zeroTF)
					){
						
						formValid = false;
						
					}
					
				}

				if(formValid){
					
					if(!validatePace(caloriesFormPaceMinutesTF,caloriesFormPaceSecondsTF)){
						
						formValid = false;
						
					}
					
				}

				if(formValid){
					
					if(!validateWeight(caloriesFormWeightTF)){
						
						formValid = false;
						
					}
					
				}

				if(formValid){
					
					double paceKm = RunCalcMath.getPaceMinutes(
							(userMiles?1609D:1000D),
							0, 
							Integer.parseInt(caloriesFormPaceMinutesTF.getText().toString()),
							Integer.parseInt(caloriesFormPaceSecondsTF.getText().toString()),
							false
					);
					
					double caloriesTmp = RunCalcMath.getCalories(
							Integer.parseInt(caloriesFormWeightTF.getText().toString())		,
							Integer.parseInt(caloriesFormHoursTF.getText().toString()) 		,
							Integer.parseInt(caloriesFormMinutesTF.getText().toString()) 	,
							Integer.parseInt(caloriesFormSecondsTF.getText().toString()) 	,
							paceKm
					);
					caloriesFormCaloriesLabel.setText(RunCalcLabel.getText("CALORIES_LABEL",userLang)+Double.toString(caloriesTmp));
					caloriesFormEmpty = false;
					
					playClick(getApplicationContext());

				}
							
			}
			
		});

		ll.addView(llWeight);
		if(userWeight>0){
			
			caloriesFormWeightTF.setText(Integer.toString(userWeight));
			
		}
		ll.addView(llTime);
		ll.addView(llPace);
		ll.addView(CMD_CALC);
		ll.addView(CMD_BACK);
		ll.addView(caloriesFormCaloriesLabel);
		
		setContentView(sv);

	}

	/**
	 * 	Shows heart rate form where you can check your heart rate using the phone's camera.
	 */
	
	private void heartRateFormShow(){
		
		ScrollView sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		sv.addView(ll);
		
		heartRateFormHeartRateLabel = new TextView(this);
		heartRateFormHRmaxPercentLabel = new TextView(this);
		heartRateFormZoneLabel = new TextView(this);
		heartRateFormDescLabel = new TextView(this);
		heartRateFormHRBigLabel = new TextView(this);
		heartRateFormHistoryLabel = new TextView(this);
		
		handler = new Handler();

		heartRateFormClear();

		CMD_START_OK.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				
				if(
						startHRTime==0	&&
						getHeartRate()==0
				){
					
					startHRTime = System.currentTimeMillis()/100;
					threadHR = true;	
					CMD_START_OK.setText("OK");
					runHeartRate();
					
				}else if(getHeartRate()>0){
					
					heartRateFormClear();
					startHRTime = System.currentTimeMillis()/100;
					threadHR = true;	
					CMD_START_OK.setText("OK");
					runHeartRate();
					
				}else{
					
					heartRateCamera = false;
					stopCamera();
					heartRateCounter++;
					
				}

				playClick(getApplicationContext());
				
			}
			
		});

		CMD_DELETE.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {

				try{

					getApplicationContext().deleteFile("RunCalcHRHistory");
				
				}catch(Exception e){}

				loadHRHistory();
				
			}
			
		});

		ll.addView(heartRateFormHeartRateLabel);
		if(userHeartRateMax>0){
			
			ll.addView(heartRateFormHRmaxPercentLabel);
			
		}
		if(
				userHeartRateRest > 0 &&
				userHeartRateMax > 0
		){
			
			ll.addView(heartRateFormZoneLabel);
			
		}
		ll.addView(heartRateFormDescLabel);
		startCamera();

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(100,100);
		FrameLayout fl = new FrameLayout(this);
		fl.setLayoutParams(rl);
		fl.addView(mCameraPreview);
		LinearLayout ll3 = new LinearLayout(this);
		ll3.setGravity(Gravity.CENTER);
		ll3.addView(fl);
		
		ll.addView(ll3);
		ll.addView(CMD_START_OK);
		ll.addView(CMD_DELETE);
		ll.addView(CMD_BACK);
		ll.addView(heartRateFormHRBigLabel);
		ll.addView(heartRateFormHistoryLabel);
		
		setContentView(sv);
		
	}
	
	/**
	 * Shows heart rate zones form. 
	 */
	
	private void heartRateZonesFormShow(){
		
		ScrollView sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		sv.addView(ll);
		
		LinearLayout llRest = new LinearLayout(this);
		llRest.setOrientation(LinearLayout.HORIZONTAL);
		TextView TVRest = new TextView(this);
		TVRest.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		TVRest.setText(RunCalcLabel.getText("SETTINGS_HR_REST_TIP",userLang)+" ");
		final EditText heartRateZonesFormHRRestTF = new EditText(this);
		heartRateZonesFormHRRestTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		heartRateZonesFormHRRestTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		heartRateZonesFormHRRestTF.setWidth(3*charWidth+2*charWidth);
		filterArray1[0] = new InputFilter.LengthFilter(3);
		heartRateZonesFormHRRestTF.setFilters(filterArray1);
		heartRateZonesFormHRRestTF.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable caloriesFormSave_W) {

				if(!heartRateZonesFormEmpty){
					
					heartRateZonesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		llRest.addView(TVRest);
		llRest.addView(heartRateZonesFormHRRestTF);

		LinearLayout llHRMax = new LinearLayout(this);
		llHRMax.setOrientation(LinearLayout.HORIZONTAL);
		TextView TVHRMax = new TextView(this);
		TVHRMax.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		TVHRMax.setText(RunCalcLabel.getText("SETTINGS_HR_MAX_TIP",userLang)+" ");
		final EditText heartRateZonesFormHRMaxTF = new EditText(this);
		heartRateZonesFormHRMaxTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		heartRateZonesFormHRMaxTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		heartRateZonesFormHRMaxTF.setWidth(3*charWidth+2*charWidth);
		filterArray2[0] = new InputFilter.LengthFilter(3);
		heartRateZonesFormHRMaxTF.setFilters(filterArray2);
		heartRateZonesFormHRMaxTF.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable caloriesFormSave_W) {

				if(!heartRateZonesFormEmpty){
					
					heartRateZonesFormClear();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		llHRMax.addView(TVHRMax);
		llHRMax.addView(heartRateZonesFormHRMaxTF);


		heartRateZonesFormZone1Label = new TextView(this);
		heartRateZonesFormZone2Label = new TextView(this);
		heartRateZonesFormZone3Label = new TextView(this);
		heartRateZonesFormZone4Label = new TextView(this);
		heartRateZonesFormDescLabel = new TextView(this);

		heartRateZonesFormClear();
		
		CMD_CALC.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				formValid = true;
				
				fillEmptyTF(heartRateZonesFormHRRestTF);
				fillEmptyTF(heartRateZonesFormHRMaxTF);

				if(formValid){
					
					if(!validateWeight(heartRateZonesFormHRRestTF)){
						
						formValid = false;
						
					}
					
				}
				
				if(formValid){
					
					if(!validateWeight(heartRateZonesFormHRMaxTF)){
						
						formValid = false;
						
					}
					
				}

				if(formValid){
					
					if(!validateHR(heartRateZonesFormHRRestTF,heartRateZonesFormHRMaxTF)){

						formValid = false;
						
					}
					
				}				

				if(formValid){
					
					int hrRest 	= Integer.parseInt(heartRateZonesFormHRRestTF.getText().toString());
					int hrMax	= Integer.parseInt(heartRateZonesFormHRMaxTF.getText().toString());
					
					heartRateZonesFormZone1Label.setText(RunCalcLabel.getText("HR_ZONE1",userLang)+": "+
							RunCalcMath.getHeartRateZone(
									hrRest,
									hrMax, 
									1
							)
					);
					heartRateZonesFormZone2Label.setText(RunCalcLabel.getText("HR_ZONE2",userLang)+": "+
							RunCalcMath.getHeartRateZone(
									hrRest,
									hrMax, 
									2
							)
					);
					heartRateZonesFormZone3Label.setText(RunCalcLabel.getText("HR_ZONE3",userLang)+": "+
							RunCalcMath.getHeartRateZone(
									hrRest,
									hrMax, 
									3
							)
					);
					heartRateZonesFormZone4Label.setText(RunCalcLabel.getText("HR_ZONE4",userLang)+": "+
							RunCalcMath.getHeartRateZone(
									hrRest,
									hrMax, 
									4
							)
					);
					
					heartRateZonesFormEmpty = false;
					
					playClick(getApplicationContext());

				}
							
			}
			
		});
		
		ll.addView(llRest);
		if(userHeartRateRest>0){
			
			heartRateZonesFormHRRestTF.setText(Integer.toString(userHeartRateRest));
			
		}
		ll.addView(llHRMax);
		if(userHeartRateMax>0){
			
			heartRateZonesFormHRMaxTF.setText(Integer.toString(userHeartRateMax));
			
		}
		ll.addView(CMD_CALC);
		ll.addView(CMD_BACK);
		ll.addView(heartRateZonesFormZone1Label);
		ll.addView(heartRateZonesFormZone2Label);
		ll.addView(heartRateZonesFormZone3Label);
		ll.addView(heartRateZonesFormZone4Label);
		if(userHeartRateMaxForecast>0){
			
			heartRateZonesFormDescLabel.setText(
					RunCalcLabel.getText("HR_MAX_FORECAST_DESC",userLang)+
					Integer.toString(userHeartRateMaxForecast)
			);
			ll.addView(heartRateZonesFormDescLabel);
			
		}
		
		setContentView(sv);
		
	}


   /**
    * Builds the stride-length form: pace as minutes and seconds per km (or per mile) plus cadence
    * in, then stride length and stride counts for four fixed distances out.
    */
   private void strideLengthFormShow() {
    final ScrollView strideLengthFormSV = new ScrollView(this);
    final LinearLayout strideLengthFormLL = new LinearLayout(this);
    strideLengthFormLL.setOrientation(LinearLayout.VERTICAL);
    strideLengthFormSV.addView(strideLengthFormLL);
    // PACE:
    LinearLayout strideLengthFormLL_HMS = new LinearLayout(this);
    strideLengthFormLL_HMS.setOrientation(LinearLayout.HORIZONTAL);
    TextView strideLengthFormPaceTV = new TextView(this);
    strideLengthFormPaceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormPaceTV.setText(RunCalcLabel.getText("PACE_KM_TIP", userLang).trim() + " ");
    if (userMiles) strideLengthFormPaceTV.setText(RunCalcLabel.getText("PACE_MILE_TIP", userLang).trim() + " ");
    final EditText strideLengthFormPaceMinutesTF = new EditText(this);
    strideLengthFormPaceMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormPaceMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    // The width is the field's digit count plus two characters of padding. For 2 digits that is
    // charWidth * 4.
    strideLengthFormPaceMinutesTF.setWidth(charWidth * 2 + charWidth * 2); //2 characters
    // filterArray1..3 are shared by all forms and refilled here, so each form must set index 0
    // before calling setFilters.
    filterArray1[0] = new InputFilter.LengthFilter(2);
    strideLengthFormPaceMinutesTF.setFilters(filterArray1);
    strideLengthFormPaceMinutesTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    // Any edit after a calculation wipes the shown results, so stale output never sits next to
    // changed input.
    if (strideLengthFormEmpty != true) strideLengthFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    TextView strideLengthFormPaceSeparatorTV = new TextView(this);
    strideLengthFormPaceSeparatorTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormPaceSeparatorTV.setText(" : ");
    final EditText strideLengthFormPaceSecondsTF = new EditText(this);
    strideLengthFormPaceSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormPaceSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    strideLengthFormPaceSecondsTF.setWidth(charWidth * 2 + charWidth * 2); //2 characters
    filterArray2[0] = new InputFilter.LengthFilter(2);
    strideLengthFormPaceSecondsTF.setFilters(filterArray2);
    strideLengthFormPaceSecondsTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (strideLengthFormEmpty != true) strideLengthFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    strideLengthFormLL_HMS.addView(strideLengthFormPaceTV);
    strideLengthFormLL_HMS.addView(strideLengthFormPaceMinutesTF);
    strideLengthFormLL_HMS.addView(strideLengthFormPaceSeparatorTV);
    strideLengthFormLL_HMS.addView(strideLengthFormPaceSecondsTF);
    // CADENCE:
    LinearLayout strideLengthFormLL_Cadence = new LinearLayout(this);
    strideLengthFormLL_Cadence.setOrientation(LinearLayout.HORIZONTAL);
    TextView strideLengthFormCadenceTV = new TextView(this);
    strideLengthFormCadenceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormCadenceTV.setText(RunCalcLabel.getText("CADENCE_TIP", userLang) + " ");
    final EditText strideLengthFormCadenceTF = new EditText(this);
    strideLengthFormCadenceTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    strideLengthFormCadenceTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    strideLengthFormCadenceTF.setWidth(charWidth * 2 + charWidth * 3); //3 characters
    filterArray3[0] = new InputFilter.LengthFilter(3);
    strideLengthFormCadenceTF.setFilters(filterArray3);
    strideLengthFormCadenceTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (strideLengthFormEmpty != true) strideLengthFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    strideLengthFormLL_Cadence.addView(strideLengthFormCadenceTV);
    strideLengthFormLL_Cadence.addView(strideLengthFormCadenceTF);
    // RESULTS:
    strideLengthFormStrideLengthLabel = new TextView(this);
    strideLengthFormStridesPerKmLabel = new TextView(this);
    strideLengthFormStridesPerMileLabel = new TextView(this);
    strideLengthFormStridesPer10kmLabel = new TextView(this);
    strideLengthFormStridesPerMarathonLabel = new TextView(this);
    strideLengthFormClear();
    // CALCULATE:
    CMD_CALC.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
    formValid = true;
    // Blank fields go through fillEmptyTF first, so the validators and Integer.parseInt never see
    // an empty string.
    fillEmptyTF(strideLengthFormPaceMinutesTF);
    fillEmptyTF(strideLengthFormPaceSecondsTF);
    fillEmptyTF(strideLengthFormCadenceTF);
    // The order matters. Minutes and seconds are range-checked before the all-zero check and the
    // pace check, and each step is skipped once an earlier one has failed.
    if (formValid && (!validateHMS(strideLengthFormPaceMinutesTF) ||
                      !validateHMS(strideLengthFormPaceSecondsTF))) formValid = false;
    // zeroTF is passed as the third field, so this checks only the two pace fields.
    if (formValid && !validateZeros(strideLengthFormPaceMinutesTF, strideLengthFormPaceSecondsTF, zeroTF)) formValid = false;
    if (formValid && !validatePace(strideLengthFormPaceMinutesTF, strideLengthFormPaceSecondsTF)) formValid = false;
    if (formValid && !validateWeight(strideLengthFormCadenceTF)) formValid = false;
    if (formValid) {
        // The pace unit distance in metres is 1609 for a mile and 1000 for a km. The result is
        // minutes per that distance, which getStrideLength combines with cadence.
        double paceMinutes = RunCalcMath.getPaceMinutes((userMiles == true ? 1609.0 : 1000.0), 0, Integer.parseInt(strideLengthFormPaceMinutesTF.getText().toString()),
                                                         Integer.parseInt(strideLengthFormPaceSecondsTF.getText().toString()), false);
        int strideLength = RunCalcMath.getStrideLength(paceMinutes, Integer.parseInt(strideLengthFormCadenceTF.getText().toString()));
        // getStridesPerDistance is called with each target distance in metres. 42195 is the
        // marathon length, and 1609 approximates a mile.
        int stridesPerKm = RunCalcMath.getStridesPerDistance(strideLength, 1000.0);
        int stridesPerMile = RunCalcMath.getStridesPerDistance(strideLength, 1609.0);
        int stridesPer10km = RunCalcMath.getStridesPerDistance(strideLength, 10000.0);
        int stridesPerMarathon = RunCalcMath.getStridesPerDistance(strideLength, 42195.0);
        strideLengthFormStrideLengthLabel.setText(RunCalcLabel.getText("STRIDE_LENGTH_LABEL", userLang) + Integer.toString(strideLength));
        strideLengthFormStridesPerKmLabel.setText(RunCalcLabel.getText("STRIDES_PER_KM_LABEL", userLang) + Integer.toString(stridesPerKm));
        strideLengthFormStridesPerMileLabel.setText(RunCalcLabel.getText("STRIDES_PER_MILE_LABEL", userLang) + Integer.toString(stridesPerMile));
        strideLengthFormStridesPer10kmLabel.setText(RunCalcLabel.getText("STRIDES_PER_10KM_LABEL", userLang) + Integer.toString(stridesPer10km));
        strideLengthFormStridesPerMarathonLabel.setText(RunCalcLabel.getText("STRIDES_PER_MARATHON_LABEL", userLang) + Integer.toString(stridesPerMarathon));
        // Set only after a successful calculation, which arms the watchers to clear these results
        // on the next edit.
        strideLengthFormEmpty = false;
        playClick(getApplicationContext());
    }
   }});
    // ADD VIEWS:
    strideLengthFormLL.addView(strideLengthFormLL_HMS);
    strideLengthFormLL.addView(strideLengthFormLL_Cadence);
    strideLengthFormLL.addView(CMD_CALC);
    strideLengthFormLL.addView(CMD_BACK);
    strideLengthFormLL.addView(strideLengthFormStrideLengthLabel);
    strideLengthFormLL.addView(strideLengthFormStridesPerKmLabel);
    strideLengthFormLL.addView(strideLengthFormStridesPerMileLabel);
    strideLengthFormLL.addView(strideLengthFormStridesPer10kmLabel);
    strideLengthFormLL.addView(strideLengthFormStridesPerMarathonLabel);
    setContentView(strideLengthFormSV);
  }


  /**
   * Builds the cadence-analysis form: cadence and stride length in, then pace out in the user's
   * unit.
   */
  private void cadenceAnalysisFormShow() {
    final ScrollView cadenceAnalysisFormSV = new ScrollView(this);
    final LinearLayout cadenceAnalysisFormLL = new LinearLayout(this);
    cadenceAnalysisFormLL.setOrientation(LinearLayout.VERTICAL);
    cadenceAnalysisFormSV.addView(cadenceAnalysisFormLL);
    // CADENCE:
    LinearLayout cadenceAnalysisFormLL_Cadence = new LinearLayout(this);
    cadenceAnalysisFormLL_Cadence.setOrientation(LinearLayout.HORIZONTAL);
    TextView cadenceAnalysisFormCadenceTV = new TextView(this);
    cadenceAnalysisFormCadenceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    cadenceAnalysisFormCadenceTV.setText(RunCalcLabel.getText("CADENCE_TIP", userLang) + " ");
    final EditText cadenceAnalysisFormCadenceTF = new EditText(this);
    cadenceAnalysisFormCadenceTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    cadenceAnalysisFormCadenceTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    cadenceAnalysisFormCadenceTF.setWidth(charWidth * 2 + charWidth * 3); //3 characters
    // This reuses filterArray1, which the stride form also set, so index 0 is overwritten with a
    // 3-digit cap here.
    filterArray1[0] = new InputFilter.LengthFilter(3);
    cadenceAnalysisFormCadenceTF.setFilters(filterArray1);
    cadenceAnalysisFormCadenceTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (cadenceAnalysisFormEmpty != true) cadenceAnalysisFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    cadenceAnalysisFormLL_Cadence.addView(cadenceAnalysisFormCadenceTV);
    cadenceAnalysisFormLL_Cadence.addView(cadenceAnalysisFormCadenceTF);
    // STRIDE LENGTH:
    LinearLayout cadenceAnalysisFormLL_StrideLength = new LinearLayout(this);
    cadenceAnalysisFormLL_StrideLength.setOrientation(LinearLayout.HORIZONTAL);
    TextView cadenceAnalysisFormStrideLengthTV = new TextView(this);
    cadenceAnalysisFormStrideLengthTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    cadenceAnalysisFormStrideLengthTV.setText(RunCalcLabel.getText("STRIDE_LENGTH_TIP", userLang) + " ");
    final EditText cadenceAnalysisFormStrideLengthTF = new EditText(this);
    cadenceAnalysisFormStrideLengthTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    cadenceAnalysisFormStrideLengthTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    cadenceAnalysisFormStrideLengthTF.setWidth(charWidth * 2 + charWidth * 3); //3 characters
    filterArray2[0] = new InputFilter.LengthFilter(3);
    cadenceAnalysisFormStrideLengthTF.setFilters(filterArray2);
    cadenceAnalysisFormStrideLengthTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (cadenceAnalysisFormEmpty != true) cadenceAnalysisFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    cadenceAnalysisFormLL_StrideLength.addView(cadenceAnalysisFormStrideLengthTV);
    cadenceAnalysisFormLL_StrideLength.addView(cadenceAnalysisFormStrideLengthTF);
    // RESULTS:
    cadenceAnalysisFormMinKmLabel = new TextView(this);
    cadenceAnalysisFormMinMileLabel = new TextView(this);
    cadenceAnalysisFormClear();
    // CALCULATE:
    CMD_CALC.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
    formValid = true;
    fillEmptyTF(cadenceAnalysisFormCadenceTF);
    fillEmptyTF(cadenceAnalysisFormStrideLengthTF);
    // validateWeight is applied to both inputs here, the same check the stride form uses for
    // cadence.
    if (formValid && (!validateWeight(cadenceAnalysisFormCadenceTF) ||
                      !validateWeight(cadenceAnalysisFormStrideLengthTF))) formValid = false;
    if (formValid) {
          // getPaceStride receives userMiles, so the returned pace is already per mile or per km.
          // It is then split into minutes, seconds and fraction for getTime.
          double pace = RunCalcMath.getPaceStride(Integer.parseInt(cadenceAnalysisFormCadenceTF.getText().toString()),
                                                           Integer.parseInt(cadenceAnalysisFormStrideLengthTF.getText().toString()), userMiles);
          // Only the label for the current unit is filled. The other label is never added to the
          // layout below.
          if (userMiles != true) {

              cadenceAnalysisFormMinKmLabel.setText(RunCalcLabel.getText("PACE_TIP", userLang) + " (min/km): " + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(pace),
                  RunCalcMath.getPaceMinutesSec(pace), RunCalcMath.getPaceMinutesFra(pace), false, false, true));

              } else {

              cadenceAnalysisFormMinMileLabel.setText(RunCalcLabel.getText("PACE_TIP", userLang) + RunCalcLabel.getText("PACE_PER_MILE", userLang) + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(pace),
                  RunCalcMath.getPaceMinutesSec(pace), RunCalcMath.getPaceMinutesFra(pace), false, false, true));

              } // Miles.
        cadenceAnalysisFormEmpty = false;
        playClick(getApplicationContext());
    }
   }});
    // ADD VIEWS:
    cadenceAnalysisFormLL.addView(cadenceAnalysisFormLL_Cadence);
    cadenceAnalysisFormLL.addView(cadenceAnalysisFormLL_StrideLength);
    cadenceAnalysisFormLL.addView(CMD_CALC);
    cadenceAnalysisFormLL.addView(CMD_BACK);
    // This must match the branch in the Calc listener, or the filled label would not be on screen.
    if (userMiles != true) {
        cadenceAnalysisFormLL.addView(cadenceAnalysisFormMinKmLabel);
    } else {
        cadenceAnalysisFormLL.addView(cadenceAnalysisFormMinMileLabel);
    }
    setContentView(cadenceAnalysisFormSV);
  }


  /**
   * Builds the slope form: distance and elevation in metres in, then slope in percent, slope in
   * degrees and a derived distance out.
   */
  private void slopeFormShow() {
    final ScrollView slopeFormSV = new ScrollView(this);
    final LinearLayout slopeFormLL = new LinearLayout(this);
    slopeFormLL.setOrientation(LinearLayout.VERTICAL);
    slopeFormSV.addView(slopeFormLL);
    // DISTANCE:
    LinearLayout slopeFormLL_Distance = new LinearLayout(this);
    slopeFormLL_Distance.setOrientation(LinearLayout.HORIZONTAL);
    TextView slopeFormDistanceTV = new TextView(this);
    slopeFormDistanceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    slopeFormDistanceTV.setText(RunCalcLabel.getText("DISTANCE_TIP", userLang) + " (m) ");
    final EditText slopeFormDistanceTF = new EditText(this);
    slopeFormDistanceTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    slopeFormDistanceTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    // A 6-digit cap allows at most 999999 m, which keeps parseInt well inside the int range.
    slopeFormDistanceTF.setWidth(charWidth * 2 + charWidth * 6); //6 characters
    filterArray1[0] = new InputFilter.LengthFilter(6);
    slopeFormDistanceTF.setFilters(filterArray1);
    slopeFormDistanceTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (slopeFormEmpty != true) slopeFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    slopeFormLL_Distance.addView(slopeFormDistanceTV);
    slopeFormLL_Distance.addView(slopeFormDistanceTF);
    // ELEVATION:
    LinearLayout slopeFormLL_Elevation = new LinearLayout(this);
    slopeFormLL_Elevation.setOrientation(LinearLayout.HORIZONTAL);
    TextView slopeFormElevationTV = new TextView(this);
    slopeFormElevationTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    slopeFormElevationTV.setText(RunCalcLabel.getText("ELEVATION_TIP", userLang) + " (m) ");
    final EditText slopeFormElevationTF = new EditText(this);
    slopeFormElevationTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    slopeFormElevationTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    // Elevation is capped at 4 digits, so at most 9999 m.
    slopeFormElevationTF.setWidth(charWidth * 2 + charWidth * 4); //4 characters
    filterArray2[0] = new InputFilter.LengthFilter(4);
    slopeFormElevationTF.setFilters(filterArray2);
    slopeFormElevationTF.addTextChangedListener(new TextWatcher() {
    public void afterTextChanged(Editable s) {
    if (slopeFormEmpty != true) slopeFormClear();
   }
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
   public void onTextChanged(CharSequence s, int start, int before, int count) {} });
    slopeFormLL_Elevation.addView(slopeFormElevationTV);
    slopeFormLL_Elevation.addView(slopeFormElevationTF);
    // RESULTS:
    slopeFormSlopePercentLabel = new TextView(this);
    slopeFormSlopeDegreesLabel = new TextView(this);
    slopeFormDistanceGPSLabel = new TextView(this);
    slopeFormClear();
    // CALCULATE:
    CMD_CALC.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
    formValid = true;
    fillEmptyTF(slopeFormDistanceTF);
    fillEmptyTF(slopeFormElevationTF);
    // Both fields are passed plus zeroTF, so the zero check covers distance and elevation together
    // before validateSlope compares them.
    if (formValid && !validateZeros(slopeFormDistanceTF, slopeFormElevationTF, zeroTF)) formValid = false;
    if (formValid && !validateSlope(slopeFormDistanceTF, slopeFormElevationTF)) formValid = false;
    if (formValid) {
        int distance_m = Integer.parseInt(slopeFormDistanceTF.getText().toString());
        int elevation_m = Integer.parseInt(slopeFormElevationTF.getText().toString());
        double slopePercent = RunCalcMath.getSlopePercent(distance_m, elevation_m);
        slopeFormSlopePercentLabel.setText(RunCalcLabel.getText("SLOPE_PERCENT_LABEL", userLang) + Double.toString(slopePercent));
        // Percent is divided by 100 to give a rise ratio for the arctangent. For example, 10 %
        // becomes 0.1.
        double slopeDegreesD = RunCalcMath.getArcTangens(slopePercent / 100);
        slopeFormSlopeDegreesLabel.setText(RunCalcLabel.getText("SLOPE_DEGREES_LABEL", userLang) + Double.toString(slopeDegreesD));
        // The distance shown under HORIZONTAL_LABEL is computed from the same integer distance and
        // elevation as the slope.
        int distanceGPS = RunCalcMath.getDistanceGPS(distance_m, elevation_m);
        slopeFormDistanceGPSLabel.setText(RunCalcLabel.getText("HORIZONTAL_LABEL", userLang) + Integer.toString(distanceGPS));
        slopeFormEmpty = false;
        playClick(getApplicationContext());
    }
   }});
    // ADD VIEWS:
    slopeFormLL.addView(slopeFormLL_Distance);
    slopeFormLL.addView(slopeFormLL_Elevation);
    slopeFormLL.addView(CMD_CALC);
    slopeFormLL.addView(CMD_BACK);
    slopeFormLL.addView(slopeFormSlopePercentLabel);
    slopeFormLL.addView(slopeFormSlopeDegreesLabel);
    slopeFormLL.addView(slopeFormDistanceGPSLabel);
    setContentView(slopeFormSV);
  }

    private void paceUphillFormShow() {
        ScrollView scrollView = new ScrollView(this);
        final LinearLayout paceUphillFormVL = new LinearLayout(this);
        paceUphillFormVL.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(paceUphillFormVL);


        LinearLayout paceUphillFormSurfaceHL = new LinearLayout(this);
        paceUphillFormSurfaceHL.setOrientation(LinearLayout.HORIZONTAL);
        TextView paceUphillFormSurfaceLabel = new TextView(this);
        paceUphillFormSurfaceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormSurfaceLabel.setText(RunCalcLabel.getText("SURFACE_TIP", this.userLang) + " ");
        final Spinner paceUphillFormSurfaceCG = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.runcalc_spinner, surfaceArray);
        adapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        paceUphillFormSurfaceCG.setAdapter(adapter);
        paceUphillFormSurfaceCG.setSelection(0);
        paceUphillFormSurfaceHL.addView(paceUphillFormSurfaceLabel);
        paceUphillFormSurfaceHL.addView(paceUphillFormSurfaceCG);
        paceUphillFormSurfaceCG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new surface choice makes the shown result out of date, so it is cleared; the
                // check on paceUphillFormEmpty skips the clear when nothing has been computed yet.
                if (!RunCalc.this.paceUphillFormEmpty)
                    RunCalc.this.paceUphillFormClear();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        LinearLayout paceUphillFormSlopePercentHL = new LinearLayout(this);
        paceUphillFormSlopePercentHL.setOrientation(LinearLayout.HORIZONTAL);
        TextView paceUphillFormSlopePercentLabel = new TextView(this);
        paceUphillFormSlopePercentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormSlopePercentLabel.setText(RunCalcLabel.getText("SLOPE_PERCENT_TIP", this.userLang) + " ");
        final EditText paceUphillFormSlopePercentTF = new EditText(this);
        paceUphillFormSlopePercentTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormSlopePercentTF.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The width is counted in characters: two for padding plus four for the input.
        paceUphillFormSlopePercentTF.setWidth(this.charWidth * 2 + this.charWidth * 4);
        // The slope allows up to four characters, so a decimal such as 12.5 fits. This writes into
        // the shared filterArray1, which must already be allocated with at least one slot.
        filterArray1[0] = new InputFilter.LengthFilter(4);
        paceUphillFormSlopePercentTF.setFilters(filterArray1);
        paceUphillFormSlopePercentTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the slope clears the previous result for the same reason as a
                // surface change.
                if (!RunCalc.this.paceUphillFormEmpty)
                    RunCalc.this.paceUphillFormClear();
            }
        });
        paceUphillFormSlopePercentHL.addView(paceUphillFormSlopePercentLabel);
        paceUphillFormSlopePercentHL.addView(paceUphillFormSlopePercentTF);


        LinearLayout paceUphillFormPaceHL = new LinearLayout(this);
        paceUphillFormPaceHL.setOrientation(LinearLayout.HORIZONTAL);
        TextView paceUphillFormPaceLabel = new TextView(this);
        paceUphillFormPaceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormPaceLabel.setText(RunCalcLabel.getText("PACE_KM_TIP", this.userLang).trim() + " ");
        if (this.userMiles)
            paceUphillFormPaceLabel.setText(RunCalcLabel.getText("PACE_MILE_TIP", this.userLang).trim() + " ");
        final EditText paceUphillFormPaceMinutesTF = new EditText(this);
        paceUphillFormPaceMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormPaceMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceUphillFormPaceMinutesTF.setWidth(this.charWidth * 2 + this.charWidth * 2);
        // Minutes are limited to two digits, which caps the entered pace at 99 minutes.
        filterArray2[0] = new InputFilter.LengthFilter(2);
        paceUphillFormPaceMinutesTF.setFilters(filterArray2);
        paceUphillFormPaceMinutesTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (!RunCalc.this.paceUphillFormEmpty)
                    RunCalc.this.paceUphillFormClear();
            }
        });
        TextView paceUphillFormPaceColonLabel = new TextView(this);
        paceUphillFormPaceColonLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormPaceColonLabel.setText(" : ");
        final EditText paceUphillFormPaceSecondsTF = new EditText(this);
        paceUphillFormPaceSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
        paceUphillFormPaceSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
        paceUphillFormPaceSecondsTF.setWidth(this.charWidth * 2 + this.charWidth * 2);
        filterArray3[0] = new InputFilter.LengthFilter(2);
        paceUphillFormPaceSecondsTF.setFilters(filterArray3);
        paceUphillFormPaceSecondsTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (!RunCalc.this.paceUphillFormEmpty)
                    RunCalc.this.paceUphillFormClear();
            }
        });
        paceUphillFormPaceHL.addView(paceUphillFormPaceLabel);
        paceUphillFormPaceHL.addView(paceUphillFormPaceMinutesTF);
        paceUphillFormPaceHL.addView(paceUphillFormPaceColonLabel);
        paceUphillFormPaceHL.addView(paceUphillFormPaceSecondsTF);


        // The result and description labels are created before paceUphillFormClear is called,
        // because that method may write to them.
        this.paceUphillFormPaceResultLabel = new TextView(this);
        this.paceUphillFormDescLabel = new TextView(this);
        // The form starts cleared, so paceUphillFormEmpty begins in a known state before any
        // input.
        this.paceUphillFormClear();


        // CMD_CALC is a shared field, so this replaces any listener an earlier form put on it.
        this.CMD_CALC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // formValid is static and shared, so it is reset on every click before the checks
                // run. Each check runs only if all earlier ones passed, so a later check can
                // assume the earlier ones held.
                RunCalc.formValid = true;
                // Empty fields are filled in before validation, so a blank slope or pace is not
                // parsed as an empty string.
                RunCalc.this.fillEmptyTF(paceUphillFormSlopePercentTF);
                RunCalc.this.fillEmptyTF(paceUphillFormPaceMinutesTF);
                RunCalc.this.fillEmptyTF(paceUphillFormPaceSecondsTF);

                if (RunCalc.formValid) {
                    if (!(RunCalc.this.validateHMS(paceUphillFormPaceMinutesTF) && RunCalc.this.validateHMS(paceUphillFormPaceSecondsTF)))
                        RunCalc.formValid = false;
                }
                if (RunCalc.formValid) {
                    // zeroTF is passed in together with the minutes and seconds fields for the
                    // zero check.
                    if (!RunCalc.this.validateZeros(paceUphillFormPaceMinutesTF, paceUphillFormPaceSecondsTF, RunCalc.this.zeroTF))
                        RunCalc.formValid = false;
                }      
                if (RunCalc.formValid) {
                    if (!RunCalc.this.validatePace(paceUphillFormPaceMinutesTF, paceUphillFormPaceSecondsTF))
                        RunCalc.formValid = false;
                }      
                if (RunCalc.formValid) {
                    if (!RunCalc.this.validateIncline(paceUphillFormSlopePercentTF))
                        RunCalc.formValid = false;
                }    
                // The surface index picks a multiplier; position 0, and any index outside 1 to 5,
                // keeps 1.0, so the spinner order must match surfaceArray's order.
                if (RunCalc.formValid) {
                    double surface = 1.0;
                    switch (paceUphillFormSurfaceCG.getSelectedItemPosition()) {
                        case 1: surface = 1.015; break;
                        case 2: surface = 1.043; break;
                        case 3: surface = 1.07; break;
                        case 4: surface = 1.1; break;
                        case 5: surface = 1.15; break;
                    }
                    // A pace is a time over one unit of distance, so the reference distance is
                    // 1000 metres, or 1609 metres when miles are selected.
                    double distance = 1000.0;
                    if (RunCalc.this.userMiles)
                        distance = 1609;
                    // Both parseInt calls rely on fillEmptyTF and validateHMS having run first;
                    // the calculation is reached only while formValid is still true.
                    double paceMinutes = RunCalcMath.getPaceMinutes(distance, 0, Integer.parseInt(paceUphillFormPaceMinutesTF.getText().toString()), Integer.parseInt(paceUphillFormPaceSecondsTF.getText().toString()), false);
                    // The slope is entered as a percentage and passed as a fraction, so 6 becomes
                    // 0.06.
                    double paceFlat = RunCalcMath.getPaceFlat(surface, RunCalc.parseDoubleTF(paceUphillFormSlopePercentTF) / 100.0, paceMinutes);
                    // The computed flat pace is per kilometre, so in miles mode it is scaled by
                    // 1609/1000; for example, a 5.0 minute value becomes about 8.05 minutes per
                    // mile.
                    if (RunCalc.this.userMiles)
                        paceFlat = paceFlat * 1609.0 / 1000.0;
                    RunCalc.this.paceUphillFormPaceResultLabel.setText(RunCalcLabel.getText("PACE_POTENTIAL_LABEL", RunCalc.this.userLang) +
                        RunCalcMath.getTime(
                            0, 
                            RunCalcMath.getPaceMinutesMin(paceFlat),
                            RunCalcMath.getPaceMinutesSec(paceFlat),
                            RunCalcMath.getPaceMinutesFra(paceFlat),
                            false,
                            false,
                            true
                        )
                    );
                    // Marking the form as filled means the next edit to any input, or a new
                    // surface choice, clears the shown result, so a stale answer is never left
                    // beside changed inputs.
                    RunCalc.this.paceUphillFormEmpty = false;
                    RunCalc.playClick(RunCalc.this.getApplicationContext());
               }
            }
        });


        // The rows are added in on-screen order. The shared buttons must not already belong to
        // another parent, or addView will throw.
        paceUphillFormVL.addView(paceUphillFormSurfaceHL);
        paceUphillFormVL.addView(paceUphillFormSlopePercentHL);
        paceUphillFormVL.addView(paceUphillFormPaceHL);
        paceUphillFormVL.addView(CMD_CALC);
        paceUphillFormVL.addView(CMD_BACK);
        paceUphillFormVL.addView(this.paceUphillFormPaceResultLabel);
        paceUphillFormVL.addView(this.paceUphillFormDescLabel);


        // The scroll view wraps the whole form so it can still be reached on short screens or with
        // large text.
        this.setContentView(scrollView);
    }

	/**
	 * Builds the time-difference form. It has two rows of three two-digit fields (time A and time
	 * B), a switch button between them, then Calculate and Back, then four result labels.
	 */
	private void timeDifferenceFormShow() {
		ScrollView MainSV = new ScrollView(this);
		LinearLayout MainLL = new LinearLayout(this);
		MainLL.setOrientation(LinearLayout.VERTICAL);
		MainSV.addView(MainLL);

		LinearLayout subLL1 = new LinearLayout(this);
		subLL1.setOrientation(LinearLayout.HORIZONTAL);
		TextView subPLabell1 = new TextView(this);
		subPLabell1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPLabell1.setText(RunCalcLabel.getText("TIME_TIP", userLang)+" A ");
		final EditText subPPplus1El1 = new EditText(this);
		subPPplus1El1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus1El1.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Four character widths: room for the two allowed digits plus padding.
		subPPplus1El1.setWidth(
				charWidth * 2
						+ charWidth * 2);
		// At most two digits, so each field holds 0 to 99 and Integer.parseInt below cannot
		// overflow.
		filterArray1[0] = new InputFilter.LengthFilter(2);
		subPPplus1El1.setFilters(filterArray1);
		subPPplus1El1.addTextChangedListener(new TextWatcher() {

			// Clears only when a result is shown, so ordinary typing into an empty form does no
			// extra work.
			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		TextView subPPsubLabel1 = new TextView(this);
		subPPsubLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPsubLabel1.setText(" : ");
		final EditText subPPplus1El2 = new EditText(this);
		subPPplus1El2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus1El2.setInputType(InputType.TYPE_CLASS_NUMBER);
		subPPplus1El2.setWidth(
				charWidth * 2
						+ charWidth * 2);
		filterArray2[0] = new InputFilter.LengthFilter(2);
		subPPplus1El2.setFilters(filterArray2);
		subPPplus1El2.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		TextView subPPsubLabel2 = new TextView(this);
		subPPsubLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPsubLabel2.setText(" : ");
		final EditText subPPplus1El3 = new EditText(this);
		subPPplus1El3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus1El3.setInputType(InputType.TYPE_CLASS_NUMBER);
		subPPplus1El3.setWidth(
				charWidth * 2
						+ charWidth * 2);
		filterArray3[0] = new InputFilter.LengthFilter(2);
		subPPplus1El3.setFilters(filterArray3);
		subPPplus1El3.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		subLL1.addView(subPLabell1);
		subLL1.addView(subPPplus1El1);
		subLL1.addView(subPPsubLabel1);
		subLL1.addView(subPPplus1El2);
		subLL1.addView(subPPsubLabel2);
		subLL1.addView(subPPplus1El3);		
		
		LinearLayout subLL2 = new LinearLayout(this);
		subLL2.setOrientation(LinearLayout.HORIZONTAL);
		TextView subPLabell2 = new TextView(this);
		subPLabell2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPLabell2.setText(RunCalcLabel.getText("TIME_TIP", userLang)+" B ");
		final EditText subPPplus2El1 = new EditText(this);
		subPPplus2El1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus2El1.setInputType(InputType.TYPE_CLASS_NUMBER);
		subPPplus2El1.setWidth(
				charWidth * 2
						+ charWidth * 2);
		filterArray4[0] = new InputFilter.LengthFilter(2);
		subPPplus2El1.setFilters(filterArray4);
		subPPplus2El1.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		TextView subPPsubLabel3 = new TextView(this);
		subPPsubLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPsubLabel3.setText(" : ");
		final EditText subPPplus2El2 = new EditText(this);
		subPPplus2El2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus2El2.setInputType(InputType.TYPE_CLASS_NUMBER);
		subPPplus2El2.setWidth(
				charWidth * 2
						+ charWidth * 2);
		filterArray5[0] = new InputFilter.LengthFilter(2);
		subPPplus2El2.setFilters(filterArray5);
		subPPplus2El2.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		TextView subPPsubLabel4 = new TextView(this);
		subPPsubLabel4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPsubLabel4.setText(" : ");
		final EditText subPPplus2El3 = new EditText(this);
		subPPplus2El3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPPplus2El3.setInputType(InputType.TYPE_CLASS_NUMBER);
		subPPplus2El3.setWidth(
				charWidth * 2
						+ charWidth * 2);
		filterArray6[0] = new InputFilter.LengthFilter(2);
		subPPplus2El3.setFilters(filterArray6);
		subPPplus2El3.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				if (timeDifferenceFormEmpty == false) {
					timeDifferenceFormClear();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		subLL2.addView(subPLabell2);
		subLL2.addView(subPPplus2El1);
		subLL2.addView(subPPsubLabel3);
		subLL2.addView(subPPplus2El2);
		subLL2.addView(subPPsubLabel4);
		subLL2.addView(subPPplus2El3);

		// The result labels must exist before timeDifferenceFormClear runs and before the
		// Calculate listener writes to them.
		timeDifferenceFormTimeLabel = new TextView(this);
		timeDifferenceFormSecondsLabel = new TextView(this);
		timeDifferenceFormIndexLabel = new TextView(this);
		timeDifferenceFormIndexPercentLabel = new TextView(this);
		
		timeDifferenceFormClear();
		// swaps the contents of time A and time B
		CMD_SWITCH.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// Clearing first sets the result aside before the swap. The setText calls below
				// then go through the text watchers without a result to remove.
				timeDifferenceFormClear();
				// Time A is copied to plain strings before its fields are overwritten with time
				// B's text. Without the copy, A would be lost.
				String h = subPPplus1El1.getText().toString();
				String m = subPPplus1El2.getText().toString();
				String s = subPPplus1El3.getText().toString();
				subPPplus1El1.setText(subPPplus2El1.getText().toString());
				subPPplus1El2.setText(subPPplus2El2.getText().toString());
				subPPplus1El3.setText(subPPplus2El3.getText().toString());
				subPPplus2El1.setText(h);
				subPPplus2El2.setText(m);
				subPPplus2El3.setText(s);
			}

		});
		CMD_CALC.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// The checks below run in a fixed order: fill empty fields, range-check A,
				// range-check B, then the zero checks for A and B. Each runs only if every earlier
				// one passed.
				formValid = true;
				fillEmptyTF(subPPplus1El1);
				fillEmptyTF(subPPplus1El2);
				fillEmptyTF(subPPplus1El3);
				fillEmptyTF(subPPplus2El1);
				fillEmptyTF(subPPplus2El2);
				fillEmptyTF(subPPplus2El3);
				if (formValid) {
					if (!(validateHMS(subPPplus1El1)
							&& validateHMS(subPPplus1El2) 
							&& validateHMS(subPPplus1El3))) {
						formValid = false;
					}
				}
				if (formValid) {
					if (!(validateHMS(subPPplus2El1)
							&& validateHMS(subPPplus2El2) 
							&& validateHMS(subPPplus2El3))) {
						formValid = false;
					}
				}
				if (formValid) {
					if (!validateZeros(subPPplus1El1, subPPplus1El2, subPPplus1El3)) {
						formValid = false;
					}
				}
				if (formValid) {
					if (!validateZeros(subPPplus2El1, subPPplus2El2, subPPplus2El3)) {
						formValid = false;
					}
				}				
				// Parsing happens only after every check passed, so each field is non-empty digits
				// here.
				if (formValid) {
					int totalSecondsA = RunCalcMath.getTotalSeconds(
							(Integer.parseInt(subPPplus1El1
									.getText().toString())), 
							(Integer.parseInt(subPPplus1El2
									.getText().toString())),
							(Integer.parseInt(subPPplus1El3
									.getText().toString())));
					int totalSecondsB = RunCalcMath.getTotalSeconds(
							(Integer.parseInt(subPPplus2El1
									.getText().toString())), 
							(Integer.parseInt(subPPplus2El2
									.getText().toString())),
							(Integer.parseInt(subPPplus2El3
									.getText().toString())));
					// Positive when A is longer than B. For example, A = 1:05:00 (3900 s) and B =
					// 1:00:00 (3600 s) give 300.
					int rlt = totalSecondsA - totalSecondsB;
					
					double idx = RunCalcMath.getTimeIndex(
							totalSecondsA, totalSecondsB);					
					double idxp = RunCalcMath.getTimeIndexPercent(
							totalSecondsA, totalSecondsB);
					
					// getTime receives the absolute value split into hours, minutes and seconds.
					// The sign is restored separately through neg. For example, rlt = -300 is
					// shown as "-" followed by the 0:05:00 form.
					String rltStr = RunCalcMath.getTime(
							RunCalcMath.getHours(Math.abs(rlt)), 
							RunCalcMath.getMinutes(Math.abs(rlt)), 
							RunCalcMath.getSeconds(Math.abs(rlt)), 
							0, true, true, false);
					
					String neg = "";
					if (rlt < 0) {
						neg = "-";
					}
					timeDifferenceFormTimeLabel.setText(
							RunCalcLabel.getText("TIME_DIFFERENCE_LABEL", userLang)
									+ neg + rltStr
									+ ", "
									+ Double.toString(RunCalcMath.getTimePercent(
											totalSecondsA, totalSecondsB))
									+ "%");
					timeDifferenceFormSecondsLabel.setText(
							RunCalcLabel.getText("TIME_DIFFERENCE_S_LABEL", userLang)
									+ Integer.toString(rlt));							
					timeDifferenceFormIndexLabel.setText(
							RunCalcLabel.getText("TIME_DIFFERENCE_INDEX_LABEL", userLang)
									+ ": "
									+ Double.toString(idx));
					timeDifferenceFormIndexPercentLabel.setText(
							RunCalcLabel.getText("TIME_DIFFERENCE_INDEX_LABEL", userLang)
									+ " (%): "
									+ Double.toString(idxp));
					
					// Marks a result as shown, so the next edit in any field clears it.
					timeDifferenceFormEmpty = false;
					playClick(getApplicationContext());
				}
			}
		});		
		
		MainLL.addView(subLL1);
		MainLL.addView(CMD_SWITCH);
		MainLL.addView(subLL2);
		MainLL.addView(CMD_CALC);
		MainLL.addView(CMD_BACK);
		MainLL.addView(timeDifferenceFormTimeLabel);
		MainLL.addView(timeDifferenceFormSecondsLabel);
		MainLL.addView(timeDifferenceFormIndexLabel);
		MainLL.addView(timeDifferenceFormIndexPercentLabel);
		setContentView(MainSV);
	}

	/**
	 * Builds the Cooper-test form: an age-group spinner, a sex spinner, Back, and five rating
	 * labels plus a description label.
	 */
	private void cooperTestFormShow() {
		ScrollView MainSV = new ScrollView(this);
		LinearLayout MainLL = new LinearLayout(this);
		MainLL.setOrientation(LinearLayout.VERTICAL);
		MainSV.addView(MainLL);
		
		// The Cooper table is set up before any refresh can read it through getCooperInterval.
		RunCalcMath.setArrayCooper();
		cooperTestFormVeryGoodLabel = new TextView(this);
		cooperTestFormGoodLabel = new TextView(this);
		cooperTestFormAverageLabel = new TextView(this);
		cooperTestFormBadLabel = new TextView(this);
		cooperTestFormVeryBadLabel = new TextView(this);
		cooperTestFormDescLabel = new TextView(this);
		
		LinearLayout subLL1 = new LinearLayout(this);
		subLL1.setOrientation(LinearLayout.HORIZONTAL);
		TextView subPLabell1 = new TextView(this);
		subPLabell1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPLabell1.setText(
				RunCalcLabel.getText("COOPER_AGE_GROUP", userLang)
						+ " ");
		cooperTestFormAgeGroupCG = new Spinner(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.runcalc_spinner, ageGroupArray);
		adapter.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
		cooperTestFormAgeGroupCG.setAdapter(adapter);
		// Position 7 is the last of the eight age groups.
		cooperTestFormAgeGroupCG.setSelection(7);
		subLL1.addView(subPLabell1);
		subLL1.addView(cooperTestFormAgeGroupCG);
		// Changing either spinner recomputes all five rating lines. Android also calls
		// onItemSelected for the initial selection once the spinner is laid out, which fills the
		// labels on first display.
		cooperTestFormAgeGroupCG.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				cooperTestFormRefresh();
			}			
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});		
		LinearLayout subLL2 = new LinearLayout(this);
		subLL2.setOrientation(LinearLayout.HORIZONTAL);
		TextView subPLabell2 = new TextView(this);
		subPLabell2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		subPLabell2.setText(
				RunCalcLabel.getText("SETTINGS_SEX_TIP", userLang)
						+ " ");
		cooperTestFormSexCG = new Spinner(this);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				R.layout.runcalc_spinner, sexArray);
		adapter2.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
		cooperTestFormSexCG.setAdapter(adapter2);
		// Only "F" selects position 0. Any other userSex value selects position 1.
		if (userSex.equals("F")) {
			cooperTestFormSexCG.setSelection(0);
		} else {
			cooperTestFormSexCG.setSelection(1);
		}	
		subLL2.addView(subPLabell2);
		subLL2.addView(cooperTestFormSexCG);		
		cooperTestFormSexCG.setOnItemSelectedListener(new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			cooperTestFormRefresh();
		}			
		public void onNothingSelected(AdapterView<?> parent) {
			}		
		});		

		// Runs after all labels exist and before they are added to the layout.
		cooperTestFormClear();
			
		MainLL.addView(subLL1);
		MainLL.addView(subLL2);
		MainLL.addView(CMD_BACK);		
		MainLL.addView(cooperTestFormVeryGoodLabel);
		MainLL.addView(cooperTestFormGoodLabel);
		MainLL.addView(cooperTestFormAverageLabel);
		MainLL.addView(cooperTestFormBadLabel);
		MainLL.addView(cooperTestFormVeryBadLabel);
		MainLL.addView(cooperTestFormDescLabel);
		setContentView(MainSV);
	}	

	/**
	 * Reads both spinners and writes one interval per rating level. Levels 0 to 4 run from very
	 * good to very bad, in the same order as the labels on screen.
	 */
	private void cooperTestFormRefresh() {		
		// The spinner position is passed directly as the age-group index, so the order of
		// ageGroupArray must match the Cooper table's rows.
		int age = cooperTestFormAgeGroupCG.getSelectedItemPosition();
		// spinner position 0 (female) becomes 1, position 1 becomes 0
		int sex = 1 - cooperTestFormSexCG.getSelectedItemPosition();
		cooperTestFormVeryGoodLabel.setText(
				initCapPL(
						RunCalcLabel.getText("COOPER_VERY_GOOD", userLang))
						+ ": "
						+ RunCalcMath.getCooperInterval(
								age, sex, 0));
		cooperTestFormGoodLabel.setText(
				initCapPL(
						RunCalcLabel.getText("COOPER_GOOD", userLang)) 
						+ ": "
						+ RunCalcMath.getCooperInterval(
								age, sex, 1));
		cooperTestFormAverageLabel.setText(
				initCapPL(
						RunCalcLabel.getText("COOPER_AVERAGE", userLang))
						+ ": "
						+ RunCalcMath.getCooperInterval(
								age, sex, 2));
		cooperTestFormBadLabel.setText(
				initCapPL(
						RunCalcLabel.getText("COOPER_BAD", userLang))
						+ ": "
						+ RunCalcMath.getCooperInterval(
								age, sex, 3));
		cooperTestFormVeryBadLabel.setText(
				initCapPL(
						RunCalcLabel.getText("COOPER_VERY_BAD", userLang))
						+ ": "
						+ RunCalcMath.getCooperInterval(
								age, sex, 4));
	}

	//shoe size form: foot length input, calculate button and the size results
	private void shoeSizeFormShow () {
		final EditText shoeSizeFormFootMmTF;
		ScrollView output = new ScrollView(this);
		LinearLayout aLayout = new LinearLayout(this);
		aLayout.setOrientation(LinearLayout.VERTICAL);
		output.addView(aLayout);
		LinearLayout inputRow = new LinearLayout(this);
		inputRow.setOrientation(LinearLayout.HORIZONTAL);
		final TextView shoeSizeFormFootMmLabel = new TextView(this);
		shoeSizeFormFootMmLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		shoeSizeFormFootMmLabel.setText(RunCalcLabel.getText("SETTINGS_FOOT_LENGTH_TIP", userLang) + " (mm) ");
		shoeSizeFormFootMmTF = new EditText(this);
		shoeSizeFormFootMmTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		shoeSizeFormFootMmTF.setInputType(InputType.TYPE_CLASS_NUMBER);
		shoeSizeFormFootMmTF.setWidth(charWidth * 2 + charWidth * 3);
		// Writes slot 0 of the shared filter array, so filterArray1 needs length at least 1; three
		// digits cap the foot length at 999 mm.
		filterArray1[0] = new InputFilter.LengthFilter(3);
		shoeSizeFormFootMmTF.setFilters(filterArray1);
		shoeSizeFormFootMmTF.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit after a shown result clears every size label, so the printed sizes
				// never belong to a different input.
				if (!shoeSizeFormEmpty) {
					shoeSizeFormClear();
				}
			}
		});
		inputRow.addView(shoeSizeFormFootMmLabel);
		inputRow.addView(shoeSizeFormFootMmTF);
		//labels
		shoeSizeFormFootInLabel = new TextView(this);
		shoeSizeFormMondopointLabel = new TextView(this);
		shoeSizeFormEURLabel = new TextView(this);
		shoeSizeFormUKLabel = new TextView(this);
		shoeSizeFormUSMLabel = new TextView(this);
		shoeSizeFormUSMAthlLabel = new TextView(this);
		shoeSizeFormUSWFIALabel = new TextView(this);
		shoeSizeFormUSWAthlLabel = new TextView(this);
		shoeSizeFormJPCNLabel = new TextView(this);
		shoeSizeFormShoeMmLabel = new TextView(this);
		shoeSizeFormShoeInLabel = new TextView(this);
		// Runs before the click listener and the prefill below, so the labels start in the cleared
		// state.
		shoeSizeFormClear();
		
		CMD_CALC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// formValid is static and shared; it is reset on every click and only the checks
				// below may turn it false.
				formValid = true;
				// fillEmptyTF runs first so an empty field does not reach parseInt with no text.
				fillEmptyTF(shoeSizeFormFootMmTF);
				if (formValid) {
					if (!validateFootLength(shoeSizeFormFootMmTF)) {
						formValid = false;
					}
				}
				if (formValid) {
					// Safe to parse only because the field takes digits only, is capped at three
					// characters and has passed validateFootLength.
					int footMm = Integer.parseInt(shoeSizeFormFootMmTF.getText().toString());
					shoeSizeFormFootInLabel.setText(RunCalcLabel.getText("SETTINGS_FOOT_LENGTH_TIP", userLang) + " (in): " + Double.toString(RunCalcMath.getFootIn(footMm)));
					shoeSizeFormMondopointLabel.setText("Mondopoint: " + Integer.toString(RunCalcMath.getMondopoint(footMm)));
					shoeSizeFormEURLabel.setText("EUR: " + Integer.toString(RunCalcMath.getEUR(footMm)));
					shoeSizeFormUKLabel.setText("UK: " + printSize(RunCalcMath.getUK(footMm)));
					shoeSizeFormUSMLabel.setText("US M: " + printSize(RunCalcMath.getUSM(footMm)));
					shoeSizeFormUSMAthlLabel.setText("US M (Athl.): " + printSize(RunCalcMath.getUSMAthl(footMm)));
					shoeSizeFormUSWFIALabel.setText("US W (FIA): " + printSize(RunCalcMath.getUSWFIA(footMm)));
					shoeSizeFormUSWAthlLabel.setText("US W (Athl.): " + printSize(RunCalcMath.getUSWAthl(footMm)));
					shoeSizeFormJPCNLabel.setText("JP/CN: " + printSize(RunCalcMath.getJPCN(footMm)));
					shoeSizeFormShoeMmLabel.setText(RunCalcLabel.getText("SHOE_SIZE_TIP", userLang) + " (mm): " + Integer.toString(RunCalcMath.getShoeMm(footMm)));
					shoeSizeFormShoeInLabel.setText(RunCalcLabel.getText("SHOE_SIZE_TIP", userLang) + " (in): " + Double.toString(RunCalcMath.getShoeIn(footMm)));

					// Set only after a full successful fill, so the watcher clears results only
					// once there are results to clear.
					shoeSizeFormEmpty = false;
					playClick(getApplicationContext());
				}
			}
		});

		aLayout.addView(inputRow);
		// A stored foot length of 0 means none is saved, and the field stays empty; this setText
		// fires the watcher, but shoeSizeFormEmpty is still true so nothing is cleared.
		if (userFootLength > 0) {
			shoeSizeFormFootMmTF.setText(Integer.toString (userFootLength));
		}
		aLayout.addView(CMD_CALC);
		aLayout.addView(CMD_BACK);
		aLayout.addView(shoeSizeFormFootInLabel);
		aLayout.addView(shoeSizeFormMondopointLabel);
		aLayout.addView(shoeSizeFormEURLabel);
		aLayout.addView(shoeSizeFormUKLabel);
		aLayout.addView(shoeSizeFormUSMLabel);
		aLayout.addView(shoeSizeFormUSMAthlLabel);
		aLayout.addView(shoeSizeFormUSWFIALabel);
		aLayout.addView(shoeSizeFormUSWAthlLabel);
		aLayout.addView(shoeSizeFormJPCNLabel);
		aLayout.addView(shoeSizeFormShoeMmLabel);
		aLayout.addView(shoeSizeFormShoeInLabel);

		setContentView(output);
	}  
    
  /**
   * Builds the whole converter screen in code and makes it the content view. filterArray1 and
   * filterArray2 must already hold at least one slot each, since element 0 is written without a
   * check. textSize, charWidth, userLang and CMD_BACK must also be set first, because every view
   * reads them here.
   */
  private void converterFormShow()
    {    
    // Everything goes into one vertical box inside a ScrollView, so the full list of converters
    // can scroll on small screens.
    ScrollView scr = new ScrollView(this);
    LinearLayout outerVBox = new LinearLayout(this);
    outerVBox.setOrientation(LinearLayout.VERTICAL);
    scr.addView(outerVBox);
    
    LinearLayout vBox = new LinearLayout(this);
    vBox.setOrientation(LinearLayout.VERTICAL);
    
    TextView tempTextView = new TextView(this);
    tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView.setText(RunCalcLabel.getText("MILE_TIP",userLang) + " - " + RunCalcLabel.getText("KM_TIP",userLang) + " ");
    
    // Final because the anonymous watchers below read this field.
    final EditText converterFormMileTF = new EditText(this);
    converterFormMileTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    // TYPE_CLASS_NUMBER plus TYPE_NUMBER_FLAG_DECIMAL gives a numeric keyboard that accepts a
    // decimal point but no sign, so distances cannot be typed negative.
    converterFormMileTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    // Every free-form number field shares filterArray1 with a single 10-character LengthFilter.
    // Each reassignment of element 0 puts in an equal filter, so all these fields keep the same
    // 10-character cap.
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormMileTF.setFilters(filterArray1);
    
    TextView tempTextView2 = new TextView(this);
    tempTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView2.setText(" - ");

    final EditText converterFormKmTF = new EditText(this);
    converterFormKmTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormKmTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormKmTF.setFilters(filterArray1);
    
    vBox.addView(tempTextView);
    vBox.addView(converterFormMileTF);
    vBox.addView(tempTextView2);
    vBox.addView(converterFormKmTF);    

    // The mile field is the starting value for lastConvertedTF, before the user has typed into any
    // field.
    lastConvertedTF = converterFormMileTF;
    
    // Each field of a pair converts into its partner on every edit. The conversion runs only when
    // validateTextFieldDecimal accepts the source text, so a partly typed or empty value leaves
    // the partner as it is.
    converterFormMileTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormMileTF)) convertMeasures(converterFormMileTF,converterFormKmTF,MILE_TO_KM);     		
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

     converterFormKmTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		// 0.6215 is the inverse of MILE_TO_KM: 1 / 1.609 ≈ 0.6215. Change both together or a
    		// round trip drifts; for example, 10 mi gives 16.09 km, which gives 10.0 mi back.
    		if (validateTextFieldDecimal(converterFormKmTF)) convertMeasures(converterFormKmTF,converterFormMileTF,0.6215); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    // The listeners are attached before these calls, so setting "0" already runs each conversion
    // once. The second call fires last, so the km field's watcher settles the pair's starting
    // state.
    converterFormMileTF.setText("0"); 
    converterFormKmTF.setText("0"); 
    
    LinearLayout vBox1 = new LinearLayout(this);
    vBox1.setOrientation(LinearLayout.VERTICAL);
    
    TextView topLabel1 = new TextView(this);
    topLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    topLabel1.setText(RunCalcLabel.getText("PACE_MILE_KM_TIP",userLang));
    
    vBox1.addView(topLabel1);
    
    LinearLayout hBox = new LinearLayout(this);
    hBox.setOrientation(LinearLayout.HORIZONTAL);
    
    converterFormPaceMileSectionLabel = new TextView(this);
    converterFormPaceMileSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceMileSectionLabel.setText(RunCalcLabel.getText("PACE_MILE_TIP",userLang).trim() + " ");
    
    converterFormPaceMileMinutesTF = new EditText(this);
    converterFormPaceMileMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    // Plain TYPE_CLASS_NUMBER with no decimal or sign flag means only whole, non-negative minutes
    // and seconds.
    converterFormPaceMileMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    // Width is four character widths; for example, charWidth 12 gives 48 pixels. That leaves room
    // for the two digits the filter allows, plus padding.
    converterFormPaceMileMinutesTF.setWidth(2*charWidth+2*charWidth);
    // Pace fields share filterArray2 with a LengthFilter of 2, so minutes and seconds each stay
    // within 0 to 99.
    filterArray2[0] = new InputFilter.LengthFilter(2);
    converterFormPaceMileMinutesTF.setFilters(filterArray2);
    
    TextView tempTextView1 = new TextView(this);
    tempTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView1.setText(" : ");
    
    converterFormPaceMileSecondsTF = new EditText(this);
    converterFormPaceMileSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceMileSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    converterFormPaceMileSecondsTF.setWidth(2*charWidth+2*charWidth);
    filterArray2[0] = new InputFilter.LengthFilter(2);
    converterFormPaceMileSecondsTF.setFilters(filterArray2);
        
    hBox.addView(converterFormPaceMileSectionLabel);    
    hBox.addView(converterFormPaceMileMinutesTF);    
    hBox.addView(tempTextView1);    
    hBox.addView(converterFormPaceMileSecondsTF);    

    converterFormPaceMileKmDashLabel = new TextView(this);
    converterFormPaceMileKmDashLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceMileKmDashLabel.setText(" - ");
    
    LinearLayout hBox1 = new LinearLayout(this);
    hBox1.setOrientation(LinearLayout.HORIZONTAL);
    
    converterFormPaceKmSectionLabel = new TextView(this);
    converterFormPaceKmSectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceKmSectionLabel.setText(RunCalcLabel.getText("PACE_KM_TIP",userLang).trim() + " ");
    
    converterFormPaceKmMinutesTF = new EditText(this);
    converterFormPaceKmMinutesTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceKmMinutesTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    converterFormPaceKmMinutesTF.setWidth(2*charWidth+2*charWidth);
    filterArray2[0] = new InputFilter.LengthFilter(2);
    converterFormPaceKmMinutesTF.setFilters(filterArray2);
    
    TextView tempTextView3 = new TextView(this);
    tempTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView3.setText(" : ");
    
    converterFormPaceKmSecondsTF = new EditText(this);
    converterFormPaceKmSecondsTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPaceKmSecondsTF.setInputType(InputType.TYPE_CLASS_NUMBER);
    converterFormPaceKmSecondsTF.setWidth(2*charWidth+2*charWidth);
    filterArray2[0] = new InputFilter.LengthFilter(2);
    converterFormPaceKmSecondsTF.setFilters(filterArray2);

    hBox1.addView(converterFormPaceKmSectionLabel);    
    hBox1.addView(converterFormPaceKmMinutesTF);    
    hBox1.addView(tempTextView3);    
    hBox1.addView(converterFormPaceKmSecondsTF);    
    
    vBox1.addView(hBox);    
    vBox1.addView(converterFormPaceMileKmDashLabel);    
    vBox1.addView(hBox1);    
    
    // Pace needs both minutes and seconds, so every pace watcher checks both fields of its side
    // before converting. An edit to either field recalculates the other unit.
    converterFormPaceMileMinutesTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormPaceMileMinutesTF) 
    				&& validateTextFieldDecimal(converterFormPaceMileSecondsTF)) convertPaceMileToKm(); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    converterFormPaceMileSecondsTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormPaceMileMinutesTF) 
    				&& validateTextFieldDecimal(converterFormPaceMileSecondsTF)) convertPaceMileToKm(); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    // The km-side watchers mirror the mile side and convert in the opposite direction through
    // convertPaceKmToMile.
    converterFormPaceKmMinutesTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormPaceKmMinutesTF) 
    				&& validateTextFieldDecimal(converterFormPaceKmSecondsTF)) convertPaceKmToMile(); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    converterFormPaceKmSecondsTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormPaceKmMinutesTF) 
    				&& validateTextFieldDecimal(converterFormPaceKmSecondsTF)) convertPaceKmToMile(); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    // All four start at "0". Each setText fires a watcher, so the km-side fields are set last and
    // decide the starting pace state.
    converterFormPaceMileMinutesTF.setText("0");
    converterFormPaceMileSecondsTF.setText("0");
    converterFormPaceKmMinutesTF.setText("0");
    converterFormPaceKmSecondsTF.setText("0");

    LinearLayout vBox2 = new LinearLayout(this);
    vBox2.setOrientation(LinearLayout.VERTICAL);
    
    TextView tempTextView4 = new TextView(this);
    tempTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView4.setText(RunCalcLabel.getText("POUND_TIP",userLang) + " - " + RunCalcLabel.getText("KG_TIP",userLang) + " ");
    
    tempTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

    final EditText converterFormPoundTF = new EditText(this);
    converterFormPoundTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormPoundTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormPoundTF.setFilters(filterArray1);
    
    TextView tempTextView5 = new TextView(this);
    tempTextView5.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView5.setText(" - ");
    
    final EditText converterFormKgTF = new EditText(this);
    converterFormKgTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormKgTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormKgTF.setFilters(filterArray1);
    
    vBox2.addView(tempTextView4);    
    vBox2.addView(converterFormPoundTF);    
    vBox2.addView(tempTextView5);    
    vBox2.addView(converterFormKgTF);    

    converterFormPoundTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		// POUND_TO_KG and the 2.2046 used in the reverse direction are inverses: 1 / 0.4536 ≈
    		// 2.2046.
    		if (validateTextFieldDecimal(converterFormPoundTF)) convertMeasures(converterFormPoundTF,converterFormKgTF,POUND_TO_KG); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    converterFormKgTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormKgTF)) convertMeasures(converterFormKgTF,converterFormPoundTF,2.2046); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    converterFormPoundTF.setText("0");
    converterFormKgTF.setText("0");

    LinearLayout vBox3 = new LinearLayout(this);
    vBox3.setOrientation(LinearLayout.VERTICAL);

    TextView topLabel3 = new TextView(this);
    topLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    topLabel3.setText(RunCalcLabel.getText("FOOT_TIP",userLang) + " - " + RunCalcLabel.getText("CM_TIP",userLang) + " ");
    
    final EditText converterFormFootTF = new EditText(this);
    converterFormFootTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormFootTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormFootTF.setFilters(filterArray1);
    
    converterFormFootCmDashLabel = new TextView(this);
    converterFormFootCmDashLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormFootCmDashLabel.setText(" - ");
    
    final EditText converterFormCmTF = new EditText(this);
    converterFormCmTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormCmTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormCmTF.setFilters(filterArray1);
    
    vBox3.addView(topLabel3);    
    vBox3.addView(converterFormFootTF);    
    vBox3.addView(converterFormFootCmDashLabel);    
    vBox3.addView(converterFormCmTF);    
    
    converterFormFootTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormFootTF)) convertMeasures(converterFormFootTF,converterFormCmTF,FOOT_TO_CM); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    converterFormCmTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		// 0.0328 approximates 1 / FOOT_TO_CM (1 / 30.48 ≈ 0.03281). It carries one fewer
    		// significant digit, so a foot-to-cm-to-foot round trip can shift slightly; 1 ft gives
    		// 30.48 cm, which gives 0.9997 ft.
    		if (validateTextFieldDecimal(converterFormCmTF)) convertMeasures(converterFormCmTF,converterFormFootTF,0.0328); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    converterFormFootTF.setText("0");
    converterFormCmTF.setText("0");

    LinearLayout vBox4 = new LinearLayout(this);
    vBox4.setOrientation(LinearLayout.VERTICAL);
    
    TextView tempTextView9 = new TextView(this);
    tempTextView9.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView9.setText(RunCalcLabel.getText("YARD_TIP",userLang) + " - " + RunCalcLabel.getText("METER_TIP",userLang) + " ");
    
    tempTextView9.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

    final EditText converterFormYardTF = new EditText(this);
    converterFormYardTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormYardTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormYardTF.setFilters(filterArray1);
    
    TextView tempTextView10 = new TextView(this);
    tempTextView10.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView10.setText(" - ");
    
    final EditText converterFormMeterTF = new EditText(this);
    converterFormMeterTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormMeterTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormMeterTF.setFilters(filterArray1);
    
    vBox4.addView(tempTextView9);    
    vBox4.addView(converterFormYardTF);    
    vBox4.addView(tempTextView10);    
    vBox4.addView(converterFormMeterTF);    

    converterFormYardTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormYardTF)) convertMeasures(converterFormYardTF,converterFormMeterTF,YARD_TO_METER); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    converterFormMeterTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		// 1.0936 is the inverse of YARD_TO_METER: 1 / 0.9144 ≈ 1.0936.
    		if (validateTextFieldDecimal(converterFormMeterTF)) convertMeasures(converterFormMeterTF,converterFormYardTF,1.0936); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    converterFormYardTF.setText("0");
    converterFormMeterTF.setText("0");

    LinearLayout vBox5 = new LinearLayout(this);
    vBox5.setOrientation(LinearLayout.VERTICAL);
    
    TextView tempTextView11 = new TextView(this);
    tempTextView11.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView11.setText(RunCalcLabel.getText("FAHRENHEIT_CELSIUS_TIP",userLang) + " ");
    
    tempTextView11.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

    final EditText converterFormFahrenheitTF = new EditText(this);
    converterFormFahrenheitTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    // TYPE_NUMBER_FLAG_SIGNED is added only to the two temperature fields, so they alone accept a
    // minus sign for readings below zero.
    converterFormFahrenheitTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL+InputType.TYPE_NUMBER_FLAG_SIGNED);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormFahrenheitTF.setFilters(filterArray1);
    
    TextView tempTextView12 = new TextView(this);
    tempTextView12.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    tempTextView12.setText(" - ");
    
    final EditText converterFormCelsiusTF = new EditText(this);
    converterFormCelsiusTF.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    converterFormCelsiusTF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL+InputType.TYPE_NUMBER_FLAG_SIGNED);
    filterArray1[0] = new InputFilter.LengthFilter(10);
    converterFormCelsiusTF.setFilters(filterArray1);
    
    vBox5.addView(tempTextView11);    
    vBox5.addView(converterFormFahrenheitTF);    
    vBox5.addView(tempTextView12);    
    vBox5.addView(converterFormCelsiusTF);    

    converterFormFahrenheitTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		// Temperature goes through the same multiply-only convertMeasures path as the other
    		// units. 1.8 and FAHRENHEIT_TO_CELSIUS are inverses: 1 / 0.5556 ≈ 1.8.
    		if (validateTextFieldDecimal(converterFormFahrenheitTF)) convertMeasures(converterFormFahrenheitTF,converterFormCelsiusTF,FAHRENHEIT_TO_CELSIUS); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});

    converterFormCelsiusTF.addTextChangedListener(new TextWatcher() { 
    	public void afterTextChanged(Editable s) 
    		{
    		if (validateTextFieldDecimal(converterFormCelsiusTF)) convertMeasures(converterFormCelsiusTF,converterFormFahrenheitTF,1.8); 
    		}
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	public void onTextChanged(CharSequence s, int start, int before, int count) {}
    	});
    
    // Fahrenheit starts at "32" and Celsius at "0". The Celsius call runs last, so its watcher's
    // conversion decides what the Fahrenheit field finally shows.
    converterFormFahrenheitTF.setText("32");
    converterFormCelsiusTF.setText("0");
    
    
    // The order of addView sets the on-screen order: back button first, then distance, pace,
    // weight, length, yard and temperature sections.
    outerVBox.addView(CMD_BACK);
    outerVBox.addView(vBox);
    outerVBox.addView(vBox1);
    outerVBox.addView(vBox2);
    outerVBox.addView(vBox3);
    outerVBox.addView(vBox4);
    outerVBox.addView(vBox5);

    // The currency section exists only for a positive rate. That also keeps 1.0 / userExchangeRate
    // below from dividing by zero or flipping sign.
    if (userExchangeRate > 0)
      {
      LinearLayout vBox6 = new LinearLayout(this);
      vBox6.setOrientation(LinearLayout.VERTICAL);
      
      TextView topLabel6 = new TextView(this);
      topLabel6.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
      
      // The label shows the raw rate through Double.toString. For example, a rate of 4.0 is shown
      // as "(4.0)".
      topLabel6.setText(RunCalcLabel.getText("CURRENCY_TIP",userLang) + " A - " + RunCalcLabel.getText("CURRENCY_TIP",userLang) + " B" + " (" + Double.toString(userExchangeRate) + ")");    
      
      final EditText converterFormCurrency1TF = new EditText(this);
      converterFormCurrency1TF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
      filterArray1[0] = new InputFilter.LengthFilter(10);
      converterFormCurrency1TF.setFilters(filterArray1);
      
      TextView tempTextView6 = new TextView(this);
      tempTextView6.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
      tempTextView6.setText(" - ");
      
      final EditText converterFormCurrency2TF = new EditText(this);
      converterFormCurrency2TF.setInputType(InputType.TYPE_CLASS_NUMBER+InputType.TYPE_NUMBER_FLAG_DECIMAL);
      filterArray1[0] = new InputFilter.LengthFilter(10);
      converterFormCurrency2TF.setFilters(filterArray1);
      
      vBox6.addView(topLabel6);
      vBox6.addView(converterFormCurrency1TF);    
      vBox6.addView(tempTextView6);    
      vBox6.addView(converterFormCurrency2TF);    

      converterFormCurrency1TF.addTextChangedListener(new TextWatcher() { 
      	public void afterTextChanged(Editable s) 
      		{
      		// Field A converts to B by dividing by the rate, and B converts to A by multiplying.
      		// With rate 4.0, 8 in A becomes 2 in B, and 2 in B becomes 8 in A.
      		if (validateTextFieldDecimal(converterFormCurrency1TF)) convertMeasures(converterFormCurrency1TF,converterFormCurrency2TF,1.0/userExchangeRate); 
      		}
      	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      	public void onTextChanged(CharSequence s, int start, int before, int count) {}
      	});

      converterFormCurrency2TF.addTextChangedListener(new TextWatcher() { 
      	public void afterTextChanged(Editable s) 
      		{
      		if (validateTextFieldDecimal(converterFormCurrency2TF)) convertMeasures(converterFormCurrency2TF,converterFormCurrency1TF,userExchangeRate); 
      		}
      	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      	public void onTextChanged(CharSequence s, int start, int before, int count) {}
      	});
      
      converterFormCurrency1TF.setText("0");
      converterFormCurrency2TF.setText("0");
      outerVBox.addView(vBox6);
      }

    // The two time labels and the Handler are created only when a zone difference is set.
    // Otherwise the static labels and handler keep whatever they held before, possibly null, so
    // code using them must check.
    if (userTimeZoneDiff != 0)
      {
      converterFormTimeCurrentLabel = new TextView(this);
      converterFormTimeCurrentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);            
      converterFormTimeCurrentLabel.setText(RunCalcLabel.getText("TIME_CURRENT_LABEL",userLang));
      
      converterFormTimeOtherZoneLabel = new TextView(this);
      converterFormTimeOtherZoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);            
      converterFormTimeOtherZoneLabel.setText(RunCalcLabel.getText("TIME_OTHER_ZONE_LABEL",userLang));
      
      outerVBox.addView(converterFormTimeCurrentLabel);
      outerVBox.addView(converterFormTimeOtherZoneLabel);
      handler = new Handler();
       }
       
    // The content view is set only after every section is built, so the screen appears complete.
    setContentView(scr);
  }

	private void dictionaryFormShow() {
		ScrollView sv = new ScrollView(this);
		LinearLayout dictionaryForm = new LinearLayout(this);
	    dictionaryForm.setOrientation(LinearLayout.VERTICAL);
	    sv.addView(dictionaryForm);
	    
	    int userLangNum = getLangCode(userLang);
	    int j = 0;
	    //List 12 available dictionaries
	    for (int i = 0; i <= 5; i++) {
	    	// Once i reaches the user's own language, j shifts every later symbol up by one, so
	    	// the user's language never pairs with itself. With userLangNum 2, i runs over symbols
	    	// 0, 1, 3, 4, 5, 6.
	    	if (i == userLangNum) j = 1;
	    	translationArray[i * 2] = RunCalc.getLangSymbol(i + j) + " - " + userLang;
	    	translationArray[i * 2 + 1] = RunCalc.userLang + " - " + RunCalc.getLangSymbol(i + j);
	    }
		
		LinearLayout dictionaryFormLanguages = new LinearLayout(this);	
		dictionaryFormLanguages.setOrientation(LinearLayout.HORIZONTAL);
		TextView dictionaryFormLanguagesLabel = new TextView(this);
		dictionaryFormLanguagesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		dictionaryFormLanguagesLabel.setText(RunCalcLabel.getText("DICTIONARY_LANGUAGES", RunCalc.userLang) + " ");
		
		dictionaryFormLanguagesCG = new Spinner(this);
		ArrayAdapter<String> dictionaryFormLanguagesAS = new ArrayAdapter<String>(this, R.layout.runcalc_spinner, translationArray);
		dictionaryFormLanguagesAS.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
		dictionaryFormLanguagesCG.setAdapter(dictionaryFormLanguagesAS);
        try {
        	// A fresh buffer each time the form opens, so an older read never leaks into this
        	// parse.
        	sb = new StringBuffer(); 
        	FileInputStream fis = openFileInput("RunCalcSettingsTranslation");
        	while ((chars = fis.read()) != -1) sb.append((char) chars);
        	fis.close();
        } catch (Exception e) {}

        if (sb.length() > 0) {
        	// Anything that is not a number falls back to the first pair.
        	try {userTranslation = Integer.parseInt(sb.toString());} catch (Exception e) {userTranslation = 0;}
        }
        
        // This must be in 0..11, the range of translationArray.
        dictionaryFormLanguagesCG.setSelection(userTranslation);
        dictionaryFormLanguages.addView(dictionaryFormLanguagesLabel);
        dictionaryFormLanguages.addView(dictionaryFormLanguagesCG);

	    dictionaryFormLanguagesCG.setOnItemSelectedListener(new OnItemSelectedListener() {
	    	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	    		translate();
	            try {
	            	// The old file is removed first, so the new digits replace the old value
	            	// rather than following it.
	            	getApplicationContext().deleteFile("RunCalcSettingsTranslation");
	            	// The chosen index is saved so the same language pair is preselected when the
	            	// form opens next time.
	            	userTranslation = position;
					FileOutputStream fos = openFileOutput("RunCalcSettingsTranslation", Context.MODE_PRIVATE);
					String s = Integer.toString(userTranslation);
					fos.write(s.getBytes());
					fos.close();
	            } catch (Exception e) {}
	    	}
	        public void onNothingSelected(AdapterView<?> parent) {}
	    });
	    
	 	LinearLayout dictionaryFormWordLayout = new LinearLayout(this);
	    dictionaryFormWordLayout.setOrientation(LinearLayout.HORIZONTAL);
	    TextView dictionaryFormWordLabel = new TextView(this);
	    dictionaryFormWordLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	    dictionaryFormWordLabel.setText(RunCalcLabel.getText("DICTIONARY_WORD_TIP", RunCalc.userLang) + " ");
	    
	    dictionaryFormWordTF = new EditText(this);
        dictionaryFormWordTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	    dictionaryFormWordTF.setInputType(InputType.TYPE_CLASS_TEXT);
	    // This gives room for about 12 characters at the current text size.
	    dictionaryFormWordTF.setWidth(charWidth * 12);
	    // Words longer than 15 characters cannot be typed.
	    filterArray1[0] = new InputFilter.LengthFilter(15);
	    dictionaryFormWordTF.setFilters(filterArray1);
	
	    dictionaryFormWordTF.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The translation is redone on every edit, so the label always matches the current
				// word.
				translate();
			}	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {			}
		});
	
	    dictionaryFormWordLayout.addView(dictionaryFormWordLabel);
	    dictionaryFormWordLayout.addView(dictionaryFormWordTF);
	    dictionaryFormTranslationLabel = new TextView(this);
		dictionaryFormTranslationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		
		dictionaryForm.addView(dictionaryFormLanguages);
		dictionaryForm.addView(dictionaryFormWordLayout);
		dictionaryForm.addView(CMD_BACK);
		dictionaryForm.addView(dictionaryFormTranslationLabel);
		setContentView(sv);		
	}

    /**
     * Builds the GPS settings form in code, one horizontal row per setting, in a fixed display
     * order. The EditText and Spinner fields are static and are reassigned on every call, so other
     * code reading them always gets the views from the most recent form. filterArray1 to
     * filterArray11 must already be allocated with at least one slot, because each row overwrites
     * slot 0 with its own length limit.
     */
    private void gpsFormShow() {
        ScrollView   mainDT = new ScrollView(this);
        LinearLayout gpsFormML = new LinearLayout(this);
        gpsFormML.setOrientation(LinearLayout.VERTICAL);
        mainDT.addView(gpsFormML);

        //countdown
        LinearLayout gpsFormCountdownML = new LinearLayout(this);
        gpsFormCountdownML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormCountdownTV = new TextView(this);
        gpsFormCountdownTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormCountdownTV.setText(RunCalcLabel.getText("GPS_COUNTDOWN", userLang) + " ");
        gpsFormCountdownCG = new Spinner(this);
        // The countdown choices come from countdownArray, which has six slots. The adapter shows
        // whatever strings are in that array when the form is built.
        ArrayAdapter<String> countdownCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, countdownArray);
        countdownCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormCountdownCG.setAdapter(countdownCGA);
        gpsFormCountdownML.addView(gpsFormCountdownTV);
        gpsFormCountdownML.addView(gpsFormCountdownCG);

        //Autostop
        LinearLayout gpsFormAutostopML = new LinearLayout(this);
        gpsFormAutostopML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormAutostopTV = new TextView(this);
        gpsFormAutostopTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormAutostopTV.setText("Autostop ");
        gpsFormAutostopCG = new Spinner(this);
        // Autostop and course order both use confirmArray, so changing that array changes the
        // options of both spinners.
        ArrayAdapter<String> autostopCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, confirmArray);
        autostopCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormAutostopCG.setAdapter(autostopCGA);
        gpsFormAutostopML.addView(gpsFormAutostopTV);
        gpsFormAutostopML.addView(gpsFormAutostopCG);

        //distance correction
        LinearLayout gpsFormDistCorrectionML = new LinearLayout(this);
        gpsFormDistCorrectionML.setOrientation(LinearLayout.HORIZONTAL);
        gpsFormDistCorrectionML.setFocusableInTouchMode(true);
        TextView gpsFormDistCorrectionTV = new TextView(this);
        gpsFormDistCorrectionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDistCorrectionTV.setText(RunCalcLabel.getText("DISTANCE_TIP", userLang) + " GPS (+/- %) ");
        gpsFormDistCorrectionTF = new EditText(this);
        gpsFormDistCorrectionTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDistCorrectionTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // The width is 2 characters of slack plus 1 per allowed character, so here it is 5
        // character widths for a 3-character limit. The other rows follow the same rule with their
        // own limits.
        gpsFormDistCorrectionTF.setWidth(charWidth * 2 + charWidth * 3);
        // Three characters are enough for signed values from -99 to 999, for example "-10" or
        // "100". The same limit applies to the other signed integer rows below.
        filterArray1[0] = new InputFilter.LengthFilter(3);
        gpsFormDistCorrectionTF.setFilters(filterArray1);
        gpsFormDistCorrectionML.addView(gpsFormDistCorrectionTV);
        gpsFormDistCorrectionML.addView(gpsFormDistCorrectionTF);

        //ultra distance correction
        LinearLayout gpsFormDistUltraCorrectionML = new LinearLayout(this);
        gpsFormDistUltraCorrectionML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormDistUltraCorrectionTV = new TextView(this);
        gpsFormDistUltraCorrectionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDistUltraCorrectionTV.setText(RunCalcLabel.getText("DISTANCE_TIP", userLang) + " ultra (+/- %) ");
        gpsFormDistUltraCorrectionTF = new EditText(this);
        gpsFormDistUltraCorrectionTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDistUltraCorrectionTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormDistUltraCorrectionTF.setWidth(charWidth * 2 + charWidth * 3);
        filterArray2[0] = new InputFilter.LengthFilter(3);
        gpsFormDistUltraCorrectionTF.setFilters(filterArray2);
        gpsFormDistUltraCorrectionML.addView(gpsFormDistUltraCorrectionTV);
        gpsFormDistUltraCorrectionML.addView(gpsFormDistUltraCorrectionTF);

        //undulation
        LinearLayout gpsFormUndulationML = new LinearLayout(this);
        gpsFormUndulationML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormUndulationTV = new TextView(this);
        gpsFormUndulationTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormUndulationTV.setText(RunCalcLabel.getText("GPS_UNDULATION_TIP", userLang) + " (m) ");
        gpsFormUndulationTF = new EditText(this);
        gpsFormUndulationTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormUndulationTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormUndulationTF.setWidth(charWidth * 2 + charWidth * 3);
        filterArray3[0] = new InputFilter.LengthFilter(3);
        gpsFormUndulationTF.setFilters(filterArray3);
        gpsFormUndulationML.addView(gpsFormUndulationTV);
        gpsFormUndulationML.addView(gpsFormUndulationTF);

        //declination
        LinearLayout gpsFormDeclinationML = new LinearLayout(this);
        gpsFormDeclinationML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormDeclinationTV = new TextView(this);
        gpsFormDeclinationTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDeclinationTV.setText(RunCalcLabel.getText("GPS_DECLINATION_TIP", userLang) + " (°) ");
        gpsFormDeclinationTF = new EditText(this);
        gpsFormDeclinationTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormDeclinationTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormDeclinationTF.setWidth(charWidth * 2 + charWidth * 3);
        filterArray4[0] = new InputFilter.LengthFilter(3);
        gpsFormDeclinationTF.setFilters(filterArray4);
        gpsFormDeclinationML.addView(gpsFormDeclinationTV);
        gpsFormDeclinationML.addView(gpsFormDeclinationTF);

        //time zone
        LinearLayout gpsFormTimeZoneML = new LinearLayout(this);
        gpsFormTimeZoneML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormTimeZoneTV = new TextView(this);
        gpsFormTimeZoneTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormTimeZoneTV.setText("UTC (+/-) ");
        gpsFormTimeZoneTF = new EditText(this);
        gpsFormTimeZoneTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormTimeZoneTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormTimeZoneTF.setWidth(charWidth * 2 + charWidth * 3);
        filterArray5[0] = new InputFilter.LengthFilter(3);
        gpsFormTimeZoneTF.setFilters(filterArray5);
        gpsFormTimeZoneML.addView(gpsFormTimeZoneTV);
        gpsFormTimeZoneML.addView(gpsFormTimeZoneTF);

        //panoruna correction
        LinearLayout gpsFormPanorunaCorrectionML = new LinearLayout(this);
        gpsFormPanorunaCorrectionML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormPanorunaCorrectionTV = new TextView(this);
        gpsFormPanorunaCorrectionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaCorrectionTV.setText("Panoruna (+/- %) ");
        gpsFormPanorunaCorrectionTF = new EditText(this);
        gpsFormPanorunaCorrectionTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaCorrectionTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormPanorunaCorrectionTF.setWidth(charWidth * 2 + charWidth * 3);
        filterArray6[0] = new InputFilter.LengthFilter(3);
        gpsFormPanorunaCorrectionTF.setFilters(filterArray6);
        gpsFormPanorunaCorrectionML.addView(gpsFormPanorunaCorrectionTV);
        gpsFormPanorunaCorrectionML.addView(gpsFormPanorunaCorrectionTF);

        //resolution
        LinearLayout gpsFormPanorunaResolutionML = new LinearLayout(this);
        gpsFormPanorunaResolutionML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormPanorunaResolutionTV = new TextView(this);
        gpsFormPanorunaResolutionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaResolutionTV.setText(RunCalcLabel.getText("GPS_RESOLUTION_TIP", userLang) + " ");
        gpsFormPanorunaResolutionCG = new Spinner(this);
        // Unlike the other spinners, this one is backed by the mutable arrayResolution list, which
        // the reset button clears and reloads.
        ArrayAdapter<String> panorunaResolutionCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, arrayResolution);
        panorunaResolutionCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormPanorunaResolutionCG.setAdapter(panorunaResolutionCGA);
        gpsFormPanorunaResolutionML.addView(gpsFormPanorunaResolutionTV);
        gpsFormPanorunaResolutionML.addView(gpsFormPanorunaResolutionCG);

        //shapes
        LinearLayout gpsFormPanorunaShapesML = new LinearLayout(this);
        gpsFormPanorunaShapesML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormPanorunaShapesTV = new TextView(this);
        gpsFormPanorunaShapesTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaShapesTV.setText(RunCalcLabel.getText("GPS_SHAPES_TIP", userLang) + " ");
        gpsFormPanorunaShapesCG = new Spinner(this);
        ArrayAdapter<String> panorunaShapesCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, panorunaShapesArray);
        panorunaShapesCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormPanorunaShapesCG.setAdapter(panorunaShapesCGA);
        gpsFormPanorunaShapesML.addView(gpsFormPanorunaShapesTV);
        gpsFormPanorunaShapesML.addView(gpsFormPanorunaShapesCG);

        //panoruna background
        LinearLayout gpsFormPanorunaBackgroundML = new LinearLayout(this);
        gpsFormPanorunaBackgroundML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormPanorunaBackgroundTV = new TextView(this);
        gpsFormPanorunaBackgroundTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaBackgroundTV.setText("Panoruna [^^^] ");
        gpsFormPanorunaBackgroundTF = new EditText(this);
        gpsFormPanorunaBackgroundTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPanorunaBackgroundTF.setInputType(InputType.TYPE_CLASS_TEXT);
        // This is a free-text field of up to 30 characters, shown 12 character widths wide, so
        // longer input scrolls inside the field.
        gpsFormPanorunaBackgroundTF.setWidth(charWidth * 2 + charWidth * 10);
        filterArray7[0] = new InputFilter.LengthFilter(30);
        gpsFormPanorunaBackgroundTF.setFilters(filterArray7);
        gpsFormPanorunaBackgroundML.addView(gpsFormPanorunaBackgroundTV);
        gpsFormPanorunaBackgroundML.addView(gpsFormPanorunaBackgroundTF);

        //polskie góry
        LinearLayout gpsFormPolskieGoryML = new LinearLayout(this);
        gpsFormPolskieGoryML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormPolskieGoryTV = new TextView(this);
        gpsFormPolskieGoryTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPolskieGoryTV.setText("Polskie Góry ");
        gpsFormPolskieGoryTF = new EditText(this);
        gpsFormPolskieGoryTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormPolskieGoryTF.setInputType(InputType.TYPE_CLASS_TEXT);
        gpsFormPolskieGoryTF.setWidth(charWidth * 2 + charWidth * 5);
        // This field takes free text of up to 5 characters.
        filterArray8[0] = new InputFilter.LengthFilter(5);
        gpsFormPolskieGoryTF.setFilters(filterArray8);
        gpsFormPolskieGoryML.addView(gpsFormPolskieGoryTV);
        gpsFormPolskieGoryML.addView(gpsFormPolskieGoryTF);

        //map rotate
        LinearLayout gpsFormMapRotationML = new LinearLayout(this);
        gpsFormMapRotationML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormMapRotationTV = new TextView(this);
        gpsFormMapRotationTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormMapRotationTV.setText(RunCalcLabel.getText("GPS_MAP_ROTATION_TIP", userLang) + " ");
        gpsFormMapRotationCG = new Spinner(this);
        ArrayAdapter<String> mapRotationCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, mapRotationArray);
        mapRotationCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormMapRotationCG.setAdapter(mapRotationCGA);
        gpsFormMapRotationML.addView(gpsFormMapRotationTV);
        gpsFormMapRotationML.addView(gpsFormMapRotationCG);

        //course order
        LinearLayout gpsFormCourseOrderML = new LinearLayout(this);
        gpsFormCourseOrderML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormCourseOrderTV = new TextView(this);
        gpsFormCourseOrderTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormCourseOrderTV.setText(RunCalcLabel.getText("COURSE_ORDER_TIP", userLang) + " ");
        gpsFormCourseOrderCG = new Spinner(this);
        ArrayAdapter<String> courseOrderCGA = new ArrayAdapter<>(this, R.layout.runcalc_spinner, confirmArray);
        courseOrderCGA.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
        gpsFormCourseOrderCG.setAdapter(courseOrderCGA);
        gpsFormCourseOrderML.addView(gpsFormCourseOrderTV);
        gpsFormCourseOrderML.addView(gpsFormCourseOrderCG);

        //simulation
        gpsFormSimulationLabel = new TextView(this);
        // The simulation heading uses descTextSize instead of textSize so that it stands apart
        // from the rows beneath it.
        gpsFormSimulationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
        gpsFormSimulationLabel.setText(RunCalcLabel.getText("SIMULATION", userLang));
        LinearLayout gpsFormSimulationLatitudeML = new LinearLayout(this);
        gpsFormSimulationLatitudeML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormSimulationLatitudeTV = new TextView(this);
        gpsFormSimulationLatitudeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormSimulationLatitudeTV.setText("Latitude ");
        gpsFormSimulationLatitudeTF = new EditText(this);
        gpsFormSimulationLatitudeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Latitude and longitude accept a sign and a decimal point, and up to 10 characters, for
        // example "-52.123456".
        gpsFormSimulationLatitudeTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        gpsFormSimulationLatitudeTF.setWidth(charWidth * 2 + charWidth * 10);
        filterArray9[0] = new InputFilter.LengthFilter(10);
        gpsFormSimulationLatitudeTF.setFilters(filterArray9);
        gpsFormSimulationLatitudeML.addView(gpsFormSimulationLatitudeTV);
        gpsFormSimulationLatitudeML.addView(gpsFormSimulationLatitudeTF);
        LinearLayout gpsFormSimulationLongitudeML = new LinearLayout(this);
        gpsFormSimulationLongitudeML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormSimulationLongitudeTV = new TextView(this);
        gpsFormSimulationLongitudeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormSimulationLongitudeTV.setText("Longitude ");
        gpsFormSimulationLongitudeTF = new EditText(this);
        gpsFormSimulationLongitudeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormSimulationLongitudeTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        gpsFormSimulationLongitudeTF.setWidth(charWidth * 2 + charWidth * 10);
        filterArray10[0] = new InputFilter.LengthFilter(10);
        gpsFormSimulationLongitudeTF.setFilters(filterArray10);
        gpsFormSimulationLongitudeML.addView(gpsFormSimulationLongitudeTV);
        gpsFormSimulationLongitudeML.addView(gpsFormSimulationLongitudeTF);
        LinearLayout gpsFormSimulationAltitudeML = new LinearLayout(this);
        gpsFormSimulationAltitudeML.setOrientation(LinearLayout.HORIZONTAL);
        TextView gpsFormSimulationAltitudeTV = new TextView(this);
        gpsFormSimulationAltitudeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        gpsFormSimulationAltitudeTV.setText("Altitude ");
        gpsFormSimulationAltitudeTF = new EditText(this);
        gpsFormSimulationAltitudeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Altitude accepts signed whole numbers only, up to 5 characters, for example "-1234" or
        // "12345".
        gpsFormSimulationAltitudeTF.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        gpsFormSimulationAltitudeTF.setWidth(charWidth * 2 + charWidth * 5);
        filterArray11[0] = new InputFilter.LengthFilter(5);
        gpsFormSimulationAltitudeTF.setFilters(filterArray11);
        gpsFormSimulationAltitudeML.addView(gpsFormSimulationAltitudeTV);
        gpsFormSimulationAltitudeML.addView(gpsFormSimulationAltitudeTF);

        // A new listener is set every time the form is shown and replaces the previous one. It
        // clears only the simulation fields and the stored resolution list; other settings are
        // left as they are.
        CMD_RESET.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gpsFormSimulationLatitudeTF.setText("");
                gpsFormSimulationLongitudeTF.setText("");
                gpsFormSimulationAltitudeTF.setText("");
                // If there is no file to delete, deleteFile just returns false. The catch only
                // swallows unexpected exceptions, so the reset still goes ahead.
                try {
                    getApplicationContext().deleteFile("RunCalcResolutionList");
                } catch (Exception e) {

                }
                // The resolution adapter was built on this same list object, so it has to be
                // cleared in place before reloading. Replacing the list would leave the spinner
                // showing the old entries.
                arrayResolution.clear();
                RunCalc.loadArrayResolution(getApplicationContext());
                // The selection is reset only after the reload, so index 0 refers to the freshly
                // loaded first entry.
                gpsFormPanorunaResolutionCG.setSelection(0);
            }

        });

        // The offset comes from the stopwatch's current coordinate strings, not from the
        // simulation fields on this form.
        CMD_TIME_ZONE.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The lookup returns seconds, and the integer division turns them into whole
                // hours, truncated toward zero. For example, 19800 s gives 5 rather than 5.5, and
                // -12600 s gives -3. A failed lookup returns 0, so the field then shows "0", which
                // cannot be told apart from a real UTC offset.
                int timeZoneInt = getTimeZone(RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString),
                        RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString),
                        getApplicationContext()) / 3600;
                gpsFormTimeZoneTF.setText(Integer.toString(timeZoneInt));
                playClick(getApplicationContext());
            }

        });

        gpsFormML.addView(gpsFormCountdownML);
        gpsFormML.addView(gpsFormAutostopML);
        gpsFormML.addView(gpsFormDistCorrectionML);
        gpsFormML.addView(gpsFormDistUltraCorrectionML);
        gpsFormML.addView(gpsFormUndulationML);
        gpsFormML.addView(gpsFormDeclinationML);
        // The time-zone lookup button only appears for authorised users. The UTC field itself
        // stays editable either way.
        if (RunCalc.userAuth) gpsFormML.addView(CMD_TIME_ZONE);
        gpsFormML.addView(gpsFormTimeZoneML);
        gpsFormML.addView(gpsFormPanorunaCorrectionML);
        gpsFormML.addView(gpsFormPanorunaResolutionML);
        gpsFormML.addView(gpsFormPanorunaShapesML);
        gpsFormML.addView(gpsFormPanorunaBackgroundML);
        gpsFormML.addView(gpsFormPolskieGoryML);
        gpsFormML.addView(gpsFormMapRotationML);
        gpsFormML.addView(gpsFormCourseOrderML);
        gpsFormML.addView(gpsFormSimulationLabel);
        gpsFormML.addView(gpsFormSimulationLatitudeML);
        gpsFormML.addView(gpsFormSimulationLongitudeML);
        gpsFormML.addView(gpsFormSimulationAltitudeML);
        gpsFormML.addView(CMD_RESET);
        gpsFormML.addView(CMD_BACK);

        // This runs after every EditText and Spinner above has been created and assigned to its
        // static field, so the saved settings have somewhere to go. Moving it earlier would leave
        // it filling views that are about to be replaced.
        RunCalc.readGPSSettings(getApplicationContext());
        // The whole form goes into a ScrollView because this many rows can be taller than the
        // screen.
        setContentView(mainDT);
    }

    // Returns the UTC offset in seconds for the given coordinates, or 0 when the lookup fails
    int getTimeZone(double lat, double lng, Context context) {
        // Seconds since the epoch, matching the units the timestamp parameter is built from.
        Long timestamp = System.currentTimeMillis() / 1000;
        // The query has the form "location=<lat>,<lng>&timestamp=<seconds>". Double.toString may
        // produce exponent notation for very small values, such as 1.0E-5, and that text is sent
        // as it stands.
        String params = "location=" + Double.toString(lat) +","+ Double.toString(lng) + "&timestamp=" + timestamp;
        String resultString;
        try {
            RunCalcTimeZone runCalcTimeZone = new RunCalcTimeZone();
            // Waits at most 5000 ms for the lookup. A timeout, an interruption, a failed task or
            // an unparsable result all land in the catch below, so the caller never sees an
            // exception.
            resultString = runCalcTimeZone.execute(params).get(5000, TimeUnit.MILLISECONDS);
            // The cast drops any fractional part of the parsed value, and parseDouble also accepts
            // forms such as "3600.0". An empty or non-numeric result throws here and is turned
            // into 0.
            return ((int) Double.parseDouble(resultString));
        } catch (Exception e) {
            return 0;
        }
    }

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
         return RunCalcLabel.getText("ALERT_CONNECTION_PROBLEM",userLang);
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
         return RunCalcLabel.getText("ALERT_CONNECTION_PROBLEM",userLang);
      }
   }

	protected void sendLap(boolean isLap, String operation) {
		String data = "";
		int position = 0;
		try {
			// MAIN REQUEST - set post data and push it to RunCalcNetworkTask class
			if (isLap == false && operation.equals("D")) {
				data = "operation=D" + "&lang=" + userLang + "&rcid=" + userRCID + "&password=" + pwdEnc(userPassword) + "&publishing=" + userPublishing + "&name=" + "&count=" + "&time=" + "&distance=" + "&number=" + "&version=" + userRunCalcVersion;
			} else if (isLap == false && operation.equals("C")) {
				data = "operation=C" + "&lang=" + userLang + "&rcid=" + userRCID + "&password=" + pwdEnc(userPassword) + "&name=" + "&count=" + "&time=" + "&distance=" + "&number=" + "&version=" + userRunCalcVersion;
			} else if (isLap == false && operation.equals("R")) {
				data = "operation=R" + "&lang=" + userLang + "&rcid=" + userRCID + "&password=" + pwdEnc(userPassword) + "&name=" + "&count=" + "&time=" + "&distance=" + "&number=" + "&version=" + userRunCalcVersion;
			} else if (isLap == false && operation.equals("I")) {
				data = "operation=I" + "&lang=" + userLang + "&rcid=" + userRCID + "&password=" + pwdEnc(userPassword) + "&name=" + "&count=" + "&time=" + "&distance=" + "&number=" + "&run=" + Integer.toString(runId) + "&version=" + userRunCalcVersion;
			} else if (isLap == false && operation.equals("M")) {
				data = "operation=M" + "&lang=" + userLang + "&rcid=" + userRCID + "&password=" + pwdEnc(userPassword) + "&name=" + "&count=" + "&time=" + "&distance=" + "&number=" + "&map=" + Integer.toString(mapId) + "&version=" + userRunCalcVersion;
			} else if (isLap == false && operation.equals("P")) {
				data = "operation=P" + "&lang=" + userLang + "&rcid=" + userRCID + "&password=" + pwdEnc(userPassword) + "&name=" + "&count=" + "&time=" + "&distance=" + "&number=" + "&version=" + userRunCalcVersion;
			} else if (isLap == false && operation.equals("W")) {
				data = "operation=W" + "&lang=" + userLang + "&rcid=" + userRCID + "&password=" + pwdEnc(userPassword) + "&name=" + "&count=" + "&time=" + "&distance=" + "&number=" + "&version=" + userRunCalcVersion;
			} else
				data = "";
			// The whole query string is passed to urlEncode after it is assembled.
			data = urlEncode(data);

			String response;
			// This blocks for at most 5000 ms. A timeout or a task failure throws and goes to the
			// outer catch, which clears the login state.
			response = new RunCalcNetworkTask().execute(new String[] { data }).get(5000, TimeUnit.MILLISECONDS);
			// handle the response of the chosen operation

			if (isLap == false && operation.equals("D")) {
				// A reply longer than 7 characters is taken as an error text. A shorter one must
				// parse as an int; otherwise parseInt throws and the outer catch reports it.
				if (response.trim().length() > 7)
					catchConnectionException(response);
				else {
					userId = Integer.parseInt(response);
					userAuth = true;
				}
			} else if (isLap == false && operation.equals("C")) {
				// substring(0, 5) and substring(0, 13) throw on a reply too short for them. The
				// outer catch then treats that as a connection problem.
				if (response.substring(0, 5).equals("java."))
					catchConnectionException(response);
				else {
					// These two replacements put back the accented letters in the localized reply
					// before it is shown.
					if (response.substring(0, 13).equals("Kod dostepu: "))
						response = "Kod dostępu: " + response.substring(13);

					if (response.substring(0, 6).equals("Codigo"))
						response = "Código" + response.substring(6);

					doAlert(response, true);
					String code = "";
					int colonIndex = response.indexOf(": ");
					if (colonIndex > 0)
						code = response.substring(colonIndex + 2);

					// The text after ": " is copied into the settings field only when it has
					// exactly 4 characters.
					if (code.length() == 4)
						settingsFormCodeTF.setText(code);
				}
			} else if (isLap == false && operation.equals("R")) {
				position = 0;
				entryListCounter = 0;
				data = "";
				// Tokens are split on "|" and only a token followed by "|" is handled, so text
				// after the last "|" is dropped. An empty token (two "|" in a row) leaves data
				// holding the previous token.
				while (position > -1) {
					position = response.indexOf("|");
					if (position > -1) {
						if (position > 0)
							data = response.substring(0, position);

						if (position + 1 < response.length())
							response = response.substring(position + 1);
						else
							response = "";
						// Only "number;name" items are kept, where the number has 1 to 4 digits
						// and the whole item is longer than 5 characters. For example, "12;Warsaw"
						// gives number 12 and name "Warsaw".
						if ((data.indexOf(";") > 0) && (data.indexOf(";") < 5) && (data.length() > 5))
							try {
								// The counter goes up before storing, so entries start at index 1
								// and index 0 is never filled. The alert shows how many entries
								// were counted.
								entryListCounter++;
								entryListNames[entryListCounter] = data.substring(data.indexOf(";") + 1);
								entryListNumbers[entryListCounter] = Integer.parseInt(data.substring(0, data.indexOf(";")));
							} catch (Exception ignored) {
							}
					}
				}
				doAlert(RunCalcLabel.getText("ALERT_ENTRIES", userLang) + Integer.toString(entryListCounter), true);
			} else if (isLap == false && operation.equals("I")) {
				position = 0;
				historyImportCounter = 0;
				String fileName = "Empty";
				historyType = "-1";
				FileOutputStream streamMain = openFileOutput("RunCalcImport", Context.MODE_PRIVATE);
				FileOutputStream streamD = openFileOutput("RunCalcImport", Context.MODE_PRIVATE);
				FileOutputStream streamN = openFileOutput("RunCalcImport", Context.MODE_PRIVATE);
				FileOutputStream streamC = openFileOutput("RunCalcImport", Context.MODE_PRIVATE);
				data = "";
				while (position > -1) {
					position = response.indexOf("|");
					if (position > -1) {
						if (position > 0)
							data = response.substring(0, position);

						if (position + 1 < response.length())
							response = response.substring(position + 1);
						else
							response = "";
						// the first item is the name of the imported file, its last character is the history type
						if (historyImportCounter == 0) {
							fileName = data;
							historyType = data.substring(data.length() - 1);
							try {
								if (historyType.equals("7") == false) {
									getApplicationContext().deleteFile(data);
									streamMain = openFileOutput(data, Context.MODE_PRIVATE);
								} else {
									getApplicationContext().deleteFile("RunCalcPeaks");
									streamMain = openFileOutput("RunCalcPeaks", Context.MODE_PRIVATE);
								}
							} catch (Exception ignored) {
							}
							try {
								if (historyType.equals("2") || historyType.equals("4") || historyType.equals("5") || historyType.equals("6")) {
									getApplicationContext().deleteFile("D" + data);
									streamD = openFileOutput("D" + data, Context.MODE_PRIVATE);
								}
							} catch (Exception ignored) {
							}

							try {
								if (historyType.equals("3")) {
									getApplicationContext().deleteFile("N" + data);
									streamN = openFileOutput("N" + data, Context.MODE_PRIVATE);
								}

							} catch (Exception ignored) {
							}
							try {
								if (historyType.equals("4") || historyType.equals("5") || historyType.equals("6")) {
									getApplicationContext().deleteFile("C" + data);
									streamC = openFileOutput("C" + data, Context.MODE_PRIVATE);
								}
							} catch (Exception ignored) {
							}

						} else if (fileName.length() == 22) {
							try {
								String line;
								int semicolon;

								// For every type except "7", the first ";" field goes to the main
								// file and the rest of the line is passed on. Type "7" keeps the
								// whole line.
								if (historyType.equals("7") == false) {
									line = "";
									semicolon = data.indexOf(";");
									if (semicolon == -1) {
										line = line + data + "\n";
									} else {
										line = line + data.substring(0, semicolon) + "\n";
									}

									if (semicolon + 1 < data.length())
										data = data.substring(semicolon + 1);
									else
										data = "";
								} else {
									line = data + "\n";
								}
								streamMain.write(line.getBytes());

								// Each block takes the next ";" field from what earlier blocks
								// left over. The order main, D, N, then D and C follows the field
								// order of the line.
								if (historyType.equals("2")) {
									line = "";
									semicolon = data.indexOf(";");
									if (semicolon == -1) {
										line = line + data;
									} else {
										line = line + data.substring(0, semicolon);
									}

									line = line + " - " + "\n";
									if (semicolon + 1 < data.length())
										data = data.substring(semicolon + 1);
									else
										data = "";
									streamD.write(line.getBytes());
								}

								if (historyType.equals("3")) {
									line = "";
									semicolon = data.indexOf(";");
									if (semicolon == -1) {
										line = line + data;
									} else {
										line = line + data.substring(0, semicolon);
									}

									line = line + "\n";
									if (semicolon + 1 < data.length())
										data = data.substring(semicolon + 1);
									else
										data = "";
									streamN.write(line.getBytes());
								}

								if (historyType.equals("4") || historyType.equals("5") || historyType.equals("6")) {
									line = "";
									semicolon = data.indexOf(";");
									if (semicolon == -1) {
										line = line + data;
									} else {
										line = line + data.substring(0, semicolon);
									}

									// D lines get " - " appended. C and N lines get only a
									// newline.
									line = line + " - " + "\n";
									if (semicolon + 1 < data.length())
										data = data.substring(semicolon + 1);
									else
										data = "";
									streamD.write(line.getBytes());

									line = "";
									semicolon = data.indexOf(";");
									if (semicolon == -1) {
										line = line + data;
									} else {
										line = line + data.substring(0, semicolon);
									}
									line = line + "\n";
									if (semicolon + 1 < data.length())
										data = data.substring(semicolon + 1);
									else
										data = "";
									streamC.write(line.getBytes());
								}

							} catch (Exception ignored) {
							}
						}
						historyImportCounter++;
					}
				}
				// Only the streams opened for this history type are closed, using the same type
				// tests that opened them.
				try {
					streamMain.close();
				} catch (Exception ignored) {
				}
				try {
					if (historyType.equals("2") || historyType.equals("4") || historyType.equals("5") || historyType.equals("6")) {
						streamD.close();
					}
				} catch (Exception ignored) {
				}
				try {
					if (historyType.equals("3")) {
						streamN.close();
					}
				} catch (Exception ignored) {
				}
				try {
					if (historyType.equals("4") || historyType.equals("5") || historyType.equals("6")) {
						streamC.close();
					}
				} catch (Exception ignored) {
				}
			} else if (isLap == false && operation.equals("M")) {
				position = 0;
				data = "";
				int counter = 0;
				while (position > -1) {
					try {
						position = response.indexOf("|");
						if (position > -1) {
							if (position > 0)
								data = response.substring(0, position);

							if (position + 1 < response.length())
								response = response.substring(position + 1);
							else
								response = "";

							// The five tokens fill the map form in this fixed order: file name, NW
							// latitude, NW longitude, SE latitude, SE longitude. Any further
							// tokens are ignored.
							if (++counter == 1)
								mapFormFileNameTF.setText(data);
							else if (counter == 2)
								mapFormNWLatitudeTF.setText(data);
							else if (counter == 3)
								mapFormNWLongitudeTF.setText(data);
							else if (counter == 4)
								mapFormSELatitudeTF.setText(data);
							else if (counter == 5)
								mapFormSELongitudeTF.setText(data);
						}
					} catch (Exception loopException) {
						catchConnectionException(loopException.toString());
						break;
					}
				}
			} else if (isLap == false && operation.equals("P")) {
				position = 0;
				data = "";
				String targetFile = "";
				int counter = 0;
				while (position > -1) {
					try {
						position = response.indexOf("|");
						if (position > -1) {
							if (position > 0)
								data = response.substring(0, position);

							if (position + 1 < response.length())
								response = response.substring(position + 1);
							else
								response = "";

							// Tokens map in order to the 10, 21 and 42 record files. A fourth or
							// later token has no case of its own, so it rewrites RunCalcPB42.
							if (++counter == 1)
								targetFile = "RunCalcPB10";
							else if (counter == 2)
								targetFile = "RunCalcPB21";
							else if (counter == 3)
								targetFile = "RunCalcPB42";

							// Each file is deleted and then written again, so it holds only the
							// latest token.
							try {
								getApplicationContext().deleteFile(targetFile);
								FileOutputStream output = openFileOutput(targetFile, Context.MODE_PRIVATE);
								output.write(data.getBytes());
								output.close();
							} catch (Exception ignored) {
							}
						}
					} catch (Exception loopException) {
						catchConnectionException(loopException.toString());
						break;
					}
				}
			} else if (isLap == false && operation.equals("W")) {
				position = 0;
				data = "";
				String targetFile = "";
				int counter = 0;
				while (position > -1) {
					try {
						position = response.indexOf("|");
						if (position > -1) {
							if (position > 0)
								data = response.substring(0, position);

							if (position + 1 < response.length())
								response = response.substring(position + 1);
							else
								response = "";

							// Twelve tokens come in pairs, time then description, for M10, M21,
							// M42, F10, F21 and F42. This order must match readWRFile. Tokens past
							// the twelfth rewrite RunCalcWRDescF42.
							switch (++counter) {
							case 1:
								targetFile = "RunCalcWRTimeM10";
								break;
							case 2:
								targetFile = "RunCalcWRDescM10";
								break;
							case 3:
								targetFile = "RunCalcWRTimeM21";
								break;
							case 4:
								targetFile = "RunCalcWRDescM21";
								break;
							case 5:
								targetFile = "RunCalcWRTimeM42";
								break;
							case 6:
								targetFile = "RunCalcWRDescM42";
								break;
							case 7:
								targetFile = "RunCalcWRTimeF10";
								break;
							case 8:
								targetFile = "RunCalcWRDescF10";
								break;
							case 9:
								targetFile = "RunCalcWRTimeF21";
								break;
							case 10:
								targetFile = "RunCalcWRDescF21";
								break;
							case 11:
								targetFile = "RunCalcWRTimeF42";
								break;
							case 12:
								targetFile = "RunCalcWRDescF42";
								break;
							}

							try {
								getApplicationContext().deleteFile(targetFile);
								FileOutputStream output = openFileOutput(targetFile, Context.MODE_PRIVATE);
								output.write(data.getBytes());
								output.close();
							} catch (Exception writeException) {
								catchConnectionException(writeException.toString());
							}
						}
					} catch (Exception loopException) {
						catchConnectionException(loopException.toString());
						break;
					}
				}
			} else
				doAlert(RunCalcLabel.getText("ALERT_DATA_SENT", userLang), true);

		} catch (Exception e) {
			catchConnectionException(e.toString());
		}
	}

	/**
	 * Any failure logs the user out (id 0, not authenticated), sets keepSettings, and moves the
	 * send spinner back to its first item before showing the alert.
	 */
	public void catchConnectionException(String message) {
		userId = 0;
		userAuth = false;
		keepSettings = true;
		if (settingsFormInternetSendCG != null)
			settingsFormInternetSendCG.setSelection(0);
		doAlert(RunCalcLabel.getText("ALERT_CONNECTION_PROBLEM", userLang) + ": " + message, false);
	}

	/**
	 * The distance must equal exactly 10000, 21097.5 or 42195.0 metres. Any other value leaves the
	 * file name empty, the open fails, and "" is returned.
	 */
	public String readPBFile(double distance) {
		String fileName = "";

		if (distance == 10.0 * 1000)
			fileName = "RunCalcPB10";
		if (distance == 21097.5)
			fileName = "RunCalcPB21";
		if (distance == 42195.0)
			fileName = "RunCalcPB42";

		StringBuffer buffer = new StringBuffer();
		try {
			FileInputStream stream = openFileInput(fileName);
			// Each byte read becomes one char. The shared field chars holds the last value read.
			while ((chars = stream.read()) != -1)
				buffer.append((char) chars);
			stream.close();
		} catch (Exception e) {
			// A missing or unreadable file gives an empty string, not null.
			return "";
		}
		return buffer.toString();
	}

	/**
	 * This uses the same exact-distance match as readPBFile. A sex other than "M" or "F" also
	 * gives "". The file names must match those written for operation W.
	 */
	public String readWRFile(String sex, double distance, boolean description) {
		String fileName = "";

		if (sex.equals("M") && distance == 10.0 * 1000 && description == false)
			fileName = "RunCalcWRTimeM10";
		if (sex.equals("M") && distance == 10.0 * 1000 && description == true)
			fileName = "RunCalcWRDescM10";
		if (sex.equals("M") && distance == 21097.5 && description == false)
			fileName = "RunCalcWRTimeM21";
		if (sex.equals("M") && distance == 21097.5 && description == true)
			fileName = "RunCalcWRDescM21";
		if (sex.equals("M") && distance == 42195.0 && description == false)
			fileName = "RunCalcWRTimeM42";
		if (sex.equals("M") && distance == 42195.0 && description == true)
			fileName = "RunCalcWRDescM42";

		if (sex.equals("F") && distance == 10.0 * 1000 && description == false)
			fileName = "RunCalcWRTimeF10";
		if (sex.equals("F") && distance == 10.0 * 1000 && description == true)
			fileName = "RunCalcWRDescF10";
		if (sex.equals("F") && distance == 21097.5 && description == false)
			fileName = "RunCalcWRTimeF21";
		if (sex.equals("F") && distance == 21097.5 && description == true)
			fileName = "RunCalcWRDescF21";
		if (sex.equals("F") && distance == 42195.0 && description == false)
			fileName = "RunCalcWRTimeF42";
		if (sex.equals("F") && distance == 42195.0 && description == true)
			fileName = "RunCalcWRDescF42";

		StringBuffer buffer = new StringBuffer();
		try {
			FileInputStream stream = openFileInput(fileName);
			while ((chars = stream.read()) != -1)
				buffer.append((char) chars);
			stream.close();
		} catch (Exception e) {
			return "";
		}
		return buffer.toString();
	}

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

		File[] files = context.getFilesDir().listFiles();
		Arrays.sort(files);

		if (files != null) {
			for (File file : files) {

				// Map files carry a "Map " prefix, and the list keeps the name without it.
				// substring(0,4) throws on names shorter than 4 characters.
				if (file.getName().substring(0,4).equals("Map ")) {
					mapsCounter++;
					mapsList.add(file.getName().substring(4));
				}

			}
		}

		mapFormFileDir = getAppDir(context);
	}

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

    public static void saveGPSSettings(Context context) {
        /* Write GPS settings */
        try {
            // The background and Polskie Gory files are not in this delete list. openFileOutput in
            // MODE_PRIVATE replaces their contents anyway.
            context.deleteFile("RunCalcGPSSettingsCountdown");
            context.deleteFile("RunCalcGPSSettingsAutostop");
            context.deleteFile("RunCalcGPSSettingsDistCorrection");
            context.deleteFile("RunCalcGPSSettingsDistUltraCorrection");
            context.deleteFile("RunCalcGPSSettingsUndulation");
            context.deleteFile("RunCalcGPSSettingsDeclination");
            context.deleteFile("RunCalcGPSSettingsTimeZone");
            context.deleteFile("RunCalcGPSSettingsPanorunaCorrection");
            context.deleteFile("RunCalcGPSSettingsPanorunaResolution");
            context.deleteFile("RunCalcGPSSettingsPanorunaShapes");
            context.deleteFile("RunCalcGPSSettingsMapRotation");
            context.deleteFile("RunCalcGPSSettingsCourseOrder");

            // Countdown
            userGPSCountdown = Integer.toString(gpsFormCountdownCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsCountdown;
            gpsSettingsCountdown = context.openFileOutput("RunCalcGPSSettingsCountdown", MODE_PRIVATE);
            gpsSettingsCountdown.write(userGPSCountdown.getBytes());
            gpsSettingsCountdown.close();

            // Autostop
            userGPSAutostop = Integer.toString(gpsFormAutostopCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsAutostop;
            gpsSettingsAutostop = context.openFileOutput("RunCalcGPSSettingsAutostop", MODE_PRIVATE);
            gpsSettingsAutostop.write(userGPSAutostop.getBytes());
            gpsSettingsAutostop.close();

            // Distance correction
            if(gpsFormDistCorrectionTF.getText().toString().equals("")) {
                gpsFormDistCorrectionTF.setText("0");
            }

            // Non-numeric text throws here, and the shared catch below skips every setting after
            // this one. Settings already written earlier in this method stay saved.
            userGPSDistCorrection = Integer.parseInt(gpsFormDistCorrectionTF.getText().toString());
            FileOutputStream gpsSettingsDistCorrection;
            gpsSettingsDistCorrection = context.openFileOutput("RunCalcGPSSettingsDistCorrection", MODE_PRIVATE);
            gpsSettingsDistCorrection.write(Integer.toString(userGPSDistCorrection).getBytes());
            gpsSettingsDistCorrection.close();

            // Distance ultra correction
            if(gpsFormDistUltraCorrectionTF.getText().toString().equals("")) {
                gpsFormDistUltraCorrectionTF.setText("0");
            }

            userGPSDistUltraCorrection = Integer.parseInt(gpsFormDistUltraCorrectionTF.getText().toString());
            FileOutputStream gpsSettingsDistUltraCorrection;
            gpsSettingsDistUltraCorrection = context.openFileOutput("RunCalcGPSSettingsDistUltraCorrection", MODE_PRIVATE);
            gpsSettingsDistUltraCorrection.write(Integer.toString(userGPSDistUltraCorrection).getBytes());
            gpsSettingsDistUltraCorrection.close();

            // Undulation of the geoid above the WGS84
            if(gpsFormUndulationTF.getText().toString().equals("")) {
                gpsFormUndulationTF.setText("0");
            }

            userGPSUndulation = Integer.parseInt(gpsFormUndulationTF.getText().toString());

            FileOutputStream gpsSettingsUndulation;
            gpsSettingsUndulation = context.openFileOutput("RunCalcGPSSettingsUndulation", MODE_PRIVATE);
            gpsSettingsUndulation.write(Integer.toString(userGPSUndulation).getBytes());
            gpsSettingsUndulation.close();

            // Magnetic declination
            if(gpsFormDeclinationTF.getText().toString().equals("")) {
                gpsFormDeclinationTF.setText("0");
            }

            userGPSDeclination = Integer.parseInt(gpsFormDeclinationTF.getText().toString());

            FileOutputStream gpsSettingsDeclination;
            gpsSettingsDeclination = context.openFileOutput("RunCalcGPSSettingsDeclination", MODE_PRIVATE);
            gpsSettingsDeclination.write(Integer.toString(userGPSDeclination).getBytes());
            gpsSettingsDeclination.close();

            // Time Zone
            if(gpsFormTimeZoneTF.getText().toString().equals("") &&
                    TimeZone.getDefault().inDaylightTime(new Date())) {
                gpsFormTimeZoneTF.setText("2");
            } else if(gpsFormTimeZoneTF.getText().toString().equals("") &&
                    !TimeZone.getDefault().inDaylightTime(new Date())) {
                gpsFormTimeZoneTF.setText("1");
            } else if(gpsFormTimeZoneTF.getText().toString().equals("")) {
                gpsFormTimeZoneTF.setText("0");
            }

            userGPSTimeZone = Integer.parseInt(gpsFormTimeZoneTF.getText().toString());

            // The saved time zone is clamped to the whole-hour range -12..12, so an entry of 14 is
            // stored as 12.
            if(userGPSTimeZone > 12) {
                userGPSTimeZone = 12;
            }

            if(userGPSTimeZone < -12) {
                userGPSTimeZone = -12;
            }

            FileOutputStream gpsSettingsTimeZone;
            gpsSettingsTimeZone = context.openFileOutput("RunCalcGPSSettingsTimeZone", MODE_PRIVATE);
            gpsSettingsTimeZone.write(Integer.toString(userGPSTimeZone).getBytes());
            gpsSettingsTimeZone.close();

            // Panoruna correction
            if(gpsFormPanorunaCorrectionTF.getText().toString().equals("")) {
                gpsFormPanorunaCorrectionTF.setText("0");
            }

            userGPSPanorunaCorrection = Integer.parseInt(gpsFormPanorunaCorrectionTF.getText().toString());

            // The Panoruna correction is clamped to -96..239 before it is written, so 300 is
            // stored as 239 and -100 as -96.
            if(userGPSPanorunaCorrection < -96) {
                userGPSPanorunaCorrection = -96;
            }

            if(userGPSPanorunaCorrection > 239) {
                userGPSPanorunaCorrection = 239;
            }

            FileOutputStream gpsSettingsPanorunaCorrection;
            gpsSettingsPanorunaCorrection = context.openFileOutput("RunCalcGPSSettingsPanorunaCorrection", MODE_PRIVATE);
            gpsSettingsPanorunaCorrection.write(Integer.toString(userGPSPanorunaCorrection).getBytes());
            gpsSettingsPanorunaCorrection.close();

            // Panoruna resolution
            userGPSPanorunaResolution = Integer.toString(gpsFormPanorunaResolutionCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsPanorunaResolution;
            gpsSettingsPanorunaResolution = context.openFileOutput("RunCalcGPSSettingsPanorunaResolution", MODE_PRIVATE);
            gpsSettingsPanorunaResolution.write(userGPSPanorunaResolution.getBytes());
            gpsSettingsPanorunaResolution.close();

            // Panoruna shapes
            userGPSPanorunaShapes = Integer.toString(gpsFormPanorunaShapesCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsPanorunaShapes;
            gpsSettingsPanorunaShapes = context.openFileOutput("RunCalcGPSSettingsPanorunaShapes", MODE_PRIVATE);
            gpsSettingsPanorunaShapes.write(userGPSPanorunaShapes.getBytes());
            gpsSettingsPanorunaShapes.close();

            // Panoruna background
            userGPSPanorunaBackground = gpsFormPanorunaBackgroundTF.getText().toString();
            FileOutputStream gpsSettingsPanorunaBackground;
            gpsSettingsPanorunaBackground = context.openFileOutput("RunCalcGPSSettingsPanorunaBackground", MODE_PRIVATE);
            gpsSettingsPanorunaBackground.write(userGPSPanorunaBackground.getBytes());
            gpsSettingsPanorunaBackground.close();

            // Polskie Gory
            userGPSPolskieGory = gpsFormPolskieGoryTF.getText().toString();
            FileOutputStream gpsSettingsPolskieGory;
            gpsSettingsPolskieGory = context.openFileOutput("RunCalcGPSSettingsPolskieGory", MODE_PRIVATE);
            gpsSettingsPolskieGory.write(userGPSPolskieGory.getBytes());
            gpsSettingsPolskieGory.close();

            // Map Rotation
            userGPSMapRotation = Integer.toString(gpsFormMapRotationCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsMapRotation;
            gpsSettingsMapRotation = context.openFileOutput("RunCalcGPSSettingsMapRotation", MODE_PRIVATE);
            gpsSettingsMapRotation.write(userGPSMapRotation.getBytes());
            gpsSettingsMapRotation.close();

            // Course order
            userGPSCourseOrder = Integer.toString(gpsFormCourseOrderCG.getSelectedItemPosition());
            FileOutputStream gpsSettingsCourseOrder;
            gpsSettingsCourseOrder = context.openFileOutput("RunCalcGPSSettingsCourseOrder", MODE_PRIVATE);
            gpsSettingsCourseOrder.write(userGPSCourseOrder.getBytes());
            gpsSettingsCourseOrder.close();

        }
        catch(Exception gpsSettings) {
        }

        // The simulated position is taken only when both latitude and longitude are non-zero, so a
        // point on the equator or the prime meridian counts as "not set". Altitude alone can still
        // be set on its own in the next branch.
        if(parseDoubleTF(gpsFormSimulationLatitudeTF) != 0 && parseDoubleTF(gpsFormSimulationLongitudeTF) != 0) {
            simulationLatitude = parseDoubleTF(gpsFormSimulationLatitudeTF);
            simulationLongitude = parseDoubleTF(gpsFormSimulationLongitudeTF);
            // The altitude field is parsed as a double and truncated toward zero, so 123.9 is
            // stored as 123 meters.
            simulationAltitude = (int) parseDoubleTF(gpsFormSimulationAltitudeTF);

            // The provider name is only a label for this Location; only latitude and longitude are
            // set on it, while the altitude stays in simulationAltitude.
            simulationLocation = new Location("simulationLocation");

            simulationLocation.setLatitude(simulationLatitude);
            simulationLocation.setLongitude(simulationLongitude);
        }
        else if(parseDoubleTF(gpsFormSimulationAltitudeTF) != 0) {
            simulationAltitude = (int) parseDoubleTF(gpsFormSimulationAltitudeTF);
        }
        else {
            simulationLatitude = 0;
            simulationLongitude = 0;
            simulationAltitude = 0;

            RunCalcStopwatch.actualLatitudeString = "";
            RunCalcStopwatch.actualLongitudeString = "";
            RunCalcStopwatch.actualAltitudeString = "0";
            RunCalcStopwatch.printAltitudeM = 0;

            simulationLocation = null;
        }

        // Panoruna background
        try{
            mapFormFileDir = getAppDir(context);
            panorunaBackgroundImg=BitmapFactory.decodeFile(mapFormFileDir + userGPSPanorunaBackground);
        }
        catch (Exception panorunaBackground) {
            panorunaBackgroundImg = null;
        }
    }

    /**
     * Loads each GPS setting from its private file into the static fields, then pushes the values
     * into whichever form widgets exist. Each file has its own try block, so a missing or corrupt
     * file keeps that field's current value without affecting the others.
     */
    public static void readGPSSettings(Context context) {
        /* Read GPS settings */

        try {
            FileInputStream gpsSettingsCountdown;
            gpsSettingsCountdown = context.openFileInput("RunCalcGPSSettingsCountdown");
            DataInputStream gpsInputCountdown = new DataInputStream(gpsSettingsCountdown);
            BufferedReader gpsBrCountdown = new BufferedReader(new InputStreamReader(gpsInputCountdown));
            String gpsStringCountdown = gpsBrCountdown.readLine();
            // An empty file or an empty first line leaves the default or the previous value in
            // place.
            if (gpsStringCountdown != null && gpsStringCountdown.length() > 0) {
                userGPSCountdown = gpsStringCountdown;
            }
            gpsInputCountdown.close();
        } catch (Exception gpsCountdownError) {
        }

        try {
            FileInputStream gpsSettingsAutostop;
            gpsSettingsAutostop = context.openFileInput("RunCalcGPSSettingsAutostop");
            DataInputStream gpsInputAutostop = new DataInputStream(gpsSettingsAutostop);
            BufferedReader gpsBrAutostop = new BufferedReader(new InputStreamReader(gpsInputAutostop));
            String gpsStringAutostop = gpsBrAutostop.readLine();
            if (gpsStringAutostop != null && gpsStringAutostop.length() > 0) {
                userGPSAutostop = gpsStringAutostop;
            }
            gpsInputAutostop.close();
        } catch (Exception gpsAutostopError) {
        }

        try {
            FileInputStream gpsSettingsDistCorrection;
            gpsSettingsDistCorrection = context.openFileInput("RunCalcGPSSettingsDistCorrection");
            DataInputStream gpsInputDistCorrection = new DataInputStream(gpsSettingsDistCorrection);
            BufferedReader gpsBrDistCorrection = new BufferedReader(new InputStreamReader(gpsInputDistCorrection));
            String gpsStringDistCorrection = gpsBrDistCorrection.readLine();

            if (gpsStringDistCorrection != null && gpsStringDistCorrection.length() > 0) {
                // A file with non-numeric text throws here and is skipped, leaving the previous
                // value.
                userGPSDistCorrection = Integer.parseInt(gpsStringDistCorrection);
            }
            gpsInputDistCorrection.close();
        } catch (Exception gpsDistError) {
        }

        try {
            FileInputStream gpsSettingsDistUltraCorrection;
            gpsSettingsDistUltraCorrection = context.openFileInput("RunCalcGPSSettingsDistUltraCorrection");
            DataInputStream gpsInputDistUltraCorrection = new DataInputStream(gpsSettingsDistUltraCorrection);
            BufferedReader gpsBrDistUltraCorrection = new BufferedReader(new InputStreamReader(gpsInputDistUltraCorrection));
            String gpsStringDistUltraCorrection = gpsBrDistUltraCorrection.readLine();

            if (gpsStringDistUltraCorrection != null && gpsStringDistUltraCorrection.length() > 0) {
                userGPSDistUltraCorrection = Integer.parseInt(gpsStringDistUltraCorrection);
            }
            gpsInputDistUltraCorrection.close();
        } catch (Exception gpsDistUltraError) {
        }

        try {
            FileInputStream gpsSettingsUndulation;
            gpsSettingsUndulation = context.openFileInput("RunCalcGPSSettingsUndulation");
            DataInputStream gpsInputUndulation = new DataInputStream(gpsSettingsUndulation);
            BufferedReader gpsBrUndulation = new BufferedReader(new InputStreamReader(gpsInputUndulation));
            String gpsStringUndulation = gpsBrUndulation.readLine();
            if (gpsStringUndulation != null && gpsStringUndulation.length() > 0) {
                userGPSUndulation = Integer.parseInt(gpsStringUndulation);
            }
            gpsInputUndulation.close();
        } catch (Exception gpsUndulationError) {
        }

        try {
            FileInputStream gpsSettingsDeclination;
            gpsSettingsDeclination = context.openFileInput("RunCalcGPSSettingsDeclination");
            DataInputStream gpsInputDeclination = new DataInputStream(gpsSettingsDeclination);
            BufferedReader gpsBrDeclination = new BufferedReader(new InputStreamReader(gpsInputDeclination));
            String gpsStringDeclination = gpsBrDeclination.readLine();
            if (gpsStringDeclination != null && gpsStringDeclination.length() > 0) {
                userGPSDeclination = Integer.parseInt(gpsStringDeclination);
            }
            gpsInputDeclination.close();
        } catch (Exception gpsDeclinationError) {
        }

        try {
            FileInputStream gpsSettingsTimeZone;
            gpsSettingsTimeZone = context.openFileInput("RunCalcGPSSettingsTimeZone");
            DataInputStream gpsInputTimeZone = new DataInputStream(gpsSettingsTimeZone);
            BufferedReader gpsBrTimeZone = new BufferedReader(new InputStreamReader(gpsInputTimeZone));
            String gpsStringTimeZone = gpsBrTimeZone.readLine();
            if (gpsStringTimeZone != null && gpsStringTimeZone.length() > 0) {
                // The value read back is not clamped again. It relies on saveGPSSettings having
                // stored a value already limited to -12..12.
                userGPSTimeZone = Integer.parseInt(gpsStringTimeZone);
            }
            gpsInputTimeZone.close();
        } catch (Exception gpsTimeZoneError) {
        }

        try {
            FileInputStream gpsSettingsPanorunaCorrection;
            gpsSettingsPanorunaCorrection = context.openFileInput("RunCalcGPSSettingsPanorunaCorrection");
            DataInputStream gpsInputPanorunaCorrection = new DataInputStream(gpsSettingsPanorunaCorrection);
            BufferedReader gpsBrPanorunaCorrection = new BufferedReader(new InputStreamReader(gpsInputPanorunaCorrection));
            String gpsStringPanorunaCorrection = gpsBrPanorunaCorrection.readLine();
            if (gpsStringPanorunaCorrection != null && gpsStringPanorunaCorrection.length() > 0) {
                userGPSPanorunaCorrection = Integer.parseInt(gpsStringPanorunaCorrection);
            }
            gpsInputPanorunaCorrection.close();
        } catch (Exception gpsPanorunaCorrectionError) {
        }

        try {
            FileInputStream gpsSettingsPanorunaResolution;
            gpsSettingsPanorunaResolution = context.openFileInput("RunCalcGPSSettingsPanorunaResolution");
            DataInputStream gpsInputPanorunaResolution = new DataInputStream(gpsSettingsPanorunaResolution);
            BufferedReader gpsBrPanorunaResolution = new BufferedReader(new InputStreamReader(gpsInputPanorunaResolution));
            String gpsStringPanorunaResolution = gpsBrPanorunaResolution.readLine();
            if (gpsStringPanorunaResolution != null && gpsStringPanorunaResolution.length() > 0) {
                userGPSPanorunaResolution = gpsStringPanorunaResolution;
            }
            gpsInputPanorunaResolution.close();
        } catch (Exception gpsPanorunaResolutionError) {
        }

        try {
            FileInputStream gpsSettingsPanorunaShapes;
            gpsSettingsPanorunaShapes = context.openFileInput("RunCalcGPSSettingsPanorunaShapes");
            DataInputStream gpsInputPanorunaShapes = new DataInputStream(gpsSettingsPanorunaShapes);
            BufferedReader gpsBrPanorunaShapes = new BufferedReader(new InputStreamReader(gpsInputPanorunaShapes));
            String gpsStringPanorunaShapes = gpsBrPanorunaShapes.readLine();
            if (gpsStringPanorunaShapes != null && gpsStringPanorunaShapes.length() > 0) {
                userGPSPanorunaShapes = gpsStringPanorunaShapes;
            }
            gpsInputPanorunaShapes.close();
        } catch (Exception gpsPanorunaShapesError) {
        }

        try {
            FileInputStream gpsSettingsPanorunaBackground;
            gpsSettingsPanorunaBackground = context.openFileInput("RunCalcGPSSettingsPanorunaBackground");
            DataInputStream gpsInputPanorunaBackground = new DataInputStream(gpsSettingsPanorunaBackground);
            BufferedReader gpsBrPanorunaBackground = new BufferedReader(new InputStreamReader(gpsInputPanorunaBackground));
            String gpsStringPanorunaBackground = gpsBrPanorunaBackground.readLine();
            if (gpsStringPanorunaBackground != null && gpsStringPanorunaBackground.length() > 0) {
                userGPSPanorunaBackground = gpsStringPanorunaBackground;
            }
            gpsInputPanorunaBackground.close();
        } catch (Exception gpsPanorunaBackgroundError) {
        }

        try {
            FileInputStream gpsSettingsPolskieGory;
            gpsSettingsPolskieGory = context.openFileInput("RunCalcGPSSettingsPolskieGory");
            DataInputStream gpsInputPolskieGory = new DataInputStream(gpsSettingsPolskieGory);
            BufferedReader gpsBrPolskieGory = new BufferedReader(new InputStreamReader(gpsInputPolskieGory));
            String gpsStringPolskieGory = gpsBrPolskieGory.readLine();
            if (gpsStringPolskieGory != null && gpsStringPolskieGory.length() > 0) {
                userGPSPolskieGory = gpsStringPolskieGory;
            }
            gpsInputPolskieGory.close();
        } catch (Exception gpsPolskieGoryError) {
        }

        try {
            FileInputStream gpsSettingsMapRotation;
            gpsSettingsMapRotation = context.openFileInput("RunCalcGPSSettingsMapRotation");
            DataInputStream gpsInputMapRotation = new DataInputStream(gpsSettingsMapRotation);
            BufferedReader gpsBrMapRotation = new BufferedReader(new InputStreamReader(gpsInputMapRotation));
            String gpsStringMapRotation = gpsBrMapRotation.readLine();
            if (gpsStringMapRotation != null && gpsStringMapRotation.length() > 0) {
                userGPSMapRotation = gpsStringMapRotation;
            }
            gpsInputMapRotation.close();
        } catch (Exception gpsMapRotationError) {
        }

        try {
            FileInputStream gpsSettingsCourseOrder;
            gpsSettingsCourseOrder = context.openFileInput("RunCalcGPSSettingsCourseOrder");
            DataInputStream gpsInputCourseOrder = new DataInputStream(gpsSettingsCourseOrder);
            BufferedReader gpsBrCourseOrder = new BufferedReader(new InputStreamReader(gpsInputCourseOrder));
            String gpsStringCourseOrder = gpsBrCourseOrder.readLine();
            if (gpsStringCourseOrder != null && gpsStringCourseOrder.length() > 0) {
                userGPSCourseOrder = gpsStringCourseOrder;
            }
            gpsInputCourseOrder.close();
        } catch (Exception gpsCourseOrderError) {
        }

        // rangeId is read from a file that saveGPSSettings does not write.
        try {
            FileInputStream gpsSettingsRangeId;
            gpsSettingsRangeId = context.openFileInput("RunCalcGPSSettingsRangeId");
            DataInputStream gpsInputRangeId = new DataInputStream(gpsSettingsRangeId);
            BufferedReader gpsBrRangeId = new BufferedReader(new InputStreamReader(gpsInputRangeId));
            String gpsStringRangeId = gpsBrRangeId.readLine();
            if (gpsStringRangeId != null && gpsStringRangeId.length() > 0) {
                RunCalcPanoruna.rangeId = Integer.parseInt(gpsStringRangeId);
            }
            gpsInputRangeId.close();
        } catch (Exception gpsRangeIdError) {
        }

        // The form widgets are static and may be null when the form was never built. Each group is
        // checked first so settings can load without a form.
        try {

            if (gpsFormPanorunaResolutionCG != null && gpsFormPanorunaShapesCG != null) {

                // A stored resolution index is applied only when more than one resolution is
                // listed. Otherwise it is reset to "0", so a saved index cannot point past a
                // one-item list.
                if(arrayResolution.size()>1) {
                    gpsFormPanorunaResolutionCG.setSelection(Integer.parseInt(userGPSPanorunaResolution));
                } else {
                    userGPSPanorunaResolution = "0";
                    gpsFormPanorunaResolutionCG.setSelection(Integer.parseInt(userGPSPanorunaResolution));
                }

                gpsFormPanorunaShapesCG.setSelection(Integer.parseInt(userGPSPanorunaShapes));

            }
            // All four spinners must exist before any of them is set. A bad stored index throws
            // and skips the rest of the widget updates in this block.
            if (gpsFormCountdownCG != null && gpsFormAutostopCG != null && gpsFormMapRotationCG != null && gpsFormCourseOrderCG != null) {
                gpsFormCountdownCG.setSelection(Integer.parseInt(userGPSCountdown));
                gpsFormAutostopCG.setSelection(Integer.parseInt(userGPSAutostop));
                gpsFormMapRotationCG.setSelection(Integer.parseInt(userGPSMapRotation));
                gpsFormCourseOrderCG.setSelection(Integer.parseInt(userGPSCourseOrder));
            }
            if (gpsFormDistCorrectionTF != null) {
                gpsFormDistCorrectionTF.setText(Integer.toString(userGPSDistCorrection));
            }
            if (gpsFormDistUltraCorrectionTF != null) {
                gpsFormDistUltraCorrectionTF.setText(Integer.toString(userGPSDistUltraCorrection));
            }
            if (gpsFormUndulationTF != null) {
                gpsFormUndulationTF.setText(Integer.toString(userGPSUndulation));
            }
            if (gpsFormDeclinationTF != null) {
                gpsFormDeclinationTF.setText(Integer.toString(userGPSDeclination));
            }
            if (gpsFormTimeZoneTF != null) {
                gpsFormTimeZoneTF.setText(Integer.toString(userGPSTimeZone));
            }
            if (gpsFormPanorunaCorrectionTF != null) {
                gpsFormPanorunaCorrectionTF.setText(Integer.toString(userGPSPanorunaCorrection));
            }
            if (gpsFormPanorunaBackgroundTF != null) {
                gpsFormPanorunaBackgroundTF.setText(userGPSPanorunaBackground);
            }
            if (gpsFormPolskieGoryTF != null) {
                gpsFormPolskieGoryTF.setText(userGPSPolskieGory);
            }

            // Coordinates are shown only when a simulated position is set. Altitude alone is
            // restored by the next check.
            if (gpsFormSimulationLatitudeTF != null && gpsFormSimulationLongitudeTF != null && gpsFormSimulationAltitudeTF != null &&
                    (simulationLatitude != 0 || simulationLongitude != 0)) {
                gpsFormSimulationLatitudeTF.setText(Double.toString(simulationLatitude));
                gpsFormSimulationLongitudeTF.setText(Double.toString(simulationLongitude));
                gpsFormSimulationAltitudeTF.setText(Integer.toString(simulationAltitude));
            }
            if(gpsFormSimulationAltitudeTF != null && simulationAltitude != 0) {
                gpsFormSimulationAltitudeTF.setText(Integer.toString(simulationAltitude));
            }

        } catch (Exception gpsObjectsError) {
        }

        // Panoruna background
        try{
            mapFormFileDir = getAppDir(context);
            panorunaBackgroundImg=BitmapFactory.decodeFile(mapFormFileDir + userGPSPanorunaBackground);
        }
        catch (Exception panorunaBackground) {
            panorunaBackgroundImg = null;
        }

        try {
            // The flag is cleared first, so a missing file or a null first line, which throws on
            // equals, leaves camera rotation off. Only the exact text "1" turns it on.
            RunCalcPanoruna.cameraRotation = false;
            FileInputStream gpsSettingsPanorunaCameraRotation;
            gpsSettingsPanorunaCameraRotation = context.openFileInput("RunCalcPanorunaCameraRotation");
            DataInputStream gpsInputPanorunaCameraRotation = new DataInputStream(gpsSettingsPanorunaCameraRotation);
            BufferedReader gpsBrPanorunaCameraRotation = new BufferedReader(new InputStreamReader(gpsInputPanorunaCameraRotation));
            String gpsStringPanorunaCameraRotation = gpsBrPanorunaCameraRotation.readLine();
            if (gpsStringPanorunaCameraRotation.equals("1")) {
                RunCalcPanoruna.cameraRotation = true;
            }
            gpsInputPanorunaCameraRotation.close();
        }
        catch (Exception gpsPanorunaCameraRotationError) {
        }

        try {
            // Same rule as rotation: autofocus is on only when the first line is exactly "1".
            RunCalcPanoruna.cameraAutofocus = false;
            FileInputStream gpsSettingsPanorunaCameraAutofocus;
            gpsSettingsPanorunaCameraAutofocus = context.openFileInput("RunCalcPanorunaCameraAutofocus");
            DataInputStream gpsInputPanorunaCameraAutofocus = new DataInputStream(gpsSettingsPanorunaCameraAutofocus);
            BufferedReader gpsBrPanorunaCameraAutofocus = new BufferedReader(new InputStreamReader(gpsInputPanorunaCameraAutofocus));
            String gpsStringPanorunaCameraAutofocus = gpsBrPanorunaCameraAutofocus.readLine();
            if (gpsStringPanorunaCameraAutofocus.equals("1")) {
                RunCalcPanoruna.cameraAutofocus = true;
            }
            gpsInputPanorunaCameraAutofocus.close();
        }
        catch (Exception gpsPanorunaCameraAutofocusError) {
        }

    }

    /**
     * Appends one line of the form "date, time - rate" to the heart-rate history. MODE_APPEND
     * keeps earlier entries, and write errors are dropped.
     */
    public void saveHRHistory() {
        try {
            String hrHistoryString = "";
            FileOutputStream hrHistoryFile = openFileOutput("RunCalcHRHistory", Context.MODE_PRIVATE | Context.MODE_APPEND);

            hrHistoryString = getDateString() + ", " + getTimeString(0) + " - ";
            hrHistoryString += Integer.toString(getHeartRate()) + "\n";

            hrHistoryFile.write(hrHistoryString.getBytes());
            hrHistoryFile.close();
        }
        catch (Exception hr_history) {
        }
    }

    /**
     * Rebuilds the history label from the file, one entry per line. The label is cleared first, so
     * a missing file leaves it empty rather than showing old text.
     */
    public void loadHRHistory() {
        heartRateFormHistoryLabel.setText("");
        try {
            FileInputStream hrHistoryFile;
            hrHistoryFile = openFileInput("RunCalcHRHistory");
            DataInputStream hrHistoryInput = new DataInputStream(hrHistoryFile);
            BufferedReader hrHistoryBr = new BufferedReader(new InputStreamReader(hrHistoryInput));
            String hrHistoryString;
            boolean endFile = false;
            // Loops until readLine returns null at the end of the file. Each line is appended to
            // the label, so the display cost grows with the history length.
            while(!endFile)    {
                hrHistoryString = hrHistoryBr.readLine();
                if(hrHistoryString == null) {
                    endFile = true;
                }
                else {
                    heartRateFormHistoryLabel.setText(heartRateFormHistoryLabel.getText() + hrHistoryString + "\n");
                }
            }
            hrHistoryInput.close();
        }
        catch (Exception hrHistoryFileError) {
        }
    }


    /**
     * Linear search over the 1-based entry list, from 1 to entryListCounter inclusive. It returns
     * the first matching name, or an empty string when the number is absent.
     */
    public static String getEntry(int entry) {
        for(int i=1; i<=entryListCounter; i++) {
            if(entryListNumbers[i] == entry) {
                return entryListNames[i];
            }
        }
        return "";
    }


    /**
     * The flag is set even when the permission is missing and nothing was registered. A later call
     * then skips registration until stopLocationListener clears the flag.
     */
    public static void startLocationListener(Context context,long intervalTime)
    {
        if(!userGPSListener)
            if (ContextCompat.checkSelfPermission(context.getApplicationContext(),
                    ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalTime, 0, locationListener);
            }
        userGPSListener=true;
    }

    /**
     * The flag is cleared whatever the permission state, so the next start call tries to register
     * again.
     */
    public static void stopLocationListener(Context context)
    {
        if(userGPSListener)
            if (ContextCompat.checkSelfPermission(context.getApplicationContext(),
                    ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
            }
        userGPSListener=false;
    }

    /**
     * For each segment, the ratio is (distance to the start + distance to the end) / segment
     * length. By the triangle inequality it is at least 1, and exactly 1 on the segment. Example:
     * for a 100 m segment with the runner 60 m and 65 m from its ends, the ratio is 1.25, which is
     * still within the margin.
     */
    public static boolean isMapTargetLost()
    {
        double tempDist;

        double tempTimes;

        // detour via the current position relative to the segment length;
        // a zero-length segment keeps the ratio of the previous one
        double tempRatio = 0.0;

        isOnSegment=false;

        boolean result=false;

        // overMaxTimes starts at 2.0 and keeps the smallest ratio seen. In unordered mode the
        // runner counts as lost only when even the closest segment exceeds 1.25.
        double overMaxTimes=2.0;
        double timesMarginSmall=1.25;

        // With fewer than two points there is no segment, and without a fix there is no position.
        // Both cases report "not lost".
        if(mapTargetCounter<2 || RunCalcStopwatch.actualLatitudeString.equals("") || RunCalcStopwatch.actualLongitudeString.equals(""))
        {
            result=false;
        }
        else
        {
            for (int i = 2; i <= mapTargetCounter; i++) {
                tempDist = RunCalcMath.getGeoDistanceFlat(RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString),
                        RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(mapTarget[i - 1])),
                        RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString),
                        RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(mapTarget[i - 1]))) +

                        RunCalcMath.getGeoDistanceFlat(RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString),
                                RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(mapTarget[i])),
                                RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString),
                                RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(mapTarget[i])));

                tempTimes = RunCalcMath.getGeoDistanceFlat(RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(mapTarget[i - 1])),
                        RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(mapTarget[i])),
                        RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(mapTarget[i - 1])),
                        RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(mapTarget[i])));

                if (tempTimes > 0)
                    tempRatio = tempDist / tempTimes;

                if (tempRatio < overMaxTimes)
                    overMaxTimes = tempRatio;

                // In ordered mode ("0"), only the current segment or the one right after it
                // counts. Reaching the next one advances mapTargetSegment, so segments can only be
                // passed in sequence, never skipped or revisited.
                if (tempRatio <= timesMarginSmall && userGPSCourseOrder.equals("0") ) {
                    if (i == mapTargetSegment) {
                        isOnSegment = true;
                    }

                    if (i == mapTargetSegment + 1) {
                        mapTargetSegment = mapTargetSegment + 1;
                        isOnSegment = true;
                    }

                }
            }

            if(isOnSegment)
            {
                outOfSegmentCounter=0;
            }

            // Ordered mode is lost as soon as neither the current nor the next segment is within
            // the margin, however close any other segment is.
            if(userGPSCourseOrder.equals("0")) {
                if (!isOnSegment)
                    result = true;
                else
                    result = false;
            }
            else
            {
                if(overMaxTimes>timesMarginSmall)
                    result=true;
                else
                    result=false;
            }
        }

        return result;
    }

    /**
     * Offers to add the straight-line distance between the resumed position and the current fix to
     * the run total. Every button path clears the resumed coordinates, so the offer applies once.
     */
    public void doAlertAddDistance(String distanceString)
    {
        AlertDialog.Builder alert_add_distance = new AlertDialog.Builder(this);
        String alertDialogDistanceText = distanceString;
        alert_add_distance.setMessage(alertDialogDistanceText).setCancelable(false).setPositiveButton(RunCalcLabel.getText("YES", userLang), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If either position is missing, nothing is added. The resumed position is still
                // discarded.
                if (RunCalcStopwatch.actualLatitudeString.equals("") || resumedLatitudeString.equals("") || RunCalcStopwatch.actualLongitudeString.equals("") || resumedLongitudeString.equals("")) {
                    resumedLatitudeString="";
                    resumedLongitudeString="";
                    dialog.dismiss();
                    return;
                }

                RunCalcStopwatch.gainedDistance = RunCalcMath.getGeoDistanceFlat(RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString), RunCalcMath.getDoubleCoordinates(resumedLatitudeString), RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString), RunCalcMath.getDoubleCoordinates(resumedLongitudeString));
                RunCalcStopwatch.actualDistance = RunCalcStopwatch.actualDistance + RunCalcStopwatch.gainedDistance;
                if (!userMiles) {
                    // The distance is truncated, not rounded, to two decimals: 5.678 km shows as
                    // 5.67.
                    RunCalcStopwatch.printDistance = ((int) (RunCalcStopwatch.actualDistance * 100)) / 100d;
                    RunCalc.notificationDistance = "  " + Double.toString(RunCalcStopwatch.printDistance) + " km";
                } else {
                    // The km total is converted at 1609 m per mile, then truncated to two
                    // decimals: 10 km gives 6.21 mi.
                    RunCalcStopwatch.printDistance = ((int) (RunCalcStopwatch.actualDistance * 100 * 1000 / 1609)) / 100d;
                    RunCalc.notificationDistance = "  " + Double.toString(RunCalcStopwatch.printDistance) + " mi";
                }

                resumedLatitudeString="";
                resumedLongitudeString="";
                dialog.dismiss();
            }
        }).setNegativeButton(RunCalcLabel.getText("NO", userLang), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                resumedLatitudeString="";
                resumedLongitudeString="";
                dialog.dismiss();
            }
        });
        alertDialog = alert_add_distance.create();
        alertDialog.setIcon(R.drawable.runcalc_launcher);
        alertDialog.show();
    }

    /**
     * On YES, switches the screen to the pace chart. NO just closes the dialog.
     */
    public void doAlertSetTarget(String alertDialogSetTargetText2) {
        AlertDialog.Builder alert_set_target2 = new AlertDialog.Builder(this);
        alert_set_target2.setMessage(alertDialogSetTargetText2).setCancelable(false).setPositiveButton(RunCalcLabel.getText("YES",userLang), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                actualActivity = RunCalcLabel.getText("MENU_PACE_CHART",userLang);
                switchForm();
                dialog.dismiss();
            }
        }).setNegativeButton(RunCalcLabel.getText("NO",userLang), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog = alert_set_target2.create();
        alertDialog.setIcon(R.drawable.runcalc_launcher);
        alertDialog.show();
    }

    /**
     * Cuts a view-sized window centred on the given coordinate out of mapImg. Zoom 6 is the
     * bitmap's native scale, and each level away from it halves or doubles the covered area. It
     * returns null when there is no map, when the point is outside the nw/se bounds, or when
     * memory or bitmap creation fails.
     */
    public static Bitmap getFileMapView(int imgViewWidth, int imgViewHeight, double fileGeoLat, double fileGeoLon, int zoomLevel, Context context) {
        double marginCumulated;
        int mapImageX;
        int mapImageY;
        int centerX;
        int centerY;

        if(mapImg!=null) {

            try {
                if ((fileGeoLat <= nwLat) && (fileGeoLat >= seLat) && (fileGeoLon >= nwLng) && (fileGeoLon <= seLng)) {
                    if ((mapImg.getWidth() > 0) && (mapImg.getHeight() > 0)) {
                        // Linear mapping from degrees to pixels, rounded by +0.5. Example: a
                        // longitude a quarter of the way from nwLng to seLng on a 400 px wide map
                        // gives x = 100. Latitude is measured down from nwLat because pixel rows
                        // grow southward.
                        mapImageX = (int) ((fileGeoLon - nwLng) / (seLng - nwLng) * ((double) mapImg.getWidth()) + 0.5);
                        mapImageY = (int) ((nwLat - fileGeoLat) / (nwLat - seLat) * ((double) mapImg.getHeight()) + 0.5);
                        if (zoomLevel==6)
                        {
                            centerX = mapImageX - (int) ((double) (imgViewWidth) / 2d);
                            centerY = mapImageY - (int) ((double) (imgViewHeight) / 2d);
                            // setMargins must run before cropImage, since the crop reads the
                            // static margins to stay inside the bitmap.
                            setMargins(mapImg, centerX, centerY, imgViewWidth, imgViewHeight);
                            return addMarginToResizedImage(cropImage(mapImg, centerX, centerY, imgViewWidth, imgViewHeight), imgViewWidth, imgViewHeight);
                        }
                        else if (zoomLevel<6)
                        {
                            // Below zoom 6, a region 2^(6-zoom) times smaller is cut and then
                            // enlarged by that factor. At zoom 4, a 400 px view takes 100 source
                            // pixels and magnifies them 4 times.
                            centerX = mapImageX - (int) (((double) (imgViewWidth) / 2d) / RunCalcMath.pow(2, 6-zoomLevel));
                            centerY = mapImageY - (int) (((double) (imgViewHeight) / 2d) / RunCalcMath.pow(2, 6-zoomLevel));
                            setMargins(mapImg, centerX, centerY, (int) ((double)imgViewWidth / RunCalcMath.pow(2, 6-zoomLevel)), (int) ((double)imgViewHeight / RunCalcMath.pow(2, 6-zoomLevel)));
                            Bitmap tempCropBitmap = cropImage(mapImg, centerX, centerY, (int) ((double)imgViewWidth / RunCalcMath.pow(2, 6-zoomLevel)), (int) ((double)imgViewHeight / RunCalcMath.pow(2, 6-zoomLevel)));
                            tempCropBitmap = zoomInImage(tempCropBitmap, tempCropBitmap.getWidth(), tempCropBitmap.getHeight(), (int) RunCalcMath.pow(2, 6-zoomLevel));
                            // The margins were measured in source pixels. They are rescaled to
                            // view pixels, then topped up so the image plus margins fills the view
                            // exactly.
                            setResizedMargins((int) ((double)imgViewWidth / RunCalcMath.pow(2, 6-zoomLevel)), (int)((double)imgViewHeight / RunCalcMath.pow(2,6-zoomLevel)), imgViewWidth, imgViewHeight);
                            verifyResizedMargins(imgViewWidth, imgViewHeight, tempCropBitmap.getWidth(), tempCropBitmap.getHeight());
                            return addMarginToResizedImage(tempCropBitmap, imgViewWidth, imgViewHeight);
                        }
                        else if(zoomLevel>6)
                        {
                            // Above zoom 6, a region 2^(zoom-6) times larger is cut and then
                            // shrunk. The shrunk image gets the view size minus the already
                            // rescaled margins.
                            centerX = mapImageX - (int) ((double) (imgViewWidth) / 2d * (RunCalcMath.pow(2,zoomLevel-6)));
                            centerY = mapImageY - (int) ((double) (imgViewHeight) / 2d * (RunCalcMath.pow(2,zoomLevel-6)));
                            setMargins(mapImg, centerX, centerY, (int) ((double)imgViewWidth * (RunCalcMath.pow(2,zoomLevel-6))), (int) ((double)imgViewHeight * (RunCalcMath.pow(2,zoomLevel-6))));
                            Bitmap tempCropBitmap = cropImage(mapImg, centerX, centerY, (int) ((double)imgViewWidth * (RunCalcMath.pow(2,zoomLevel-6))),(int) ((double)imgViewHeight * (RunCalcMath.pow(2,zoomLevel-6))));
                            setResizedMargins((int) ((double)imgViewWidth * (RunCalcMath.pow(2,zoomLevel-6))), (int)((double)imgViewHeight * (RunCalcMath.pow(2,zoomLevel-6))), imgViewWidth, imgViewHeight);
                            marginCumulated = leftMargin+rightMargin;
                            int targetWidth = imgViewWidth-(int)marginCumulated;
                            marginCumulated = topMargin+bottomMargin;
                            int targetHeight = imgViewHeight-(int)marginCumulated;
                            tempCropBitmap = zoomOutImage(tempCropBitmap, targetWidth, targetHeight, zoomLevel);
                            return addMarginToResizedImage(tempCropBitmap, imgViewWidth, imgViewHeight);
                        }
                        else
                            {
                            return mapImg;
                            }
                    } else
                        return mapImg;
                } else
                    return null;
            }
            catch (OutOfMemoryError e)
            {
                return null;
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
            return null;

    }

    // nearest-neighbour rescale of a pixel array
    private static int[] rescaleArray(int[] bmArray, int width, int height, int newWidth, int newHeight) {
        // Nearest-neighbour sampling by integer division. When doubling width 3 to 6, x = 5 maps
        // to source column 5*3/6 = 2.
        int[] rbm = new int[newWidth*newHeight];
        int rx, ry;
        for (int y=0; y<newHeight; y++) {
            ry=(y*height/newHeight);
            for (int x=0; x<newWidth; x++) {
                rx=(x*width/newWidth);
                rbm [y*newWidth+x]=bmArray[ry*width+rx];
            }
        }
        return rbm;
    }

    /**
     * Pixels inside the margins become 0, which is transparent black in ARGB_8888. The source
     * array must be exactly (width-left-right) by (height-top-bottom), or the index runs off it.
     */
    private static int [] addMarginToArray(int[] bmArray, int width, int height, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        int[] rbm = new int[width*height];
        for (int y=0; y<height; y++) {
            for (int x=0; x<width; x++) {
                if((x<leftMargin) || (x>=width-rightMargin) || (y<topMargin) || (y>=height-bottomMargin) )
                    rbm [y*width+x]=0;
                else
                    rbm [y*width+x]=bmArray[(((width-leftMargin-rightMargin)*(y-topMargin))+(x-leftMargin))];
            }
        }
        return rbm;
    }

    /**
     * The margins record how far the requested crop sticks out past each edge of the bitmap. They
     * are static and shared, and every path resets them before use.
     */
    private static void setMargins(Bitmap bitmap,int x,int y,int cropWidth,int cropHeight)
    {
        leftMargin=0;
        rightMargin=0;
        topMargin=0;
        bottomMargin=0;

        if(x<0)
            leftMargin = 0-x;
        if(x+cropWidth>(bitmap.getWidth()))
            rightMargin = (x+cropWidth) - (bitmap.getWidth());
        if(y<0)
            topMargin = 0-y;
        if(y+cropHeight>(bitmap.getHeight()))
            bottomMargin = (y+cropHeight) - (bitmap.getHeight());
    }

    /**
     * Crops only the part that lies inside the bitmap. The margins added later put the missing
     * part back as padding.
     */
    private static Bitmap cropImage(Bitmap bitmap,int x,int y,int cropWidth,int cropHeight)
    {
        return                                                                              Bitmap.createBitmap(bitmap, x + leftMargin,
                                                                                                                y + topMargin,
                                                                                                                cropWidth - leftMargin - rightMargin,
                                                                                                                cropHeight - topMargin - bottomMargin);
    }

    /**
     * Integer truncation can leave the margins a pixel or so short of the view size.
     * verifyResizedMargins makes up the difference.
     */
    private static void setResizedMargins(int originalCropWidth,int originalCropHeight, int targetCropWidth,int targetCropHeight)
    {
        leftMargin = (int) ( (double) (leftMargin) * (double)(targetCropWidth) / (double)(originalCropWidth));
        rightMargin = (int) ( (double) (rightMargin) * (double) (targetCropWidth) / (double)(originalCropWidth));
        topMargin = (int) ( (double) (topMargin) * (double)(targetCropHeight) / (double)(originalCropHeight));
        bottomMargin = (int) ( (double) (bottomMargin) * (double)(targetCropHeight) / (double)(originalCropHeight));
    }

    /**
     * Any leftover width is split in two, and the +0.6 gives the odd pixel to the left or top. For
     * 3 missing pixels, that means 1.5, so left gets 2 and right gets 1.
     */
    private static void verifyResizedMargins(int targetCropWidth,int targetCropHeight, int bitmapWidth, int bitmapHeight)
    {
        int totalMarginsWidth=leftMargin+bitmapWidth+rightMargin;
        int totalMarginsHeight=topMargin+bitmapHeight+bottomMargin;

        int optionalWidthMargin = targetCropWidth-totalMarginsWidth;
        int optionalHeightMargin = targetCropHeight-totalMarginsHeight;

        if(optionalWidthMargin>0)
        {
            double optionalRightMarginDouble = (double) optionalWidthMargin/2;

            leftMargin = leftMargin + (int) (optionalRightMarginDouble+(0.6));
            rightMargin = rightMargin + (int) (optionalRightMarginDouble);
        }

        if(optionalHeightMargin>0)
        {
            double optionalBottomMarginDouble = (double) optionalHeightMargin/2;

            topMargin = topMargin + (int) (optionalBottomMarginDouble+(0.6));
            bottomMargin = bottomMargin + (int) (optionalBottomMarginDouble);
        }
    }

    private static Bitmap addMarginToResizedImage(Bitmap bitmap,int targetCropWidth,int targetCropHeight)
    {
        rgb = new int[bitmap.getWidth()*bitmap.getHeight()];
        bitmap.getPixels(rgb,0,bitmap.getWidth(),0,0,bitmap.getWidth(),bitmap.getHeight());
        rgb2 = addMarginToArray(rgb, targetCropWidth, targetCropHeight, leftMargin, rightMargin, topMargin, bottomMargin);
        return Bitmap.createBitmap(rgb2,targetCropWidth,targetCropHeight, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap zoomInImage(Bitmap bitmap,int cropWidth,int cropHeight,int multi)
    {
        rgb = new int[cropWidth*cropHeight];
        bitmap.getPixels(rgb,0,cropWidth,0,0,cropWidth,cropHeight);
        rgb2 = rescaleArray(rgb, cropWidth, cropHeight, cropWidth * multi, cropHeight * multi);
        return Bitmap.createBitmap(rgb2,cropWidth * multi,cropHeight * multi, Bitmap.Config.ARGB_8888);
    }

    static Bitmap zoomOutImage(Bitmap bitmap,int w, int h,int zoomLevel)
    {
        // Zoom 7 gives a factor of 0.5 and zoom 8 gives 0.25. The factor matches the enlarged crop
        // taken for that zoom. RGB_565 has no alpha channel, so any uncovered area stays opaque
        // black.
        float rescaleFactor = (float) RunCalcMath.pow(0.5,zoomLevel-6);

        resizedImage = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmapCanvas = new Canvas(resizedImage);

        bitmapCanvas.save();
        bitmapCanvas.scale(rescaleFactor, rescaleFactor);

        bitmapCanvas.drawBitmap(bitmap, 0, 0, null);
        bitmapCanvas.restore();

        return resizedImage;
    }

    /**
     * print=true rebuilds the track from the recorded laps, converting metres to km. Otherwise,
     * the track is thinned in place to every second point.
     */
    public static void resetMapGeo(boolean print)
    {
        if(print)
        {
            mapGeoCounter = 0;
            for (int k = 0; k < stopwatchLapsCounter; k++) {
                mapGeoCounter = mapGeoCounter + 1;
                mapGeo[mapGeoCounter] = stopwatchCoord[k];
                distGeo[mapGeoCounter] = ((int) (stopwatchDistance[k] / 1)) / 1000d;
                timeGeo[mapGeoCounter] = stopwatchLaps[k];
            }
        }
        else
        {
            // keep every second point
            int halfCounter = mapGeoCounter/2;
            mapGeoCounter = 0;
            for (int k = 0; k < halfCounter; k++) {
                mapGeoCounter = mapGeoCounter + 1;
                mapGeo[mapGeoCounter] = mapGeo[(k+1)*2-1];
                distGeo[mapGeoCounter] = distGeo[(k+1)*2-1];
                timeGeo[mapGeoCounter] = timeGeo[(k+1)*2-1];
            }
            // In stopwatch mode "5", the recording interval doubles, so the thinned track and new
            // points keep a similar spacing.
            if(userStopwatch.equals("5")) {
                mapGeoInterval = mapGeoInterval * 2;
            }
        }
    }

    public static String saveGPX(String gpxDir, String gpxName, Context context) {

        userGPSGPXFileName = gpxName;

        try {
            File file = new File(gpxDir + "/" + gpxName + ".gpx");
            file.createNewFile();

            FileOutputStream gpxFile = new FileOutputStream(file);

            String s1 = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n";
            gpxFile.write(s1.getBytes());
            s1 = "<gpx version=\"1.1\" creator=\"RunCalc " + userRunCalcVersion + " (http://runcalc.example)\"" + "\n";
            gpxFile.write(s1.getBytes());
            s1 = " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + "\n";
            gpxFile.write(s1.getBytes());
            s1 = " xmlns=\"http://www.topografix.com/GPX/1/1\"" + "\n";
            gpxFile.write(s1.getBytes());
            s1 = " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 \n";
            gpxFile.write(s1.getBytes());
            s1 = "                     http://www.topografix.com/GPX/1/1/gpx.xsd \n";
            gpxFile.write(s1.getBytes());
            s1 = "                     http://www.garmin.com/xmlschemas/GpxExtensions/v3 \n";
            gpxFile.write(s1.getBytes());
            s1 = "                     http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd \n";
            gpxFile.write(s1.getBytes());
            s1 = "                     http://www.garmin.com/xmlschemas/TrackPointExtension/v1 \n";
            gpxFile.write(s1.getBytes());
            s1 = "                     http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\">\n";
            gpxFile.write(s1.getBytes());
            s1 = "  <metadata>\n";
            gpxFile.write(s1.getBytes());
            s1 = "    <link href=\"http://runcalc.example\">\n";
            gpxFile.write(s1.getBytes());
            s1 = "      <text>RunCalc - Running Calculator</text>\n";
            gpxFile.write(s1.getBytes());
            s1 = "    </link>\n";
            gpxFile.write(s1.getBytes());
            // rsName must hold at least 17 characters; positions 0-9 are used as the date and
            // 12-16 as hh:mm, so a shorter rsName throws and the method returns the exception
            // message instead of "OK".
            s1 = "    <time>" + rsName.substring(0, 10) + "T" + rsName.substring(12, 17) + ":00Z</time>\n";
            gpxFile.write(s1.getBytes());
            s1 = "  </metadata>\n";
            gpxFile.write(s1.getBytes());
            s1 = "  <trk>\n";
            gpxFile.write(s1.getBytes());
            s1 = "    <name>RunCalc - " + rsName.substring(0, 17) + "</name>\n";
            gpxFile.write(s1.getBytes());
            s1 = "    <trkseg>\n";
            gpxFile.write(s1.getBytes());

            StringBuilder data = new StringBuilder();
            String elapsedTimeString;
            // Track points start at index 1 and run up to mapGeoCounter inclusive, so slot 0 of
            // timeGeo, mapGeo and distGeo is never written to the file.
            for (int geoC = 1; geoC <= mapGeoCounter; geoC++) {
                elapsedTimeString = RunCalcMath.getElapsedTimeString(0,timeGeo[geoC],false);
                // Drops the last two characters of the elapsed time text, and a 7-character result
                // gets a leading zero so the time part always has 8 characters.
                elapsedTimeString = elapsedTimeString.substring(0,elapsedTimeString.length()-2);
                if (elapsedTimeString.length() == 7) elapsedTimeString = "0" + elapsedTimeString;

                data.append("      <trkpt lat=\"" + RunCalcMath.getLatitudeString(mapGeo[geoC]) + "\" ");
                data.append("lon=\"" + RunCalcMath.getLongitudeString(mapGeo[geoC]) + "\">\n");
                data.append("        <ele>" + RunCalcMath.getAltitudeString(mapGeo[geoC]) + "</ele>\n");
                // The point time is the session date joined with the elapsed stopwatch time, not
                // the wall-clock time of the fix.
                data.append("        <time>" + rsName.substring(0, 10) + "T" + elapsedTimeString + "Z</time>\n");
                // distGeo is in kilometres; for example 1.2345 becomes 1234 m, because the cast
                // truncates.
                data.append("        <desc>" + Integer.toString((int) (distGeo[geoC] * 1000)) + " m</desc>\n");
                data.append("      </trkpt>\n");
            }

            gpxFile.write(data.toString().getBytes());

            s1 = "    </trkseg>\n";
            gpxFile.write(s1.getBytes());
            s1 = "  </trk>\n";
            gpxFile.write(s1.getBytes());
            s1 = "</gpx>\n";
            gpxFile.write(s1.getBytes());

            gpxFile.close();
            gpxFile.flush();

        } catch (Exception e) {
            return e.getMessage();
        }

        // The media index entry is only added below API 29; it is also skipped when writing threw,
        // because the catch returns first.
        if (Build.VERSION.SDK_INT < 29) {
            updateGPXFileSystem(context);
        }

        return "OK";
    }


    public static void updateGPXFileSystem(Context context) {
        // An empty file name means no GPX has been saved yet, so nothing is inserted.
        if (!userGPSGPXFileName.equals("")) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, getAppDir(context) + userGPSGPXFileName + ".gpx");
            values.put(MediaStore.Images.Media.MIME_TYPE, "text/xml");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }


    // Picks the autolap step: by distance in mode "5", by elapsed time in mode "6"
    public static void setAutolapAct(boolean histLap) {
        int actDistance;
        int actTime;
        double distance;
        long elapsedtime;

        if (userStopwatch.equals("5")) {
            if (histLap) {
                // Lap distances are stored in metres and the autolap steps work in kilometres;
                // subtracting 0.01 km puts a lap that ends exactly on a boundary, such as 3000 m,
                // into the lower band.
                distance = (double) stopwatchDistance[stopwatchLapsCounter] / 1000;
                distance = distance - 0.01;
            } else {
                distance = RunCalcStopwatch.actualDistance;
            }

            // A user-set autolap distance replaces the automatic doubling table.
            if (stopwatchGPSAutolap > 0) {
                stopwatchGPSAutolapAct = stopwatchGPSAutolap;
            } else {
                actDistance = 0;
                // The step doubles each time the distance doubles, for example 5 km falls in 3 to
                // 6 and gives 40.
                if (distance < 3) actDistance = 20;
                if (distance >= 3 && distance < 6) actDistance = 40;
                if (distance >= 6 && distance < 12) actDistance = 80;
                if (distance >= 12 && distance < 24) actDistance = 160;
                if (distance >= 24 && distance < 48) actDistance = 320;
                if (distance >= 48 && distance < 96) actDistance = 640;
                if (distance >= 96 && distance < 192) actDistance = 1280;
                if (distance >= 192 && distance < 384) actDistance = 2560;
                if (distance >= 384 && distance < 768) actDistance = 5120;
                if (distance >= 768 && distance < 1536) actDistance = 10240;
                if (distance >= 1536 && distance < 3072) actDistance = 20480;
                if (distance >= 3072 && distance < 6144) actDistance = 40960;
                if (distance >= 6144 && distance < 12288) actDistance = 81920;
                if (distance >= 12288) actDistance = 163840;

                // When replaying stored laps the step can only grow; a live call always takes the
                // computed value.
                if (actDistance > stopwatchGPSAutolapAct || !histLap) {
                    stopwatchGPSAutolapAct = actDistance;
                }
            }
        }

        if (userStopwatch.equals("6")) {
            if (stopwatchRunning && !histLap) {
                elapsedtime = actualTime - startTime + elapsedTime;
            } else if (!stopwatchRunning && !histLap) {
                elapsedtime = elapsedTime;
            } else {
                // Subtracting 10 ms keeps a lap time that sits exactly on a boundary in the lower
                // band.
                elapsedtime = stopwatchLaps[stopwatchLapsCounter] - 10;
            }

            if (stopwatchGPSAutolapMin > 0) {
                stopwatchGPSAutolapAct = stopwatchGPSAutolapMin;
            } else {
                actTime = 0;
                // Bands double from 3 minutes, 180000 ms, up to 96 minutes, 5760000 ms; the last
                // branch catches every value of at least 5760000 ms, because the earlier branches
                // already took everything below that.
                if (elapsedtime < 180000) actTime = 2;
                else if (elapsedtime >= 180000 && elapsedtime < 360000) actTime = 4;
                else if (elapsedtime >= 360000 && elapsedtime < 720000) actTime = 8;
                else if (elapsedtime >= 720000 && elapsedtime < 1440000) actTime = 16;
                else if (elapsedtime >= 1440000 && elapsedtime < 2880000) actTime = 32;
                else if (elapsedtime >= 2880000 && elapsedtime < 5760000) actTime = 64;
                else if (elapsedtime >= 9600) actTime = 128;

                if (actTime > stopwatchGPSAutolapAct || !histLap) {
                    stopwatchGPSAutolapAct = actTime;
                }
            }
        }
    }


    // Keeps every second lap and rewrites the lap files accordingly
    public static void increaseAutolapAct(Context context) {
        try {
            // The time, distance ("D") and coordinate ("C") lap files are recreated from scratch,
            // and each one gets one line per kept lap.
            context.deleteFile(rsName);
            FileOutputStream fos = context.openFileOutput(rsName, Context.MODE_PRIVATE);
            context.deleteFile("D" + rsName);
            FileOutputStream fosD = context.openFileOutput("D" + rsName, Context.MODE_PRIVATE);
            context.deleteFile("C" + rsName);
            FileOutputStream fosC = context.openFileOutput("C" + rsName, Context.MODE_PRIVATE);

            // Lap i takes the values of lap 2i, so with stopwatchLapsCounter = 5 laps 0, 2 and 4
            // become laps 0, 1 and 2. Moving forward is safe because 2i is never below i.
            for (int i = 0; i <= stopwatchLapsCounter / 2; i++) {
                stopwatchLaps[i] = stopwatchLaps[i * 2];
                stopwatchDistance[i] = stopwatchDistance[i * 2];
                stopwatchCoord[i] = stopwatchCoord[i * 2];

                String elapsedT = RunCalcMath.getElapsedTimeString(0, stopwatchLaps[i], false);
                fos.write((elapsedT + "\n").getBytes());
                String distanceT = stopwatchDistance[i] + " m - ";
                fosD.write((distanceT + "\n").getBytes());
                fosC.write((stopwatchCoord[i] + "\n").getBytes());
            }

            fos.close();
            fosD.close();
            fosC.close();
        } catch (Exception ioe) {
            // If a write fails the arrays may already be compacted while the counter and lapNumber
            // keep their old values.
            return;
        }

        // The counter is only halved after all three files were written.
        stopwatchLapsCounter = stopwatchLapsCounter / 2;
        RunCalcStopwatch.lapNumber = stopwatchLapsCounter;

        setAutolapAct(false);
    }

    public double getDirection(double latA, double longA, double latB, double longB) {
        Location locationA = new Location("");
        Location locationB = new Location("");

        locationA.setLatitude(latA);
        locationA.setLongitude(longA);
        locationB.setLatitude(latB);
        locationB.setLongitude(longB);

        // -1000 means there is no bearing: one point is at 0,0 or both points are the same. A real
        // bearingTo result lies between -180 and 180.
        if ((latA == 0 && longA == 0) || (latB == 0 && longB == 0) || (latA == latB && longA == longB)) {
            return -1000;
        } else {
            return locationA.bearingTo(locationB);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The arrays from the event are kept by reference, not copied.
            gravity = event.values;
            // Before the first magnetic event geomagnetic is all zeros. If the matrix cannot be
            // built, gO keeps the last orientation.
            boolean check = SensorManager.getRotationMatrix(R_in, null, gravity, geomagnetic);
            if (check){
                SensorManager.getOrientation(R_in, gO);
            }

            // The azimuth in degrees, -180 to 180, minus the declination, is wrapped into the
            // range 0 to below 360.
            heading = (float) Math.toDegrees(gO[0]) - userGPSDeclination;
            if (heading < 0) {
                heading = heading + 360;
            }

            if (heading >= 360) {
                heading = heading - 360;
            }

            // A final guard: any value still outside the range, such as one from a declination of
            // more than 180, is set to 0.
            if (heading >= 360 || heading < 0) {
                heading = 0;
            }

        } else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    // Stores all resolutions except the first one
    public static void saveResolutionList(Context context) {
        try {
            context.deleteFile("RunCalcResolutionList");

            String resolution = "";
            int ni = 0;
            for (String name : arrayResolution) {
                // Entry 0 of arrayResolution is skipped, so it is not written to the file;
                // readResolutionList appends the stored entries to the lists without clearing
                // them.
                if (ni > 0) resolution = resolution + name + "\n";
                ni = ni + 1;
            }

            FileOutputStream fosResolution = context.openFileOutput("RunCalcResolutionList", Context.MODE_PRIVATE);
            fosResolution.write(resolution.getBytes());
            fosResolution.close();
        } catch (Exception e) {
        }
    }

    public static void readResolutionList(Context context) {
        try {
            FileInputStream fstreamResolutionList = context.openFileInput("RunCalcResolutionList");

            DataInputStream in = new DataInputStream(fstreamResolutionList);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            int rListEnd = 0;
            String strLine;
            int width;
            int height;
            // Each line must look like WIDTHxHEIGHT; the first line without "x" or with a
            // non-number ends reading through the catch, and the lines already read stay in the
            // lists.
            while (rListEnd == 0) {
                strLine = br.readLine();
                if (strLine != null) {
                    String strWidth = strLine.substring(0, strLine.indexOf("x"));
                    String strHeight = strLine.substring(strLine.indexOf("x") + 1);
                    width = Integer.parseInt(strWidth);
                    height = Integer.parseInt(strHeight);
                    arrayPreviewWidth.add(width);
                    arrayPreviewHeight.add(height);
                    arrayResolution.add(strLine);
                } else {
                    rListEnd = 1;
                }
            }
            in.close();

        } catch (Exception e) {
        }
    }

    public static void vibrate() {
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and later the vibration lasts 500 ms at amplitude 10 out of 255. vibrator
            // must be set before this is called.
            vibrator.vibrate(VibrationEffect.createOneShot(500, 10));
        } else {
            vibrator.vibrate(500);
        }
    }


    public static String getAppDir(Context context) {
        String appDir;
        if (Build.VERSION.SDK_INT < 30) {
            appDir = Environment.getExternalStorageDirectory().toString() + "/RunCalc/";
        } else {
            // From API 30 the app's own external files directory is used instead of a shared
            // RunCalc folder.
            appDir = context.getExternalFilesDir(null).toString() + "/";
        }
        return  appDir;
    }


    public  void setSettingsSpinners() {
    }

    public void finishApplication() {
        // Below API 33 the service class is chosen by the API level: RunCalcService below 26,
        // RunCalcService8 from 26 to 32.
        if (Build.VERSION.SDK_INT < 26) {
            serviceIntent = new Intent(this, RunCalcService.class);
            stopService(serviceIntent);
        } else
        if (Build.VERSION.SDK_INT < 33) {
            serviceIntent = new Intent(this, RunCalcService8.class);
            stopService(serviceIntent);
        }
        serviceIntent = null;

        setActivityInfo(false, getApplicationContext());

        stopwatchReset();
        threadHR = false;
        updateTime = false;
        stopLocationListener(getApplicationContext());
        stopCamera();
        finish();
    }

    /**
     * Unknown codes give an empty string.
     */
    public static String getLangSymbol(int lang) {
        String langSymbol = "";
        if (lang == 0) langSymbol = "DE";
        if (lang == 1) langSymbol = "EN";
        if (lang == 2) langSymbol = "ES";
        if (lang == 3) langSymbol = "FR";
        if (lang == 4) langSymbol = "IT";
        if (lang == 5) langSymbol = "PL";
        if (lang == 6) langSymbol = "PR";
        return langSymbol;
    }

}
