/*
 * Reloads the Taichung timetable in the background with at most two readTaichungXml calls, then
 * notifies TimetableReloadHandler.
 */
package com.galvonex.batol;

import android.os.Handler;

public class TimetableReloadThread extends Thread
{
	final BusFavoriteTimetableActivity activity;
	private Handler handler=new TimetableReloadHandler(this);
	
	public TimetableReloadThread(BusFavoriteTimetableActivity activity)
	{
		super();
		this.activity=activity;	
	}
	
	public void run()
	{
		int retryCount=0;
    	do
    	{
    		activity.xmlStatus=-1;
    		retryCount++;
    		// retryCount 3 stops the loop before a third read, with xmlStatus still -1.
    		if(retryCount>=3)
    			break;
    		activity.readTaichungXml(activity.currentUrl);
    	} while(activity.xmlStatus!=0);
    	
    	handler.sendEmptyMessage(0);
	}
}
