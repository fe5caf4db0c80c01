/*
 * Runs after BusTaichungQueryThread posts its message and reads only BusActivity's loadState, not
 * the message. On -2 it lists a cancellation notice. On -1 it lists a no-service notice, dismisses
 * the progress dialog, vibrates once and shows managed dialog 1. On 0 it dismisses the progress
 * dialog and shows the result list for the current view. Other values leave the screen unchanged.
 */
package com.galvonex.batol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

class BusTaichungQueryHandler extends Handler {

    final BusTaichungQueryThread thread;

    BusTaichungQueryHandler(final BusTaichungQueryThread queryThread) {
        thread = queryThread;
    }

    @Override
    public void handleMessage(final Message msg) {

        // The thread sets -2 only after finding the progress dialog already closed, so it is left
        // alone here.
        if (-2 == thread.activity.loadState) {
            thread.activity.remList.clear();
            thread.activity.remList.add("取消查詢，請按下返回鍵重新選擇路線");
            // remList is rewritten in every view, but the adapter is replaced only while viewState
            // is 1.
            if (1 == thread.activity.viewState) {
                thread.activity.setListAdapter(new StringListAdapter(thread.activity,
                        R.layout.mylist, thread.activity.remList));
            }
        } else if (-1 == thread.activity.loadState) {
            thread.activity.remList.clear();
            thread.activity.remList.add("目前暫不提供查詢");
            if (1 == thread.activity.viewState) {
                thread.activity.setListAdapter(new StringListAdapter(thread.activity,
                        R.layout.mylist, thread.activity.remList));
            }

            if (thread.activity.progressDialog != null) {
                thread.activity.progressDialog.dismiss();
                // cancel follows only when the dialog still reports showing after dismiss.
                if (thread.activity.progressDialog.isShowing()) {
                    thread.activity.progressDialog.cancel();
                }
            }

            Vibrator vb = (Vibrator) thread.activity.getApplication().getSystemService(
                    Context.VIBRATOR_SERVICE);
            // In milliseconds: pause 100, buzz 200, pause 100, buzz 200. A repeat index of -1
            // plays the pattern a single time.
            vb.vibrate(new long[]{100, 200, 100, 200}, -1);

            thread.activity.showDialog(1);
        } else if (thread.activity.loadState == 0) {
            if (thread.activity.progressDialog != null) {
                thread.activity.progressDialog.dismiss();
                if (thread.activity.progressDialog.isShowing()) {
                    thread.activity.progressDialog.cancel();
                }
            }

            // Views other than 2 show remList. In view 2, subSelectedIndex 0 selects
            // firstGoStopList and any other value selects backGoStopList.
            if (2 != thread.activity.viewState) {
                thread.activity.setListAdapter(new StringListAdapter(thread.activity,
                        R.layout.mylist, thread.activity.remList));
            } else {
                if (thread.activity.subSelectedIndex == 0) {
                    thread.activity.setListAdapter(new StringListAdapter(thread.activity,
                            R.layout.mylist, thread.activity.firstGoStopList));
                } else {
                    thread.activity.setListAdapter(new StringListAdapter(thread.activity,
                            R.layout.mylist, thread.activity.backGoStopList));
                }

                thread.activity.viewState = 2;
            }
        }
    }
}
