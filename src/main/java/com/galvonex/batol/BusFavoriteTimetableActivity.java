/*
 * Shows live arrival estimates for one favorite bus route as a list, with a forward and a backward
 * direction. onCreate reads the route from the launching Intent and shows a placeholder row. It
 * then calls startQuery and startRefresh, which URL-encode the route id onto a base address picked
 * by areaType, store it in currentUrl and start worker threads that receive this activity. The
 * three read methods fetch a page or XML feed and rebuild forwardItems, backwardItems, the stop id
 * and name lists and routeTitles. They set xmlStatus to 0 on success and set dataReady once their
 * attempt ends, even after a caught error, which gates list clicks. Favorites are kept as seven
 * parallel lists that refreshSaved loads from, and persistFavorites writes to, a comma-separated
 * file on external storage.
 */
package com.galvonex.batol;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.galvonex.batol.xml.BusXmlHandler;
import com.galvonex.batol.xml.RouteInfo;
import com.galvonex.batol.xml.StopEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class BusFavoriteTimetableActivity extends ListActivity
							{	
	/**
	 * Number of favorite rows read by refreshSaved; persistFavorites writes entries 0 to
	 * favoriteCount-1 of the seven fav lists, so it must not exceed their size.
	 */
	int favoriteCount;
	/**
	 * Rows handed to the list: index 0 is the row that leads back to the favorites list, then one
	 * "n. stop,status" row per stop; backwardItems has the same shape.
	 */
	ArrayList<String> forwardItems;		// 本站、去程公車
	ArrayList<String> backwardItems;		// 本站、回程公車
	/**
	 * Staging rows for readNewTaipeiHtml, built line by line and trimmed before being copied into
	 * forwardItems; backwardLines plays the same part for the other direction.
	 */
	private ArrayList<String> forwardLines;		// 本站、去程公車
	private ArrayList<String> backwardLines;		// 本站、回程公車
	ArrayList<String> emptyMessages;
	        
    Vibrator vibrator;
    private SoundPool soundPool;
    private int soundId;

    /**
     * Parallel to the stop rows without the header, so list row r matches index r-1 here;
     * readNewTaipeiHtml fills both ids and names with the stop name cell.
     */
    ArrayList<String> forwardStopIds;
    ArrayList<String> forwardStopNames;
    ArrayList<String> backwardStopIds;
    ArrayList<String> backwardStopNames;
   	
    String cityName;	// 城市(中文)
    private int areaType;	// 城市代碼
    /**
     * Holds the KEY_S_ROUTEID extra; startQuery and startRefresh receive it and encode it into the
     * query URL.
     */
    String directionName;
    String routeName;
    int viewMode;
    String routeTag;
    public String spacer = new String("    ");
    boolean returning = false;
    int position;
    int selectedIndex;
    int stopIndex0;
    int stopIndex1;
    int remindMinutes;
    int remindChoice;
    String remindTitle;
    /**
     * Two entries filled by the readers: [0] for the forward direction, [1] for the backward
     * direction.
     */
    String [] routeTitles;
    AlertDialog.Builder remindDialog;
    AlertDialog.Builder menuBuilder;
    int requestCount = 0;

    TimetableQueryThread queryThread = null;
    TimetableRetryThread retryThread = null;
    TimetableReloadThread reloadThread = null;
    TimetableNewTaipeiRefreshThread newTaipeiRefreshThread = null;
    TimetableTaipeiRefreshThread taipeiRefreshThread = null;
    TimetableTaichungRefreshThread taichungRefreshThread = null;
    ProgressDialog progressDialog = null;    	    // 等待 dialog
    Toast toast = null;

    ArrayList<String> favAreas,favRouteIds,favRouteNames,favDestinations,favStopIds,favStopNames,favTimes;

    /**
     * Base addresses picked by areaType (1 uses taipeiUrl, 2 eBusUrl, 3 taichungUrl); the
     * URL-encoded route id is appended directly to the end.
     */
    String eBusUrl ="http://e-bus.tpc.gov.tw/pda/online.php?rid=";
    String taipeiUrl = "http://203.0.113.10/~busquery/queryestimatetime.php?city=tp&routeid=";
    String pdaUrl = "http://pda.5284.com.tw/MQS/businfo2.jsp?routenam=";
    String taichungUrl = "http://203.0.113.10/~busquery/queryestimatetime.php?city=tc&routeid=";
    /**
     * Set by startQuery and then by startRefresh in onCreate; both build the same string for a
     * given areaType and route, so the second assignment leaves it unchanged.
     */
    String currentUrl = "";

	/**
	 * Only the read methods change it, setting 0 after a complete pass; a failed fetch leaves the
	 * earlier value.
	 */
	int xmlStatus = -1;		// -1 表示未知，0 表示查詢成功

    /**
     * Set at the end of each read method whether or not it succeeded, and checked by
     * onListItemClick before any row reacts.
     */
    boolean dataReady = false;
    
	private int retryCounter = 0;
	private int timeoutCounter = 0;
	private int tabCounter = 0;
    private int tabLimit = 0;
    private boolean paused = false;
    /**
     * Set just before leaving for BusFavoriteActivity from the back key or the header row.
     */
    boolean exitRequested = false;
    int tick = 0;
    private boolean listLocked = false;
    int skipCount = 0;
    int maxCount = 0;
    int sortMode = 0;
    int sleepMs = 0;

    int visibleCount = 1;
    String statusText = "";
    int scrollOffset = 0;
    int tabIndex = 0;

    boolean fetchSucceeded = false;
    

	/**
	 * Parses the XML feed at url with BusXmlHandler and, when the handler reports status OK,
	 * rebuilds both item lists, the stop lists and routeTitles; any exception is logged and leaves
	 * the lists as far as they got.
	 */
	final void readTaipeiXml (String url)
	{
		Log.d ("BUS","readDataFromTaipeiXML");
		String forwardWaitTime,backwardWaitTime;
		int forwardRemainTime,backwardRemainTime;
		int forwardCountUpdate=0;
		int backwardCountUpdate=0;
        try {
        	InputStream is=new URL(url).openStream();  // S3:取得一個InputStream
        	SAXParserFactory factory = SAXParserFactory.newInstance();         // S4:取得一個SAX Parser factory
        	SAXParser parser = factory.newSAXParser();                         // S5:利用factory取得一個SAX Parser
        	BusXmlHandler handler = new BusXmlHandler();     // S6:產生一個替代原先 DefaultHandler的handler
        	// The whole document is parsed before any list is touched, so a parse failure jumps to
        	// the catch with the previous rows still in place.
        	parser.parse(is, handler);         
        	is.close();
        	
        	List<StopEntry> stopEntries = new ArrayList<StopEntry>();	// 中繼資料
        	RouteInfo routeInfo = new RouteInfo();		// 路線資訊，開頭到結尾，結尾到開頭

        	// 取得 xml 頭資訊
        	if (handler.getResult().getStatus().equals("OK")) {
        		// One stop list holds both directions: the first getGoStopCount entries are
        		// forward stops and the getBackStopCount entries after them are backward stops.
        		stopEntries = handler.getStopList();	// 取得中繼資料
        		routeInfo = handler.getRouteInfo();		// 路線與地點資訊
            	
            	routeTitles = new String [2];
            	routeTitles[0] = routeInfo.getGoDestination();
            	routeTitles[1] = routeInfo.getBackDestination();
            	
            	// Cleared before refilling so repeated reads replace rows; the stop id and name
            	// lists are replaced by new objects instead.
            	forwardItems.clear();
            	backwardItems.clear();
            	forwardCountUpdate = Integer.parseInt(routeInfo.getGoStopCount());
            	forwardStopIds= new ArrayList <String>();
            	forwardStopNames = new ArrayList <String>();
            	// firstTime makes the header row go in once, before the first stop; with a stop
            	// count of 0 no header is added and the list stays empty.
            	int firstTime = 0;
            	for(int j = 0; j<forwardCountUpdate; j++)
            	{
        			// (1) 設置站牌順序
            		if (firstTime==0)
            		{
        				forwardItems.add("返回我的最愛");
        				firstTime = 1;
            		}
            		
    				// (2) 解析預估到站時間
    				forwardWaitTime = stopEntries.get(j).getEstimateTime();
    				
    				// Sentinel estimates map to fixed labels: an empty value and -1 share the
    				// no-estimate label, while -2 and -3 get their own; any other value must parse
    				// as an integer of seconds or the read stops in the catch.
    				if (forwardWaitTime.equals(""))
    				forwardWaitTime = "目前無預估到站資料";
    				else if (forwardWaitTime.equals("-3"))
    				forwardWaitTime = "末班車已過";
    				else if (forwardWaitTime.equals("-2"))
    				forwardWaitTime = "交管不停靠";
    				else if (forwardWaitTime.equals("-1"))
    				forwardWaitTime = "目前無預估到站資料";
    				else
    				{
    					// Seconds become whole minutes by integer division: 125 gives 2 and the
    					// row shows "2分", while 45 gives 0 and the arriving label is shown.
    					forwardRemainTime = Integer.parseInt(forwardWaitTime)/60;
    					if (forwardRemainTime<1)
    					forwardWaitTime = "進站中";
    					else
    					forwardWaitTime = Integer.toString(forwardRemainTime) + "分";
    				}
            		// A non-empty stop status is appended after a comma, so a row reads like "3.
            		// name,2分,status"; an empty status adds nothing.
            		String destText = stopEntries.get(j).getStopStatus();
            		if (destText.length() > 0) {
            			destText = "," + destText;
            		}
            		
            		forwardStopIds.add(stopEntries.get(j).getStopCode());
            		forwardStopNames.add(stopEntries.get(j).getStopName());    		
            		forwardItems.add(
            			Integer.toString(j+1) + ". " +
            			stopEntries.get(j).getStopName() + "," +
            			forwardWaitTime + 
            			destText
            		);
            	}
            	
            	// Backward stops are read at offset forwardCountUpdate: with 10 forward stops,
            	// backward j = 0 reads entry 10 of the shared list.
            	backwardCountUpdate = Integer.parseInt(routeInfo.getBackStopCount());
            	backwardStopIds= new ArrayList <String>();
            	backwardStopNames = new ArrayList <String>();
        			firstTime = 0;
        			for(int j = 0; j<backwardCountUpdate; j++)
        			{
        			    			    			
            			if (firstTime==0) {
            				backwardItems.add("返回我的最愛");
            				firstTime = 1;
            			}
            			
        				// (2) 解析預估到站時間
        				backwardWaitTime = stopEntries.get(forwardCountUpdate+j).getEstimateTime();
    				
        				if (backwardWaitTime.equals(""))
        					backwardWaitTime = "目前無預估到站資料";
        				else if (backwardWaitTime.equals("-3"))
        					backwardWaitTime = "末班車已過";
        				else if (backwardWaitTime.equals("-2"))
        					backwardWaitTime = "交管不停靠";
        				else if (backwardWaitTime.equals("-1"))
        					backwardWaitTime = "目前無預估到站資料";
        				else
        				{
        					backwardRemainTime = Integer.parseInt(backwardWaitTime)/60;
        					if (backwardRemainTime<1)
        						backwardWaitTime = "進站中";
        					else
        						backwardWaitTime = Integer.toString(backwardRemainTime) + "分";
        				}
        				String destText = stopEntries.get(forwardCountUpdate+j).getStopStatus(); 
        				if (destText.length() > 0) {
        					destText = "," + destText;
        				}
        			backwardStopIds.add(stopEntries.get(forwardCountUpdate+j).getStopCode());
        			backwardStopNames.add(stopEntries.get(forwardCountUpdate+j).getStopName());    				
        			backwardItems.add(
        				Integer.toString(j+1) + ". " +
        				stopEntries.get(forwardCountUpdate+j).getStopName() + "," +
        				backwardWaitTime +
        				destText
        				);
        			}
        			// Reached only after both loops finish, so a parse or index error in either
        			// direction leaves xmlStatus unchanged.
        			xmlStatus = 0;
        	}        	
        } catch (Exception e) {
        	Log.d ("BUS",e.toString());
        }
        // Set even after a caught failure so the click handler stops waiting.
        dataReady = true;
	}

	// 以 Internet 取得資料
	final void readNewTaipeiHtml (String s)
	{
		// Reads an HTML table over HTTP line by line, treating each line holding "<tr><td>" as a
		// row with forward stop and status in cells 1 and 2 and backward stop and status in cells
		// 3 and 4.
		Log.d ("BUS","readDataFromInternet");
		InputStream is = null;
		try {
			URL url = new URL(s);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setRequestMethod("GET"); 
			con.setRequestProperty("accept", "*/*") ;
			con.setDoInput(true);
			// getResponseCode sends the GET and waits for the status, so the connection is already
			// open when connect() runs.
			con.getResponseCode();
			con.connect();
			is = con.getInputStream();
			
			String line;
			// Lines are decoded as UTF-8 whatever charset the server declares.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "utf-8"));

			int cmp = -1;
			// Row numbers start at 1 for each direction and grow only when a row is actually
			// added, so skipped lines leave no gap.
			int forwardIndex = 1,backwardIndex = 1;
			
			int forwardInfo = 0;
			int backwardInfo = 0;
			
			// New id and name lists are made on every call, while forwardLines and backwardLines
			// are reused and cleared.
			forwardStopIds= new ArrayList <String>();
        	forwardStopNames = new ArrayList <String>();
        	backwardStopIds= new ArrayList <String> ();
        	backwardStopNames = new ArrayList <String> ();
			
			forwardLines.clear();
			backwardLines.clear();

			while ((line = reader.readLine()) != null) {
				cmp = line.indexOf("<tr><td>");	// is count?
				if (cmp != -1) {
					// Cell boundaries become commas:
					// "<tr><td>A</td><td>3分</td><td>B</td><td>5分</td></tr>" turns into "A,3分,B,5分"
					// and splits into four cells, so a comma inside a cell shifts every later
					// cell.
					String _line = line.replace("</td><td>",",");		
					_line = _line.replace("<tr><td>", "");
					_line = _line.replace("</td></tr>", "");
					String spl[] = _line.split(",");
					
					// String.split drops trailing empty cells, so a line whose only non-empty cell
					// is the first yields one cell and is skipped entirely.
					if (spl.length >= 2) {
						// 去程：站名, 到站資訊
						String listStr = "";
						listStr += spl[0];
						listStr += ",";
						listStr += spl[1];
						if (spl[1].trim().length() < 1) {
						} else 	{
							if (spl[1].indexOf("車") == -1) {
							} else {
							}
						}
							
						// listStr always holds at least the comma, so a trimmed length of 1 means
						// both forward cells were blank and the row is dropped.
						if (listStr.trim().length() != 1) {
							if (forwardInfo == 0) {
								forwardLines.add("返回我的最愛");
								forwardInfo = 1;
							}
							forwardLines.add(Integer.toString(forwardIndex)+". "+listStr);
							forwardStopIds.add(spl[0]);
							forwardStopNames.add(spl[0]);
							forwardIndex = forwardIndex+ 1;
						}
						
						// 回程：站名, 到站資訊
						listStr = "";
						// A third cell alone adds no backward row; both the backward stop and its
						// status cell must be present.
						if (spl.length >= 3) {
							listStr += spl[2];
							listStr += ",";
						}
						if (spl.length >= 4) {
							listStr += spl[3];
							if (spl[3].trim().length() < 1) {
							} else {
								if (spl[3].indexOf("車") == -1) {
								} else {
								}
							}
							if (backwardInfo == 0) {
								backwardLines.add("返回我的最愛");
								backwardInfo = 1;
							}
							backwardLines.add(Integer.toString(backwardIndex)+". "+listStr);
							backwardStopIds.add(spl[2]);
							backwardStopNames.add(spl[2]);
							backwardIndex = backwardIndex + 1;
						}
					}
				}	// cmp != -1

			}	// while
			// Trimming and direction names need a header plus at least one stop in each direction;
			// otherwise the rows are copied as they are and routeTitles keeps its previous value.
			if (forwardLines.size() >= 2 && backwardLines.size() >= 2)
			{
				// 去除尾端站名不完整的列，並以最後一個有效站名作為方向名稱
				String[] firstForward = null;
				int forwardDel = 0;
				// Walks from the last row toward row 1, never checking the header at index 0, and
				// counts trailing rows whose stop name is shorter than two characters; the first
				// row that passes ends the walk.
				for (int i = 1; i < forwardLines.size(); i++)
				{
					// The name is the text before the first comma with the number prefix split
					// off: "5. AB,3分" gives "5. AB" and then {"5", "AB"}.
					firstForward = forwardLines.get(forwardLines.size() - i).split(",")[0].split(". " );
					// Example: a trailing row "9. X,..." has the one-character name "X", so it is
					// counted for removal and the walk moves on to row 8.
					if (firstForward.length > 1 && !firstForward[1].isEmpty() && firstForward[1].length() >= 2)
						break;
					forwardDel++;
				}
				
				int backwardDel = 0;
				String[] firstBackward = null;
				for (int i = 1; i < backwardLines.size(); i++)
				{
					firstBackward = backwardLines.get(backwardLines.size() - i).split(",")[0].split(". " );
					if (firstBackward.length > 1 && firstBackward[1].length() >= 2)
						break;
					backwardDel++;
				}
				// Rows are removed only after both counts are known, always from the end, so the
				// kept rows stay numbered in order.
				if (forwardDel > 0)
				{
					for (int i = 0; i < forwardDel; i++)
					{
						forwardLines.remove(forwardLines.size() - 1);
					}
				}
				if (backwardDel > 0)
				{
					for (int i = 0; i < backwardDel; i++)
					{
						backwardLines.remove(backwardLines.size() - 1);
					}
				}
				// Each title comes from the row where its walk ended.
				routeTitles = new String [2];
				// With no whole stop name, row 1's name or nothing stands for the direction.
				routeTitles[0] = firstForward.length > 1 ? firstForward[1] : "";
				routeTitles[1] = firstBackward.length > 1 ? firstBackward[1] : "";
					
				forwardItems.clear();
				backwardItems.clear();
					
				for (int i = 0; i<forwardLines.size(); i++)
				{
					String t = forwardLines.get(i);
					forwardItems.add(t);
				}
				
				for (int i = 0; i<backwardLines.size(); i++)
				{
					String t = backwardLines.get(i);
					backwardItems.add(t);
				}
			}
			else
			{
				// Copied untrimmed when either direction has no stop rows.
				forwardItems.clear();
				backwardItems.clear();	
				
				for (int i = 0; i<forwardLines.size(); i++)
				{
					String t = forwardLines.get(i);
					forwardItems.add(t);
				}
				
				for (int i = 0; i<backwardLines.size(); i++)
				{
					String t = backwardLines.get(i);
					backwardItems.add(t);
				}
				
			}
			is.close();
			con.disconnect();
			// Becomes 0 once the page has been read through, even if no line matched a row.
			xmlStatus = 0;
			
		} catch (MalformedURLException e1) {
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after success or after a caught MalformedURLException or IOException.
		dataReady = true;
	}
	
	/**
	 * Parses the XML feed like readTaipeiXml, but each estimate is a clock time "HH:MM" turned
	 * into minutes from now; any exception is swallowed without logging.
	 */
	final void readTaichungXml (String url)
	{
		Log.d ("BUS","readDataFromTaichungXML");
		try {
			InputStream is=new URL(url).openStream();  // S3:取得一個InputStream
			SAXParserFactory factory = SAXParserFactory.newInstance();         // S4:取得一個SAX Parser factory
			SAXParser parser = factory.newSAXParser();                         // S5:利用factory取得一個SAX Parser
			BusXmlHandler handler = new BusXmlHandler();     // S6:產生一個替代原先 DefaultHandler的handler
			parser.parse(is, handler);
			is.close();

			List<StopEntry> stopEntries = new ArrayList<StopEntry>();	// 中繼資料
			RouteInfo routeInfo = new RouteInfo();		// 路線資訊，開頭到結尾，結尾到開頭
			Time now = new Time(Time.getCurrentTimezone());

			// 取得 xml 頭資訊
			if (handler.getResult().getStatus().equals("OK")) {
				stopEntries = handler.getStopList();	// 取得中繼資料
				routeInfo = handler.getRouteInfo();		// 路線與地點資訊

				routeTitles = new String [2];
				routeTitles[0] = routeInfo.getGoDestination();
				routeTitles[1] = routeInfo.getBackDestination();

				// 設定時間
				now.setToNow();
				// Current local time in minutes since midnight: 14:20 gives 860.
				int nowMinute = 60* now.hour + now.minute;
				int updateMinute = 0;

				forwardItems.clear();		// 去程站牌名字清空
				backwardItems.clear();		// 回程站牌名字清空
				int forwardCountUpdate = 0;


				// As in readTaipeiXml, backward stops follow the first getGoStopCount entries of
				// the same list.
				forwardCountUpdate = Integer.parseInt(routeInfo.getGoStopCount());
				forwardStopIds= new ArrayList <String>();
				forwardStopNames = new ArrayList <String>();
				int firstTime = 0;
				for(int j = 0; j<forwardCountUpdate; j++)
				{
					// (1) 設置站牌順序
					if (firstTime==0)
					{
						forwardItems.add("返回我的最愛");
						firstTime = 1;
					}

					// (2) 以到站時刻 (時:分) 與目前時間計算相差分鐘數
					String timeString = stopEntries.get(j).getEstimateTime();

					// An empty value gets the no-estimate label; anything else must hold an hour
					// and a minute separated by a colon, or the read stops in the catch.
					if (timeString.equals(""))
						timeString  = "目前無預估到站資料";
					else
					{
						String [] tmp = timeString.split(":");
						updateMinute = 60 * Integer.parseInt (tmp[0]) +  Integer.parseInt (tmp[1]);
						// Example: arrival 14:35 is 875 minutes, and with now at 860 the row shows
						// "15分"; an arrival of 14:20 gives a difference below 1 and the arriving
						// label.
						int diffMinute = updateMinute - nowMinute;
						if (diffMinute < 1)
							timeString = "進站中";
						else
							timeString = Integer.toString(diffMinute) + "分";
					}

					forwardStopIds.add(stopEntries.get(j).getStopCode());
					forwardStopNames.add(stopEntries.get(j).getStopName());
					forwardItems.add(
							Integer.toString(j+1) + ". " +
									stopEntries.get(j).getStopName() + "," +
									timeString
					);
				}

				// Backward rows start at offset forwardCountUpdate in stopEntries.
				int backwardCountUpdate = Integer.parseInt(routeInfo.getBackStopCount());
				backwardStopIds= new ArrayList <String>();
				backwardStopNames = new ArrayList <String>();
				firstTime = 0;
				for(int j = 0; j<backwardCountUpdate; j++)
				{

					if (firstTime==0) {
						backwardItems.add("返回我的最愛");
						firstTime = 1;
					}

					// (2) 以到站時刻 (時:分) 與目前時間計算相差分鐘數
					String timeString = stopEntries.get(forwardCountUpdate+j).getEstimateTime();

					if (timeString.equals(""))
						timeString  = "目前無預估到站資料";
					else
					{
						String [] tmp = timeString.split(":");
						updateMinute = 60 * Integer.parseInt (tmp[0]) +  Integer.parseInt (tmp[1]);
						int diffMinute = updateMinute - nowMinute;
						if (diffMinute < 1)
							timeString = "進站中";
						else
							timeString = Integer.toString(diffMinute) + "分";
					}

					backwardStopIds.add(stopEntries.get(forwardCountUpdate+j).getStopCode());
					backwardStopNames.add(stopEntries.get(forwardCountUpdate+j).getStopName());
					backwardItems.add(
							Integer.toString(j+1) + ". " +
									stopEntries.get(forwardCountUpdate+j).getStopName() + "," +
									timeString
					);
				}
				// Set only after both directions are built; the empty catch below leaves it as it
				// was on any failure.
				xmlStatus = 0;
			}
		} catch (Exception e) {

		}
		dataReady = true;
	}

	/**
	 * Loads favorites from favoriteBus.txt in the csr folder of external storage: each line with
	 * at least seven comma-separated fields adds one entry to each of the seven fav lists, and
	 * fields past the seventh are ignored.
	 */
	public void refreshSaved() throws IOException
	{
		try {
	 		// Proceeds for any storage state other than MEDIA_REMOVED; a missing file raises an
	 		// exception that is caught and printed, leaving favoriteCount unchanged.
	 		if (!Environment.getExternalStorageState().equals(
			        Environment.MEDIA_REMOVED)) {
	 			File sdcardDir = Environment.getExternalStorageDirectory();
	 			String path=sdcardDir +  "/csr/favoriteBus.txt";
	 			FileReader fileReader = new FileReader(path);
	 			BufferedReader br = new BufferedReader(fileReader);
	            String line="";
	            String result = "";
				// The count restarts at 0 but the lists are appended to, so the count matches the
				// lists only when they start empty, as they do after onCreate.
				favoriteCount = 0;
	            while((line=br.readLine())!=null){
	            	if(line.indexOf(",")!=-1)
	            	{
	                	String [] str = line.split(",");	
	                	// Lines with fewer than seven fields, or without a comma, are skipped and
	                	// not counted.
	                	if (str.length >= 7) {
	                		favAreas.add(str[0]);
	                		favRouteIds.add(str[1]);
	                		favRouteNames.add(str[2]);
	                		favDestinations.add(str[3]);
	                		favStopIds.add(str[4]);
	                		favStopNames.add(str[5]);
	                		favTimes.add(str[6]);
	                		favoriteCount++;
	                	}
	            	}
	            	result+=line;
	            } 
	            br.close();

	 		}
		} catch (Exception e) {
            e.printStackTrace();
	 	}        
	}
	
	/**
	 * Builds currentUrl from the base for areaType 1, 2 or 3 plus the UTF-8 URL-encoded route id
	 * and starts the matching Timetable...RefreshThread with this activity; any other areaType
	 * starts nothing.
	 */
	public void startRefresh (String s,String t)
	{
		if(1 == areaType)
		{
			try {
				// URLEncoder keeps letters and digits as they are and turns a space into "+", so
				// route "307" is appended unchanged.
				currentUrl = taipeiUrl +URLEncoder.encode(s, "utf-8");
				taipeiRefreshThread = new TimetableTaipeiRefreshThread(BusFavoriteTimetableActivity.this);
				taipeiRefreshThread.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(2 == areaType)
		{
			try {
				currentUrl = eBusUrl +URLEncoder.encode(s, "utf-8");
				newTaipeiRefreshThread = new TimetableNewTaipeiRefreshThread(BusFavoriteTimetableActivity.this);
				newTaipeiRefreshThread.start();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(3 == areaType)
		{
			try {
				currentUrl = taichungUrl +URLEncoder.encode(s, "utf-8");
				taichungRefreshThread = new TimetableTaichungRefreshThread(BusFavoriteTimetableActivity.this);
				taichungRefreshThread.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Writes the first favoriteCount entries of the seven fav lists to the file refreshSaved
     * reads, one line per favorite with fields joined by commas, replacing the old file.
     */
    public void persistFavorites() throws IOException
	{
		String path;
        String texts="";
        try {
     		// Nothing is written when storage is MEDIA_REMOVED, and no error is reported in that
     		// case.
     		if (!Environment.getExternalStorageState().equals(
     		        Environment.MEDIA_REMOVED)) {
     			
    			File sdcardDir = Environment.getExternalStorageDirectory();
    			
    			String csrPath=sdcardDir + "/csr";
    			File csrPathFile = new File (csrPath);
    			// The csr folder is created first so FileOutputStream can open the file inside it.
    			if (!csrPathFile.exists()) {		// 若路徑 /sdcard/csr 不存在，建立之！
    				csrPathFile.mkdirs();
    			}
    			Log.d ("BUS", "FavoritePath:" + csrPathFile); 

    			path = csrPath + "/favoriteBus.txt";
    			FileOutputStream fos = new FileOutputStream(path);
    	        // Fields must not contain commas or line breaks, or refreshSaved reads the line
    	        // back with a different field count.
    	        for(int i = 0; i < favoriteCount ; i++) {
	             	texts= favAreas.get(i) + "," +
	                   favRouteIds.get(i) + "," +
			      	   favRouteNames.get(i) + "," +
	                   favDestinations.get(i) + "," +
	                   favStopIds.get(i) + "," +
	                   favStopNames.get(i) + "," +
	                   favTimes.get(i) +
	                   "\n";
             	// getBytes uses the platform default charset, the same one FileReader in
             	// refreshSaved decodes with.
             	fos.write(texts.getBytes());
              	Log.d ("BUS",texts);
     	        }
    	        fos.close();
             Log.d ("BUS", "Write to SD card finished");
     		}	// endif

        } catch (IOException e) {                  //若發生exception，則顯示發生何種錯誤，並交給呼叫者
        	Log.d ("BUS", "Write to SD card exception:" + e.toString());   
        	// Logged and rethrown so the caller sees the write failure.
        	throw e;
        } 	
		
	}
    
    /**
     * Uses the same URLs as startRefresh but starts the Retry, Query or Reload thread for areaType
     * 1, 2 or 3; onCreate calls it just before startRefresh, so with a valid areaType two threads
     * receive this activity.
     */
    public void startQuery (String s,String t)
    {
		if(1 == areaType)
		{
			try {
				currentUrl = taipeiUrl +URLEncoder.encode(s, "utf-8");
				retryThread = new TimetableRetryThread(BusFavoriteTimetableActivity.this);
				retryThread.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(2 == areaType)
		{
			try {
				currentUrl = eBusUrl +URLEncoder.encode(s, "utf-8");
				queryThread = new TimetableQueryThread(BusFavoriteTimetableActivity.this);
				queryThread.start();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(3 == areaType)
		{
			try {
				currentUrl = taichungUrl +URLEncoder.encode(s, "utf-8");
				reloadThread = new TimetableReloadThread(BusFavoriteTimetableActivity.this);
				reloadThread.start();
				Log.i("bmp",currentUrl);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Play a sound and vibrate to alert the user.
     */
    public void notifyArrival() {
        // Plays the loaded sound at full volume on both channels with loop 2, so it sounds three
        // times in all at normal rate.
        soundPool.play(soundId, 1, 1, 0, 2, 1);
       
		vibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		// The pattern starts with a 300 ms pause, then alternates 500 ms on and 300 ms off for ten
		// pulses, about 8 seconds; -1 means it does not repeat.
		vibrator.vibrate(new long[]{300,500,300,500,300,500,300,500,300,500,300,500,300,500,300,500,300,500,300,500}, -1);
    }
	
	/**
	 * Reads the route from the Intent extras, which must be present or getString fails on a null
	 * bundle, then shows a placeholder row and starts the background fetches.
	 */
	@Override
		public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		// 不休眠
        ListView lv = this.getListView();
        lv.setDividerHeight(0);
        lv.setDivider(null);
        lv.setBackgroundResource (R.drawable.img);
     
        // All lists are created here before startQuery, since the read methods clear and fill
        // forwardItems, backwardItems and the staging lists without creating them.
        forwardItems = new ArrayList<String>();		// 本站，去程公車
        backwardItems = new ArrayList<String>();	// 本站，回程公車
        forwardLines = new ArrayList<String>();
        backwardLines = new ArrayList<String>();
        emptyMessages = new ArrayList<String> ();
        
        favAreas = new ArrayList<String>();
        favRouteIds = new ArrayList<String>();
        favRouteNames = new ArrayList<String>();
        favDestinations = new ArrayList<String>();
        favStopIds = new ArrayList<String>();
        favStopNames = new ArrayList<String>();
        favTimes = new ArrayList<String>();

    	Bundle bundle = this.getIntent().getExtras();
    	cityName = bundle.getString("KEY_S_AREA");
    	areaType = bundle.getInt("KEY_I_AREA");
     	directionName = bundle.getString("KEY_S_ROUTEID");
     	routeName = bundle.getString("KEY_S_ROUTENAME");
     	viewMode = bundle.getInt("KEY_I_GOBACK");
     	routeTag = bundle.getString("KEY_S_DEST");
     	// The title joins the area, the route name and the KEY_S_DEST extra with commas after a
     	// fixed prefix.
     	setTitle("我的最愛 - "+cityName + ","+ routeName+ ","+ routeTag);
       
     	emptyMessages.clear();
    	emptyMessages.add("查詢中");
		// Until a reader fills the item lists the view shows this single row, and taps are ignored
		// because dataReady is still false.
		setListAdapter(new StringListAdapter(this, R.layout.mylist, emptyMessages));
        
		lv.setOnTouchListener(new PinchZoomListener());
		
     	// Both calls receive the same route id; see startQuery for the threads they start.
     	startQuery(directionName, routeName);
     	startRefresh (directionName,routeName);
     	
        // One stream is enough for the single alert sound; it is created after the fetch threads
        // start, so notifyArrival relies on onCreate having finished.
        soundPool = new SoundPool (1, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, R.raw.bus, 1);
	}
      
	@Override
	public void onDestroy () {
		super.onDestroy();
		// Released and set to null so the pool is freed only once.
		if (soundPool != null) {
			soundPool.release();		// release SoundPool
			soundPool = null;
		}
	}

	/**
	 * The back key always returns to BusFavoriteActivity by starting it and finishing this
	 * activity, in place of the default back behaviour; other keys go to the superclass.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		boolean flag;
		switch (keyCode)
	    {
			case KeyEvent.KEYCODE_BACK:
				exitRequested = true;
			    Intent intent = new Intent();
 	            	intent.setClass(BusFavoriteTimetableActivity.this,BusFavoriteActivity.class);
 	            	BusFavoriteTimetableActivity.this.startActivity(intent);
 	            	BusFavoriteTimetableActivity.this.finish();
				return true;
			default:
				flag = super.onKeyDown(keyCode, event);
		}
		return flag;
		
    }
	
	/**
	 * Does nothing until dataReady; row 0 is the header that returns to the favorites list, and
	 * any other row opens a menu for that stop.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
    	if(dataReady )
    	{
	    	if( position == 0)
	    	{

    			exitRequested = true;
			    Intent intent = new Intent();
 	            	intent.setClass(BusFavoriteTimetableActivity.this,BusFavoriteActivity.class);
 	            	BusFavoriteTimetableActivity.this.startActivity(intent);
 	            	BusFavoriteTimetableActivity.this.finish();	
	    	}
	    	else 
	    	{
	    		
	    		// Row r maps to stop index r-1 in the stop id and name lists because the header
	    		// takes row 0: tapping row 3 stores 2.
	    		this.position = position-1;
	    			    		
	    		if(menuBuilder != null) 
	    		{
	    			menuBuilder = null;
	    		}
	            // A new builder is made on each tap; the choices come from the menu_alert_sa array
	            // and are handled by TimetableFavoriteDialogListener, which gets this activity.
	            menuBuilder = new AlertDialog.Builder(this);
	            menuBuilder.setTitle("請選擇加入我的最愛或加入到站提醒")
	            .setItems(R.array.menu_alert_sa, new TimetableFavoriteDialogListener(this)).show();
	            
	    	}  
    	}
    	
    	
	}
	
	@Override
		public void onPause() {
        super.onPause();
    }

	@Override 
	public void onStop () {
		super.onStop();
	}
	
}
