/*
 * Loads area 2 in the background with at most one loadAreaTwo call, then notifies
 * CategoryLoadAreaTwoHandler with an empty message.
 */
package com.galvonex.batol;

import android.os.Handler;

public class CategoryLoadAreaTwoThread extends Thread
{
	final BusMainActivity activity;
	private Handler handler=new CategoryLoadAreaTwoHandler(this);

	public CategoryLoadAreaTwoThread(BusMainActivity activity)
	{
		super();
		this.activity=activity;
	}
	
	public void run()
	{
		int countTime=0;
		// Only pass 1 can load; a nonzero result leads to pass 2, which stops with -2 if the
		// dialog was closed, or otherwise with -1.
		do
		{
			activity.areaTwoStatus=-1;
			countTime=countTime+1;
			if(!activity.loadingDialog.isShowing())
			{
				activity.areaTwoStatus=-2;
				break;
			}
			else if(countTime>=2)
			{
				activity.areaTwoStatus=-1;
				break;
			}
			else
				activity.loadAreaTwo(activity.areaTwoUrl);
		}while(activity.areaTwoStatus!=0);
		
		handler.sendEmptyMessage(0);
	}
}
