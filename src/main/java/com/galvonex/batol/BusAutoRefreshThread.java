/*
 * Runs one delayed fetch of bus data for BusActivity on a background thread, then posts message 0
 * to a BusRefreshHandler. It reads the activity's viewState, goHome, refreshChoice and urlString,
 * and sets loadState to -1 before waiting.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.util.Log;

/**
 * One-shot refresh: waits according to refreshChoice, then fetches once.
 */
public class BusAutoRefreshThread extends Thread {

    final BusActivity activity;

    private Handler handler = new BusRefreshHandler(this);

    public BusAutoRefreshThread(final BusActivity busActivity) {
        super();
        activity = busActivity;
    }

    @Override
    public void run() {
        // A viewState of 0, or a set goHome, ends the thread at once with no wait, no fetch and no
        // message posted.
        if (activity.viewState == 0) {
            return;
        }

        if (activity.goHome) {
            return;
        }

        activity.loadState = -1;

        try {
            // refreshChoice 0–3 waits 30, 60, 120 or 180 seconds; any other value does not wait.
            switch (activity.refreshChoice) {
                case 0:
                    Log.d("BUS", "refresh NewTaipei thread 30sec in BusActivity");
                    sleep(30000);
                    break;
                case 1:
                    sleep(60000);
                    break;
                case 2:
                    sleep(120000);
                    break;
                case 3:
                    sleep(180000);
                    break;
                default:
                    break;
            }

            // viewState is read again after the wait because it is a shared field. Only view 2
            // fetches.
            if (activity.viewState == 2) {
                activity.readInternetData(activity.urlString);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The message is posted even after an interrupted sleep or when no fetch ran. In that case
        // loadState is still the -1 set above unless readInternetData changed it.
        handler.sendEmptyMessage(0);
    }

}
