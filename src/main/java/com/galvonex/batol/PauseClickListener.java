/*
 * Click listener that stops video playback, and does nothing when the player is not currently
 * playing.
 */
package com.galvonex.batol;

import android.view.View;

class PauseClickListener implements View.OnClickListener {

	final VideoPlayer activity;
	
	PauseClickListener (VideoPlayer activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// 如果目前正在播放，就按暫停鈕才有效
		if (activity.player.isPlaying()) {
			activity.stopPlayback ();
		}
	}
}
