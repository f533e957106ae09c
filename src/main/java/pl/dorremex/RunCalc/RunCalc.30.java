package pl.dorremex.RunCalc;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.location.LocationManager;
import androidx.core.content.ContextCompat;

/**
 * Activity holding the run state in static fields, so other classes read and write it without an
 * instance. The fixed-size arrays below never grow, and the counters index into them directly.
 */
public class RunCalc extends Activity implements SensorEventListener {

    public static String userLang = "EN";
    private static RunCalcStopwatch stopwatchCanvas;

    public static boolean userGPSListener = false;

    static double nwLat;
    static double nwLng;
    static double seLat;
    static double seLng;

    /**
     * Lap arrays are filled from index 0, with stopwatchLapsCounter giving the number of laps;
     * resetMapGeo copies them into the 1-based geo arrays.
     */
    protected static long[] stopwatchLaps = new long[500];
    protected static int [] stopwatchDistance = new int[500];
    protected static String[] stopwatchCoord = new String[500];

    /**
     * Track arrays are 1-based: index 1 holds the first point and mapGeoCounter the last, so slot
     * 0 stays unused.
     */
    protected static long[] timeGeo = new long[30000];
    protected static String[] mapGeo = new String[30000];
    protected static double[] distGeo = new double[30000];

    static String notificationDistance = "";

    protected static int mapGeoCounter = 0;

    protected static int stopwatchLapsCounter = 0;
    protected static int mapGeoInterval = 1;

    AlertDialog alertDialog;

    /**
     * Course points are 1-based as well: mapTarget[1] is the first point and mapTargetCounter the
     * last. Segment i runs from point i-1 to point i, so mapTargetSegment starts at 2, the first
     * segment.
     */
    protected static String[] mapTarget = new String[500];
    protected static int mapTargetCounter = 0;
    protected static int mapTargetSegment = 2;

    protected static boolean isOnSegment = false;
    protected static int outOfSegmentCounter = 0;

    protected static int [] entryListNumbers = new int[1100];
    protected static String[] entryListNames = new String[1100];

    static String resumedLatitudeString = "";
    static String resumedLongitudeString = "";


    /**
     * Linear search over the 1-based entry list, from 1 to entryListCounter inclusive. It returns
     * the first matching name, or an empty string when the number is absent.
     */
    public static String getEntry(int entry) {
        for(int i=1; i<=entryListCounter; i++) {
            if(entryListNumbers[i] == entry) {
                return entryListNames[i];
            }
        }
        return "";
    }


    /**
     * The flag is set even when the permission is missing and nothing was registered. A later call
     * then skips registration until stopLocationListener clears the flag.
     */
    public static void startLocationListener(Context context,long intervalTime)
    {
        if(!userGPSListener)
            if (ContextCompat.checkSelfPermission(context.getApplicationContext(),
                    ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalTime, 0, locationListener);
            }
        userGPSListener=true;
    }

    /**
     * The flag is cleared whatever the permission state, so the next start call tries to register
     * again.
     */
    public static void stopLocationListener(Context context)
    {
        if(userGPSListener)
            if (ContextCompat.checkSelfPermission(context.getApplicationContext(),
                    ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
            }
        userGPSListener=false;
    }

    /**
     * For each segment, the ratio is (distance to the start + distance to the end) / segment
     * length. By the triangle inequality it is at least 1, and exactly 1 on the segment. Example:
     * for a 100 m segment with the runner 60 m and 65 m from its ends, the ratio is 1.25, which is
     * still within the margin.
     */
    public static boolean isMapTargetLost()
    {
        double tempDist;

        double tempTimes;

        // detour via the current position relative to the segment length;
        // a zero-length segment keeps the ratio of the previous one
        double tempRatio = 0.0;

        isOnSegment=false;

        boolean result=false;

        // overMaxTimes starts at 2.0 and keeps the smallest ratio seen. In unordered mode the
        // runner counts as lost only when even the closest segment exceeds 1.25.
        double overMaxTimes=2.0;
        double timesMarginSmall=1.25;

        // With fewer than two points there is no segment, and without a fix there is no position.
        // Both cases report "not lost".
        if(mapTargetCounter<2 || RunCalcStopwatch.actualLatitudeString.equals("") || RunCalcStopwatch.actualLongitudeString.equals(""))
        {
            result=false;
        }
        else
        {
            for (int i = 2; i <= mapTargetCounter; i++) {
                tempDist = RunCalcMath.getGeoDistanceFlat(RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString),
                        RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(mapTarget[i - 1])),
                        RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString),
                        RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(mapTarget[i - 1]))) +

