package pl.dorremex.RunCalc;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches elevations for a list of points in the background and returns them as a "|"-separated
 * string, which is empty when the request fails or the reply holds no "elevation" key.
 */
class RunCalcGoogleElevation extends AsyncTask <String, Integer, String> {
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... geopoints) {
		 String url_server = "http://elevation-proxy.example/google_api_elevation.php";
		 String response_result = "";
		 try {
		     // The same query string goes into the URL and is also written to the request body
		     // below.
		     URL url = new URL(url_server + "?" + geopoints[0] + "&src=runcalcapp");
		     HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		     connection.setDoOutput(true);
		     connection.setRequestMethod("GET"); 
			 connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0"); 
			 connection.setRequestProperty("Accept_Language", "en-US");
			 connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
		     OutputStream outputStream = connection.getOutputStream();
		     outputStream.write(geopoints[0].getBytes());
		     outputStream.flush();
		     outputStream.close();

		     InputStream inputStream = connection.getInputStream();
		     StringBuffer returnBuffer = new StringBuffer();
		     int c;
		     // Reads one byte at a time and casts each byte to a char, so every byte of the reply
		     // becomes one character.
		     while ((c = inputStream.read()) != -1){
		         returnBuffer.append((char)c);
		     }
		     response_result =  returnBuffer.toString();
		     inputStream.close();
		     connection.disconnect();
		     
		 } catch (Exception e) {
			 // On a network error the response stays empty, so the parse below yields nothing.
			 e.printStackTrace();
			 response_result = "";
		 }
		
		 String geoloc_results = "";
		 
		 try {
			 // Each pass takes the seven characters starting 13 after "elevation", cuts them at a
			 // comma, then drops the text up to that point; two entries give e.g. "12.5|340.2|".
			 while(response_result.indexOf("elevation") != -1){
				 String tmpResultsStr = response_result.substring(response_result.indexOf("elevation") + 13, response_result.indexOf("elevation") + 20);
				 int pos = tmpResultsStr.indexOf(",");
				 
				 if(pos != -1){
					tmpResultsStr = tmpResultsStr.substring(0, tmpResultsStr.indexOf(","));
				 }
				 
				 geoloc_results += tmpResultsStr + "|";
				 
				 response_result = response_result.substring(response_result.indexOf("elevation") + 13);
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
			 
			 // If a seven-character window runs past the end of the text, substring throws and the
			 // unparsed rest of the reply is returned instead.
			 geoloc_results = response_result;
		 }
		
		 return geoloc_results;
	}

}
