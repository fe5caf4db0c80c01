/*
 * Returns the tapped candidate to the calling activity. asrResult is split on semicolons, and the
 * entry at the clicked position goes into the Result extra before finishing with RESULT_OK.
 */
package com.galvonex.batol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class ResultItemClickListener implements AdapterView.OnItemClickListener {

	final TlasrSubActivity activity;
	
	ResultItemClickListener (TlasrSubActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
		// Any failure, such as a position beyond the split entries, is only logged and the
		// activity stays open.
		try {
			String[] candidateArray = activity.asrResult.split (";");
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString ("Result", candidateArray[position]);
			
			resultIntent.putExtras (bundle);
			
			activity.setResult (TlasrSubActivity.RESULT_OK, resultIntent);
			activity.finish ();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
