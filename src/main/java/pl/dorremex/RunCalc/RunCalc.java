package pl.dorremex.RunCalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.InputFilter;
import android.view.SurfaceHolder;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * The whole class implements SensorEventListener, and nearly all its state is static. That state
 * therefore outlives any single Activity instance and is shared by every object that reads these
 * fields. Anything kept here must be reset by hand, because a new instance does not start from
 * these initializers.
 */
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

}
