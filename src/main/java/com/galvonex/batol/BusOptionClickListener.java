/*
 * Handles the stop-options dialog of BusActivity, storing the chosen item in optionChoice first.
 * Item 0 appends the selected stop as one comma-separated line to favoriteBus.txt in a csr folder
 * on external storage, then announces it by toast and speech. Item 1 stores the stop number for
 * the current direction, builds remindTitle from the shown stop list and opens a reminder-time
 * dialog. That dialog's BusRemindTimeClickListener reaches the activity back through this
 * listener. Other items do nothing.
 */
package com.galvonex.batol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

class BusOptionClickListener implements DialogInterface.OnClickListener {

    final BusActivity activity;

    BusOptionClickListener(final BusActivity busActivity) {
        activity = busActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {

        FileOutputStream fos;

        String areaStr = "";
        String routeNumber = "";
        String routeName = "";
        String stopId = "";
        String stopName = "";
        String dir = "";
        String destination = "";

        activity.optionChoice = item;
        switch (activity.optionChoice) {
            // 加入我的最愛
            case 0: {
                try {
                    // Writing is attempted unless the storage state is exactly MEDIA_REMOVED. In
                    // that state nothing is written and no message appears.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
                        File sdCardDir = Environment.getExternalStorageDirectory();

                        // The folder is the storage root plus /csr. If it cannot be created,
                        // opening the file below throws and ends in the catch.
                        File sdFile = new File(sdCardDir + "/csr");
                        if (!sdFile.exists()) {
                            sdFile.mkdirs();
                        }
                        Log.d("BUS", "FavoritePath:" + sdFile);

                        // area 1 and area 2 pick the first two city names. Any other value, 0
                        // included, falls to the third.
                        if (activity.area == 1) {
                            areaStr = "台北市";
                        } else if (activity.area == 2) {
                            areaStr = "新北市";
                        } else {
                            areaStr = "台中市";
                        }
                        // selectedIndex must be valid for codes and for the route names, taken from
                        // the extras' array or from the asset list as flag says;
                        // subSelectedIndex must be valid for destinations.
                        routeNumber = activity.codes.get(activity.selectedIndex);
                        routeName = activity.flag ? activity.routeNameString[activity.selectedIndex]
                                : activity.names1.get(activity.selectedIndex);
                        // The direction is written as its index in text, so subSelectedIndex 1
                        // gives "1".
                        dir = Integer.toString(activity.subSelectedIndex);
                        destination = activity.tmpStr[activity.subSelectedIndex];
                        // subSelectedIndex 0 reads the first-direction code and name lists, and
                        // any other value reads the second ones, both at clickedStopIndex.
                        if (activity.subSelectedIndex == 0) {
                            stopId = activity.firstForStopCodelList.get(activity.clickedStopIndex);
                            stopName = activity.firstForStopNamelList.get(activity.clickedStopIndex);
                        } else {
                            stopId = activity.secondForStopCodelList.get(activity.clickedStopIndex);
                            stopName = activity.secondForStopNamelList.get(activity.clickedStopIndex);
                        }
                        Log
                                .d("BUS", "AddFavorite:" + areaStr + "," + routeNumber + ","
                                        + routeName + "," + dir + "," + "往" + destination + "方向"
                                        + "," + stopId + "," + stopName);
                        // The second argument opens the file in append mode, so each favorite adds
                        // a line and earlier lines stay. The same stop added twice gives two
                        // lines.
                        fos = new FileOutputStream(sdFile + "/favoriteBus.txt", true);
                        // The file is closed even when the write fails.
                        try {
                        // The line holds area, route number, route name, direction, destination
                        // wrapped in the direction words, stop id and stop name, ending in a
                        // newline. getBytes uses the platform default charset.
                        fos
                                .write((areaStr + "," + routeNumber + "," + routeName + "," + dir
                                        + "," + "往" + destination + "方向" + "," + stopId + ","
                                        + stopName + "\n").getBytes());
                        } finally {
                        fos.close();
                        }
                        Log.d("BUS", "Write to SD card finished");
                        // The message uses a 1-based stop number, so clickedStopIndex 4 is read
                        // out as 5.
                        String str = areaStr + routeName + "往" + destination + "方向"
                                + String.valueOf((activity.clickedStopIndex + 1)) + "." + stopName
                                + "加入我的最愛";
                        activity.toast = Toast.makeText(activity, str, Toast.LENGTH_LONG);
                        activity.toast.show();
                        SpeechHelper.speak(str);
                    }
                } catch (Exception ex) {
                    // Any failure here, including a bad list index, is logged and told to the user.
                    Log.d("BUS", "Write to SD card exception:" + ex.toString());
                    activity.toast = Toast.makeText(activity, "無法加入我的最愛", Toast.LENGTH_LONG);
                    activity.toast.show();
                    SpeechHelper.speak("無法加入我的最愛");
                }
                break;
            }

            case 1: {
                String btnStr = "";
                activity.remindTitle = "";
                // index is one past clickedStopIndex. It serves both as the stored stop number and
                // as the position read from the stop list below: clickedStopIndex 0 stores 1 and
                // reads entry 1.
                int index = activity.clickedStopIndex + 1;
                if (activity.subSelectedIndex == 0) {
                    activity.stopIndex0 = index;
                } else {
                    activity.stopIndex1 = index;
                }

                // Here the list is chosen by activeList, while the stop index above is chosen by
                // subSelectedIndex.
                if (activity.activeList == 0) {
                    // A list with no entry at index throws here, and case 1 has no catch.
                    btnStr = activity.firstGoStopList.get(index);
                } else {
                    btnStr = activity.backGoStopList.get(index);
                }
                // Only the text before the first comma of the entry becomes part of the title.
                btnStr = btnStr.split(",")[0];

                activity.remindTitle = btnStr + "到站提醒設定";

                // Any earlier builder reference is dropped and a new builder made on every choice
                // of item 1.
                if (activity.refreshDialogBuilder != null) {
                    activity.refreshDialogBuilder = null;
                }
                activity.refreshDialogBuilder = new AlertDialog.Builder(activity);
                // The item listener receives this listener rather than the activity, and reads
                // remindTitle from the activity when a time is picked.
                activity.refreshDialogBuilder.setTitle(activity.remindTitle).setItems(
                        R.array.menu_remind_sa, new BusRemindTimeClickListener(this)).show();

                break;
            }

            default:
                break;
        }
    }
}
