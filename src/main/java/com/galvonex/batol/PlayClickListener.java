/*
 * Click listener that starts video playback only when the player is not already playing.
 */
package com.galvonex.batol;

import android.view.View;

class PlayClickListener implements View.OnClickListener {

	final VideoPlayer activity;
	
	PlayClickListener (VideoPlayer activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// 如果還沒有播放影片，才開始播放
		if (!activity.player.isPlaying()) {
			activity.startPlayback ();
		}
	}
}
