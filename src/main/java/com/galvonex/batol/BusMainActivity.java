/*
 * Lists area names from a string-array resource and downloads route or stop data into shared
 * fields. loadAreaTwo scrapes an HTML page line by line, while parseRouteXml and loadAreaThree
 * parse XML through RouteXmlHandler. All three reset areaCount and maxSubCount, then rebuild
 * categories, subCodes, subNames and subCounts, so whichever ran last owns those arrays. Each
 * loader sets its own status field to 0 only on success, so test that field before reading the
 * arrays. The loaders block on network reads.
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 公車查詢之縣市選單Activity。<br>
 * 列示縣市選單，並可下載解析遠端的路線/站牌資料。
 */
public class BusMainActivity extends Activity{
	ListView listView;
	
	CategoryLoadAreaOneThread areaOneThread = null;
	CategoryLoadAreaTwoThread areaTwoThread = null;
	CategoryLoadAreaThreeThread areaThreeThread = null;

	final String indexKey = "ARRAY_INDEX";
	final String codeKey = "ARRAYCODE_INDEX";
	final String nameKey = "ARRAYNAME_INDEX";
	
	//讀取中對話框
	ProgressDialog loadingDialog = null;
	//程序狀態
	int areaState = -1;	//-1:初始 0:完成
	/**
	 * Set to 0 only by loadAreaTwo after the whole page is copied, as areaThreeStatus is by
	 * loadAreaThree and areaState by parseRouteXml; nothing sets them back to -1.
	 */
	int areaTwoStatus = -1;
	int areaThreeStatus = -1;
	
	//STATE
	boolean failed = false;
	boolean busy = false;
	boolean ready = false;

	//資料陣列
	String[] categories;
	/**
	 * Row i holds the codes or names under categories[i]; rows are maxSubCount long, and entries
	 * past subCounts[i] stay null.
	 */
	String[][] subNames;
	String[][] subCodes;
	int areaCount = 0;
	int[] subCounts;
	int maxSubCount = 0;
	
	//路線/站牌URL
	String queryUrl = "http://203.0.113.10/~transit/queryroute.php?city=tp&category=name";
	String areaTwoUrl = "http://e-bus.tpc.gov.tw/pda/";
	String areaThreeUrl = "http://203.0.113.10/~transit/queryroute.php?city=tc";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//給個標題
		this.setTitle("選擇查詢縣市");
		
		//使用xml生成view
		setContentView(R.layout.busmainlist);
		// bindViews must run first, since setupAreaList sets the adapter and listeners on
		// listView.
		bindViews();
		setupAreaList();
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
	 * 從資源取得縣市選單並設定列表
	 */
	private void setupAreaList(){
		List<String> listData = Arrays.asList(getResources().getStringArray(R.array.busarea_sa));
		
		StringListAdapter listAdapter = new StringListAdapter(BusMainActivity.this,
				R.layout.mylist, listData);
		listView.setAdapter(listAdapter);
		
		//縮放功能
		listView.setOnTouchListener(new PinchZoomListener());
		listView.setOnItemClickListener(new MainMenuItemClickListener(this));
		
	}
	
	private void bindViews(){
		listView = (ListView) findViewById(R.id.busmain_list);
	}
	
