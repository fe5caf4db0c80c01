/*
 * Runs one parse of the route XML at queryUrl on a background thread, records the outcome in the
 * activity's areaState, then sends message 0 to its handler.
 */
package com.galvonex.batol;

import android.os.Handler;

public class CategoryLoadAreaOneThread extends Thread
{
	final BusMainActivity activity;
	private Handler handler=new CategoryLoadAreaOneHandler(this);

	public CategoryLoadAreaOneThread(BusMainActivity activity)
	{
		super();
		this.activity=activity;
	}
	
	public void run()
	{
		int countTime=0;
		do
		{
			activity.areaState=-1;
			countTime=countTime+1;
			// A closed loading dialog ends with -2. Only the first pass parses, so the second pass
			// ends with -1 unless parseRouteXml set areaState to 0.
			if(!activity.loadingDialog.isShowing())
			{
				activity.areaState=-2;
				break;
			}
			else if(countTime>=2)
			{
				activity.areaState=-1;
				break;
			}
			else
				activity.parseRouteXml(activity.queryUrl);
		}while(activity.areaState!=0);
		
		handler.sendEmptyMessage(0);
	}
}
