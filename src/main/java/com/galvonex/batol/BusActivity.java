/*
 * Shows live bus arrivals in one list screen that moves through three view states: a route list,
 * two direction labels, and the stops of one direction. onCreate fills parallel code and name
 * lists, either from string arrays in the launching intent or from a space-separated asset file
 * picked by area and category. A click on a route builds a query URL from the area's head plus the
 * URL-encoded code, stores it in urlString and starts an area-specific worker thread. The read
 * methods parse either XML route data or a scraped HTML table, rebuild remList and the two stop
 * lists, and set readDataFlag and loadState. The click and back-key handlers move between states,
 * swap adapters and keep a scroll position for each direction.
 */
package com.galvonex.batol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.galvonex.batol.xml.BusXmlHandler;
import com.galvonex.batol.xml.RouteInfo;
import com.galvonex.batol.xml.StopEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * List activity for live bus arrival times, with three states in viewState: 0 is the route
 * list, 1 the two direction labels from remList, and 2 the stop list of one direction.
 */
public class BusActivity extends ListActivity {
	/**
	 * Title for reminder dialog 3; it is read only when onCreateDialog first builds that dialog.
	 */
	String remindTitle ="";
	/**
	 * Saved list position of the outbound stop list, taken when back leaves view state 2 with
	 * subSelectedIndex 0 and restored when that list is opened again; back from state 1 resets it
	 * to 0.
	 */
	private int firstScrollPos = 0;// 第一個動態上次pos
	/**
	 * Same as firstScrollPos, for the return stop list, saved when subSelectedIndex is not 0.
	 */
	private int secondScrollPos = 0;// 第二個動態上次pos
	/**
	 * Set by playAlert and kept so that back from view state 2 can cancel a running vibration
	 * pattern.
	 */
	Vibrator myVibrator;

	/**
	 * Each query head is completed by appending the URL-encoded route code in startQuery and
	 * showProgressAndQuery: area 2 uses this head, area 1 tbusURLHead and area 3 tcURLHead.
	 */
	String ebusURLHead = "http://e-bus.tpc.gov.tw/pda/online.php?rid=";
	String tbusURLHead = "http://203.0.113.23/~busquery/queryestimatetime.php?city=tp&routeid=";

	String txtURLHead = "http://pda.5284.com.tw/MQS/businfo2.jsp?routenam=";
	String tcURLHead = "http://203.0.113.23/~busquery/queryestimatetime.php?city=tc&routeid=";
	/**
	 * Last URL composed by startQuery or showProgressAndQuery; it is set before the area's worker
	 * thread is started and stays empty for an area other than 1 to 3.
	 */
	String urlString = "";
	/**
	 * Starts at -1; each read method sets it to 0 once it has finished building the lists, and
	 * readInternetData does so even when the scrape fails its checks.
	 */
	int loadState = -1;
	/**
	 * Area code from the intent extras: 1, 2 or 3 select the asset files, the query head and the
	 * worker thread classes; any other value loads no routes and starts no query.
	 */
	int area;
	/**
	 * Value of KEY_B_GET: true means the routes come from the extras arrays and labels are taken
	 * from them, false means an asset file and labels from names1.
	 */
	boolean flag = false;
	/**
	 * Category index that picks the asset file; values without a case fall through to the area's
	 * default file.
	 */
	private int ctg;
	/**
	 * Number of entries copied from the extras arrays; it must not exceed the length of either
	 * array, or the copy loop throws ArrayIndexOutOfBoundsException.
	 */
	int stationCount = 0;
	int retryTime = 0;
	int refreshChoice = 0;
	int remindChoice = 0;
	int remindMinutes = 1;

	private boolean needRetry = false;
    // 選到的路名
	public  String selectedString = new String("    ");
	
	/**
	 * Sound id returned by soundPool.load in onCreate and played by playAlert.
	 */
	private int busSoundId;
	private SoundPool soundPool;

	/**
	 * Destinations from the last successful read: index 0 outbound, index 1 return.
	 */
	String[] tmpStr;
	String[] busCodeString;
	String[] busNameString;
	/**
	 * Filled from the same KEY_SA_BUSNAME extra as busNameString, so both hold the same names.
	 */
	String[] routeNameString;


	ListView listView;
	// 瀏覽路線用
	ArrayList<String> codes;
	/**
	 * Backs the route list adapter except in area 3, where the adapter shows codes.
	 */
	private ArrayList<String> names;
	private ArrayList<String> time;

	// 動態用
	ArrayList<String> firstGoStopList;
	ArrayList<String> backGoStopList;
	/**
	 * Parallel to firstGoStopList without the refresh row, so entry i belongs to row i + 1;
	 * readInternetData stores the stop name here as the code.
	 */
	ArrayList<String> firstForStopCodelList;// 一去
	ArrayList<String> firstForStopNamelList;
	ArrayList<String> secondForStopCodelList;// 一往
	ArrayList<String> secondForStopNamelList;
	/**
	 * Staging list used only by readInternetData; its rows are copied into firstGoStopList after
	 * trimming.
	 */
	private ArrayList<String> firstDynamicList;// 一去
	private ArrayList<String> secondDynamicList;// 一返
	/**
	 * The two direction labels shown in view state 1, outbound first; clicking position 0 opens
	 * firstGoStopList and any other position backGoStopList.
	 */
	ArrayList<String> remList;

	// 進入selectedItem前所選的index
	int selectedIndex;
	// 下層選出index
	int subSelectedIndex;
	/**
	 * 0 while the outbound stop list is shown in view state 2, 1 for the return list.
	 */
	int activeList = 0;
	int stopIndex0 = 0;
	int stopIndex1 = 0;