	/**
	 *	開始提取網路資料
	 *	解析HTML格式與然後將資料轉為Array
	 */
	final void loadAreaTwo(String areaUrl){
		//設定前置相關
        URL url = null;
        HttpURLConnection con = null;
        
        //開始下載資料
        try {
			url = new URL(areaUrl);
			con = (HttpURLConnection) url.openConnection();
			// Timeouts are in milliseconds; exceeding either throws an IOException, which marks
			// failed.
			con.setReadTimeout(10000);
			con.setConnectTimeout(15000);
			con.setRequestMethod("GET");
			con.setRequestProperty("accept", "*/*");
			con.setDoInput(true);
			// getResponseCode already connects and sends the request, so the following connect has
			// no further effect; the status is not checked, but an error status makes
			// getInputStream throw an IOException.
			con.getResponseCode();
			con.connect();
			
			//暫存資料空間
			String data;
			InputStream inputstream = con.getInputStream();
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputstream,"utf-8"));
			// Room for 20 areas, grown by 20 when a page lists more, and 1024 sub-areas per area.
			// Going past the sub-area limit throws ArrayIndexOutOfBoundsException, which neither
			// catch below handles.
			String tmpAreaNames [] = new String[20];
			int tmpSubCounts [] = new int[20];
			String [][] tmpSubCodes = new String[20][1024];
			String [][] tmpSubNames = new String[20][1024];
			areaCount = 0;
			maxSubCount = 0;
			int subCnt = 0;
			// Two-state scan: outside a select it waits for a line with the blank-value option
			// that names an area; inside, it waits for the next line of single-quoted options that
			// lists that area's sub-areas.
			boolean inSelect = false;
			
