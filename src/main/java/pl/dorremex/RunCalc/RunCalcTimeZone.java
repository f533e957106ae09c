/*
 * Background task that asks a remote time-zone service about the location query in its first
 * argument and returns the total offset as a decimal string. It sends the query both in the URL
 * and as the request body, and reads the whole reply. It then adds the dstOffset and rawOffset
 * numbers. If the connection fails, the parse step throws on the empty field and the exception
 * text is returned unchanged.
 */
package pl.dorremex.RunCalc;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class RunCalcTimeZone extends AsyncTask<String,Integer,String> {

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... arg0) {

		String result = "";
		
		try {

			URL url = new URL("http://timezone.example/google_api_time_zone.php?" + arg0[0] + "&src=runcalcapp");
		
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("GET");
			con.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
			con.setRequestProperty("Accept_Language", "en-US");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			OutputStream os = con.getOutputStream();
			os.write(arg0[0].getBytes());
			os.flush();
			os.close();

			InputStream is = con.getInputStream();
			StringBuffer b = new StringBuffer();

			int ch;
			while ((ch = is.read()) != -1) {
				// Each byte becomes one char, so only single-byte characters come through intact.
				b.append((char) ch);
			}

			result = b.toString();

			is.close();
			con.disconnect();

		} catch (Exception e) {
			// Zabezpieczenie
			result = e.toString();
		}

		try {
			
    	    String inputString = result;
			String datInput = "";
			int tempInt = 0;

			// Sum of dstOffset and rawOffset read from the reply
			if (inputString.indexOf("dstOffset") != -1) {
				// Takes seven characters starting 13 past the key and cuts them at a comma. For
				// "dstOffset" : 3600, this yields "3600".
				datInput = inputString.substring(inputString.indexOf("dstOffset") + 13, inputString.indexOf("dstOffset") + 20);
				if (datInput.indexOf(",") != -1) {
					datInput = datInput.substring(0,datInput.indexOf(","));
				}  
			}

			tempInt = tempInt + Integer.parseInt(datInput);

			if (inputString.indexOf("rawOffset") != -1) {
				datInput = inputString.substring(inputString.indexOf("rawOffset") + 13, inputString.indexOf("rawOffset") + 20);
				if (datInput.indexOf(",") != -1) {
					datInput = datInput.substring(0,datInput.indexOf(","));
				}  
			}

			// With dstOffset 3600 and rawOffset 3600 the result is "7200".
			tempInt = tempInt + Integer.parseInt(datInput);
			
    	    result = Integer.toString(tempInt);
    		
    	} catch (Exception e) {
    	 
    		e.printStackTrace();
    	
    	}				
		
		return result;

	}

}
