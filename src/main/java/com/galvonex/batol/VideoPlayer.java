/*
 * Shows one video in an activity. onCreate adds a video surface, takes the title and file path
 * from the TitleName and FileName extras, binds the play, pause and cancel buttons, then creates a
 * MediaPlayer, gives it the path, prepares it and calls startPlayback. Any exception during this
 * setup opens a store page by an ACTION_VIEW intent. startPlayback, stopPlayback and releasePlayer
 * each skip the player when the field is null. onDestroy calls stopPlayback, then releasePlayer,
 * then the superclass.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class VideoPlayer extends Activity {

	/**
	 * Null until onCreate creates it, null again after releasePlayer, and still null if setup
	 * throws before it is created.
	 */
	MediaPlayer player;

	private int playerState = 0;

	private void logDebug(String str) {
    }

	/**
	 * Clearing the field after the call makes later startPlayback, stopPlayback and releasePlayer
	 * calls skip the player.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.d();
			player = null;
		}
	}

    /**
     * Must run after setContentView, because findViewById would otherwise return null for these
     * buttons.
     */
    public void bindButtons() {
        logDebug("showButton111");
        ((Button) findViewById(R.id.btn_play)).setOnClickListener(new PlayClickListener(this));

        ((Button) findViewById(R.id.btn_pause)).setOnClickListener(new PauseClickListener(this));

        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new VideoFinishListener(this));

        logDebug("showButton222");
    }

	public void startPlayback() {
        logDebug("doStart111");

		// the player is missing when its creation in onCreate failed
		if (player != null) {
			player.a();
		}

        logDebug("doStart222");
	}

	public void stopPlayback() {
        // the player is missing when its creation in onCreate failed
        if (player != null) {
            player.b();
        }
	}
	
    @Override
    protected void onCreate(Bundle savedInstantceState) {
        // The layout is set first so bindButtons can find its buttons. The surface is then added
        // next to that layout rather than replacing it.
        setContentView(R.layout.videoview);
        try {
            io.vov.vitamio.a.a_2 surface = new io.vov.vitamio.a.a_2(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            addContentView(surface, params);
            
            String videoPathName = new String();
            String videoTitle = new String();

            // getExtras returns null when the intent has no extras. The exception that follows is
            // handled by the final catch.
            Bundle bundle = this.getIntent().getExtras();
            videoPathName = bundle.getString("FileName");
            videoTitle = bundle.getString("TitleName");

            // With no TitleName extra, a fixed default title is used.
            if (videoTitle == null) {
                setTitle("影音播放");
            } else {
                setTitle(videoTitle);
            }
            logDebug("title=" + videoTitle);

            bindButtons();
            logDebug("timer 5!");

            // If setDataSource or prepare throws, player is already non-null, so onDestroy still
            // calls stopPlayback and releasePlayer on it.
            player = new MediaPlayer(this);
            player.setDataSource(videoPathName);
            logDebug("prepare");
            player.prepare();
            startPlayback();

        } catch (io.vov.vitamio.p e) {

            e.printStackTrace();
            // Each catch prints the stack trace and starts the same store-page intent. This
            // activity is not finished and stays open behind it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=io.vov.vitamio.v7vfpv3&hl=zh_TW"));
            startActivity(intent);

        } catch (io.vov.vitamio.q e) {

            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=io.vov.vitamio.v7vfpv3&hl=zh_TW"));
            startActivity(intent);

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=io.vov.vitamio.v7vfpv3&hl=zh_TW"));
            startActivity(intent);

        } catch (IllegalStateException e) {

            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=io.vov.vitamio.v7vfpv3&hl=zh_TW"));
            startActivity(intent);

        } catch (IOException e) {

            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=io.vov.vitamio.v7vfpv3&hl=zh_TW"));
            startActivity(intent);

        } catch (Exception e) {

            // This branch also takes failures not covered above, such as a null extras bundle or a
            // null file path.
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=io.vov.vitamio.v7vfpv3&hl=zh_TW"));
            startActivity(intent);
        }
        // The superclass onCreate runs after setup and after whichever catch branch ran.
        super.onCreate(savedInstantceState);
    }

	@Override
	public void onDestroy() {
		// Stop comes before release because releasePlayer nulls the field, after which
		// stopPlayback would skip the player.
		this.stopPlayback();
		this.releasePlayer();
		super.onDestroy();
	} 

}
