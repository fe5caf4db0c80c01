/*
 * Calls BusActivity.readTaichungXml on urlString from a worker thread until loadState becomes 0,
 * the tries run out or the user closes the progress dialog. It then posts one empty message to
 * BusTaichungQueryHandler.
 */
package com.galvonex.batol;

import android.os.Handler;

public class BusTaichungQueryThread extends Thread {

    final BusActivity activity;

    private Handler handler = new BusTaichungQueryHandler(this);

    public BusTaichungQueryThread(final BusActivity busActivity) {
        super();
        activity = busActivity;
    }

    @Override
    public void run() {
        int tryCount = 0;

        do {
            // Each pass starts from -1, so a read that does not set loadState to 0 leads to
            // another try.
            activity.loadState = -1;

            tryCount++;
            // The loop reads at most twice. The third pass exits with loadState -1 and, except in
            // view 2, sets viewState to 0.
            if (tryCount >= 3) {
                if (2 != activity.viewState) {
                    activity.viewState = 0;
                }
                break;
            }

            // progressDialog must exist before the thread runs, since it is checked after every
            // read.
            activity.readTaichungXml(activity.urlString);

            // the user closed the progress dialog
            if (!activity.progressDialog.isShowing()) {
                activity.loadState = -2;
                break;
            }
        } while (activity.loadState != 0);

        handler.sendEmptyMessage(0);
    }
}
