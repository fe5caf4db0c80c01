package com.galvonex.batol;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Reminder-time choice: item n (0–4) sets startIndex to n + 1 minutes, e.g. item 2 gives 3. Other
 * items store loadCount but leave startIndex unchanged.
 */
class BusRemindTimeClickListener implements
        DialogInterface.OnClickListener {

    final BusOptionClickListener owner;

    BusRemindTimeClickListener(final BusOptionClickListener ownerReference) {
        owner = ownerReference;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {

        owner.activity.loadCount = item;
        switch (owner.activity.loadCount) {
            case 0:
                owner.activity.startIndex = 1;
                break;
            case 1:
                owner.activity.startIndex = 2;
                break;
            case 2:
                owner.activity.startIndex = 3;
                break;
            case 3:
                owner.activity.startIndex = 4;
                break;
            case 4:
                owner.activity.startIndex = 5;
                break;
            default:
                break;
        }

        // The announcement reuses the remindTitle set by BusOptionClickListener, followed by
        // startIndex, e.g. "3", and the minutes suffix.
        String str = owner.activity.remindTitle + owner.activity.startIndex + "分鐘";
        owner.activity.toast = Toast
                .makeText(owner.activity, str, Toast.LENGTH_LONG);
        owner.activity.toast.show();
        SpeechHelper.speak(str);
    }
}
