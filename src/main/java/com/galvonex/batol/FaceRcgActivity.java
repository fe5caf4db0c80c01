/*
 * Shows a portrait camera preview with a face overlay and capture and exit buttons, and runs the
 * camera's face detection while the preview surface exists. The SurfaceHolder callbacks own the
 * camera: surfaceCreated opens it and attaches the detection listener, surfaceChanged restarts
 * preview and detection, and surfaceDestroyed stops and releases it. The detection, focus, shutter
 * and picture callbacks are separate objects, each built with this activity when the instance is
 * created. createPhotoFile supplies a timestamped JPEG path under the public Pictures folder. A
 * dim wake lock keeps the screen on from onCreate until onDestroy.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FaceRcgActivity extends Activity implements SurfaceHolder.Callback{
	
	Camera camera;
	/**
	 * True only between a successful startFaceDetection in surfaceChanged and the next stop, so a
	 * later surface change knows it must stop the running session first.
	 */
	boolean faceDetectionActive = false;
	
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Button captureButton;
	TextView promptView;
	FaceOverlayView faceOverlay;
	
	LayoutInflater inflater = null;
	Camera.Face[] faces;
	
	final int pendingValue;
	float zoom;
	protected PowerManager.WakeLock wakeLock;
	/**
	 * Cleared in onCreate and set only by the back key, just before finish().
	 */
	boolean finishing;
	
    Display display;
    Point displaySize;
	
	public FaceRcgActivity(){
		pendingValue = 0;
		zoom = 0;
		finishing = false;
	}
	
	/**
	 * Posts notification id 0, whose tap opens BmpSub2Activity in a new task; reusing id 0
	 * replaces any earlier notification from this method, and DEFAULT_ALL asks for the default
	 * sound, vibration and lights.
	 */
	private void showNotification(String msg) {
		// get a handle to the notification manager
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent messageIntent = new Intent(this, BmpSub2Activity.class);
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingMessageIntent = PendingIntent.getActivity(this, 0,
				messageIntent, PendingIntent.FLAG_IMMUTABLE);

		// create the notification object
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = msg;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.setLatestEventInfo(this, "訊息", msg, pendingMessageIntent);

		// send the notification to the manager
		notificationManager.notify(0, notification);
	}
	
	/**
	 * Builds the path Pictures/Face/yyyyMMdd_HHmmss.jpg and creates the folder if needed, but not
	 * the file; returns null when the folder is missing and mkdirs fails. Two calls within the
	 * same second return the same path.
	 */
	static File createPhotoFile(){
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Face");
		// Create the storage directory if it does not exist
		File mediaFile = null;
		// mkdirs is tried only when the folder does not exist yet, so an existing folder goes
		// straight to naming.
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
		    Log.d("Face", "failed to create directory");
		}
		else {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					timeStamp + ".jpg");
		}
		return mediaFile;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		finishing = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.facedetection);

		getWindow().setFormat(PixelFormat.UNKNOWN);
		surfaceView = (SurfaceView)findViewById(R.id.camerapreview);
		surfaceHolder = surfaceView.getHolder();
		// With the callback registered here, the camera is opened only once the surface exists, in
		// surfaceCreated, not in onCreate.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		// The overlay is added after the preview layout so it draws over the camera image, and the
		// control layout is added last so its buttons sit on top of both.
		faceOverlay = new FaceOverlayView(this, this);
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.addContentView(faceOverlay, layoutParamsControl);
		
		inflater = LayoutInflater.from(getBaseContext());
		View viewControl = inflater.inflate(R.layout.control, null);
		ViewGroup.LayoutParams layoutParamsCaptureButton =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.addContentView(viewControl, layoutParamsCaptureButton);		
		
		promptView = (TextView)findViewById(R.id.prompt);	
		
		
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Held for the whole life of the activity; the release in onDestroy balances this single
		// acquire.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
		
		// The helper is given this activity as its context before init runs, so the order of these
		// two lines matters.
		SpeechHelper.context = this;
		SpeechHelper.init();
		
		display = getWindowManager().getDefaultDisplay();
		displaySize = new Point();
		// Fills displaySize with the display's width and height in pixels.
		display.getSize(displaySize);
		
		captureButton = (Button)findViewById(R.id.button2);
		captureButton.setOnClickListener(new FaceTakePictureClickListener(this));
		
		// exit button
		Button exitButton = (Button)findViewById(R.id.button1);
		exitButton.setOnClickListener(new FaceExitClickListener(this));
	}
	
	
	@Override
	public void onDestroy() {
		wakeLock.release();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean bReturn = true;
		// The back key is consumed (returns true) and closes the screen; every other key gets the
		// default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			finishing = true;
			this.finish();
		}
		else
			bReturn = super.onKeyDown( keyCode, event );
		
		return bReturn;		
	}
	
	/**
	 * These callbacks are created during instance initialisation, before onCreate runs, and each
	 * keeps a reference to this activity.
	 */
	Camera.FaceDetectionListener faceDetectionListener = new FaceDetectionHandler(this);
	Camera.AutoFocusCallback autoFocusCallback = new FaceAutoFocusCallback(this);
	Camera.ShutterCallback shutterCallback = new FaceShutterCallback(this);
	Camera.PictureCallback pictureCallback = new FacePictureCallback(this);
	Camera.PictureCallback jpegPictureCallback = new FacePhotoSaver(this);

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
		// No camera could be opened, and the screen is closing.
		if (camera == null)
			return;
		// display 改為直向，預設為橫向
		camera.setDisplayOrientation(90);

		// A session left running from an earlier size change is torn down before the preview
		// display is set again.
		if(faceDetectionActive)
		{
			camera.stopFaceDetection();
			camera.stopPreview();
			faceDetectionActive = false;
		}
		
		
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
				// Detection starts only when the hardware reports at least one detectable face,
				// and the prompt shows that reported maximum; with zero, a toast is shown and the
				// preview runs without detection.
				if(camera.getParameters().getMaxNumDetectedFaces() > 0)
				{
					camera.startFaceDetection();
					faceDetectionActive = true;
					promptView.setText("最大可偵測人臉數 " + camera.getParameters().getMaxNumDetectedFaces());
				}
				else
					Toast.makeText(getBaseContext(), "不支援人臉偵測", Toast.LENGTH_SHORT).show();
			}
			catch (IOException e) {
				// If setPreviewDisplay throws, the preview and detection stay off and
				// faceDetectionActive stays false.
				e.printStackTrace();
			}
		}				
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// open() gives null without a back camera and throws while another app holds it.
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// With no camera, or one that reports zero detectable faces, the user gets a notification
		// and the activity finishes. finish() does not end this method, so a camera that did open
		// still gets the listener and is released later in surfaceDestroyed.
		if(camera == null || camera.getParameters().getMaxNumDetectedFaces() <= 0)
		{
			showNotification("這隻手機不支援人臉偵測拍照功能");
			finish();
			if (camera == null)
				return;
		}
		camera.setFaceDetectionListener(faceDetectionListener);		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null)
			return;
		// Detection is stopped before the preview, then the camera is released and nulled, so any
		// later surface callback returns early.
		camera.stopFaceDetection();
		camera.stopPreview();
		camera.release();
		camera = null;
		faceDetectionActive = false;
	}
}
