/*
 * Plays an audio file with MediaPlayer from a saved position and offers a four-entry list for
 * seeking, pausing and leaving. onCreate reads "FileName" and "BookmarkPos" from the starting
 * intent, starts playback and shows the menu. Leaving through the back key or the last entry goes
 * through finishWithResult, which stops playback and returns the file name and the position in
 * milliseconds to the caller. The player is released in onDestroy.
 */
package com.galvonex.batol;

import android.app.ListActivity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;

public class PlayActivity extends ListActivity {

	private MediaPlayer player = new MediaPlayer();
	
	private String fileName = new String();
	private int bookmarkPos = 0;

	/**
	 * Shared by the adapter and onListItemClick, which rewrites entry 2 to switch its label
	 * between pause and resume.
	 */
	private String menuItems[] = {"1 向前轉", "2 向後轉", "3 暫停播放", "4 結束播放"};
	
	private void finishWithResult()
	{
		trace("MyReturn Play");
		
		stopPlayback();
		
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			
			bookmarkPos = player.getCurrentPosition();
			// A position at or past the end is reset so the next play starts from the beginning;
			// with a 180000 ms track, 180000 becomes 0.
			if (bookmarkPos>=player.getDuration()) bookmarkPos = 0;
			
			bundle.putInt("BookmarkPos", bookmarkPos);
			bundle.putString("FileName", fileName);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			Toast.makeText(this, "無法啟動ReadFile", Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * 高亮度顯示選取的項目
     * @param position
     */
    private void highlightItem(int position) {
    	trace("SetSel"+position);
    	ListView lv = this.getListView();
    	lv.setFocusableInTouchMode(true);
    	lv.setSelection(position);
    }

	private void playFile(String fileName)
	{
		trace("Play "+fileName);
		
		// Called while already playing, this stops instead of starting, so the call acts as a
		// toggle.
		if(!player.isPlaying()) {
            try {
                    player.setDataSource(fileName);
					player.prepare();
					player.start();
					// bookmarkPos is a millisecond offset, the same unit that getCurrentPosition
					// returns in finishWithResult.
					player.seekTo(bookmarkPos);
            } catch (IllegalArgumentException e) {
                    e.printStackTrace();
            } catch (IllegalStateException e) {
                    e.printStackTrace();
            } catch (IOException e) {
                    e.printStackTrace();
                    // A file that cannot be played closes the player and keeps its bookmark.
                    Toast.makeText(this, "無法播放", Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK, new Intent().putExtra("BookmarkPos", bookmarkPos).putExtra("FileName", fileName));
                    finish();
            }
    } else {
            stopPlayback();
    }
    }
	
	private void stopPlayback()
	{
		trace("Stop");
		
        if (player.isPlaying()) {
                player.stop();
        }
	}
	
    /**
     * The body is empty, so every trace call does nothing.
     */
    @SuppressWarnings("unused")
	private void trace(String traceStr)
    {
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		trace("Create Play");
		
		setTitle("音樂播放");
		
		super.onCreate(savedInstanceState);
		
		ListView lv = this.getListView();
		lv.setDividerHeight(0);
		lv.setDivider(null);
		
		/* 設定Listview背景圖 */
		lv.setBackgroundResource(R.drawable.img);
    	
    	Bundle bundle = getIntent().getExtras();
        fileName = bundle.getString("FileName");
        bookmarkPos = bundle.getInt("BookmarkPos");
        playFile(fileName);
        
        this.setListAdapter(new ArrayAdapter<String>(this, R.layout.mylist, menuItems));
	}
	
	@Override
	public void onDestroy()
	{
		trace("Destroy Play");
		player.release();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retVal = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The result is set before super handles the key, so the caller still receives the
			// bookmark when the back key closes the activity.
			finishWithResult();
			retVal = super.onKeyDown(keyCode, event);
			break;
		default:
			retVal = super.onKeyDown(keyCode, event);
			break;
		}
		
		return retVal;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int newPos = 0;
		
		switch (position) {
		case 0: // fast forward
			// Jumps 5000 ms (5 s). A jump past the end pauses playback instead of seeking.
			newPos = player.getCurrentPosition()+5000;
			if (newPos>player.getDuration()) player.pause();
			else player.seekTo(newPos);
			break;
		case 1: // fast backward
			// Example: at 3000 ms this gives -2000, which is clamped to 0.
			newPos = player.getCurrentPosition()-5000;
			if (newPos<0) newPos=0;
			player.seekTo(newPos);			
			break;
		case 2: // pause/resume
			if (player.isPlaying()) {
				player.pause();
				menuItems[2] = "3 繼續播放";
			} else {
				player.start();
				menuItems[2] = "3 暫停播放";
			}
			// The adapter is rebuilt so the changed label appears, then entry 2 is selected again
			// to keep focus on it.
			this.setListAdapter(new ArrayAdapter<String>(this, R.layout.mylist, menuItems));
			this.highlightItem(2);
			break;
		case 3:
			finishWithResult();
			break;
		default:
			super.onListItemClick(l, v, position, id);
		}
	}
	
}
