/*
 * Second submenu listing five entries, with helpers for a question dialog and the
 * HelpMeSeeActivity screen. openDialogActivity starts DialogActivity with request code 8, and
 * onActivityResult forwards its "word" result to HelpMeSeeActivity as "Question". The flag file
 * helpmesee.ini records whether help was turned off, and hasServerKey checks for a decryptable
 * stored key.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class BmpSub2Activity extends Activity {

	List<String> menuItems = Arrays.asList( 
			"1 鈔票面額辨識",
			"2 隨身擴視機",
			"3 人臉偵測拍照",
			"4 物品辨識",
			"5 雲端視覺");
	
	final void showAlert(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNegativeButton("確認", new BmpSub2DialogClickListener(this)).show();
	}
	
	/**
	 * True only when the "1qaz" entry of elib.ini decodes and decrypts to a non-empty string; an
	 * IOException gives false.
	 */
	final boolean hasServerKey() {
		boolean hasKey = false;
		
		try	{
			SharedPreferences settings = getSharedPreferences("elib.ini", MODE_PRIVATE);
			String key = settings.getString("1qaz", " ");
			key = AesCrypto.decrypt(Base64.decode(key.getBytes("UTF-8"), Base64.DEFAULT));
			if (key.length() > 0) {
				hasKey = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return hasKey;
	}

	/**
	 * DialogType and the request code are both 8, and onActivityResult handles only code 8.
	 */
	final void openDialogActivity() {
		try {
			Intent settingsActivity = new Intent();
			Bundle b = new Bundle();
			settingsActivity.setClass(this, DialogActivity.class);
			b.putInt("DialogType", 8);
			settingsActivity.putExtras(b);
			startActivityForResult(settingsActivity, 8);
		} catch (Exception e) {
			Toast.makeText(this, "無法啟動對話方塊！", Toast.LENGTH_LONG).show();
		}
	}

	final void openHelpActivity() {
		try {
			Intent settingsActivity = new Intent();
			settingsActivity.setClass(this, HelpMeSeeActivity.class);
			startActivity(settingsActivity);
		} catch (Exception e) {
			Toast.makeText(this, "無法啟動對話方塊！", Toast.LENGTH_LONG).show();
		}
	}
	
	boolean showHelp = true; 
	
	/**
	 * Any readable first line in helpmesee.ini turns help off, while a missing file raises
	 * IOException and leaves it on. The content is not checked, so the "1" from saveHelpFlag and
	 * any other text count alike.
	 */
	final void loadHelpFlag() {
		try {
			String string = new String();
			FileInputStream fstream = openFileInput("helpmesee.ini");
			DataInputStream in = new DataInputStream(fstream);
			string = in.readLine();
			if (string != null) { // non-null means disabled
				showHelp = false;
			}
			// Close the input stream
			in.close();
			fstream.close();
		} catch (IOException e) {
			e.printStackTrace();
			showHelp = true;
		}
	}
	
	/**
	 * Writes a single line so the next loadHelpFlag sets showHelp to false.
	 */
	final void saveHelpFlag() {
		try {
			FileOutputStream fstream = openFileOutput("helpmesee.ini", MODE_PRIVATE);
			fstream.write("1\r\n".getBytes());
			fstream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the request started by openDialogActivity is handled. Null
		// data or missing extras throw and end in the toast.
		if (resultCode == Activity.RESULT_OK && requestCode == 8) {
			try {
				String string = new String();
				Bundle bundle = data.getExtras();
				string = bundle.getString("word");
				
				Intent settingsActivity = new Intent();
				Bundle b = new Bundle();
				settingsActivity.setClass(this, HelpMeSeeActivity.class);
				b.putString("Question", string);
				settingsActivity.putExtras(b);
				startActivity(settingsActivity);
			} catch (Exception e) {
				Toast.makeText(this, "無法啟動對話方塊！", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlist);

		ListView listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(new StringListAdapter(this, R.layout.mylist, menuItems));
		listView.setOnTouchListener(new PinchZoomListener());
		listView.setOnItemClickListener(new BmpSub2MenuClickListener(this));
	}
	
	@Override
	public void onResume() {
		super.onResume();

		ListView lv = (ListView) findViewById(R.id.main_list);
		lv.invalidateViews();
	}

}
