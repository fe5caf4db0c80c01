/*
 * Handles the action menu for a timetable stop. Item 0 stores the shown stop as a favourite and
 * announces it. Item 1 records the stop for arrival reminders and opens the minutes dialog handled
 * by RemindMinutesDialogListener. A failed save is caught and reported.
 */
package com.galvonex.batol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.IOException;

class TimetableFavoriteDialogListener implements DialogInterface.OnClickListener
{
	final BusFavoriteTimetableActivity activity;
	
	TimetableFavoriteDialogListener(BusFavoriteTimetableActivity activity)
	{
		this.activity=activity;
	}
	
	public void onClick(DialogInterface dialog, int which) 
	{
		try
		{
			activity.selectedIndex = which;
			switch (activity.selectedIndex) 
			{
			case 0:
				// 加入我的最愛
				activity.favRouteNames.clear();
				activity.favRouteIds.clear();
				activity.favAreas.clear();
				activity.favDestinations.clear();
				activity.favStopIds.clear();
				activity.favStopNames.clear();
				activity.favTimes.clear();

				activity.refreshSaved();
	    		activity.favRouteNames.add(activity.routeName);
	    		activity.favRouteIds.add(activity.directionName);
	    		activity.favAreas.add(activity.cityName);
	    		activity.favDestinations.add(String.valueOf(activity.viewMode));
	    		activity.favStopIds.add(activity.routeTag);
	    		// viewMode 0 takes the values from the forward lists and any other value from the
	    		// backward lists, both at the same position.
	    		if(activity.viewMode==0)
	    		{
		    		activity.favStopNames.add(activity.forwardStopIds.get(activity.position));
		    		activity.favTimes.add(activity.forwardStopNames.get(activity.position));
	    		}
	    		else
	    		{
		    		activity.favStopNames.add(activity.backwardStopIds.get(activity.position));
		    		activity.favTimes.add(activity.backwardStopNames.get(activity.position));
	    		}
	    		// An IOException anywhere in this branch jumps to the catch, which skips the toast
	    		// and speech and tells the user the favourite was not stored.
	    		activity.favoriteCount++;
	    		activity.persistFavorites();
	    		
	    		String title;
	    		// position is zero-based, so the first stop is announced with the number "1.".
	    		if(activity.viewMode==0)
	    			title=activity.routeName+activity.cityName+activity.routeTag
						+String.valueOf(activity.position+1)+"."+activity.forwardStopNames.get(activity.position)+"加入我的最愛";
	    		else
	    			title=activity.routeName+activity.cityName+activity.routeTag
						+String.valueOf(activity.position+1)+"."+activity.backwardStopNames.get(activity.position)+"加入我的最愛";
				activity.toast=Toast.makeText(activity,title, Toast.LENGTH_LONG);
				activity.toast.show();
				SpeechHelper.speak(title);

				break;
			case 1:
				// 到站提醒
				activity.remindTitle="";
				// position+1 is both the stored stop index and the index into forwardItems or
				// backwardItems. It is at least 1, so the refresh handlers, which skip index 0,
				// begin checking arrivals.
				int currentPosition=activity.position+1;
				String stopName;
				if (activity.viewMode == 0) 
				{
					activity.stopIndex0 = currentPosition;
					// The stop name is the text before the first comma; the refresh handlers read
					// the arrival text after that comma.
					stopName=activity.forwardItems.get(currentPosition).split(",")[0];
				}
				else
				{
					activity.stopIndex1 = currentPosition;
					stopName=activity.backwardItems.get(currentPosition).split(",")[0];
				}

				activity.remindTitle=stopName+"到站提醒設定";
				// 提醒分鐘
				if (activity.remindDialog != null)
				{
					activity.remindDialog = null;
				}
				// A fresh builder replaces any earlier one, and passing this lets
				// RemindMinutesDialogListener reach the same activity.
				activity.remindDialog = new AlertDialog.Builder(activity);
				activity.remindDialog.setTitle(activity.remindTitle)
						.setItems(R.array.menu_remind_sa,
								new RemindMinutesDialogListener(this)).show();

				break;
			default:
				break;
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			// The favourite was not stored, and the user is told so.
			activity.toast = Toast.makeText(activity, "無法加入我的最愛", Toast.LENGTH_LONG);
			activity.toast.show();
			SpeechHelper.speak("無法加入我的最愛");
		}
	}
}
