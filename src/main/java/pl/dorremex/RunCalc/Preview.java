/*
 * Shows the camera preview, a loaded background image or a flat drawn panorama, and paints peak
 * labels, terrain outlines, compass letters, sun and shadow lines and a status bar over it, each
 * placed by bearing and elevation angle. The peak data arrays (position, altitude, distance,
 * angle, description) and the shape point arrays are read here but never filled here. onDraw
 * recomputes screen offsets only while RunCalcPanoruna.headingChanged is set, and then clears that
 * flag. onTouchEvent changes shared state and requests redraws: lock and panned heading, the zoom
 * percentage in RunCalc.userGPSPanorunaCorrection, the distance range and the label mode. Capture
 * gestures clear showPhoto and call takePicture; its callback merges the camera frame with a
 * bitmap of this view, saves the result and sets showPhoto back; the camera is opened in
 * surfaceCreated, configured and started in surfaceChanged and released in surfaceDestroyed.
 */
package pl.dorremex.RunCalc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

/**
 * Touch handling and drawing share the fields below with no locking, so both run on the UI thread;
 * -10000 is used throughout as the "not on screen" or "not yet known" marker for offsets and sun
 * values.
 */
class Preview extends SurfaceView implements SurfaceHolder.Callback {
	SurfaceHolder mHolder;
	Camera mCamera;
	Context ctx;
	Activity activity;
	/**
	 * Created on first use in playCamera and reused for later captures; screenshotMP works the
	 * same way for the click sound.
	 */
	MediaPlayer cameraMP;
	MediaPlayer screenshotMP;

	int headingCounter = 0;
	int rollCounter = 0;
	int previewWidth;
	int previewHeight;
	/**
	 * Vertical pixel shift added to every y computed from an angle. A vertical drag in the
	 * bottom-left strip changes it, within -2 to 3 view heights; resetLinesCorrection recomputes
	 * it, and a zoom drag rescales it by the ratio of old to new view angle.
	 */
	int lockLinesCorrection;
	/**
	 * Pixel shift from device roll, recomputed in onDraw only while unlocked and nearly level, and
	 * clamped to a third of the view height either way.
	 */
	int rollLinesCorrection;
	/**
	 * Together with maxLineLength, the smallest and largest peakLineLength of the last recompute;
	 * maxLineLength places the green ground rectangle in panorama mode.
	 */
	int minLineLength;
	int maxLineLength;
	int homeLineLength;
	/**
	 * Set to one twentieth of the view height on each draw; every touch zone and text row is
	 * measured in multiples of it.
	 */
	int textSize;
	int grayScale;
	/**
	 * Added to path y values so filled shapes start one pixel below their outline; 0 in panorama
	 * mode, where no outline is drawn.
	 */
	int shapeEdge;
	/**
	 * shapeYInit, shapeJInit and shapeJFinal record the first drawn point and the last point index
	 * of the current shape, so onDraw can close its polygon down to the bottom edge.
	 */
	int shapeYInit;
	int shapeJInit;
	int shapeJFinal;
	int shapeYmax;
	int shapeY1;
	int shapeY2;
	int actualAltitude;
	int peaksCounter = 0;
	double actualLatitude;
	double actualLongitude;

	/**
	 * Per-peak arrays have a fixed capacity of 1000; only indexes below peaksCounter are used.
	 */
	int[] peakId = new int[1000];

	String[] peakDesc = new String[1000];

	double[] peakLat = new double[1000];
	double[] peakLng = new double[1000];
	int[] peakAlt = new int[1000];
	double[] peakDist = new double[1000];
	/**
	 * Elevation angle taken as the top reference: a peak's line length is measured in pixels down
	 * from the row of maxAngle.
	 */
	double maxAngle = (double) -90;
	double minAngle = (double) 90;
	double[] peakAngle = new double[1000];
	/**
	 * Horizon values for eight heading sectors, indexed by RunCalcPanoruna.getClosestHeadingId.
	 */
	double[] horizonAngle = new double[8];
	/**
	 * Passed to getOffset as the bearing of each peak in degrees, so it decides the peak's x
	 * position.
	 */
	double[] peakDegreesDiff = new double[1000];
	/**
	 * Whether a peak label is drawn. setOverlappingPeaksVisibility, hideAndShowLowerPeak and the
	 * shape occlusion test in onDraw all change it.
	 */
	boolean[] showPeak = new boolean[1000];
	int[] peakLineLength = new int[1000];
	/**
	 * Horizontal pixel offset of each peak from the view centre, or -10000 when it is outside the
	 * field of view.
	 */
	int[] xOffset = new int[1000];
	String debugString = "";
	Paint paint = new Paint();
	Paint transparentPaint = new Paint();
	public int shapeCounter;

	/**
	 * Shape i belongs to peak i: onDraw iterates shapes over peaksCounter and uses peakDist[i] as
	 * the distance of shape i.
	 */
	public double[][] shapeLat = new double[1000][RunCalcPanoruna.shapePoints];
	public double[][] shapeLng = new double[1000][RunCalcPanoruna.shapePoints];
	public int[][] shapeAlt = new int[1000][RunCalcPanoruna.shapePoints];
	public double[][] shapeAngle = new double[1000][RunCalcPanoruna.shapePoints];
	public double[] shapeAngleMin = new double[1000];
	public double[][] shapeDist = new double[1000][RunCalcPanoruna.shapePoints];
	/**
	 * Pixel offsets of shape points from the centre, -10000 when getShapeOffset rejects a point.
	 */
	int[][] xShapeOffset = new int[1000][RunCalcPanoruna.shapePoints];

	/**
	 * Reused for each shape in onDraw; fullPath is the skyline area used to crop the background
	 * image.
	 */
	public Path path = new Path();
	public Path fullPath = new Path();

	/**
	 * Forces a sun recalculation on the next heading or sun change, without waiting for the
	 * ten-second slot.
	 */
	boolean showSunFirstTime;
	boolean resetOverlappingPeaksVisibility;

	/**
	 * One y value per screen column holding the topmost shape edge found so far, starting at the
	 * view height; the background is cropped to the area it bounds.
	 */
	public int[] fullPathArray;
	public boolean drawFullPath;
	/**
	 * When locked, positions use headingLocked, which drag gestures change, instead of the sensor
	 * heading.
	 */
	boolean locked = false;
	int xLocked = 0;
	int yLocked = 0;
	double headingLocked = 0;
	/**
	 * -10000 means no sun position yet; shadowHeading is sunHeading turned by 180 degrees.
	 */
	double sunHeading = -10000;
	double shadowHeading = -10000;
	double sunElevation = -10000;
	int xOffsetSun;
	int xOffsetShadow;
	/**
	 * showPhoto is false while a capture is pending; onDraw then hides the controls, and the
	 * picture callback sets it back to true.
	 */
	public boolean showPhoto = true;
	public boolean showShapes = false;
	public boolean showSun = false;
	public long prevTime = 0;
	float heading;
	float pitch;
	float roll;
	float headingAvg;
	float rollAvg;
	Location actualLocation;
	/**
	 * Distance range for labels in km, or in miles when RunCalc.userMiles is set;
	 * isPeakBetweenDist multiplies both bounds by milesFactor before comparing.
	 */
	public int nearestPeak = 0;
	public int furthestPeak = 300;
	public boolean showLowerPeaks = false;
	public boolean showAllPeaks = false;
	public boolean showChosenPeaks = true;
	/**
	 * x of the zoom hint text, -1000 while hidden; every touch event resets it first.
	 */
	public int xZoom = -1000;
	/**
	 * Set to 2 by a zoom drag and counted down once per three-second tick in onDraw; when it
	 * reaches zero, label visibility is recomputed.
	 */
	public int zoomCounter = 0;
	public double milesFactor = 1;
	public int zoomLimit;

	public int[] horizonAlt = new int[8];
	public double[] horizonDistance = new double[8];
	double horizonHeading;
	public int[] horizonAltExt = new int[8 * 3];
	public double[] horizonDistanceExt = new double[8 * 3];

	/**
	 * Set after the first tap when a second tap is needed to unlock in panorama or background
	 * image mode.
	 */
	boolean tappedOnce = false;
	/**
	 * Time in tenths of a second; drags push it forward so the three-second shape analysis tick
	 * waits until movement stops.
	 */
	public long lastRefreshTime;
	public long actionDownTime;

	/**
	 * Tilt of the background image in degrees; the rotation buttons keep it about between -45 and
	 * 45.
	 */
	float rotationDegrees = 0;
	/**
	 * Paint using this mode erases overlay pixels to transparent instead of drawing colour.
	 */
	PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	/**
	 * Pixel offsets of the eight compass letters, recomputed together with the peak offsets.
	 */
	int xOffsetN = 0;
	int xOffsetNE = 0;
	int xOffsetE = 0;
	int xOffsetSE = 0;
	int xOffsetS = 0;
	int xOffsetSW = 0;
	int xOffsetW = 0;
	int xOffsetNW = 0;

	double furthestMapDistance;

	/**
	 * Offset of the home marker in flying mode; onDraw resets it to -10000 first.
	 */
	int xHomeOffset = -10000;
	/**
	 * Screen y of the horizon line for the current heading sector, recomputed when the heading
	 * changes.
	 */
	int yHorizon = 0;
	int xTouch;
	int yTouch;
	int xTouchPrev;
	int yTouchPrev;
	int xTouchDown;
	int yTouchDown;

	// Combines the camera picture with the drawn overlay and saves it as a JPEG
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		// Runs after takePicture: decodes the frame, composes it with a bitmap of this view at the
		// preview width, writes a JPEG and restarts the preview. The file is written only when
		// showPhoto was false, i.e. a capture gesture started it. Any exception before the name is
		// built leaves fileName empty, and then nothing is saved.
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			String fileName = "";
			byte[] jpegData = null;
			File appDir = null;

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Lets the system reclaim the decoded pixel memory; a deprecated option of
				// BitmapFactory.
				options.inPurgeable = true;
				Bitmap cameraBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// Matches the 180-degree display orientation set when cameraRotation is on, so
				// photo and overlay line up.
				if (RunCalcPanoruna.cameraRotation) {
					cameraBitmap = rotateImage(180, cameraBitmap);
				}
				// Holds only this view's own drawing; the camera frames are not part of it, which
				// is why the decoded frame is drawn separately.
				Bitmap panorunaBitmap = getPanorunaBitmap();

				// without the camera picture in the background the saved image keeps the view's aspect ratio
				int pictureHeight = (!RunCalcPanoruna.drawingPanorama && RunCalcPanoruna.resizedBackgroundImg == null)
						? previewHeight : previewWidth * getHeight() / getWidth();

				// Output width is the preview width; the overlay is stretched to the full output
				// size, and the camera frame to the preview size.
				Bitmap pictureBitmap = Bitmap.createBitmap(previewWidth, pictureHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(pictureBitmap);
				Drawable cameraDrawable = new BitmapDrawable(cameraBitmap);
				Drawable panorunaDrawable = new BitmapDrawable(panorunaBitmap);
				cameraDrawable.setBounds(0, 0, previewWidth, previewHeight);
				panorunaDrawable.setBounds(0, 0, previewWidth, pictureHeight);

				// In panorama or background image mode the overlay bitmap already contains the
				// whole scene, so the camera frame is left out.
				if (!RunCalcPanoruna.drawingPanorama && RunCalcPanoruna.resizedBackgroundImg == null) {
					cameraDrawable.draw(canvas);
				}
				panorunaDrawable.draw(canvas);

				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
				jpegData = byteStream.toByteArray();
				// Below API 30 the JPEG is written into this directory.
				appDir = new File(RunCalc.getAppDir(ctx));

				String separator = ", ";
				// A seven-character time string gets a "0" after the comma, so the names keep the
				// same width as longer time strings.
				if (RunCalc.getFullTimeString(0).length() == 7) {
					separator = ", 0";
				}

				if (!showPhoto) {
					// Colons in the time become underscores, so the name can be used as a file
					// name.
					fileName = RunCalc.getDateString() + separator + RunCalc.getFullTimeString(0).replace(":".charAt(0), "_".charAt(0)) + ".jpg";
				}
			} catch (Exception ex) {
			}

			if (!fileName.equals("")) {
				try {
					// Before API 30 the bytes are written directly into the app directory; from
					// API 30 a MediaStore entry under Pictures/RunCalc is created and written
					// through its output stream.
					if (Build.VERSION.SDK_INT < 30) {
						FileOutputStream fOut = new FileOutputStream(new File(appDir, fileName));
						fOut.write(jpegData);
						fOut.close();
					} else {
						ContentValues values = new ContentValues();
						values.put("_display_name", fileName);
						values.put("mime_type", "image/jpeg");
						values.put("relative_path", Environment.DIRECTORY_PICTURES + File.separator + "RunCalc");
						Uri uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						OutputStream outStream = ctx.getContentResolver().openOutputStream(uri);
						outStream.write(jpegData);
						outStream.close();
					}
				} catch (Exception ex) {
				}

				// Registers the written file path in the MediaStore so it appears among images;
				// from API 30 the insert above already did that.
				if (Build.VERSION.SDK_INT < 30) {
					try {
						ContentValues values = new ContentValues();
						values.put("_data", RunCalc.getAppDir(ctx) + fileName);
						values.put("mime_type", "image/jpeg");
						ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} catch (Exception ex) {
					}
				}
			}