	// 狀態 0，大路選，1小路選，2動態
	int viewState = 0;
	int optionChoice = 0;
	/**
	 * True only after a read built both directions; view state 1 opens a stop list only while it
	 * is set. The XML readers set it before building the lists, and their catch blocks reset it if
	 * building throws.
	 */
	private boolean readDataFlag = false;

	/**
	 * Each field keeps the last thread started for its kind; a new call creates and starts a fresh
	 * instance and replaces the reference.
	 */
	BusNewTaipeiQueryThread newTaipeiQuery = null;
	BusTaipeiQueryThread taipeiQuery = null;
	BusTaichungQueryThread taichungQuery = null;
	BusAutoRefreshThread newTaipeiRefresh = null;
	TaipeiRefreshThread taipeiRefresh = null;
	TaichungRefreshThread taichungRefresh = null;

	/**
	 * Kept so showProgressAndQuery can dismiss the previous dialog before showing a new one.
	 */
	ProgressDialog progressDialog = null;
	Toast toast = null;

	/**
	 * Parses the XML at URL with BusXmlHandler and, when the result status is "OK", rebuilds
	 * tmpStr, remList and both stop lists from one stop list in which the first GoStopCount
	 * entries are outbound and the next BackStopCount are return. Any exception, whether from the
	 * network, the parser, a non-numeric count or estimate, or a short stop list, is logged and
	 * clears readDataFlag, possibly after some lists were already rebuilt.
	 */
	final void readTaipeiXml(String URL) {
		Log.d("BUS", "readDataFromTaipeiXML");
		try {
			InputStream inputStream = new URL(URL).openStream();
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			try {
				// Turning off external entities stops the parser from loading outside entity
				// content; a parser that does not know a feature throws, which is ignored so
				// parsing goes on with the default settings.
				saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 不支援時沿用預設設定
			}
			SAXParser saxParser = saxParserFactory.newSAXParser();
			BusXmlHandler myhandler = new BusXmlHandler();
			saxParser.parse(inputStream, myhandler);
			inputStream.close();
			// Any other status only clears readDataFlag and leaves the lists as they were.
			if (myhandler.getResult().getStatus().equals("OK")) {
				List<StopEntry> stations = new ArrayList<StopEntry>();
				RouteInfo route = new RouteInfo();
				stations = myhandler.getStopList();
				route = myhandler.getRouteInfo();
				tmpStr = new String[2];
				tmpStr[0] = route.getGoDestination();
				tmpStr[1] = route.getBackDestination();

				// With flag set, the routes came from the intent extras, so the label comes from
				// busNameString; otherwise it comes from names1, filled from the asset file.
				// selectedIndex must be valid in whichever one is used.
				if (this.flag) {
					remList.clear();
					remList.add(busNameString[selectedIndex] + "往"
							+ route.getGoDestination() + "方向");
					remList.add(busNameString[selectedIndex] + "往"
							+ route.getBackDestination() + "方向");
				} else {
					remList.clear();
					remList.add(names1.get(selectedIndex) + "往" + route.getGoDestination()
							+ "方向");
					remList.add(names1.get(selectedIndex) + "往" + route.getBackDestination()
							+ "方向");
				}
				// 可以讀資料successful
				readDataFlag = true;

				// 清空list
				firstGoStopList.clear();
				backGoStopList.clear();
				String routeString = route.getGoStopCount();
				int routeInt = Integer.parseInt(routeString);

				firstForStopCodelList = new ArrayList<String>();// 一去
				firstForStopNamelList = new ArrayList<String>();

				// Local flag, separate from the field of the same name, so the refresh row is
				// added once and only when the direction has at least one stop; with a count of 0
				// the list stays empty.
				boolean needRetry = false;
				String dynamicForStopNameString;
				for (int j = 0; j < routeInt; j++) {

					if (needRetry == false) {

						firstGoStopList.add("重新整理");
						needRetry = true;
					}

					// Empty and "-1" show the no-estimate text, "-3" last bus passed, "-2" not
					// stopping under traffic control; any other value is seconds, integer-divided
					// by 60. For example "150" gives 2 and the row shows "2分", while "45" gives 0
					// and shows the arriving text, as does any other negative value.
					dynamicForStopNameString = stations.get(j).getEstimateTime();

					if (dynamicForStopNameString.equals("")) {
						dynamicForStopNameString = "目前無預估到站資料";
					} else if (dynamicForStopNameString.equals("-3")) {
						dynamicForStopNameString = "末班車已過";
					} else if (dynamicForStopNameString.equals("-2")) {
						dynamicForStopNameString = "交管不停靠";
					} else if (dynamicForStopNameString.equals("-1")) {
						dynamicForStopNameString = "目前無預估到站資料";
					} else {
						int forInt = Integer.parseInt(dynamicForStopNameString);

						forInt = forInt / 60;
						if (forInt < 1) {
							dynamicForStopNameString = "進站中";
						} else {
							dynamicForStopNameString = Integer.toString(forInt) +"分";
						}
					}

					// A non-empty status is appended after a comma, so a row reads like "3.
					// Name,2分,status"; an empty status adds nothing.
					String forStopStatusString = stations.get(j).getStopStatus();
					if (forStopStatusString.length() > 0) {
						forStopStatusString = ","
								+ forStopStatusString;
					}

					firstForStopCodelList.add(stations
							.get(j).getStopCode());
					firstForStopNamelList.add(stations
							.get(j).getStopName());

					// Numbering with j + 1 makes the number on a row equal its list position,
					// since position 0 holds the refresh row.
					firstGoStopList.add((j + 1) + ". "
							+ stations.get(j).getStopName() + ","
							+ dynamicForStopNameString
							+ forStopStatusString);
				}

				String routeServerString = route.getBackStopCount();// 返程站數
				int routeServerInt = Integer.parseInt(routeServerString);

				secondForStopCodelList = new ArrayList<String>();
				secondForStopNamelList = new ArrayList<String>();

				boolean needBackRetry = false;
				for (int j = 0; j < routeServerInt; j++) {

					if (needBackRetry == false) {
						backGoStopList.add("重新整理");
						needBackRetry = true;
					}

					// Return stops start at offset routeInt; the stop list must hold routeInt +
					// routeServerInt entries, or get throws and the catch block clears
					// readDataFlag.
					dynamicForStopNameString = stations
							.get(j + routeInt).getEstimateTime();
					if (dynamicForStopNameString.equals("")) {
						dynamicForStopNameString = "目前無預估到站資料";
					} else if (dynamicForStopNameString.equals("-3")) {
						dynamicForStopNameString = "末班車已過";
					} else if (dynamicForStopNameString.equals("-2")) {
						dynamicForStopNameString = "交管不停靠";
					} else if (dynamicForStopNameString.equals("-1")) {
						dynamicForStopNameString = "目前無預估到站資料";
					} else {
						int forInt = Integer
								.parseInt(dynamicForStopNameString);
						forInt = forInt / 60;
						if (forInt < 1) {
							dynamicForStopNameString = "進站中";
						} else {
							dynamicForStopNameString = Integer
									.toString(forInt) + "分";
						}
					}
					String forStopStatusString = stations
							.get(j + routeInt).getStopStatus();
					if (forStopStatusString.length() > 0) {
						forStopStatusString = ","
								+ forStopStatusString;
					}
				
					secondForStopCodelList
							.add(stations.get(
									j + routeInt).getStopCode());
					secondForStopNamelList
							.add(stations.get(
									j + routeInt).getStopName());
					backGoStopList.add((j + 1) + ". "
							+ stations.get(
									j + routeInt).getStopName()
							+ "," + dynamicForStopNameString
							+ forStopStatusString);
				}
				loadState = 0;
			}
			// 資料下載錯誤
			else {
				readDataFlag = false;
			}
		} catch (Exception e) {
			Log.d("BUS",e.toString());
			readDataFlag = false;
		}

	}

