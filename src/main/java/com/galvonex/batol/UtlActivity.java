/*
 * Shows an eight-entry utility menu whose clicks go to UtlMenuClickListener. The build methods
 * each set infoText, write it to a fixed temporary file through writeInfoFile and open
 * BookActivity on that file from its start. showBatteryInfo registers a receiver for battery
 * changes, showMessage pops a one-button dialog, and clearPreferences removes two stored keys.
 * onCreate must run first because it sets the file path the build methods rely on.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UtlActivity extends Activity {
		
    private TextView batteryText;
    /**
     * Arrays.asList gives a fixed-size list, and this order is the order shown to the user.
     */
    List<String> menuEntries = Arrays.asList(new String[] {"1 現在時間", "2 今天日期", "3 電池電量", "4 關於本軟體", "5 預設大字體", "6 預設小字體", "7 登出", "# 回主選單"});
    /** 存放本功能的輸出檔的絕對路徑， */
    private String tempFilePath;
    
    private void setupList()
    {
    	ListView lv = (ListView) this.findViewById(R.id.main_list);
        
        StringListAdapter listAdapter = new StringListAdapter(this, R.layout.mylist, menuEntries);
        lv.setAdapter(listAdapter);
        lv.setOnTouchListener(new PinchZoomListener());
        lv.setOnItemClickListener(new UtlMenuClickListener(this));
    }
    
    final void showMessage(String title, String msg)
    {
    	AlertDialog dlg
    		= new AlertDialog.Builder(this)
    			.setTitle(title)
    			.setMessage(msg)
    			.setNegativeButton("確認", new NoOpDialogListener(this))
    			.show();
    }
    
    final void clearPreferences()
    {
    	SharedPreferences pref = getSharedPreferences("elib.ini", MODE_PRIVATE);
        SharedPreferences.Editor edt = pref.edit();
        // Only these two keys are removed; other entries in "elib.ini" stay, and commit writes the
        // change synchronously.
        edt.remove("1qaz");
    	edt.remove("2wsx");
    	edt.commit();
    }
    
    /** 將產生的文字寫入檔案 */
	final void writeInfoFile()
	{
		// FileWriter overwrites the file, so each build method replaces the previous text. The file
		// is closed even when a write fails.
		try (FileWriter fw = new FileWriter(this.tempFilePath);
				BufferedWriter bw = new BufferedWriter(fw)) {
	
			// The three header bytes are decoded as UTF-8 and written ahead of the text, which is
			// then wrapped in blank CRLF lines on both sides.
			byte header[] = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
			bw.write(new String(header, "UTF-8"));
			
			bw.write("\r\n\r\n");
			bw.write(this.infoText);
			bw.write("\r\n\r\n");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/** 透過Intent 開啟BookActivity */
	final void openBookActivity()
	{
		try {
			Intent intent = new Intent();
			intent.setClass(this, BookActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("FileName", this.tempFilePath);
			// Position 0 opens the new text at its start; any exception while starting is ignored.
			bundle.putInt("BookmarkPos", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		} catch (Exception ex) {
		}
	}
	
	/** 儲存本軟體的說明接下來要被語音合成的文字字串 */
    String infoText;
    final void buildAppInfo() {
    
		// Kept if the package lookup fails, so the text still names a version.
		String version = "0.00";
		
    	PackageManager pm = getPackageManager();
    	PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
    	infoText = "語音隨身助理";
    	
        infoText += (version + "版。\r\n");
        infoText += "研發單位：示範軟體工作室、示範通訊實驗室。\r\n";
        infoText += "推廣單位：示範推廣聯盟、示範公益團體。\r\n";
    	infoText += "台北市公車資料來源：臺北市政府交通局\r\n";

    	writeInfoFile();
    	openBookActivity();
    }
    
    final void buildTimeInfo()
    {
    	// 裝置即時之系統時間
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
    	// Formatted in the default time zone on a 24-hour clock.
    	infoText = "現在時間："+simpleDateFormat.format(new Date(System.currentTimeMillis()))+"。\r\n";
    	
    	writeInfoFile();
    	openBookActivity();
    }
    
    final void buildDateInfo()
    {
    	// 裝置即時之系統日期
    	Date now = new Date();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日 星期E");
    	
    	DateFormatSymbols dfs = sdf.getDateFormatSymbols();
    	// Index 0 stays empty because Calendar weekdays run from 1 for Sunday to 7, so a Monday
    	// renders through the E pattern as 星期一.
    	dfs.setShortWeekdays(new String[] {"","日","一","二","三","四","五","六"});
    	sdf.setDateFormatSymbols(dfs);
    	
    	infoText = "今天日期：\r\n" + sdf.format(now)+ "。\r\n";    	
    	
    	writeInfoFile();
    	openBookActivity();
   }
    
    private BroadcastReceiver batteryReceiver = new BatteryInfoReceiver(this);
    
    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
     * state to batteryReceiver straight away.
     */
    final void showBatteryInfo() {
    	// 取得顯示電池電量資訊元件
    	batteryText = (TextView) this.findViewById(R.id.textViewBatteryInfo);
    	
    	// 註冊監聽電池狀態變動
        registerReceiver(
        		batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
    
    private int maxBytes = 1 * 1024 * 1024;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlist);
		
		this.infoText = new String();
		// Both writeInfoFile and openBookActivity use this path, so the file just written is the
		// one BookActivity opens.
		this.tempFilePath = new String("/sdcard/bmp/elib_tmp.txt");
		
		setupList();
	}
	
}
