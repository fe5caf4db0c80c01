/*
 * Handles the end of each TimetableNewTaipeiRefreshThread step. On xmlStatus 0 it redraws the list
 * for the current direction and checks whether the watched stop should trigger notifyArrival. In
 * every case it calls startRefresh again unless exit was requested, which keeps a 30-second
 * polling loop going.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

class TimetableNewTaipeiRefreshHandler extends Handler
{
	final TimetableNewTaipeiRefreshThread thread;
	
	TimetableNewTaipeiRefreshHandler(TimetableNewTaipeiRefreshThread thread)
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
    			// TimetableFavoriteDialogListener makes it at least 1.
    			if(thread.activity.stopIndex0!=0)
    			{
    				content=thread.activity.forwardItems.get(thread.activity.stopIndex0).split(",")[1];
    				// Without 分鐘, the wait counts as 10 minutes; otherwise the first character and
    				// the trailing 分鐘 are cut, so "約12分鐘" gives 12.
    				if(content.indexOf("分鐘")==-1)
        				timeMinutes=10;
        			else
        				timeMinutes=Integer.valueOf(content.substring(1, content.length()-2));
        			
        			// With the 1 to 5 minutes set by RemindMinutesDialogListener, the fallback
        			// value of 10 never passes the number test, so text without 分鐘 triggers only
        			// through 將到站 or 進站中.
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
    				if(content.indexOf("分鐘")==-1)
        				timeMinutes=10;
        			else
        				timeMinutes=Integer.valueOf(content.substring(1, content.length()-2));
        			
        			if(content.indexOf("將到站")!=-1||content.indexOf("進站中")!=-1||timeMinutes<=thread.activity.remindMinutes)
        			{
        				thread.activity.notifyArrival();
        			}
    			}
    		}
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