                        RunCalcMath.getGeoDistanceFlat(RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString),
                                RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(mapTarget[i])),
                                RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString),
                                RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(mapTarget[i])));

                tempTimes = RunCalcMath.getGeoDistanceFlat(RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(mapTarget[i - 1])),
                        RunCalcMath.getDoubleCoordinates(RunCalcMath.getLatitudeString(mapTarget[i])),
                        RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(mapTarget[i - 1])),
                        RunCalcMath.getDoubleCoordinates(RunCalcMath.getLongitudeString(mapTarget[i])));

                if (tempTimes > 0)
                    tempRatio = tempDist / tempTimes;

                if (tempRatio < overMaxTimes)
                    overMaxTimes = tempRatio;

                // In ordered mode ("0"), only the current segment or the one right after it
                // counts. Reaching the next one advances mapTargetSegment, so segments can only be
                // passed in sequence, never skipped or revisited.
                if (tempRatio <= timesMarginSmall && userGPSCourseOrder.equals("0") ) {
                    if (i == mapTargetSegment) {
                        isOnSegment = true;
                    }

                    if (i == mapTargetSegment + 1) {
                        mapTargetSegment = mapTargetSegment + 1;
                        isOnSegment = true;
                    }

                }
            }

            if(isOnSegment)
            {
                outOfSegmentCounter=0;
            }

            // Ordered mode is lost as soon as neither the current nor the next segment is within
            // the margin, however close any other segment is.
            if(userGPSCourseOrder.equals("0")) {
                if (!isOnSegment)
                    result = true;
                else
                    result = false;
            }
            else
            {
                if(overMaxTimes>timesMarginSmall)
                    result=true;
                else
                    result=false;
            }
        }

        return result;
    }

    /**
     * Offers to add the straight-line distance between the resumed position and the current fix to
     * the run total. Every button path clears the resumed coordinates, so the offer applies once.
     */
    public void doAlertAddDistance(String distanceString)
    {
        AlertDialog.Builder alert_add_distance = new AlertDialog.Builder(this);
        String alertDialogDistanceText = distanceString;
        alert_add_distance.setMessage(alertDialogDistanceText).setCancelable(false).setPositiveButton(RunCalcLabel.getText("YES", userLang), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If either position is missing, nothing is added. The resumed position is still
                // discarded.
                if (RunCalcStopwatch.actualLatitudeString.equals("") || resumedLatitudeString.equals("") || RunCalcStopwatch.actualLongitudeString.equals("") || resumedLongitudeString.equals("")) {
                    resumedLatitudeString="";
                    resumedLongitudeString="";
                    dialog.dismiss();
                    return;
                }

                RunCalcStopwatch.gainedDistance = RunCalcMath.getGeoDistanceFlat(RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLatitudeString), RunCalcMath.getDoubleCoordinates(resumedLatitudeString), RunCalcMath.getDoubleCoordinates(RunCalcStopwatch.actualLongitudeString), RunCalcMath.getDoubleCoordinates(resumedLongitudeString));
                RunCalcStopwatch.actualDistance = RunCalcStopwatch.actualDistance + RunCalcStopwatch.gainedDistance;
                if (!userMiles) {
                    // The distance is truncated, not rounded, to two decimals: 5.678 km shows as
                    // 5.67.
                    RunCalcStopwatch.printDistance = ((int) (RunCalcStopwatch.actualDistance * 100)) / 100d;
                    RunCalc.notificationDistance = "  " + Double.toString(RunCalcStopwatch.printDistance) + " km";
                } else {
                    // The km total is converted at 1609 m per mile, then truncated to two
                    // decimals: 10 km gives 6.21 mi.
                    RunCalcStopwatch.printDistance = ((int) (RunCalcStopwatch.actualDistance * 100 * 1000 / 1609)) / 100d;
                    RunCalc.notificationDistance = "  " + Double.toString(RunCalcStopwatch.printDistance) + " mi";
                }

                resumedLatitudeString="";
                resumedLongitudeString="";
                dialog.dismiss();
            }
        }).setNegativeButton(RunCalcLabel.getText("NO", userLang), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                resumedLatitudeString="";
                resumedLongitudeString="";
                dialog.dismiss();
            }
        });
        alertDialog = alert_add_distance.create();
        alertDialog.setIcon(R.drawable.runcalc_launcher);
        alertDialog.show();
    }

    /**
     * On YES, switches the screen to the pace chart. NO just closes the dialog.
     */
    public void doAlertSetTarget(String alertDialogSetTargetText2) {
        AlertDialog.Builder alert_set_target2 = new AlertDialog.Builder(this);
        alert_set_target2.setMessage(alertDialogSetTargetText2).setCancelable(false).setPositiveButton(RunCalcLabel.getText("YES",userLang), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                actualActivity = RunCalcLabel.getText("MENU_PACE_CHART",userLang);
                switchForm();
                dialog.dismiss();
            }
        }).setNegativeButton(RunCalcLabel.getText("NO",userLang), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog = alert_set_target2.create();
        alertDialog.setIcon(R.drawable.runcalc_launcher);
        alertDialog.show();
    }

    public static String actualActivity =  RunCalcLabel.getText("MENU_SETTINGS",userLang);

    protected static int entryListCounter = 0;

    public static String userStopwatch = "0";

    public static String userGPSCourseOrder = "0";

    public static boolean userMiles = false;

    static LocationManager locationManager;
    static LocationListener locationListener;

    static Canvas bitmapCanvas;
    static Bitmap mapImg=null;

    /**
     * Cuts a view-sized window centred on the given coordinate out of mapImg. Zoom 6 is the
     * bitmap's native scale, and each level away from it halves or doubles the covered area. It
     * returns null when there is no map, when the point is outside the nw/se bounds, or when
     * memory or bitmap creation fails.
     */
    public static Bitmap getFileMapView(int imgViewWidth, int imgViewHeight, double fileGeoLat, double fileGeoLon, int zoomLevel, Context context) {
        double marginCumulated;
        int mapImageX;
        int mapImageY;
        int centerX;
        int centerY;

        if(mapImg!=null) {

            try {
                if ((fileGeoLat <= nwLat) && (fileGeoLat >= seLat) && (fileGeoLon >= nwLng) && (fileGeoLon <= seLng)) {
                    if ((mapImg.getWidth() > 0) && (mapImg.getHeight() > 0)) {
                        // Linear mapping from degrees to pixels, rounded by +0.5. Example: a
                        // longitude a quarter of the way from nwLng to seLng on a 400 px wide map
                        // gives x = 100. Latitude is measured down from nwLat because pixel rows
                        // grow southward.
                        mapImageX = (int) ((fileGeoLon - nwLng) / (seLng - nwLng) * ((double) mapImg.getWidth()) + 0.5);
                        mapImageY = (int) ((nwLat - fileGeoLat) / (nwLat - seLat) * ((double) mapImg.getHeight()) + 0.5);
                        if (zoomLevel==6)
                        {
                            centerX = mapImageX - (int) ((double) (imgViewWidth) / 2d);
                            centerY = mapImageY - (int) ((double) (imgViewHeight) / 2d);
                            // setMargins must run before cropImage, since the crop reads the
                            // static margins to stay inside the bitmap.
                            setMargins(mapImg, centerX, centerY, imgViewWidth, imgViewHeight);
                            return addMarginToResizedImage(cropImage(mapImg, centerX, centerY, imgViewWidth, imgViewHeight), imgViewWidth, imgViewHeight);
                        }
                        else if (zoomLevel<6)
                        {
                            // Below zoom 6, a region 2^(6-zoom) times smaller is cut and then
                            // enlarged by that factor. At zoom 4, a 400 px view takes 100 source
                            // pixels and magnifies them 4 times.
                            centerX = mapImageX - (int) (((double) (imgViewWidth) / 2d) / RunCalcMath.pow(2, 6-zoomLevel));
                            centerY = mapImageY - (int) (((double) (imgViewHeight) / 2d) / RunCalcMath.pow(2, 6-zoomLevel));
                            setMargins(mapImg, centerX, centerY, (int) ((double)imgViewWidth / RunCalcMath.pow(2, 6-zoomLevel)), (int) ((double)imgViewHeight / RunCalcMath.pow(2, 6-zoomLevel)));
                            Bitmap tempCropBitmap = cropImage(mapImg, centerX, centerY, (int) ((double)imgViewWidth / RunCalcMath.pow(2, 6-zoomLevel)), (int) ((double)imgViewHeight / RunCalcMath.pow(2, 6-zoomLevel)));
                            tempCropBitmap = zoomInImage(tempCropBitmap, tempCropBitmap.getWidth(), tempCropBitmap.getHeight(), (int) RunCalcMath.pow(2, 6-zoomLevel));
                            // The margins were measured in source pixels. They are rescaled to
                            // view pixels, then topped up so the image plus margins fills the view
                            // exactly.
                            setResizedMargins((int) ((double)imgViewWidth / RunCalcMath.pow(2, 6-zoomLevel)), (int)((double)imgViewHeight / RunCalcMath.pow(2,6-zoomLevel)), imgViewWidth, imgViewHeight);
                            verifyResizedMargins(imgViewWidth, imgViewHeight, tempCropBitmap.getWidth(), tempCropBitmap.getHeight());
                            return addMarginToResizedImage(tempCropBitmap, imgViewWidth, imgViewHeight);
                        }
                        else if(zoomLevel>6)
                        {
                            // Above zoom 6, a region 2^(zoom-6) times larger is cut and then
                            // shrunk. The shrunk image gets the view size minus the already
                            // rescaled margins.
                            centerX = mapImageX - (int) ((double) (imgViewWidth) / 2d * (RunCalcMath.pow(2,zoomLevel-6)));
                            centerY = mapImageY - (int) ((double) (imgViewHeight) / 2d * (RunCalcMath.pow(2,zoomLevel-6)));
                            setMargins(mapImg, centerX, centerY, (int) ((double)imgViewWidth * (RunCalcMath.pow(2,zoomLevel-6))), (int) ((double)imgViewHeight * (RunCalcMath.pow(2,zoomLevel-6))));
                            Bitmap tempCropBitmap = cropImage(mapImg, centerX, centerY, (int) ((double)imgViewWidth * (RunCalcMath.pow(2,zoomLevel-6))),(int) ((double)imgViewHeight * (RunCalcMath.pow(2,zoomLevel-6))));
                            setResizedMargins((int) ((double)imgViewWidth * (RunCalcMath.pow(2,zoomLevel-6))), (int)((double)imgViewHeight * (RunCalcMath.pow(2,zoomLevel-6))), imgViewWidth, imgViewHeight);
                            marginCumulated = leftMargin+rightMargin;
                            int targetWidth = imgViewWidth-(int)marginCumulated;
                            marginCumulated = topMargin+bottomMargin;
                            int targetHeight = imgViewHeight-(int)marginCumulated;
                            tempCropBitmap = zoomOutImage(tempCropBitmap, targetWidth, targetHeight, zoomLevel);
                            return addMarginToResizedImage(tempCropBitmap, imgViewWidth, imgViewHeight);
                        }
                        else
                            {
                            return mapImg;
                            }
                    } else
                        return mapImg;
                } else
                    return null;
            }
            catch (OutOfMemoryError e)
            {
                return null;
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
            return null;

    }

    static int[] rgb;
    static int[] rgb2;

    // nearest-neighbour rescale of a pixel array
    private static int[] rescaleArray(int[] bmArray, int width, int height, int newWidth, int newHeight) {
        // Nearest-neighbour sampling by integer division. When doubling width 3 to 6, x = 5 maps
        // to source column 5*3/6 = 2.
        int[] rbm = new int[newWidth*newHeight];
        int rx, ry;
        for (int y=0; y<newHeight; y++) {
            ry=(y*height/newHeight);
            for (int x=0; x<newWidth; x++) {
                rx=(x*width/newWidth);
                rbm [y*newWidth+x]=bmArray[ry*width+rx];
            }
        }
        return rbm;
    }

    /**
     * Pixels inside the margins become 0, which is transparent black in ARGB_8888. The source
     * array must be exactly (width-left-right) by (height-top-bottom), or the index runs off it.
     */
    private static int [] addMarginToArray(int[] bmArray, int width, int height, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        int[] rbm = new int[width*height];
        for (int y=0; y<height; y++) {
            for (int x=0; x<width; x++) {
                if((x<leftMargin) || (x>=width-rightMargin) || (y<topMargin) || (y>=height-bottomMargin) )
                    rbm [y*width+x]=0;
                else
                    rbm [y*width+x]=bmArray[(((width-leftMargin-rightMargin)*(y-topMargin))+(x-leftMargin))];
            }
        }
        return rbm;
    }

    static int leftMargin=0;
    static int rightMargin=0;
    static int topMargin=0;
    static int bottomMargin=0;

    /**
     * The margins record how far the requested crop sticks out past each edge of the bitmap. They
     * are static and shared, and every path resets them before use.
     */
    private static void setMargins(Bitmap bitmap,int x,int y,int cropWidth,int cropHeight)
    {
        leftMargin=0;
        rightMargin=0;
        topMargin=0;
        bottomMargin=0;

        if(x<0)
            leftMargin = 0-x;
        if(x+cropWidth>(bitmap.getWidth()))
            rightMargin = (x+cropWidth) - (bitmap.getWidth());
        if(y<0)
            topMargin = 0-y;
        if(y+cropHeight>(bitmap.getHeight()))
            bottomMargin = (y+cropHeight) - (bitmap.getHeight());
    }

    /**
     * Crops only the part that lies inside the bitmap. The margins added later put the missing
     * part back as padding.
     */
    private static Bitmap cropImage(Bitmap bitmap,int x,int y,int cropWidth,int cropHeight)
    {
        return                                                                              Bitmap.createBitmap(bitmap, x + leftMargin,
                                                                                                                y + topMargin,
                                                                                                                cropWidth - leftMargin - rightMargin,
                                                                                                                cropHeight - topMargin - bottomMargin);
    }

    /**
     * Integer truncation can leave the margins a pixel or so short of the view size.
     * verifyResizedMargins makes up the difference.
     */
    private static void setResizedMargins(int originalCropWidth,int originalCropHeight, int targetCropWidth,int targetCropHeight)
    {
        leftMargin = (int) ( (double) (leftMargin) * (double)(targetCropWidth) / (double)(originalCropWidth));
        rightMargin = (int) ( (double) (rightMargin) * (double) (targetCropWidth) / (double)(originalCropWidth));
        topMargin = (int) ( (double) (topMargin) * (double)(targetCropHeight) / (double)(originalCropHeight));
        bottomMargin = (int) ( (double) (bottomMargin) * (double)(targetCropHeight) / (double)(originalCropHeight));
    }

    /**
     * Any leftover width is split in two, and the +0.6 gives the odd pixel to the left or top. For
     * 3 missing pixels, that means 1.5, so left gets 2 and right gets 1.
     */
    private static void verifyResizedMargins(int targetCropWidth,int targetCropHeight, int bitmapWidth, int bitmapHeight)
    {
        int totalMarginsWidth=leftMargin+bitmapWidth+rightMargin;
        int totalMarginsHeight=topMargin+bitmapHeight+bottomMargin;

        int optionalWidthMargin = targetCropWidth-totalMarginsWidth;
        int optionalHeightMargin = targetCropHeight-totalMarginsHeight;

        if(optionalWidthMargin>0)
        {
            double optionalRightMarginDouble = (double) optionalWidthMargin/2;

            leftMargin = leftMargin + (int) (optionalRightMarginDouble+(0.6));
            rightMargin = rightMargin + (int) (optionalRightMarginDouble);
        }

        if(optionalHeightMargin>0)
        {
            double optionalBottomMarginDouble = (double) optionalHeightMargin/2;

            topMargin = topMargin + (int) (optionalBottomMarginDouble+(0.6));
            bottomMargin = bottomMargin + (int) (optionalBottomMarginDouble);
        }
    }

    private static Bitmap addMarginToResizedImage(Bitmap bitmap,int targetCropWidth,int targetCropHeight)
    {
        rgb = new int[bitmap.getWidth()*bitmap.getHeight()];
        bitmap.getPixels(rgb,0,bitmap.getWidth(),0,0,bitmap.getWidth(),bitmap.getHeight());
        rgb2 = addMarginToArray(rgb, targetCropWidth, targetCropHeight, leftMargin, rightMargin, topMargin, bottomMargin);
        return Bitmap.createBitmap(rgb2,targetCropWidth,targetCropHeight, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap zoomInImage(Bitmap bitmap,int cropWidth,int cropHeight,int multi)
    {
        rgb = new int[cropWidth*cropHeight];
        bitmap.getPixels(rgb,0,cropWidth,0,0,cropWidth,cropHeight);
        rgb2 = rescaleArray(rgb, cropWidth, cropHeight, cropWidth * multi, cropHeight * multi);
        return Bitmap.createBitmap(rgb2,cropWidth * multi,cropHeight * multi, Bitmap.Config.ARGB_8888);
    }

    static Bitmap resizedImage;

    static Bitmap zoomOutImage(Bitmap bitmap,int w, int h,int zoomLevel)
    {
        // Zoom 7 gives a factor of 0.5 and zoom 8 gives 0.25. The factor matches the enlarged crop
        // taken for that zoom. RGB_565 has no alpha channel, so any uncovered area stays opaque
        // black.
        float rescaleFactor = (float) RunCalcMath.pow(0.5,zoomLevel-6);

        resizedImage = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmapCanvas = new Canvas(resizedImage);

        bitmapCanvas.save();
        bitmapCanvas.scale(rescaleFactor, rescaleFactor);

        bitmapCanvas.drawBitmap(bitmap, 0, 0, null);
        bitmapCanvas.restore();

        return resizedImage;
    }

    /**
     * print=true rebuilds the track from the recorded laps, converting metres to km. Otherwise,
     * the track is thinned in place to every second point.
     */
    public static void resetMapGeo(boolean print)
    {
        if(print)
        {
            mapGeoCounter = 0;
            for (int k = 0; k < stopwatchLapsCounter; k++) {
                mapGeoCounter = mapGeoCounter + 1;
                mapGeo[mapGeoCounter] = stopwatchCoord[k];
                distGeo[mapGeoCounter] = ((int) (stopwatchDistance[k] / 1)) / 1000d;
                timeGeo[mapGeoCounter] = stopwatchLaps[k];
            }
        }
        else
        {
            // keep every second point
            int halfCounter = mapGeoCounter/2;
            mapGeoCounter = 0;
            for (int k = 0; k < halfCounter; k++) {
                mapGeoCounter = mapGeoCounter + 1;
                mapGeo[mapGeoCounter] = mapGeo[(k+1)*2-1];
                distGeo[mapGeoCounter] = distGeo[(k+1)*2-1];
                timeGeo[mapGeoCounter] = timeGeo[(k+1)*2-1];
            }
            // In stopwatch mode "5", the recording interval doubles, so the thinned track and new
            // points keep a similar spacing.
            if(userStopwatch.equals("5")) {
                mapGeoInterval = mapGeoInterval * 2;
            }
        }
    }

}