			// Plays the shutter sound for a plain photo and the click sound for a capture with
			// shapes, then restores the normal display.
			if (!showPhoto) {
				if (!showShapes) {
					playCamera();
					Toast.makeText(ctx, RunCalcPanoruna.lblPhoto, Toast.LENGTH_SHORT).show();
				} else {
					playScreenshot();
					Toast.makeText(ctx, RunCalcPanoruna.lblScreen, Toast.LENGTH_SHORT).show();
				}

				showPhoto = true;
				invalidate();
			}

			// takePicture stops the preview, so it is started again here whether or not saving
			// worked.
			try {
				mCamera.startPreview();
			} catch (Exception ex) {
			}
		}
	};

	/**
	 * Draws the path in opaque black, then draws the source with SRC_IN, which keeps source pixels
	 * only where the path was painted; everything outside the path stays transparent. The result
	 * has the source's size.
	 */
	public static Bitmap getCroppedBitmap(Bitmap srcBitmap, Path path) {
		Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap.getWidth(),
				srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(dstBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);

		canvas.drawPath(path, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(srcBitmap, 0, 0, paint);

		return dstBitmap;
	}

	public void repaint() {
		invalidate();
	}

	/**
	 * Plays the shutter sound and creates the player on first use.
	 */
	public void playCamera() {
		if (cameraMP == null) {
			cameraMP = MediaPlayer.create(ctx, R.raw.camera);
			cameraMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
			cameraMP.setScreenOnWhilePlaying(true);
		}
		cameraMP.start();
	}

	public void playScreenshot() {
		if (screenshotMP == null) {
			screenshotMP = MediaPlayer.create(ctx, R.raw.click);
			screenshotMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
			screenshotMP.setScreenOnWhilePlaying(true);
		}
		screenshotMP.start();
	}

	/**
	 * Bearing in degrees, in the -180..180 range of Location.bearingTo, from the current location
	 * to peak i; 0 when no location is known.
	 */
	private double getBearing(int i) {
		Location endLocation = new Location("");
		endLocation.setLatitude(peakLat[i]);
		endLocation.setLongitude(peakLng[i]);
		return (actualLocation != null ? actualLocation.bearingTo(endLocation)
				: 0);
	}

	/**
	 * Same as getBearing for any coordinate pair; used for shape points and the home position.
	 */
	protected double getBearingCoord(double pLat, double pLng) {
		Location endLocation = new Location("");
		endLocation.setLatitude(pLat);
		endLocation.setLongitude(pLng);
		return (actualLocation != null ? actualLocation.bearingTo(endLocation)
				: 0);
	};

	/**
	 * Splits the view into zones measured in textSize: the top three rows zoom, the middle pans,
	 * the bottom-left strip moves lines vertically and the bottom rows act as buttons. A tap is an
	 * up event within half a textSize of the down point in both axes. It returns true so later
	 * move and up events keep coming.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		xTouch = (int) event.getX();
		yTouch = (int) event.getY();
		xZoom = -1000;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Stored in tenths of a second; a distance button held for 10 or more (one second)
				// opens the custom distance dialog.
				actionDownTime = System.currentTimeMillis() / 100;
				xTouchDown = xTouch;
				yTouchDown = yTouch;
				xTouchPrev = xTouch;
				yTouchPrev = yTouch;

				// A touch in the top strip while locked shows the zoom hint, but only over a drawn
				// panorama or a background image.
				if (locked && yTouch <= textSize * 3) {
					if (RunCalcPanoruna.drawingPanorama || RunCalc.panorunaBackgroundImg != null) {
						xZoom = xTouch;
					}
				}

				invalidate();
			}
			break;
			case MotionEvent.ACTION_MOVE: {
				// Zoom drag: each move of more than half a textSize changes the percentage
				// correction. Moving right lowers it (narrower angle), moving left raises it. The
				// step is the distance from xTouchDown in half-textSize units, so the zoom speeds
				// up as the drag goes on. Example, textSize 50: 100 px from the down point gives 4
				// steps.
				if (locked && yTouch <= textSize * 3 && (RunCalcPanoruna.drawingPanorama || RunCalc.panorunaBackgroundImg != null)) {

					xZoom = xTouch;
					analyzeShapes = false;

					lastRefreshTime = (long) (System.currentTimeMillis() / 100);
					zoomCounter = 2;

					// The old value is kept so lockLinesCorrection can be rescaled by the ratio of
					// old to new view angle after the change.
					RunCalcPanoruna.panorunaCorrectionPrev = RunCalc.userGPSPanorunaCorrection;
					if (xTouch - xTouchPrev > textSize / 2.0) {
						// After a reversal of direction the step counts again from the turning
						// point instead of the original down point.
						if (xTouch > xTouchDown) {
						} else {
							xTouchDown = xTouch;
						}

						// Steps per event are capped at 16, halved below -60, -80 and -90.
						// Example: at -85 the cap is 16/2/2 = 4, so the correction nears its -96
						// floor slowly.
						zoomLimit = 16;

						if (RunCalc.userGPSPanorunaCorrection < -60) {
							zoomLimit = zoomLimit / 2;
						}
						if (RunCalc.userGPSPanorunaCorrection < -80) {
							zoomLimit = zoomLimit / 2;
						}
						if (RunCalc.userGPSPanorunaCorrection < -90) {
							zoomLimit = zoomLimit / 2;
						}

						RunCalc.userGPSPanorunaCorrection = RunCalc.userGPSPanorunaCorrection
								- (
										(xTouch - xTouchDown) / (textSize / 2.0) < zoomLimit ? (int) ((xTouch - xTouchDown) / (textSize / 2.0))
												: zoomLimit);

						// The view angle is standard * (1 + correction/100), so -96 leaves 4% of
						// the standard angle and 239 gives 3.39 times it.
						if (RunCalc.userGPSPanorunaCorrection < -96) {
							RunCalc.userGPSPanorunaCorrection = -96;
						}
						xTouchPrev = xTouch;

						RunCalcPanoruna.headingChanged = true;
						// Example: correction going from 0 to -50 halves the view angle, so this
						// multiplies lockLinesCorrection by 2 and the lines keep their place
						// relative to the scaled scene.
						lockLinesCorrection = (int) (lockLinesCorrection * (RunCalcPanoruna.standardHorizontalViewAngle * (1.0 * RunCalcPanoruna.panorunaCorrectionPrev / 100 + 1)) / (RunCalcPanoruna.standardHorizontalViewAngle * (1.0 * RunCalc.userGPSPanorunaCorrection / 100 + 1)));
					} else if (xTouch - xTouchPrev < -textSize / 2.0) {
						// Widening zoom mirrors the branch above with a fixed cap of 16 steps per
						// event.
						if (xTouch < xTouchDown) {
						} else {
							xTouchDown = xTouch;
						}

						RunCalc.userGPSPanorunaCorrection = RunCalc.userGPSPanorunaCorrection
								+
								(
										(xTouchDown - xTouch) / (textSize / 2.0) < 16 ? (int) ((xTouchDown - xTouch) / (textSize / 2.0)) : 16);

						if (RunCalc.userGPSPanorunaCorrection > 239) {
							RunCalc.userGPSPanorunaCorrection = 239;
						}

						xTouchPrev = xTouch;

						RunCalcPanoruna.headingChanged = true;
						lockLinesCorrection = (int) (lockLinesCorrection * (RunCalcPanoruna.standardHorizontalViewAngle * (1.0 * RunCalcPanoruna.panorunaCorrectionPrev / 100 + 1)) / (RunCalcPanoruna.standardHorizontalViewAngle * (1.0 * RunCalc.userGPSPanorunaCorrection / 100 + 1)));
					}

					invalidate();
				} else if (locked && yTouch <= (getHeight() - textSize * 4)) {
					// Pan drag while locked. Any horizontal movement cancels a pending second tap
					// of the two-tap unlock.
					if (xTouch - xTouchPrev != 0) {
						tappedOnce = false;
					}

					analyzeShapes = false;
					lastRefreshTime = (long) (System.currentTimeMillis() / 100);

					// Each half-textSize of drag turns the heading by one degree times the
					// current/standard angle ratio. Example: textSize 50, a 100 px drag to the
					// left adds 4 degrees at the standard angle. A single wrap keeps normal steps
					// in [0, 360).
					headingLocked = headingLocked
							- ((xTouch - xTouchPrev) / (textSize / 2.0) * getHorizontalViewAngle() / RunCalcPanoruna.standardHorizontalViewAngle);
					if (headingLocked < 0) {
						headingLocked = headingLocked + 360;
					}
					if (headingLocked >= 360) {
						headingLocked = headingLocked - 360;
					}
					xTouchPrev = xTouch;
					yTouchPrev = yTouch;

					RunCalcPanoruna.headingChanged = true;
					invalidate();
				}

				// Vertical drag in the bottom-left strip while locked moves all angle-based lines
				// by the same number of pixels, clamped to -2 to 3 view heights.
				if (locked && yTouch > getHeight() - textSize * 4 && xTouch < getWidth() / 2) {
					analyzeShapes = false;
					lastRefreshTime = (long) (System.currentTimeMillis() / 100);

					lockLinesCorrection = lockLinesCorrection + (yTouch - yTouchPrev);

					if (lockLinesCorrection < -getHeight() * 2) {
						lockLinesCorrection = -getHeight() * 2;
					}

					if (lockLinesCorrection > getHeight() * 3) {
						lockLinesCorrection = getHeight() * 3;
					}

					xTouchPrev = xTouch;
					yTouchPrev = yTouch;
					RunCalcPanoruna.headingChanged = true;
					invalidate();
				}

				// Starting in the label band (between 4.5 and 2.5 textSize above the centre) and
				// dragging below the centre with little sideways motion hides the label under the
				// finger. hideAndShowLowerPeak may then show a hidden lower peak nearby.
				if (this.locked
						&& this.yTouchDown > getHeight() / 2 - ((int) (this.textSize * 4.5))
						&& this.yTouchDown < getHeight() / 2 - ((int) (this.textSize * 2.5))
						&& yTouch > getHeight() / 2
						&& Math.abs(this.xTouchDown - this.xTouch) < this.textSize * 2) {

					for (int i = 0; i < this.peaksCounter; i++) {
						if (this.xOffset[i] != -10000 && isPeakBetweenDist(i) && this.showPeak[i]) {
							if (this.xTouchDown > getWidth() / 2 + this.xOffset[i] - this.textSize
									&& this.xTouchDown < getWidth() / 2 + this.xOffset[i] + this.textSize) {

								hideAndShowLowerPeak(i, 300, -10000);
								invalidate();
								// Moves the stored down point far away so later move events of the
								// same gesture no longer match the band test.
								this.yTouchDown = (int) this.yTouch - 1000;
								return true;
							}
						}
					}
				}

			}
			break;
			case MotionEvent.ACTION_UP: {

				// After a zoom drag over a panorama, shows the view angle rounded to 0.1 degree
				// and the percentage. When zoomed in it also shows tan(standard/2) / tan(angle/2).
				// Example: standard 60 at -50% gives "30.0°, -50%, zoom x2.2".
				if (locked && yTouch <= textSize * 3 && RunCalcPanoruna.drawingPanorama) {
					String tempString = Double.toString((int) (1.0 * RunCalcPanoruna.standardHorizontalViewAngle * (1.0 * RunCalc.userGPSPanorunaCorrection / 100 + 1) * 10 + 0.5) / 10.0) + "°, " + Integer.toString(RunCalc.userGPSPanorunaCorrection) + "%";
					if (RunCalc.userGPSPanorunaCorrection < 0) {
						tempString = tempString + ", zoom x" + Double.toString((int) ((1.0 * Math.tan(RunCalcPanoruna.standardHorizontalViewAngle / 2 * 3.141592653589793 / 180)) / Math.tan((1.0 * RunCalcPanoruna.standardHorizontalViewAngle * (1.0 * RunCalc.userGPSPanorunaCorrection / 100 + 1)) / 2 * 3.141592653589793 / 180) * 10 + 0.5) / 10.0);
					}

					Toast.makeText(ctx, tempString, Toast.LENGTH_LONG).show();
				}

				// Swipe right ending in the bottom-right corner captures with shapes and no sun;
				// the swipe left below adds the sun, and a tap there captures a plain photo.
				// invalidate runs before takePicture so the view redraws without controls before
				// the callback grabs it.
				if (xTouch - xTouchDown >= textSize / 2
						&& xTouch > getWidth() * 3 / 4
						&& yTouch > getHeight() - textSize * 2) {

					showPhoto = false;
					showShapes = true;
					showSun = false;
					invalidate();

					try {
						mCamera.takePicture(null, null, mPicture);
					} catch (Exception ex) {
						Toast.makeText(ctx, RunCalcPanoruna.lblPhoto + " - " + RunCalcLabel.getText("ERROR", RunCalc.userLang), Toast.LENGTH_SHORT).show();
					}
				}

				if (xTouch - xTouchDown <= -textSize / 2
						&& xTouch > getWidth() * 3 / 4
						&& yTouch > getHeight() - textSize * 2) {

					showPhoto = false;
					showShapes = true;
					showSun = true;
					invalidate();

					try {
						mCamera.takePicture(null, null, mPicture);
					} catch (Exception ex) {
						Toast.makeText(ctx, RunCalcPanoruna.lblPhoto + " - " + RunCalcLabel.getText("ERROR", RunCalc.userLang), Toast.LENGTH_SHORT).show();
					}
				}

				// Swipe up more than half the height in the left half flips the preview 180
				// degrees and stores the choice as "1" or "0" in a private file. The same swipe in
				// the right half toggles continuous autofocus and stores it the same way.
				if (yTouch - yTouchDown < -getHeight() / 2 && xTouch < getWidth() / 2 && mCamera != null) {
					RunCalcPanoruna.cameraRotation = !RunCalcPanoruna.cameraRotation;
					if (RunCalcPanoruna.cameraRotation) {
						mCamera.setDisplayOrientation(180);
					} else {
						mCamera.setDisplayOrientation(0);
					}

					try {
						this.ctx.deleteFile("RunCalcPanorunaCameraRotation");

						FileOutputStream fOut = this.ctx.openFileOutput("RunCalcPanorunaCameraRotation", 0);
						if (RunCalcPanoruna.cameraRotation) {
							fOut.write("1".getBytes());
						} else {
							fOut.write("0".getBytes());
						}
						fOut.close();
					} catch (Exception ex) {
					}
				}

				if (yTouch - yTouchDown < -getHeight() / 2 && xTouch >= getWidth() / 2) {
					RunCalcPanoruna.cameraAutofocus = !RunCalcPanoruna.cameraAutofocus;
					setCameraFocus();
					if (RunCalcPanoruna.cameraAutofocus) {
						Toast.makeText(ctx, "Autofocus (+)", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, "Autofocus (-)", Toast.LENGTH_SHORT).show();
					}

					try {
						this.ctx.deleteFile("RunCalcPanorunaCameraAutofocus");

						FileOutputStream fOut = ctx.openFileOutput("RunCalcPanorunaCameraAutofocus", 0);
						if (RunCalcPanoruna.cameraAutofocus) {
							fOut.write("1".getBytes());
						} else {
							fOut.write("0".getBytes());
						}
						fOut.close();
					} catch (Exception ex) {
					}
				}

				// Tap zones: the bottom row holds capture and options, the row above holds the
				// near and far distance buttons and the label mode button, and the rest of the
				// view handles labels, rotation buttons, lock, summary and calibration.
				if (Math.abs(xTouch - xTouchDown) < textSize / 2 && Math.abs(yTouch - yTouchDown) < textSize / 2) {

					if (xTouch > getWidth() * 3 / 4 && yTouch > getHeight() - textSize * 2) {
						showPhoto = false;
						showShapes = false;
						showSun = false;
						invalidate();

						try {
							mCamera.takePicture(null, null, mPicture);
						} catch (Exception ex) {
							Toast.makeText(ctx, RunCalcPanoruna.lblPhoto + " - " + RunCalcLabel.getText("ERROR", RunCalc.userLang), Toast.LENGTH_SHORT).show();
						}
					} else if (xTouch > getWidth() * 1 / 2
							&& xTouch < getWidth() * 3 / 4
							&& yTouch > getHeight() - textSize * 2) {
						// The menu is opened through the activity field; nothing in this class
						// sets that field.
						activity.openOptionsMenu();
					} else if (xTouch > getWidth() * 1 / 2
							&& xTouch < getWidth() * 5 / 8
							&& yTouch > getHeight() - textSize * 4
							&& yTouch < getHeight() - textSize * 2) {

						// Near distance button. A press held for at least a second while the
						// custom value is selected opens the distance dialog instead of cycling.
						if (nearestPeak == RunCalcPanoruna.customDistanceToPeak
								&& ((long) (System.currentTimeMillis() / 100) - actionDownTime >= 10)) {
							if (RunCalc.userMiles == false) {
								RunCalcPanoruna.showDistanceKmOptions(activity);
							} else {
								RunCalcPanoruna.showDistanceMiOptions(activity);
							}
							return true;
						} else if (nearestPeak == RunCalcPanoruna.customDistanceToPeak
								&& RunCalc.userMiles == false) {
							// The custom value stands in for 30 km or 20 mi, so the cycle
							// continues from that step.
							nearestPeak = 30;
						} else if (nearestPeak == RunCalcPanoruna.customDistanceToPeak
								&& RunCalc.userMiles == true) {
							nearestPeak = 20;
						}

						// The increment, the remapping below and the swap to the custom value give
						// these cycles: km 0, 10, custom, 100, 0; miles 0, 5, custom, 60, 0.
						// Example: from 10 km, 11 maps to 30, which becomes the custom value.
						nearestPeak++;

						if (RunCalc.userMiles == false) {
							if (nearestPeak == 1) {
								nearestPeak = 10;
							} else if (nearestPeak == 11) {
								nearestPeak = 30;
							} else if (nearestPeak == 31) {
								nearestPeak = 100;
							} else if (nearestPeak == 101) {
								nearestPeak = 0;
							}
						} else {
							if (nearestPeak == 1) {
								nearestPeak = 5;
							} else if (nearestPeak == 6) {
								nearestPeak = 20;
							} else if (nearestPeak == 21) {
								nearestPeak = 60;
							} else if (nearestPeak == 61) {
								nearestPeak = 0;
							}
						}

						if (nearestPeak == 30 && RunCalc.userMiles == false || nearestPeak == 20 && RunCalc.userMiles == true) {
							nearestPeak = RunCalcPanoruna.customDistanceToPeak;
						}

						// If the new near bound reaches the far bound, the far bound jumps to its
						// maximum (300 km or 180 mi) so the range stays non-empty.
						if (nearestPeak >= furthestPeak && RunCalc.userMiles == false) {
							furthestPeak = 300;
						}

						if (nearestPeak >= furthestPeak && RunCalc.userMiles == true) {
							furthestPeak = 180;
						}

						setOverlappingPeaksVisibility();
					} else if (xTouch > getWidth() * 5 / 8
							&& xTouch < getWidth() * 3 / 4
							&& yTouch > getHeight() - textSize * 4
							&& yTouch < getHeight() - textSize * 2) {
						// Far distance button, with the same long-press rule as the near button.
						if (furthestPeak == RunCalcPanoruna.customDistanceToPeak
								&& ((long) (System.currentTimeMillis() / 100) - actionDownTime >= 10)) {
							if (RunCalc.userMiles == false) {
								RunCalcPanoruna.showDistanceKmOptions(activity);
							} else {
								RunCalcPanoruna.showDistanceMiOptions(activity);
							}
							return true;
						} else if (furthestPeak == RunCalcPanoruna.customDistanceToPeak
								&& RunCalc.userMiles == false) {
							furthestPeak = 30;
						}

						if (furthestPeak == RunCalcPanoruna.customDistanceToPeak
								&& RunCalc.userMiles == true) {
							furthestPeak = 20;
						}

						// Far cycles: km 10, custom, 100, 300, 10; miles 5, custom, 60, 180, 5.
						// Example: from 100 km, 101 maps to 300.
						furthestPeak++;

						if (RunCalc.userMiles == false) {
							if (furthestPeak == 11) {
								furthestPeak = 30;
							} else if (furthestPeak == 31) {
								furthestPeak = 100;
							} else if (furthestPeak == 101) {
								furthestPeak = 300;
							} else if (furthestPeak == 301) {
								furthestPeak = 10;
							}
						} else {
							if (furthestPeak == 6) {
								furthestPeak = 20;
							} else if (furthestPeak == 21) {
								furthestPeak = 60;
							} else if (furthestPeak == 61) {
								furthestPeak = 180;
							} else if (furthestPeak == 181) {
								furthestPeak = 5;
							}

						}

						if (furthestPeak == 30 && RunCalc.userMiles == false || furthestPeak == 20 && RunCalc.userMiles == true) {
							furthestPeak = RunCalcPanoruna.customDistanceToPeak;
						}

						// If the far bound drops to or below the near bound, the near bound
						// returns to 0.
						if (nearestPeak >= furthestPeak) {
							nearestPeak = 0;
						}

						setOverlappingPeaksVisibility();
					} else if (xTouch > getWidth() * 3 / 4
							&& yTouch > getHeight() - textSize * 4
							&& yTouch < getHeight() - textSize * 2) {

						// Label modes cycle chosen (ranked by elevation angle), default (higher
						// peaks first), lower first, then all, and back to chosen.
						if (showChosenPeaks) {
							showChosenPeaks = false;
						} else if (!showLowerPeaks && !showAllPeaks) {
							showLowerPeaks = true;
						} else if (showLowerPeaks) {
							showLowerPeaks = false;
							showAllPeaks = true;
						} else {
							showAllPeaks = false;
							showChosenPeaks = true;
						}

						setOverlappingPeaksVisibility();

					} else if (this.locked
							&& this.yTouch > getHeight() / 2 - ((int) (this.textSize * 4.5))
							&& this.yTouch < getHeight() / 2 - ((int) (this.textSize * 2.5))) {

						// Tap in the label band opens the info dialog of each shown peak whose
						// label x is within one textSize of the tap; feet and miles use the 0.3048
						// and 1.609 factors.
						for (int i = 0; i < this.peaksCounter; i++) {
							if (this.xOffset[i] != -10000 && isPeakBetweenDist(i) && this.showPeak[i]) {
								if (this.xTouch > getWidth() / 2 + this.xOffset[i] - this.textSize
										&& this.xTouch < getWidth() / 2 + this.xOffset[i] + this.textSize) {

									RunCalcPanWiki.wikiBackTo = 0;

									if (RunCalc.userMiles == false) {
										RunCalcPanoruna.showPeakInfo(this.ctx,
												this.peakDesc[i] + " (" + this.peakAlt[i] + " m)",
												RunCalcLabel.getText("DISTANCE_TIP", RunCalc.userLang) + ": " + Double.toString((int) (this.peakDist[i] * 10 + 0.5) / 10.0) + " km" +
														"\n" + RunCalcPeaks.peakInfo[this.peakId[i]],
												RunCalcPeaks.peakWiki[this.peakId[i]],
												this.actualLatitude,
												this.actualLongitude,
												this.actualAltitude,
												RunCalcPanoruna.peaks.peakLat[this.peakId[i]],
												RunCalcPanoruna.peaks.peakLng[this.peakId[i]],
												RunCalcPanoruna.peaks.peakAlt[this.peakId[i]]);
									} else {
										RunCalcPanoruna.showPeakInfo(this.ctx,
												this.peakDesc[i] + " (" + Integer.toString((int) (this.peakAlt[i] / 0.3048)) + " ft)",
												RunCalcLabel.getText("DISTANCE_TIP", RunCalc.userLang) + ": " + Double.toString((int) (this.peakDist[i] / 1.609 * 10 + 0.5) / 10.0) + " mi" +
														"\n" + RunCalcPeaks.peakInfo[this.peakId[i]],
												RunCalcPeaks.peakWiki[this.peakId[i]],
												this.actualLatitude,
												this.actualLongitude,
												this.actualAltitude,
												RunCalcPanoruna.peaks.peakLat[this.peakId[i]],
												RunCalcPanoruna.peaks.peakLng[this.peakId[i]],
												RunCalcPanoruna.peaks.peakAlt[this.peakId[i]]);
									}
								}
							}
						}

					} else if (RunCalcPanoruna.resizedBackgroundImg != null
							&& this.yTouchDown > this.textSize * 2
							&& this.yTouch > this.textSize * 2
							&& this.yTouchDown < this.textSize * 4
							&& this.yTouch < this.textSize * 4) {

						// Rotation buttons in the second strip from the top when a background
						// image is set: the outer four textSize widths turn by 1 degree, the next
						// four by 0.2. Each step rebuilds the rotated background.
						if (this.xTouchDown >= getWidth() - this.textSize * 4
								&& this.xTouch >= getWidth() - this.textSize * 4
								&& this.rotationDegrees < 45) {
							this.rotationDegrees = this.rotationDegrees + 1;
							setResizedBackgroundImage(getWidth());
							repaint();
						} else if (this.xTouchDown >= getWidth() - this.textSize * 8
								&& this.xTouch >= getWidth() - this.textSize * 8
								&& this.rotationDegrees < 45) {
							this.rotationDegrees = this.rotationDegrees + (float) 0.2;
							setResizedBackgroundImage(getWidth());
							repaint();
						} else if (this.xTouchDown <= this.textSize * 4 && this.xTouch <= this.textSize * 4 && this.rotationDegrees > -45) {
							this.rotationDegrees = this.rotationDegrees - 1;
							setResizedBackgroundImage(getWidth());
							repaint();
						} else if (this.xTouchDown <= this.textSize * 8 && this.xTouch <= this.textSize * 8 && this.rotationDegrees > -45) {
							this.rotationDegrees = this.rotationDegrees - (float) 0.2;
							setResizedBackgroundImage(getWidth());
							repaint();
						}

					} else if (!RunCalcPanoruna.calibrationMode && this.yTouchDown <= this.getHeight() - this.textSize * 4) {
						// A tap elsewhere above the bottom strip toggles the lock. Unlocking over
						// a panorama or background image needs a second tap; the first only shows
						// a hint.
						if (this.locked == false) {
							this.locked = true;
						} else {
							if (!RunCalcPanoruna.drawingPanorama && RunCalc.panorunaBackgroundImg == null || tappedOnce) {
								this.locked = false;
								tappedOnce = false;
							} else {
								tappedOnce = true;
								Toast.makeText(this.ctx, RunCalcLabel.getText("CLICK_ONCE_MORE_TIP", RunCalc.userLang), Toast.LENGTH_SHORT).show();
							}
						}

						// Locking freezes the current sensor heading and resets the line shift;
						// unlocking zeroes it.
						if (this.locked && !tappedOnce) {
							this.headingLocked = this.heading;
							RunCalcPanoruna.headingChanged = true;
							resetLinesCorrection();
						} else if (!this.locked) {
							lockLinesCorrection = 0;
						}

					} else if (!RunCalcPanoruna.calibrationMode && this.yTouchDown > this.getHeight() - this.textSize * 4) {

						// Summary dialog: totalPeaks counts peaks not hidden on the map,
						// visiblePeaks those in the distance range with a shown label; the dialog
						// lists them under the visible and described labels.
						int totalPeaks = 0;
						int visiblePeaks = 0;
						for (int i = 0; i < this.peaksCounter; i++) {
							if (!RunCalcPanoruna.mapPeakHidden[this.peakId[i]]) {
								totalPeaks++;
							}
							if (isPeakBetweenDist(i) && this.showPeak[i]) {
								visiblePeaks++;
							}
						}

						RunCalcPanWiki.wikiBackTo = 0;

						RunCalcPanoruna.showPeakInfo(this.ctx, "Panoruna", RunCalcLabel.getText("PEAKS_ALL_LABEL", RunCalc.userLang) + ": " + RunCalcPanoruna.peaks.peaksCounter + "\n"
								+ RunCalcLabel.getText("PEAKS_VISIBLE_LABEL", RunCalc.userLang) + ": " + totalPeaks + "\n"
								+ RunCalcLabel.getText("PEAKS_DESCRIBED_LABEL", RunCalc.userLang) + ": " + visiblePeaks + "\n"
								+ RunCalcLabel.getText("SUNRISE_LABEL", RunCalc.userLang) + RunCalcPanoruna.getSunriseSunsetTime(actualLatitude, actualLongitude, true, false) + "\n"
								+ RunCalcLabel.getText("SUNSET_LABEL", RunCalc.userLang) + RunCalcPanoruna.getSunriseSunsetTime(actualLatitude, actualLongitude, false, false), "", 0, 0, 0, 0, 0, -1000);

					} else if (RunCalcPanoruna.calibrationMode) {

						// Calibration taps: the left half lowers the correction by one percent
						// while the angle is above 2.2 degrees, the right half raises it while it
						// is below 105.
						if (xTouch < getWidth() * 1 / 2 && RunCalcPanoruna.calibrationHorizontalViewAngle > 2.2) {

							RunCalc.userGPSPanorunaCorrection = RunCalc.userGPSPanorunaCorrection - 1;
							RunCalcPanoruna.calibrationHorizontalViewAngle = RunCalcPanoruna.standardHorizontalViewAngle * (1 + 1.0 * RunCalc.userGPSPanorunaCorrection / 100);

						} else if (xTouch > getWidth() * 1 / 2 && RunCalcPanoruna.calibrationHorizontalViewAngle < 105) {

							RunCalc.userGPSPanorunaCorrection = RunCalc.userGPSPanorunaCorrection + 1;
							RunCalcPanoruna.calibrationHorizontalViewAngle = RunCalcPanoruna.standardHorizontalViewAngle * (1 + 1.0 * RunCalc.userGPSPanorunaCorrection / 100);

						}

					}

				}

				invalidate();
			}
			break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Red paint with centred text is the default for labels. transparentPaint is gray in panorama
	 * mode and erases pixels otherwise.
	 */
	Preview(Context context) {
		super(context);

		ctx = context;

		paint.setColor(Color.RED);
		paint.setTextAlign(Paint.Align.CENTER);

		if (RunCalcPanoruna.drawingPanorama) {
			transparentPaint.setColor(Color.GRAY);
		} else {
			transparentPaint.setXfermode(porterDuffXfermode);
		}
		transparentPaint.setStyle(Paint.Style.FILL);
		transparentPaint.setStrokeWidth(0);

		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push buffers is the surface type the old Camera API uses for preview display.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Opens the first back-facing camera found, or the default camera if there is none. An
	 * exception while opening leaves mCamera null, and surfaceChanged then does nothing.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();

			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && mCamera == null) {
					mCamera = Camera.open(i);
				}
			}

			if (mCamera == null)
				mCamera = Camera.open();
		} catch (Exception ex) {
		}

		if (mCamera == null)
			return;

		try {
			// A SurfaceView does not call onDraw by default; this enables the overlay drawing.
			setWillNotDraw(false);
			mCamera.setPreviewDisplay(holder);
		} catch (IOException exception) {
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Releases the camera when the surface goes away so it can be reopened in surfaceCreated.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera == null)
			return;

		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	/**
	 * Picks the size whose aspect ratio is closest to w/h; on a tie the wider size wins. Example:
	 * for 1920x1080 both 1280x720 and 1920x1080 differ by 0, so 1920x1080 is returned. Returns
	 * null for a null list.
	 */
	@SuppressWarnings("deprecation")
	private Camera.Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			double diff = Math.abs(ratio - targetRatio);
			if (diff <= minDiff) {

				if (optimalSize == null || diff < minDiff) {
					optimalSize = size;
				} else if (size.width > optimalSize.width) {
					optimalSize = size;
				}

				minDiff = diff;
			}
		}

		return optimalSize;
	}

	/**
	 * Returns an exact match first. Otherwise it takes the size within 0.12 of the aspect ratio
	 * whose height is closest to h without exceeding it, and falls back to that height rule
	 * without the ratio check. Example: target 1280x720 with 1600x1200, 1024x576 and 640x480 gives
	 * 1024x576. The result is null when every height exceeds h.
	 */
	private Camera.Size getOptimalPictureSize(List<Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.12;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		double minHeightDiff = Double.MAX_VALUE;

		int targetHeight = h;

		for (Size size : sizes) {
			if (size.width == w && size.height == h) {

				return size;
			}
		}

		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - h) < minHeightDiff && size.height - h <= 0) {
				optimalSize = size;
				minHeightDiff = Math.abs(size.height - h);
			}
		}

		if (optimalSize == null) {

			for (Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff && size.height - h <= 0) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		return optimalSize;
	}

	/**
	 * Lists preview resolutions while RunCalc.arrayResolution holds a single entry, and saves that
	 * list. It then sets the preview size and a matching picture size, focus mode and background
	 * image, and starts the preview. Any failure while choosing sizes is swallowed, so whatever
	 * was already set in parameters is still applied.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mCamera == null)
			return;

		Camera.Parameters parameters;

		try {
			parameters = mCamera.getParameters();
		} catch (Exception ex) {
			return;
		}

		if (RunCalcPanoruna.cameraRotation) {
			mCamera.setDisplayOrientation(180);
		}

		Camera.Size optimalPreviewSize;

		try {
			List<Size> sizes = parameters.getSupportedPreviewSizes();
			List<Size> pictureSizes = parameters.getSupportedPictureSizes();

			if (RunCalc.arrayResolution.size() == 1) {
				for (int i = 0; i < sizes.size(); i++) {
					RunCalc.arrayPreviewWidth.add(sizes.get(i).width);
					RunCalc.arrayPreviewHeight.add(sizes.get(i).height);
					RunCalc.arrayResolution.add(sizes.get(i).width + "x" + sizes.get(i).height);
				}

				RunCalc.saveResolutionList(ctx.getApplicationContext());
			}

			// The first supported size is the default until the setting picks another; "0" chooses
			// the closest aspect ratio, any other value is an index into the saved lists.
			optimalPreviewSize = sizes.get(0);
			previewWidth = optimalPreviewSize.width;
			previewHeight = optimalPreviewSize.height;

			parameters.setPreviewSize(previewWidth, previewHeight);

			if (RunCalc.userGPSPanorunaResolution.equals("0")) {
				optimalPreviewSize = getOptimalPreviewSize(sizes, w, h);

				if (optimalPreviewSize.height > 0) {
					previewWidth = optimalPreviewSize.width;
					previewHeight = optimalPreviewSize.height;
					parameters.setPreviewSize(previewWidth, previewHeight);
				}
			} else {
				if (RunCalc.arrayResolution.size() > Integer.parseInt(RunCalc.userGPSPanorunaResolution)) {
					previewWidth = RunCalc.arrayPreviewWidth.get(Integer.parseInt(RunCalc.userGPSPanorunaResolution));
					previewHeight = RunCalc.arrayPreviewHeight.get(Integer.parseInt(RunCalc.userGPSPanorunaResolution));

					parameters.setPreviewSize(previewWidth, previewHeight);
				}
			}

			// The picture size follows the chosen preview size, so the photo and the overlay keep
			// the same proportions.
			optimalPreviewSize = getOptimalPictureSize(pictureSizes, previewWidth, previewHeight);

			parameters.setPictureSize(optimalPreviewSize.width, optimalPreviewSize.height);

		} catch (Exception ex) {
		}

		try {
			mCamera.setParameters(parameters);
		} catch (Exception ex) {
		}

		// Applies the stored focus mode after the sizes, since it fetches and sets the parameters
		// again.
		setCameraFocus();

		if (RunCalc.panorunaBackgroundImg != null) {
			setResizedBackgroundImage(w);
		} else {
			RunCalcPanoruna.resizedBackgroundImg = null;
		}

		try {
			mCamera.startPreview();
		} catch (Exception ex) {
		}
	}

	/**
	 * Continuous video focus when autofocus is on, fixed infinity focus otherwise. A camera that
	 * rejects the mode throws in setParameters, which is ignored and leaves the previous mode.
	 */
	public void setCameraFocus() {
		try {
			Camera.Parameters parameters = mCamera.getParameters();

			if (RunCalcPanoruna.cameraAutofocus) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
			}

			mCamera.setParameters(parameters);
		} catch (Exception ex) {
		}

	}

	/**
	 * Renders a view into a new ARGB bitmap of its size, with its background drawn first, or white
	 * when it has none.
	 */
	public static Bitmap getBitmapFromView(View v) {
		Bitmap returnedBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = v.getBackground();
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		v.draw(canvas);
		return returnedBitmap;
	}

	/**
	 * Returns a bitmap of this view's own drawing, which is the overlay used by the picture
	 * callback.
	 */
	public Bitmap getPanorunaBitmap() {
		View view = this.getRootView();
		view.setDrawingCacheEnabled(true);
		Bitmap bmp = getBitmapFromView(this);
		view.setDrawingCacheEnabled(false);

		return bmp;

	}

	/**
	 * Scales RunCalc.panorunaBackgroundImg to width w keeping its aspect ratio, rotates it by
	 * rotationDegrees about the centre and stores the result in
	 * RunCalcPanoruna.resizedBackgroundImg. Example: 4000x3000 at w 1080 gives height 810. With no
	 * image the first access throws and the method returns without changes.
	 */
	public void setResizedBackgroundImage(int w) {
		int bgHeight;

		try {
			bgHeight = RunCalc.panorunaBackgroundImg.getHeight();
		} catch (Exception ex) {
			return;
		}

		bgHeight = (int) (1.0 * bgHeight * w / RunCalc.panorunaBackgroundImg.getWidth());

		try {
			Bitmap rotateImg = Bitmap.createBitmap(w, bgHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(rotateImg);
			Drawable rotateImgDraw = new BitmapDrawable(RunCalc.panorunaBackgroundImg);

			int rotateLeft;
			int rotateTop;
			int rotateRight;
			int rotateBottom;

			// enlarge the bounds so the rotated image still covers the whole view
			rotateLeft = (int) (-bgHeight * Math.sin(1.0 * Math.abs(rotationDegrees) * 3.141592653589793 / 180) * Math.cos(1.0 * Math.abs(rotationDegrees) * 3.141592653589793 / 180));
			// At 10 degrees sin*cos is about 0.171, so with height 810 the image extends 138 px
			// beyond each side; the top and bottom grow by w times the same factor.
			rotateTop = (int) (-w * Math.sin(1.0 * Math.abs(rotationDegrees) * 3.141592653589793 / 180) * Math.cos(1.0 * Math.abs(rotationDegrees) * 3.141592653589793 / 180));
			rotateRight = (int) (bgHeight * Math.sin(1.0 * Math.abs(rotationDegrees) * 3.141592653589793 / 180) * Math.cos(1.0 * Math.abs(rotationDegrees) * 3.141592653589793 / 180) + w);
			rotateBottom = (int) (bgHeight + w * Math.sin(1.0 * Math.abs(rotationDegrees) * 3.141592653589793 / 180) * Math.cos(1.0 * Math.abs(rotationDegrees) * 3.141592653589793 / 180));

			rotateImgDraw.setBounds(rotateLeft, rotateTop, rotateRight, rotateBottom);
			canvas.save();
			canvas.rotate(rotationDegrees, w / 2, bgHeight / 2);
			rotateImgDraw.draw(canvas);
			canvas.restore();

			RunCalcPanoruna.resizedBackgroundImg = rotateImg;
		} catch (Exception ex) {
		}

	}

	/**
	 * Returns a new bitmap rotated by angle degrees with filtering; the source is left as it is.
	 */
	public static Bitmap rotateImage(int angle, Bitmap bitmapSrc) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmapSrc, 0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight(), matrix, true);
	}

	/**
	 * True when i and j are different, neither is hidden on the map, both are in the distance
	 * range, their bearings differ by less than 3.2% of the horizontal angle (9.6% when
	 * onlyInnerPeak is set), and i ranks lower. The rank is elevation angle in chosen mode and
	 * altitude otherwise, with equal values broken by index. Example: at a 60-degree view the
	 * normal threshold is 1.92 degrees. For two close peaks exactly one of (i, j) and (j, i) is
	 * true.
	 */
	private boolean isLowerPeakOverlapping(int i, int j, double heading1, double heading2, boolean onlyInnerPeak) {
		if (i != j && !RunCalcPanoruna.mapPeakHidden[peakId[i]] && !RunCalcPanoruna.mapPeakHidden[peakId[j]] &&
				isPeakBetweenDist(i) && isPeakBetweenDist(j)) {
			if (Math.abs(getDegreesDiff(heading1, heading2)) / getHorizontalViewAngle() < (onlyInnerPeak ? 0.096 : 0.032)) {
				if ((showChosenPeaks ? peakAngle[i] : peakAlt[i]) < (showChosenPeaks ? peakAngle[j] : peakAlt[j])
						|| ((showChosenPeaks ? peakAngle[i] : peakAlt[i]) == (showChosenPeaks ? peakAngle[j] : peakAlt[j]) && i < j)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Applies the same hiding rules as setOverlappingPeaksVisibility, but in array order without
	 * sorting, so the outcome depends on how the peaks are ordered.
	 */
	void setOverlappingPeaksVisibilityOld() {
		for (int i = 0; i < peaksCounter; i++) {
			if (!RunCalcPanoruna.mapPeakHidden[peakId[i]]) {
				showPeak[i] = true;
			} else {
				showPeak[i] = false;
			}
		}

		for (int i = 0; i < peaksCounter; i++) {
			for (int j = 0; j < peaksCounter; j++) {
				if (isLowerPeakOverlapping(i, j, this.peakDegreesDiff[i], this.peakDegreesDiff[j], false)
						&& !showLowerPeaks && !showAllPeaks && peakId[i] != RunCalcPanoruna.peakPrefId && showPeak[j]) {
					showPeak[i] = false;
				} else {
					if (isLowerPeakOverlapping(j, i, this.peakDegreesDiff[j], this.peakDegreesDiff[i], false)
							&& showLowerPeaks && !showAllPeaks && peakId[i] != RunCalcPanoruna.peakPrefId && showPeak[j]) {
						showPeak[i] = false;
						continue;
					}

					if (peakId[j] == RunCalcPanoruna.peakPrefId && !showAllPeaks) {
						if (isLowerPeakOverlapping(i, j, this.peakDegreesDiff[i], this.peakDegreesDiff[j], false)
								|| isLowerPeakOverlapping(j, i, this.peakDegreesDiff[j], this.peakDegreesDiff[i], false)) {
							showPeak[i] = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Starts from the map-hidden flags, orders peak indexes by display priority, then hides labels
	 * that clash with a label kept earlier. The preferred peak is never hidden by these rules and
	 * hides its close neighbours unless all peaks are shown.
	 */
	void setOverlappingPeaksVisibility() {
		int tempPeaksCounter;
		int[] sortedPeakId = new int[peaksCounter];

		for (int i = 0; i < peaksCounter; i++) {
			if (!RunCalcPanoruna.mapPeakHidden[peakId[i]]) {
				showPeak[i] = true;
			} else {
				showPeak[i] = false;
			}

			sortedPeakId[i] = i;
		}

		// bubble sort of the peak indexes by the display priority of the current mode
		tempPeaksCounter = peaksCounter;
		// Sorts in descending elevation angle in chosen mode, descending altitude in default mode,
		// ascending altitude in lower mode, and leaves the order unchanged in all mode. A pass
		// with no swaps ends the sort early.
		while (--tempPeaksCounter >= 0) {
			boolean moved = false;
			for (int j = 0; j < tempPeaksCounter; j++) {
				if ((!this.showChosenPeaks || !(this.peakAngle[sortedPeakId[j]] < this.peakAngle[sortedPeakId[j + 1]]))
						&& (this.showChosenPeaks || showLowerPeaks || showAllPeaks || this.peakAlt[sortedPeakId[j]] >= this.peakAlt[sortedPeakId[j + 1]])
						&& (!showLowerPeaks || showAllPeaks || this.peakAlt[sortedPeakId[j]] <= this.peakAlt[sortedPeakId[j + 1]])) {
					continue;
				}

				int tempSortedPeakId = sortedPeakId[j];
				sortedPeakId[j] = sortedPeakId[j + 1];
				sortedPeakId[j + 1] = tempSortedPeakId;
				moved = true;
			}
			if (!moved) {
				break;
			}
		}

		// Records the last position where the step back below was used, so each position can
		// trigger it only once and the loop ends.
		int lastShowLowerPeak = -1;
		for (int i = 0; i < this.peaksCounter; i++) {
			for (int j = 0; j < this.peaksCounter; j++) {
				// Lets a lower peak be hidden by a shown higher neighbour, except in lower mode,
				// in all mode, or when the lower peak is the preferred one.
				if (!(
					this.showPeak[sortedPeakId[j]]
						&& isLowerPeakOverlapping(sortedPeakId[i], sortedPeakId[j], this.peakDegreesDiff[sortedPeakId[i]], this.peakDegreesDiff[sortedPeakId[j]], false)
						&& !(!this.showChosenPeaks && showLowerPeaks)
						&& !showAllPeaks
						&& peakId[sortedPeakId[i]] != RunCalcPanoruna.peakPrefId)) {

					// In lower mode the relation is reversed: a peak is hidden when a shown
					// neighbour ranks below it.
					if (this.showPeak[sortedPeakId[j]]
						&& isLowerPeakOverlapping(sortedPeakId[j], sortedPeakId[i], this.peakDegreesDiff[sortedPeakId[j]], this.peakDegreesDiff[sortedPeakId[i]], false)
						&& showLowerPeaks
						&& !showAllPeaks
						&& peakId[sortedPeakId[i]] != RunCalcPanoruna.peakPrefId) {

						this.showPeak[sortedPeakId[i]] = false;
					} else if (peakId[sortedPeakId[j]] == RunCalcPanoruna.peakPrefId && !showAllPeaks && (
						isLowerPeakOverlapping(sortedPeakId[i], sortedPeakId[j], this.peakDegreesDiff[sortedPeakId[i]], this.peakDegreesDiff[sortedPeakId[j]], false)
							|| isLowerPeakOverlapping(sortedPeakId[j], sortedPeakId[i], this.peakDegreesDiff[sortedPeakId[j]], this.peakDegreesDiff[sortedPeakId[i]], false))) {

						this.showPeak[sortedPeakId[i]] = false;
					}
				} else {
					this.showPeak[sortedPeakId[i]] = false;
					// When the hidden peak has the same altitude as the previous peak in sorted
					// order, and that one was hidden while overlapping it, the previous one is
					// shown again and the outer loop restarts from it (i -= 2 plus the loop's
					// i++).
					if (
						i > 0
							&& this.peakAlt[sortedPeakId[i]] == this.peakAlt[sortedPeakId[i - 1]]
							&& !this.showPeak[sortedPeakId[i - 1]]
							&& isLowerPeakOverlapping(sortedPeakId[i - 1], sortedPeakId[i], this.peakDegreesDiff[sortedPeakId[i - 1]], this.peakDegreesDiff[sortedPeakId[i]], false)
							&& lastShowLowerPeak < i
					) {
						this.showPeak[sortedPeakId[i - 1]] = true;
						lastShowLowerPeak = i;
						i -= 2;
						break;
					}
				}
			}
		}
	}

	/**
	 * Wraps Color.argb so drawing code can build opaque fill colours.
	 */
	public int argb(int alpha, int red, int green, int blue) {
		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * Hides label i and looks for a hidden, lower peak within the wider inner threshold whose spot
	 * is free, meaning no shown label overlaps it at the normal threshold, and which lies within
	 * maxShowHidePeakDistance. The search runs only in chosen or default mode; of the candidates,
	 * one ranked at least as high as the current choice replaces it.
	 */
	public void hideAndShowLowerPeak(int i, double maxShowHidePeakDistance, double degDiffTouched) {
		this.showPeak[i] = false;
		int preferredPeak = -1;
		for (int j = 0; j < this.peaksCounter; j++) {
			if (
				isLowerPeakOverlapping(j, i, this.peakDegreesDiff[j], this.peakDegreesDiff[i], true)
					&& !this.showPeak[j]
					&& !RunCalcPanoruna.mapPeakHidden[peakId[j]]
					&& isPeakBetweenDist(i)
					&& !(showLowerPeaks || showAllPeaks)
			) {

				if (preferredPeak == -1) {
					boolean unoccupiedSpot = true;

					for (int k = 0; k < this.peaksCounter; k++) {
						if (isLowerPeakOverlapping(j, k, this.peakDegreesDiff[j], this.peakDegreesDiff[k], false)
							|| isLowerPeakOverlapping(k, j, this.peakDegreesDiff[k], this.peakDegreesDiff[j], false)) {

							if (this.showPeak[k]) {
								unoccupiedSpot = false;
							}
						}
					}

					if (unoccupiedSpot && this.peakDist[j] <= maxShowHidePeakDistance) {
						preferredPeak = j;
					}
				} else if ((this.showChosenPeaks ? this.peakAngle[j] : this.peakAlt[j]) >= (this.showChosenPeaks ? this.peakAngle[preferredPeak] : this.peakAlt[preferredPeak])) {
					boolean unoccupiedSpot = true;

					for (int k = 0; k < this.peaksCounter; k++) {

						if (isLowerPeakOverlapping(j, k, this.peakDegreesDiff[j], this.peakDegreesDiff[k], false)
							|| isLowerPeakOverlapping(k, j, this.peakDegreesDiff[k], this.peakDegreesDiff[j], false)) {

							if (this.showPeak[k]) {
								unoccupiedSpot = false;
							}
						}
					}

					if (unoccupiedSpot && this.peakDist[j] <= maxShowHidePeakDistance) {
						preferredPeak = j;
					}
				}
			}
		}

		// With a touched bearing, the distance is scaled by the cosine of the bearing difference
		// before the final check. Example: bearing 30 degrees off and 280 km gives 280 * 0.866 =
		// 242, which passes a 300 limit. -10000 skips the scaling.
		if (preferredPeak > -1) {
			double degDiffCorrection = 1;
			if (degDiffTouched != -10000) {
				degDiffCorrection = Math.cos(Math.toRadians(this.peakDegreesDiff[preferredPeak] - degDiffTouched));
			}

			if (this.peakDist[preferredPeak] * degDiffCorrection <= maxShowHidePeakDistance) {
				this.showPeak[preferredPeak] = true;
			}
		}
	}

	/**
	 * Above -76% the lines are shifted down by a sixth of the height. Below it the shift follows
	 * -h/3 + sin((c + 96) * pi / 40) * h/2. Example, h 1200: c = -96 gives -400, and c = -76 gives
	 * -400 + 600 = 200 = 1200/6, so both branches meet.
	 */
	public void resetLinesCorrection() {
		if (RunCalc.userGPSPanorunaCorrection > -76) {
			lockLinesCorrection = getHeight() / 6;
		} else {
			lockLinesCorrection = (int) ((-getHeight() * 2 / 6) + Math.sin((1.0 * RunCalc.userGPSPanorunaCorrection + 96) * 3.141592653589793 / 40) * 3 / 6 * getHeight());
		}
	}

	/**
	 * True only on draws where the three-second tick fired with no zoom pending; it enables the
	 * skyline cropping and the test that hides peaks behind terrain.
	 */
	boolean analyzeShapes;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// With that location text prefix and no coordinates, the view goes back to the main
		// panorama activity and closes the current one.
		if (RunCalcPanoruna.locationText.substring(0, 4).equals(" - S") && actualLatitude == 0 && actualLongitude == 0) {
			Intent iGoToMainDesc = new Intent(ctx, RunCalcPanoruna.class);
			ctx.startActivity(iGoToMainDesc);
			activity.finish();
		}

		xHomeOffset = -10000;
		// Example: a 1080 px high view gives textSize 54, and all rows and touch zones scale with
		// it.
		textSize = getHeight() / 20;
		paint.setTextSize(textSize);

		shapeEdge = 1;
		if (RunCalcPanoruna.drawingPanorama) {
			shapeEdge = 0;
		}

		// A near or far bound between the fixed steps is taken as the custom distance and follows
		// the current RunCalcPanoruna.customDistanceToPeak, recomputing visibility when that value
		// has changed.
		if ((this.nearestPeak > 10 && this.nearestPeak < 100 && !RunCalc.userMiles) || (this.nearestPeak > 5 && this.nearestPeak < 60 && RunCalc.userMiles)) {
			if (this.nearestPeak != RunCalcPanoruna.customDistanceToPeak) {
				this.nearestPeak = RunCalcPanoruna.customDistanceToPeak;
				this.setOverlappingPeaksVisibility();
			}
		}

		if ((this.furthestPeak > 10 && this.furthestPeak < 100 && !RunCalc.userMiles) || (this.furthestPeak > 5 && this.furthestPeak < 60 && RunCalc.userMiles)) {
			if (this.furthestPeak != RunCalcPanoruna.customDistanceToPeak) {
				this.furthestPeak = RunCalcPanoruna.customDistanceToPeak;
				this.setOverlappingPeaksVisibility();
			}
		}

		analyzeShapes = false;
		resetOverlappingPeaksVisibility = false;

		// Once 3 or more seconds have passed since the last refresh and a correction is set, the
		// zoom countdown advances. When no zoom is pending and map mode is 0, shapes are analysed
		// on this draw and the sun is flagged for recalculation.
		if ((long) (System.currentTimeMillis() / 100) - lastRefreshTime >= 30 && RunCalcPanoruna.panorunaCorrectionSet != -1000) {
			if (zoomCounter > 0) {
				zoomCounter--;
				if (zoomCounter == 0 && RunCalcPanMap.mapHornMode == 0) {
					resetOverlappingPeaksVisibility = true;
				}
			}

			if (zoomCounter == 0 && RunCalcPanMap.mapHornMode == 0) {
				analyzeShapes = true;
				RunCalcPanoruna.sunChanged = true;
			}

			lastRefreshTime = (long) (System.currentTimeMillis() / 100);
		}

		// The sun is recalculated only when the current second ends in 5 or on the first pass, and
		// only once coordinates are known. Below -4 degrees of elevation the sun heading is
		// cleared, which hides both sun and shadow.
		if (RunCalcPanoruna.headingChanged || RunCalcPanoruna.sunChanged) {
			Calendar lastCalendar = Calendar.getInstance();
			if (lastCalendar.get(Calendar.SECOND) % 10 == 5 || showSunFirstTime) {
				if (this.actualLatitude != 0 || this.actualLongitude != 0) {
					showSunFirstTime = false;

					sunElevation = RunCalcPanoruna.getSunElevationAzimuth(this.actualLatitude, this.actualLongitude, lastCalendar.get(Calendar.DAY_OF_YEAR), lastCalendar.get(Calendar.HOUR_OF_DAY), lastCalendar.get(Calendar.MINUTE), lastCalendar.get(Calendar.SECOND), true);

					if (sunElevation > -4) {
						sunHeading = RunCalcPanoruna.getSunElevationAzimuth(this.actualLatitude, this.actualLongitude, lastCalendar.get(Calendar.DAY_OF_YEAR), lastCalendar.get(Calendar.HOUR_OF_DAY), lastCalendar.get(Calendar.MINUTE), lastCalendar.get(Calendar.SECOND), false);
						shadowHeading = sunHeading + 180;

						if (shadowHeading >= 360) {
							shadowHeading = shadowHeading - 360;
						}
					} else {
						sunHeading = -10000;
					}
				}
			}

			// Sun, peaks and compass letters all compare bearings against the heading plus 90
			// degrees, so they stay aligned with each other.
			if (!locked) {
				xOffsetSun = getOffset(heading + 90, sunHeading, getHorizontalViewAngle() / 2);
				xOffsetShadow = getOffset(heading + 90, shadowHeading, getHorizontalViewAngle() / 2);
			} else {
				xOffsetSun = getOffset(headingLocked + 90, sunHeading, getHorizontalViewAngle() / 2);
				xOffsetShadow = getOffset(headingLocked + 90, shadowHeading, getHorizontalViewAngle() / 2);
			}

			RunCalcPanoruna.sunChanged = false;
		}

		// The rotated background is drawn first so every overlay element lies on top of it.
		if (RunCalcPanoruna.resizedBackgroundImg != null) {
			canvas.drawBitmap(RunCalcPanoruna.resizedBackgroundImg, 0, 0, null);
		}

		// Passes a fixed distance of 100 so the home marker gets only a small margin beyond the
		// view edge.
		if (RunCalcPanoruna.flyingMode) {
			xHomeOffset = getShapeOffset(locked ? headingLocked + 90 : heading + 90, getBearingCoord(RunCalcPanoruna.homeLat, RunCalcPanoruna.homeLng), getHorizontalViewAngle() / 2, 100);
		}

		// Screen offsets are recomputed only when the heading or zoom changed; otherwise the
		// cached values are drawn again.
		if (RunCalcPanoruna.headingChanged) {
			if (!locked) {
				for (int i = 0; i < peaksCounter; i++) {
					xOffset[i] = getOffset(heading + 90, peakDegreesDiff[i], getHorizontalViewAngle() / 2);
				}

				for (int i = 0; i < shapeCounter; i++) {
					for (int j = 0; j < RunCalcPanoruna.shapePoints; j++) {
						xShapeOffset[i][j] = getShapeOffset(heading + 90, getBearingCoord(shapeLat[i][j], shapeLng[i][j]), getHorizontalViewAngle() / 2, peakDist[i]);
					}
				}

				xOffsetN = getOffset(heading + 90, 0, getHorizontalViewAngle() / 2);
				xOffsetNE = getOffset(heading + 90, 45, getHorizontalViewAngle() / 2);
				xOffsetE = getOffset(heading + 90, 90, getHorizontalViewAngle() / 2);
				xOffsetSE = getOffset(heading + 90, 135, getHorizontalViewAngle() / 2);
				xOffsetS = getOffset(heading + 90, 180, getHorizontalViewAngle() / 2);
				xOffsetSW = getOffset(heading + 90, 225, getHorizontalViewAngle() / 2);
				xOffsetW = getOffset(heading + 90, 270, getHorizontalViewAngle() / 2);
				xOffsetNW = getOffset(heading + 90, 315, getHorizontalViewAngle() / 2);
			} else {
				for (int i = 0; i < peaksCounter; i++) {
					xOffset[i] = getOffset(headingLocked + 90, peakDegreesDiff[i], getHorizontalViewAngle() / 2);
				}

				for (int i = 0; i < shapeCounter; i++) {
					for (int j = 0; j < RunCalcPanoruna.shapePoints; j++) {
						xShapeOffset[i][j] = getShapeOffset(headingLocked + 90, getBearingCoord(shapeLat[i][j], shapeLng[i][j]), getHorizontalViewAngle() / 2, peakDist[i]);
					}
				}

				xOffsetN = getOffset(headingLocked + 90, 0, getHorizontalViewAngle() / 2);
				xOffsetNE = getOffset(headingLocked + 90, 45, getHorizontalViewAngle() / 2);
				xOffsetE = getOffset(headingLocked + 90, 90, getHorizontalViewAngle() / 2);
				xOffsetSE = getOffset(headingLocked + 90, 135, getHorizontalViewAngle() / 2);
				xOffsetS = getOffset(headingLocked + 90, 180, getHorizontalViewAngle() / 2);
				xOffsetSW = getOffset(headingLocked + 90, 225, getHorizontalViewAngle() / 2);
				xOffsetW = getOffset(headingLocked + 90, 270, getHorizontalViewAngle() / 2);
				xOffsetNW = getOffset(headingLocked + 90, 315, getHorizontalViewAngle() / 2);
			}

			// Heading plus 90, wrapped below 360, selects the horizon sector.
			double headingLockedPicth = (locked ? headingLocked + 90 : (heading + 90));
			if (headingLockedPicth >= 360) {
				headingLockedPicth = headingLockedPicth - 360;
			}

			minLineLength = getHeight();
			maxLineLength = 0;
			rollLinesCorrection = 0;

			// Unlocked and within 4 degrees of level, roll tilts the lines. Example: roll 5 at a
			// 40-degree vertical view, height 1000 and flattening 1 gives -125 px. When the device
			// is pitched more, the default line shift is used instead.
			if (!locked && Math.abs(pitch) <= 4) {
				lockLinesCorrection = 0;

				rollLinesCorrection = -(int) ((1.0 * roll / getVerticalViewAngle() * getHeight()) * getFlatteningFactor());

				if (rollLinesCorrection < -getHeight() / 3) {
					rollLinesCorrection = -getHeight() / 3;
				}

				if (rollLinesCorrection > getHeight() / 3) {
					rollLinesCorrection = getHeight() / 3;
				}
			} else if (!locked && Math.abs(pitch) > 4) {
				resetLinesCorrection();
			}

			for (int i = 0; i < peaksCounter; i++) {

				// Pixels from the maxAngle row down to the peak's angle, so the peak's screen y
				// becomes h/2 - angle * h / verticalAngle * flattening plus the shifts. Example: h
				// 1000, 40-degree view, 2 degrees gives 50 px above the centre.
				peakLineLength[i] = (int) ((1.0 * (maxAngle - peakAngle[i]) / getVerticalViewAngle() * getHeight()) * getFlatteningFactor());

				if (peakLineLength[i] < minLineLength) {
					minLineLength = peakLineLength[i];
				}

				if (peakLineLength[i] > maxLineLength) {
					maxLineLength = peakLineLength[i];
				}
			}

			// Elevation of home: the height difference after the horizon correction, divided by
			// the distance in metres (km times 1000). asin is used only for ratios of magnitude
			// below 0.9848; otherwise the angle is set to plus or minus 80 degrees.
			if (RunCalcPanoruna.flyingMode) {
				double actualDistance = RunCalcMath.getGeoDistance(actualLatitude, RunCalcPanoruna.homeLat, actualLongitude, RunCalcPanoruna.homeLng, actualAltitude, RunCalcPanoruna.homeAlt);

				double homeElevationAngleRaw = (((1.0 * RunCalcPanoruna.homeAlt - RunCalcPanoruna.getAltitudeHorizonCorrection(actualDistance)) - actualAltitude) / (1000 * actualDistance));
				double homeElevationAngle = 80 * homeElevationAngleRaw / Math.abs(homeElevationAngleRaw);

				if (Math.abs(homeElevationAngleRaw) < 0.9848) {
					homeElevationAngle = Math.toDegrees(Math.asin(homeElevationAngleRaw));
				}

				homeLineLength = (int) ((1.0 * (maxAngle - homeElevationAngle) / getVerticalViewAngle() * getHeight()) * getFlatteningFactor());
			}

			int headingId = RunCalcPanoruna.getClosestHeadingId(headingLockedPicth);
			// Horizon y is built the same way as a peak's y, using the horizon angle of the
			// current heading sector.
			yHorizon = getHeight() / 2 - ((int) ((1.0 * maxAngle / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + ((int) ((1.0 * (maxAngle - horizonAngle[headingId]) / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + lockLinesCorrection + rollLinesCorrection;

			RunCalcPanoruna.headingChanged = false;
			drawFullPath = false;
		}

		// Panorama mode paints sky over the whole view and ground below the horizon before the
		// shapes.
		if (RunCalcPanoruna.drawingPanorama) {
			transparentPaint.setColor(argb(255, 135, 206, 250));
			canvas.drawRect(0, 0, getWidth(), getHeight(), transparentPaint);

			transparentPaint.setColor(argb(255, 0, 102, 0));
			canvas.drawRect(0, this.yHorizon, getWidth(), getHeight(), transparentPaint);
		}

		if (shapeCounter > 0 && (showPhoto || showShapes)) {
			if (!RunCalcPanoruna.drawingPanorama) {
				canvas.drawLine(0, yHorizon, getWidth(), yHorizon, paint);
			}

			// Starts each column's skyline at the bottom edge; segments below lower it to the
			// topmost shape edge. It is used only over a background image and only on analysis
			// draws or captures.
			if ((analyzeShapes || !showPhoto)
					&& RunCalcPanoruna.resizedBackgroundImg != null
					&& !RunCalcPanoruna.drawingPanorama) {
				fullPathArray = new int[getWidth() + 1];

				for (int fullPathI = 0; fullPathI <= getWidth(); fullPathI++) {
					fullPathArray[fullPathI] = getHeight();
				}

				drawFullPath = true;
			}

			// Shapes are drawn only when RunCalcPanoruna.isAdmin() returns true; the loop
			// condition checks it on every pass.
			for (int i = 0; i < this.peaksCounter && RunCalcPanoruna.isAdmin(); i++) {
				shapeYInit = -10000;

				// Screen y of the lowest angle of this shape, used to start the ground rectangle
				// in panorama mode.
				shapeYmax = getHeight() / 2 - ((int) ((1.0 * maxAngle / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + ((int) ((1.0 * (maxAngle - shapeAngleMin[i]) / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + lockLinesCorrection + rollLinesCorrection;

				path.reset();
				for (int j = 0; j < RunCalcPanoruna.shapePoints - 1; j++) {
					// A segment is used only when both of its ends have a valid offset.
					if (xShapeOffset[i][j] != -10000 && xShapeOffset[i][j + 1] != -10000) {
						shapeY1 = getHeight() / 2 - ((int) ((1.0 * maxAngle / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + ((int) ((1.0 * (maxAngle - shapeAngle[i][j]) / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + lockLinesCorrection + rollLinesCorrection;

						if (shapeYInit == -10000) {
							shapeYInit = shapeY1;
							shapeJInit = j;
							path.moveTo((getWidth() / 2) + xShapeOffset[i][j], shapeY1 + 1);
						}

						shapeY2 = getHeight() / 2 - ((int) ((1.0 * maxAngle / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + ((int) ((1.0 * (maxAngle - shapeAngle[i][j + 1]) / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + lockLinesCorrection + rollLinesCorrection;

						shapeJFinal = j + 1;

						// Outlines are skipped in panorama mode and for shapes at 0.25 or closer.
						if (!RunCalcPanoruna.drawingPanorama && peakDist[i] > 0.25) {
							canvas.drawLine((getWidth() / 2) + xShapeOffset[i][j], shapeY1, (getWidth() / 2) + xShapeOffset[i][j + 1], shapeY2, paint);
						}

						path.lineTo(getWidth() / 2 + xShapeOffset[i][j + 1], shapeY2 + shapeEdge);

						// Turns the segment into per-column y values and keeps the smallest
						// (highest on screen) in fullPathArray. Columns outside 0..width are
						// skipped.
						if (analyzeShapes || !showPhoto) {
							if (RunCalcPanoruna.resizedBackgroundImg != null && peakDist[i] > 0.25 && fullPathArray != null) {
								int tempY;
								for (int horizI = getWidth() / 2 + xShapeOffset[i][j]; horizI <= getWidth() / 2 + xShapeOffset[i][j + 1]; horizI++) {
									tempY = (int) ((1.0 * (shapeY1 - shapeY2) / (xShapeOffset[i][j] - xShapeOffset[i][j + 1])) * (1.0 * horizI) + shapeY1 - ((1.0 * (shapeY1 - shapeY2) / (xShapeOffset[i][j] - xShapeOffset[i][j + 1])) * (1.0 * (getWidth() / 2 + xShapeOffset[i][j]))));
									if (horizI >= 0 && horizI <= getWidth()) {

										if (fullPathArray[horizI] > tempY + 1) {
											fullPathArray[horizI] = tempY + 1;
										}
									}

								}
							}
						}

						// Hides a peak behind terrain when it is more than 0.7 farther than this
						// shape point, its x falls within a left-to-right segment, and the bottom
						// of its label line lies below the segment. The map-hidden flag is also
						// set, so the peak stays hidden on later draws.
						for (int k = 0; k < peaksCounter && analyzeShapes; k++) {
							if (xOffset[k] != -10000
									&& peakDist[k] > shapeDist[i][j] + 0.7 &&
									getWidth() / 2 + xOffset[k] >= getWidth() / 2 + xShapeOffset[i][j]
									&& getWidth() / 2 + xOffset[k] <= getWidth() / 2 + xShapeOffset[i][j + 1]
									&& xShapeOffset[i][j] < xShapeOffset[i][j + 1]
									&& k != i
									&& peakDist[i] > 0.25
									&& !RunCalcPanoruna.mapPeakHidden[peakId[k]]
									&& analyzeShapes) {
								if ((getHeight() / 2 - ((int) ((1.0 * maxAngle / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + peakLineLength[k] + lockLinesCorrection + rollLinesCorrection) > (1.0 * (shapeY1 - shapeY2) / (xShapeOffset[i][j] - xShapeOffset[i][j + 1])) * (1.0 * (getWidth() / 2 + xOffset[k])) + shapeY1 - ((1.0 * (shapeY1 - shapeY2) / (xShapeOffset[i][j] - xShapeOffset[i][j + 1])) * (1.0 * (getWidth() / 2 + xShapeOffset[i][j])))) {
									showPeak[k] = false;
									resetOverlappingPeaksVisibility = true;
									RunCalcPanoruna.mapPeakHidden[peakId[k]] = true;
								}
							}
						}
					}
				}
				if (RunCalcPanoruna.isAdmin()) {
					// Closes the shape down to the bottom edge between its first and last drawn
					// points, so it can be filled.
					if (shapeYInit != -10000 && peakDist[i] > 0.25) {
						path.lineTo(getWidth() / 2 + xShapeOffset[i][shapeJFinal], getHeight() - 0);
						path.lineTo(getWidth() / 2 + xShapeOffset[i][shapeJInit], getHeight() - 0);
						path.lineTo(getWidth() / 2 + xShapeOffset[i][shapeJInit], shapeYInit + shapeEdge);

						path.close();
						if (RunCalcPanoruna.drawingPanorama) {
							grayScale = 196;
							// In panorama mode nearer shapes are darker: gray 196 * sin(d * pi /
							// 160) below 80, 196 at 80 and beyond. Example: d 40 gives 138.
							if (peakDist[i] < 80) {
								grayScale = (int) (196 * Math.sin(peakDist[i] * 3.141592653589793 / 160));
							}
							transparentPaint.setColor(argb(255, grayScale, grayScale, grayScale));
						}

						// Over the live camera this fill erases the overlay inside the shape; over
						// a background image the fill is skipped.
						if (RunCalcPanoruna.resizedBackgroundImg == null || RunCalcPanoruna.drawingPanorama) {
							canvas.drawPath(path, transparentPaint);
						}
						if (RunCalcPanoruna.drawingPanorama) {
							if (shapeYmax > -10000) {
								transparentPaint.setColor(argb(255, 0, 102, 0));
								if (yHorizon < shapeYmax) {
									canvas.drawRect(getWidth() / 2 + xShapeOffset[i][shapeJInit], shapeYmax + 1, getWidth() / 2 + xShapeOffset[i][shapeJFinal], getHeight(), transparentPaint);
								} else {
									canvas.drawRect(getWidth() / 2 + xShapeOffset[i][shapeJInit], yHorizon, getWidth() / 2 + xShapeOffset[i][shapeJFinal], getHeight(), transparentPaint);
								}
							}
						}
					}
				}

				// If this shape lies farther than the horizon distance of its sector, the horizon
				// is drawn. Over the live camera, everything below it is erased as well.
				if (peakDist[i] > horizonDistance[RunCalcPanoruna.getClosestHeadingId(horizonHeading)]) {
					if (RunCalcPanoruna.drawingPanorama) {
						transparentPaint.setColor(argb(255, 0, 102, 0));
						canvas.drawRect(0, this.yHorizon, getWidth(), getHeight(), transparentPaint);
					} else if (RunCalcPanoruna.resizedBackgroundImg != null) {
						canvas.drawLine(0, yHorizon, getWidth(), yHorizon, paint);
					} else {
						canvas.drawLine(0, yHorizon, getWidth(), yHorizon, paint);
						transparentPaint.setXfermode(porterDuffXfermode);
						canvas.drawRect(0, yHorizon + 1, getWidth(), getHeight(), transparentPaint);
					}
				}
			}

			// Draws the background again, cropped to the area between the skyline and the bottom
			// edge, so shape outlines below the topmost edge are covered by the photo again. Peak
			// labels are drawn after this and stay visible.
			if (drawFullPath && fullPathArray != null) {
				fullPath.reset();
				fullPath.lineTo(0, getHeight());
				try {
					for (int fullPathI = 0; fullPathI <= getWidth(); fullPathI++) {
						fullPath.lineTo(fullPathI, fullPathArray[fullPathI]);
					}
				} catch (Exception ex) {
				}

				fullPath.lineTo(getWidth(), getHeight());
				fullPath.lineTo(0, getHeight());
				fullPath.close();
				canvas.drawBitmap(getCroppedBitmap(RunCalcPanoruna.resizedBackgroundImg, fullPath), 0, 0, paint);
			}

			// Panorama mode covers everything 10 px below the lowest peak line with ground colour.
			if (RunCalcPanoruna.drawingPanorama) {
				transparentPaint.setColor(argb(255, 0, 102, 0));
				canvas.drawRect(0, getHeight() / 2 - ((int) ((1.0 * maxAngle / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + lockLinesCorrection + rollLinesCorrection + maxLineLength + 10, getWidth(), getHeight(), transparentPaint);
			}

			// Peaks hidden behind terrain or a finished zoom reapply the overlap rules on this
			// draw.
			if (resetOverlappingPeaksVisibility) {
				setOverlappingPeaksVisibility();
			}
		}

		// Sun and shadow are shown as a circle at the top edge with a line down to three quarters
		// of the height; only the sun gets its elevation rounded to whole degrees.
		if ((showPhoto || showSun) && sunHeading != -10000) {
			paint.setColor(Color.YELLOW);
			if (xOffsetSun != -10000) {
				canvas.drawCircle((getWidth() / 2) + xOffsetSun, 0, textSize * 2, paint);
				paint.setStrokeWidth(getWidth() / 700);
				canvas.drawLine((getWidth() / 2) + xOffsetSun, 0, (getWidth() / 2) + xOffsetSun, getHeight() * 3 / 4, paint);
				paint.setStrokeWidth(0);
				paint.setColor(Color.BLUE);

				canvas.drawText(Integer.toString((int) (sunElevation + 0.5)) + "°", (getWidth() / 2) + xOffsetSun, textSize, paint);
			}

			paint.setColor(Color.GRAY);
			if (xOffsetShadow != -10000) {
				canvas.drawCircle((getWidth() / 2) + xOffsetShadow, 0, textSize * 2, paint);
				paint.setStrokeWidth(getWidth() / 700);
				canvas.drawLine((getWidth() / 2) + xOffsetShadow, 0, (getWidth() / 2) + xOffsetShadow, getHeight() * 3 / 4, paint);
				paint.setStrokeWidth(0);
			}
			paint.setColor(Color.RED);
		}

		if (RunCalcPanoruna.flyingMode && xHomeOffset != -10000) {
			paint.setColor(Color.RED);
			canvas.drawCircle((getWidth() / 2) + xHomeOffset, getHeight() / 2 - ((int) ((1.0 * maxAngle / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + homeLineLength + lockLinesCorrection + rollLinesCorrection, textSize / 3, paint);
		}

		// Takes the distance of the first peak in array order that is on screen and not
		// map-hidden, or 100 when there is none.
		furthestMapDistance = -1000;
		String peakMarker;

		for (int i = 0; i < peaksCounter; i++) {
			if (furthestMapDistance == -1000 && xOffset[i] != -10000 && !RunCalcPanoruna.mapPeakHidden[peakId[i]]) {
				furthestMapDistance = peakDist[i];
			}

			// A shown label gets a vertical line from the peak's y up to 3.8 textSize above the
			// centre, a short tick rotated by -45 degrees, and text in that rotated frame. save
			// and restore keep the rotation from reaching later drawing.
			if (xOffset[i] != -10000 && isPeakBetweenDist(i) && showPeak[i]) {
				paint.setStrokeWidth(getWidth() / 700);
				canvas.drawLine(getWidth() / 2 + xOffset[i], getHeight() / 2 - ((int) ((1.0 * maxAngle / getVerticalViewAngle() * getHeight()) * getFlatteningFactor())) + peakLineLength[i] + lockLinesCorrection + rollLinesCorrection, getWidth() / 2 + xOffset[i], (getHeight() / 2) - ((int) (textSize * 3.8)), paint);

				canvas.save();
				canvas.rotate(-45, getWidth() / 2 + xOffset[i], (getHeight() / 2) - ((int) (textSize * 3.8)));
				canvas.drawLine(getWidth() / 2 + xOffset[i] - textSize, (getHeight() / 2) - ((int) (textSize * 3.8)), getWidth() / 2 + xOffset[i], (getHeight() / 2) - ((int) (textSize * 3.8)), paint);

				paint.setStrokeWidth(0);

				if (peakId[i] == RunCalcPanoruna.peakPrefId) {
					peakMarker = "(P) ";
				} else {
					peakMarker = "";
				}

				// Distance is rounded to one decimal; feet use the 0.3048 factor and miles the
				// 1.609 factor.
				if (RunCalc.userMiles == false) {
					canvas.drawText(peakMarker + peakDesc[i] + " (" + Integer.toString(((int) peakAlt[i])) + " m, " + Double.toString((int) (peakDist[i] * 10 + 0.5) / 10.0) + " km)", getWidth() / 2 + xOffset[i], getHeight() / 2 - textSize * 4, paint);
				} else {
					canvas.drawText(peakMarker + peakDesc[i] + " (" + Integer.toString(((int) (peakAlt[i] / 0.3048))) + " ft, " + Double.toString((int) (peakDist[i] / 1.609 * 10 + 0.5) / 10.0) + " mi)", getWidth() / 2 + xOffset[i], getHeight() / 2 - textSize * 4, paint);
				}

				canvas.restore();
			}
		}

		// 100 stands in when no peak qualified above.
		if (furthestMapDistance == -1000) {
			furthestMapDistance = 100;
		}

		// Compass letters sit five textSize above the bottom edge, except in panorama mode while a
		// plain photo is being captured.
		if (!RunCalcPanoruna.drawingPanorama || showPhoto || showShapes) {
			if (xOffsetN != -10000) {
				canvas.drawText("N", (getWidth() / 2) + xOffsetN, (getHeight() - textSize * 5), paint);
			}

			if (xOffsetNE != -10000) {
				canvas.drawText("NE", (getWidth() / 2) + xOffsetNE, (getHeight() - textSize * 5), paint);
			}

			if (xOffsetE != -10000) {
				canvas.drawText("E", (getWidth() / 2) + xOffsetE, (getHeight() - textSize * 5), paint);
			}

			if (xOffsetSE != -10000) {
				canvas.drawText("SE", (getWidth() / 2) + xOffsetSE, (getHeight() - textSize * 5), paint);
			}

			if (xOffsetS != -10000) {
				canvas.drawText("S", (getWidth() / 2) + xOffsetS, (getHeight() - textSize * 5), paint);
			}

			if (xOffsetSW != -10000) {
				canvas.drawText("SW", (getWidth() / 2) + xOffsetSW, (getHeight() - textSize * 5), paint);
			}

			if (xOffsetW != -10000) {
				canvas.drawText("W", (getWidth() / 2) + xOffsetW, (getHeight() - textSize * 5), paint);
			}

			if (xOffsetNW != -10000) {
				canvas.drawText("NW", (getWidth() / 2) + xOffsetNW, (getHeight() - textSize * 5), paint);
			}
		}

		// Status rows from the bottom: date and location three rows up, nearest peak or
		// coordinates two rows up, app label in the last row.
		canvas.drawText(RunCalc.getDateString() + ", " + RunCalc.getTimeString(0) + RunCalcPanoruna.locationText, getWidth() * 1 / 4, getHeight() - textSize * 3, paint);

		if (RunCalcPanoruna.nearestPeakDesc != "" && showPhoto) {
			canvas.drawText(RunCalcPanoruna.nearestPeakDesc, getWidth() * 1 / 4, getHeight() - textSize * 2, paint);
			if (RunCalc.userMiles == false) {
				canvas.drawText(Integer.toString(actualAltitude) + " m", getWidth() * 3 / 4, getHeight() - textSize * 2, paint);
			} else {
				canvas.drawText(Integer.toString(((int) (actualAltitude / 0.3048))) + " ft", getWidth() * 3 / 4, getHeight() - textSize * 2, paint);
			}
		} else if (RunCalc.userMiles == false) {
			canvas.drawText(Double.toString(actualLatitude) + ", " + Double.toString(actualLongitude) + ", " + Integer.toString(actualAltitude) + " m", getWidth() * 1 / 4, getHeight() - textSize * 2, paint);
		} else {
			canvas.drawText(Double.toString(actualLatitude) + ", " + Double.toString(actualLongitude) + ", " + Integer.toString(((int) (actualAltitude / 0.3048))) + " ft", getWidth() * 1 / 4, getHeight() - textSize * 2, paint);
		}

		if (RunCalcPanoruna.nearestPeakDesc != "" && !showPhoto) {
			canvas.drawText(RunCalcPanoruna.nearestPeakDesc, getWidth() * 3 / 4, getHeight() - textSize * 2, paint);
		}

		// With RunCalc.userGPSPolskieGory set, the last row shows a fixed app name followed by
		// that value instead of the version label.
		if (RunCalc.userGPSPolskieGory.length() == 0) {
			canvas.drawText(RunCalcPanoruna.lblAppVersion, getWidth() * 1 / 4, getHeight() - textSize * 1, paint);
		} else {
			canvas.drawText("Aplikacja Polskie Góry " + RunCalc.userGPSPolskieGory, getWidth() * 1 / 4, getHeight() - textSize * 1, paint);
		}

		// Centre symbol for the state: locked over camera, locked over background, unlocked over
		// background, or unlocked and level.
		if (locked && RunCalcPanoruna.resizedBackgroundImg == null) {
			canvas.drawText("<- ->", getWidth() / 2, getHeight() - textSize * 1, paint);
		} else if (locked && RunCalcPanoruna.resizedBackgroundImg != null) {
			canvas.drawText("<[^^]>", getWidth() / 2, getHeight() - textSize * 1, paint);
		} else if (RunCalcPanoruna.resizedBackgroundImg != null) {

			canvas.drawText("[^^]", getWidth() / 2, getHeight() - textSize * 1, paint);
		} else if (rollLinesCorrection == 0) {
			canvas.drawText("-/\\^-", getWidth() / 2, getHeight() - textSize * 1, paint);
		}

		// Labels for the rotation touch zones, placed over the same edges that onTouchEvent tests.
		if (RunCalcPanoruna.resizedBackgroundImg != null && showPhoto) {
			paint.setColor(Color.RED);
			canvas.drawText("-1°", textSize * 2, textSize * 3, paint);
			canvas.drawText("-0.2°", textSize * 6, textSize * 3, paint);
			canvas.drawText("+0.2°", getWidth() - textSize * 6, textSize * 3, paint);
			canvas.drawText("+1°", getWidth() - textSize * 2, textSize * 3, paint);
		}

		// Controls are drawn only while showPhoto is true, so a capture saves the scene without
		// them.
		if (showPhoto) {
			if (RunCalcPanoruna.calibrationMode) {
				paint.setTextSize(textSize * 3);
				canvas.drawText("-   " + Double.toString((int) (10.0 * RunCalcPanoruna.calibrationHorizontalViewAngle + 0.5) / 10.0) + "°  " + Integer.toString(RunCalc.userGPSPanorunaCorrection) + "%   +", getWidth() * 1 / 2, getHeight() - textSize * 5, paint);

				paint.setTextSize(textSize);
				try {
					canvas.drawText(">[ o ]< " + Float.toString(mCamera.getParameters().getHorizontalViewAngle()) + "°", getWidth() / 2, textSize, paint);
				} catch (Exception ex) {
				}
			}

			String nearestPeakStar = "";
			String furthestPeakStar = "";

			// "|" around a bound marks it as the custom distance.
			if (nearestPeak == RunCalcPanoruna.customDistanceToPeak) {
				nearestPeakStar = "|";
			}

			if (furthestPeak == RunCalcPanoruna.customDistanceToPeak) {
				furthestPeakStar = "|";
			}

			if (RunCalc.userMiles == false) {
				canvas.drawText(nearestPeakStar + Integer.toString(nearestPeak) + " km" + nearestPeakStar + " -> " + furthestPeakStar + Integer.toString(furthestPeak) + " km" + furthestPeakStar, getWidth() * 5 / 8, getHeight() - textSize * 3, paint);
			} else {
				canvas.drawText(nearestPeakStar + Integer.toString(nearestPeak) + " mi" + nearestPeakStar + " -> " + furthestPeakStar + Integer.toString(furthestPeak) + " mi" + furthestPeakStar, getWidth() * 5 / 8, getHeight() - textSize * 3, paint);
			}

			// Symbols for chosen, default, lower and all label modes, in the order the mode button
			// cycles them.
			if (showChosenPeaks) {
				canvas.drawText("*/\\*", getWidth() * 7 / 8, getHeight() - textSize * 3, paint);
			} else if (!showLowerPeaks && !showAllPeaks) {
				canvas.drawText("/\\/\\", getWidth() * 7 / 8, getHeight() - textSize * 3, paint);
			} else if (showLowerPeaks) {
				canvas.drawText("^^^^", getWidth() * 7 / 8, getHeight() - textSize * 3, paint);
			} else {
				canvas.drawText("^/\\^", getWidth() * 7 / 8, getHeight() - textSize * 3, paint);
			}

			String options = RunCalcLabel.getText("CMD_OPTIONS", RunCalc.userLang);
			canvas.drawText(options, (getWidth() * 5 / 8), getHeight() - textSize * 1, paint);
			String cameraPartOfText = RunCalcPanoruna.lblPhoto + (RunCalcPanoruna.cameraAutofocus ? " (A)" : " (-)");
			canvas.drawText(cameraPartOfText, (getWidth() * 7 / 8), getHeight() - textSize * 1, paint);
		}

		// Until a correction is set (-1000), a full-view button image covers the view.
		if (RunCalcPanoruna.panorunaCorrectionSet == -1000) {
			Drawable button = getResources().getDrawable(R.drawable.runcalc_button);
			button.setBounds(0, 0, getWidth(), getHeight());
			button.draw(canvas);
		}

		if (xZoom > -1000) {
			canvas.drawText("(-) > [ O ] < (+)", xZoom, textSize * 2, paint);
		}

		canvas.drawText(RunCalcPanoruna.debugString, getWidth() * 2 / 3, getHeight() - textSize * 2, paint);
	}

	/**
	 * Returns the pixel offset from the view centre for a bearing that lies strictly within angle
	 * degrees of the heading, or -10000 otherwise. The offset is diff * width / (2 * angle),
	 * scaled by getAngleBisectorTheoremIndex. Example: width 1000, angle 30, bearing 15 degrees
	 * right with an index of 1 gives 250 px. An angle of 0 returns -10000.
	 */
	public int getOffset(double heading, double bearing, double angle) {
		if (angle == 0) {
			return -10000;
		}

		if (getDegreesDiff(heading, bearing - angle) > 0 && getDegreesDiff(heading, bearing + angle) < 0
		) {
			return (int) (getDegreesDiff(bearing, heading) * getWidth() / (2.0 * angle) * getAngleBisectorTheoremIndex(getDegreesDiff(bearing, heading), angle));
		} else {
			return -10000;
		}
	}

	/**
	 * Unlike getOffset, it accepts points beyond the edges so segments run off screen. The offset
	 * must lie between -2 and 3 widths, and the bearing within angle + 4 + 12 / distance. Example:
	 * angle 30 and distance 3 allow up to 38 degrees. A zero distance returns -10000.
	 */
	public int getShapeOffset(double heading, double bearing, double angle, double shapeDist1) {
		if (angle == 0 || shapeDist1 == 0) {
			return -10000;
		}

		int offset = (int) (getDegreesDiff(bearing, heading) * getWidth() / (2.0 * angle) * getAngleBisectorTheoremIndex(getDegreesDiff(bearing, heading), angle));

		if (offset > getWidth() * -2 && offset < getWidth() * 3 && Math.abs(getDegreesDiff(bearing, heading)) < (angle + 4 + 12.0 / shapeDist1)) {
			return offset;
		} else {
			return -10000;
		}

	}

	/**
	 * For a full view between 45 and 105 degrees outside panorama mode, returns a factor linear in
	 * |origin / offset| that is 1 at the edge and 4c / (c + 1) - 1 at the centre, with c the
	 * cosine of the half angle. Example: 60 degrees gives a centre factor of 0.856, pulling labels
	 * near the centre inward. Otherwise returns 1.
	 */
	public double getAngleBisectorTheoremIndex(double originAngle, double offsetAngle) {
		double horizontalViewAngle = offsetAngle * 2;

		if (horizontalViewAngle > 45 && horizontalViewAngle < 105 && !RunCalcPanoruna.drawingPanorama) {
			return ((2 - (Math.cos(Math.toRadians(offsetAngle)) * 4) / (Math.cos(Math.toRadians(offsetAngle)) + 1)) * (Math.abs(originAngle / offsetAngle)) + (Math.cos(Math.toRadians(offsetAngle)) * 4) / (Math.cos(Math.toRadians(offsetAngle)) + 1) - 1);
		}

		return 1;
	}

	/**
	 * Same formula applied for any positive half angle, with no view-angle range or panorama
	 * check.
	 */
	public double getAngleBisectorTheoremIndexOld(double originAngle, double offsetAngle) {
		if (offsetAngle > 0) {
			return ((2 - (Math.cos(Math.toRadians(offsetAngle)) * 4) / (Math.cos(Math.toRadians(offsetAngle)) + 1)) * (Math.abs(originAngle / offsetAngle)) + (Math.cos(Math.toRadians(offsetAngle)) * 4) / (Math.cos(Math.toRadians(offsetAngle)) + 1) - 1);
		}

		return 1;
	}

	/**
	 * Ratio of the view's height/width to the preview's height/width, used to scale vertical pixel
	 * distances. Example: a 1000x2000 view over a 720x1280 preview gives 0.5 / 0.5625 = 0.889. In
	 * panorama mode it is 1.
	 */
	protected double getFlatteningFactor() {
		if (RunCalcPanoruna.drawingPanorama) {
			return 1;
		}

		return (1.0 * this.getHeight() / this.getWidth()) / (1.0 * previewHeight / previewWidth);
	}

	/**
	 * Maps bearings from -180..180 onto 0..360 by adding 360 to negative values.
	 */
	protected double getBearing360(double i) {
		if (i >= 0) return i;

		return i + 360;
	}

	/**
	 * Inclusive range test on the peak's distance; the preferred peak always passes.
	 */
	protected boolean isPeakBetweenDist(int i) {
		return (peakDist[i] >= nearestPeak * milesFactor && peakDist[i] <= furthestPeak * milesFactor)
				|| (peakId[i] == RunCalcPanoruna.peakPrefId);
	}

	/**
	 * Example: a standard angle of 60 at -25% gives 45 degrees; calibration mode uses its own
	 * value.
	 */
	double getHorizontalViewAngle() {
		if (!RunCalcPanoruna.calibrationMode) {
			return (RunCalcPanoruna.standardHorizontalViewAngle * (1 + 1.0 * RunCalc.userGPSPanorunaCorrection / 100));
		} else {
			return RunCalcPanoruna.calibrationHorizontalViewAngle;
		}
	}

	/**
	 * Scales the horizontal angle by the height-to-width ratio linearly. Example: 60 degrees on a
	 * 2340x1080 view gives 27.7 degrees.
	 */
	private double getVerticalViewAngle() {
		return 1.0 * getHorizontalViewAngle() * getHeight() / getWidth();
	}

	/**
	 * Signed difference a - b folded into -180..180 after moving both values into 0..360. Example:
	 * a 350, b 10 gives 340, returned as -20; a 10, b 350 gives +20.
	 */
	public double getDegreesDiff(double a, double b) {
		double diff = ((a < 0 ? a + 360 : a) % 360) - ((b < 0 ? b + 360 : b) % 360);
		if (diff > 180) {
			return (diff - 360);
		} else if (diff < -180) {
			return (diff + 360);
		} else {
			return (diff);
		}
	}

}
