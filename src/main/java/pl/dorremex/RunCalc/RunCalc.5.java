package pl.dorremex.RunCalc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import androidx.core.content.ContextCompat;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Class-wide suppression so the many fields only read or written outside this activity raise no
 * unused warnings.
 */
@SuppressWarnings("unused")
public class RunCalc extends Activity implements SensorEventListener {

    /**
     * Set on every onCreate, so it always refers to the most recently created RunCalc screen.
     */
    public static Activity activity; // activity klasa

    public static boolean userVibrator, keepSettings, userAuth;

    public static int userCode, userFootLength, userHeight, userWeight, userSound, userHeartRateRest, userHeartRateMax, userHeartRateMaxForecast, userAge, userId;

    public static double userExchangeRate, userTimeZoneDiff;

    /**
     * Empty GPX path means no export folder yet; the stopwatch shows the GPX button only when this
     * is non-empty.
     */
    public static String userGPSGPXFilePath = "", userRunCalcVersion = "15.14";

    /**
     * Mode code in force when the screen opened; OK compares it with the new userStopwatch to
     * decide whether to reset the stopwatch.
     */
    public static String userStopwatchInitial = "0", userStopwatch = "0";

    public static String userRCID = "", userPassword = "", userSex = "F", userPublishing = "";

    public static String userLang = "EN";

    static String notificationDistance = "";

    private static RunCalcStopwatch stopwatchCanvas;

    private static RunCalcPanoruna panorunaCanvas;

    static int textSize, descTextSize, listTextSize;

    int charWidth;

    /**
     * Indexes 0..6 must match the language switch in the language spinner listener.
     */
    static String[] languageArray = new String[7];   // wielkość tabeli = liczba języków

    static String[] sexArray = new String[2];  //  "K", "M"

    static String[] stopwatchArray = new String[7];

    static String[] confirmArray = new String[2];    //  "Y", "N"

    static String[] distanceUnitArray = new String[2];    //  (km, mi)

    static String[] internetArray = new String[3];

    static String[] publishingArray = new String[3]; //    "N", "Y", "F"

    /**
     * Pace chart rows are stored flat: index 0 is read for the half marathon row, then each lap i
     * uses 2i-1 (label), 2i (target time) and 2i+1, 2i+2 (next row).
     */
    static String[] paceChartArray = new String[303];

    /**
     * paceChartArrayHalfMarathon is the lap number of the inserted half marathon row; 0 means
     * none.
     */
    static int paceChartArrayLength = 0, paceChartArrayHalfMarathon;

    /**
     * Fixed capacity of 500 lap times; stopwatchLapsCounter indexes into it.
     */
    protected static long[] stopwatchLaps = new long[500]; // przedziały do 500

    protected static int stopwatchLapsCounter = 0;

    protected static boolean stopwatchRunning = false;

    protected static boolean stopwatchReset = true;

    protected static int stopwatchPage = 0;

    static int stopwatchGPSAutolap = 0, stopwatchGPSAutolapMin = 0, stopwatchGPSAutolapAct = 0, stopwatchGPSLocationAlert = 0;

    protected static double stopwatchGPSSpeedLimit = 0.0;

    static String mapURL;

    /**
     * Both zero means no simulation, so real GPS fixes are used; any non-zero pair makes real
     * fixes ignored.
     */
    static double simulationLatitude = 0, simulationLongitude = 0;

    /**
     * Initialised from the label table with the default language, so a fresh start opens the
     * settings screen.
     */
    public static String actualActivity = RunCalcLabel.getText("MENU_SETTINGS", userLang);

    EditText settingsFormCodeTF;

    LinearLayout settingsFormCameraLayout;

    static TextView infoFormTextLabel1, infoFormTextLabel2, infoFormTextLabel3, infoFormTextLabel4, infoFormTextLabel5;

    Spinner settingsFormDistanceUnitCG;

    Spinner settingsFormSoundCG;

    Spinner settingsFormInternetSendCG;

    Spinner settingsFormPublishingCG;

    Spinner settingsFormSexCG;

    TextView settingsFormCodeSectionLabel;

    TextView settingsFormLanguageSectionLabel, settingsFormDistanceUnitSectionLabel, settingsFormRCIDSectionLabel, settingsFormPasswordSectionLabel, settingsFormInternetSendSectionLabel, settingsFormPublishingSectionLabel, settingsFormSexSectionLabel, settingsFormAgeSectionLabel, settingsFormHeightSectionLabel, settingsFormHRRestSectionLabel, settingsFormHRMaxSectionLabel, settingsFormFootLengthSectionLabel, settingsFormExchangeRateSectionLabel;

    static Button CMD_RESET, CMD_TIME_ZONE;

    Button CMD_OK, CMD_EXIT, CMD_BACK, CMD_START_OK, CMD_IMPORT, CMD_DELETE, CMD_CALC, CMD_TORCH, CMD_SWITCH;

    int screenWidth;

    static boolean showListAlert = false;

    InputFilter[] filterArray1, filterArray2, filterArray3, filterArray4, filterArray5, filterArray6, filterArray7, filterArray8, filterArray9, filterArray10, filterArray11, filterArray12, filterArray13, filterArray14, filterArray15;

    StringBuffer sb;

    static Vibrator vibrator;

    static Intent serviceIntent;

    ArrayAdapter<String> distanceUnitAA, internetSendAA, publishingAA;

    ImageButton CMD_RUNCALC;

    CameraPreview mCameraPreview;

    static LocationManager locationManager;
    static LocationListener locationListener;

    public static boolean userMiles = false, userInternetLapSend = false;  //  distanceUnit

    EditText zeroTF;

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

}
