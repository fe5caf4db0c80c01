/*
 * Handles a reminder-time dialog shown by BusActivity. It stores the picked item and its minutes
 * on the activity, announces remindTitle with the minutes by toast and speech, and then removes
 * managed dialog 0.
 */
package com.galvonex.batol;

import android.content.DialogInterface;
import android.widget.Toast;

// 設定到站提醒時間點選
class BusReminderClickListener implements DialogInterface.OnClickListener {

    final BusActivity activity;

    BusReminderClickListener(final BusActivity busActivity) {
        activity = busActivity;
    }

    /**
     * Same mapping as BusRemindTimeClickListener: item n (0–4) gives remindMinutes n + 1 minutes.
     * Other items leave remindMinutes unchanged.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int item) {

        activity.remindChoice = item;
        switch (activity.remindChoice) {
            case 0:
                activity.remindMinutes = 1;
                break;
            case 1:
                activity.remindMinutes = 2;
                break;
            case 2:
                activity.remindMinutes = 3;
                break;
            case 3:
                activity.remindMinutes = 4;
                break;
            case 4:
                activity.remindMinutes = 5;
                break;
            default:
                break;
        }

        // remindTitle must already be set when this dialog is shown. After an item outside 0 to 4
        // the previous remindMinutes is announced again, so 3 stays 3.
        String str = activity.remindTitle + activity.remindMinutes + "分鐘";
        activity.toast = Toast.makeText(activity, str, Toast.LENGTH_LONG);
        activity.toast.show();
        SpeechHelper.speak(str);

        // removeDialog drops the stored dialog 0, so the next showDialog(0) builds it again
        // instead of reusing this instance.
        activity.removeDialog(0);
    }
}
