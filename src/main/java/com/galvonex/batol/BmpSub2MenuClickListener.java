/*
 * Turns a tap on the BmpSub2Activity menu list into an action chosen by its position. Positions 0
 * to 2 each start one activity. Position 3 depends on the activity's server key and help flag.
 * Position 4 opens the help screen, and any other position does nothing. The switch reads only
 * position; the view and id are ignored.
 */
package com.galvonex.batol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class BmpSub2MenuClickListener implements AdapterView.OnItemClickListener {

	final BmpSub2Activity activity;

	BmpSub2MenuClickListener(final BmpSub2Activity bmpSub2Activity) {
		activity = bmpSub2Activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view,
			final int position, final long id) {
		
		Intent intent;
		
		switch (position) {
			case 0:
				// 辨識鈔票
				intent = new Intent();
				intent.setClass(activity, BankNoteRcgActivity.class);
				activity.startActivity(intent);
				break;
			case 1:
				// 放大鏡
				intent = new Intent();
				intent.setClass(activity, VideoMagnifierActivity.class);
				activity.startActivity(intent);
				break;
			case 2:
				intent = new Intent();
				intent.setClass(activity, FaceRcgActivity.class);
				activity.startActivity(intent);
				break;
			case 3:
            // With no server key the question screen opens at once with an empty "Question" extra.
            // With a key the help-flag path below runs instead.
            if (!activity.hasServerKey()) {
                intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(activity, HelpMeSeeActivity.class);
                bundle.putString("Question", "");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else {
                // loadHelpFlag runs before showHelp is read, since the branch depends on the value
                // it leaves there. When showHelp is set, saveHelpFlag is called and the warning
                // alert is shown, and openDialogActivity is not called on that tap.
                activity.loadHelpFlag();
                if (activity.showHelp) {
                    activity.saveHelpFlag();
                    activity.showAlert("警示", "請勿拍攝色情、暴力、違法等相關照片。\r\n此為志工協助解說，個人隱私資料，請自行斟酌。");
                } else {
                    activity.openDialogActivity();
                }
            }
				break;
			case 4:
				// 說明
				activity.openHelpActivity();
			// Case 4 has no break and runs on into default, which only breaks.
			default:
				break;
		}
	}
}
