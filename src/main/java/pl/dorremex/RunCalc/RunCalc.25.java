package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.widget.EditText;
import android.widget.Spinner;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

public class RunCalc extends Activity implements SensorEventListener {

	public static String historyType;
	public static boolean keepSettings;
	static EditText mapFormFileNameTF;
	static EditText mapFormNWLatitudeTF;
	static EditText mapFormNWLongitudeTF;
	static EditText mapFormSELatitudeTF;
	static EditText mapFormSELongitudeTF;
	public static boolean userAuth;
	public static int userId;
	public static String userLang = "EN";
	public static String userPassword = "";
	public static String userPublishing = "";
	public static String userRCID = "";
	public static String userRunCalcVersion = "15.14";
	/**
	 * Both entry arrays are filled from index 1 by operation R. entryListCounter is the highest
	 * index used.
	 */
	protected static int[] entryListNumbers = new int[1100];
	protected static String[] entryListNames = new String[1100];
	protected static int entryListCounter = 0;
	protected static int historyImportCounter = 0;
	protected static int runId = 0;
	protected static int mapId = 0;
	EditText settingsFormCodeTF;
	Spinner settingsFormInternetSendCG;
	int chars = 0;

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
			response = (String) new RunCalcNetworkTask().execute(new String[] { data }).get(5000, TimeUnit.MILLISECONDS);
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
}
