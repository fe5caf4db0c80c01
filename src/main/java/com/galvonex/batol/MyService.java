/*
 * Reads a text file aloud line by line through TextToSpeech and reports its progress by broadcast.
 * onStart builds the broadcast intent, resets the line list, creates the speech engine and takes
 * the starting line from the "BookmarkPos" extra. onInit then loads the file and posts
 * readNextTask on the handler after 100 ms. Each readNext call broadcasts the current position,
 * speaks that line and advances, and stopSelf is called once the list runs out. onDestroy
 * broadcasts the final position with "bFinish" set to 1, removes pending tasks and shuts the
 * engine down.
 */
package com.galvonex.batol;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MyService extends Service 
  implements TextToSpeech.OnInitListener, 
             TextToSpeech.OnUtteranceCompletedListener
{
	private ArrayList<String> lines;
	TextToSpeech tts;
	Handler handler = new Handler();
	public int position = 0;
	boolean utteranceDone = false;
	Intent broadcastIntent;
	/**
	 * onInit sets this to 1 on success and 0 on failure, so 999 means the engine has not reported
	 * yet; it is volatile because the thread started in onStart may read it.
	 */
	volatile int ttsStatus = 999;
	public boolean destroyed = false;
	
	private Runnable readNextTask = new SpeechMonitor(this);
	
	/**
	 * The position is broadcast before it is incremented, so the reported bookmark is the line
	 * about to be spoken and a saved bookmark resumes at that same line.
	 */
	final void readNext()
	{
		if (position<lines.size()) {
			broadcastIntent.putExtra("BookmarkPos", position);
			broadcastIntent.putExtra("bFinish", 0);
			sendBroadcast(broadcastIntent);
			
			Log.d("MyService", "ReadNext~~~");
			
			speak(lines.get(position));
			position++;
		} else {
			Log.d("MyService", "end ReadNext~~~");
			stopSelf();
		}
	}
	
	private boolean loadFile(String fileName)
	{
		// The list is padded with an empty entry at both ends, so file line n sits at index n + 1;
		// with position 0 the first call speaks nothing and moves to 1.
		lines.clear();
		lines.add("");
		
		Log.d("MyService", "1 MyLoadFile~~~");
		File file = new File("/sdcard/bmp/readfile.txt");   
		Log.d("MyService", "2 MyLoadFile~~~");
		try (BufferedReader br = new BufferedReader
              (new FileReader(file))) {
               
            String line;  
            
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
            
            lines.add("");
        } catch (IOException e) {
        	e.printStackTrace();
        	return false;
        }
		Log.d("MyService", "3 MyLoadFile~~~");
        return true;
	}
		
	@SuppressWarnings("deprecation")
	private void speak(String tts_string) {
		tts.setLanguage(Locale.CHINESE);
		
		HashMap<String, String> destMap = new HashMap<String, String>();
		destMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
			        "TTS_Finished_Message_ID");
		
		// Empty strings are never passed to the engine, so padding entries produce no speech.
		if (tts_string.length() > 0) {
			tts.speak(tts_string, TextToSpeech.QUEUE_FLUSH, destMap);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d("MyService", "start onCreate~~~");
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		broadcastIntent.putExtra("BookmarkPos", position);
		broadcastIntent.putExtra("bFinish", 1);
		sendBroadcast(broadcastIntent);
		
		Log.d("MyService", "start onDestroy~~~");
		
		destroyed = true;
		
		if (handler != null) handler.removeCallbacks(readNextTask);
		
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onInit(int status) {
		Log.d("MyService", "TTSService onInit: " + String.valueOf(status));
		if (status == TextToSpeech.SUCCESS) {
			ttsStatus = 1;
			
			loadFile("/sdcard/bmp/readfile.txt");
			
			tts.stop();
			handler.postDelayed(readNextTask, 100);
		} else {
			ttsStatus = 0;
			Log.d("MyService", "failed to initialize");
		}
		
		tts.setOnUtteranceCompletedListener(this);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("MyService", "start onStart~~~");
		
		super.onStart(intent, startId);
		
		broadcastIntent = new Intent();
		broadcastIntent.setAction("MyServiceToBookActivity");
		
		lines = new ArrayList<String>(); 
		// A second start replaces the engine, so the one before it is shut down.
		if (tts != null) tts.shutdown();
		tts = new TextToSpeech(getApplicationContext(), this);
		position = intent.getIntExtra("BookmarkPos", 0);
		
		destroyed = false;
		
		new Thread(new TtsReadyCheck(this)).start();
	}
	
	@Override
	public void onUtteranceCompleted(String uttId) {
		// Only the ID set in speak counts as a finished utterance.
		if (uttId.compareTo("TTS_Finished_Message_ID") == 0)
			utteranceDone = true;
}
	
}