			//分析回傳路線資料
			while(true){
				data = bufReader.readLine();
				//如果資料完畢則跳出
				if (data == null) {
					break;
				}
				//拉出路線和路線代號
				if(!inSelect){
					if(data.indexOf("<option value=\"\">") != -1){
						inSelect = true;
						if (areaCount == tmpAreaNames.length) {
							tmpAreaNames = Arrays.copyOf(tmpAreaNames, areaCount + 20);
							tmpSubCounts = Arrays.copyOf(tmpSubCounts, areaCount + 20);
							tmpSubCodes = Arrays.copyOf(tmpSubCodes, areaCount + 20);
							tmpSubNames = Arrays.copyOf(tmpSubNames, areaCount + 20);
							for (int i = areaCount; i < areaCount + 20; i++) {
								tmpSubCodes[i] = new String[1024];
								tmpSubNames[i] = new String[1024];
							}
						}
						//資料的第二位元為縣市  格式<option value=\"\">某某縣市</option>
						String lineItems [] = data.replace("<option value=\"\">", ",")
											   .replace("</option>", "").split(",");
						// Example: <option value="">North</option> becomes ",North", which splits
						// to ["", "North"], so index 1 is the name.
						tmpAreaNames [areaCount] = lineItems [1];
					}
				}else{
					//開始取縣市的smallArea
					if(data.indexOf("<option value='")!= -1){
						// Example: <option value='A1'>X</option><option
						// value='B2'>Y</option></select> becomes ",A1,X,B2,Y", which splits to
						// ["", "A1", "X", "B2", "Y"]; the loop below then takes the pairs (A1, X)
						// and (B2, Y).
						String lineItems [] = data.replace("<option value='", ",")
							   .replace("'>", ",")
							   .replace("</option>", "")
							   .replace("</select>", "")
							   .split(",");
						//拆開後的每兩個為一組 裡面有區域名和代號
						subCnt = 0;
						for(int i = 1; i< lineItems.length; i += 2){
							tmpSubCodes[areaCount][subCnt] = lineItems[i];
							tmpSubNames[areaCount][subCnt] = lineItems[i+1];
							subCnt++;
						}
						// areaCount advances only here, and header lines seen while inSelect are
						// skipped, so each stored name pairs with the first sub-area line after
						// it.
						tmpSubCounts [areaCount++] = subCnt;
						if(maxSubCount < subCnt) maxSubCount = subCnt;
						inSelect = false;
					}else{
						continue;
					}
				}
			}
			// Copies into arrays sized to the real counts, so callers can use categories.length as
			// areaCount.
			categories = new String[areaCount];
			subCodes = new String[areaCount][maxSubCount];
			subNames = new String[areaCount][maxSubCount];
			subCounts = new int[areaCount];
			for(int i=0; i<areaCount; i++){
				categories[i] = tmpAreaNames[i];
				subCounts[i] = tmpSubCounts[i];
				for(int j=0; j<subCounts[i]; j++){
					subCodes[i][j] = tmpSubCodes[i][j];
					subNames[i][j] = tmpSubNames[i][j];
				}
			}
			inputstream.close();
			// Set only after the copy finishes, so a status of 0 means categories and the sub
			// arrays hold this page's data.
			areaTwoStatus = 0;
		}
        
        catch(MalformedURLException e){
			// The output arrays are replaced only after the read loop, so on failure they keep
			// earlier data while areaCount and maxSubCount may have changed.
			failed = true;
		} catch (IOException e) {
			failed = true;
			e.printStackTrace();
		}
    
	}

	/**
	 *	路線分析
	 */
	final void parseRouteXml(String routeUrl){
		try {
			//取得xml資料，並將其解析
			int subCnt = 0;
			areaCount = 0;
			maxSubCount = 0;
			List<RouteInfo> routeInfos = new ArrayList<RouteInfo>();
			List<RouteItem> routeItems = new ArrayList<RouteItem>();

			final String url = routeUrl;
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
		    	areaCount = routeItems.size();
		    	for(int i=0; i<areaCount; i++){
		    		int tmpVal = Integer.parseInt(routeItems.get(i).getCount());
		    		if(maxSubCount < tmpVal)
		    			maxSubCount = tmpVal;
		    	}
				categories = new String[areaCount];
				subCodes = new String[areaCount][maxSubCount];
				subNames = new String[areaCount][maxSubCount];
				subCounts = new int[areaCount];
				for(int i=0; i<areaCount; i++){
					categories[i] = routeItems.get(i).getName();
					subCounts[i] = Integer.parseInt(routeItems.get(i).getCount());
					for(int j=0; j<subCounts[i]; j++){
						// routeInfos is one flat list of every item's entries in order, and subCnt
						// walks it across all items. Example: counts 2 and 3 put infos 0-1 in row
						// 0 and infos 2-4 in row 1. If the counts add up to more than the infos,
						// get throws and the catch below runs.
						subCodes[i][j] = routeInfos.get(subCnt++).getCode();
						subNames[i][j] = routeInfos.get(subCnt-1).getName();
					}
					
				}
				areaState = 0;
		    }			
		} catch (Exception e) {
			ready = false;
			e.printStackTrace();
		}
	}
	
	/**
	 *	站牌分析
	 */
	final void loadAreaThree(String stopUrl){
		// Repeats parseRouteXml step for step on stopUrl, writing the same shared arrays, but
		// marks success in areaThreeStatus instead of areaState.
		try {
			//取得xml資料，並將其解析
			int subCnt = 0;
			areaCount = 0;
			maxSubCount = 0;
			List<RouteInfo> routeInfos = new ArrayList<RouteInfo>();
			List<RouteItem> routeItems = new ArrayList<RouteItem>();

			final String url = stopUrl;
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
		    	areaCount = routeItems.size();
		    	for(int i=0; i<areaCount; i++){
		    		int tmpVal = Integer.parseInt(routeItems.get(i).getCount());
		    		if(maxSubCount < tmpVal)
		    			maxSubCount = tmpVal;
		    	}
				categories = new String[areaCount];
				subCodes = new String[areaCount][maxSubCount];
				subNames = new String[areaCount][maxSubCount];
				subCounts = new int[areaCount];
				for(int i=0; i<areaCount; i++){
					categories[i] = routeItems.get(i).getName();
					subCounts[i] = Integer.parseInt(routeItems.get(i).getCount());
					for(int j=0; j<subCounts[i]; j++){
						subCodes[i][j] = routeInfos.get(subCnt++).getCode();
						subNames[i][j] = routeInfos.get(subCnt-1).getName();
					}
				}
				areaThreeStatus = 0;
		    }			
		} catch (Exception e) {
			ready = false;
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 設定選單選項
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		super.onPrepareOptionsMenu(menu);
		// This callback runs before each menu display, so removing ids 0 and 1 first keeps item 0
		// from being added twice; removing an absent id does nothing.
		menu.removeItem(0);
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
			// System.exit ends the whole process, not only this activity.
			System.exit(0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
