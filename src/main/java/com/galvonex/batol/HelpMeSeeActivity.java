/*
 * Lets a user photograph a scene or pick a gallery image, then shows and speaks a recognition
 * result. The camera button restarts the preview and autofocuses, and the capture callbacks take
 * over from there. uploadImage posts a saved photo as multipart form data to the server read from
 * server2.ini, tagged with the stored user id, picture number and question, then schedules
 * pollRunnable; readFromInternet fetches one line of reply into recognizedText. A gallery pick
 * resolves a file path and hands it to PathLoaderThread, while parseResponse formats Cloud Vision
 * results by the spinner mode. onCreate must load the user id and server settings before any
 * upload, and the surface callbacks open and release the camera.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.api.services.vision.v1.model.FaceAnnotation;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpMeSeeActivity extends Activity implements
		SurfaceHolder.Callback
{
	// ---------------------------------------------------------------------
	// showNotification
	// ---------------------------------------------------------------------
	final void showNotification(String str)
	{
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification opens BmpSub2Activity; NEW_TASK is set on the intent.
		Intent intent = new Intent(this, BmpSub2Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification();

		notification.icon = R.drawable.icon;
		notification.tickerText = str;
		notification.defaults = Notification.DEFAULT_ALL;

		notification.setLatestEventInfo(this, "物品辨識", str, pendingIntent);
		// The id is fixed at 0, so each new notification replaces the previous one instead of
		// adding another.
		notificationManager.notify(0, notification);
	}

	// ---------------------------------------------------------------------
	// loadUserId
	// ---------------------------------------------------------------------
	private boolean loadUserId()
	{
		boolean flag1 = false;
		try
		{
			String se = " ";
			// The stored value is Base64 text that is decoded and then passed to
			// AesCrypto.decrypt; mode 0 keeps the preferences file private to the app.
			SharedPreferences spf = getSharedPreferences("elib.ini", 0);
			se = spf.getString("1qaz", " ");
			se = AesCrypto.decrypt(Base64.decode(se.getBytes("UTF-8"), 0));
			// userId is assigned before the length check, so even an empty result replaces the
			// previous value; true is returned only for a non-empty id.
			userId = se;
			if (userId.length() > 0)
			{
				flag1 = true;
			}
		}
		catch (IOException e)
		{
			// Only IOException is caught here; unchecked exceptions from decoding or decryption
			// propagate to onCreate.
			e.printStackTrace();
		}
		return flag1;
	}

	// ---------------------------------------------------------------------
	// loadServerConfig
	// ---------------------------------------------------------------------
	private void loadServerConfig()
	{
		String tmpstr = new String();
		BufferedReader bufferedReader;
		FileReader fileReader;
		try
		{
			// A missing file returns early and leaves serverUrl and serverPath at their empty
			// defaults.
			fileReader = new FileReader("/sdcard/bmp/server2" + ".ini");
		}
		catch (IOException ioexception)
		{
			ioexception.printStackTrace();
			return;
		}
		bufferedReader = new BufferedReader(fileReader);
		try
		{
			tmpstr = bufferedReader.readLine();
			if (tmpstr != null)
			{
				// The first line becomes serverUrl and the second serverPath. A missing line keeps
				// the old value, and the two are later joined with nothing between them, so the
				// path line needs its own leading slash.
				serverUrl = tmpstr;
			}
			tmpstr = bufferedReader.readLine();
			if (tmpstr != null)
			{
				serverPath = tmpstr;
			}
			bufferedReader.close();
			fileReader.close();
		}
		catch (IOException ioexception)
		{
			ioexception.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------
	// readFromInternet
	// ---------------------------------------------------------------------
	final int readFromInternet(String answerUrl)
	{
		// Returns 0 on success and 1 on any failure; failures also clear uploadOk. The shared
		// connection field lets onCameraButton disconnect this request from outside.
		int tmp_uploadOk = 1;
		Log.i("HelpMeSeeActivity", "start readFromInternet...");
		try
		{

			URL url = new URL(answerUrl);
			connection = (HttpURLConnection) url.openConnection();

			// ---------------------------
			// Connection time out
			// ---------------------------
			connection.setReadTimeout(10000);
			// Reads may wait 10 seconds and the connect may wait 15 seconds before failing into
			// the catch blocks.
			connection.setConnectTimeout(15000);
			// ---------------------------

			connection.setRequestMethod("GET");
			connection.setRequestProperty("accept", "*/*");
			connection.setDoInput(true);
			connection.connect();

			InputStream in = connection.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(in, "utf-8"));
			String body = bufferedReader.readLine();
			if (body != null)
			{
				// Only the first line of the reply is kept; an empty body leaves recognizedText
				// unchanged.
				recognizedText = body;
			}
			in.close();
			connection.disconnect();
			connection = null;
			tmp_uploadOk = 0;
		}
		catch (MalformedURLException e)
		{
			if (connection != null)
			{
				connection.disconnect();
				connection = null;
			}
			uploadOk = false;
		}
		catch (IOException e)
		{
			if (connection != null)
			{
				connection.disconnect();
				connection = null;
			}
			uploadOk = false;
		}
		catch (Exception e)
		{
			if (connection != null)
			{
				connection.disconnect();
				connection = null;
			}
			uploadOk = false;
		}

		return tmp_uploadOk;
	}

	// ---------------------------------------------------------------------
	// uploadImage
	// ---------------------------------------------------------------------
	int uploadImage(String srcFilePath)
	{
		// Returns 0 when the reply was read, 1 on any exception, and -1 when uploading was cleared
		// before the reply arrived.
		int tmp_uploadOk;

		tmp_uploadOk = 1;

		try
		{
			// UTF-8 for message
			String encodedQuestion = URLEncoder.encode(question, "UTF-8");

			// ---------------------------
			// URL
			// ---------------------------
			String urlstring = serverUrl + serverPath + "?userid=" + userId + "&picnumb="+ DialogActivity.pictureNumber +"&q=" + encodedQuestion;
			// Only the question is URL-encoded; userId and the picture number go into the query
			// string as they are.
			log("url=" + urlstring);
			URL url = new URL(urlstring);
			// ---------------------------
			// Set HTTP Header for POST
			// ---------------------------
			connection = (HttpURLConnection) url.openConnection();

			// Allow Inputs & Outputs
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			// ---------------------------
			// Connection time out
			// ---------------------------
			connection.setReadTimeout(300000);
			// Both timeouts are 300000 ms, so a stalled upload can block its thread for five
			// minutes at each stage.
			connection.setConnectTimeout(300000);
			// ---------------------------
			connection.setRequestMethod("POST");
			connection.setAllowUserInteraction(true);

			connection.setRequestProperty("HTTP-Version", "HTTP/1.0");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);
			// uploading is set before the body is written; if anything clears it before the reply
			// comes back, the check after getInputStream drops the result.
			uploading = true;
		
			Log.i("HelpMeSeeActivity","start DataOutputStream...");
		log("start DataOutputStream...");
			outputStream = new DataOutputStream(connection.getOutputStream());
			
			// The body is "--*****" CRLF, the disposition header, a blank line, the raw file
			// bytes, then CRLF and "--*****--" CRLF. The boundary must match the one in the
			// Content-Type header.
			outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF
					);
			
			outputStream
					.writeBytes("Content-Disposition: form-data; name=\"myfile\";filename=\""
							+ "snapshot.jpg" + '"' + CRLF);
			outputStream.writeBytes(CRLF);
			Log.i("HelpMeSeeActivity","start fStream...");
			log("start fStream...");
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];

			int length = -1;
			// The file is closed however the upload ends.
			try (FileInputStream fStream = new FileInputStream(srcFilePath)) {
			// The file is copied in 1024-byte chunks; a 2500-byte photo is written as 1024, 1024
			// and 452 bytes.
			while ((length = fStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, length);
			}
			}
			outputStream.writeBytes(CRLF);
			outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS
					+ CRLF);
			outputStream.flush();
			Log.i("HelpMeSeeActivity","start getInputStream...");
			log("start getInputStream...");
			// getInputStream completes the request and blocks until the server answers or the read
			// timeout expires.
			responseStream = connection.getInputStream();
			if (!uploading)
			{
				// A cancelled upload still lets go of its streams and connection.
				responseStream.close();
				outputStream.close();
				outputStream = null;
				connection.disconnect();
				connection = null;
				return -1;
			}
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(responseStream, "utf-8"));
			StringBuffer body = new StringBuffer();
			String line;
			for (;;)
			{
				line = bufferedReader.readLine();
				if (line == null)
					break;
				// Lines are joined with no separator, so a reply of "a" then "b" becomes "ab".
				body.append(line);
			}

			outputStream.close();
			outputStream = null;
			connection.disconnect();
			connection = null;

			lastResponse = body + "";
			log(lastResponse);
			pollCount = 0;
			// A successful upload resets pollCount and runs pollRunnable after pollDelay
			// milliseconds on handler.
			handler.postDelayed(pollRunnable, pollDelay);
			tmp_uploadOk = 0;
		}
		catch (Exception e)
		{

			// Any failure drops the connection and output stream so the next attempt starts fresh.
			if (connection != null)
			{
				connection.disconnect();
				connection = null;
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				outputStream = null;
			}

			uploadOk = false;
			tmp_uploadOk = 1;
		}

		return tmp_uploadOk;
	}

	/**
	 * Built at construction with a reference to this activity; uploadImage schedules it.
	 */
	Runnable pollRunnable = new HelpMeSeePollRunnable(this);

	// ---------------------------------------------------------------------
	// Camera
	// ---------------------------------------------------------------------
	private void startPreview()
	{
		if (camera != null)
		{
			try
			{
				// Requests JPEG captures at 640x480. An unsupported size makes setParameters
				// throw, and the empty catch then skips startPreview.
				Camera.Parameters parameters = camera.getParameters();
				// 640x480
				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.setPictureSize(640, 480);
				camera.setParameters(parameters);
				camera.startPreview();
			}
			catch (Exception e)
			{

			}
		}
	}

	private void stopPreview()
	{
		if (camera != null)
		{
			try
			{
				if (camera != null)
				camera.stopPreview();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	final void takePicture()
	{
		log("takePicture");
		if (camera != null)
		{
			// Passes the three callback fields built at construction; the third receives the
			// compressed JPEG data.
			camera.takePicture(shutterCallback, rawPictureCallback,
					jpegPictureCallback);
		}

	}

	// --------------------------------------------------------------------------------------------
	// Image picking
	// --------------------------------------------------------------------------------------------
	private static int REQUEST_PICK_IMAGE = 1;

	/**
	 * Both times are in whole seconds and drive the press debounce in onCameraButton.
	 */
	public long lastPressTime;
	public long pressTime;

	public void pickImage()
	{
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	public void handleImageUri(Uri imageUri)
	{
		try
		{
			if (imageUri != null)
			{
				// The picked image is shrunk or enlarged so its longer side is 1200 pixels before
				// it goes to CloudVisionTask.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), imageUri);
				bitmap = scaleBitmap(bitmap, 1200);
				Log.i("HelpMeSeeActivity", "callCloudVision");
				recognizeBitmap(bitmap);
			}
			else
			{
				Log.i("HelpMeSeeActivity", "Image picker gave us a null image.");
			}
		}
		catch (IOException e)
		{
			Log.i("HelpMeSeeActivity",
					"Image picking failed because " + e.getMessage());
		}
	}

	/**
	 * Keeps the aspect ratio and truncates the short side. At 1200, 3000x2000 becomes 1200x800,
	 * 2000x3000 becomes 800x1200, and 600x400 is enlarged to 1200x800.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int maxDimension)
	{
		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();
		int resizedWidth = maxDimension;
		int resizedHeight = maxDimension;

		if (originalHeight > originalWidth)
		{
			resizedHeight = maxDimension;
			resizedWidth = (int) (resizedHeight * (float) originalWidth / (float) originalHeight);
		}
		else if (originalWidth > originalHeight)
		{
			resizedWidth = maxDimension;
			resizedHeight = (int) (resizedWidth * (float) originalHeight / (float) originalWidth);
		}
		else if (originalHeight == originalWidth)
		{
			resizedHeight = maxDimension;
			resizedWidth = maxDimension;
		}
		return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight,
				false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// The content URI is mapped to a file path through the DATA column. A null or empty
			// cursor throws, and the empty catch ignores the pick.
			if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK)
			{
				if (data != null)
				{
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null,
							null, null);
					cursor.moveToFirst();
					selectedPath = cursor.getString(cursor
							.getColumnIndex(proj[0]));

					Log.i("HelpMeSeeActivity", "selectimage=" + selectedPath);

					cursor.close();
					// The waiting message is shown and spoken before the thread starts.
					// selectedPath is assigned beforehand, and the thread gets this activity with
					// mode 1.
					resultView.setText("辨識中，請稍候...");
					SpeechHelper.speak("辨識中，請稍候...");
					transferThread = new PathLoaderThread(this);
					transferThread.mode = 1;
					transferThread.start();
					uiHandler.sendEmptyMessage(7);
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	// --------------------------------------------------------------------------------------------
	// onCreate
	// --------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		context = this;

		// permitAll removes StrictMode penalties on this thread, so disk and network calls made on
		// the main thread are not flagged.
		if (android.os.Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The layout is set before the SD card check so the alert has a window behind it.
		super.onCreate(savedInstanceState);
		// ---------------------------
		log("Create Helpme!");

		// SetActivity
		setContentView(R.layout.helpmesee);

		// Check SD Card
		if (!isSdCardMounted())
		{
			// Without external storage the alert is shown and setup stops before the camera
			// surface and buttons are wired.
			showAlert("警示", "未安裝記憶卡！");
			return;
		}

		// Load ELib.ini
		log("LoadElibIni()");
		boolean flag1 = loadUserId();

		// With no stored id, ElibActivity is launched with VoiceCommand E_HelpMeSee. This activity
		// returns without finishing, so it stays underneath with no views wired.
		if (!flag1)
		{
			Bundle bundle1;
			Intent intent1;
			bundle1 = new Bundle();
			intent1 = new Intent();
			intent1.setClass(this, ElibActivity.class);
			bundle1.putString("VoiceCommand", "E_HelpMeSee");
			intent1.putExtras(bundle1);
			startActivity(intent1);
			return;
		}

		try
		{
			// A missing extras bundle throws NullPointerException, which is caught and leaves
			// question null.
			question = getIntent().getExtras().getString("Question");
			log("strQues=" + question);
		}
		catch (Exception e)
		{
			question = null;
			log("strQues2=" + question);
		}

		surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		surfaceHolder = surfaceView.getHolder();
		// The camera is opened and released only through these surface callbacks, not in onCreate.
		surfaceHolder.addCallback(this);
		// SpeechHelper keeps a static context, which must be set before init.
		SpeechHelper.context = this;
		SpeechHelper.init();
		resultView = (TextView) findViewById(R.id.textView1);

		resultView.setText(question);
		// Server settings are loaded here, so uploads need onCreate to have gone this far.
		loadServerConfig();

		Button cameraButton = (Button) findViewById(R.id.button1);
		cameraButton.setOnClickListener(new HelpMeSeeCameraClickListener(this));
		Button closeButton = (Button) findViewById(R.id.button2);
		closeButton.setOnClickListener(new HelpMeSeeCloseClickListener(this));
		Button pickButton = (Button) findViewById(R.id.button3);
		pickButton.setOnClickListener(new HelpMeSeePickImageClickListener(this));
		spinner = (Spinner) findViewById(R.id.spinner1);
		if (question != null)
		{
			// A question limits the spinner to volunteer mode. Otherwise mode keeps its default
			// until the listener reports a selection.
			spinnerItems = volunteerModes;
			mode = "志工辨識";
		}
		else
		{
			spinnerItems = textModes;
		}

		// Array of choices
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.myspinner, spinnerItems);
		adapter.setDropDownViewResource(R.layout.myspinner);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new HelpMeSeeModeListener(this));
		spinner.setSelection(0);
	}

	// --------------------------------------------------------------------------------------------
	// onCreate End
	// --------------------------------------------------------------------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Any key press dismisses an open transfer dialog first.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		switch (keyCode)
		{
		default:
			break;
		// The menu key is consumed; other handled keys fall through to the superclass, so volume
		// keys still change the volume.
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// When recognizedText is under two characters, a prompt to take a picture first is
			// spoken.
			if (recognizedText.length() < 2)
				SpeechHelper.speak("請先按鈕拍照！");
			SpeechHelper.speak(recognizedText);
			resultView.setText(recognizedText);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			SpeechHelper.speak(recognizedText);
			resultView.setText(recognizedText);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ---------------------------------------------------------------------
	// SurfaceHolder.Callback
	// ---------------------------------------------------------------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// The camera could not be opened in surfaceCreated.
		if (camera == null)
			return;
		// Rotates the preview 90 degrees, restarts it so the new parameters apply, then asks for
		// macro focus.
		camera.setDisplayOrientation(90);
		stopPreview();
		startPreview();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
		camera.setParameters(parameters);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		log("surfaceCreated");
		try
		{
			Log.i("HelpMeSeeActivity", "Camera.open()");
			// Opens the camera only once. On failure it releases any partly opened camera and
			// leaves the field null, so other methods skip camera work.
			if (camera == null)
			{
				log("Camera.open()");
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
			}
		}
		catch (IOException | RuntimeException e)
		{
			if (camera != null)
			{
				camera.release();
			}
			camera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		log("surfaceDestroyed");
		if (camera != null)
		{
			// Releasing here lets the next surfaceCreated open the camera again.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	// ---------------------------------------------------------------------
	// SurfaceHolder.Callback End
	// ---------------------------------------------------------------------

	private boolean isSdCardMounted()
	{
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// ---------------------------------------------------------------------
	// recognizeBitmap
	// ---------------------------------------------------------------------

	String parseResponse(BatchAnnotateImagesResponse response)
	{
		// Reads only the first response in the batch. Labels and landmarks become
		// "辨識結果:\ncat,pet," with a trailing comma and are translated; text results are not. A mode
		// matching no branch, such as volunteer mode, returns just the header.
		String message = "辨識結果:\n";
		if (mode.equals("其他辨識"))
		{
			List<EntityAnnotation> labels = response.getResponses().get(0)
					.getLabelAnnotations();

			if (labels != null)
			{
				for (EntityAnnotation label : labels)
				{
					message += label.getDescription();
					message += ",";
				}
				return translate(message);
			}
			else
			{
				message = "辨識結果:\n" + "無";
			}
		}
		else if (mode.equals("地標辨識"))
		{

			List<EntityAnnotation> landmarks = response.getResponses().get(0)
					.getLandmarkAnnotations();

			if (landmarks != null)
			{
				for (EntityAnnotation landmark : landmarks)
				{
					message += landmark.getDescription();
					message += ",";
				}
				return translate(message);
			}
			else
			{
				message = "辨識結果:\n" + "無";
			}
		}
		else if (mode.equals("文字辨識"))
		{
			List<EntityAnnotation> texts = response.getResponses().get(0)
					.getTextAnnotations();
			if (texts != null)
			{
				for (EntityAnnotation text : texts)
				{
					message += text.getDescription();
					message += ",";
				}
			}
			else
			{
				message = "辨識結果:\n" + "無";
			}
		}
		else if (mode.equals("人臉辨識"))
		{

			// Face results restart the message with the face count. Each likelihood is lowercased
			// with underscores turned into spaces, so VERY_LIKELY becomes "very likely", before
			// translation.
			List<FaceAnnotation> face = response.getResponses().get(0)
					.getFaceAnnotations();
			if (face != null)
			{
				message = "辨識結果:\n" + "偵測到人臉:" + face.size();
				message += ",";
				Log.i("HelpMeSeeActivity", message);
				for (FaceAnnotation anFace : face)
				{
					message += "生氣:";
					message += anFace.getAngerLikelihood().toLowerCase()
							.replaceAll("_", " ");
					message += ",";
					message += "快樂:";
					message += anFace.getJoyLikelihood().toLowerCase()
							.replaceAll("_", " ");
					message += ",";
					message += "悲傷:";
					message += anFace.getSorrowLikelihood().toLowerCase()
							.replaceAll("_", " ");
					message += ",";
					message += "驚訝:";
					message += anFace.getSurpriseLikelihood().toLowerCase()
							.replaceAll("_", " ");
					message += ",";
				}
				// The whole message, Chinese header included, goes to translate, and a translation
				// failure makes the result an empty string.
				return translate(message);
			}
			else
			{
				message = "辨識結果:\n" + "無";
			}
		}
		return message;
	}

	private void recognizeBitmap(Bitmap bitmap)
	{
		new CloudVisionTask(this, bitmap).execute();
	}

	// ---------------------------------------------------------------------
	// translate (English to Traditional Chinese)
	// ---------------------------------------------------------------------
	private String translate(String text)
	{
		// Sends a blocking GET with source en and target zh-TW on the calling thread, then reads
		// data.translations[0].translatedText. Any encoding, I/O or JSON failure, or an empty
		// entity, yields "".
		StringBuilder urlBuilder = new StringBuilder();
		try
		{
			urlBuilder.append("https://www.googleapis.com/language/translate/v2?key=YOUR_API_KEY&source=en&target=zh-TW&q=")
					.append(URLEncoder.encode(text, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(urlBuilder.toString());
		String translated;
		try
		{
			HttpEntity entity = httpClient.execute(httpGet).getEntity();
			if (entity != null)
			{
				String body = EntityUtils.toString(entity);
				JSONObject json = new JSONObject(body);
				Log.i("HelpMeSeeActivity", body);
				JSONObject data = json.getJSONObject("data");
				Log.i("HelpMeSeeActivity", data.toString());
				translated = ((JSONObject) data.getJSONArray("translations")
						.get(0)).getString("translatedText");
			}
			else
			{
				translated = "";
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			translated = "";
		}
		catch (IOException e)
		{
			e.printStackTrace();
			translated = "";
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			translated = "";
		}
		return translated;
	}

	// ---------------------------------------------------------------------
	// playBeep
	// ---------------------------------------------------------------------
	final void playBeep()
	{
		try
		{
			MediaPlayer mediaPlayer = new MediaPlayer();
			// Plays beep.wav from the SD card synchronously prepared; any failure is logged and
			// the beep is skipped.
			mediaPlayer.setDataSource("/sdcard/bmp/beep.wav");
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------
	// showAlert
	// ---------------------------------------------------------------------
	private void showAlert(String title, String message)
	{
		// The single confirm button is handled by HelpMeSeeExitClickListener.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNegativeButton("確認", new HelpMeSeeExitClickListener(this))
				.show();
	}

	// ---------------------------------------------------------------------
	// onStateChanged
	// ---------------------------------------------------------------------
	void onStateChanged(boolean disabled)
	{
	}

	// --------------------------------------------------------------------------------------------
	// HelpMeSee GUI Event Handling - Buttons
	// --------------------------------------------------------------------------------------------
	final void onCameraButton()
	{

		log("cameraButton()");
		// Debounce in whole seconds. With the last accepted press at 100, a press at 102 is
		// ignored because 2 is not above 2, while 103 is accepted; the initial 0 lets the first
		// press through.
		pressTime = System.currentTimeMillis() / 1000;
		if ((pressTime - lastPressTime) > 2)
		{
			if (camera != null)
			{
				// Cancels pending focus and drops any upload in flight, so a new capture does not
				// overlap the previous request.
				camera.cancelAutoFocus();

			}
			if (connection != null)
			{
				connection.disconnect();
				connection = null;
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				outputStream = null;
			}
			
			// restart preview, then auto-focus
			stopPreview();
			startPreview();
			// The previous result is cleared so key presses do not repeat it.
			recognizedText = "";
			
			try
			{
				// Capture normally proceeds through autoFocusCallback; if autoFocus throws, the
				// picture is taken immediately without focusing.
				if (camera != null)
					camera.autoFocus(autoFocusCallback);
			}
			catch (Exception e)
			{
				takePicture();
			}

			// Updated only for accepted presses, so ignored presses do not extend the wait.
			lastPressTime = System.currentTimeMillis() / 1000;
		}
	}

	// --------------------------------------------------------------------------------------------
	// HelpMeSee GUI Event Handling - Buttons
	// --------- --- ------- ----- -------- -------- - ------- ----- --------
	// End
	// --------------------------------------------------------------------------------------------

	// ---------------------------------------------------------------------
	// Log (debug logging is disabled)
	// ---------------------------------------------------------------------
	final void log(String msg)
	{
	}

	// --------------------------------------------------------------------------------------------
	// System UI Handler
	// --------------------------------------------------------------------------------------------
	Handler			uiHandler				= new HelpMeSeeHandler(this);

	Context			context					= null;

	public boolean	uploadOk				= false;

	String			defaultPath				= "/sdcard/camera_snap3.jpg";
	String	currentPath				= "/sdcard/camera_snap4.jpg";

	private String	serverUrl				= "";
	private String	serverPath				= "";
	/**
	 * Shared by uploadImage, readFromInternet and onCameraButton; each sets it to null after
	 * disconnecting.
	 */
	HttpURLConnection			connection				= null;
	DataOutputStream			outputStream			= null;
	private InputStream			responseStream			= null;
	private Camera				camera					= null;
	/**
	 * Created with the activity, so pollRunnable runs on the thread that constructed it.
	 */
	Handler									handler					= new Handler();
	public TransferStopDialog	dialog					= null;

	/**
	 * Set at the start of uploadImage and checked once the reply stream opens.
	 */
	public boolean				uploading				= false;

	String			selectedPath			= "/sdcard/camera_snap3.jpg";

	private SurfaceView			surfaceView;
	private SurfaceHolder		surfaceHolder;
	private String				question				= null;
	/**
	 * Filled by readFromInternet and read back by the D-pad and volume keys.
	 */
	public String				recognizedText			= "";
	String						lastResponse			= new String();

	private Camera.ShutterCallback	shutterCallback	= new HelpMeSeeShutterCallback(this);
	private Camera.PictureCallback rawPictureCallback = new HelpMeSeePictureCallback(this);
	private Camera.PictureCallback jpegPictureCallback = new HelpMeSeePhotoSaver(this);
	private HelpMeSeeAutoFocusCallback autoFocusCallback = new HelpMeSeeAutoFocusCallback(this);

	private String				userId					= "";
	/**
	 * Delay between upload completion and the first pollRunnable run.
	 */
	int							pollDelay				= 5000;		// milliseconds
	int							jpegQuality				= 80;
	int							pollCount				= 0;
	public PathLoaderThread		transferThread			= null;

	Boolean flag = false;

	// multipart/form-data upload
	private static final String	BOUNDARY		= "*****";
	private static final String	TWO_HYPHENS		= "--";
	private static final String	CRLF			= "\r\n";

	private Spinner spinner;
	String[] spinnerItems;
	
	/**
	 * These spinner labels double as the mode keys compared in parseResponse, so renaming one
	 * means changing both places.
	 */
	private String[] textModes =
	{ "文字辨識", "其他辨識", "地標辨識", "人臉辨識" };
	private String[] volunteerModes =
	{ "志工辨識" };
	// Default mode
	String mode = "文字辨識";

	String labelFeature = "LABEL_DETECTION";
	
	TextView resultView;
	String label;
	
}
