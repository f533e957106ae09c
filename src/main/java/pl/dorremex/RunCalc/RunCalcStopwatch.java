/*
 * Draws and drives a full-screen running stopwatch: a seven-segment time board built from filled
 * rectangles, text rows that change with the RunCalc.userStopwatch mode string, up to four
 * on-canvas buttons, a race-number keypad in mode "3", and, in modes "5" and "6", three more pages
 * (whole-track overview, altitude chart, zoomable map around the current position). Nearly all
 * state sits in static fields shared with RunCalc, which writes the digits, lap strings and
 * position strings that onDraw only reads. Each frame, onDraw first calls setVariables to derive
 * every layout size from the width, then draws, then invalidates itself so frames keep coming.
 * onTouchEvent hit-tests against the same layout fields and passes button keys to onButtonDown,
 * which changes RunCalc settings or stopwatch state; horizontal swipes switch pages or zoom the
 * map.
 */
package pl.dorremex.RunCalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.FileOutputStream;

/**
 * The layout fields below are static, so all instances share one layout. setVariables recomputes
 * them at the start of every onDraw, and onTouchEvent reads them later, so a touch is tested
 * against the geometry of the last frame drawn.
 */
public class RunCalcStopwatch extends View {

    /**
     * One Paint is reused by every drawing method. Each step sets its own style, colour, stroke
     * width and text size, and several steps put the stroke width back to 0 when done, so new
     * drawing code must set every attribute it needs instead of relying on what the previous step
     * left.
     */
    Paint paint = new Paint();
	
	/**
	 * Derived from the board width in setVariables. Mode "3" shrinks it to two thirds inside
	 * onDraw; that change lasts only until the next frame recomputes it.
	 */
	static int textSize;
	static int textMargin;
	static int mapMargin;
	static int mapWidth;
	static int mapTop;
	static int chartTop;
	
    /**
     * Seven digit values, one per board position, passed in order to printDigit slots 1 to 7. A
     * value outside 0 to 9 leaves its position blank. printInt2 has the same shape and fits slots
     * 8 to 14 (the lower board row), but onDraw draws only printInt.
     */
    protected static int printInt[] = new int[7];
	protected static int printInt2[] = new int[7];
	
	static int yTop;
	static int yMargin;
	static int yTop2;
	static int xTop;
	static int xMargin;
	
	static int lapTop;
	static int line;
	static int thick;
	static int digitWidth;
	static int comaBreak;
	
	/**
	 * Baselines of the three text rows under the time board. buttonsY, buttonHeight and buttonGap
	 * place the button stack below them; setVariables shows how each one is derived from the one
	 * before.
	 */
	protected static int d1Y;
	protected static int d2Y;
	protected static int d3Y;
	/**
	 * When set, setVariables lays the board out in 70% of the width and raises textSize from 6 to
	 * 10 thickness units.
	 */
	static boolean hideTimeBoard;
	
	protected static int buttonsY;
	protected static int buttonHeight;
	protected static int buttonGap;
	
	/**
	 * Mode "3" list state. numberLapTop is the first of five lap rows shown and numberRowIndex (0
	 * to 4) is the selected row, so the selected lap index is numberLapTop + numberRowIndex.
	 * numberActual is the race number being edited and numberCursorPosition is its digit count
	 * plus one.
	 */
	protected static int numberLapTop = 1;
	protected static int numberCursorPosition = 1;
	protected static int numberRowIndex;
	protected static int numberActual;
	/**
	 * When true, the mode "3" lap list is replaced by runnerDesc rows 1 to 5; index 0 of
	 * runnerDesc is never written or read.
	 */
	protected static boolean runnerInfo;
	protected static String runnerDesc[] = new String[6];
	
	/**
	 * Touch-down position, kept so the matching ACTION_UP can measure how far the finger moved
	 * sideways.
	 */
	int xDown, yDown;
	int xUp, yUp;

	static boolean locked;
	static boolean lockedChange;

	protected static String caloriesString = "";
	protected static int calories;

	protected static int lapNumber;
	protected static int lapOffset;
	/**
	 * Lap texts prepared outside this view and drawn as they are. lapTargetDiff starts as a single
	 * space, so the substring(0, 1) in the mode "2" colouring has a character to read before the
	 * first real value arrives.
	 */
	protected static String lapActual = "";
    protected static String lapInterval = "";
    protected static String lapTarget = "";
    protected static String lapTargetNext = "";
    protected static String lapTargetNextTime = "";    
    protected static String lapTargetDiff = " ";
    /**
     * Empty until the GPX button is pressed. Then it holds "..." during the save and afterwards
     * whatever RunCalc.saveGPX returned. While it is non-empty, onButtonDown ignores further GPX
     * presses.
     */
    protected static String gpxResult = "";
	protected static String lapTime = "";
    protected static String lapDistance = "";
    protected static String lapPace = "";
    protected static String lapDiff = " ";
	
	protected static String buttonLabel;
	protected static String intervalsLabel;
	/**
	 * Action keys for the on-canvas buttons, top one first; "" hides a slot. Entries must not be
	 * null, because onDraw and onTouchEvent call equals on them. Only indices 0 to 3 are drawn and
	 * hit-tested. onButtonDown always receives the key itself, never the label drawn in its place.
	 */
	protected static String[] canvasButton = new String[5];

	/**
	 * Position strings. The actual* fields hold the current fix, the stop* fields a saved stop
	 * position, and the last* fields a backup used while the reset dialog sends the final lap. ""
	 * means no value.
	 */
	protected static String stopLatitudeString = "";
	protected static String stopLongitudeString = "";
	protected static String stopAltitudeString = "";
	protected static String lastLatitudeString = "";
	protected static String lastLongitudeString = "";
	protected static String lastAltitudeString = "";
	protected static String actualLatitudeString = "";
	protected static String actualLongitudeString = "";
	protected static String actualAltitudeString = "";
	protected static String actualPaceString = "";
	
	Context ctx;
	Activity activity;
	AlertDialog alertDialog;
	
	static int digitColor = Color.WHITE;
	/**
	 * Grey level used for all three colour channels of the board background.
	 */
	static int bgColor = 31;		

	/**
	 * Zoom step of the scaled map page, kept between 1 and 11 by onTouchEvent. Level 6 is the base
	 * scale, and each step up or down doubles or halves the span shown.
	 */
	static int mapScaleLevel = 6;
	
	/**
	 * Must be assigned before the scaled map page is drawn, because drawMapInScale reads
	 * peaks.peaksCounter and the peak arrays directly.
	 */
	static RunCalcPeaks peaks;
	static int peakTextSize;

    /**
     * Working track for drawMap and drawChart, indexed from 1. tempGeo is pointed at RunCalc's
     * arrays, but tempDistGeo is filled by copying into its fixed 30000 slots, so a charted track
     * can hold at most 29999 points.
     */
    protected static String[] tempGeo = new String[30000];
	protected static double[] tempDistGeo = new double[30000];
	
	protected static double tempTotalDistance;
	protected static String printTotalDistance = "";
	protected static int tempGeoCounter;
	/**
	 * Altitude statistics computed in drawChart and read by drawChartTemplate for its labels.
	 */
	static int maxAltitude, minAltitude;
	protected static int totalAscent;
	protected static int totalDescent;
	
	static String mapType = "satellite";
	static int mapTypeLevel;
	/**
	 * For the map pages, the horizontal span shown, in degrees of longitude. drawChart reuses it
	 * to hold the altitude range, so its meaning depends on which page drew last. mapScaleY is the
	 * vertical span, in degrees of latitude, normally mapScale / latitudeFactor.
	 */
	static double mapScale;
	static double mapScaleY;
	Bitmap mapView;

	/**
	 * Distances supplied from outside this view. printDistance and printGameDistance are shown
	 * with Double.toString and no further rounding here.
	 */
	protected static double actualDistance;
	protected static double gainedDistance;
	protected static double printDistance;
	protected static double gameDistance;
	protected static double printGameDistance;

    /**
     * Current altitude in whole metres. Feet are derived at draw time by dividing by 0.3048.
     */
    protected static int printAltitudeM;

    /**
     * Ratio of 111.111… (10000 / 90) to the flat distance between longitudes 1 and 2 at the
     * latitude in use. It stretches longitude spans so that a map pixel covers the same ground
     * both ways. It starts at 1.0 and keeps its last value whenever drawMap has no points to
     * recompute it from.
     */
    double latitudeFactor = 1.000;
	
	/**
	 * The Context is used for files, toasts and sounds; the Activity is needed to build the reset
	 * dialog and to start and stop the sensor listener.
	 */
	public RunCalcStopwatch(Context parent, Activity activity) {
		super(parent);
		ctx = parent;
		this.activity = activity;		
	}
	
	/**
	 * Only invalidates the view; the new frame is drawn on a later onDraw pass.
	 */
	public void repaint() {
	    this.invalidate();		
	}

	/**
	 * With false this is the plain view width. With true the width is capped at 0.666 × height: a
	 * 1080×1200 view (ratio 0.9) gives 799, while a 1080×1920 view (ratio 0.5625) keeps 1080. All
	 * layout and centring in this class uses the capped value.
	 */
	public int getWidth(boolean mapFromHistory) {

		if (!mapFromHistory) return(getWidth());

		if ((double)getWidth() / (double)getHeight() > 0.666)
			return ((int)((double)getHeight() * 0.666));
		else 
			return (getWidth());
	}	

