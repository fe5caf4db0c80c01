/*
 * Copies two extras from each broadcast into the fields of the BookActivity given at construction.
 * These are the bookmark position and the finish flag. When the flag is 1 and the position has
 * reached output2txtCount, the activity's bookmark is set and the activity is finished.
 */
package com.galvonex.batol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BookmarkReceiver extends BroadcastReceiver {

    final BookActivity activity;

    BookmarkReceiver(BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //接收廣播BookmarkPos
        activity.BookmarkPos = intent.getIntExtra("BookmarkPos", 0);
        Log.d("BookActivity", "onReceive BookmarkPos: " + String.valueOf(activity.BookmarkPos));

        //接收廣播bFinish
        activity.finishFlag = intent.getIntExtra("bFinish", 0);
        Log.d("BookActivity", "onReceive bFinish: " + String.valueOf(activity.finishFlag));

        // Reading ends only when bFinish is 1 and the bookmark has reached output2txtCount.
        if (activity.finishFlag == 1) {
            // A missing extra reads as 0, so a broadcast without bFinish never ends reading. For
            // example, BookmarkPos 12 with output2txtCount 12 passes, and 11 does not.
            if (activity.BookmarkPos >= activity.output2txtCount) {
                // SetBookmark is called before finish, after BookmarkPos has already been updated
                // from this broadcast.
                activity.SetBookmark();
                activity.finish();
            }
        }
    }
}
