/*
 * Resets the banknote screen for a new shot, but only after a two-second gap. It cancels focusing,
 * drops any open connection and output stream, restarts the preview, clears the result text and
 * starts autofocus again.
 */
package com.galvonex.batol;

import android.view.View;

import java.io.IOException;

class RetakeClickListener implements View.OnClickListener {

	final BankNoteRcgActivity activity;
	
	RetakeClickListener (BankNoteRcgActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick (View view) {
		// 距離上次操作超過兩秒才重新對焦，清除即時畫面
		activity.endTime = System.currentTimeMillis () / 1000;
		if (activity.endTime - activity.startTime > 2) {
		
			// 取消自動對焦
			if (activity.camera != null) {
				activity.camera.cancelAutoFocus ();
			}
			
			// 取消網路連線
			if (activity.conn != null) {
				activity.conn.disconnect ();
				activity.conn = null;
			}
			
			// 斷開輸出資料串流
			if (activity.outputStream != null) {
				try {
					activity.outputStream.close ();
				} catch (IOException e) {
					e.printStackTrace ();
				}
				activity.outputStream = null;
			}
			
			// 重新啟動預覽
			activity.stopPreview ();
			activity.startPreview ();
			activity.resultMessage = "";
			activity.resultText.setText ("");
			if (activity.camera != null)
				activity.camera.autoFocus (activity.autoFocusCallback);
			activity.startTime = System.currentTimeMillis () / 1000;
		}
	}
}
