/*
 * Sleeps 30 seconds, reloads one favorite row with readTaichungXml, and posts {listIndex, goBack,
 * result} to its handler, which decides whether the row's chain goes on.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class FavoriteTaichungRefreshThread extends Thread {
	
	final BusFavoriteActivity activity;
	/** The refreshRound this chain was started in; a later round ends it. */
	final int round;
	private int result;
	private String routeId;
	private int listIndex;
	private int goBack;
	
	public FavoriteTaichungRefreshThread(BusFavoriteActivity act, String r, int lIndex, int gBack){
		activity = act;
		round = activity.refreshRound;
		this.routeId = r;
		this.listIndex = lIndex;
		this.goBack = gBack;
	}
	
	@Override
	public void run(){
		
		// The bounds and exit check runs only before the sleep. Changes made during the 30 seconds
		// are left to the handler.
		if( this.listIndex < this.activity.favorite_count && 
			this.activity.exitRequested == false){			
			
			this.activity.xmlStatus = -1;
			
			try {
				Log.d("BUS", "Taichung Referesh with list_index=" + this.listIndex);
				Log.d("BUS", "Taichung Referesh with favorite_count=" + this.activity.favorite_count);
				Log.d("BUS","refresh Taichung thread 30sec in BusFavoriteActivity");
				sleep(30000L);
				
				Log.d("BUS","readDataFromTaichungXML");
				this.activity.displayBuffer.clear();
				this.result = this.activity.readTaichungXml(this.routeId,this.listIndex);
				
			} catch (InterruptedException e) {
				// When interrupted, no read happens and result remains 0, which is the value the
				// message then carries.
				e.printStackTrace();
			}
			
		
			Message msg = new Message();
			Object o = new int[]{this.listIndex,this.goBack,this.result};
			msg.obj = o;
			handler.sendMessage(msg);	
			
		}
			
	}

    private Handler handler = new FavoriteTaichungRefreshHandler(this);
}
