package pl.dorremex.RunCalc;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Preview surface that drives the camera and turns each preview frame into heart-rate beats,
 * keeping all state in static fields of RunCalc.
 */
class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	SurfaceHolder mHolder;
	Camera mCamera;
	final Context ctx;
	Camera.PreviewCallback previewCallback;

	public CameraPreview(Context context) {
		super(context);
		ctx = context;
		
		try {
			// If the camera cannot be opened the error is dropped and mCamera stays null, so the
			// constructor returns before any setup.
			mCamera = Camera.open();
		}catch(Exception e){}
		
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	// deprecated setting
		
		if(mCamera == null){
			return;
		}

		Camera.Parameters params = mCamera.getParameters();
		Camera.Size size = RunCalc.getSmallestPreviewSize(params);

		if(size != null) {
			RunCalc.cameraWidth = size.width;
			RunCalc.cameraHeight = size.height;
			params.setPreviewSize(RunCalc.cameraWidth, RunCalc.cameraHeight);
		}

		// Zoom is reset only on devices whose parameters report this key.
		if(params.get("taking-picture-zoom") != null){
			params.set("zoom", 0);
		}

		// The torch lights the fingertip held over the lens so the red level changes with each
		// pulse.
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		params.set("orientation", "portrait");
		params.set("rotation", 90);
		mCamera.setDisplayOrientation(90);
 
		// define callback to process frames
		previewCallback = new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// Frames are ignored unless the heart-rate thread flag is on.
				if(!RunCalc.threadHR){
					return;
				}
				
				// find out "red pixel counter" that refers to heartbeat
				if (data != null) {
					RunCalc.redIndex  = RunCalc.getRedIndex(data, RunCalc.cameraWidth, RunCalc.cameraHeight);
				}else{
					RunCalc.redIndex = 0;
				}
				
				// update the running average of the red value
				if(RunCalc.redCounter < 30000 && RunCalc.redIndex > 0){
					// Incremental mean: with avg 100 after 4 samples and a new value of 110, avg
					// becomes (100*4+110)/5 = 102. Zero readings are skipped and the average stops
					// updating once 30000 samples are taken.
					RunCalc.redAvg = (RunCalc.redAvg * RunCalc.redCounter + RunCalc.redIndex) / (RunCalc.redCounter + 1);
					RunCalc.redCounter++;
				}
				
				// if using Camera "red pixel counter" method for heart rate...
				if(RunCalc.heartRateCamera){
					// check for transition [above average] <=> [below average] and the order of transitions
					if(RunCalc.redIndex < RunCalc.redAvg && RunCalc.redCounterBelow == RunCalc.redCounterAbove){
						RunCalc.redCounterBelow++;
					}else if(RunCalc.redIndex > RunCalc.redAvg && RunCalc.redCounterBelow == RunCalc.redCounterAbove + 1){
						RunCalc.redCounterAbove++;
	
						// do not apply transition early measurement (probably error)
						if(RunCalc.actualHRTime - RunCalc.startHRTime > 50){
							RunCalc.heartRateCounter ++;
							// The counter is incremented before the write, so slot 0 is never
							// filled; the array must be longer than the most beats that fit in one
							// window.
							RunCalc.heartBeatArray[RunCalc.heartRateCounter] = System.currentTimeMillis() / 10L;
						}
					}
					
					//restart counting every 2 seconds
					if(RunCalc.actualHRTime - RunCalc.startHRTime > 200){
						RunCalc.actualHeartRate = 0;
						RunCalc.previousHeartRate = 0;
	
						RunCalc.startHRTime = RunCalc.actualHRTime;
						RunCalc.heartRateCounter = 0;
						RunCalc.redCounter = 0;
						RunCalc.redCounterAbove = 0;
						RunCalc.redCounterBelow = 0;
					}
				}
			}
		};
 
		// Buffer size in bytes for one frame, e.g. 320x240 in NV21 at 12 bits per pixel gives
		// 115200.
		int size_frame = RunCalc.cameraWidth * RunCalc.cameraHeight * ImageFormat.getBitsPerPixel(mCamera.getParameters().getPreviewFormat()) / 8;
		mCamera.setPreviewCallbackWithBuffer(previewCallback);
		// Six buffers are queued, i from 0 to 5 inclusive.
		for (int i=0; i<=5; i++){
			byte[] cbBuffer = new byte[size_frame];
			mCamera.addCallbackBuffer(cbBuffer);
		}
 
		mCamera.setParameters(params);
 
		try {
			mCamera.setPreviewDisplay(mHolder);	//it will not assing callback!!!
		} catch (Exception e){}
 
		mCamera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, tell the camera where to draw.
		if (mCamera == null){
			return;
		}
		try {
			// The surface callbacks register the callback with setPreviewCallback, which replaces
			// the buffered callback set in the constructor.
			mCamera.setPreviewCallback(previewCallback);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Take care of releasing the Camera preview in your activity.
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Camera is not null-checked here, so a failed open ends in the catch blocks below.
		if (mHolder.getSurface() == null){
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			mCamera.stopPreview();
		} catch (Exception e){
			// ignore: tried to stop a non-existent preview
		}

		// start preview with new settings
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
		} catch (Exception e){
		}
	}

}
