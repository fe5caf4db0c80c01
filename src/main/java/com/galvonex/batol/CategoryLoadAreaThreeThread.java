/*
 * Loads area 3 off the main thread with at most one loadAreaThree call, then posts an empty
 * message to CategoryLoadAreaThreeHandler.
 */
package com.galvonex.batol;

import android.os.Handler;

public class CategoryLoadAreaThreeThread extends Thread
{
	final BusMainActivity activity;
	private Handler handler=new CategoryLoadAreaThreeHandler(this);

	public CategoryLoadAreaThreeThread(BusMainActivity activity)
	{
		super();
		this.activity=activity;
	}
	
	public void run()
	{
		int countTime=0;
		// Pass 1 loads unless the dialog is already closed; if the status is then nonzero, pass 2
		// ends with -2 when the dialog is closed, otherwise with -1.
		do
		{
			activity.areaThreeStatus=-1;
			countTime=countTime+1;
			if(!activity.loadingDialog.isShowing())
			{
				activity.areaThreeStatus=-2;
				break;
			}
			else if(countTime>=2)
			{
				activity.areaThreeStatus=-1;
				break;
			}
			else
				activity.loadAreaThree(activity.areaThreeUrl);
		}while(activity.areaThreeStatus!=0);
		
		handler.sendEmptyMessage(0);
	}
}
