/*
 * Shows the outcome of TimetableQueryThread. Status 0 shows the forward or backward items
 * according to viewMode, and -1 replaces the list with a single not-available line. Any other
 * value leaves the current list unchanged.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

class TimetableQueryHandler extends Handler
{
	final TimetableQueryThread thread;
	
	TimetableQueryHandler(TimetableQueryThread thread)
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
    	}
    	else if(thread.activity.xmlStatus==-1)
    	{
    		// Clearing first keeps the list at one line, however many failures occur.
    		thread.activity.emptyMessages.clear();
    		thread.activity.emptyMessages.add("目前暫不提供查詢");        	
        	thread.activity.setListAdapter(new StringListAdapter(thread.activity,
					R.layout.mylist, thread.activity.emptyMessages));
    	}
	}
}
