/*
 * Closes the recognition activity on message 0. It sets finishing before interrupting the worker
 * thread, so a worker woken from its sleep sees the flag and skips recording. Other message codes
 * are ignored.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

//---------------------------------------------
// Class name:      ExitHandler extends Handler 
// 處理關閉應用程式的通知訊息
//---------------------------------------------
class ExitHandler extends Handler {
    final tlasrActivity activity;
    
    ExitHandler (tlasrActivity activity) {
    	super ();
    	this.activity = activity;
    }
    
    @Override
    public void handleMessage (Message m) {
        super.handleMessage (m);
        switch (m.what) {
            case 0:
            	activity.finishing = true;
            	activity.workerThread.interrupt();
            	activity.finish ();
                break;
        }
    }
}
