/*
 * Shows the saved favourite bus stops as a list and fills in each stop's estimated arrival time.
 * Favourites are read from a comma-separated file on external storage into seven parallel lists,
 * one entry per favourite, and each favourite starts as a placeholder row in display_list. For
 * each favourite, onCreate picks a city code from the city column and starts one fetch thread and
 * one refresh thread, each given this activity, a route URL and the favourite's index. The read
 * methods take such a URL and index, fetch the route's reply, and overwrite that row of
 * display_list with an arrival text or an unavailable message. The index is the shared key across
 * all lists, so their entries must stay aligned.
 */
package com.galvonex.batol;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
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

public class BusFavoriteActivity extends ListActivity {

	private static final String TAG = "BUS";

	int selectedPosition;	//在我的最愛列表被選到的路線的index
	int cityCode; //城市代號

	private SoundPool soundPool;            //聲音池

	private ArrayList<String> fetchedCodes;	//爬到的站牌代號
	private ArrayList<String> fetchedNames;	//爬到的站牌名稱
	private ArrayList<String> fetchedTimes;   //爬到的站牌到站時間    
	private ArrayList<String> fetchedStops;   //爬到的站牌站序

	ArrayList<String> displayBuffer;		//我的最愛的暫存空間
	ArrayList<String> display_list;		//我的最愛的顯示清單 (縣市,路線名稱,去返程,站牌名稱,預估到站時間) 
	/**
	 * city_buf through station_buf are filled together by loadFavorites, so the same index in each
	 * list describes the same favourite, and display_list row i shows favourite i.
	 */
	ArrayList<String> city_buf;		//我的最愛的縣市清單
	ArrayList<String> routeQueries;		//我的最愛的路線代號清單
	ArrayList<String> route_buf;		//我的最愛的公車名稱清單
	ArrayList<String> queryModes;		//我的最愛的查詢類型(單程/雙程)
	ArrayList<String> direction_buf;	//我的最愛的去返程清單
	ArrayList<String> stationid_buf;	//我的最愛的站牌代號清單
	ArrayList<String> station_buf;		//我的最愛的站牌名稱清單

	/**
	 * Equals the number of entries in each parallel list after a single load; every read method
	 * uses it as the bound before writing to display_list.
	 */
	int favorite_count;   //我的最愛數目
	int currentIndex;				//目前處理的最愛路線

	public String spacer = new String("    ");
	int index = 0;

	//執行查詢/更新任務的執行緒
	FavoriteNewTaipeiDataThread ebusTask = null;		//新北市(e-bus)執行查詢任務
	FavoriteTaipeiDataThread taipeiTask = null; 				//台北市執行查詢任務
	FavoriteTaichungDataThread taichungTask = null;				//台中市執行查詢任務
	
	FavoriteNewTaipeiRefreshThread ebusRefreshTask = null;		//新北市更新任務
	FavoriteTaipeiRefreshThread taipeiRefreshTask = null;			//台北市更新任務
	FavoriteTaichungRefreshThread taichungRefreshTask = null;	//台中市更新任務

	ProgressDialog progressDialog = null;

	Toast toast = null; //TOAST螢幕提示

	String eBusUrl = "http://e-bus.tpc.gov.tw/pda/online.php?rid=";	//公車網站
	String taipeiUrl = "http://203.0.113.23/~busquery/queryestimatetime.php?city=tp&routeid=";	//公車網站
	String pdaUrl = "http://pda.5284.com.tw/MQS/businfo2.jsp?routenam=";
	String taichungUrl = "http://203.0.113.23/~busquery/queryestimatetime.php?city=tc&routeid=";	//公車網站
	String CurrentUrl = "";		//目前使用的url

	/**
	 * Set to 0 by the XML readers when the reply has no stop matching the favourite's stop code.
	 */
	int xmlStatus = -1;					//解析公車xml資料的執行狀態  

	private int loadingCounter = 0;
	private int refreshMax = 0;
	private int handlerStartControl = 0;
	private int refreshCounter = 0;

	/**
	 * Cleared whenever a read fails or the reply status is not OK.
	 */
	private boolean fetchSucceeded = false; 
	private boolean countdown_lock = false;

	int helpCounter = 0;
	private boolean paused = false;
	int helpType = 0;
	int loopCounter = 0;
	int tick = 0;
	int Dynamic_size = 1;
	int bustime_minimum = 0;
	int refreshTick = 0;
	String statusText = "";

