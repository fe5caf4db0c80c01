/*
 * Lists query types from a string-array resource, with pinch-zoom and a click listener that
 * receives this activity. parseTypeXml downloads XML through RouteXmlHandler and flattens it into
 * typeNames, subCodes, subNames, subCounts, typeCount and maxSubCount. It sets typeState to 0 on
 * success or hasFailed on an exception, and it blocks on network reads. A child result with
 * GO_HOME set, or the single menu item, leaves the screen.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.galvonex.batol.xml.RouteInfo;
import com.galvonex.batol.xml.RouteItem;
import com.galvonex.batol.xml.RouteXmlHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class BusMainTaipeiActivity extends Activity{
	ListView listView;
	int selectedIndex = -1;	//紀錄使用者選到的index
	int selectedSubIndex = -1;	//紀錄使用者選到的subIndex
	
	TaipeiPollThread typeLoader = null;

	final String indexKey = "ARRAY_INDEX";
	final String codeKey = "ARRAYCODE_INDEX";
	final String nameKey = "ARRAYNAME_INDEX";
	
	//讀取中對話框
	ProgressDialog progressDialog = null;
	//程序狀態
	int typeState = -1;	//-1:初始 0:完成
	
	//STATE
	boolean isLoading = false;
	boolean isReady = false;
	/**
	 * Set only in parseTypeXml's catch; nothing in this class clears it, so it stays true after a
	 * later successful load.
	 */
	boolean hasFailed = false;

	//資料陣列
	String[] typeNames;
	/**
	 * Row i holds the entries under typeNames[i]; only the first subCounts[i] slots are filled,
	 * and the rest stay null.
	 */
	String[][] subNames;
	String[][] subCodes;
	int typeCount = 0;
	int[] subCounts;
	int maxSubCount = 0;
	
	//要query的類別
	String pendingCategory = "";
	
	//路線/站牌URL
	String queryUrlPrefix = "http://203.0.113.10/~transit/queryroute.php?city=tp&category=";
	String eBusUrl = "http://e-bus.tpc.gov.tw/pda/";
	String cityUrl = "http://203.0.113.10/~transit/queryroute.php?city=tc";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//給個標題
		this.setTitle("選擇查詢類別");
		
		//使用xml生成view
		setContentView(R.layout.busquerytype);
		// bindViews must run first so setupTypeList has a listView to configure.
		bindViews();
		setupTypeList();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		listView.invalidateViews();
	}
	
	/** 接收子Activity的回傳結果 */
	  @Override
	  protected void onActivityResult(final int requestCode,
	                                  final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Boolean Finish_Fla = false;
	    // check if it is response from the right activity
	    if (resultCode == Activity.RESULT_OK && requestCode == 0) {
	      Bundle extras = data.getExtras();
	      Finish_Fla = extras.getBoolean("GO_HOME");
	      if(Finish_Fla){
	    	  finish();
	      }
	    }
	  }
	/**
	 * 從資源取得查詢類別選單並設定列表
	 */
	private void setupTypeList(){
		List<String> listData = Arrays.asList(getResources().getStringArray(R.array.busquerytype_sa));
		
		StringListAdapter listAdapter = new StringListAdapter(BusMainTaipeiActivity.this,R.layout.mylist, listData);
		listView.setAdapter(listAdapter);
		
		//縮放功能
		listView.setOnTouchListener(new PinchZoomListener());
		listView.setOnItemClickListener(new TaipeiItemClickListener(this));
		
	}
	

	private void bindViews(){
		listView = (ListView) findViewById(R.id.busquerytype_list);
	}
	
	/**
	 *	路線分析
	 */
	final void parseTypeXml(String typeUrl){
		try {
			//取得xml資料，並將其解析
			int subCnt = 0;
			// Reset before downloading, so after a failure they may not match typeNames.length.
			typeCount = 0;
			maxSubCount = 0;
			List<RouteInfo> routeInfos = new ArrayList<RouteInfo>();
			List<RouteItem> routeItems = new ArrayList<RouteItem>();

			final String url = typeUrl;
			InputStream is = new URL(url).openStream();
			SAXParserFactory factory = SAXParserFactory.newInstance();
		    SAXParser saxParser = factory.newSAXParser();
		    RouteXmlHandler routeXmlHandler = new RouteXmlHandler();
		    saxParser.parse(is,routeXmlHandler);
		    is.close();
		    
		    //若解析出來的errorMsg為OK，則繼續傳回資料
		    if(routeXmlHandler.getErrorMsg().getMessage().equals("OK")){
		    	routeItems = routeXmlHandler.getRouteItems();
		    	routeInfos = routeXmlHandler.getRouteInfos();
		    	typeCount = routeItems.size();
		    	for(int i=0; i<typeCount; i++){
		    		int tmpVal = Integer.parseInt(routeItems.get(i).getCount());
		    		if(maxSubCount < tmpVal)
		    			maxSubCount = tmpVal;
		    	}
		    	//建立資料結構
				typeNames = new String[typeCount];
				subCodes = new String[typeCount][maxSubCount];
				subNames = new String[typeCount][maxSubCount];
				subCounts = new int[typeCount];
				for(int i=0; i<typeCount; i++){
					typeNames[i] = routeItems.get(i).getName();
					subCounts[i] = Integer.parseInt(routeItems.get(i).getCount());
					for(int j=0; j<subCounts[i]; j++){
						// routeInfos is a flat list, and subCnt walks it across all types. With
						// counts 3 and 1, infos 0-2 fill row 0 and info 3 fills row 1.
						subCodes[i][j] = routeInfos.get(subCnt++).getCode();
						subNames[i][j] = routeInfos.get(subCnt-1).getName();		
					}
				}
				typeState = 0;
		    }			
		} catch (Exception e) {
			// Bad counts, a short routeInfos or network errors all land here, possibly after the
			// arrays were already replaced.
			hasFailed = true;
			e.printStackTrace();
		}
	}

	
	/**
	 * 設定選單選項
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		super.onPrepareOptionsMenu(menu);
		menu.removeItem(0);
		// Runs before each menu display; removing first stops item 0 from piling up.
		menu.removeItem(1);
		menu.add (0,0,0,"回主選單") ;
		return true;
	}

	/**
	 * 選單選項動作
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 0:
			// Ends the whole process rather than just this activity.
			System.exit(0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
