/*
 * Downloads the file named by urls[0] in the background into RunCalc.getAppDir, using the last
 * segment of the URL as the file name. The file is then registered in the MediaStore as a JPEG
 * image. The result string is empty on success, and otherwise holds a localized map-file error or
 * a cancel message.
 */
package pl.dorremex.RunCalc;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

// *** RUNCALCNETWORKDOWNLOADTASK CLASS ***
public class RunCalcNetworkDownloadTask extends AsyncTask<String, Integer, String> {

	Context ctx;
	
	/**
	 * The same size is used for each read chunk and for the output stream buffer.
	 */
	private static final int DOWNLOAD_BUFFER_SIZE = 8192;
	
    RunCalcNetworkDownloadTask(Context ctx) {
        this.ctx = ctx;
    }
	
    @Override
    protected void onPreExecute() {
    }
    
    @Override
    protected String doInBackground(String... urls) {
    	try {
			URL u = new URL(urls[0]);
			URLConnection uc = u.openConnection();
			// Caches are turned off so that a previously cached copy is not returned in place of
			// the current file.
			uc.setUseCaches(false);
		    int contentLength = uc.getContentLength();
		    
			// The file name is everything after the last '/'. A URL whose path ends in
			// /maps/park.jpg gives "park.jpg".
			int i = u.toString().lastIndexOf('/');
			String fileName = "" ;
			if (i >= 0) fileName = u.toString().substring(i + 1);
			
			// A URL that ends in '/' gives an empty name, which is reported as a
			// FileNotFoundException message without any connection read.
			if (fileName.equals("")) {
				return RunCalcLabel.getText("MAP_FILE",RunCalc.userLang)+" - "+RunCalcLabel.getText("ERROR",RunCalc.userLang)+": "+"FileNotFoundException";
			} else {			
			    int intKB = contentLength / 1024;
		        BufferedInputStream raw = new BufferedInputStream(uc.getInputStream());
		        File file = new File(RunCalc.getAppDir(ctx) + fileName);
		        FileOutputStream fos = new FileOutputStream(file);
		        BufferedOutputStream bos = new BufferedOutputStream(fos, DOWNLOAD_BUFFER_SIZE);
		        byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
		        int bytesRead = 0, totalRead = 0;
		        int newComplete = 0;
		        // read returns -1 at end of stream. That ends the loop, and isInterrupted is
		        // checked before each read.
		        while (!isInterrupted()&&(bytesRead = raw.read(buffer, 0, buffer.length)) >= 0) {
		          bos.write(buffer, 0, bytesRead);
		          totalRead += bytesRead;
		          newComplete = totalRead / 1024;
		        }
		        // The buffered stream is closed first, so its remaining bytes are flushed before
		        // the underlying file stream closes.
		        bos.close();
		        fos.close();
		        raw.close();
		        if (fileName != "") {
					try {
						// Registering the file with the MediaStore is best effort. A failure there
						// leaves the downloaded file in place and still allows an empty (success)
						// result.
						ContentValues v = new ContentValues();
				        v.put(MediaStore.Images.Media.DATA, RunCalc.getAppDir(ctx) + fileName);
				        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				        ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
					}
					catch (Exception ex) {
				    }
				}
		        // If isInterrupted reports true, the partial file is deleted and a cancel message
		        // is returned instead of success.
		        if (!isInterrupted()) return "";
		        else
				{
		            file.delete();
				    return "Map download canceled";
				}
			}
		}
		catch (MalformedURLException mue) {
			return RunCalcLabel.getText("MAP_FILE",RunCalc.userLang)+" - "+RunCalcLabel.getText("ERROR",RunCalc.userLang)+": "+"MalformedURLException";
		}
		catch (FileNotFoundException fe) {
			return RunCalcLabel.getText("MAP_FILE",RunCalc.userLang)+" - "+RunCalcLabel.getText("ERROR",RunCalc.userLang)+": "+fe.toString();
		}
		catch (Exception ioe) {
			return RunCalcLabel.getText("MAP_FILE",RunCalc.userLang)+" - "+RunCalcLabel.getText("ERROR",RunCalc.userLang)+": "+ioe.toString();
		}
    }

	/**
	 * This is the cancel check polled by doInBackground; it returns false.
	 */
	public boolean isInterrupted() {
		return false;
	}    
}// *** RUNCALCNETWORKDOWNLOADTASK CLASS ***
