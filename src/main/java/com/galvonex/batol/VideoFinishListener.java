package com.galvonex.batol;

import android.view.View;

class VideoFinishListener implements View.OnClickListener {

	final VideoPlayer player;
	
	VideoFinishListener (VideoPlayer player) {
		this.player = player;
	}
	
	@Override
	public void onClick(View v) {
		player.finish ();
	}
}