	boolean finishBlocked = false;

	boolean exitRequested = false; // 按下返回鍵時設為true
	int refreshRound = 0; // 重建清單時加一，舊一輪的更新執行緒隨之結束

	@Override
	public void onCreate(Bundle icicle) {
		//顯示標題名稱
		setTitle("我的最愛");

		super.onCreate(icicle);
		ListView lst;
		IOException ex;

		// Keeps the screen on while this list is shown, so arrival times stay visible without
		// touching the device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		lst = getListView();

		// 隱藏清單的分隔線
		lst.setDividerHeight(0);
		lst.setDivider(null);

		// 設定清單背景圖
		lst.setBackgroundResource(R.drawable.img);

		// 最愛路線初始化
		try {
			// The lists must exist before loadFavorites, because it only appends to them. If
			// loading throws, they keep whatever was added before the failure.
			city_buf = new ArrayList<String>();
			routeQueries = new ArrayList<String>();
			route_buf = new ArrayList<String>();
			queryModes = new ArrayList<String>();
			direction_buf = new ArrayList<String>();
			stationid_buf = new ArrayList<String>();
			station_buf = new ArrayList<String>();
			loadFavorites();
		} catch (IOException e) {
			ex = e;
			ex.printStackTrace();
		}

		//有最愛路線時，逐一加入顯示清單並開始查詢
		if (0 < favorite_count) {
			// display_list exists only when at least one favourite was loaded; with none, no
			// adapter is set and no thread is started.
			display_list = new ArrayList<String>();
			displayBuffer = new ArrayList<String>();

			currentIndex = 0;
			for (currentIndex = 0; currentIndex < favorite_count; currentIndex++) {

				// Placeholder row with five comma-separated fields: city, route name, direction,
				// stop name, and a "querying" text that the readers later replace.
				display_list.add(city_buf.get(currentIndex)+","+route_buf.get(currentIndex)+","+direction_buf.get(currentIndex)+","+station_buf.get(currentIndex)+","+"查詢中");
				// The adapter is rebuilt on every pass but always wraps the same display_list, so
				// rows added earlier stay visible.
				setListAdapter(new StringListAdapter(this, R.layout.mylist, display_list));
				lst.setOnTouchListener(new PinchZoomListener());
				
				// Maps the city text to 1, 2 or 3. An unmatched city keeps the previous value, so
				// if the first favourite is unmatched cityCode stays 0 and neither start method
				// launches anything.
				if (city_buf.get(currentIndex).equals("台北市")){cityCode = 1;}
				else if (city_buf.get(currentIndex).equals("新北市")){cityCode = 2;}
				else if (city_buf.get(currentIndex).equals("台中市")){cityCode = 3;}
				
				
				// startFetch reads the cityCode field, so the code must be set just above;
				// startRefresh receives the same value as an argument.
				startFetch(routeQueries.get(currentIndex), route_buf.get(currentIndex), currentIndex);		//開始觸發查詢公車的工作
				startRefresh(routeQueries.get(currentIndex), route_buf.get(currentIndex), currentIndex, cityCode);
			
			}
		}
	}

	
	/**
	 * 讀取台北市公車XML檔 取得即時公車資料
	 */
	final int readTaipeiXml(String url, int requestCounter) {
		// Reads one favourite's arrival time from an XML reply whose estimate is given in seconds.
		// Returns 0 on a match or on any failure, and -1 when the stop is absent.
		Log.d(TAG, "readDataFromTaipeiXML");

		//e-bus - 查詢下一站公車資料
		String xmlUrl;
		URL xmlURL;
		InputStream is;
		SAXParserFactory spf;
		SAXParser parser;
		BusXmlHandler xmlHandler;
		List<StopEntry> eBusInfo;
		RouteInfo eBusStatus;
		
		try {
			xmlUrl = url; // url of xml file
			xmlURL = new URL(xmlUrl);
			is = xmlURL.openStream();

			// 實例化解析器
			spf = SAXParserFactory.newInstance();
			parser = spf.newSAXParser();

			// 創建解析器的手柄
			xmlHandler = new BusXmlHandler();
			// 將手柄與解析器整合在一起
			// The stream is closed even when the reply cannot be parsed.
			try (is) {
				parser.parse(is, xmlHandler);
			}

			// 判斷eBusStatus是否為success
			String success = xmlHandler.getResult().getStatus();
			if (success.equals("OK")) {
				eBusStatus = new RouteInfo();
				eBusInfo = new ArrayList<StopEntry>();
				eBusStatus = xmlHandler.getRouteInfo();
				eBusInfo = xmlHandler.getStopList();

				// The stop list holds all outbound stops first, then the return stops. Return stop
				// i therefore sits at index ebusdata + i.
				int ebusdata = Integer.parseInt(eBusStatus.getGoStopCount());
				int ebusdata1 = Integer.parseInt(eBusStatus.getBackStopCount());

				// 依查詢類型處理查詢結果
				if (queryModes.get(requestCounter).equals("0")) {

					// Query mode "0" searches only the outbound section, matching on stop code
					// rather than stop name.
					for (int i = 0; i < ebusdata; i++) {
						if (eBusInfo.get(i).getStopCode().equals(stationid_buf.get(requestCounter))) {
							String Et = eBusInfo.get(i).getEstimateTime();
							String ETC = "";
							// Empty and "-1" both mean no estimate, "-3" means the last bus has
							// passed, and "-2" means the stop is skipped. Any other value is
							// seconds: "150" / 60 = 2 gives "2分", while "45" / 60 = 0 gives the
							// arriving text.
							if (Et.equals("")) {
								ETC = "目前無預估到站資料";
							} else if (Et.equals("-3")) {
								ETC = "末班車已過";
							} else if (Et.equals("-2")) {
								ETC = "交管不停靠";
							} else if (Et.equals("-1")) {
								ETC = "目前無預估到站資料";
							} else {
								int ETime = Integer.parseInt(Et) / 60;
								if (ETime < 1) {
									ETC = "進站中";
								} else {
									ETC = Integer.toString(ETime) + "分";
								}
							}

							// A non-empty stop status is appended as one more comma-separated
							// field after the time.
							String StNum = eBusInfo.get(i).getStopStatus();
							if (StNum.length() > 0) {
								StNum = "," + StNum;
							}

							// 只顯示站牌資料
							if (requestCounter < favorite_count) {
								// Rows beyond favorite_count do not exist in display_list, so
								// set() would throw without this check.
								display_list.set(requestCounter, city_buf.get(requestCounter) + "," + route_buf.get(requestCounter) + ","+ direction_buf.get(requestCounter) + ","+ station_buf.get(requestCounter) + "," + ETC + StNum);
							}

							// Stops at the first matching stop, so a stop code listed twice only
							// uses its first entry.
							return 0;
						}
					}
				} else {
					// Any mode other than "0" searches only the return section, offset by the
					// outbound count.
					for (int i = 0; i < ebusdata1; i++) {
						if (eBusInfo.get(ebusdata + i).getStopCode().equals(stationid_buf.get(requestCounter))) {
							String Et = eBusInfo.get(ebusdata + i).getEstimateTime();
							String ETC = "";
							if (Et.equals("")) {
								ETC = "目前無預估到站資料";
							} else if (Et.equals("-3")) {
								ETC = "末班車已過";
							} else if (Et.equals("-2")) {
								ETC = "交管不停靠";
							} else if (Et.equals("-1")) {
								ETC = "目前無預估到站資料";
							} else {
								int ETime = Integer.parseInt(Et) / 60;
								if (ETime < 1) {
									ETC = "進站中";
								} else {
									ETC = Integer.toString(ETime) + "分";
								}
							}

							String StNum = eBusInfo.get(ebusdata + i).getStopStatus();
							if (StNum.length() > 0) {
								StNum = "," + StNum;
							}

							// 只顯示站牌資料
							if (requestCounter < favorite_count) {
								display_list.set(requestCounter, city_buf.get(requestCounter) + "," + route_buf.get(requestCounter) + ","+ direction_buf.get(requestCounter) + ","+ station_buf.get(requestCounter) + "," + ETC + StNum);
							}

							return 0;
						}
					}
				}

				// 找不到對應的站牌
				xmlStatus = 0;
				// The row keeps its previous text, either the placeholder or an earlier time.
				return -1;

			} else {
				/* 顯示「查詢失敗」 */
				fetchSucceeded = false;

				if (requestCounter < favorite_count) {
					display_list.set(requestCounter, city_buf.get(requestCounter) + "," + route_buf.get(requestCounter) + ","+ direction_buf.get(requestCounter) + ","+ station_buf.get(requestCounter) + "," + "目前暫不提供查詢");
				}

			}

		} catch (Exception e) {
			// Covers network, parse, number-format and index errors alike; each one leaves the row
			// showing the unavailable text.
			Log.d(TAG, e.toString());

			/* 顯示「查詢失敗」 */
			fetchSucceeded = false;

			if (requestCounter < favorite_count) {
				display_list.set(requestCounter, city_buf.get(requestCounter) + "," + route_buf.get(requestCounter) + ","+ direction_buf.get(requestCounter) + ","+ station_buf.get(requestCounter) + "," + "目前暫不提供查詢");
			}

		}

		/* 記錄讀取狀態 */
		return 0;

		
	}

	
	/**
	 * 至網路上讀取該路線的HTML資料，更新指定最愛的預估到站時間
	 * 
	 * @param url
	 *            查詢網址
	 * @param requestCounter
	 *            最愛路線的index
	 * @return 讀取狀態
	 */
	final int readHtmlFromInternet(String url, int requestCounter) {
		// Reads an HTML table reply line by line and matches the favourite by stop name. The first
		// matching row supplies the time text as it stands, with no unit conversion. The method
		// returns 0 on every path.
		Log.d(TAG, "readDataFromInternet");
		HttpURLConnection connect_url;
		URL url_e;
		InputStream input_stream;
		BufferedReader bufferReader;
		String temp;
		String[] buf_line;

		try {

			// e-bus - 查询下一站公车资料
			url_e = new URL(url);
			connect_url = (HttpURLConnection) url_e.openConnection();
			connect_url.setRequestMethod("GET");
			connect_url.setRequestProperty("accept", "*/*");
			connect_url.setDoInput(true);

			// getResponseCode already opens the connection and sends the request, so the connect()
			// call after it has nothing left to do.
			connect_url.getResponseCode();
			connect_url.connect();

			input_stream = connect_url.getInputStream();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			bufferReader = new BufferedReader(new InputStreamReader(input_stream, "utf-8"));

			fetchedCodes = new ArrayList<String>();
			fetchedNames = new ArrayList<String>();
			fetchedTimes = new ArrayList<String>();
			fetchedStops = new ArrayList<String>();

			// The reply is closed however the search ends.
			try (bufferReader) {
			while ((temp = bufferReader.readLine()) != null) {
				// 假如收到的資料的第一個標籤<tr>
				if (temp.indexOf("<tr><td>") != -1) {
					// A line such as "<tr><td>StopA</td><td>5分</td></tr>" becomes "StopA,5分",
					// which the split turns into two columns.
					temp = temp.replace("</td><td>", ",");
					temp = temp.replace("<tr><td>", "");
					temp = temp.replace("</td></tr>", "");
					buf_line = temp.split(",");
					// One-way rows hold stop name then time. The length check keeps a short row
					// from causing an index error.
					if (queryModes.get(requestCounter).equals("0")) {
						// 單程
						if (buf_line.length >= 2 && buf_line[0].equals(station_buf.get(requestCounter))) {
							// 只顯示站牌資料
							if (requestCounter < favorite_count) {
								Log.d(TAG, "index="+requestCounter);
								Log.d(TAG, "favorite_count="+favorite_count);
								display_list.set(requestCounter, city_buf.get(requestCounter) + "," + route_buf.get(requestCounter) + "," + direction_buf.get(requestCounter)+ "," + station_buf.get(requestCounter) + "," + buf_line[1]);
							}

							return 0;
						}
					} else if (buf_line.length >= 4) {
						// 雙程
						if (buf_line[2].equals(station_buf.get(requestCounter))) {
							// 只顯示站牌資料
							if (requestCounter < favorite_count) {
								display_list.set(requestCounter, city_buf.get(requestCounter) + "," + route_buf.get(requestCounter) + "," + direction_buf.get(requestCounter)+ "," + station_buf.get(requestCounter) + "," + buf_line[3]);
							}

							return 0;
						}
					}
				}
			}
			}

			// 顯示「查詢失敗」
			if (requestCounter < favorite_count) {
				// Reached when the whole reply was read without a matching stop.
				display_list.set(requestCounter, city_buf.get(requestCounter) + "," + route_buf.get(requestCounter) + "," + direction_buf.get(requestCounter)+ "," + station_buf.get(requestCounter) + "," + "目前暫不提供查詢");
			}

		} catch (MalformedURLException e) {
			/* 顯示「查詢失敗」 */
			fetchSucceeded = false;
			if (requestCounter < favorite_count) {
				display_list.set(requestCounter, city_buf.get(requestCounter) + "," + route_buf.get(requestCounter) + "," + direction_buf.get(requestCounter)+ "," + station_buf.get(requestCounter) + "," + "目前暫不提供查詢");
			}
		} catch (IOException e) {
			/* 顯示「查詢失敗」 */
			fetchSucceeded = false;
			// Unlike the other failure paths, this one also prints the stack trace.
			e.printStackTrace();
			if (requestCounter < favorite_count) {
				display_list.set(requestCounter, city_buf.get(requestCounter) + "," + route_buf.get(requestCounter) + "," + direction_buf.get(requestCounter)+ "," + station_buf.get(requestCounter) + "," + "目前暫不提供查詢");
			}
		}

		/* 紀錄讀取狀態 */
		return 0;
	}

	
	/**
	 * 讀取台中市公車XML檔 取得即時公車資料
	 */
	final int readTaichungXml(String url, int requestCounter) {
		// Same lookup as readTaipeiXml, except that the estimate is a clock time "HH:MM" and is
		// turned into minutes from now. There is no special handling for negative codes.
		Log.d(TAG, "readDataFromTaichungXML");

		//e-bus - 查詢下一站公車資料
		String xmlUrl;
		URL xmlURL;
		InputStream is;
		SAXParserFactory spf;
		SAXParser parser;
		BusXmlHandler xmlHandler;
		List<StopEntry> eBusInfo;
		RouteInfo eBusStatus;
		
		try {
			xmlUrl = url; // url of xml file
			xmlURL = new URL(xmlUrl);
			is = xmlURL.openStream();

			// 實例化解析器
			spf = SAXParserFactory.newInstance();
			parser = spf.newSAXParser();

			// 創建解析器的手柄
			xmlHandler = new BusXmlHandler();
			// 將手柄與解析器整合在一起
			// The stream is closed even when the reply cannot be parsed.
			try (is) {
				parser.parse(is, xmlHandler);
			}

			// 判斷eBusStatus是否為success
			String success = xmlHandler.getResult().getStatus();
			if (success.equals("OK")) {
				eBusStatus = new RouteInfo();
				eBusInfo = new ArrayList<StopEntry>();
				eBusStatus = xmlHandler.getRouteInfo();
				eBusInfo = xmlHandler.getStopList();

				/* 取回系統時間 */
				Time Atime = new Time(Time.getCurrentTimezone());
				Atime.setToNow(); // 取回系統時間

				int C_Hour = Atime.hour;
				int C_Minute = Atime.minute;
				int T_Minute = 0;
				int busdata = Integer.parseInt(eBusStatus.getGoStopCount());
				int busdata1 = Integer.parseInt(eBusStatus.getBackStopCount());

				// 依查詢類型處理查詢結果
				if (queryModes.get(requestCounter).equals("0")) {

					for (int i = 0; i < busdata; i++) {
						if (eBusInfo.get(i).getStopCode().equals(stationid_buf.get(requestCounter))) {
							String Et = eBusInfo.get(i).getEstimateTime();
							String ETC = "";
							if (Et.equals("")) {
								ETC = "目前無預估到站資料";
							} else {
								// 到站時刻(時:分)與目前時間相減得到剩餘分鐘
								String[] Time = Et.split(":");
								int ETime = Integer.parseInt(Time[0]);

								ETime = ETime * 60;
								ETime = ETime
										+ Integer.parseInt(Time[1]);
								T_Minute = C_Hour * 60 + C_Minute;
								int Calculation = ETime - T_Minute;
								// Zero and negative differences, including times already passed,
								// all show the arriving text.
								if (Calculation < 1) {
									ETC = "進站中";
								} else {
									ETC = Integer.toString(Calculation) + "分";
								}
							}

							/* 只顯示站牌資料 */
							if (requestCounter < favorite_count) {
								display_list.set(requestCounter,
										city_buf.get(requestCounter) + ","
												+ route_buf.get(requestCounter)
												+ ","
												+ direction_buf
														.get(requestCounter)
												+ ","
												+ station_buf
														.get(requestCounter)
												+ "," + ETC);
							}

							return 0;
						}
					}
				} else {
					// Return-direction stops start right after the busdata outbound stops.
					for (int i = 0; i < busdata1; i++) {
						if (eBusInfo.get(busdata + i).getStopCode()
								.equals(stationid_buf.get(requestCounter))) {
							String Et = eBusInfo.get(busdata + i).getEstimateTime();
							String ETC = "";
							if (Et.equals("")) {
								ETC = "目前無預估到站資料";
							} else {
								String[] Time = Et.split(":");
								int ETime = Integer.parseInt(Time[0]);

								ETime = ETime * 60;
								ETime = ETime
										+ Integer.parseInt(Time[1]);
								T_Minute = C_Hour * 60 + C_Minute;
								int Calculation = ETime - T_Minute;
								if (Calculation < 1) {
									ETC = "進站中";
								} else {
									ETC = Integer.toString(Calculation) + "分";
								}
							}

							/* 只顯示站牌資料 */
							if (requestCounter < favorite_count) {
								display_list.set(requestCounter,
										city_buf.get(requestCounter) + ","
												+ route_buf.get(requestCounter)
												+ ","
												+ direction_buf
														.get(requestCounter)
												+ ","
												+ station_buf
														.get(requestCounter)
												+ "," + ETC);
							}

							return 0;
						}
					}
				}

				// 找不到對應的站牌
				xmlStatus = 0;
				return -1;

			} else {
				/* 顯示「查詢失敗」 */
				fetchSucceeded = false;

				if (requestCounter < favorite_count) {
					display_list.set(requestCounter,
							city_buf.get(requestCounter) + ","
									+ route_buf.get(requestCounter)
									+ ","
									+ direction_buf.get(requestCounter) + ","
									+ station_buf.get(requestCounter) + ","
									+ "目前暫不提供查詢");
				}

			}

		} catch (Exception e) {
			/* 顯示「查詢失敗」 */
			fetchSucceeded = false;

			if (requestCounter < favorite_count) {
				display_list.set(requestCounter,
						city_buf.get(requestCounter) + ","
								+ route_buf.get(requestCounter)
								+ ","
								+ direction_buf.get(requestCounter) + ","
								+ station_buf.get(requestCounter) + ","
								+ "目前暫不提供查詢");
			}

		}

		/* 記錄讀取狀態 */
		return 0;

	}


