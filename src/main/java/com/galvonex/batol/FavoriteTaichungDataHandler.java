/*
 * Redraws the favorites list from display_list once a FavoriteTaichungDataThread finishes. The
 * message contents are ignored, so each message gives one redraw.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;

class FavoriteTaichungDataHandler extends Handler{
	
    FavoriteTaichungDataHandler(FavoriteTaichungDataThread t){
    	super();
    	this.thread = t;
    }
	
	@Override
	public void  handleMessage(Message mesg) {
		// ==================
		//   UI Update !!
		// ==================
		thread.activity.setListAdapter(
        new StringListAdapter(thread.activity,
                R.layout.mylist,
                thread.activity.display_list));
	}
	
    final FavoriteTaichungDataThread thread;
}
