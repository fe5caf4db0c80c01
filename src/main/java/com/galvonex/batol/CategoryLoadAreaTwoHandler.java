/*
 * Runs on the thread that created CategoryLoadAreaTwoThread after that loader ends. It closes the
 * loading dialog and opens BusCategoryActivity for area 2. The category, code and name lists are
 * sent only when areaTwoStatus is 0; any other status sends just a false KEY_B_GET.
 */
package com.galvonex.batol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class CategoryLoadAreaTwoHandler extends Handler
{
	final CategoryLoadAreaTwoThread thread;
	
	CategoryLoadAreaTwoHandler(CategoryLoadAreaTwoThread thread)
	{
		this.thread=thread;
	}
	
	public void handleMessage(Message m)
	{
		// The cancel() call is reached only when dismiss() left the dialog reporting as showing.
		if(thread.activity.loadingDialog!=null)
		{
			thread.activity.loadingDialog.dismiss();
			if(thread.activity.loadingDialog.isShowing())
			{
				thread.activity.loadingDialog.cancel();
			}
		}
		
		if(thread.activity.areaTwoStatus==0)
		{
			Intent i = new Intent();
			i.setClass(thread.activity, BusCategoryActivity.class);
			Bundle B_Bundle=new Bundle();
			B_Bundle.putInt("KEY_I_AREA", 2);
			B_Bundle.putBoolean("KEY_B_GET", true);
			B_Bundle.putInt("KEY_I_CATEGORYLENGTH", thread.activity.categories.length);
			B_Bundle.putInt("KEY_I_MAXLENGTH", thread.activity.maxSubCount);
			B_Bundle.putStringArray("KEY_SA_CATEGORY", thread.activity.categories);
			// The keys carry the index as a suffix, so category 0 uses ARRAYCODE_INDEX0 and
			// ARRAYNAME_INDEX0; subCodes and subNames must cover every category index.
			for(int i1=0;i1<thread.activity.categories.length;i1++)
			{
				B_Bundle.putStringArray("ARRAYCODE_INDEX"+i1, thread.activity.subCodes[i1]);
				B_Bundle.putStringArray("ARRAYNAME_INDEX"+i1, thread.activity.subNames[i1]);
			}
			B_Bundle.putIntArray("KEY_SA_SATAIONCOUNT", thread.activity.subCounts);
			i.putExtras(B_Bundle);
			thread.activity.startActivityForResult(i, 0);
		}
		else
		{
			// Failure (-1) and a dialog closed by the user (-2) both take this branch and still
			// open the category screen.
			Intent i = new Intent();
			i.setClass(thread.activity, BusCategoryActivity.class);
			Bundle B_Bundle=new Bundle();
			B_Bundle.putInt("KEY_I_AREA", 2);
			B_Bundle.putBoolean("KEY_B_GET", false);
			i.putExtras(B_Bundle);
			thread.activity.startActivityForResult(i, 0);
		}
	}
}
