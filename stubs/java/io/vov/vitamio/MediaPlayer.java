package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the Vitamio player under the names the app's code uses (a = start, b = pause,
 * d = release); the playing is handed on to android.media.MediaPlayer.
 */
public class MediaPlayer {
	private final android.media.MediaPlayer player = new android.media.MediaPlayer();

	public MediaPlayer(Context context) throws p, q {
	}

	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
	}

	public void prepare() throws IOException {
		player.prepare();
	}

	public void a() {
		player.start();
	}

	public void b() {
		player.pause();
	}

	public void d() {
		player.release();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}
}
