/*
 * Loads peaks from the app-private file "RunCalcPeaks" into parallel arrays that share one index,
 * one peak per line. Each line holds description, latitude, longitude, integer altitude, info and
 * wiki text, separated by semicolons. Any read or parse error is swallowed, which keeps the
 * entries read so far.
 */
package pl.dorremex.RunCalc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class RunCalcPeaks {
	
	/**
	 * These two arrays are static, so every instance shares them and each new load overwrites them
	 * from index 0.
	 */
	static String[] peakInfo = new String[1000];
	static String[] peakWiki = new String[1000];
	String[] peakDesc = new String[1000];
	double[] peakLat = new double[1000];
	double[] peakLng = new double[1000];
	int[] peakAlt = new int[1000];
	double[] peakDist = new double[1000];
	/**
	 * Counts the filled slots; valid entries are at indices 0 to peaksCounter-1.
	 */
	int peaksCounter = 0;

	RunCalcPeaks(Context context) {
		
		try {
			
			FileInputStream file_inputA = context.openFileInput("RunCalcPeaks");
			DataInputStream data_inputA = new DataInputStream(file_inputA);
			BufferedReader read_bufferA = new BufferedReader(new InputStreamReader(data_inputA));
			
			String buf;
			
			Boolean eof = false;
			
			peaksCounter = 0;

			while(!(eof)) {
				
				buf = read_bufferA.readLine();
				if (buf == null) {
					eof = true;
				} else {
					
					// The line "Name;49.5;20.1;1500;info;wiki" stores Name, 49.5, 20.1, 1500, info
					// and wiki. A line with fewer than five semicolons makes substring throw, and
					// that ends the whole load.
					peakDesc[peaksCounter] = buf.substring(0, buf.indexOf(";"));
					buf = buf.substring(buf.indexOf(";")+1);
					peakLat[peaksCounter] = Double.parseDouble(buf.substring(0, buf.indexOf(";")));
					buf = buf.substring(buf.indexOf(";")+1);
					peakLng[peaksCounter] = Double.parseDouble(buf.substring(0, buf.indexOf(";")));
					buf = buf.substring(buf.indexOf(";")+1);
					peakAlt[peaksCounter] = Integer.parseInt(buf.substring(0, buf.indexOf(";")));
					buf = buf.substring(buf.indexOf(";")+1);
					peakInfo[peaksCounter] = buf.substring(0, buf.indexOf(";"));
					buf = buf.substring(buf.indexOf(";")+1); // wiki
					// Everything after the fifth semicolon becomes the wiki text, including any
					// further semicolons.
					peakWiki[peaksCounter] = buf;

					// A 1001st line would index past the arrays, and that exception also lands in
					// the empty catch.
					peaksCounter++;					
					
				}
				
				
			}
			
			data_inputA.close();
		
		} catch (Exception e) {}

	}
	
}
