package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Activity that also acts as a sensor listener. Much of its state is static, so values such as the
 * heart-rate counters and the import mode are shared by every instance and by the background
 * heart-rate thread.
 */
public class RunCalc extends Activity implements SensorEventListener {

	// Language
    public static String userLang = "EN";	
    public static String actualActivity = RunCalcLabel.getText("MENU_SETTINGS", RunCalc.userLang);
	static boolean formValid, heartRateCamera = true;
	int charWidth;
	TextView heartRateFormHRBigLabel;
	TextView heartRateFormZoneLabel;
	TextView heartRateFormHRmaxPercentLabel;
	TextView heartRateFormHeartRateLabel;
	CameraPreview mCameraPreview;
    Button CMD_START_OK;
    public static String historyType;
	static EditText mapFormFileNameTF;
	// Panoruna variables
	private static RunCalcStopwatch stopwatchCanvas;
	private static RunCalcPanoruna panorunaCanvas;
	protected static int runId = 0;
	protected static int mapId = 0;

	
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

	static Handler handler;
	static boolean threadHR, importMap;
	static int heartRateCounter, actualHeartRate, previousHeartRate;
	static long actualHRTime, startHRTime;
	static long[] heartBeatArray = new long[500];
	public static int userHeartRateRest, userHeartRateMax;
	static int actualHeartRateZone;
	protected static int historyImportCounter = 0;
	static int textSize;
	EditText zeroTF;
	Button CMD_IMPORT;
	InputFilter[] filterArray2;
	static double tolerance = 0.12;
	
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
	

}
