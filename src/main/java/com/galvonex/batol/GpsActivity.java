/*
 * Builds a list screen that first shows preset search keywords, read from a text file plus a
 * manual-entry row, and then shows nearby place results once a keyword is picked. Picking a
 * keyword, or typing one in DialogActivity under request code 7, calls startSearch. That switches
 * the list to searchResults, starts LocationFinder with searchCallback and sets listMode to 1. The
 * fetch methods append parsed JSON results to searchResults, the same list the on-screen adapter
 * holds. listMode and lastPosition drive the back key, which restores the preset list, and tapping
 * a result opens an action dialog whose buttons are handled by separate listener classes.
 */
package com.galvonex.batol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsActivity extends ListActivity {
    private LocationFinder placeSearcher;
    private ArrayList<String> presetList;    // 預設關鍵字清單
    ArrayList<String> searchResults;  // 搜尋結果清單
    private StringListAdapter presetAdapter;
    /**
     * onListItemClick ignores taps on results while this is nonzero.
     */
    int detailPending = 0;
    Handler handler = new Handler();
    public String keyword = new String();
    int listMode = 0; // 0: 預設關鍵字清單 1: 搜尋結果
    /**
     * Row recorded on each click and reselected when the back key swaps the preset list back in.
     */
    int lastPosition = 0;
    String selectedItem = "";


    /**
     * Passed to LocationFinder.startLocating by startSearch; periodicSearchTask is what
     * cancelTimeout removes from handler.
     */
    public LocationCallback searchCallback = new GpsGeocodeLocationListener(this) ;
    Runnable periodicSearchTask = new GpsPeriodicRunnable(this);


    /**
     * Scrolls the list to pos; called after the back key restores the preset adapter.
     */
    private void selectRow(int pos) {
        ListView lv = this.getListView();
        lv.setFocusableInTouchMode(true);
        lv.setSelection(pos);

    }

    /**
     * Runs a blocking GET, parses the body as an object holding a results array, and appends each
     * entry's formatted_address to searchResults. Malformed JSON or a missing key is caught and
     * printed, so entries already added stay and the rest are dropped; I/O errors go to the
     * caller.
     */
    private void fetchAddresses(String baseURL) throws IOException {
        try {
            HttpGet getRequest = new HttpGet(baseURL);
            HttpResponse response = new DefaultHttpClient().execute(getRequest);

            String result = EntityUtils.toString(response.getEntity());
            JSONArray addressArray = new JSONObject(result).getJSONArray("results");

            for (int i = 0; i < addressArray.length(); i++) {
                JSONObject address = addressArray.getJSONObject(i);
                String formatted_address = address.getString("formatted_address");
                Log.i("bmp", formatted_address);
                searchResults.add(formatted_address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setKeepScreenOn(boolean screenOn) {
        ListView lv = getListView();
        lv.setKeepScreenOn(screenOn);
    }

    /**
     * For each entry in the results array it makes a second blocking request for that place_id's
     * details and appends one numbered line: name, formatted address and phone number. A detail
     * without formatted_phone_number throws JSONException, which ends the whole loop and keeps
     * only the earlier places.
     */
    final void fetchPlaceDetails(String baseURL) throws IOException {
        try {
            HttpGet getRequest = new HttpGet(baseURL);
            HttpResponse response = new DefaultHttpClient().execute(getRequest);

            String result = EntityUtils.toString(response.getEntity());
            JSONArray addressArray = new JSONObject(result).getJSONArray("results");

            for (int i = 0; i < addressArray.length(); i++) {
                JSONObject address = addressArray.getJSONObject(i);
                String placeID = address.getString("place_id");

                // Then we obtain detailed information from that placeID
                String detailsURL = String.format("https://maps.googleapis.com/maps/api/place/details/json?placeid=%s&key=YOUR_API_KEY&language=zh-TW",
                        placeID);
                HttpGet detailsRequest = new HttpGet(detailsURL);

                HttpResponse detailsResponse = new DefaultHttpClient().execute(detailsRequest);
                String details = EntityUtils.toString(detailsResponse.getEntity());
                JSONObject detailsResult = new JSONObject(details).getJSONObject("result");

                // Numbering starts at 1, so the second result gives "2." followed by the name,
                // address and the phone with its spaces removed.
                String place = Integer.toString(i+1) +".";
                place = place + detailsResult.getString("name") + "，"
                              + detailsResult.getString("formatted_address") + "，電話:"
                              + detailsResult.getString("formatted_phone_number").replace(" " ,"");

                Log.i("bmp", place);
                searchResults.add(place);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches DialogActivity with DialogType 7 and request code 7; onActivityResult reacts only
     * to that code. Any launch failure is reported as a toast instead of crashing.
     */
    private void openKeywordDialog() {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(this, DialogActivity.class );

            bundle.putInt("DialogType", 7);
            intent.putExtras(bundle);
            startActivityForResult(intent, 7);

        } catch (Exception e) {
            Toast.makeText(this, "無法啟動對話方塊！", Toast.LENGTH_LONG).show();
        }

    }

    final void startSearch() {
        // The placeholder message is the only row until searchCallback's results fill the list;
        // the new adapter is bound to this same list. listMode is set last, so later taps count as
        // result taps.
        searchResults.clear();
        searchResults.add("正在搜尋附近的「"+keyword+"」請稍候");
        this.setListAdapter(new StringListAdapter(this, R.layout.mylist, searchResults));
        placeSearcher.startLocating(this, this.searchCallback);
        listMode = 1;
    }


    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(periodicSearchTask);
        }
        // Lets the screen turn off again once the periodic search is removed.
        setKeepScreenOn(false);
    }


    //取得本機檔案的預設清單
    public void loadPresetList() throws IOException {
        try{
            File config = new  File("/sdcard/bmp/GPS_LIST.txt");
            FileInputStream inputStream = new FileInputStream(config);
            if (inputStream!=null){
                //i (infoIndex)  i=1開始才是對的資料
                int i=0;
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(inputStreamReader);
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    else if (i>0){
                        //讀取所有行資訊內容
                        presetList.add(i+" "+line);
                    }
                    i+=1;
                }
            }
            //重要的一件事是 當使用完我們所有的檔案之後要記得把所有資料流到關閉
            inputStream.close();
        } catch (FileNotFoundException e) {
        }

    }

    /**
     * Shows selectedItem as the message with three buttons, each handled by a listener built with
     * this activity.
     */
    public void showActionDialog(){
        AlertDialog.Builder actionDialog = new AlertDialog.Builder(this);
        AlertDialog alert = actionDialog.create();
        alert.setTitle("選擇動作");

        alert.setMessage(selectedItem);
        DialogInterface.OnClickListener dialClick = new GpsDialClickListener(this);
        DialogInterface.OnClickListener mapClick = new GpsMapClickListener(this);
        DialogInterface.OnClickListener searchClick = new GpsSearchClickListener(this);

        alert.setButton(DialogInterface.BUTTON_POSITIVE, "打電話", dialClick);
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "看地圖", mapClick);
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "找Google", searchClick);
        alert.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cleared first, so a cancelled or unrelated result leaves keyword empty; only an OK
        // result for request 7 reads the "word" extra and starts a search.
        keyword = "";

        if (resultCode == RESULT_OK && requestCode == 7) {
            keyword = intent.getExtras().getString("word");
            startSearch();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setTitle("我在哪裡，搜尋附近的");

        // permitAll turns off the thread-policy checks, so the blocking file and HTTP calls in
        // this class do not raise violations on the main thread; it is set before super.onCreate.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        super.onCreate(savedInstanceState);

        ListView myList = getListView();
        // 在onCreatView之後 處理 背景圖和透明
        myList.setDividerHeight(0);
        myList.setDivider(null);
        myList.setBackgroundResource(R.drawable.img);

        // Both lists must exist before loadPresetList appends to presetList; on an IOException the
        // lines already read are kept.
        try {
            presetList = new ArrayList<String>();
            searchResults = new ArrayList<String>();
            loadPresetList();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Appended after the file entries, so the manual-entry row is always last; onListItemClick
        // compares against this exact text.
        presetList.add("自行輸入關鍵字");
        // Constructor call. Pass activity, layout for list items, and data
        presetAdapter = new StringListAdapter(this, R.layout.mylist, presetList );
        this.setListAdapter(presetAdapter);

        getListView().setOnTouchListener(new PinchZoomListener());

        //Initialize search engine
        placeSearcher = new LocationFinder();

        // Starts in preset mode with nothing selected yet.
        listMode = 0;
        lastPosition = 0;
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            case 1:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.alert_dialog_net_title)
                        .setMessage(R.string.alert_dialog_net_message)
                        .create();
                return dialog;
            case 2:
                return new AlertDialog.Builder(this)
                        .setItems(R.array.menu_refresh_sa,
                                new GpsIntervalClickListener(this))
                        .create();
            default:
                return null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item ids 1 and 2 match the cases in onOptionsItemSelected.
        menu.add(0, 1, 0, R.string.menu_gohome);
        menu.add(0, 2, 0, R.string.menu_refresh);

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always stops the periodic search first. In results mode it rebuilds the preset
        // adapter, reselects lastPosition and consumes the key; in preset mode it falls through to
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelTimeout();
            if (listMode == 1) {
                presetAdapter = new StringListAdapter(this, R.layout.mylist, presetList);
                this.setListAdapter(presetAdapter);
                listMode = 0;
                selectRow(lastPosition);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Get the item that was clicked
        if (listMode == 0) {
            keyword = (String) l.getItemAtPosition(position);

            if (keyword.equals("自行輸入關鍵字")) {
                openKeywordDialog();
            } else {
                int i;
                // Drops everything up to the first space, so "2 bank" becomes "bank"; a keyword
                // with no space is used whole.
                for (i = 0; i < keyword.length(); i ++) {
                    if (keyword.charAt(i) == ' ') {
                        break; // Found a space, please stop here
                    }
                }
                if (i < keyword.length()) {
                    keyword = keyword.substring(i+1);
                }
                // Show a temporary screen
                startSearch();
            }
            lastPosition = position;
        } else if (listMode == 1) {
            // Result taps are ignored while detailPending is nonzero.
            if (detailPending == 0) {
                lastPosition = position;
                selectedItem = (String) l.getItemAtPosition(position);
                showActionDialog();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Item 1 stops the periodic task before finishing; item 2 opens dialog 2.
        switch (item.getItemId()) {
            case 1: // Top
                cancelTimeout();
                finish();
                break;
            case 2:
                showDialog(2);
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces every row to be redrawn from the adapter's current data.
        getListView().invalidateViews();
    }

}