	/**
	 * 開始觸發查詢公車的工作
	 */
	public void startFetch(String RouteId, String ArrayRouteName, int RequestCounter) {


		// Uses the cityCode field rather than a parameter; codes other than 1 to 3 start no
		// thread. Each call replaces the task field, so the field holds only the latest thread.
		if (1==cityCode){
			try {

				// The route id is URL-encoded as UTF-8 and appended to the city's query URL.
				CurrentUrl = this.taipeiUrl + URLEncoder.encode(RouteId, "utf-8");
				taipeiTask = new FavoriteTaipeiDataThread(this, CurrentUrl, RequestCounter);
				taipeiTask.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
		} else if (2==cityCode){
			try {

				CurrentUrl = this.eBusUrl + URLEncoder.encode(RouteId, "utf-8");
				ebusTask = new FavoriteNewTaipeiDataThread(this, CurrentUrl, RequestCounter);
				ebusTask.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}				
		} else if (3==cityCode){
			try {

				CurrentUrl = this.taichungUrl + URLEncoder.encode(RouteId, "utf-8");
				taichungTask= new FavoriteTaichungDataThread(this, CurrentUrl, RequestCounter);
				taichungTask.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}				
		}

	}

	/**
	 * 開始定時更新公車資料的工作
	 */
	public void startRefresh(String RouteId, String ArrayRouteName, int RequestCounter, int City_code) {

		// Picks the refresh URL from the City_code argument; each call replaces the matching
		// refresh field with the newest thread.
		if (1==City_code){
			try {

				String refreshUrl = this.taipeiUrl + URLEncoder.encode(RouteId, "utf-8");
				taipeiRefreshTask = new FavoriteTaipeiRefreshThread(this, refreshUrl, RequestCounter, City_code);
				taipeiRefreshTask.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
		} else if (2==City_code){
			try {

				String refreshUrl = this.eBusUrl + URLEncoder.encode(RouteId, "utf-8");
				ebusRefreshTask = new FavoriteNewTaipeiRefreshThread(this, refreshUrl, RequestCounter, City_code);
				ebusRefreshTask.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}				
		} else if (3==City_code){
			try {

				String refreshUrl = this.taichungUrl + URLEncoder.encode(RouteId, "utf-8");
				taichungRefreshTask= new FavoriteTaichungRefreshThread(this, refreshUrl, RequestCounter, City_code);
				taichungRefreshTask.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}				
		}		
	}
	
	/**
	 * 讀取我的最愛
	 * 
	 * @throws IOException
	 */
	public void loadFavorites() throws IOException {
		// Each favourite is one line with at least seven comma-separated columns: city, route id,
		// route name, query mode, direction, stop id, stop name.
		String line;
		String content = "";
		String[] columns;

		try {
			// 如果有sd card
			if (!Environment.getExternalStorageState().equals("removed")) {

				// 從sd card上讀取我的最愛路線
				File sdcard = Environment.getExternalStorageDirectory();
				BufferedReader bufferReader = new BufferedReader(new FileReader(
						sdcard + "/csr/favoriteBus.txt"));
				// The count is reset but the lists are not cleared, so this must run only once, on
				// freshly created lists.
				favorite_count = 0;

				// 逐行讀出我的最愛
				while ((line = bufferReader.readLine()) != null) {
					if (line.indexOf(",") != -1) {
						columns = line.split(",");
						// Lines with fewer than seven columns are skipped, and columns after the
						// seventh are ignored.
						if (columns.length >= 7) {	
							city_buf.add(columns[0]); //城市
							routeQueries.add(columns[1]); //路線代號
							route_buf.add(columns[2]); //路線名稱
							queryModes.add(columns[3]);//單程/雙程
							direction_buf.add(columns[4]); //去返程清單
							stationid_buf.add(columns[5]); //站牌代碼清單
							station_buf.add(columns[6]); //站牌名稱清單
							favorite_count += 1;
						}
					}
					content += line;
				}
				bufferReader.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	
	/**
	 * 儲存我的最愛
	 */
	public void saveFavorites() {
		// Writes favorites back in the same seven-column order that loadFavorites reads, covering
		// only the first favorite_count entries.
		try {
			// 若有SD卡
			if (!Environment.getExternalStorageState().equals("removed")) {

				// 將我的最愛存在SD卡上
				File sdcard = Environment.getExternalStorageDirectory();
				File favoritePath = new File(sdcard + "/csr");
				if (favoritePath.exists() == false) {
					favoritePath.mkdirs();
				}
				Log.d(TAG, "FavoritePath:" + favoritePath);

				// The file is replaced, not appended to, so entries left out of the lists are
				// dropped from storage.
				FileOutputStream out = new FileOutputStream(favoritePath + "/favoriteBus.txt");
				String content;

				for (int i = 0; i < favorite_count; i++) {					
					content = city_buf.get(i)+","+routeQueries.get(i)+","+route_buf.get(i)+","+queryModes.get(i)+","+direction_buf.get(i)+","+stationid_buf.get(i)+","+station_buf.get(i)+"\n";
					out.write(content.getBytes());
					Log.d(TAG, content);
				}
				out.close();
				Log.d(TAG, "Write to SD card finished");
			}
		} catch (Exception e) {
			Log.d(TAG, "Write to SD card exception:" + e.toString());
		}
	}
	
	/**
	 * 設定離開鍵
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back marks the exit request before finishing, and true consumes the key. All other keys
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			exitRequested = true;  
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * 設定我的最愛按鍵
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The tapped row index is stored before the dialog is shown. Each of the dialog's three
		// button listeners is built with this activity.
		selectedPosition = position;

		/* 點選項目後，出現詢問視窗 */
		AlertDialog.Builder builder_course = new AlertDialog.Builder(this);

		DialogInterface.OnClickListener clkLister_del = new FavoriteRemoveDialogListener(
				this);
		DialogInterface.OnClickListener clkLister_Direction = new FavoriteOpenTimetableListener(
				this);
		DialogInterface.OnClickListener clkListercancel = new FavoriteDialogNoOpListener(
				this);

		builder_course.setPositiveButton("前往路線", clkLister_Direction);
		builder_course.setNegativeButton("移除最愛", clkLister_del);
		builder_course.setNeutralButton("取消", clkListercancel);
		builder_course.show();

	}


	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onStop() {
	    super.onStop(); 
		// Releasing and nulling the pool means a later stop skips the release.
		if (null != soundPool) {
			soundPool.release();
			soundPool = null;
		}
	}


	@Override
	public void onDestroy() {

		super.onDestroy();

	}
	
}
