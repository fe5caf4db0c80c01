/*
 * Performs one Taichung polling step. It waits 30 seconds, reads activity.currentUrl with
 * readTaichungXml, then posts to TimetableTaichungRefreshHandler, which starts the next step.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.util.Log;

public class TimetableTaichungRefreshThread extends Thread
{
	final BusFavoriteTimetableActivity activity;	
	private Handler handler=new TimetableTaichungRefreshHandler(this);
	
	public TimetableTaichungRefreshThread(BusFavoriteTimetableActivity activity)
	{
		super();
		this.activity=activity;	
	}
	
	public void run()
	{
		if(!activity.exitRequested)
		{
    		// Set before the sleep, so an interrupt, which skips the read, reaches the handler as
    		// a non-success and only reschedules.
    		activity.xmlStatus=-1;
    		try 
    		{
    			Log.d("BUS","refresh Taichung thread 30sec in BusFavoriteTimetableActivity");
				sleep(30000);
				Log.d("BUS","readDataFromTaichungXML");
				activity.readTaichungXml(activity.currentUrl);
    		} 
    		catch (InterruptedException e) 
    		{
				e.printStackTrace();
			}
    		handler.sendEmptyMessage(0);
		}
	}
}
