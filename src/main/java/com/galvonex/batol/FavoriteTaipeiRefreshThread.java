/*
 * Performs one delayed refresh step for a favourite Taipei route. It waits 30 seconds, reads the
 * route with readTaipeiXml, and posts the list index, row index and result code to
 * FavoriteTaipeiRefreshHandler, which may start the next step. Nothing is posted when the index is
 * out of range or exit was requested, so the chain ends there.
 */
package com.galvonex.batol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class FavoriteTaipeiRefreshThread extends Thread
{
	final BusFavoriteActivity activity;
	/** The refreshRound this chain was started in; a later round ends it. */
	final int round;
	private Handler handler=new FavoriteTaipeiRefreshHandler(this);
	private String routeName;
	private int listIndex;
	private int rowIndex;
	/**
	 * Stays 0 if the sleep is interrupted and the read is skipped, so the handler then treats that
	 * step as a success and redraws.
	 */
	private int resultCode;
	
	public FavoriteTaipeiRefreshThread(BusFavoriteActivity activity, String name, int list_Index, int row_Index)
	{
		super();
		this.activity=activity;
		round = activity.refreshRound;
		this.routeName=name;
		this.listIndex=list_Index;
		this.rowIndex=row_Index;
	}
	
	public void run()
	{
		if(listIndex<activity.favorite_count && !activity.exitRequested)
    	{
    		activity.xmlStatus=-1;
    		try 
    		{
    			Log.d("BUS","Taipei Referesh with list_index="+listIndex);
				Log.d("BUS","Taipei Referesh with favorite_count="+activity.favorite_count);
				Log.d("BUS","refresh Taipei thread 30sec in BusFavoriteActivity");
				sleep(30000);
				Log.d("BUS","readDataFromTaipeiXML");
				resultCode=activity.readTaipeiXml(routeName, listIndex);
    		}
    		catch (InterruptedException e) 
    		{
				e.printStackTrace();
			}
    		Message taipeiRefreshM=new Message();
    		taipeiRefreshM.obj=new int[]{listIndex, rowIndex, resultCode};
    		handler.sendMessage(taipeiRefreshM);   		
    	}
	}
}
