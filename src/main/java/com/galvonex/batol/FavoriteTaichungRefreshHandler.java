package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

class FavoriteTaichungRefreshHandler extends Handler
{
	final FavoriteTaichungRefreshThread thread;

	FavoriteTaichungRefreshHandler(FavoriteTaichungRefreshThread thread)
	{
		this.thread=thread;
	}

	/**
	 * Receives {listIndex, rowIndex, resultCode}; any payload that is not an int[] is ignored.
	 */
	public void handleMessage(Message m)
	{
		if(m.obj instanceof int[])
		{
			int data[]=(int[])m.obj;
			int list_index=data[0];
			int row_index=data[1];
			int status=data[2];
			// Only a zero result redraws the list from display_list. Both branches then schedule
			// the next refresh under the same guard.
			if(status==0)
			{
				thread.activity.setListAdapter(new StringListAdapter(thread.activity,
						R.layout.mylist, thread.activity.display_list));
				// The refresh chain ends once list_index reaches favoriteCount, exit has been
				// requested or the rows were rebuilt in a newer round.
				if(list_index<thread.activity.favorite_count && !thread.activity.exitRequested
						&& thread.round == thread.activity.refreshRound)
				thread.activity.startRefresh(thread.activity.routeQueries.get(list_index), 
						thread.activity.route_buf.get(list_index), list_index, row_index);
			}
			else
			{
				if(list_index<thread.activity.favorite_count && !thread.activity.exitRequested
						&& thread.round == thread.activity.refreshRound)
				thread.activity.startRefresh(thread.activity.routeQueries.get(list_index), 
						thread.activity.route_buf.get(list_index), list_index, row_index);
			}
		}
	}
}
