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
     * Same mapping as BusRemindTimeClickListener: item n (0–4) gives startIndex n + 1 minutes.
     * Other items leave startIndex unchanged.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int item) {

        activity.loadCount = item;
        switch (activity.loadCount) {
            case 0:
                activity.startIndex = 1;
                break;
            case 1:
                activity.startIndex = 2;
                break;
            case 2:
                activity.startIndex = 3;
                break;
            case 3:
                activity.startIndex = 4;
                break;
            case 4:
                activity.startIndex = 5;
                break;
            default:
                break;
        }

        String str = activity.remindTitle + activity.startIndex + "分鐘";
        activity.toast = Toast.makeText(activity, str, Toast.LENGTH_LONG);
        activity.toast.show();
        SpeechHelper.speak(str);

        // Dialog id 0 is removed only after the toast and speech, so it is rebuilt the next time
        // it is shown.
        activity.removeDialog(0);
    }
}
