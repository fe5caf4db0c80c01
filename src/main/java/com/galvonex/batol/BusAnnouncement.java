/*
 * Shows a list menu of bus announcement categories, and fetches a web resource into the same list
 * when asked. openUrl downloads the address with GET, splits each UTF-8 line on ';', turns HTML
 * into plain text and shows the pieces. isMainMenu tracks which list is showing, so the back key
 * returns to the menu from a result list.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusAnnouncement extends Activity {

	/**
	 * Stays null except while openUrl is running.
	 */
	private HttpURLConnection  conn = null ; 
	//List Menu
	List<String> list = Arrays.asList("1 「北市公車」緊急公告", 
									  "2 「北市公車」交通管制",
									  "3 「北市公車」一般宣導",
									  "4 台北市公車資料來源：臺北市政府交通局",
									  "# 回主選單");
	boolean isMainMenu = false;

	/**
	 * Returns 0 on success and 1 when the address is malformed or any I/O step fails; on failure
	 * the list keeps its current content.
	 */
	final int openUrl(String param) {		
		int nRtn = 0 ;
		
		Log.d("DEBUG", param);
		
		List<String> slist = new ArrayList<String>();
		String urlStr = param ; 
		try {
			URL url = new URL(urlStr) ; 
			conn = (HttpURLConnection)url.openConnection() ; 
			conn.setReadTimeout(10000) ; 
			conn.setConnectTimeout(15000) ; 
			conn.setRequestMethod("GET") ;
			conn.setRequestProperty("accept", "*/*") ; //接收任何類型的資料
			
			conn.setDoInput(true) ; //設定輸入
			
			conn.connect() ;
			
			InputStream is = conn.getInputStream() ;
			
			String strGet = "" ; 
			BufferedReader br = null ; 
			br = new BufferedReader(new InputStreamReader(is, "utf-8"));
			while((strGet = br.readLine()) != null) {
				Log.d("DEBUG", strGet);
				// Each ';'-separated piece becomes its own list row.
				String[] arr = strGet.split(";") ; 
				for(String s:arr) {
					// Html.fromHtml removes tags and decodes entities, so only the visible text is
					// shown.
					slist.add(Html.fromHtml(s).toString());
				}
			}
			//Refresh Listview
			isMainMenu = false;
			ListView listview =(ListView)findViewById(R.id.main_list);			
			StringListAdapter adapter;
			adapter = new StringListAdapter(this, R.layout.mylist, slist);
			listview.setAdapter(adapter);
			listview.setOnTouchListener(new PinchZoomListener());			
			
			is.close() ; 
			conn.disconnect() ; 
			conn = null ; 
		} catch(MalformedURLException mue) {
			if (conn != null)
				conn.disconnect() ; 
			conn = null ; 
			nRtn = 1 ;
		} catch(IOException ioe) {
			if (conn != null)
				conn.disconnect() ; 
			conn = null ; 
			nRtn = 1 ;
		}		
		return nRtn ; 
	}
	
	/**
	 * Sets isMainMenu and installs the item click listener on the menu list.
	 */
	private void showMainMenu() {
		isMainMenu = true;
		ListView listview =(ListView)findViewById(R.id.main_list);
		StringListAdapter adapter;
		adapter = new StringListAdapter(this, R.layout.mylist, list);
		listview.setAdapter(adapter);
		listview.setOnTouchListener(new PinchZoomListener());
		listview.setOnItemClickListener(new AnnouncementItemClickListener(this));		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlist);
		if (android.os.Build.VERSION.SDK_INT > 9) {
		    // permitAll lets openUrl do network I/O on the UI thread.
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		
		showMainMenu();		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back from a result list shows the menu again instead of leaving the activity.
		if ((keyCode==KeyEvent.KEYCODE_BACK) && (isMainMenu==false)){
			showMainMenu();			
		}
		else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
