/*
 * Maps a tap on the main menu list to a feature screen. Each of positions 0 to 9 first speaks the
 * item's label through the activity's startSpeaking and then starts the matching activity.
 * Position 3 depends on the activity's notified flag and shows dialog 1 when that flag is false.
 * Position 9 opens the same library screen as position 3 but adds a VoiceCommand extra. Any
 * position outside 0 to 9 does nothing at all.
 */
package com.galvonex.batol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final BmpActivity activity;

	MenuItemClickListener(BmpActivity bmpActivity) {
		this.activity = bmpActivity;
	}
    
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    		// position is the row index in the list, so reordering or inserting menu rows means
    		// these cases must be renumbered to match.
    		switch(position) {
    		case 0:
                activity.startSpeaking("電話功能");
        		Intent intent0 = new Intent();
        		intent0.setClass(activity, BmpSubActivity.class);
        		activity.startActivity(intent0);
                break;
    		case 1:
    			Intent intent11 = new Intent();
                activity.startSpeaking("語音辨識");
        		intent11.setClass(activity, tlasrActivity.class);        		
        		activity.startActivity(intent11);
	        	break;
    		case 2:
    			activity.startSpeaking("視覺協助");
        		Intent intent2 = new Intent();
        		intent2.setClass(activity, BmpSub2Activity.class);
        		activity.startActivity(intent2);
	    		break;
    		case 3:
    			activity.startSpeaking("網路博覽家");
    			// When notified is false the library is not opened here; showDialog(1) shows the
    			// activity's managed dialog with id 1 instead.
    			if (activity.notified) {
			    	Intent intent3 = new Intent();
					intent3.setClass(activity, ElibActivity.class);
			        activity.startActivity(intent3);
    			}
    			else
    				activity.showDialog(1);
    	        break;
    		case 4:
    			activity.startSpeaking("瀏覽檔案");
    	        Intent intent4 = new Intent();
    	        intent4.setClass(activity, FileChooser.class);
    	        activity.startActivity(intent4);
    	        break;
    		case 5:
    			activity.startSpeaking("GPS我在哪裡");
    			Intent intent5 = new Intent();
    	        intent5.setClass(activity, GpsActivity.class);
    	        activity.startActivity(intent5);
    	        break;
    		case 6:
    			activity.startSpeaking("常用軟體");
    			Intent intent6 = new Intent();
    			intent6.setClass(activity, AppActivity.class);
    			activity.startActivity(intent6);
    			break;
    		case 7:    			
    			activity.startSpeaking("公車");
    			Intent intent7 = new Intent();
    			intent7.setClass(activity, BusMainActivity.class);
    			activity.startActivity(intent7);
    			break;
    		case 8:
    			activity.startSpeaking("工具");
    			Intent intent8 = new Intent();    			  			
    			intent8.setClass(activity, UtlActivity.class);
    			activity.startActivity(intent8);    			
    			break;
    		case 9:
    			activity.startSpeaking("視障行動學習"); 
                Bundle bundle9 = new Bundle();
                Intent intent9 = new Intent();
                intent9.setClass(activity, ElibActivity.class);
                // The E_Learning value under VoiceCommand is what sets this entry apart from the
                // plain library launch at position 3, which sends no extras.
                bundle9.putString("VoiceCommand","E_Learning");
                intent9.putExtras(bundle9);
                activity.startActivity(intent9);
    			break;
    		}
    	}
}