	/**
	 * Draws one frame. The content depends on the mode string and, in modes "5" and "6", on
	 * RunCalc.stopwatchPage (0 = digits and buttons, 1 = overview map, 2 = altitude chart, 3 =
	 * scaled map).
	 */
	@Override
	public void onDraw(Canvas canvas) {
		
		// Recomputes the layout every frame. This also undoes the two-thirds textSize shrink that
		// mode "3" applied on the previous frame.
		setVariables(getWidth(true));

		// mapTop and chartTop depend on textSize, so they must be set after setVariables. With
		// textSize 60 the map starts at y 30 and the chart at y 90.
		lapTop = 2 * line + thick * 6;
		mapTop = (int)(0.5 * (double)textSize);
		chartTop = (int)(1.5 * (double)textSize);;
		
		// The time board is shown in every mode except "5" and "6", and in those two modes only on
		// page 0.
		if ((!RunCalc.userStopwatch.equals("5") && !RunCalc.userStopwatch.equals("6")) || RunCalc.stopwatchPage <= 0) {
 		drawTimeFrame(canvas, yTop, 0);
		// Board slots 1 to 7 take the seven digits in order. The gaps between slots 2 and 3, 4 and
		// 5, and 6 and 7 hold the separator dots drawn by drawTimeFrame.
		printDigit(canvas, printInt[0], 1);
		printDigit(canvas, printInt[1], 2);
		printDigit(canvas, printInt[2], 3);
		printDigit(canvas, printInt[3], 4);
		printDigit(canvas, printInt[4], 5);
		printDigit(canvas, printInt[5], 6);
		printDigit(canvas, printInt[6], 7);
		}
		
		// Modes "0" and "1" show the running lap on the first row. Only after the first lap
		// (lapNumber > 0) do they add the previous lap's time and interval. The two modes differ
		// only in the first row's prefix.
		if (RunCalc.userStopwatch.equals("0") || RunCalc.userStopwatch.equals("1")) {
			paint.setTextSize(textSize);
	        paint.setTextAlign(Paint.Align.CENTER);
    		
			if (RunCalc.userStopwatch.equals("0")) 
			canvas.drawText("Lap " + (lapNumber + 1) + ": " + 
			lapActual, getWidth(true)/2, d1Y, paint); 
			else
			canvas.drawText(RunCalcLabel.getText("TIME_TIP", RunCalc.userLang)+ " " + (lapNumber + 1) + ": " + 
			lapActual, getWidth(true)/2, d1Y, paint);
			if (lapNumber > 0) {
			canvas.drawText(RunCalcLabel.getText("TIME_TIP", RunCalc.userLang)+ " " + lapNumber + ": " + 
			lapTime, getWidth(true)/2, d2Y, paint);
			canvas.drawText("Lap " + lapNumber + ": " +
			lapInterval, getWidth(true)/2, d3Y, paint);
			}		
		}

		// Mode "2" shows the next target on the first row and the running lap on the second. The
		// third row alternates between three texts.
		if (RunCalc.userStopwatch.equals("2")) {
			paint.setTextSize(textSize);
	        paint.setTextAlign(Paint.Align.CENTER);	

    		canvas.drawText("-> " + lapTargetNext, getWidth(true)/2, d1Y, paint);
 			canvas.drawText(RunCalcLabel.getText("STOPWATCH_LAP_LABEL", RunCalc.userLang) + " " + (lapNumber + 1) + ": " + 
			lapActual, getWidth(true)/2, d2Y, paint);

			// The elapsed total is scaled and reduced to 0, 1 or 2 so the third row cycles between
			// three texts as time passes. A stopped watch stays on case 0.
			int blinkingTip = (RunCalcMath.getSeconds((int)((double)((RunCalc.actualTime - RunCalc.startTime) + RunCalc.elapsedTime) / 20.0))) % 3;
			if (!RunCalc.stopwatchRunning) blinkingTip = 0;
			
    		// Case 0, or any frame with an empty pace chart, shows the previous lap's interval.
    		// Case 1 shows its distance and time. Case 2 shows the difference from the target,
    		// coloured by its sign.
    		if (lapNumber > 0 && (blinkingTip == 0 || RunCalc.paceChartArrayLength == 0)) {
 			canvas.drawText(RunCalcLabel.getText("STOPWATCH_LAP_LABEL", RunCalc.userLang) + " " + lapNumber + ": " + 
 			lapInterval, getWidth(true)/2, d3Y, paint);
    		} else if (lapNumber > 0 && blinkingTip == 1 && RunCalc.paceChartArrayLength > 0) {
 			canvas.drawText(lapDistance + lapTime, getWidth(true)/2, d3Y, paint);
    		} else if (lapNumber > 0 && blinkingTip == 2 && RunCalc.paceChartArrayLength > 0){    		
        		// A leading "+" draws red, a leading "-" draws green, and anything else (such as
        		// the initial single space) draws yellow.
        		if (lapTargetDiff.substring(0, 1).equals("+"))
        			paint.setColor(Color.RED);
        		else if (lapTargetDiff.substring(0, 1).equals("-"))
        			paint.setColor(Color.GREEN);
        		else 
        			paint.setColor(Color.YELLOW);
        		
        		canvas.drawText("-> " + "(-/+): " + lapTargetDiff, getWidth(true)/2, d3Y, paint);
        		// Later text in the frame expects white, so the colour is reset here.
        		paint.setColor(Color.WHITE);
    		}
		}
						
		// Mode "3" list view: five lap rows, each with its lap time on the left and its race
		// number in the middle.
		if (RunCalc.userStopwatch.equals("3") && !runnerInfo) {
            // Integer maths: textSize 60 becomes 40. The change lasts only for this frame.
            textSize = textSize * 2/3;			
			paint.setTextSize(textSize);
	        paint.setTextAlign(Paint.Align.LEFT);	

	        // Rows start at numberLapTop. onButtonDown caps numberLapTop at 396, so the highest
	        // lap index read is 400. A lap time of 0 prints a dash.
	        for (int i = 0; i <= 4; i++) {
	        if (RunCalc.stopwatchLaps[numberLapTop + i] == 0)
	        canvas.drawText(Integer.toString(numberLapTop + i) + ".  -", textMargin, lapTop + buttonGap * 2 + textSize * i, paint);
	        if (RunCalc.stopwatchLaps[numberLapTop + i] != 0)
	        canvas.drawText(Integer.toString(numberLapTop + i) + ".  " + RunCalcMath.getElapsedTimeString(0, RunCalc.stopwatchLaps[numberLapTop + i], false), textMargin, lapTop + buttonGap * 2 + textSize * i, paint);
			
	        // The selected row gets "_" after its number as an edit cursor.
	        String underline = "";	        
	        if (numberRowIndex == i) underline = "_";
	        	
	        // A race number of 0 means none, so only the cursor mark, if any, is drawn for that
	        // row.
	        if (RunCalc.stopwatchNumbers[numberLapTop + i] > 0)
	        canvas.drawText(Integer.toString(RunCalc.stopwatchNumbers[numberLapTop + i]) + underline, getWidth(true)*1/2, lapTop + buttonGap * 2 + textSize * i, paint);
	        if (RunCalc.stopwatchNumbers[numberLapTop + i] == 0)
	        canvas.drawText(underline, getWidth(true)*1/2, lapTop + buttonGap * 2 + textSize * i, paint);	        
	        
	        }
		}

		// Runner details replace the list, one runnerDesc entry per row, using the same row
		// spacing as the list.
		if (RunCalc.userStopwatch.equals("3") && runnerInfo) {
            textSize = textSize * 2/3;			
			paint.setTextSize(textSize);
	        paint.setTextAlign(Paint.Align.LEFT);	

	        for (int i = 1; i <= 5; i++) {
	        canvas.drawText(runnerDesc[i], textMargin, lapTop + buttonGap * 2 + textSize * (i-1), paint);
	        }
		}		
		
		// Page 0 of the GPS modes: the running lap, then distance with calories, then pace with
		// altitude.
		if ((RunCalc.userStopwatch.equals("5") || RunCalc.userStopwatch.equals("6"))  && RunCalc.stopwatchPage == 0) {
			paint.setTextSize(textSize);
	        paint.setTextAlign(Paint.Align.CENTER);	
	        canvas.drawText("Lap " + (lapNumber + 1) + ": " + 
    		lapActual, getWidth(true)/2, d1Y, paint); 

        	// A weight outside 20 to 300 shows "?". Otherwise calories are actualDistance ×
        	// userWeight truncated to an integer, so 10.0 × 70 gives 700.
        	if (RunCalc.userWeight < 20 || RunCalc.userWeight > 300)
        		caloriesString = "?";
        	else { 
       			calories = (int)(actualDistance * (double)RunCalc.userWeight);
       			caloriesString = Integer.toString(calories);
       		}
        	
			if (!RunCalc.userMiles)
		    canvas.drawText(Double.toString(printDistance) + " km  " + caloriesString + " kcal", getWidth(true)/2, d2Y, paint);
			else
			canvas.drawText(Double.toString(printDistance) + " mi  " + caloriesString + " kcal", getWidth(true)/2, d2Y, paint);
        		
    		// When both simulation coordinates are 0 the real pace is shown; otherwise the pace is
    		// replaced by the simulation label, and the altitude is still shown.
    		if (RunCalc.simulationLatitude == 0 && RunCalc.simulationLongitude == 0) {
    			// In miles mode the altitude is converted to feet: 100 m / 0.3048 = 328.08, shown
    			// as 328.
    			if (!RunCalc.userMiles)
    			canvas.drawText(actualPaceString + " /km  " + Integer.toString(printAltitudeM) + " m", getWidth(true)/2, d3Y, paint);	
    			else
    			canvas.drawText(actualPaceString + " /mi  " + Integer.toString((int)((double)printAltitudeM / 0.3048)) + " ft", getWidth(true)/2, d3Y, paint);
    		} else {
    			if (!RunCalc.userMiles)
    			canvas.drawText(RunCalcLabel.getText("SIMULATION", RunCalc.userLang) + "  " +
    			Integer.toString(printAltitudeM) + " m", getWidth(true)/2, d3Y, paint);	
    			else
    			canvas.drawText(RunCalcLabel.getText("SIMULATION", RunCalc.userLang) + "  " +
    			Integer.toString((int)((double)printAltitudeM / 0.3048)) + " ft", getWidth(true)/2, d3Y, paint);
    		} 			
			
		}
		
		// Mode "8" compares the live distance with the game distance.
		if (RunCalc.userStopwatch.equals("8")) {
			paint.setTextSize(textSize);
	        paint.setTextAlign(Paint.Align.CENTER);	

        	// gameTime is divided by 10 and truncated: a gameTime of 126000 gives seconds = 12600.
        	int seconds = (int)((double)RunCalc.gameTime / (double)10);
	        
	        // Below 42.195 the game's elapsed time is shown. From that distance on, it is prefixed
	        // with the place that RunCalcMath.getPlaceForecast returns for 42195.0 and the time
	        // split into hours, minutes and seconds.
	        if (gameDistance < 42.195)
    		canvas.drawText(RunCalcLabel.getText("MENU_GAME", RunCalc.userLang) + ": " + RunCalcMath.getElapsedTimeString(RunCalc.gameTime, false), getWidth(true)/2, d1Y, paint);
	        else {
    		canvas.drawText(Integer.toString(RunCalcMath.getPlaceForecast(42195.0, RunCalcMath.getHours(seconds), RunCalcMath.getMinutes(seconds), RunCalcMath.getSeconds(seconds), 1000)) + ". " + RunCalcMath.getElapsedTimeString(RunCalc.gameTime, false), getWidth(true)/2, d1Y, paint);	        	
	        }
	        
        	if (!RunCalc.userMiles)
		    canvas.drawText(Double.toString(printDistance) + " -> " + Double.toString(printGameDistance) + " km", getWidth(true)/2, d2Y, paint);
        	else
			canvas.drawText(Double.toString(printDistance) + " -> " + Double.toString(printGameDistance) + " mi", getWidth(true)/2, d2Y, paint);
		
			if (!RunCalc.userMiles)
			canvas.drawText(actualPaceString + " /km", getWidth(true)/2, d3Y, paint);
			else
			canvas.drawText(actualPaceString + " /mi", getWidth(true)/2, d3Y, paint);
		
		}
		
		// Pages 1 to 3 draw over the same canvas. drawMapTemplate runs after each map so its black
		// bands cover anything the map drew outside its square.
		if ((RunCalc.userStopwatch.equals("5") || RunCalc.userStopwatch.equals("6")) && RunCalc.stopwatchPage == 1) {
			drawMap(canvas);
			drawMapTemplate(canvas, false);
		}

		if ((RunCalc.userStopwatch.equals("5") || RunCalc.userStopwatch.equals("6")) && RunCalc.stopwatchPage == 2) {
			drawChart(canvas, getWidth(true), false);
		}
		
		if ((RunCalc.userStopwatch.equals("5") || RunCalc.userStopwatch.equals("6")) && RunCalc.stopwatchPage == 3) {
			drawMapInScale(canvas);
			drawMapTemplate(canvas, true);
		}
		
		// Button stack, using for example buttonsY 360, buttonHeight 100 and buttonGap 10: button
		// 0 spans 360 to 560, button 1 spans 570 to 670, button 2 spans 680 to 780, and button 3
		// spans 790 to 890. onTouchEvent uses the same formulas.
		for (int i = 0; i < 4; i++) {
		// Buttons appear only on page 0, and an empty key hides its slot.
		if (!canvasButton[i].equals("") && RunCalc.stopwatchPage == 0) {  
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((int)getResources().getDimension(R.dimen.strokeWidth));
		paint.setColor(Color.WHITE);{			
        // The paint is in STROKE style here, so fillRect draws an outline. Button 0 is twice as
        // tall because its top half can hold the intervals caption.
        if (i == 0) fillRect(canvas, buttonGap, buttonsY, getWidth(true) - buttonGap*2, buttonHeight * 2);
		else fillRect(canvas, buttonGap, buttonsY + buttonHeight * (i + 1) + buttonGap * i, getWidth(true) - buttonGap*2, buttonHeight);	
        }
        // Switches back to FILL with no stroke so the label text draws solid.
        paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);			
		paint.setTextSize(buttonHeight*3/4);
        paint.setTextAlign(Paint.Align.CENTER);
        // buttonLabel starts as the key, and the checks below may replace it with display text.
        // canvasButton is never changed, so a touch still sends the raw key.
        buttonLabel = canvasButton[i];
        
        // The start button of the GPS modes shows setup state. While reset and not counting down,
        // it shows the configured countdown seconds once a fix exists, or "GPS?" before that.
        // While counting down it shows the remaining seconds. At the full configured value it
        // shows the GPS_COUNTDOWN label with its last 6 characters cut off.
        if (i == 0 && (RunCalc.userStopwatch.equals("5") || RunCalc.userStopwatch.equals("6"))) {
        	if (RunCalc.stopwatchReset && !RunCalc.stopwatchCountdown && !actualLatitudeString.equals("") && !actualLongitudeString.equals("")) 
        		buttonLabel = canvasButton[i] + "     " + RunCalc.countdownArray[Integer.parseInt(RunCalc.userGPSCountdown)] + " s";
        	else if (RunCalc.stopwatchReset && !RunCalc.stopwatchCountdown)
        		buttonLabel = canvasButton[i] + "     GPS?";        	
        	else if (RunCalc.stopwatchCountdown 
        			&& RunCalc.countdownTime > 0 		
        			&& RunCalc.countdownTime < Integer.parseInt(RunCalc.countdownArray[Integer.parseInt(RunCalc.userGPSCountdown)]))	
        		buttonLabel = "Start:     " + Integer.toString((int)RunCalc.countdownTime) + " s";
        	else if (RunCalc.stopwatchCountdown 
        			&& RunCalc.countdownTime == Integer.parseInt(RunCalc.countdownArray[Integer.parseInt(RunCalc.userGPSCountdown)]))	
        		buttonLabel = RunCalcLabel.getText("GPS_COUNTDOWN", RunCalc.userLang).substring(0, RunCalcLabel.getText("GPS_COUNTDOWN", RunCalc.userLang).length()-6);        	
        }
        
        // With interval training active (intervalSeconds > 0, fewer than 1000 intervals), Stop
        // shows the next interval number and the break count, and the caption line is filled in.
        // Any other label clears the caption.
        if (buttonLabel.equals("Stop") && RunCalc.intervalSeconds > 0 && RunCalc.intervalsCounter < 1000) {
        buttonLabel = Integer.toString(RunCalc.intervalsCounter + 1) + "  Stop  " + Integer.toString(RunCalc.breaksCounter);
		intervalsLabel = RunCalcLabel.getText("STOPWATCH_INTERVALS", RunCalc.userLang) + "         " + RunCalcLabel.getText("STOPWATCH_BREAKS", RunCalc.userLang);
        } else
		intervalsLabel = "";         
        
		// A set autolap distance shows in metres; 0 shows "Auto+".
		if (buttonLabel.equals("Autolap") && RunCalc.stopwatchGPSAutolap > 0)
		buttonLabel = "Autolap " + Integer.toString(RunCalc.stopwatchGPSAutolap) + " m";
		else if (buttonLabel.equals("Autolap"))
		buttonLabel = "Auto+";

		// Same rule for the minute-based autolap; 0 shows "Auto+ ultra".
		if (buttonLabel.equals("AutolapMin") && RunCalc.stopwatchGPSAutolapMin > 0)
		buttonLabel = "Autolap " + Integer.toString(RunCalc.stopwatchGPSAutolapMin) + " min";
		else if (buttonLabel.equals("AutolapMin"))
		buttonLabel = "Auto+ ultra";
		
		// Handicap and Map labels need a GPS fix as defined by checkGPS; without one they read
		// "GPS...".
		if (buttonLabel.equals("GameHandicap") && checkGPS()) {
			if (RunCalc.stopwatchGPSGameHandicap == 0)
			buttonLabel = "Handicap: " + RunCalcLabel.getText("NO", RunCalc.userLang);
			else
			buttonLabel = "Handicap " + Integer.toString(RunCalc.stopwatchGPSGameHandicap) + "%";
		} else if (buttonLabel.equals("GameHandicap") && !checkGPS())
		buttonLabel = "GPS...";
		
		if (buttonLabel.equals("Map") && checkGPS()) {
		buttonLabel = RunCalcLabel.getText("CMD_MAP", RunCalc.userLang);
		} else if (buttonLabel.equals("Map") && !checkGPS())
		buttonLabel = "GPS...";

		
		// The limit is stored in km/h. In miles mode it is divided by 1.6, so 16, 24 and 48 show
		// as 10, 15 and 30 mph.
		if (buttonLabel.equals("Limit") && !RunCalc.userMiles && RunCalc.stopwatchGPSSpeedLimit > 0)		
		buttonLabel = RunCalcLabel.getText("GPS_LIMIT", RunCalc.userLang) + " " + Integer.toString((int)(RunCalc.stopwatchGPSSpeedLimit)) + " km/h";
		else if (buttonLabel.equals("Limit") && RunCalc.userMiles && RunCalc.stopwatchGPSSpeedLimit > 0)
		buttonLabel = RunCalcLabel.getText("GPS_LIMIT", RunCalc.userLang) + " " + Integer.toString((int)(RunCalc.stopwatchGPSSpeedLimit / 1.6)) + " mph";		
		else if (buttonLabel.equals("Limit") && RunCalc.stopwatchGPSSpeedLimit == 0)
		buttonLabel = RunCalcLabel.getText("GPS_LIMIT", RunCalc.userLang) + ": " + RunCalcLabel.getText("NO", RunCalc.userLang);
		
		// Sound levels 0, 1 and 2 map to No, Yes and "Lap", matching the cycle in onButtonDown.
		if (buttonLabel.equals("Sound") && RunCalc.userSound == 0)
		buttonLabel = RunCalcLabel.getText("SETTINGS_SOUND_TIP", RunCalc.userLang) + ": " + RunCalcLabel.getText("NO", RunCalc.userLang);
		else if (buttonLabel.equals("Sound") && RunCalc.userSound == 1)
		buttonLabel = RunCalcLabel.getText("SETTINGS_SOUND_TIP", RunCalc.userLang) + ": " + RunCalcLabel.getText("YES", RunCalc.userLang);
		else if (buttonLabel.equals("Sound") && RunCalc.userSound == 2)
		buttonLabel = RunCalcLabel.getText("SETTINGS_SOUND_TIP", RunCalc.userLang) + ": " + "Lap";

		// An empty gpxResult leaves the key text "GPX". "OK" appends the file counter, "..." shows
		// progress, and any other value shows the error label.
		if (buttonLabel.equals("GPX") && gpxResult.length() > 0 && gpxResult.equals("OK"))
		buttonLabel = "GPX " + Integer.toString(RunCalc.userGPSGPXCounter) + " OK";		
		else if (buttonLabel.equals("GPX") && gpxResult.length() > 0 && gpxResult.equals("..."))
		buttonLabel = "GPX...";
		else if (buttonLabel.equals("GPX") && gpxResult.length() > 0)
		buttonLabel = "GPX " + RunCalcLabel.getText("ERROR", RunCalc.userLang);

		// The intervals caption sits in the top half of button 0, in a smaller font.
		if (intervalsLabel != "") {
			paint.setTextSize(textSize*3/4);
			canvas.drawText(intervalsLabel, getWidth(true)/2, buttonsY + (int)((double)buttonHeight * 0.5), paint);
			paint.setTextSize(textSize);
		}
		
		// Button 0's label baseline is 1.25 button heights below its top (buttonsY + 125 for
		// height 100), under the caption. The other buttons put it 3/4 of a height below their
		// top.
		if (i == 0)
        canvas.drawText(buttonLabel, getWidth(true)/2, buttonsY + (int)((double)(buttonHeight * 3/4) + (double)buttonHeight * 0.5), paint);
		else
		canvas.drawText(buttonLabel, getWidth(true)/2, buttonsY + buttonHeight * (i + 1) + buttonGap * i + buttonHeight * 3/4, paint);

		}}
		
	
		// Mode "3" keypad, two rows in columns at multiples of width/8. Digits appear only while
		// the watch runs, matching where onButtonDown accepts them. The arrows ↑ ↓ ← → send "U",
		// "D", "L" and "R".
		if (RunCalc.userStopwatch.equals("3")) {
			paint.setTextAlign(Paint.Align.CENTER);	
			
			if (RunCalc.stopwatchRunning) {
			canvas.drawText("1", getWidth(true)/8*1, buttonsY + (buttonHeight*3) + buttonGap * 2 + buttonHeight - 16, paint);
			canvas.drawText("2", getWidth(true)/8*2, buttonsY + (buttonHeight*3) + buttonGap * 2 + buttonHeight - 16, paint);
			canvas.drawText("3", getWidth(true)/8*3, buttonsY + (buttonHeight*3) + buttonGap * 2 + buttonHeight - 16, paint);
			canvas.drawText("4", getWidth(true)/8*4, buttonsY + (buttonHeight*3) + buttonGap * 2 + buttonHeight - 16, paint);
			canvas.drawText("5", getWidth(true)/8*5, buttonsY + (buttonHeight*3) + buttonGap * 2 + buttonHeight - 16, paint);
			}
			
			canvas.drawText("\u2191",  getWidth(true)/8*6, buttonsY + (buttonHeight*3) + buttonGap * 2 + buttonHeight - 16, paint);
			canvas.drawText("\u2193",  getWidth(true)/8*7, buttonsY + (buttonHeight*3) + buttonGap * 2 + buttonHeight - 16, paint);
			
			if (RunCalc.stopwatchRunning) {			
			canvas.drawText("6", getWidth(true)/8*1, buttonsY + (buttonHeight*4) + buttonGap * 3 + buttonHeight - 16, paint);
			canvas.drawText("7", getWidth(true)/8*2, buttonsY + (buttonHeight*4) + buttonGap * 3 + buttonHeight - 16, paint);
			canvas.drawText("8", getWidth(true)/8*3, buttonsY + (buttonHeight*4) + buttonGap * 3 + buttonHeight - 16, paint);
			canvas.drawText("9", getWidth(true)/8*4, buttonsY + (buttonHeight*4) + buttonGap * 3 + buttonHeight - 16, paint);
			canvas.drawText("0", getWidth(true)/8*5, buttonsY + (buttonHeight*4) + buttonGap * 3 + buttonHeight - 16, paint);
			}

			canvas.drawText("\u2190", getWidth(true)/8*6, buttonsY + (buttonHeight*4) + buttonGap * 3 + buttonHeight - 16, paint);
			canvas.drawText("\u2192", getWidth(true)/8*7, buttonsY + (buttonHeight*4) + buttonGap * 3 + buttonHeight - 16, paint);
		}
		
