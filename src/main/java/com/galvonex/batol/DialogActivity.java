/*
 * Shows one of seven input forms, chosen by the DialogType extra from 2 to 8, and wires each
 * form's OK listener with its field views and a cancel listener with this activity.
 * finishWithResult reads inputOne to inputFour and turns them into result extras under keys that
 * depend on the form type. It reports an all-empty form as cancelled, then finishes. For the login
 * form it first tries GCM registration, and when the device is already registered it sends the
 * member id and registration id from a background thread.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

public class DialogActivity extends Activity {
	public static int dialogType = 0;	
	static int pictureNumber = 0;
	/**
	 * Start as empty strings, not null, so the length checks in finishWithResult work even if a
	 * field was never set.
	 */
	String inputOne = new String();
	String inputTwo = new String();
	String inputThree = new String();
	String inputFour = new String();

	/**
	 * Assigned only after the form is built, so it is still null while the show methods and their
	 * listeners are created.
	 */
	Context appContext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		Bundle extras = it.getExtras();
		// getExtras is used without a check, so the launching intent must carry extras; a missing
		// DialogType reads as 0, and 0, 1 or anything above 8 sets no content view.
		int type = extras.getInt("DialogType");
		if (type == 2) {
			showLoginForm();
		} else if (type == 3) {
			showBookForm();
		} else if (type == 4) {
			showStockForm();
		} else if (type == 5) {
			showDictForm();
		} else if (type == 6) {
			showMassageForm();
		} else if (type == 7) {
			showGpsForm();
		} else if (type == 8) {
			showHelpForm();
		}
		appContext = this;
	}

	private void showLoginForm() {
		setContentView(R.layout.login);
		EditText edit_userid = (EditText) findViewById(R.id.edit_userid);
		EditText edit_password = (EditText) findViewById(R.id.edit_password);
		Button button_ok = (Button) findViewById(R.id.btn_ok);
		Button button_cancel = (Button) findViewById(R.id.btn_cancel);
		// Login's cancel button uses DialogSkipClickListener, while each other form has a cancel
		// listener class of its own.
		DialogLoginOkListener okListener = new DialogLoginOkListener(
				DialogActivity.this, edit_userid, edit_password);
		DialogSkipClickListener cancelListener = new DialogSkipClickListener(
				DialogActivity.this);
		button_ok.setOnClickListener(okListener);
		button_cancel.setOnClickListener(cancelListener);
	}

	private void showBookForm() {
		setContentView(R.layout.search_book);
		EditText edit_bookname = (EditText) findViewById(R.id.edit_bookname);
		EditText edit_author = (EditText) findViewById(R.id.edit_author);
		EditText edit_publisher = (EditText) findViewById(R.id.edit_publisher);
		Button button_ok = (Button) findViewById(R.id.btn_ok);
		Button button_cancel = (Button) findViewById(R.id.btn_cancel);
		DialogBookOkListener okListener = new DialogBookOkListener(
				DialogActivity.this, edit_bookname, edit_author,
				edit_publisher);
		DialogBookCancelListener cancelListener = new DialogBookCancelListener(
				DialogActivity.this);
		button_ok.setOnClickListener(okListener);
		button_cancel.setOnClickListener(cancelListener);
	}

	private void showStockForm() {
		setContentView(R.layout.search_stock);
		EditText edit_name = (EditText) findViewById(R.id.edit_name);
		EditText edit_s_no = (EditText) findViewById(R.id.edit_s_no);
		EditText edit_subject = (EditText) findViewById(R.id.edit_subject);
		Button button_ok = (Button) findViewById(R.id.btn_ok);
		Button button_cancel = (Button) findViewById(R.id.btn_cancel);
		DialogStockOkListener okListener = new DialogStockOkListener(
				DialogActivity.this, edit_name, edit_s_no, edit_subject);
		DialogStockCancelListener cancelListener = new DialogStockCancelListener(
				DialogActivity.this);
		button_ok.setOnClickListener(okListener);
		button_cancel.setOnClickListener(cancelListener);
	}

	private void showDictForm() {
		setContentView(R.layout.search_dict);
		EditText edit_word = (EditText) findViewById(R.id.edit_word);
		Button button_ok = (Button) findViewById(R.id.btn_ok);
		Button button_cancel = (Button) findViewById(R.id.btn_cancel);
		DialogDictOkListener okListener = new DialogDictOkListener(
				DialogActivity.this, edit_word);
		DialogDictCancelListener cancelListener = new DialogDictCancelListener(
				DialogActivity.this);
		button_ok.setOnClickListener(okListener);
		button_cancel.setOnClickListener(cancelListener);
	}

	private void showMassageForm() {
		setContentView(R.layout.search_massage);
		EditText edit_line = (EditText) findViewById(R.id.edit_line);
		EditText edit_point = (EditText) findViewById(R.id.edit_point);
		EditText edit_area = (EditText) findViewById(R.id.edit_area);
		EditText edit_point_no = (EditText) findViewById(R.id.edit_point_no);
		Button button_ok = (Button) findViewById(R.id.btn_ok);
		Button button_cancel = (Button) findViewById(R.id.btn_cancel);
		// All four field views go to the OK listener, matching the four values finishWithResult
		// returns for type 6.
		DialogFourFieldClickListener okListener = new DialogFourFieldClickListener(
				DialogActivity.this, edit_line, edit_point, edit_area,
				edit_point_no);
		DialogMassageCancelListener cancelListener = new DialogMassageCancelListener(
				DialogActivity.this);
		button_ok.setOnClickListener(okListener);
		button_cancel.setOnClickListener(cancelListener);
	}

	private void showGpsForm() {
		setContentView(R.layout.search_gps);
		EditText edit_word = (EditText) findViewById(R.id.edit_word);
		Button button_ok = (Button) findViewById(R.id.btn_ok);
		Button button_cancel = (Button) findViewById(R.id.btn_cancel);
		DialogGpsOkListener okListener = new DialogGpsOkListener(
				DialogActivity.this, edit_word);
		DialogGpsCancelListener cancelListener = new DialogGpsCancelListener(
				DialogActivity.this);
		button_ok.setOnClickListener(okListener);
		button_cancel.setOnClickListener(cancelListener);
	}

	private void showHelpForm() {
		setContentView(R.layout.search_helpmesee);
		EditText edit_word = (EditText) findViewById(R.id.edit_word);
		Button button_ok = (Button) findViewById(R.id.btn_ok);
		Button button_cancel = (Button) findViewById(R.id.btn_cancel);
		DialogHelpOkListener okListener = new DialogHelpOkListener(
				DialogActivity.this, edit_word);
		DialogHelpCancelListener cancelListener = new DialogHelpCancelListener(
				DialogActivity.this);
		button_ok.setOnClickListener(okListener);
		button_cancel.setOnClickListener(cancelListener);
	}

	/** 回傳對話框輸入的內容並結束；全部欄位為空時視為取消 */
	void finishWithResult(int dialogType) {
		try {
			// The argument, not the static dialogType field, picks the result, so callers must
			// pass their own form's type.
			int dType = dialogType;
			Intent resultIntent = new Intent();
			Bundle b = new Bundle();
			// Example: a book form with all three fields empty becomes type 9 and returns
			// RESULT_CANCELED with no data, even though OK was pressed.
			if (inputOne.length() == 0 && inputTwo.length() == 0
					&& inputThree.length() == 0 && inputFour.length() == 0) {
				dType = 9;
			}
			// A type outside 2 to 9 matches no case and sets no result, yet finish still runs, so
			// the caller sees RESULT_CANCELED.
			switch (dType) {
			case 9: // dialog 取消
				setResult(RESULT_CANCELED);
				break;
			case 2: // login
				// The caller has to read these two keys exactly as written.
				b.putString("1qaz", inputOne);
				b.putString("2wsx", inputTwo);
				resultIntent.putExtras(b);
				// Registration runs before setResult and finish. A device without push messages
				// throws here, and the login goes on without them.
				try {
					registerDevice(inputOne);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK, resultIntent);
				break;
			case 3: // book
				b.putString("bookname", inputOne);
				b.putString("author", inputTwo);
				b.putString("publisher", inputThree);
				resultIntent.putExtras(b);
				setResult(RESULT_OK, resultIntent);
				break;
			case 4: // stock
				b.putString("name", inputOne);
				b.putString("s_no", inputTwo);
				b.putString("subject", inputThree);
				resultIntent.putExtras(b);
				setResult(RESULT_OK, resultIntent);
				break;
			case 5: // dict
				b.putString("word", inputOne);
				resultIntent.putExtras(b);
				setResult(RESULT_OK, resultIntent);
				break;
			case 6: // massage
				b.putString("line", inputOne);
				b.putString("point", inputTwo);
				b.putString("area", inputThree);
				// Type 6 is the only form that returns a fourth value.
				b.putString("point_no", inputFour);
				resultIntent.putExtras(b);
				setResult(RESULT_OK, resultIntent);
				break;
			case 7: // gps
				b.putString("word", inputOne);
				resultIntent.putExtras(b);
				setResult(RESULT_OK, resultIntent);
				break;
			case 8: // helpmesee
				b.putString("word", inputOne);
				resultIntent.putExtras(b);
				setResult(RESULT_OK, resultIntent);
				break;
			}
			// finish runs after every case, so the result set above is the one delivered.
			finish();
		} catch (Exception e) {
			// Reached only if a step above throws; finish is skipped, so the activity stays open.
			Toast.makeText(this, "無法啟動ReadFile", Toast.LENGTH_LONG).show();
		}
	}

	private void registerDevice(String memberId) {
		// These calls throw when the device or the manifest does not support GCM. finishWithResult
		// catches the exception and logs in without push messages.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		if (GCMRegistrar.isRegistered(this)) {
			Log.d("info", GCMRegistrar.getRegistrationId(this));
		}
		// An empty id means no registration yet. register only starts the request and the id
		// arrives later, so the log right after is typically still empty and memberId is not sent
		// on this pass.
		String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			Log.d("info", GCMRegistrar.getRegistrationId(this));
		} else {
			Log.d("info", "already registered as " + regId);
			//已註冊時，在背景將使用者與regId送出
			if(memberId != null && memberId.length() > 1) {
				GcmRegisterTask gcmRegisterRunnable = 
						new GcmRegisterTask(DialogActivity.this, memberId, regId);
				// Runs on a new thread so finishWithResult can go on to setResult and finish
				// without waiting for the network.
				new Thread(gcmRegisterRunnable).start();
			}
		}
	}
}
