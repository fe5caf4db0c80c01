/*
 * Waits on the client's result with a limit of 4000, then posts the boolean outcome to
 * textHandler. The activity field must be assigned before start.
 */
package com.galvonex.batol;

import android.os.Message;

public class RecognizeThread extends Thread {
    tlasrActivity activity;
    
    @Override
    public void run() {
        boolean done = activity.asrClient.waitForResult (4000);

        Message m = Message.obtain();
        m.obj = done;
        activity.textHandler.sendMessage(m);
    }
}