		// Requests the next frame at once, so the view redraws continuously and the time and the
		// blinking row stay current without outside repaint calls.
		invalidate();
	}
	
	public void setVariables(int width) {

		// Shrinks only the width used for the board and text. buttonHeight below still uses the
		// full getWidth(true).
		if (hideTimeBoard) width = (int)((double)width * 0.70);

		thick = width / 60;
		line = 5 * thick;
		digitWidth = line + 2 * thick;
		comaBreak = 2 * thick;
		// The board needs 7 × line + 15 × thick + 3 × comaBreak pixels (560 at width 600), and
		// half of what is left becomes the left margin, which centres it.
		xMargin = (width - (7 * line + 15 * thick + 3 * comaBreak)) / 2;		
		yMargin = 0;
		xTop = xMargin + thick;
		yTop = yMargin + thick;
		lapTop = 2 * line + thick * 6;
		// Vertical offset of the board's second row, used by printDigit for slots 8 to 14.
		yTop2 = 2 * line + thick * 6 + 30;
		
		textSize = 6 * thick;
		if (hideTimeBoard) textSize = 10 * thick;
		textMargin = thick; 
		// mapMargin is reset to 0 each frame. drawChart raises it to 10 only while it draws.
		mapMargin = 0;
		mapWidth = (width - 2 * mapMargin);
		
		// Six buttons' height fits in one view width: 100 for a 600-pixel view.
		buttonHeight = getWidth(true)/6;
		buttonGap = thick;
		// Each text row sits one textSize plus one thick below the previous one, and the buttons
		// start 3 thick under the third row.
		d1Y = lapTop + thick * 3;
		d2Y = d1Y + thick + textSize;
		d3Y = d2Y + thick + textSize;
		buttonsY = d3Y + thick * 3;
	}	

	/**
	 * Dispatches on a button key. Each block tests its own key, so an unknown or empty key does
	 * nothing. The mode "3" keypad keys are handled at the end, depending on whether the watch is
	 * reset or running.
	 */
	public void onButtonDown(String label) {

		if (label.equals("Start")) {
			RunCalc.stopwatchStart(ctx);
			if (RunCalc.userSound > 0) RunCalc.playStart(ctx);
		}
		// In mode "5", pressing Stop also clears RunCalc.stopwatchGPSAutostopStopped.
		if (label.equals("Stop")) {	
			RunCalc.stopwatchStop(ctx);
			if (RunCalc.userSound > 0) RunCalc.playStop(ctx);			
			if (RunCalc.userStopwatch.equals("5")) RunCalc.stopwatchGPSAutostopStopped = false;
		}
		// The lap sound plays only at sound level 2, which the Sound button labels "Lap".
		if (label.equals("Lap")) { 
			RunCalc.stopwatchLap(true, ctx);		
			if (RunCalc.userSound == 2) RunCalc.playStart(ctx);
		}		
		// Only asks for confirmation here; the reset itself runs in the dialog's Yes handler.
		if (label.equals("Reset")) {
			doAlertYesNo("Reset?");		
			RunCalc.playClick(ctx);
		}
		// Each press adds 20 and the checks jump across gaps, giving the cycle 0, 20, 40, 60, 80,
		// 100, 120, 160, 200, 240, 300, 400, 500, 1000, then back to 0. Each check tests the value
		// after the previous one, and none of the jump targets matches a later check.
		if (label.equals("Autolap")) {
			RunCalc.playClick(ctx);
			RunCalc.stopwatchGPSAutolap = RunCalc.stopwatchGPSAutolap + 20;
			if (RunCalc.stopwatchGPSAutolap == 140) RunCalc.stopwatchGPSAutolap = 160;
			if (RunCalc.stopwatchGPSAutolap == 180) RunCalc.stopwatchGPSAutolap = 200;
			if (RunCalc.stopwatchGPSAutolap == 220) RunCalc.stopwatchGPSAutolap = 240;
			if (RunCalc.stopwatchGPSAutolap == 260) RunCalc.stopwatchGPSAutolap = 300;
			if (RunCalc.stopwatchGPSAutolap == 320) RunCalc.stopwatchGPSAutolap = 400;
			if (RunCalc.stopwatchGPSAutolap == 420) RunCalc.stopwatchGPSAutolap = 500;
			if (RunCalc.stopwatchGPSAutolap == 520) RunCalc.stopwatchGPSAutolap = 1000;
			if (RunCalc.stopwatchGPSAutolap == 1020) RunCalc.stopwatchGPSAutolap = 0;
			// Every change recomputes the active autolap through RunCalc.setAutolapAct and clears
			// RunCalc.autolapSettingsSaved.
			RunCalc.setAutolapAct(false);
			RunCalc.autolapSettingsSaved = false;
		}
		// The else chain advances exactly one step per press: 0, 2, 3, 4, 5, 6, 10, 12, 15, 20,
		// 30, 60, then back to 0. A value not in this list is left unchanged.
		if (label.equals("AutolapMin")) {
			RunCalc.playClick(ctx);			
			if (RunCalc.stopwatchGPSAutolapMin == 0) RunCalc.stopwatchGPSAutolapMin = 2;
			else
			if (RunCalc.stopwatchGPSAutolapMin == 2) RunCalc.stopwatchGPSAutolapMin = 3;
			else
			if (RunCalc.stopwatchGPSAutolapMin == 3) RunCalc.stopwatchGPSAutolapMin = 4;
			else
			if (RunCalc.stopwatchGPSAutolapMin == 4) RunCalc.stopwatchGPSAutolapMin = 5;
			else
			if (RunCalc.stopwatchGPSAutolapMin == 5) RunCalc.stopwatchGPSAutolapMin = 6;			
			else
			if (RunCalc.stopwatchGPSAutolapMin == 6) RunCalc.stopwatchGPSAutolapMin = 10;			
			else
			if (RunCalc.stopwatchGPSAutolapMin == 10) RunCalc.stopwatchGPSAutolapMin = 12;
			else			
			if (RunCalc.stopwatchGPSAutolapMin == 12) RunCalc.stopwatchGPSAutolapMin = 15;
			else			
			if (RunCalc.stopwatchGPSAutolapMin == 15) RunCalc.stopwatchGPSAutolapMin = 20;
			else
			if (RunCalc.stopwatchGPSAutolapMin == 20) RunCalc.stopwatchGPSAutolapMin = 30;
			else
			if (RunCalc.stopwatchGPSAutolapMin == 30) RunCalc.stopwatchGPSAutolapMin = 60;
			else
			if (RunCalc.stopwatchGPSAutolapMin == 60) RunCalc.stopwatchGPSAutolapMin = 0;
			RunCalc.setAutolapAct(false);
			RunCalc.autolapSettingsSaved = false;
		}
		if (label.equals("GameHandicap")) {
			RunCalc.playClick(ctx);	
			// Steps of 10 percent up to 50, then wraps to 0.
			RunCalc.stopwatchGPSGameHandicap = RunCalc.stopwatchGPSGameHandicap + 10;
			if (RunCalc.stopwatchGPSGameHandicap > 50) RunCalc.stopwatchGPSGameHandicap = 0;
		}
		if (label.equals("Limit")) {	
			RunCalc.playClick(ctx);		
			// Cycles 0, 16, 24, 48, then 0. Only one step per press because of the else chain.
			if (RunCalc.stopwatchGPSSpeedLimit == 0) RunCalc.stopwatchGPSSpeedLimit = 16;
			else
			if (RunCalc.stopwatchGPSSpeedLimit == 16) RunCalc.stopwatchGPSSpeedLimit = 24;
			else
			if (RunCalc.stopwatchGPSSpeedLimit == 24) RunCalc.stopwatchGPSSpeedLimit = 48;
			else
			if (RunCalc.stopwatchGPSSpeedLimit == 48) RunCalc.stopwatchGPSSpeedLimit = 0;
			RunCalc.autolapSettingsSaved = false;
		}
		if (label.equals("Sound")) {
			RunCalc.playClick(ctx);	
			// Cycles through sound levels 0, 1 and 2.
			RunCalc.userSound = ((RunCalc.userSound + 1) % 3);
		}
		// Opens the map only when a GPS fix exists and the current activity is not already the
		// map, then records the map as the current activity.
		if (label.equals("Map") && RunCalc.actualActivity != RunCalcLabel.getText("CMD_MAP", RunCalc.userLang) && checkGPS()) {
		RunCalc.actualActivity = RunCalcLabel.getText("CMD_MAP", RunCalc.userLang);
		RunCalc.playClick(ctx);

		// -1 unless a named session with a positive user id has been sent to history, in which
		// case it is 0. The value becomes the track parameter of the map address.
		int saveSucc = -1;
		
		if (!RunCalc.rsName.equals("") && RunCalc.userId > 0) {
			RunCalc.sendHistory(RunCalc.rsName, false, ctx);
			saveSucc = 0;
		}

		String mapUnit;		
		if (RunCalc.userMiles) mapUnit = "MI";
		else mapUnit = "KM";

		// Builds the map page address from the user id, the history flag, the redirect id, the
		// current position, the language and the unit. The course id is added only when one is
		// set.
		if (RunCalc.courseId == 0)
		RunCalc.mapURL = "http://maps.example/laps_gmaps.php?user_id=" + RunCalc.userId + "&tr_id=" + Integer.toString(saveSucc) + "&redir_id=" + RunCalc.getRedirId() + "&markers=Y&zoom=15&lat=" +
		RunCalcStopwatch.actualLatitudeString + "&lng=" + RunCalcStopwatch.actualLongitudeString + "&map_lang=" 
		+ RunCalc.userLang + "&map_unit=" + mapUnit + "&src=runcalcapp&session="; 
		else
		RunCalc.mapURL = "http://maps.example/laps_gmaps.php?user_id=" + RunCalc.userId + "&tr_id=" + Integer.toString(saveSucc) + "&redir_id=" + RunCalc.getRedirId() + "&course_id=" + RunCalc.courseId + "&markers=Y&zoom=15&lat=" +
		RunCalcStopwatch.actualLatitudeString + "&lng=" + RunCalcStopwatch.actualLongitudeString + "&map_lang=" 
		+ RunCalc.userLang + "&map_unit=" + mapUnit + "&src=runcalcapp&session="; 		
		// Tells the map screen which screen to return to.
		RunCalc.mapBack = RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang);
		RunCalc.showMap(ctx, true);	
		}
		// Only a first press saves. Once gpxResult is non-empty, later presses fall through with
		// no effect.
		if (label.equals("GPX") && gpxResult.length() == 0) {	
			RunCalc.playClick(ctx);
			// Sets "..." first so the next frame labels the button "GPX..."; the value returned by
			// saveGPX replaces it afterwards.
			gpxResult = "...";
			repaint();
			Toast.makeText(ctx, "GPX...", Toast.LENGTH_SHORT).show();

			RunCalc.userGPSGPXCounter = RunCalc.userGPSGPXCounter + 1;
			String sName = "";
			// The file name is the first 17 characters of the session name, or "noname" for
			// shorter names. Colons become underscores, and the counter is appended: counter 3
			// gives a suffix of "_3".
			if (RunCalc.rsName.length() >= 17)
				sName = RunCalc.rsName.substring(0, 17);
			else
				sName = "noname";
			gpxResult = RunCalc.saveGPX(RunCalc.userGPSGPXFilePath, sName.replace(":".charAt(0), "_".charAt(0)) + "_" + Integer.toString(RunCalc.userGPSGPXCounter), ctx);
		}
		// With the watch reset, mode "3" arrows adjust the start time: U and D change elapsedTime
		// by 36000, R and L by 600.
		if (RunCalc.userStopwatch.equals("3") && RunCalc.stopwatchReset) {

		// The guards keep increases below 2159990, for example 2123989 + 36000 = 2159989, and
		// allow decreases only above 35990 or 590.
		if (label.equals("U") && RunCalc.elapsedTime < 2123990) { RunCalc.elapsedTime = RunCalc.elapsedTime + 36000;
		// Recomputes the board digits from the new elapsedTime so the change shows at once.
		printInt = RunCalcMath.getElapsedTimeArray(0, RunCalc.elapsedTime);
		repaint(); }
		if (label.equals("D") && RunCalc.elapsedTime > 35990) { RunCalc.elapsedTime = RunCalc.elapsedTime - 36000;
		printInt = RunCalcMath.getElapsedTimeArray(0, RunCalc.elapsedTime);
		repaint(); }
		if (label.equals("R") && RunCalc.elapsedTime < 2159390) { RunCalc.elapsedTime = RunCalc.elapsedTime + 600;
		printInt = RunCalcMath.getElapsedTimeArray(0, RunCalc.elapsedTime);
		repaint(); }
		if (label.equals("L") && RunCalc.elapsedTime > 590) { RunCalc.elapsedTime = RunCalc.elapsedTime - 600;
		printInt = RunCalcMath.getElapsedTimeArray(0, RunCalc.elapsedTime);
		repaint(); }		
		
		}
		// While running, mode "3" keys edit the race number of the selected lap row.
		if (RunCalc.userStopwatch.equals("3") && RunCalc.stopwatchRunning) {

		// Saves the current numbers before moving. Up moves the cursor within the five rows and
		// scrolls the list only from row 0, never above lap 1.
		if (label.equals("U") && !runnerInfo) {
		saveNumberRecordStore(); 
		if (numberRowIndex > 0) numberRowIndex--;
		else
		if (numberRowIndex == 0 && numberLapTop > 1) numberLapTop--;
		}
		if (label.equals("D") && !runnerInfo) {
		saveNumberRecordStore(); 
		// Down scrolls only from row 4 and stops at numberLapTop 396, so the last reachable lap is
		// 400.
		if (numberRowIndex < 4) numberRowIndex++;
		else
		if (numberRowIndex == 4 && numberLapTop < 396) numberLapTop++;
		}

		// Reloads the selected row's number and sets the cursor to its digit count plus one: 0
		// gives 1, 7 gives 2, 42 gives 3, 123 gives 4, and 1000 or more gives 5.
		numberActual = RunCalc.stopwatchNumbers[numberLapTop + numberRowIndex];
		if (numberActual == 0) numberCursorPosition = 1;
		else
		if (numberActual >= 1 && numberActual < 10) numberCursorPosition = 2;
		else
		if (numberActual >= 10 && numberActual < 100) numberCursorPosition = 3;
		else
		if (numberActual >= 100 && numberActual < 1000) numberCursorPosition = 4;
		else
		if (numberActual >= 1000) numberCursorPosition = 5;

		if (label.equals("L")) {
		}
		
		// Deletes the last digit: 123 becomes (123 - 3) / 10 = 12, and the cursor moves back one.
		if (label.equals("L") && numberCursorPosition > 1 && !runnerInfo) { numberActual = (numberActual - numberActual % 10)/10; numberCursorPosition--; }
		// With a number entered, R switches between the list and that number's details. The
		// details are rebuilt each time, even when switching back.
		if (label.equals("R") && numberCursorPosition > 1) {
		runnerInfo = !runnerInfo;
		
		for (int i = 1; i <= 5; i++)		
		runnerDesc[i] = "";
		
		runnerDesc[1] = Integer.toString(numberActual);
		String desc = RunCalc.getEntry(numberActual);
		// The entry is split on ";" into rows 2 to 4, and anything after the third separator is
		// dropped. For "A;B;C;D" the rows become "A", "B" and "C". For "A" alone, rows 3 and 4
		// stay empty.
		if (desc.equals("")) runnerDesc [2] = RunCalcLabel.getText("NO_DATA", RunCalc.userLang);
		else {
			for (int i = 2; i <= 4; i++) {		
				if (desc.indexOf(";") > -1) {
					runnerDesc[i] = desc.substring(0, desc.indexOf(";"));
					desc = desc.substring(desc.indexOf(";")+1);
				} else {
					runnerDesc[i] = desc;
					desc = "";
				}
			}
		}
		runnerDesc[5] = RunCalcLabel.getText("CMD_BACK", RunCalc.userLang) + " \u2192"; 
		}		
		// A leading zero is refused, so 0 cannot start a number. Any digit appends only while the
		// cursor is below 5, so a number has at most 4 digits.
		if (label.equals("0") && numberActual != 0 && numberCursorPosition < 5) { numberActual = numberActual * 10 + 0; numberCursorPosition++; }										
		if (label.equals("1") && numberCursorPosition < 5) { numberActual = numberActual * 10 + 1; numberCursorPosition++; }
		if (label.equals("2") && numberCursorPosition < 5) { numberActual = numberActual * 10 + 2; numberCursorPosition++; }
		if (label.equals("3") && numberCursorPosition < 5) { numberActual = numberActual * 10 + 3; numberCursorPosition++; }
		if (label.equals("4") && numberCursorPosition < 5) { numberActual = numberActual * 10 + 4; numberCursorPosition++; }
		if (label.equals("5") && numberCursorPosition < 5) { numberActual = numberActual * 10 + 5; numberCursorPosition++; }		
		if (label.equals("6") && numberCursorPosition < 5) { numberActual = numberActual * 10 + 6; numberCursorPosition++; }
		if (label.equals("7") && numberCursorPosition < 5) { numberActual = numberActual * 10 + 7; numberCursorPosition++; }
		if (label.equals("8") && numberCursorPosition < 5) { numberActual = numberActual * 10 + 8; numberCursorPosition++; }
		if (label.equals("9") && numberCursorPosition < 5) { numberActual = numberActual * 10 + 9; numberCursorPosition++; }

		// Writes the edited value back on every key, including arrow keys, so the selected row
		// always holds numberActual.
		RunCalc.stopwatchNumbers[numberLapTop + numberRowIndex] = numberActual;
		
		}
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}
		
	/**
	 * Hit-tests on finger down and reads swipes on finger up. It always returns true, which keeps
	 * the view receiving the rest of each gesture, including the ACTION_UP that swipes need.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

        // Reports a click for every event, which is what the performClick override above receives.
        this.performClick(); 
 
		int action = ev.getAction();
		switch(action) {

		case MotionEvent.ACTION_DOWN:
			
			xDown = (int) ev.getX();
			yDown = (int) ev.getY();
			
			// Button 0 takes touches between buttonsY and two button heights below it, across 5%
			// to 95% of the plain view width.
			if (RunCalc.stopwatchPage == 0 
					&& yDown > buttonsY 
					&& yDown < buttonsY + buttonHeight * 2
					&& xDown > 0.05 * (double)getWidth()
					&& xDown < 0.95 * (double)getWidth()) {
				// In the GPS modes, while reset, a touch in the right third of the start button
				// sets the countdown flag before the key is processed.
				if ((RunCalc.userStopwatch.equals("5") || RunCalc.userStopwatch.equals("6"))
						&& RunCalc.stopwatchReset
						&& xDown > getWidth(true) * 2 / 3)
					RunCalc.stopwatchCountdown = true;

				onButtonDown(canvasButton[0]);
			}
			
			// Buttons 1 to 3 use the same rows as the drawing and a slightly wider 4% to 96% band.
			// Hidden slots are skipped.
			for (int i = 1; i < 4; i++) {
			if (RunCalc.stopwatchPage == 0 
					&& yDown > buttonsY + buttonHeight * (i + 1) + buttonGap * i 
					&& yDown < buttonsY + buttonHeight * (i + 2) + buttonGap * i 
					&& !canvasButton[i].equals("")
					&& xDown >= 0.04 * (double)getWidth()
					&& xDown <= 0.96 * (double)getWidth())
			onButtonDown(canvasButton[i]);
			}

			// keypad: digits and arrows
			if (RunCalc.userStopwatch.equals("3")) {
			// Each key is a cell width/8 wide centred on its column. At width 800, key "1" covers
			// x 50 to 150 and key "U" covers x 550 to 650, and each row is one button height tall,
			// matching where the labels are drawn.
			if (xDown > (getWidth(true)/8*1) - (getWidth(true)/16) && xDown < (getWidth(true)/8*1) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 3 + buttonGap * 2)
					&& yDown < (buttonsY + (buttonHeight) * 4 + buttonGap * 2))
			onButtonDown("1");			
			if (xDown > (getWidth(true)/8*2) - (getWidth(true)/16) && xDown < (getWidth(true)/8*2) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 3 + buttonGap * 2)
					&& yDown < (buttonsY + (buttonHeight) * 4 + buttonGap * 2))
			onButtonDown("2");
			if (xDown > (getWidth(true)/8*3) - (getWidth(true)/16) && xDown < (getWidth(true)/8*3) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 3 + buttonGap * 2)
					&& yDown < (buttonsY + (buttonHeight) * 4 + buttonGap * 2))
			onButtonDown("3");			
			if (xDown > (getWidth(true)/8*4) - (getWidth(true)/16) && xDown < (getWidth(true)/8*4) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 3 + buttonGap * 2)
					&& yDown < (buttonsY + (buttonHeight) * 4 + buttonGap * 2))
			onButtonDown("4");			
			if (xDown > (getWidth(true)/8*5) - (getWidth(true)/16) && xDown < (getWidth(true)/8*5) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 3 + buttonGap * 2)
					&& yDown < (buttonsY + (buttonHeight) * 4 + buttonGap * 2))
			onButtonDown("5");
			if (xDown > (getWidth(true)/8*6) - (getWidth(true)/16) && xDown < (getWidth(true)/8*6) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 3 + buttonGap * 2)
					&& yDown < (buttonsY + (buttonHeight) * 4 + buttonGap * 2))	
			onButtonDown("U");
			if (xDown > (getWidth(true)/8*7) - (getWidth(true)/16) && xDown < (getWidth(true)/8*7) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 3 + buttonGap * 2)
					&& yDown < (buttonsY + (buttonHeight) * 4 + buttonGap * 2))	
			onButtonDown("D");
			if (xDown > (getWidth(true)/8*1) - (getWidth(true)/16) && xDown < (getWidth(true)/8*1) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 4 + buttonGap * 3)
					&& yDown < (buttonsY + (buttonHeight) * 5 + buttonGap * 3))
			onButtonDown("6");
			if (xDown > (getWidth(true)/8*2) - (getWidth(true)/16) && xDown < (getWidth(true)/8*2) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 4 + buttonGap * 3)
					&& yDown < (buttonsY + (buttonHeight) * 5 + buttonGap * 3))
			onButtonDown("7");
			if (xDown > (getWidth(true)/8*3) - (getWidth(true)/16) && xDown < (getWidth(true)/8*3) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 4 + buttonGap * 3)
					&& yDown < (buttonsY + (buttonHeight) * 5 + buttonGap * 3))
			onButtonDown("8");
			if (xDown > (getWidth(true)/8*4) - (getWidth(true)/16) && xDown < (getWidth(true)/8*4) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 4 + buttonGap * 3)
					&& yDown < (buttonsY + (buttonHeight) * 5 + buttonGap * 3))
			onButtonDown("9");			
			if (xDown > (getWidth(true)/8*5) - (getWidth(true)/16) && xDown < (getWidth(true)/8*5) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 4 + buttonGap * 3)
					&& yDown < (buttonsY + (buttonHeight) * 5 + buttonGap * 3))
			onButtonDown("0");
			if (xDown > (getWidth(true)/8*6) - (getWidth(true)/16) && xDown < (getWidth(true)/8*6) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 4 + buttonGap * 3)
					&& yDown < (buttonsY + (buttonHeight) * 5 + buttonGap * 3))
			onButtonDown("L");
			if (xDown > (getWidth(true)/8*7) - (getWidth(true)/16) && xDown < (getWidth(true)/8*7) + (getWidth(true)/16) 
					&& yDown > (buttonsY + (buttonHeight) * 4 + buttonGap * 3)
					&& yDown < (buttonsY + (buttonHeight) * 5 + buttonGap * 3))
			onButtonDown("R");

			}

			// On the scaled map page of a running GPS session with no autolap set, a tap below the
			// latitude row (the status line row) switches Auto+ between adjusting and locked.
			if (RunCalc.stopwatchPage == 3
					&& !RunCalc.stopwatchReset
					&& ((RunCalc.userStopwatch.equals("5") && RunCalc.stopwatchGPSAutolap == 0) || (RunCalc.userStopwatch.equals("6") && RunCalc.stopwatchGPSAutolapMin == 0))
					&& yDown > mapTop + mapWidth + 10 + textSize * 2 + buttonGap * 1
					)
				RunCalc.autoPlusLocked = !RunCalc.autoPlusLocked;

			invalidate();
			break;
			
		// Only the GPS modes react to a finger lift. Other modes ignore it.
		case MotionEvent.ACTION_UP:
			if (RunCalc.userStopwatch.equals("5") || RunCalc.userStopwatch.equals("6")) {
			xUp = (int) ev.getX();
			yUp = (int) ev.getY();
			
			// A swipe above the buttons moving left more than twice the stroke width goes to the
			// next page. The change is shown as a toast of page dots.
			if (yUp < buttonsY && xUp < xDown - (int)getResources().getDimension(R.dimen.strokeWidth) * 2) {
				RunCalc.stopwatchPage = (RunCalc.stopwatchPage + 1) % 4;
				Toast.makeText(ctx, getPageString(), Toast.LENGTH_SHORT).show();				
			}
			if (yUp < buttonsY && xUp > xDown + (int)getResources().getDimension(R.dimen.strokeWidth) * 2) {
				// Adding 3 mod 4 steps back one page and wraps: a right swipe on page 0 goes to
				// page 3.
				RunCalc.stopwatchPage = (RunCalc.stopwatchPage + 3) % 4;	
				Toast.makeText(ctx, getPageString(), Toast.LENGTH_SHORT).show();				
			}
			
			// The sensor listener runs only while page 3 is shown. This check runs on every lift,
			// so it follows each page change.
			if (RunCalc.stopwatchPage == 3)
				RunCalc.startSensorListener(activity);
			else
				RunCalc.stopSensorListener(activity);
			
			// Below buttonsY and down to the latitude row, a left swipe of more than 6 pixels
			// raises the zoom level (to at most 11) and a right swipe lowers it (to at least 1).
			// These y ranges do not overlap the page-swipe area, so one swipe does only one of the
			// two.
			if (yUp > buttonsY && yUp <= mapTop + mapWidth + 10 
					+ textSize * 2 + buttonGap * 1 
					&& xUp < xDown - 6 && RunCalc.stopwatchPage == 3 && mapScaleLevel < 11) {
				mapScaleLevel++;
			}
			if (yUp > buttonsY && yUp <= mapTop + mapWidth + 10 
					+ textSize * 2 + buttonGap * 1
					&& xUp > xDown + 6 && RunCalc.stopwatchPage == 3 && mapScaleLevel > 1) {
				mapScaleLevel--;
			}
			invalidate();
			}
			break;
			
		}
		
		return true;
	}

	
	/**
	 * Places one seven-segment digit. Slots 1 to 7 are the top row and 8 to 14 repeat the same x
	 * positions one yTop2 lower. Slots 3, 5 and 7 (and 10, 12, 14) are pushed right by one more
	 * comaBreak each: with xTop 30, digitWidth 70 and comaBreak 20, slot 3 sits at x 190.
	 */
	public void printDigit(Canvas canvas, int digit, int nr) {
		
		int pos = 0;

		switch (nr) {
		case 1:
		pos = xTop;
		break;
		case 2:
		pos = xTop + digitWidth;
		break;
		case 3:
		pos = xTop + digitWidth * 2 + comaBreak;
		break;
		case 4:
		pos = xTop + digitWidth * 3 + comaBreak;
		break;
		case 5:
		pos = xTop + digitWidth * 4 + comaBreak * 2;
		break;
		case 6:
		pos = xTop + digitWidth * 5 + comaBreak * 2;
		break;
		case 7:
		pos = xTop + digitWidth * 6 + comaBreak * 3;
		break;
		case 8:
		pos = xTop;
		break;
		case 9:
		pos = xTop + digitWidth;
		break;
		case 10:
		pos = xTop + digitWidth * 2 + comaBreak;
		break;
		case 11:
		pos = xTop + digitWidth * 3 + comaBreak;
		break;
		case 12:
		pos = xTop + digitWidth * 4 + comaBreak * 2;
		break;
		case 13:
		pos = xTop + digitWidth * 5 + comaBreak * 2;
		break;
		case 14:
		pos = xTop + digitWidth * 6 + comaBreak * 3;
		break;				
		}
		
		// Lights segments a to g per digit. A digit outside 0 to 9 matches no case and draws
		// nothing.
		switch (digit) {	
		case 0:
			// (int)(nr / 7.5) is 0 for slots 1 to 7 and 1 for slots 8 to 14 (8 / 7.5 = 1.07, 14 /
			// 7.5 = 1.87), which selects the row.
			digit(canvas, pos, yTop + yTop2 * (int)((double)nr / 7.5), true, false, true, true, true, true, true);
			break;
		case 1:
			digit(canvas, pos, yTop + yTop2 * (int)((double)nr / 7.5), false, false, false, false, true, false, true);
			break;
		case 2:
			digit(canvas, pos, yTop + yTop2 * (int)((double)nr / 7.5), true, true, true, false, true, true, false);
			break;
		case 3:
			digit(canvas, pos, yTop + yTop2 * (int)((double)nr / 7.5), true, true, true, false, true, false, true);
			break;
		case 4:
			digit(canvas, pos, yTop + yTop2 * (int)((double)nr / 7.5), false, true, false, true, true, false, true);
			break;
		case 5:
			digit(canvas, pos, yTop + yTop2 * (int)((double)nr / 7.5), true, true, true, true, false, false, true);
			break;
		case 6:
			digit(canvas, pos, yTop + yTop2 * (int)((double)nr / 7.5), true, true, true, true, false, true, true);
			break;
		case 7:
			digit(canvas, pos, yTop + yTop2 * (int)((double)nr / 7.5), true, false, false, false, true, false, true);
			break;
		case 8:
			digit(canvas, pos, yTop + yTop2 * (int)((double)nr / 7.5), true, true, true, true, true, true, true);
			break;
		case 9:
			digit(canvas, pos, yTop + yTop2 * (int)((double)nr / 7.5), true, true, true, true, true, false, true);
			break;				
		}
		
	}

    /**
     * Segments a, b and c are the top, middle and bottom bars, drawn at posY, posY + line and posY
     * + 2 × line. d and e are the left and right upper bars; f and g are the left and right lower
     * bars. Every bar is line - thick long and thick wide, so a digit is line + thick wide: 60
     * pixels for thick 10. A "1" lights only e and g.
     */
    public void digit(Canvas canvas, int posX, int posY, boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g) {
    	
    paint.setStyle(Paint.Style.FILL);
    
    if (a) {
    paint.setColor(digitColor);
    fillRect(canvas, posX + thick, posY, line - thick, thick);
    }
    if (b) {
    paint.setColor(digitColor);
    fillRect(canvas, posX + thick, posY + line, line - thick, thick);
    }
    if (c) {
    paint.setColor(digitColor);
    fillRect(canvas, posX + thick, posY + 2 * line, line - thick, thick);
    }
    if (d) {
    paint.setColor(digitColor);
    fillRect(canvas, posX, posY + thick, thick, line - thick);
    }
    if (e) {
    paint.setColor(digitColor);
    fillRect(canvas, posX + line, posY + thick, thick, line - thick);
    }
    if (f) {
    paint.setColor(digitColor);
    fillRect(canvas, posX, posY + line + thick, thick, line - thick);
    }    
    if (g) {
    paint.setColor(digitColor);
    fillRect(canvas, posX + line, posY + 1 * line + thick, thick, line - thick);
    }
    
    }

	/**
	 * Takes a top-left corner and a size, and converts them to the corner pair Canvas.drawRect
	 * expects.
	 */
	public void fillRect (Canvas canvas, int posX, int posY, int sizeX, int sizeY) {
	canvas.drawRect(posX, posY, posX + sizeX, posY + sizeY, paint);	
	}
	
	/**
	 * Paints the board background, then the separator dots. Colour 0 is the grey bgColor, 1 red, 2
	 * green, and anything else yellow.
	 */
	public void drawTimeFrame(Canvas canvas, int posY, int color) {
	
		paint.setStyle(Paint.Style.FILL);
		
    	if (color == 0) {
    		paint.setColor(Color.rgb(bgColor, bgColor, bgColor));
    	} else
    	if (color == 1) {
    		paint.setColor(Color.RED);
    	} else if (color == 2) {
    		paint.setColor(Color.GREEN);
    	} else {
    		paint.setColor(Color.YELLOW);
    	}
    
    	// The background starts one thick above posY and is 2 × line + 3 × thick tall, so it has a
    	// margin above and below the 2 × line + thick digits. At thick 10 it is 560 by 130.
    	fillRect(canvas, xMargin, posY - thick, 7 * line + 15 * thick + 3 * comaBreak, 2 * line + 3 * thick);
 
    	paint.setStyle(Paint.Style.FILL);
    	paint.setColor(digitColor);
    	
    	// Colon dots sit in the gap after the second digit (xTop + 2 × digitWidth) and after the
    	// fourth. Each dot is one thick square, drawn at 3 and 7 thick below the top.
    	fillRect(canvas, xTop + 2 * line + 4 * thick, posY + 3 * thick, thick, thick);
    	fillRect(canvas, xTop + 2 * line + 4 * thick, posY + 7 * thick, thick, thick);
    	fillRect(canvas, xTop + 4 * line + 8 * thick + comaBreak, posY + 3 * thick, thick, thick);    	
    	fillRect(canvas, xTop + 4 * line + 8 * thick + comaBreak, posY + 7 * thick, thick, thick);    	
    	// A single dot low in the gap after the sixth digit, at 10 thick below the top, level with
    	// the bottom bar.
    	fillRect(canvas, xTop + 6 * line + 12 * thick + 2 * comaBreak, posY + 10 * thick, thick, thick);
	}

    /**
     * True only when a pace string and both coordinates are non-empty.
     */
    public boolean checkGPS() {
    return (actualPaceString.length() > 0 && !actualLatitudeString.equals("") && !actualLongitudeString.equals(""));
    }
    
	/**
	 * Stores the edited number in the history array, then rewrites the whole numbers file for laps
	 * 1 to stopwatchLapsCounter, one number per line.
	 */
	public void saveNumberRecordStore() {
 		RunCalc.historyNumbersArray[numberLapTop + numberRowIndex] = Integer.toString(numberActual);
 		
 		// The file is deleted first because it is then opened for appending; without the delete,
 		// each save would add a full copy to the end.
 		ctx.deleteFile("N" + RunCalc.rsName);
 		
 		// Exceptions are caught and dropped, so this method never throws.
 		try {
 		FileOutputStream fos = ctx.openFileOutput("N" + RunCalc.rsName, Context.MODE_APPEND);
 		
 		for (int i = 1; i <= RunCalc.stopwatchLapsCounter; i++) {
 			String s = Integer.toString(RunCalc.stopwatchNumbers[i]) + "\n";
 			fos.write(s.getBytes());
 		}
 		fos.close();
 		} catch(Exception e) { }
	}
	
	public void addCommand(Button b) {	
		
	}
	
	public void removeCommand(Button b) {
		
	}

	/**
	 * Overview map: fits the whole track into the mapWidth square, with the longer side filling it
	 * and the shorter side centred.
	 */
	public void drawMap(Canvas canvas) {

		tempGeo = RunCalc.mapGeo;
		tempGeoCounter = RunCalc.mapGeoCounter;
		
		double minLat, maxLat, minLng, maxLng, lat, lng, distX, distY;
		// Starts the bounding box inverted so the first point sets all four limits.
		minLat = 90;
		maxLat = -90;
		minLng = 180;
		maxLng = -180;
		
		for (int i = 1; i <= tempGeoCounter; i++)
		{
		lng = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(tempGeo[i]));
		lat = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(tempGeo[i]));
	
		if (lng < minLng)
		minLng = lng;
		if (lng > maxLng)
		maxLng = lng;
		if (lat < minLat)
		minLat = lat;
		if (lat > maxLat)
		maxLat = lat;		
		}
		
		distX = maxLng - minLng;
		distY = maxLat - minLat;
		
		// With no points minLat stays 90, so the previous latitudeFactor is kept. The inverted box
		// then gives a negative span on either branch below (for a positive factor), and nothing
		// is drawn.
		if (minLat < 90) {
		latitudeFactor = 111.11111111111111 / RunCalcMath.getGeoDistanceFlat((maxLat + minLat) / 2, (maxLat + minLat) / 2, 1, 2);
		}

		int mapMarginX = 0;
		int mapMarginY = 0;
		
		// Example with distX 0.02, distY 0.005 and factor 2: distY × 2 = 0.01 < 0.02, so mapScale
		// is 0.02, mapScaleY 0.01, and a 600-pixel map gets a top margin of 600 × (1 - 0.5) / 2 =
		// 150.
		if (distX > distY * latitudeFactor) {
		mapScale = distX;
		mapScaleY = distX / latitudeFactor;
		mapMarginY = (int)((double)mapWidth * (1 - distY * latitudeFactor / distX)/ 2);			
		} else	
		if (distX < distY * latitudeFactor) {
		mapScale = distY * latitudeFactor;
		mapScaleY = mapScale / latitudeFactor;
		mapMarginX = (int)((double)mapWidth * (1 - distX / (distY * latitudeFactor))/ 2);
		} else
		if (distX == 0 || distY * latitudeFactor == 0) {
		mapScale = 0;
		} else {
		mapScale = distY * latitudeFactor;
		mapScaleY = mapScale / latitudeFactor;
		mapMarginX = (int)((double)mapWidth * (1 - distX / (distY * latitudeFactor))/ 2);
		}
		
		paint.setStrokeWidth((int)getResources().getDimension(R.dimen.strokeWidth));
		
		if (mapScale > 0) {
		
		int x = 0, y = 0, xOld = 0, yOld = 0;
	    for (int i = 1; i <= tempGeoCounter; i++)
	    {
	    lng = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(tempGeo[i]));
	    lat = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(tempGeo[i]));

		// Longitude grows to the right from minLng. Latitude is measured down from maxLat, so
		// north is at the top.
		x = mapMarginX + (int)((double)mapMargin + (double)mapWidth * ((lng - minLng) / mapScale));
		y = mapMarginY + (int)((double)mapTop + (double)mapWidth * ((maxLat - lat) / mapScaleY));
		
		// The segment ending at the newest point is drawn red; all earlier ones are white.
		if (i == tempGeoCounter) paint.setColor(Color.RED);
		else
		paint.setColor(Color.WHITE);
		
		if (i > 1) canvas.drawLine(xOld, yOld, x, y, paint);
		
		xOld = x;
		yOld = y;
	    }
	    
		// After the loop x and y hold the newest point. It gets a red square twice the stroke
		// width wide with a 2-pixel black centre.
		if (RunCalc.mapGeoCounter > 0) {
		paint.setColor(Color.RED);
		canvas.drawRect(x - (int)getResources().getDimension(R.dimen.strokeWidth), 
				y - (int)getResources().getDimension(R.dimen.strokeWidth),
				x + (int)getResources().getDimension(R.dimen.strokeWidth),
				y + (int)getResources().getDimension(R.dimen.strokeWidth), paint); 
		paint.setColor(Color.BLACK);
		canvas.drawRect(x - 1, y - 1,
				x + 1,
				y + 1, paint);		
		}
		
		}
		// Leaves stroke width 0 for the steps that follow.
		paint.setStrokeWidth(0);	
	}
	
	/**
	 * Map page centred on the current position, optionally over a map image and rotated, with
	 * peaks, the target course and the recorded track on top.
	 */
	public void drawMapInScale(Canvas canvas) {
		// Base vertical span for level 6. Levels 1 to 11 scale it by 1/32 up to 32.
		double scale = 0.0144;
		mapScale = scale;
		
		// no map image: fixed scale levels
		if (RunCalc.mapImg == null) {
		if (mapScaleLevel == 1) mapScale = scale / 32;
		if (mapScaleLevel == 2) mapScale = scale / 16;
		if (mapScaleLevel == 3) mapScale = scale / 8;
		if (mapScaleLevel == 4) mapScale = scale / 4;
		if (mapScaleLevel == 5) mapScale = scale / 2;
		if (mapScaleLevel == 6) mapScale = scale;
		if (mapScaleLevel == 7) mapScale = scale * 2;
		if (mapScaleLevel == 8) mapScale = scale * 4;
		if (mapScaleLevel == 9) mapScale = scale * 8;
		if (mapScaleLevel == 10) mapScale = scale * 16;
		if (mapScaleLevel == 11) mapScale = scale * 32;
		
		// Without an image, mapScaleY stays the level span in degrees of latitude, and mapScale is
		// widened by the factor at the current latitude. At level 8 with factor 2, mapScaleY is
		// 0.0576 and mapScale is 0.1152.
		latitudeFactor = 111.11111111111111 / RunCalcMath.getGeoDistanceFlat(RunCalcMath.getDoubleCoordinates(actualLatitudeString), 
				RunCalcMath.getDoubleCoordinates(actualLatitudeString), 1, 2);
		mapScale = mapScale * latitudeFactor;
		mapScaleY = mapScale / latitudeFactor;
		} else {
		
		if (RunCalc.mapImg.getWidth() > 0 && RunCalc.mapImg.getHeight() > 0) {
		// With an image, the flat distance of its diagonal divided by the diagonal in pixels
		// (×1000) gives distance per pixel. The next line turns mapWidth pixels of that into a
		// longitude span, and the two factors of 1000 cancel.
		mapScale = RunCalcMath.getGeoDistanceFlat(RunCalc.nwLat, RunCalc.seLat, RunCalc.nwLng, RunCalc.seLng)
					/ Math.sqrt(RunCalcMath.pow(RunCalc.mapImg.getWidth(), 2) + RunCalcMath.pow(RunCalc.mapImg.getHeight(), 2)) * 1000;
		mapScale = mapWidth * mapScale / RunCalcMath.getGeoDistanceFlat((RunCalc.nwLat+RunCalc.seLat)/2, (RunCalc.nwLat+RunCalc.seLat)/2, 1, 2) / 1000;
			
		latitudeFactor = 111.11111111111111 / RunCalcMath.getGeoDistanceFlat((RunCalc.nwLat+RunCalc.seLat)/2, (RunCalc.nwLat+RunCalc.seLat)/2, 1, 2);
		mapScaleY = mapScale / latitudeFactor;
		
		// Each level away from 6 halves or doubles both spans, so levels 4 and 8 give 1/4 and 4
		// times the span of level 6.
		if (mapScaleLevel < 6) {
		mapScale = mapScale / RunCalcMath.pow(2, (6-mapScaleLevel));
		mapScaleY = mapScaleY / RunCalcMath.pow(2, (6-mapScaleLevel));
		}
		if (mapScaleLevel > 6) {
		mapScale = mapScale * RunCalcMath.pow(2, (mapScaleLevel-6));
		mapScaleY = mapScaleY * RunCalcMath.pow(2, (mapScaleLevel-6));
		}
		}
		}
		
		// The rotation turns the map against the compass heading (setting "1") or the movement
		// direction (setting "2") around the map centre. The restore calls at the end repeat these
		// exact conditions, so each save gets one restore; changing one without the other would
		// unbalance the canvas stack.
		if (RunCalc.userGPSMapRotation.equals("1") && RunCalc.heading != 0) {
			canvas.save();
			canvas.rotate(-RunCalc.heading,  mapWidth / 2, mapTop + mapWidth/2);
		}
		if (RunCalc.userGPSMapRotation.equals("2") && RunCalc.actualDirection != 0) {
			canvas.save();
			canvas.rotate(-(float)RunCalc.actualDirection,  mapWidth / 2, mapTop + mapWidth/2);
		}
		
		// Without a fix the centre stays at 0,0, and the centre marker below is skipped.
		double acLat = 0, acLng = 0;
		
		if (!actualLatitudeString.equals("") && !actualLongitudeString.equals("")) {
		acLng = Double.parseDouble(actualLongitudeString);	
		acLat = Double.parseDouble(actualLatitudeString);
		}
		double lat, lng;
		
		// The bitmap returned for the current position and level is drawn as a mapWidth square at
		// the map's top. If null is returned, the vector layers are drawn alone.
		if (RunCalc.mapImg != null) {
		mapView = RunCalc.getFileMapView(mapWidth, mapWidth, RunCalcMath.getDoubleCoordinates(actualLatitudeString), RunCalcMath.getDoubleCoordinates(actualLongitudeString), mapScaleLevel, ctx);
		if (mapView != null)
		canvas.drawBitmap(mapView, 0, mapTop, null);
		}
		
		// Above level 6 the peak text shrinks with zoom: with textSize 60 it is 45 up to level 7,
		// then 22 at level 8 and 15 at level 9.
		peakTextSize = textSize * 3/4;
		if (mapScaleLevel > 6) peakTextSize = textSize * 3/4 / (mapScaleLevel - 6);
		
		paint.setTextSize(peakTextSize);
        paint.setTextAlign(Paint.Align.CENTER);	
        
		for (int i = 0; i < peaks.peaksCounter; i++) {
		
		// Peaks are drawn only without an image or when zoomed in below level 6, and only when
		// within half a span of the centre in both directions.
		if ((RunCalc.mapImg == null || mapScaleLevel < 6) && Math.abs(peaks.peakLng[i]-acLng) < mapScale/2 && Math.abs(peaks.peakLat[i]-acLat) < mapScaleY/2) {
		int x, y;
		
		// Offsets from the centre are scaled by mapWidth / span and moved to the middle of the
		// square. y uses acLat minus the peak's latitude, so north is up.
		x = (int)((double)mapWidth * ((peaks.peakLng[i] - acLng) / mapScale)) + mapMargin + mapWidth / 2;
		y = (int)((double)mapTop + (double)mapWidth * ((acLat - peaks.peakLat[i]) / mapScaleY)) + mapWidth / 2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle((float)x, (float)y, 4f, paint);
		paint.setColor(Color.BLACK);		
		canvas.drawCircle((float)x, (float)y, 2f, paint);		
		paint.setColor(Color.RED);
		canvas.drawText(peaks.peakDesc[i], x, y, paint);
		if (!RunCalc.userMiles)
		canvas.drawText("(" + Integer.toString(peaks.peakAlt[i]) + " m)", x, y + peakTextSize, paint);
		else
		canvas.drawText("(" + Integer.toString((int)((double)peaks.peakAlt[i] / 0.3048)) + " ft)", x, y + peakTextSize, paint);
		}
		
		}
		
		paint.setStrokeWidth((int)getResources().getDimension(R.dimen.strokeWidth));
		
		// The target course is drawn yellow over a plain background and red over an image. It is
		// drawn as one polyline, because this loop does no window test.
		if (RunCalc.mapImg == null)
		paint.setColor(Color.YELLOW);
		else
		paint.setColor(Color.RED);
		
		int xNew = -1, xOld = -1, yNew = -1, yOld = -1;
		
	    for (int i = 1; i <= RunCalc.mapTargetCounter; i++)
	    {
	    lng = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(RunCalc.mapTarget[i]));
	    lat = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(RunCalc.mapTarget[i]));

		xNew = mapMargin + (int)((double)mapWidth * ((lng - acLng) / mapScale)) + mapWidth / 2;
		yNew = (int)((double)mapTop + (double)mapWidth * ((acLat - lat) / mapScaleY)) + mapWidth / 2;
		
		if (i > 1) canvas.drawLine(xOld, yOld, xNew, yNew, paint);
		
		xOld = xNew;
		yOld = yNew;
		}
		
		// With course order "0", the leg leading to the current target is drawn blue and the leg
		// after it green. Both are drawn at half stroke width over an image.
		if (RunCalc.userGPSCourseOrder.equals("0")) {
		xNew = -1; xOld = -1; yNew = -1; yOld = -1;
		
		// Needs a previous point, so segment 1 draws no blue leg.
		if (RunCalc.mapTargetSegment > 1 && RunCalc.mapTargetSegment <= RunCalc.mapTargetCounter) {
			lng = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(RunCalc.mapTarget[RunCalc.mapTargetSegment - 1]));
			lat = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(RunCalc.mapTarget[RunCalc.mapTargetSegment - 1]));

			xOld = mapMargin + (int)((double)mapWidth * ((lng - acLng) / mapScale)) + mapWidth / 2;
			yOld = (int)((double)mapTop + (double)mapWidth * ((acLat - lat) / mapScaleY)) + mapWidth / 2;

			lng = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(RunCalc.mapTarget[RunCalc.mapTargetSegment]));
			lat = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(RunCalc.mapTarget[RunCalc.mapTargetSegment]));

			xNew = mapMargin + (int)((double)mapWidth * ((lng - acLng) / mapScale)) + mapWidth / 2;
			yNew = (int)((double)mapTop + (double)mapWidth * ((acLat - lat) / mapScaleY)) + mapWidth / 2;
			
			paint.setColor(Color.BLUE);
			if (RunCalc.mapImg != null) paint.setStrokeWidth((int)getResources().getDimension(R.dimen.strokeWidth)/2);
			canvas.drawLine(xOld, yOld, xNew, yNew, paint);			
		}	
		
		xNew = -1; xOld = -1; yNew = -1; yOld = -1;
		
		// Needs a following point, so no green leg is drawn when the current target is the last
		// point.
		if (RunCalc.mapTargetSegment > 1 && RunCalc.mapTargetSegment + 1 <= RunCalc.mapTargetCounter) {
			lng = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(RunCalc.mapTarget[RunCalc.mapTargetSegment]));
			lat = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(RunCalc.mapTarget[RunCalc.mapTargetSegment]));

			xOld = mapMargin + (int)((double)mapWidth * ((lng - acLng) / mapScale)) + mapWidth / 2;
			yOld = (int)((double)mapTop + (double)mapWidth * ((acLat - lat) / mapScaleY)) + mapWidth / 2;

			lng = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(RunCalc.mapTarget[RunCalc.mapTargetSegment + 1]));
			lat = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(RunCalc.mapTarget[RunCalc.mapTargetSegment + 1]));

			xNew = mapMargin + (int)((double)mapWidth * ((lng - acLng) / mapScale)) + mapWidth / 2;
			yNew = (int)((double)mapTop + (double)mapWidth * ((acLat - lat) / mapScaleY)) + mapWidth / 2;
			
			paint.setColor(Color.GREEN);
			if (RunCalc.mapImg != null) paint.setStrokeWidth((int)getResources().getDimension(R.dimen.strokeWidth)/2);
			canvas.drawLine(xOld, yOld, xNew, yNew, paint);			
		}		
		
		}
		
		paint.setStrokeWidth((int)getResources().getDimension(R.dimen.strokeWidth));
		
		// The track is white over a plain background and dark blue over an image. Only the newest
		// point switches the paint to red.
		if (RunCalc.mapImg == null)
		paint.setColor(Color.WHITE);
		else
		paint.setColor(Color.rgb(41, 64, 88));
		
		xNew = -1; xOld = -1; yNew = -1; yOld = -1;		
		
	    for (int i = 1; i <= RunCalc.mapGeoCounter; i++)
	    {
	    int x, y;
	    lng = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(RunCalc.mapGeo[i]));
	    lat = RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(RunCalc.mapGeo[i]));

		// Only points inside the visible window are drawn. A point outside resets the previous
		// position to -1, so no line crosses a gap where the track left the view.
		if (Math.abs(lng-acLng) < mapScale/2 && Math.abs(lat-acLat) < mapScaleY/2) {
			x = mapMargin + (int)((double)mapWidth * ((lng - acLng) / mapScale)) + mapWidth / 2;
			y = (int)((double)mapTop + (double)mapWidth * ((acLat - lat) / mapScaleY)) + mapWidth / 2;

			if (i == RunCalc.mapGeoCounter) paint.setColor(Color.RED);			
			
			if (i > 1 && xOld > -1 && yOld > -1) canvas.drawLine(xOld, yOld, x, y, paint);
			
			xOld = x;
			yOld = y;
		} else {
			xOld = -1;
			yOld = -1;			
		}
	    }
	    
	    // The centre marker is the current position: a red square twice the stroke width wide with
	    // a black 2-pixel centre.
	    if (acLat != 0 || acLng != 0) {
	    paint.setColor(Color.RED);   	
	    canvas.drawRect(mapWidth/2 - (int)getResources().getDimension(R.dimen.strokeWidth),  
	    		mapTop + mapWidth/2 - (int)getResources().getDimension(R.dimen.strokeWidth),
	    		mapWidth/2 + (int)getResources().getDimension(R.dimen.strokeWidth), 
	    		mapTop + mapWidth/2 + (int)getResources().getDimension(R.dimen.strokeWidth), paint);
	    paint.setColor(Color.BLACK);
	    canvas.drawRect((float)(mapWidth/2 - 1), (float)(mapTop + mapWidth/2 - 1), 	
	    		(float)(mapWidth/2 + 1), 
	    		(float)(mapTop + mapWidth/2 + 1), paint);	    	
	    }
	    
		paint.setStrokeWidth(0);
		
		// The north icon is drawn before the restore, so it turns with the map and points to true
		// north.
		if (!RunCalc.userGPSMapRotation.equals("0")) {
		    Drawable dr = getResources().getDrawable(R.drawable.north);
		    dr.setBounds(mapWidth/2 - 16, mapTop + 0, mapWidth/2 + 16, mapTop + 32);
		    dr.draw(canvas);
		}
		
		if (RunCalc.userGPSMapRotation.equals("1") && RunCalc.heading != 0) {
			canvas.restore();
		}		
		if (RunCalc.userGPSMapRotation.equals("2") && RunCalc.actualDirection != 0) {
			canvas.restore();
		}
	}
	
	/**
	 * Frame for the map pages: black bands over everything above and below the map square, a scale
	 * bar, and text rows under it. active selects the scaled-page layout.
	 */
	public void drawMapTemplate(Canvas canvas, boolean active) {

		paint.setStyle(Paint.Style.FILL);	
		paint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, getWidth(), mapTop, paint);
		canvas.drawRect(0, mapTop + mapWidth, getWidth(), getHeight(), paint);
		
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The bar runs from width/2 - mapWidth/4 to width/2 + mapWidth/4, which is half the map
        // width, with 7-pixel end ticks.
        canvas.drawLine((float)(getWidth(true)/2-mapWidth/4), (float)(mapTop + mapWidth + 2), (float)(getWidth(true)/2-mapWidth/4), (float)(mapTop + mapWidth + 9), paint);
        canvas.drawLine((float)(getWidth(true)/2+mapWidth/4), (float)(mapTop + mapWidth + 2), (float)(getWidth(true)/2+mapWidth/4), (float)(mapTop + mapWidth + 9), paint);        
        canvas.drawLine((float)(getWidth(true)/2-mapWidth/4), (float)(mapTop + mapWidth + 5), (float)(getWidth(true)/2+mapWidth/4), (float)(mapTop + mapWidth + 5), paint);        
        
        // 40000 / 360 equals the same 111.111… used in latitudeFactor, so the label is mapScaleY ×
        // 111111.1 / 2 metres, rounded: mapScaleY 0.0144 gives 1600 / 2 = 800 m, which matches the
        // bar covering half the map.
        if (mapScale > 0 && !active)
        canvas.drawText(Integer.toString((int)(40000 * mapScale * 1000 / 360 / latitudeFactor / 2 + 0.5)) + " m", 
			getWidth(true)/2,
		mapTop + mapWidth + textSize + 10, paint);
        else if (mapScale > 0 && active)
        	canvas.drawText("- \u2190  " + Integer.toString((int)(40000 * mapScale * 1000 / 360 / latitudeFactor / 2 + 0.5)) + " m  \u2192 +", 
    			getWidth(true)/2,
    		mapTop + mapWidth + textSize + 10, paint);

        // The overview page shows the current coordinates on two rows. The scaled page uses the
        // second row for a status line, and a tap there toggles Auto+ (see onTouchEvent).
        if (!active) {
        canvas.drawText(actualLatitudeString, getWidth(true)/2, 
        		mapTop + mapWidth + 10 + textSize * 2 + buttonGap * 1, paint);
        canvas.drawText(actualLongitudeString, getWidth(true)/2, 
        		mapTop + mapWidth + 10 + textSize * 3 + buttonGap * 2, paint);
 		
        } else {        	

        // The status shows the map label while reset. Otherwise it shows a fixed autolap setting
        // if one is set, or the active Auto+ value, with "Auto=" when it is locked.
        if (RunCalc.stopwatchReset) {
        canvas.drawText(RunCalcLabel.getText("CMD_MAP", RunCalc.userLang), getWidth(true)/2, 
        		mapTop + mapWidth + 10 + textSize * 3 + buttonGap * 2, paint);
        }
        else if (RunCalc.userStopwatch.equals("5") && RunCalc.stopwatchGPSAutolap > 0) {
        canvas.drawText("Autolap " + Integer.toString(RunCalc.stopwatchGPSAutolap) + " m", getWidth(true)/2,
				mapTop + mapWidth + 10 + textSize * 3 + buttonGap * 2, paint);
		}
        else if (RunCalc.userStopwatch.equals("5") && !RunCalc.autoPlusLocked) {
        canvas.drawText("Auto+ " + Integer.toString(RunCalc.stopwatchGPSAutolapAct) + " m", getWidth(true)/2,
				mapTop + mapWidth + 10 + textSize * 3 + buttonGap * 2, paint);
		}
        else if (RunCalc.userStopwatch.equals("5") && RunCalc.autoPlusLocked) {
        canvas.drawText("Auto= " + Integer.toString(RunCalc.stopwatchGPSAutolapAct) + " m", getWidth(true)/2,
				mapTop + mapWidth + 10 + textSize * 3 + buttonGap * 2, paint);
		}
		else if (RunCalc.userStopwatch.equals("6") && RunCalc.stopwatchGPSAutolapMin > 0) {
			canvas.drawText("Autolap " + Integer.toString(RunCalc.stopwatchGPSAutolapMin) + " min", getWidth(true)/2,
					mapTop + mapWidth + 10 + textSize * 3 + buttonGap * 2, paint);
			}
		else if (RunCalc.userStopwatch.equals("6") && !RunCalc.autoPlusLocked) {
			canvas.drawText("Auto+ " + Integer.toString(RunCalc.stopwatchGPSAutolapAct) + " min", getWidth(true)/2,
					mapTop + mapWidth + 10 + textSize * 3 + buttonGap * 2, paint);
			}
		else if (RunCalc.userStopwatch.equals("6") && RunCalc.autoPlusLocked) {
			canvas.drawText("Auto= " + Integer.toString(RunCalc.stopwatchGPSAutolapAct) + " min", getWidth(true)/2,
					mapTop + mapWidth + 10 + textSize * 3 + buttonGap * 2, paint);
		}        
        }
        
	}
	
	/**
	 * Altitude profile with distance on x and altitude on y, over the live track or, with
	 * drawHistory, over the history arrays. It fills shared fields that drawChartTemplate reads,
	 * so the template is drawn after the statistics pass.
	 */
	public void drawChart(Canvas canvas, int width, boolean drawHistory) {
		// The 10-pixel side margin applies only during this call and is set back to 0 at the end,
		// because the map pages use the same static field.
		mapMargin = 10;
		
		if (!drawHistory) {
			tempGeo = RunCalc.mapGeo;
			tempGeoCounter = RunCalc.mapGeoCounter;
			// Live distances are copied point by point into tempDistGeo.
			for (int i = 1; i <= tempGeoCounter; i++)
			tempDistGeo[i] = RunCalc.distGeo[i];
			tempTotalDistance = actualDistance;

			if (!RunCalc.userMiles)
			printTotalDistance = Double.toString(printDistance) + " km";
			else
			printTotalDistance = Double.toString(printDistance) + " mi";
		} else {
			tempGeo = RunCalc.historyCoordArray;
			tempGeoCounter = RunCalc.historyCounter; 
			for (int i = 1; i <= tempGeoCounter; i++) {
			String s = RunCalc.historyDistanceArray[i];
			// Each history entry is a number followed by " m", and only the part before " m" is
			// parsed: "1234.5 m" gives 1234.5. The last point's value becomes the total.
			tempDistGeo[i] = Double.parseDouble(s.substring(0, s.indexOf(" m")));
			if (i == tempGeoCounter) tempTotalDistance = tempDistGeo[i];
			}
		 
			// Truncated to two decimals: 12345 m shows as 12.34 km, or 12345 / 1609 = 7.672… shows
			// as 7.67 mi.
			if (!RunCalc.userMiles)
			printTotalDistance = Double.toString((double)(int)(tempTotalDistance / 1000 * 100)/(double)100) + " km";
			else
			printTotalDistance = Double.toString((double)(int)(tempTotalDistance / 1609 * 100)/(double)100) + " mi";
		}
		
		int alt, altOld;
		// Starts min and max at opposite extremes so the first point sets both.
		maxAltitude = -20000;
		minAltitude = 20000;
		totalAscent = 0;
		totalDescent = 0;
		
		altOld = 0;
		
		// Ascent and descent add up only rises and falls between consecutive points: altitudes
		// 100, 105, 103, 110 give +12 and -2.
		for (int i = 1; i <= tempGeoCounter; i++) {
		alt = RunCalcMath.getAltitudeInt(tempGeo[i]);		
		if (alt < minAltitude)
		minAltitude = alt;
		if (alt > maxAltitude)
		maxAltitude = alt;
		if (i > 1 && alt > altOld)
		totalAscent = totalAscent + alt - altOld;
		if (i > 1 && alt < altOld)
		totalDescent = totalDescent + altOld - alt;		
		altOld = alt;
		}
		
		// The altitude range becomes the vertical scale, stored in the shared mapScale field.
		mapScale = maxAltitude - minAltitude;
		
		drawChartTemplate(canvas, width);
		
	    int x, y;		
		int xOld = -1, yOld = -1;
		
	    for (int i = 1; i <= tempGeoCounter; i++)
	    {
	    alt = RunCalcMath.getAltitudeInt(tempGeo[i]);
	    
	    // x is proportional to distance along the track: width 600, total 5000 and point distance
	    // 2500 give 10 + 580 / 5000 × 2500 = 300. A zero total puts every point on the left axis.
	    if (tempTotalDistance > 0)
	    x = mapMargin + (int)((double)(width - mapMargin * 2) / tempTotalDistance * tempDistGeo[i]);	    
	    else x = mapMargin;
	    
		// The highest altitude maps to chartTop and the lowest to chartTop + mapWidth, so the
		// chart is as tall as the map square.
		y = chartTop + (int)((double)(maxAltitude - alt) * (double)mapWidth / mapScale);
		
		if (i == tempGeoCounter) paint.setColor(Color.RED);
		else
		paint.setColor(Color.WHITE);
		
		paint.setStrokeWidth((int)getResources().getDimension(R.dimen.strokeWidth));
		if (i > 1 && xOld > -1 && yOld > -1)
		canvas.drawLine(xOld, yOld, x, y, paint);
		
		paint.setStrokeWidth(0);
		
		xOld = x;
		yOld = y;		
	    }
	    
	    mapMargin = 0;
	}
	
	/**
	 * Draws the axes: a top tick and vertical axis at mapMargin, a baseline at chartTop +
	 * mapWidth, and a right end tick.
	 */
	public void drawChartTemplate(Canvas canvas, int width) {
		
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth((int)getResources().getDimension(R.dimen.strokeWidth));
        canvas.drawLine(mapMargin-6, chartTop, mapMargin+6+1, chartTop, paint);
        canvas.drawLine(mapMargin, chartTop, mapMargin, chartTop + mapWidth + 1, paint);
        canvas.drawLine(mapMargin, chartTop + mapWidth, width-mapMargin, chartTop + mapWidth, paint);
        canvas.drawLine(width-mapMargin, chartTop + mapWidth - 6, width-mapMargin, chartTop + mapWidth + 6 + 1, paint);
        paint.setStrokeWidth(0);

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        
        // labels
		if (tempGeoCounter > 1 && maxAltitude > minAltitude) {
		
        // Labels appear only for more than one point and a non-zero altitude range: max at the
        // top, min at the bottom, and total ascent and descent centred below, converted to feet in
        // miles mode.
        if (!RunCalc.userMiles) {
        canvas.drawText(Integer.toString(maxAltitude) + " m", textMargin, chartTop - textSize / 4, paint);	        
		canvas.drawText(Integer.toString(minAltitude) + " m", textMargin, chartTop + mapWidth + textSize, paint);
		paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("+" + Integer.toString(totalAscent) + " m / -" + Integer.toString(totalDescent) + " m", width/2, chartTop + mapWidth + (int)((double)textSize * 2.5), paint);
        	
        } else {
        canvas.drawText(Integer.toString((int)((double)maxAltitude / 0.3048)) + " ft", textMargin, chartTop - textSize / 4, paint);        
		canvas.drawText(Integer.toString((int)((double)minAltitude / 0.3048)) + " ft", textMargin, chartTop + mapWidth + textSize, paint);
		paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("+" + Integer.toString((int)((double)totalAscent / 0.3048)) + " ft / -" + Integer.toString((int)((double)totalDescent / 0.3048)) + " ft", width/2, chartTop + mapWidth + (int)((double)textSize * 2.5), paint);
        }

		}
		// The total distance is always drawn, right-aligned at the end of the baseline.
		paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(printTotalDistance, width - mapMargin, chartTop + mapWidth + textSize, paint);
		
	}
	
	/**
	 * Page indicator for the swipe toast: the capital O marks the current page out of four.
	 */
	public String getPageString() {
		
		switch (RunCalc.stopwatchPage) {
		case 0:
		return "O o o o";
		case 1:
		return "o O o o";
		case 2:
		return "o o O o";
		case 3:
		return "o o o O";
		}
		
		return "o o o o";
	}
    
    /**
     * Yes/No confirmation before a reset, built on the Activity and not dismissible with Back.
     */
    public void doAlertYesNo(String alertStr) {
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    	builder.setMessage(alertStr)
    	       .setCancelable(false)
    	       .setPositiveButton(RunCalcLabel.getText("YES", RunCalc.userLang), new DialogInterface.OnClickListener() {
    	           public void onClick(final DialogInterface dialog, final int id) {
    	        	   dialog.dismiss();

    	        	   // In the GPS modes, when a stop position is stored, it is swapped into the
    	        	   // actual* fields so RunCalc.stopwatchLap records the last lap at the stop
    	        	   // point. The previous values are kept in the last* fields and restored
    	        	   // right after.
    	        	   if (RunCalc.userStopwatch.equals("5") || RunCalc.userStopwatch.equals("6")) {
    	        		   if (!stopLatitudeString.equals("")) {

    	        			   lastLatitudeString = actualLatitudeString;
    	        			   lastLongitudeString = actualLongitudeString;
    	        			   lastAltitudeString = actualAltitudeString;
    	        			   actualLatitudeString = stopLatitudeString;
    	        			   actualLongitudeString = stopLongitudeString;
    	        			   actualAltitudeString = stopAltitudeString;
    	        	   
    	        			   if (!actualAltitudeString.equals("")) printAltitudeM = (int)Double.parseDouble(actualAltitudeString);
    	        	   
    	        			   // Set to "360.000000" only for the duration of the final lap call;
    	        			   // all stop fields are cleared afterwards.
    	        			   stopLongitudeString = "360.000000";
    	        	   
    	        			   // The flag is raised only around the final lap call.
    	        			   RunCalc.sendingLastLap = true;
    	        			   RunCalc.stopwatchLap(false, ctx);
    	        			   RunCalc.sendingLastLap = false;

    	        			   actualLatitudeString = lastLatitudeString;
    	        			   actualLongitudeString = lastLongitudeString;
    	        			   actualAltitudeString = lastAltitudeString;

    	        			   if (!actualAltitudeString.equals("")) printAltitudeM = (int)Double.parseDouble(actualAltitudeString);
    	        	   
    	        			   stopLatitudeString = "";
    	        			   stopLongitudeString = "";
    	        			   stopAltitudeString = "";
    	        		   }
    	        	   	}

    	        	   // The reset runs after the final lap is recorded, and then the settings
    	        	   // file is deleted.
    	        	   RunCalc.stopwatchReset();
    	        	   
    	        	   ctx.deleteFile("RunCalcStopwatchSettings");
    	        	   }
    	       })
    	       .setNegativeButton(RunCalcLabel.getText("NO", RunCalc.userLang), new DialogInterface.OnClickListener() {
    	           public void onClick(final DialogInterface dialog, final int id) {
    	        	   dialog.dismiss();
    	           }
    	       })
    	       .setTitle(RunCalcLabel.getText("ALERT_TITLE", RunCalc.userLang))
    	       .setIcon(R.drawable.runcalc_launcher);

    	alertDialog = builder.create();
    	alertDialog.show();    	
    }    	
    
    /**
     * Returns the text after the first " - ": "5 km - 25:00" gives "25:00", and text without the
     * separator gives "".
     */
    public String getLapTargetNextTime(String tempTargetNext) {
   	if (tempTargetNext.indexOf(" - ") != -1)
    return tempTargetNext.substring(tempTargetNext.indexOf(" - ") + 3);
    else return "";
	}
	
}
