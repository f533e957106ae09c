/*
 * Draws a square, top-down map of nearby peaks with the user's position and an optional
 * view-direction wedge, plus a control strip to its right, and lets the user pan, zoom and tap
 * peaks. Drawing and touch handling share the viewport fields: longitudeAct/latitudeAct hold the
 * map centre and the static mapScaleLevel picks the span, so both must project points with the
 * same formula. Sensor callbacks supply the compass heading, which turns the wedge in compass mode
 * and rotates the compass icon.
 */
package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

public class RunCalcPanMapView extends View implements SensorEventListener {

/**
 * Fixed observer position; the pannable map centre is kept separately in latitudeAct/longitudeAct.
 */
double actualLatitude;
double actualLongitude;
int    actualAltitude;

int    mapHornMode;                // 0=no horn, 1=fixed heading, 2=compass
float  mapHornHorizontalViewAngle; // degrees
float  mapHornHeading;             // degrees
double mapHornDistance;            // km, distance to look ahead
float  sunHeading;

/**
 * Wedge radius in pixels, recomputed on every draw.
 */
int mapHornLength;

/**
 * Map centre in degrees; starts at the observer, moves with drags, and is reset by a tap on the
 * middle of the control strip.
 */
double latitudeAct, longitudeAct;

static double mapScaleY;
static double mapScale;
/**
 * Static, so the zoom level carries over to later instances of this view; touch handling keeps it
 * within 1..11.
 */
static int mapScaleLevel = 6;
static double latitudeFactor;
static int thick, textSize, peakTextSize;

int xTouch, yTouch, xTouchPrev, yTouchPrev;

/**
 * Divisor that turns drag pixels into degrees; each draw replaces it with 1.5 times the canvas
 * height.
 */
int moveFactor = 720;
int xBorder1, xBorder2, yBorder1, yBorder2;
static int mapWidth, mapMargin, mapTop;
Canvas g;
Paint paint;

RunCalcPeaks peaks;
Context ctx;
Activity activity;

/* 
 * heading
 * sensor fusion result: 0 = north
 */
float heading = 270;
int xPeak, yPeak;

// sensors variables
public SensorManager sManager;
float[] gravity = new float[3];
float[] geomagnetic = new float[3];
float R_in[] = new float[9];
float orientation[] = new float[3];

public RunCalcPanMapView(
	Context ctx, 
	Activity activity, 
	double actualLatitude, double actualLongitude, int actualAltitude, 
	int mapHornMode, float mapHornHorizontalViewAngle, float mapHornHeading, double mapHornDistance, float sunHeading
) {
	super(ctx);
	this.ctx=ctx;
	this.activity=activity;
	this.actualLatitude = actualLatitude;
	this.actualLongitude = actualLongitude;
	this.actualAltitude = actualAltitude;
	this.mapHornMode = mapHornMode;
	// A zero view angle falls back to 53 degrees.
	this.mapHornHorizontalViewAngle = mapHornHorizontalViewAngle!=0 ? mapHornHorizontalViewAngle:53;
	this.mapHornHeading = mapHornHeading;
	this.mapHornDistance = mapHornDistance;
	this.sunHeading = sunHeading;
	latitudeAct = actualLatitude;
	longitudeAct = actualLongitude;
	paint = new Paint();
	peaks = new RunCalcPeaks(this.ctx);
}

@Override
public void onDraw(Canvas canvas) {
	// Drawing stops once the map activity flags itself as finishing.
	if (!RunCalcPanMap.finishActivity)
		drawMapInScale(canvas);
}

public void drawMapInScale(Canvas canvas) {
	// The map is a square whose side equals the canvas height; the strip to its right holds the
	// scale and zoom controls.
	mapWidth = canvas.getHeight();
	// set scale
	if (mapScaleLevel==1) mapScale = 0.0009;
	if (mapScaleLevel==2) mapScale = 0.0009*2;
	if (mapScaleLevel==3) mapScale = 0.0009*4;
	if (mapScaleLevel==4) mapScale = 0.0009*8;
	if (mapScaleLevel==5) mapScale = 0.0009*16;
	if (mapScaleLevel==6) mapScale = 0.0009*32;
	if (mapScaleLevel==7) mapScale = 0.0009*64;
	if (mapScaleLevel==8) mapScale = 0.0009*128;
	if (mapScaleLevel==9) mapScale = 0.0009*256;
	if (mapScaleLevel==10) mapScale = 0.0009*512;
	if (mapScaleLevel==11) mapScale = 0.0009*1024;
	latitudeFactor=(40000.0/360)/RunCalcMath.getGeoDistance(actualLatitude, actualLatitude, 1, 2,0,0);
	// mapScale becomes the horizontal span, scaled by latitudeFactor, while mapScaleY keeps the
	// unscaled span used for latitude.
	mapScale = mapScale * latitudeFactor;
	mapScaleY = mapScale / latitudeFactor;
	thick=canvas.getWidth()/60;
	textSize=thick*5;
	// Peak labels shrink past level 5: with textSize 50 the label is 37 px up to level 5 and 37/3
	// = 12 px at level 8.
	if (mapScaleLevel<=5) peakTextSize=(textSize * 3)/4;
	else peakTextSize=(textSize * 3)/4 / (mapScaleLevel-5);
	moveFactor = (int)(canvas.getHeight()*1.5);
	//create background
	paint.setTextAlign(Paint.Align.CENTER);
	paint.setColor(Color.WHITE);
	canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	
	// draw map horn
	if (mapHornMode>0) {
		paint.setColor(Color.CYAN);
		// This projection is used throughout: a span of mapScale degrees maps to mapWidth pixels,
		// centred on the map centre, and y is inverted because latitude grows northward.
		xPeak=(int)((actualLongitude - longitudeAct)/mapScale*mapWidth)+mapMargin+mapWidth/2;
		// translate y by the top margin
		yPeak=(int)(mapTop+(latitudeAct-actualLatitude)/mapScaleY*mapWidth)+mapWidth/2;
		// In compass mode, or below the widest zoom, the wedge fills half the map. At level 11
		// with a fixed heading it shows mapHornDistance instead, e.g. 50 km / 111.1 / 0.9216 * 480
		// px ≈ 234 px on a 480 px map.
		if (mapHornMode == 2 || mapScaleLevel<11) mapHornLength=mapWidth/2;
		else { 
			mapHornLength=(int)((mapHornDistance/111.1/mapScaleY)*mapWidth); 
		}
		RectF arcRect = new RectF(
			xPeak-mapHornLength, yPeak-mapHornLength, 
			xPeak+mapHornLength, yPeak+mapHornLength
			);
		// Canvas arcs start at 3 o'clock and run clockwise; the wedge is centred on the sensor
		// heading in mode 2 and on the fixed heading otherwise.
		canvas.drawArc(arcRect, (mapHornMode==2?heading:mapHornHeading)-(mapHornHorizontalViewAngle/2), mapHornHorizontalViewAngle , true, paint);
		
		// -10000 means there is no sun direction. Subtracting 90.5 centres the one-degree arc on
		// the bearing, shifted from north to the canvas's 3 o'clock origin; the grey arc points
		// the opposite way.
		if (sunHeading!=-10000) {
			paint.setColor(Color.GRAY);
			float sunShadowHeading=RunCalcPanoruna.getHeading360(sunHeading - 90.5f - 180);
			canvas.drawArc(arcRect, sunShadowHeading, 1, true, paint);
			paint.setColor(Color.YELLOW);
			canvas.drawArc(arcRect, sunHeading - 90.5f, 1, true, paint);
		}
	}
	
	// write vertical distance scale
	paint.setColor(Color.RED);
	paint.setTextSize((textSize*2)/3);
	canvas.save();
	canvas.rotate(-90, mapWidth*0+textSize*1+mapWidth, mapWidth*1/2);
	paint.setStrokeWidth(0);
	// Label for the bar, which covers half the map height: at level 6, with mapScaleY 0.0288, this
	// gives 0.0288*40000*1000/360/2 = 1600 m.
	String strScale = Integer.toString((int)(((mapScale*40000)*1000/360/latitudeFactor)/2+0.5))+" m";
	canvas.drawText(strScale, mapWidth*0+textSize*1+mapWidth, mapWidth*1/2, paint);
	canvas.restore();
	
	
	// draw zoom-in sign
	canvas.drawText("+", mapWidth*0+textSize*2+mapWidth, mapWidth*1/2*1/2, paint);
	
	Drawable drawablePan;
	drawablePan = getResources().getDrawable(R.drawable.north);
	// draw north sign
	drawablePan.setBounds(mapWidth*1-32/2, 16, mapWidth*1+32/2, 16+32);
	drawablePan.draw(canvas);
	
	// draw compass rotated by heading
	drawablePan.setBounds(mapWidth*1+textSize*2-32/2, mapWidth*0+mapWidth*1/2-32/2, mapWidth*1+textSize*2+32/2, mapWidth*0+mapWidth*1/2-32/2+32);
	canvas.save();
	// Rotates the icon about its own centre, using the bounds set just above.
	canvas.rotate(270 - heading, mapWidth*1+textSize*2, mapWidth*1/2);
	drawablePan.draw(canvas);
	canvas.restore();
	
	// draw zoom-out sign
	canvas.drawText("-", mapWidth*1+textSize*2, mapWidth*3/4+textSize*3/6, paint);
	
	// draw vertical scale bar
	canvas.drawLine(mapWidth*1+thick*0+3, mapWidth*1*1/4, mapWidth*1+thick*0+3, mapWidth*1*3/4, paint);
	canvas.drawLine(mapWidth*1+thick*0, mapWidth*1*1/4, mapWidth*1+thick*0+7, mapWidth*1*1/4, paint);
	canvas.drawLine(mapWidth*1+thick*0, mapWidth*1*3/4, mapWidth*1+thick*0+7, mapWidth*1*3/4, paint);
			
	// draw peaks
	paint.setTextSize(peakTextSize);
	paint.setStyle(android.graphics.Paint.Style.FILL);
	
	for (int i=0; i<peaks.peaksCounter; i++) {
		// Only peaks inside the visible square are drawn; the same test is repeated in the hit
		// test when a touch is released.
		if (Math.abs(peaks.peakLng[i]-longitudeAct) < mapScale/2 
			&& Math.abs(peaks.peakLat[i]-latitudeAct) < mapScaleY/2
			) {
			xPeak=(int)((peaks.peakLng[i] - longitudeAct)/mapScale*mapWidth)+mapMargin+mapWidth/2;
			// translate y by the top margin
			yPeak=(int)(mapTop+(latitudeAct-peaks.peakLat[i])/mapScaleY*mapWidth)+mapWidth/2;
			paint.setColor(Color.GRAY);
			canvas.drawCircle(xPeak, yPeak, peakTextSize/5, paint);
			// Red marks peaks not flagged as hidden, and the preferred peak gets a "(P)" prefix.
			if (RunCalcPanoruna.mapPeakHidden[i] == false) {
				paint.setColor(Color.RED);
			}
			else paint.setColor(Color.BLACK);
			canvas.drawText( ((i==RunCalcPanoruna.peakPrefId)?"(P) ":"")+peaks.peakDesc[i], xPeak, yPeak, paint);
			// Altitudes are stored in metres and divided by 0.3048 to show feet.
			if (RunCalc.userMiles==false) canvas.drawText( "("+Integer.toString(peaks.peakAlt[i])+" m)", xPeak, yPeak+peakTextSize, paint);
			else canvas.drawText( "("+Integer.toString((int)(peaks.peakAlt[i]/0.3048))+" ft)", xPeak, yPeak+peakTextSize, paint);
		}
	}
	
	// draw current position
	xPeak=(int)((actualLongitude - longitudeAct)/mapScale*mapWidth)+mapMargin+mapWidth/2;
	// translate y by the top margin
	yPeak=(int)(mapTop+(latitudeAct-actualLatitude)/mapScaleY*mapWidth)+mapWidth/2;
	// The observer marker is drawn only while the projected position lies within the square.
	if (xPeak>=0 && xPeak<=mapWidth && yPeak>=0 && yPeak<=mapWidth) {
		paint.setColor(Color.RED);
		canvas.drawRect(xPeak-5, yPeak-5, xPeak+5, yPeak+5, paint);
		paint.setColor(Color.BLACK);
		canvas.drawRect(xPeak-1, yPeak-1, xPeak+1, yPeak+1, paint);
		paint.setColor(Color.RED);
		if (RunCalc.userMiles==false) canvas.drawText( "("+Integer.toString(actualAltitude)+" m)", xPeak, yPeak+peakTextSize, paint);
		else canvas.drawText( "("+Integer.toString((int)(actualAltitude/0.3048))+" ft)", xPeak, yPeak+peakTextSize, paint);
	}
	
}

@Override
public boolean performClick() {
    super.performClick();
		return true;
}

@Override
public boolean onTouchEvent(MotionEvent event) {
    // Called for every touch event so that click handling sees the touch.
    performClick();
    xTouch = (int)event.getX();
    yTouch = (int)event.getY();
	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// zoom on the sign
			if (xTouch > mapWidth && yTouch < mapWidth*1/3) {
				if (mapScaleLevel>1) mapScaleLevel--;
			}
			if (xTouch > mapWidth && yTouch > mapWidth*2/3) {
				if (mapScaleLevel<11) mapScaleLevel++;
			}
			if (xTouch > mapWidth && yTouch >= mapWidth*1/3 && yTouch <= mapWidth*2/3) {
				mapScaleLevel = 6;
				latitudeAct = actualLatitude;
				longitudeAct = actualLongitude;
				mapHornMode++;
				mapHornMode %= 3;
			}
			// Stored even for taps in the strip; a previous x beyond mapWidth then blocks panning
			// for that gesture.
			xTouchPrev = xTouch;
			yTouchPrev = yTouch;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// -1 disables panning until the next press.
			xTouchPrev = -1;
			yTouchPrev = -1;
			// Peak taps are checked only at level 6 or closer, and must fall within half the text
			// size of the projected point; tapping the preferred peak again clears the preference.
			if (mapScaleLevel<=6) {
				// check the peaks
				for (int i=0; i<peaks.peaksCounter; i++) {
					if (Math.abs(peaks.peakLng[i]-longitudeAct) < mapScale/2 
						&& Math.abs(peaks.peakLat[i]-latitudeAct) < mapScaleY/2
						) {
						xPeak=(int)((peaks.peakLng[i] - longitudeAct)/mapScale*mapWidth)+mapMargin+mapWidth/2;
						// translate y by the top margin
						yPeak=(int)(mapTop+(latitudeAct-peaks.peakLat[i])/mapScaleY*mapWidth)+mapWidth/2;
						if ( 
							Math.abs(xTouch-xPeak)< textSize/2 && 
							Math.abs(yTouch-yPeak)< textSize/2 
						) {
							// open info on this peak
							if (RunCalcPanoruna.peakPrefId != i) RunCalcPanoruna.peakPrefId = i;
							else RunCalcPanoruna.peakPrefId = -1;
							// Makes the wiki screen's back button return to the map.
							RunCalcPanWiki.wikiBackTo = 1; // return to map instead of panoruna
							if (RunCalc.userMiles == false) {
								RunCalcPanoruna.showPeakInfo(activity, 
									peaks.peakDesc[i] + " (" + peaks.peakAlt[i]
									+ " m)", 
									RunCalcPeaks.peakInfo[i], RunCalcPeaks.peakWiki[i],
									0, 0, 0, 0, 0, 0
								);
							}
							else {
								RunCalcPanoruna.showPeakInfo(activity,
									peaks.peakDesc[i] + " ("
									+ Integer.toString((int)(peaks.peakAlt[i]/0.3048)) + " ft)",
									RunCalcPeaks.peakInfo[i], RunCalcPeaks.peakWiki[i],
									0, 0, 0, 0, 0, 0
								);
							}
						}
					}
				}
			}
            invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (xTouchPrev <= mapWidth && xTouchPrev > -1) {
				// Pans by the drag distance converted to degrees: with a height of 480, moveFactor
				// is 720, so a 720 px drag shifts the centre by mapScale*latitudeFactor in
				// longitude or by mapScale in latitude. Dragging right moves the centre west, and
				// dragging down moves it north.
				longitudeAct += (xTouchPrev - xTouch) * mapScale * latitudeFactor / moveFactor;
				latitudeAct += (yTouch - yTouchPrev) * mapScale / moveFactor;
				xTouchPrev = xTouch;
				yTouchPrev = yTouch;
			}
            invalidate();
			break;
	}
    return true;
}

@Override
public void onSensorChanged(SensorEvent event) {
    int accuracy = event.accuracy;
    Sensor mySensor = event.sensor;
    if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		// The heading is recomputed only on accelerometer events, using the latest magnetic
		// reading; if no rotation matrix can be built, the previous orientation is reused.
		gravity = event.values;
        if (SensorManager.getRotationMatrix(R_in, null, gravity, geomagnetic)) { 
			SensorManager.getOrientation(R_in, orientation);
		}
		// The azimuth from getOrientation is in radians; it is converted to degrees, corrected by
		// the user's declination, then wrapped once into 0..360.
		float azimuth = (float) Math.toDegrees(orientation[0])-RunCalc.userGPSDeclination;
	 
		heading = azimuth;
		if (heading<0) heading+=360;
		if (heading>=360) heading-=360;

		invalidate();
    }
 
    else if (mySensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
       geomagnetic = event.values;
	}
}

@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {
 
}

}
