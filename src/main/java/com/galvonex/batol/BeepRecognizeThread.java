/*
 * Waits 1.5 seconds, then, unless the activity is finishing, plays a beep file and runs a blocking
 * record-and-recognise call on the activity's client. The boolean outcome is posted to
 * resultHandler.
 */
package com.galvonex.batol;

import android.media.MediaPlayer;
import android.os.Message;

public class BeepRecognizeThread extends Thread {
	final tlasrActivity activity;
	
	public BeepRecognizeThread (tlasrActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
        try {
			// An interrupt from ExitHandler ends this sleep early; ExitHandler sets finishing
			// first, so the check below skips recording.
			Thread.sleep(1500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
        if (!this.activity.finishing) {
	
	        MediaPlayer player = new MediaPlayer();
	        try {
	            player.setDataSource("/sdcard/bmp/beep.wav");
	            player.prepare();
	            player.start();
	
	        } catch (Exception e) {
	
	            e.printStackTrace();
	
	        }
	
	        boolean done = activity.asrClient.recordAndRecognize (20000L, 10000L, true);
	        // The player is released only after recognition returns, so it is held for the whole
	        // recording.
	        player.release();
	        
	        Message m = Message.obtain();
	        m.obj = done;
	        activity.resultHandler.sendMessage (m);
        }
    } // ==============================
	// Method name:           run 
	// ==============================
} // ======================
// Class name:      BeepRecognizeThread 
// 錄音啟始嗶聲音效
// ======================
