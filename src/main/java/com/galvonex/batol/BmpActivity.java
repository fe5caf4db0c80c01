/*
 * Main menu screen of a speech-driven assistant. On creation it restores the list text size and a
 * stored server key, and unpacks a bundled zip of resources onto external storage. It then either
 * starts speech output and builds the ten-entry menu, or shows a dialog that finishes the
 * activity. It also handles push registration, reads the last known location and reverse-geocodes
 * it into address, and shows any "message" extra from the launching intent as a dialog whose
 * button depends on a marker in the text. The text size lives in the static
 * StringListAdapter.textSize and is saved on every onStop.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class BmpActivity extends Activity implements LocationListener {

	private static final String TAG = "BmpActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setTitle("語音隨身助理");
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlist);
		
		// Settings and the server key are loaded first, because the text size must be set before
		// setupMenuList builds the adapter and registerPush below reads serverKey.
		loadSettings(getApplicationContext());
		loadServerKey();
		
		// An IOException from copying or unzipping clears initialized, which skips speech and the
		// menu and opens DIALOG_NO_SDCARD, whose OK button uses FinishActivityListener.
		try {
			extractBmpResources();
		} catch (IOException e) {
			initialized = false;
			e.printStackTrace();
		}
		
		if (initialized) {
			SpeechHelper.context = this;
			SpeechHelper.init();
			SpeechHelper.speak("歡迎使用語音隨身助理。");
	
			setupMenuList();
		} else {
			showDialog(DIALOG_NO_SDCARD);
		}

		// Push registration and location lookup run in both branches, even when the menu was not
		// built.
		registerPush();
		startLocationUpdates();
		
		// showResultDialog returns at once when the "message" extra is absent or at most two
		// characters long, so a plain launch shows no dialog.
		Intent intent = this.getIntent();
		showResultDialog(intent.getStringExtra("message"));
	}

	private LocationManager locationManager;
	
	/**
	 * Fills address, latitude and longitude with fixed defaults. It then replaces the coordinates
	 * with the last known GPS fix, or with the last known network fix when GPS has none, by
	 * calling onLocationChanged directly. No listener is registered here, so only a cached fix is
	 * read. With neither fix, the defaults stay and an info line is logged.
	 */
	private void startLocationUpdates()
	{
		address   = "台北市範例區測試路1號";
		latitude  =   25.176783;
		longitude = 121.450202;

		// Get the location manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Use the last known GPS location, falling back to the network provider
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (location != null) {
				onLocationChanged(location);
			}
			else
			{
				Log.i(TAG, "Location not available");
			}
		} else {
			// don't bother with network location
			onLocationChanged(location);
		}
	}
	
	/**
	 * Latest coordinates and the geocoded street line. The defaults set in startLocationUpdates
	 * remain until a fix arrives.
	 */
	private double latitude, longitude;
	String address;
	
	@Override
	public void onResume() {
		super.onResume();

		// Forces every visible row to be rebuilt when the screen returns, so the rows reflect
		// current adapter state such as StringListAdapter.textSize.
		ListView lv = (ListView) findViewById(R.id.main_list);
		lv.invalidateViews();
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		
		// Reverse-geocodes to at most one Traditional Chinese address and keeps its first line. If
		// the lookup throws or finds nothing, the previous address is kept while the coordinates
		// are still updated.
		Geocoder geocoder = new Geocoder(this, Locale.TRADITIONAL_CHINESE);
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses.size() > 0) {
				address = addresses.get(0).getAddressLine(0);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		Log.i(TAG, String.format("%s,%f,%f\n", address, latitude, longitude));
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Saving on every stop keeps bmp.ini in step with the text size, and loadSettings reads it
		// back on the next onCreate.
		saveSettings(getApplicationContext());
	}

	/**
	 * Ten labels shown top to bottom by StringListAdapter; the ListView passes the clicked row's
	 * position to MenuItemClickListener.
	 */
	List<String> menuItems = Arrays.asList( 
			"1 電話功能",
			"2 語音辨識",
			"3 視覺協助",
			"4 網路博覽家",
			"5 瀏覽檔案",
			"6 GPS定位",
			"7 常用軟體",
			"8 公車動態查詢",
			"9 工具",
			"10 行動學習");

	/**
	 * Dialog ids handled by onCreateDialog; any other id yields no dialog.
	 */
	private static final int DIALOG_NO_WOLUBOLEN = 1;
	private static final int DIALOG_NO_SDCARD = 2;

	private String[] unauthorizedMessages = new String[] { "抱歉！此手機未授權使用本軟體", "請按返回鍵，結束此程式。" };

	/**
	 * Starts true and is cleared only when extractBmpResources throws during onCreate.
	 */
	boolean initialized = true;

	boolean notified = true;
	/**
	 * Filled by loadServerKey; registerPush sends the registration id only when this holds more
	 * than one character.
	 */
	String serverKey = new String();

	Context activity = null;
	/**
	 * Fetches the body of an https URL as text and returns an empty string on any certificate, TLS
	 * or I/O failure. It first parses an X.509 certificate from a raw resource, chosen by which of
	 * two hosts the URL contains, and closes that stream in finally. The connection then uses a
	 * TLS context initialised with null managers, which makes it use the platform defaults. The
	 * body is read one byte at a time and decoded with the default charset.
	 */
	public static String downloadCertifiedText(String httpsURL, Context context) {
		CertificateFactory certificateFactory = null;
		InputStream certInput = null;
		
		try {
			certificateFactory = CertificateFactory.getInstance("X.509");
			if (httpsURL.indexOf("https://hamifans.emome.net") != -1) {
				certInput = context.getResources().openRawResource(R.raw.hamifansemomenet);
			}
			else
			if (httpsURL.indexOf("https://books.elib.example") != -1) {
				certInput = context.getResources().openRawResource(R.raw.booksbatolnet);
			}

			certificateFactory.generateCertificate(certInput);
		}
		catch (CertificateException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (certInput != null) certInput.close();
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}
		
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, null);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		catch (KeyManagementException e) {
		}

		try {
			URL https = new URL(httpsURL);
			HttpsURLConnection connection = (HttpsURLConnection) https.openConnection();
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			// dump all the content; the stream is closed however the read ends
			try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream())) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int i = in.read();
			while (i != -1) {
				out.write((byte) i);
				i = in.read();
			}
			return out.toString();
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		}
		catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Reads the first line of bmp.ini as a float text size and clamps it to 5..120, so 200.0
	 * becomes 120 and 3 becomes 5. A file with no line leaves the current size unchanged, though
	 * it is still clamped. An IOException, such as a missing file on first run, sets the size to
	 * 14 instead.
	 */
	public static void loadSettings(Context context) {
		try {
			String string = new String();
			
			FileInputStream fstream = context.openFileInput("bmp.ini");
			DataInputStream in = new DataInputStream(fstream);
			string = in.readLine();
			if (string != null) {
				StringListAdapter.textSize = Float.parseFloat(string);
			}
			if( StringListAdapter.textSize <= 5) { 
				StringListAdapter.textSize = 5;
			}
			else if (StringListAdapter.textSize >= 120) {
				StringListAdapter.textSize = 120;
			}
			
			// Close the input stream
			in.close();
			fstream.close();
			
		} catch (IOException e) {
			StringListAdapter.textSize = 14;
			e.printStackTrace();
		}
	}
	
	/**
	 * Clamps the size to 5..120 as loadSettings does, then writes it as Float.toString text
	 * followed by CRLF. For example, 18.0 is stored as "18.0\r\n", which readLine returns as
	 * "18.0".
	 */
	public static void saveSettings(Context context) {
		try {
			FileOutputStream fstream = context.openFileOutput("bmp.ini", MODE_PRIVATE);
			if (StringListAdapter.textSize <= 5) {
				StringListAdapter.textSize = 5;
			} else if (StringListAdapter.textSize >= 120) {
				StringListAdapter.textSize = 120;
			}
			String text = Float.toString(StringListAdapter.textSize);
			
			fstream.write(text.getBytes());
			fstream.write("\r\n".getBytes());
			
			// Close the output stream
			fstream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks device and manifest support, then either starts a new registration when no id is
	 * stored or, for an existing id, hands it with serverKey to GcmRegisterTask on a new thread.
	 */
	private void registerPush() {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		// Get GCM registration id
		if (GCMRegistrar.isRegistered(this)) {
			Log.i(TAG, GCMRegistrar.getRegistrationId(this));
		}
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			Log.i(TAG, GCMRegistrar.getRegistrationId(this));
		} else {
			// Device is already registered on GCM;
			// send the id to the server off the UI thread.
			Log.i(TAG, "already registered as " + regId);
			
			// A serverKey of length 0 or 1 skips the send, so loadServerKey must run first, as
			// onCreate arranges.
			if ((serverKey != null) && (serverKey.length() > 1)) {
				GcmRegisterTask task = new GcmRegisterTask(this, serverKey, regId);
				new Thread(task).start();
			}
		}
	}
	
	/**
	 * Reads the "1qaz" entry of elib.ini, base64-decodes it and passes the bytes to
	 * AesCrypto.decrypt. On IOException, serverKey keeps its previous value.
	 */
	private void loadServerKey() {
		try {
			SharedPreferences settings = getSharedPreferences("elib.ini", MODE_PRIVATE);
			String key = settings.getString("1qaz", " ");
			serverKey = AesCrypto.decrypt(Base64.decode(key.getBytes("UTF-8"), Base64.DEFAULT));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called only when initialized is true. It wires pinch handling from PinchZoomListener and
	 * routes item clicks to MenuItemClickListener.
	 */
	private void setupMenuList() {
		ListView listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(new StringListAdapter(this, R.layout.mylist, menuItems));
		listView.setOnTouchListener(new PinchZoomListener());
		listView.setOnItemClickListener(new MenuItemClickListener(this));
	}

	/**
	 * Unpacks the bundled resources once; bmp/2.0.txt on external storage marks a finished
	 * install. While that file is missing, the raw bmp resource is copied to bmp.zip in 1024-byte
	 * chunks and ZipExtractor unpacks it into bmp/. Errors from opening or copying propagate to
	 * onCreate.
	 */
	public void extractBmpResources() throws IOException {
		File dir = Environment.getExternalStorageDirectory();
		dir.toString();
		String resFile = dir.getPath() + "/bmp/2.0.txt";
		File file = new File(resFile);
		if (!file.exists()) {
			// copy the raw resource to external storage and unzip it
			resFile = dir.getPath() + "/bmp.zip";
			// The file is opened first, so a card that cannot be written leaves no resource open.
			OutputStream os = new FileOutputStream(resFile);
			InputStream ins = getResources().openRawResource(R.raw.bmp);
			
			byte[] buffer = new byte[1024];
			int length;
			try {
				while ((length = ins.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
			} finally {
				// Closing in finally releases both streams even if a read or write fails mid-copy.
				ins.close();
				os.close();
			}
			
			String strBmpZip = Environment.getExternalStorageDirectory() + "/bmp.zip";
			String strBmpDir = Environment.getExternalStorageDirectory() + "/bmp/";

			ZipExtractor extractor = new ZipExtractor(strBmpZip, strBmpDir);
			extractor.extract();
		}		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;

		switch (id) {
		case DIALOG_NO_WOLUBOLEN:
			builder = new AlertDialog.Builder(this)
					.setMessage(R.string.alert_dialog_no_wolubolen_message)
					.setPositiveButton(R.string.alert_dialog_ok, new NoOpClickListener(this));
			dialog = builder.create();
			break;
		case DIALOG_NO_SDCARD:
			builder = new AlertDialog.Builder(this)
					.setMessage(R.string.alert_dialog_no_sdcard_message)
					.setPositiveButton(R.string.alert_dialog_ok, new FinishActivityListener(this));
			dialog = builder.create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * The button chosen depends on the first marker found, checked in the order phone 電話：, URL
	 * 網址：, then 點選：. The text after the marker, on the first line containing it, becomes the
	 * button's target. Each marker is three characters, hence +3: the line "電話：0212345678" gives
	 * index 0 and target "0212345678". The break means only one dialog appears. Text with no
	 * marker gets a plain ok dialog.
	 */
	public void showResultDialog(final String resultString) {
		if (resultString == null) return;
		if (resultString.length() <= 2) return;

		AlertDialog.Builder builder;

		if (resultString.contains("電話：")) {
			String[] sentences = resultString.split("\n"); 
			for(int i=0; i < sentences.length; i++) {
				int phoneNumIx = sentences[i].indexOf("電話：");

				if (phoneNumIx != -1) {
					final String targetPhone = sentences[i].substring(phoneNumIx + 3);
					builder = new AlertDialog.Builder(this);
					builder.setMessage(resultString).setCancelable(true)
						.setPositiveButton("打電話", new CallClickListener(this, targetPhone))
						.setNegativeButton("離開", new CancelDialogListener(this));
					AlertDialog alert = builder.create();
					alert.show();
					break;
				}
			}
		}
		else
		if (resultString.contains("網址：")) {
			String[] sentences = resultString.split("\n"); 
			for(int i=0; i < sentences.length; i++) {
				int urlIx = sentences[i].indexOf("網址：");
	
				if (urlIx != -1) {
					final String targetUrl = sentences[i].substring(urlIx + 3);
					builder = new AlertDialog.Builder(this);
					builder.setMessage(resultString).setCancelable(true)
						.setPositiveButton("開網址", new OpenUrlListener(this, targetUrl))
						.setNegativeButton("離開", new CloseDialogListener(this));
					AlertDialog alert = builder.create();
					alert.show();
					break;
				}
			}
		}
		else
		if (resultString.contains("點選：")) {
			String[] sentences = resultString.split("\n"); 
			for(int i=0; i < sentences.length; i++) {
				int clickIx = sentences[i].indexOf("點選：");
	
				if (clickIx != -1) {
					final String targetSentence = sentences[i].substring(clickIx + 3);
					builder = new AlertDialog.Builder(this);
					builder.setMessage(resultString).setCancelable(true)
						.setPositiveButton("請點選", new LaunchElibListener(this, targetSentence))
						.setNegativeButton("離開", new DismissDialogListener(this));
					AlertDialog alert = builder.create();
					alert.show();
					break;
				}
			}
		}
		else {
			builder = new AlertDialog.Builder(this);
			builder.setMessage(resultString).setCancelable(true)
					.setPositiveButton("ok", new CancelPromptListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Runs AuthTask for fileName on a new thread so the UI thread does not wait for it.
	 */
	public void startSpeaking(String fileName) {
		// Initiate the authentication procedure.
		AuthTask task = new AuthTask(this, fileName);
		new Thread(task).start();
	}

}
