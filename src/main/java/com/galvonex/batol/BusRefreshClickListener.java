/*
 * Stores the index of the picked auto-refresh option in BusActivity.refreshChoice and does nothing
 * else. BusAutoRefreshThread reads the value later to choose its wait.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

// 自動重整點選
class BusRefreshClickListener implements DialogInterface.OnClickListener {

    final BusActivity activity;

    BusRefreshClickListener(final BusActivity busActivity) {
        activity = busActivity;
    }

    /**
     * BusAutoRefreshThread maps refreshChoice 0–3 to waits of 30, 60, 120 and 180 seconds.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int item) {
        activity.refreshChoice = item;
    }
}
