/*
 * Receives each FavoriteTaipeiRefreshThread result as an int[] holding the list index, row index
 * and status. It redraws on success and restarts the refresh for the same list index while that
 * chain is still current.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

class FavoriteTaipeiRefreshHandler extends Handler
{
	final FavoriteTaipeiRefreshThread refreshThread;
	
	FavoriteTaipeiRefreshHandler(FavoriteTaipeiRefreshThread refreshthread)
	{
		this.refreshThread=refreshthread;
	}
	
	public void handleMessage(Message m)
	{
		// A message whose obj is not an int[] is ignored, and no further refresh is started from
		// it.
		if(m.obj instanceof int[])
		{
			int data[]=(int[])m.obj;
			int list_index=data[0];
			int row_index=data[1];
			int status=data[2];
			// Only a zero result redraws from display_list. Both branches reschedule under the
			// same bound and exit check.
			if(status==0)
			{
				refreshThread.activity.setListAdapter(new StringListAdapter(refreshThread.activity,
						R.layout.mylist, refreshThread.activity.display_list));
				// A round mismatch means refreshRound changed after this thread was built, so this
				// older chain stops rather than run beside the new one.
				if(list_index<refreshThread.activity.favorite_count && !refreshThread.activity.exitRequested
						&& refreshThread.round == refreshThread.activity.refreshRound)
					refreshThread.activity.startRefresh(refreshThread.activity.routeQueries.get(list_index), 
							refreshThread.activity.route_buf.get(list_index), list_index, row_index);
			}
			else
			{
				if(list_index<refreshThread.activity.favorite_count && !refreshThread.activity.exitRequested
						&& refreshThread.round == refreshThread.activity.refreshRound)
					refreshThread.activity.startRefresh(refreshThread.activity.routeQueries.get(list_index), 
							refreshThread.activity.route_buf.get(list_index), list_index, row_index);
			}
		}
	}
}
