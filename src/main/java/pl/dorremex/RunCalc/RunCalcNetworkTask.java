/*
 * Sends one url-encoded form to the runcalc API off the main thread and hands back the raw reply
 * text, or the exception's text if any step fails.
 */
package pl.dorremex.RunCalc;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class RunCalcNetworkTask extends AsyncTask<String, Integer, String> {

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... arg0) {

		// Stays empty only if the server replies with no body.
		String result = "";

		try {

			// arg0[0] is the url-encoded form: it goes as the query string and again as the body
			URL url = new URL("http://portal.example/runcalc_api.php?" + arg0[0] + "&src=runcalcapp");

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("GET");
			con.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
			con.setRequestProperty("Accept_Language", "en-US");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			OutputStream os = con.getOutputStream();
			// The same form goes again as the request body, written before the response is read.
			os.write(arg0[0].getBytes());
			os.flush();
			os.close();

			InputStream is = con.getInputStream();
			StringBuffer b = new StringBuffer();

			int ch;
			// Reads one byte at a time until -1, the end of the stream, and appends each byte as
			// one char.
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}

			result = b.toString();

			is.close();
			con.disconnect();

		} catch (Exception e) {
			// A failure returns the exception's text in place of a reply, so the caller gets a
			// string either way.
			result = e.toString();
		}

		return result;

	}

}
