package com.galvonex.batol;

import android.view.View;

class PauseClickListener implements View.OnClickListener {

	final VideoPlayer player;
	
	PauseClickListener (VideoPlayer player) {
		this.player = player;
	}
	
	@Override
	public void onClick(View v) {
		// 如果目前正在播放，就按暫停鈕才有效
		if (player.player.isPlaying()) {
			player.stopPlayback ();
		}
	}
}
