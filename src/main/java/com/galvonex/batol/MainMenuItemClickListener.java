/*
 * Handles taps on the main menu. Position 0 opens BusFavoriteActivity and 1 opens BusAnnouncement.
 * Positions 2 to 4 show a loading dialog and start the loader thread for area one, two or three;
 * any other position only closes an old dialog.
 */
package com.galvonex.batol;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class MainMenuItemClickListener implements AdapterView.OnItemClickListener
{	
	final BusMainActivity activity;
	
	MainMenuItemClickListener(BusMainActivity activity)
	{
		this.activity=activity;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		String getText="";
		String messageString="";
		getText=activity.getResources().getText(R.string.Search_1).toString();
		messageString=activity.getResources().getText(R.string.Search_2).toString();
		// A dialog left from an earlier tap is closed first, so the new one does not sit on top of
		// it.
		if(activity.loadingDialog!=null)
        {
        	activity.loadingDialog.dismiss();
        	if(activity.loadingDialog.isShowing())
        	{
        		activity.loadingDialog.cancel();
        	}
        }
		
		if(position==0)
		{
			//轉到BusFavoriteActivity
			Intent B_F_A_Intent = new Intent();
			B_F_A_Intent.setClass(activity, BusFavoriteActivity.class);
			activity.startActivity(B_F_A_Intent);
		}
		else if(1==position)
		{
			//轉到BusAnnouncement
			Intent BAIntent = new Intent();
			BAIntent.setClass(activity, BusAnnouncement.class);
			activity.startActivity(BAIntent);
		}
		else if(2==position)
		{        	
        	//轉到CategoryActivity
			activity.loadingDialog=ProgressDialog.show(activity,"", messageString, true, true);
			activity.areaOneThread=new CategoryLoadAreaOneThread(activity);        
			activity.areaOneThread.start();
		}
		else if(3==position)
		{
			// The dialog is assigned before start() because CategoryLoadAreaTwoThread reads
			// loadingDialog.isShowing() on each pass. The final true makes the dialog cancelable,
			// so closing it can end the load with status -2.
			activity.loadingDialog=ProgressDialog.show(activity,"", messageString, true, true);
			activity.areaTwoThread=new CategoryLoadAreaTwoThread(activity);
			activity.areaTwoThread.start();
		}
		else if(4==position)
		{
			activity.loadingDialog=ProgressDialog.show(activity,"", messageString, true, true);
			activity.areaThreeThread=new CategoryLoadAreaThreeThread(activity);
			activity.areaThreeThread.start();
		}
	}
}
