/*
 * Finishes each TimetableTaichungRefreshThread step. A status of 0 redraws the list for the
 * current viewMode and tests the watched stop's arrival text against remindMinutes, calling
 * notifyArrival when it matches. Whether the read succeeded or not, startRefresh runs again unless
 * exit was requested, which keeps the 30-second polling loop going.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

class TimetableTaichungRefreshHandler extends Handler
{
	final TimetableTaichungRefreshThread thread;
	
	TimetableTaichungRefreshHandler(TimetableTaichungRefreshThread thread)
	{
		this.thread=thread;
	}
	
	public void handleMessage(Message m)
	{    		
    	if(thread.activity.xmlStatus==0)
    	{
    		if(thread.activity.viewMode==0)
    		{
    			thread.activity.setListAdapter(new StringListAdapter(thread.activity,
    					R.layout.mylist, thread.activity.forwardItems));
    		}
    		else
    		{
    			thread.activity.setListAdapter(new StringListAdapter(thread.activity,
    					R.layout.mylist, thread.activity.backwardItems));
    		}
    		int timeMinutes;
			String content;
    		if(thread.activity.viewMode==0)
    		{
    			// Index 0 means no stop is being watched; a reminder set through
    			// TimetableFavoriteDialogListener makes it nonzero.
    			if(thread.activity.stopIndex0!=0)
    			{
    				// Any second field containing 分 drops the trailing 分, so "12分" gives 12. Text
    				// without 分 counts as 10 minutes.
    				content=thread.activity.forwardItems.get(thread.activity.stopIndex0).split(",")[1];
    				if(content.indexOf("分")==-1)
        				timeMinutes=10;
        			else
        				timeMinutes=Integer.valueOf(content.substring(0, content.length()-1));
        			
        			// With remindMinutes below 10, the fallback value of 10 fails the number test,
        			// so text without 分 triggers only through 將到站 or 進站中; "3分" with 3 minutes set
        			// does trigger.
        			if(content.indexOf("將到站")!=-1||content.indexOf("進站中")!=-1||timeMinutes<=thread.activity.remindMinutes)
        			{
        				thread.activity.notifyArrival();
        			}
    			}
    		}
    		else
    		{
    			if(thread.activity.stopIndex1!=0)
    			{
    				content=thread.activity.backwardItems.get(thread.activity.stopIndex1).split(",")[1];
    				if(content.indexOf("分")==-1)
        				timeMinutes=10;
        			else
        				timeMinutes=Integer.valueOf(content.substring(0, content.length()-1));
        			
        			if(content.indexOf("將到站")!=-1||content.indexOf("進站中")!=-1||timeMinutes<=thread.activity.remindMinutes)
        			{
        				thread.activity.notifyArrival();
        			}
    			}
    		}
    		// Rescheduling happens whatever the status, so one failed read does not stop the
    		// polling.
    		if(!thread.activity.exitRequested)
    			thread.activity.startRefresh(thread.activity.directionName, thread.activity.cityName);
    	}
    	else
    	{
    		if(!thread.activity.exitRequested)
    			thread.activity.startRefresh(thread.activity.directionName, thread.activity.cityName);
    	}
	}
}
