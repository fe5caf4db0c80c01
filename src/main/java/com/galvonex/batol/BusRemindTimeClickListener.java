package com.galvonex.batol;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Reminder-time choice: item n (0–4) sets remindMinutes to n + 1 minutes, e.g. item 2 gives 3. Other
 * items store remindChoice but leave remindMinutes unchanged.
 */
class BusRemindTimeClickListener implements
        DialogInterface.OnClickListener {

    final BusOptionClickListener owner;

    BusRemindTimeClickListener(final BusOptionClickListener ownerReference) {
        owner = ownerReference;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {

        owner.activity.remindChoice = item;
        switch (owner.activity.remindChoice) {
            case 0:
                owner.activity.remindMinutes = 1;
                break;
            case 1:
                owner.activity.remindMinutes = 2;
                break;
            case 2:
                owner.activity.remindMinutes = 3;
                break;
            case 3:
                owner.activity.remindMinutes = 4;
                break;
            case 4:
                owner.activity.remindMinutes = 5;
                break;
            default:
                break;
        }

        // The announcement reuses the remindTitle set by BusOptionClickListener, followed by
        // remindMinutes, e.g. "3", and the minutes suffix.
        String str = owner.activity.remindTitle + owner.activity.remindMinutes + "分鐘";
        owner.activity.toast = Toast
                .makeText(owner.activity, str, Toast.LENGTH_LONG);
        owner.activity.toast.show();
        SpeechHelper.speak(str);
    }
}
