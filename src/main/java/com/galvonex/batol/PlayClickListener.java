package com.galvonex.batol;

import android.view.View;

class PlayClickListener implements View.OnClickListener {

	final VideoPlayer player;
	
	PlayClickListener (VideoPlayer player) {
		this.player = player;
	}
	
	@Override
	public void onClick(View v) {
		// 如果還沒有播放影片，才開始播放
		if (!player.player.isPlaying()) {
			player.startPlayback ();
		}
	}
}
