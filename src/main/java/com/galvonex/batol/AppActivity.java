/*
 * Shows a four-entry menu list whose rows come from StringListAdapter with the mylist row layout,
 * routes touches on the list to PinchZoomListener and item clicks to ItemClickHandler, which
 * receives this activity. Dialog ids 1 and 2 build alert dialogs with one OK button, and onResume
 * redraws the list rows.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AppActivity extends Activity {
	
	List<String> menuItems = Arrays.asList("1 \u64A5\u865F", "2 \u9B27\u9418", "3 \u81C9\u66F8", "4 Talkback");
	String talkbackPackage = "com.google.android.marvin.talkback";
	String preferencesPackage = "com.marvin.preferences";
	
	/**
	 * A package counts as installed when its private data directory exists under /data/data, so
	 * the answer rests only on that directory being present and visible to this app.
	 */
	final boolean isPackageInstalled(String packageName)
	{
		File pkg = new File("/data/data/" + packageName);
		return pkg.exists();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlist);
		
		ListView mainList = (ListView)findViewById(R.id.main_list);
		mainList.setAdapter(new StringListAdapter(this, R.layout.mylist, menuItems));
		mainList.setOnTouchListener(new PinchZoomListener());
		mainList.setOnItemClickListener(new ItemClickHandler(this));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    // Any id other than 1 or 2 leaves dialog null, so no dialog is created for it.
	    switch(id) {
	    case 1:
	    	dialog = new AlertDialog.Builder(this)
	    		.setMessage(R.string.alert_dialog_tb_installed_message)
	    		.setPositiveButton(R.string.alert_dialog_ok, new AppDialogListener(this))
	    		.create();
	    	break;
	    case 2:
	    	dialog = new AlertDialog.Builder(this)
	    		.setMessage(R.string.alert_dialog_acc_installed_message)
	    		.setPositiveButton(R.string.alert_dialog_ok, new EmptyDialogListener(this))
	    		.create();
	    	break;

	    default:
	    	break;
	    }
	    return dialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ListView mainList = (ListView)findViewById(R.id.main_list);
		// Invalidating every visible row makes the adapter rebuild them each time the activity
		// comes back to the front.
		mainList.invalidateViews();
	}
	
}
