/*
 * Draws a compass card on a white background, pivoted on the middle of the right edge, turned by
 * the device heading so its labels, an optional sun bearing and its opposite, and bearings to
 * peaks stay on their compass directions as the phone turns. The heading comes from
 * onSensorChanged, which pairs the latest magnetic reading with each accelerometer reading,
 * subtracts the user's declination and calls invalidate so onDraw repaints. Each marker is drawn
 * by rotating the canvas about the same pivot and then drawing along a horizontal line.
 */
package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

public class RunCalcPanCompassView extends View implements SensorEventListener {

    Context ctx;
    Activity activity;

    double actualLatitude, actualLongitude, latitudeAct, longitudeAct;
    int actualAltitude;
    float sunHeading;
    int xTouch, yTouch, xTouchPrev, yTouchPrev;

    Paint paint;
    Canvas canvas;

    RunCalcPeaks peaks;
    /**
     * Parallel per-peak arrays: the same index gives description, altitude, distance, bearing and
     * a visibility flag; drawCompass only reads indexes below peaksCounter.
     */
    String peakDesc[] = new String[1000];
    int peakAlt[] = new int[1000];
    double peakDist[] = new double[1000];
    double peakDegreesDiff[] = new double[1000];
    boolean showPeak[] = new boolean[1000];
    int peaksCounter;

    /**
     * Heading in degrees, kept in [0, 360) by onSensorChanged, and subtracted from every rotation
     * in drawCompass.
     */
    float heading = 0, gravity[] = new float[3], geomagnetic[] = new float[3];
    float Rot[] = new float[9];
    float results[] = new float[3];
    public SensorManager sManager;
    /**
     * Static, so it is shared by every instance and recomputed on each draw.
     */
    static int textSize;
    static double latitudeFactor;

    public RunCalcPanCompassView(Context context, Activity act, double lat, double lon, int alt, float hdg) {

        super(context);

        ctx = context; activity = act;
        actualLatitude = lat; actualLongitude = lon; actualAltitude = alt;
        // A value of -10000 tells drawCompass to skip the sun markers.
        sunHeading = hdg;
        latitudeAct = lat; longitudeAct = lon;

        paint = new Paint();

        peaks = new RunCalcPeaks(ctx);

    }

    @Override
    public void onDraw(Canvas canvas) {
        drawCompass(canvas);
    }

    public void drawCompass(Canvas canvas) {
        // Every size scales with the canvas width, e.g. a width of 900 gives text 30, a card
        // circle of radius 840 and labels at radius 900.
        textSize = canvas.getWidth() / 30;

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        if (sunHeading != -10000) {
            paint.setStrokeWidth(2);
            paint.setColor(Color.YELLOW);
            canvas.save();
            // Android rotates clockwise for positive angles, so the line lands on the sun's
            // bearing relative to where the device points.
            canvas.rotate(sunHeading - heading, getWidth(), getHeight() / 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine((int) (textSize * 2), getHeight() / 2, getWidth(), getHeight() / 2, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle((int) (textSize * 2), getHeight() / 2, (int) (textSize * 1), paint);
            canvas.restore();
            paint.setColor(Color.GRAY);
            canvas.save();
            // Another 180 degrees puts the gray marker on the bearing opposite the sun.
            canvas.rotate(sunHeading - heading + 180, getWidth(), getHeight() / 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine((int) (textSize * 2), getHeight() / 2, getWidth(), getHeight() / 2, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle((int) (textSize * 2), getHeight() / 2, (int) (textSize * 1), paint);
            canvas.restore();
            paint.setStrokeWidth(0);
        }

        paint.setColor(Color.RED);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        // The red dot marks the pivot that every rotation uses.
        canvas.drawCircle(getWidth(), getHeight()/2, (int) (textSize*1), paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getWidth(), getHeight()/2, getWidth()-(textSize*2), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);

        String label = " N";
        for (int a=0; a<8; a++) {
            switch (a) {
                case 0: {label = " N"; break;}
                case 1: {label = "NE"; break;}
                case 2: {label = " E"; break;}
                case 3: {label = "SE"; break;}
                case 4: {label = " S"; break;}
                case 5: {label = "SW"; break;}
                case 6: {label = " W"; break;}
                case 7: {label = "NW"; break;}
            }
            canvas.save();
            // With heading 0, N sits straight left of the pivot and each further label is 45
            // degrees on; the text y is offset by a third of the text size so it sits centred on
            // the radius.
            canvas.rotate(a*45-heading, getWidth(), getHeight()/2);
            canvas.drawText(label, textSize*0, getHeight()/2+textSize/3, paint);
            canvas.restore();
        }

        // Each shown peak gets a short tick just inside the card circle, with its label starting
        // at the tick's outer end.
        for (int a=0; a<peaksCounter; a++) if(showPeak[a]) {
            canvas.save();
            canvas.rotate((float) peakDegreesDiff[a] - heading, getWidth(), getHeight() / 2);
            paint.setStrokeWidth(2);
            canvas.drawLine(textSize*2, getHeight()/2, (int) (textSize*2.5), getHeight()/2, paint);
            paint.setStrokeWidth(0);

            // Distances round to one decimal: 12.345 km gives (int)(123.95)/10.0 = 12.3; in miles
            // it is first divided by 1.609, and 1000 m of altitude shows as 3280 ft.
            if (!RunCalc.userMiles)
                canvas.drawText(peakDesc[a]+" ("+peakAlt[a]+" m, "+(int)(peakDist[a]*10+0.5)/10.0+" km)",
                        ((int)(textSize*2.5)), getHeight()/2+textSize/3, paint);
            else
                canvas.drawText(peakDesc[a]+" ("+Integer.toString((int)((peakAlt[a])/0.3048))+" ft, "+
                                Double.toString((int)(((peakDist[a])/1.609)*10+0.5)/10.0)+" mi)",
                        ((int)(textSize*2.5)), getHeight()/2+textSize/3, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true; // processed
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called for each touch event, so accessibility click handling sees down, move and up
        // alike.
        performClick();

        xTouch = (int)event.getX(); yTouch = (int)event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                xTouchPrev = xTouch; yTouchPrev = yTouch;
                invalidate();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                invalidate();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // -1 marks that no finger is down.
                xTouchPrev = yTouchPrev = -1;
                invalidate();
                break;
            }

        }
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        int acc = event.accuracy;

        Sensor mySensor = event.sensor;

        // Magnetic readings are only stored; the heading is recomputed only when an accelerometer
        // reading arrives.
        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
            // If the rotation matrix can't be built, results keeps its previous values, so the
            // heading below repeats the last azimuth.
            if (SensorManager.getRotationMatrix(Rot, null, gravity, geomagnetic))
                SensorManager.getOrientation(Rot, results);
            heading = (float) Math.toDegrees(results[0])-RunCalc.userGPSDeclination;
            // getOrientation gives azimuth in -180..180 degrees, so e.g. -30 becomes 330 once the
            // declination is taken off.
            if (heading < 0) heading += 360;
            if (heading>=360) heading -= 360;
            invalidate();
        } else
        if (mySensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            geomagnetic = event.values;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