	/**
	 * Flags goHome and sets an OK result whose extras carry GO_HOME true; onOptionsItemSelected
	 * calls it before finish so the launching activity receives that result.
	 */
	private void setGoHomeResult() {
		goHome = true;
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putBoolean("GO_HOME", true);
		intent.putExtras(data);
		setResult(RESULT_OK, intent);
	}

	boolean goHome =false;
	

	/**
	 * Downloads an HTML page and scrapes rows that contain "<tr><td>": cells 0 and 1 give an
	 * outbound stop and its time, cells 2 and 3 a return stop and its time. It then drops trailing
	 * rows whose stop name is shorter than two characters, requires at least one stop row per
	 * direction before setting readDataFlag, and copies both lists into the displayed lists.
	 * MalformedURLException and IOException clear readDataFlag; other exceptions propagate to the
	 * caller.
	 */
	final void readInternetData(String path) {
		Log.d("BUS", "readDataFromInternet");
				

		try {
			URL url = new URL(path);
			HttpURLConnection httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("accept", "*/*");
			httpConn.setDoInput(true);
			// getResponseCode already opens the connection, so HttpURLConnection ignores the
			// connect call after it.
			httpConn.getResponseCode();

			httpConn.connect();
			InputStream PhoneInputStream = httpConn.getInputStream();

			// The body is decoded as UTF-8 whatever the response headers say.
			BufferedReader buffer = new BufferedReader(
					new InputStreamReader(PhoneInputStream, "utf-8"));
			String line = null;
			
			int firstAdded = 0;

			// 重置view
			time.clear();
			remList.clear();

			firstDynamicList.clear();
			secondDynamicList.clear();
			int firstIndex = 1;
			firstForStopCodelList = new ArrayList<String>();// 一去
			firstForStopNamelList = new ArrayList<String>();
			secondForStopCodelList = new ArrayList<String>();// 一往
			secondForStopNamelList = new ArrayList<String>();
			int secondIndex = 1, secondAdded = 0;

			while ((line = buffer.readLine()) != null) {
				if (line.indexOf("<tr><td>") != -1) {
					String line1, line2;
					line2 = "";
					// Cell separators become commas and the row tags are dropped, e.g.
					// "<tr><td>A</td><td>3分</td><td>B</td><td>5分</td></tr>" gives "A,3分,B,5分" and
					// four cells. A cell that itself contains a comma shifts every later cell.
					line1 = line.replace("</td><td>", ",");
					line = line1.replace("<tr><td>", "").replace("</td></tr>", "");
					String[] Timestring = line.split(",");

					// split drops trailing empty strings, so a row reaches two cells only with a
					// non-empty cell at index 1 or later.
					if (Timestring.length >= 2) {
						line = "";
						line = line + Timestring[0];
						line = line + ",";
						line = line + Timestring[1];
						if (Timestring[1].trim().length() >= 1) {
							// 結果未被使用
							Timestring[1].indexOf("車");
						}
						// line is cell 0, a comma and cell 1; a trimmed length of 1 means both
						// cells are blank and only the comma is left, so no outbound row is added.
						if (line.trim().length() != 1) {
							if (firstAdded == 0) {
								firstDynamicList.add("重新整理");
								firstAdded = 1;
							}
							firstDynamicList.add(firstIndex + ". " + line);
							firstForStopCodelList.add(Timestring[0]);
							firstForStopNamelList.add(Timestring[0]);
							firstIndex++;
						}
						// Only a row with four or more cells adds a return row; because split
						// drops trailing empties, a row whose fourth cell is empty adds none, and
						// its third cell is then not used.
						if (Timestring.length >= 3) {
							line2 = "" + Timestring[2];
							line2 = line2 + ",";
						}
						if (Timestring.length >= 4) {
							line1 = line2 + Timestring[3];
							if (Timestring[3].trim().length() >= 1) {
								// 結果未被使用
								Timestring[3].indexOf("車");
							}
							if (secondAdded == 0) {
								secondDynamicList.add("重新整理");
								secondAdded = 1;
							}
							secondDynamicList.add(secondIndex + ". " + line1);
							secondForStopCodelList.add(Timestring[2]);
							secondForStopNamelList.add(Timestring[2]);
							secondIndex++;
						}
					}
				}
			}

			// Each direction needs the refresh row plus at least one stop row; otherwise the names
			// are not tested and the lists are still copied below.
			if (firstDynamicList.size() < 2 || secondDynamicList.size() < 2) {
				// 可能驗證失敗 顯示查詢資料有誤
				readDataFlag = false;
			} else {
				int currentIndex = 1;
				String[] firstTestNameString = null, secondTestNameString = null;
				String fTestString = "", sTestString = "";
				// Walks each list from the end down to the first stop row (the refresh row before it
				// is kept), counting trailing rows whose name is shorter than two characters. The
				// name is the text between ". " and the first comma, e.g. "12. AB,3分" gives "AB".
				// Those rows are removed below, and the last remaining name becomes the direction's
				// destination.
				int firstErrorDynamic = 0;
				// loop測試名字
				while (currentIndex < firstDynamicList.size()) {

					// currentIndex 1 reads the last row, and the loop bound stops before index 0,
					// the refresh row. For [refresh, "1. AB,3分", "2. C,1分"] the first pass finds
					// "C" and counts one error, the second finds "AB" and breaks, so one row is
					// removed and "AB" becomes the destination.
					fTestString = firstDynamicList.get(firstDynamicList.size()
							- currentIndex);
					firstTestNameString = fTestString.split(",");
					// split takes a regular expression, so ". " matches any character followed by
					// a space; a name containing a space splits again, and the piece at index 1
					// may be shorter than the name or empty.
					firstTestNameString = firstTestNameString[0].split(". ");
					fTestString = firstTestNameString.length > 1 ? firstTestNameString[1] : "";
					if (fTestString == "" || fTestString.length() < 2) {
						firstErrorDynamic++;
						currentIndex++;
					} else {
						break;
					}
				}

				currentIndex = 1;
				int secondErrorDynamic = 0;
				// loop測試名字
				while (currentIndex < secondDynamicList.size()) {

					sTestString = secondDynamicList.get(secondDynamicList
							.size() - currentIndex);

					secondTestNameString = sTestString.split(",");
					secondTestNameString = secondTestNameString[0]
							.split(". ");
					if (secondTestNameString.length > 1
							&& secondTestNameString[1].length() >= 2) {
						break;
					}
					secondErrorDynamic++;
					currentIndex++;
				}
				// 刪掉尾端站名有誤的資料
				if (firstErrorDynamic > 0) {
					for (int temp = 0; temp < firstErrorDynamic; temp++) {
						firstDynamicList.remove(firstDynamicList.size() - 1);

					}
				}
				if (secondErrorDynamic > 0) {
					for (int temp = 0; temp < secondErrorDynamic; temp++) {
						secondDynamicList.remove(secondDynamicList.size() - 1);

					}
				}

				// No stop row with a whole name is left in a direction, so the read does not count.
				if (firstDynamicList.size() < 2 || secondDynamicList.size() < 2) {
					readDataFlag = false;
				} else {
					tmpStr = new String[2];
					// firstTestNameString still holds the split of the row where the loop stopped,
					// which is the last row kept after trimming.
					tmpStr[0] = firstTestNameString[1];
					tmpStr[1] = secondTestNameString[1];
					// routeNameString holds the same names as busNameString; without flag the
					// label comes from names1, filled by loadRouteFile.
					if (this.flag) {
						remList.clear();
						remList.add(routeNameString[selectedIndex] + "往"
								+ firstTestNameString[1] + "方向");
						remList.add(routeNameString[selectedIndex] + "往"
								+ secondTestNameString[1] + "方向");
					} else {
						remList.clear();
						remList.add(names1.get(selectedIndex) + "往"
								+ firstTestNameString[1] + "方向");
						remList.add(names1.get(selectedIndex) + "往"
								+ secondTestNameString[1] + "方向");
					}
					// 可以讀資料
					readDataFlag = true;
				}
			}
			// The copy runs whether or not the checks passed, so a failed scrape still replaces
			// the displayed rows, and loadState becomes 0 unless an exception was thrown.
			firstGoStopList.clear();
			backGoStopList.clear();
			int i = firstDynamicList.size(), j = secondDynamicList.size();

			for (int k = 0; k < i; k++) {
				String tempStr = firstDynamicList.get(k);

				firstGoStopList.add(tempStr);
			}

			for (int m = 0; m < j; m++) {
				String tempStr = secondDynamicList.get(m);
				backGoStopList.add(tempStr);
			}

			PhoneInputStream.close();
			httpConn.disconnect();
			loadState = 0;
		}
		// 網層錯誤網站路徑無效
		catch (MalformedURLException e) {
			// 可能驗證失敗顯示查詢資料有誤
			readDataFlag = false;

		} catch (IOException e) {
			// 可能驗證失敗顯示查詢資料有誤
			readDataFlag = false;
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as readTaipeiXml, but each estimate is a clock time "HH:mm" turned into minutes
	 * from now, no stop status is appended, the label prefix comes from busCodeString when flag is
	 * set, and exceptions clear readDataFlag without logging.
	 */
	final void readTaichungXml(String URL) {
		Log.d("BUS", "readDataFromTaichungXML");
		try {
			InputStream inputStream = new URL(URL).openStream();
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			try {
				saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 不支援時沿用預設設定
			}
			SAXParser saxParser = saxParserFactory.newSAXParser();

			BusXmlHandler myhandler = new BusXmlHandler();
			saxParser.parse(inputStream, myhandler);
			inputStream.close();

			if (myhandler.getResult().getStatus().equals("OK")) {
				List<StopEntry> stations = new ArrayList<StopEntry>();
				RouteInfo route = new RouteInfo();
				stations = myhandler.getStopList();
				route = myhandler.getRouteInfo();
				tmpStr = new String[2];
				tmpStr[0] = route.getGoDestination();
				tmpStr[1] = route.getBackDestination();
				if (this.flag) {
					remList.clear();
					remList.add(busCodeString[selectedIndex] + "往"
							+ route.getGoDestination() + "方向");
					remList.add(busCodeString[selectedIndex] + "往"
							+ route.getBackDestination() + "方向");
				} else {
					remList.clear();
					remList.add(names1.get(selectedIndex) + "往" + route.getGoDestination()
							+ "方向");
					remList.add(names1.get(selectedIndex) + "往" + route.getBackDestination()
							+ "方向");
				}
				readDataFlag = true;

				firstGoStopList.clear();
				backGoStopList.clear();
				String dynamicForStopNameString;
				// The current local time is read once, so every stop in both directions is
				// compared against the same minute.
				Time t = new Time(Time.getCurrentTimezone());
				t.setToNow();
				int hourTime = t.hour;
				int minTime = t.minute;
				String routeString = route.getGoStopCount();
				int routeInt = Integer.parseInt(routeString);
				firstForStopCodelList = new ArrayList<String>();// 一去
				firstForStopNamelList = new ArrayList<String>();

				boolean needRetry = false;
				for (int j = 0; j < routeInt; j++) {

					if (needRetry == false) {

						firstGoStopList.add("重新整理");
						needRetry = true;
					}
					dynamicForStopNameString = stations.get(j).getEstimateTime();

					if (dynamicForStopNameString.equals("")) {
						dynamicForStopNameString = "目前無預估到站資料";
					} else {

						// Minutes to arrival are H*60+M minus the current hour*60+minute: "14:35"
						// at 14:20 gives 875 - 860 = 15 and shows "15分", while "14:20" gives 0 and
						// shows the arriving text. A time past midnight read before midnight, like
						// "00:05" at 23:50, gives -1425 and also shows arriving. An estimate
						// without a colon throws and ends the read.
						String[] timeString = dynamicForStopNameString.split(":");
						int forInt = Integer.parseInt(timeString[0]);
						forInt *= 60;
						forInt += Integer.parseInt(timeString[1]);

						forInt = forInt - (hourTime * 60) - minTime;

						if (forInt < 1) {
							dynamicForStopNameString = "進站中";
						} else {
							dynamicForStopNameString = Integer
									.toString(forInt) + "分";
						}
					}

					firstForStopCodelList.add(stations
							.get(j).getStopCode());
					firstForStopNamelList.add(stations
							.get(j).getStopName());

					firstGoStopList
							.add((j + 1)
									+ ". "
									+ stations
											.get(j).getStopName()
									+ "," + dynamicForStopNameString);
				}

				String routeServerString = route.getBackStopCount();// 返程站數
				int routeServerInt = Integer.parseInt(routeServerString);

				secondForStopCodelList = new ArrayList<String>();
				secondForStopNamelList = new ArrayList<String>();

				boolean needBackRetry = false;
				for (int j = 0; j < routeServerInt; j++) {

					if (needBackRetry == false) {
						backGoStopList.add("重新整理");
						needBackRetry = true;
					}
					// Return stops start at offset routeInt, as in readTaipeiXml.
					dynamicForStopNameString = stations
							.get(j + routeInt).getEstimateTime();

					if (dynamicForStopNameString.equals("")) {
						dynamicForStopNameString = "目前無預估到站資料";
					} else {
						int forInt = 0;
						String[] timeString = dynamicForStopNameString.split(":");
						forInt = Integer.parseInt(timeString[0]);
						forInt *= 60;
						forInt += Integer.parseInt(timeString[1]);
						forInt = forInt - (hourTime * 60) - minTime;
						if (forInt < 1) {
							dynamicForStopNameString = "進站中";
						} else {
							dynamicForStopNameString = Integer
									.toString(forInt) + "分";
						}
					}
					secondForStopCodelList
							.add(stations
									.get(j + routeInt).getStopCode());
					secondForStopNamelList
							.add(stations
									.get(j + routeInt).getStopName());

					backGoStopList
							.add((j + 1)
									+ ". "
									+ stations
											.get(j + routeInt).getStopName()
									+ "," + dynamicForStopNameString);
				}
				loadState = 0;

			}
			else {
				readDataFlag = false;
			}
		} catch (Exception e) {
			readDataFlag = false;
		}
	}

	/**
	 * Reads area, category and flag from the intent extras; with flag set it copies stationCount
	 * entries of the extras arrays into names and codes, otherwise it loads the asset file chosen
	 * by area and ctg. An IOException from an asset read is printed and leaves whatever rows were
	 * read before it. It only appends, so onCreate calls it once, right after creating the lists.
	 */
	public void loadRouteData() {
		int loadedCount = 1;

		Bundle bundle = this.getIntent().getExtras();
		area = bundle.getInt("KEY_I_AREA");
		ctg = bundle.getInt("KEY_S_CATEGORY");
		flag = bundle.getBoolean("KEY_B_GET");
		if (this.area == 1) {
			// 在此讀取不同path file來separate不同公車(站)
			if (this.flag) {
				this.stationCount = bundle.getInt("KEY_I_SATAIONCOUNT");
				this.busCodeString = new String[this.stationCount];
				this.busNameString = new String[this.stationCount];
				this.routeNameString = new String[this.stationCount];
				this.busCodeString = bundle.getStringArray("KEY_SA_BUSCODE");
				this.busNameString = bundle.getStringArray("KEY_SA_BUSNAME");
				this.routeNameString = bundle.getStringArray("KEY_SA_BUSNAME");

				for (int i = 0; i < this.stationCount; i++) {
					this.names.add(this.busNameString[i]);
					this.codes.add(this.busCodeString[i]);
					loadedCount++;
				}
			}

			else {
				// Categories 0 to 9 each map to a file; 9 and any unlisted value both use
				// "tp_others.txt".
				switch (ctg) {
				case 0:

					try {
						loadRouteFile("tp_red.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 1:

					try {
						loadRouteFile("tp_blue.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						loadRouteFile("tp_green.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						loadRouteFile("tp_brown.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						loadRouteFile("tp_small.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 5:
					try {
						loadRouteFile("tp_neiker.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 6:
					try {
						loadRouteFile("tp_nanruan.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 7:
					try {
						loadRouteFile("tp_shihmin.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 8:
					try {
						loadRouteFile("tp_ganhsien.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 9:
					try {
						loadRouteFile("tp_others.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				default:
					try {
						loadRouteFile("tp_others.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		} else if (this.area == 2) {
			if (this.flag) {
				this.stationCount = bundle.getInt("KEY_I_SATAIONCOUNT");
				this.busCodeString = new String[this.stationCount];
				this.busNameString = new String[this.stationCount];
				this.routeNameString = new String[this.stationCount];
				this.busCodeString = bundle.getStringArray("KEY_SA_BUSCODE");
				this.busNameString = bundle.getStringArray("KEY_SA_BUSNAME");
				this.routeNameString = bundle.getStringArray("KEY_SA_BUSNAME");

				for (int i = 0; i < this.stationCount; i++) {
					this.names.add(this.busNameString[i]);
					this.codes.add(this.busCodeString[i]);
					loadedCount++;
				}

			}

			else {
				// Categories 0 to 4 map to files; 4 and any unlisted value use "nt_ot.txt".
				switch (ctg) {
				case 0:

					try {
						loadRouteFile("nt_r.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						loadRouteFile("nt_or.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						loadRouteFile("nt_g.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						loadRouteFile("nt_b.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						loadRouteFile("nt_ot.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;

				default:
					try {
						loadRouteFile("nt_ot.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		} else if (this.area == 3) {
			if (this.flag) {
				this.stationCount = bundle.getInt("KEY_I_SATAIONCOUNT");
				this.busCodeString = new String[this.stationCount];
				this.busNameString = new String[this.stationCount];
				this.routeNameString = new String[this.stationCount];
				this.busCodeString = bundle.getStringArray("KEY_SA_BUSCODE");
				this.busNameString = bundle.getStringArray("KEY_SA_BUSNAME");
				this.routeNameString = bundle.getStringArray("KEY_SA_BUSNAME");
				for (int i = 0; i < this.stationCount; i++) {
					this.names.add(this.busNameString[i]);
					this.codes.add(this.busCodeString[i]);
					loadedCount++;
				}
			}

			else {
				// Categories 0 to 18 map to files; 18 and any unlisted value use "tc_others.txt".
				switch (ctg) {
				case 0:

					try {
						loadRouteFile("tc_fengyuan.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 1:

					try {
						loadRouteFile("tc_taichungchiaotungchu.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						loadRouteFile("tc_chuandin.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						loadRouteFile("tc_taichung.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						loadRouteFile("tc_renyou.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 5:
					try {
						loadRouteFile("tc_tunglien.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 6:
					try {
						loadRouteFile("tc_juye.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 7:
					try {
						loadRouteFile("tc_chuanhung.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 8:
					try {
						loadRouteFile("tc_changhwa.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 9:
					try {
						loadRouteFile("tc_hohsin.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 10:
					try {
						loadRouteFile("tc_aloha.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 11:
					try {
						loadRouteFile("tc_wuju.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 12:
					try {
						loadRouteFile("tc_daya.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 13:
					try {
						loadRouteFile("tc_maxwin.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 14:
					try {
						loadRouteFile("tc_tungnan.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 15:
					try {
						loadRouteFile("tc_fengjung.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 16:
					try {
						loadRouteFile("tc_miaoli.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 17:
					try {
						loadRouteFile("tc_chungtaiwan.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 18:
					try {
						loadRouteFile("tc_others.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;

				default:
					try {
						loadRouteFile("tc_others.txt");
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	// read相應的text file
	public void loadRouteFile(String filename) throws IOException {

		// Reads the asset as UTF-8 lines of the form "code name" split on single spaces: token 0
		// goes to codes, token 1 to names and names1, and later tokens are dropped. For "A1 X Y"
		// the code is "A1" and the name "X"; a line without a space, or with fewer than two
		// tokens, is skipped.
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				this.getAssets().open(filename), "utf-8"));

		String line = null;
		int k = 1;
		while ((line = buffer.readLine()) != null) {
			if (line.indexOf(" ") != -1) {
				String[] busArray = line.split(" ");
				if (busArray.length >= 2) {
					names.add(busArray[1]);
					names1.add(busArray[1]);
					codes.add(busArray[0]);
					k++;
				}
			}

		}
		buffer.close();

	}

	// 組出查詢網址並起一個thread更新動態
	public void startQuery(String name, String name1) {

		if (1 == this.area) {
			try {

				urlString = tbusURLHead
						+ java.net.URLEncoder.encode(name, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (2 == this.area) {
			try {

				this.urlString = this.ebusURLHead
						+ java.net.URLEncoder.encode(name, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (3 == this.area) {
			try {

				this.urlString = this.tcURLHead
						+ java.net.URLEncoder.encode(name, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		if (1 == this.area) {
			taipeiRefresh = new TaipeiRefreshThread(BusActivity.this);
			taipeiRefresh.start();
		} else if (2 == this.area) {
			newTaipeiRefresh = new BusAutoRefreshThread(BusActivity.this);
			newTaipeiRefresh.start();
		} else if (3 == this.area) {
			taichungRefresh = new TaichungRefreshThread(BusActivity.this);
			taichungRefresh.start();
		}

	}

	/**
	 * Plays the loaded reminder sound at full volume on both channels and runs a vibration
	 * pattern.
	 */
	public void playAlert() {
		// A loop count of 2 plays the sound three times.
		soundPool.play(busSoundId, 1, 1, 0, 2, 1.0f);
		// 震動強化
		myVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		// Android reads the pattern as alternating off and on durations in milliseconds, starting
		// with off: ten pulses of 500 ms separated by 300 ms, 8 seconds in all; -1 plays it once
		// without repeating.
		long[] pattern = { 300, 500, 300, 500, 300, 500, 300, 500, 300, 500,
				300, 500, 300, 500, 300, 500, 300, 500, 300, 500 };
		myVibrator.vibrate(pattern, -1);

	}

	// 組出查詢網址並顯示進度後起一個thread查詢
	public void showProgressAndQuery(String name, String name1) {

		if (1 == this.area) {
			try {

				this.urlString = this.tbusURLHead
						+ java.net.URLEncoder.encode(name, "utf-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (2 == this.area) {
			try {

				this.urlString = this.ebusURLHead
						+ java.net.URLEncoder.encode(name, "utf-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (3 == this.area) {
			try {

				this.urlString = this.tcURLHead
						+ java.net.URLEncoder.encode(name, "utf-8");
				Log.i("bmp", this.urlString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String temp = BusActivity.this.getResources()
				.getText(R.string.Search_1).toString();
		String temp1 = BusActivity.this.getResources()
				.getText(R.string.Search_2).toString();
		// The previous dialog is dismissed first so it is not left on screen under the new one;
		// cancel runs only if it still reports showing.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			if (this.progressDialog.isShowing()) {
				this.progressDialog.cancel();
			}

		}
		if (1 == this.area) {

			this.progressDialog = ProgressDialog.show(this /* 這裡必須是一個Activity 不能直接用 context */,
					""/* 標題 */, temp1/* 要顯示的訊息 */, true/* 是否為不定確度 */,
					true/* 是否可以被中斷 */);
			taipeiQuery = new BusTaipeiQueryThread(BusActivity.this);
			taipeiQuery.start();

		} else if (2 == this.area) {
			this.progressDialog = ProgressDialog.show(this /* 這裡必須是一個Activity 不能直接用 context */,
					""/* 標題 */, temp1/* 要顯示的訊息 */, true/* 是否為不定確度 */,
					true/* 是否可以被中斷 */);
			newTaipeiQuery = new BusNewTaipeiQueryThread(BusActivity.this);
			newTaipeiQuery.start();
		} else if (3 == this.area) {
			this.progressDialog = ProgressDialog.show(this /* 這裡必須是一個Activity 不能直接用 context */,
					""/* 標題 */, temp1/* 要顯示的訊息 */, true/* 是否為不定確度 */,
					true/* 是否可以被中斷 */);
			taichungQuery = new BusTaichungQueryThread(BusActivity.this);
			taichungQuery.start();
		}

	}

	/**
	 * The route lists, names1 included, are created before loadRouteData appends to them, and the
	 * adapter is built after it so it starts with the loaded rows. The screen is kept on while
	 * this activity's window is visible.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitle("公車動態查詢");
		super.onCreate(savedInstanceState);

		Window ww = this.getWindow();
		ww.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.listView = this.getListView();
		this.listView.setDividerHeight(0);
		this.listView.setDivider(null);
		this.listView.setBackgroundResource(R.drawable.img);
		codes = new ArrayList<String>();
		names = new ArrayList<String>();

		time = new ArrayList<String>();
		remList = new ArrayList<String>();
		firstGoStopList = new ArrayList<String>();
		backGoStopList = new ArrayList<String>();
		firstDynamicList = new ArrayList<String>();
		secondDynamicList = new ArrayList<String>();

		this.names1 = new ArrayList<String>();
		loadRouteData();


		// Area 3 shows codes in the route list; the other areas show names.
		if (area == 3) {
			this.acradapter = new StringListAdapter(this, R.layout.mylist,
					this.codes);
		} else {
			this.acradapter = new StringListAdapter(this, R.layout.mylist,
					this.names);
		}
		setListAdapter(this.acradapter);
		listView.setOnTouchListener(new PinchZoomListener());
		// 狀態 0，大路選，1小路選，2動態
		viewState = 0;
		optionChoice = 0;

		// 載入提醒音效
		this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		busSoundId = soundPool.load(this, R.raw.bus, 1);

	}

	/**
	 * Dialog ids are 1 for the network alert, 2 for the refresh choices, and 3 for the reminder
	 * choices titled by remindTitle. showDialog builds each id only once and then reuses it. A
	 * later change to remindTitle does not reach a dialog 3 that already exists.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.alert_dialog_icon).setTitle(
					R.string.alert_dialog_net_title).setMessage(
					R.string.alert_dialog_net_message).create();
			break;
		case 2: {
			dialog = new AlertDialog.Builder(this).setItems(
					R.array.menu_refresh_sa, new BusRefreshClickListener(this))
					.create();
			break;
		}
		case 3: {
			dialog = new AlertDialog.Builder(this).setTitle(this.remindTitle)
					.setItems(R.array.menu_remind_sa,
							new BusReminderClickListener(this)).create();
			break;
		}
		}
		// Ids other than 1, 2 and 3 return null.
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the ones onOptionsItemSelected handles.
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.menu_gohome);
		menu.add(0, 2, 0, R.string.menu_refresh);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Release frees the loaded sound. The pool lives as long as the screen, so the alert also
		// sounds while the screen is stopped.
		if(this.soundPool!=null)
		{
		    this.soundPool.release();
		    this.soundPool=null;
		}
	}

	int flagTime = 0;
	/**
	 * Route list adapter kept so back from view state 1 can restore the route list without
	 * rebuilding it.
	 */
	private StringListAdapter acradapter;

	/**
	 * Back in view state 1 returns to the route list at the clicked route and clears the direction
	 * and stop lists and saved scroll positions; back in state 2 saves the shown direction's
	 * position, shows the direction labels again and cancels any vibration. In state 0, and for
	 * other keys, the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) // 覆蓋事件
		{

			if (this.viewState == 1) {
				setListAdapter(this.acradapter);
				setSelection(selectedIndex);

				this.time.clear();
				this.remList.clear();
				this.firstGoStopList.clear();
				this.backGoStopList.clear();
				this.viewState = 0;
				this.stopIndex0 = 0;
				this.stopIndex1 = 0;
				this.firstScrollPos = 0;
				this.secondScrollPos = 0;

				return true;
			} else if (this.viewState == 2) {
				if (this.subSelectedIndex == 0) {
					// Saved per direction so reopening it from state 1 restores the position
					// through setSelection.
					this.firstScrollPos = this.getSelectedItemPosition();
				} else {
					this.secondScrollPos = this.getSelectedItemPosition();
				}
				setListAdapter(new StringListAdapter(this, R.layout.mylist,
						this.remList));
				if (myVibrator != null) {
					myVibrator.cancel();
					myVibrator = null;
				}
				stopIndex0 = 0;
				stopIndex1 = 0;
				this.viewState = 1;
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A route click in state 0 starts a query and moves to state 1 at once, before any data has
	 * arrived; a click in state 1 opens the chosen direction only if readDataFlag is set and
	 * starts the refresh query either way; in state 2 row 0 reruns the query and any other row
	 * opens the stop options dialog.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (this.viewState == 0) {
			this.selectedString = (String) l.getItemAtPosition(position);

			selectedIndex = position;

			// With flag set, routeNameString supplies the second argument; otherwise names1, which
			// only asset routes fill.
			if (this.flag) {
				this.showProgressAndQuery(
						this.codes.get(this.selectedIndex),
						this.routeNameString[this.selectedIndex]);
			} else {
				this.showProgressAndQuery(
						this.codes.get(this.selectedIndex),
						this.names1.get(this.selectedIndex));
			}

			this.viewState = 1;


		} else if (1 == this.viewState) {
			subSelectedIndex = position;
			if (this.readDataFlag) {
				// Position 0 is the outbound label in remList, any other position the return
				// label.
				if (subSelectedIndex == 0) {
					this.activeList = 0;
					setListAdapter(new StringListAdapter(this, R.layout.mylist,
							this.firstGoStopList));
					this.viewState = 2;
					this.setSelection(firstScrollPos);
				} else {
					this.activeList = 1;
					setListAdapter(new StringListAdapter(this, R.layout.mylist,
							this.backGoStopList));
					this.viewState = 2;
					this.setSelection(secondScrollPos);

				}
			}
			// The refresh query starts even when readDataFlag is false, in which case the view
			// stays in state 1.
			if (this.flag) {
				this.startQuery(this.codes.get(this.selectedIndex),
						this.routeNameString[this.selectedIndex]);

			} else {
				this.startQuery(this.codes.get(this.selectedIndex),
						this.names1.get(this.selectedIndex));
			}

		} else if (2 == this.viewState) {
			if (position == 0) {
				if (this.flag) {
					this.showProgressAndQuery(
							this.codes.get(this.selectedIndex),
							this.routeNameString[this.selectedIndex]);
				} else {
					this.showProgressAndQuery(
							this.codes.get(this.selectedIndex),
							this.names1.get(this.selectedIndex));
				}
			} else {
				// Converts the row to a zero-based stop index, skipping the refresh row, so it
				// indexes the shown direction's stop code and name lists.
				clickedStopIndex = position - 1;
				if (this.favorDialog != null) {
					this.favorDialog = null;
				}

				// A new builder is made for each click, and BusOptionClickListener handles the
				// chosen option.
				this.favorDialog = new AlertDialog.Builder(this);
				this.favorDialog
						.setTitle("請選擇加入我的最愛或加入到站提醒")
						.setItems(R.array.menu_alert_sa,
								new BusOptionClickListener(this)).show();
			}
		}
	}

	/**
	 * Names read by loadRouteFile, parallel to codes; stays empty when routes come from the intent
	 * extras.
	 */
	ArrayList<String> names1;

	AlertDialog.Builder favorDialog;
	AlertDialog.Builder refreshDialogBuilder;
	/**
	 * Zero-based index of the stop last clicked in view state 2.
	 */
	int clickedStopIndex = 0;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Item 2 shows the refresh choice dialog; item 1 sets the go-home result before finishing.
		// The method returns true for every item.
		switch (item.getItemId()) {
		case 2:
			showDialog(2);
			break;
		case (1):
			setGoHomeResult();
			finish();

			break;
		}

		return true;
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
