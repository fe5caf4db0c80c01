/*
 * Owns one recording. startRecording sizes a byte buffer for the whole allowed time of 16 kHz mono
 * 16-bit audio, opens the microphone, and starts an AudioReader to fill it. startTransform then
 * starts a BufferProducer and an AudioConsumer that share one ProductSlot and read the buffer back
 * through readBytes. The reader advances writePosition and the consumer advances readPosition,
 * while hasEnoughData and getAvailableBytes compare the two. Clearing the volatile recording flag
 * ends all three threads. setSocket must come before startTransform.
 */
package app.speech.recognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class AudioRecorder {
	//logger等級>=2時，存wav至SD卡
	int writePosition = 0;
	/**
	 * Marks the start of unsent data; only readBytes moves it.
	 */
	private int readPosition = 0;
	int maxBytes = 0;
	int bufferSize = 0;
	byte[] buffer = null;
	AudioRecord audioRecord = null;
	long maxRecordMillis = 10000L;
	/**
	 * volatile so that the reader, producer and consumer threads see a stop made on another
	 * thread.
	 */
	private volatile boolean recording = false;
	AgentLog logger = null;
	RcgAgentConnection socket = null;
	/**
	 * aborted and ended are set from outside and cleared by startRecording; either one suppresses
	 * AudioConsumer's final partial block.
	 */
	boolean aborted = false;
	boolean ended = false;
	Calendar startTime = null;
	Calendar currentTime = null;
	long elapsedMillis = 0L;

	public AudioRecorder() {
		this.logger = new AgentLog();
	}

	public AudioRecorder(AgentLog log) {
		if(log == null) {
			this.logger = new AgentLog();
		} else {
			this.logger = log;
		}

	}

	/**
	 * Overwrites All.wav with the first size bytes as raw PCM; no header is written.
	 */
	private void saveDataToFile(int size, byte[] data) {
		if(this.logger.getLevel() >= 2) {
			Log.d("DEBUG","vSaveDataToFile:" + String.valueOf(size));
			String path = this.getFilePath("All.wav");

			try {
				FileOutputStream stream = new FileOutputStream(path);

				try {
					stream.write(data, 0, size);
					stream.close();
				} catch (IOException writeError) {
					writeError.printStackTrace();
				}
			} catch (FileNotFoundException openError) {
				openError.printStackTrace();
			}
		}

	}

	void logMessage(String message) {
		this.logger.writeLog(message);
	}

	final void setRecording(boolean isRec) {
		this.recording = isRec;
	}

	public String getFilePath(String fileSuffix) {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		File path = new File(sdcard, "TLRcgAgentClient");
		if(!path.exists()) {
			path.mkdirs();
		}

		// For example, the file ID followed by "_SaveAll.wav" inside the TLRcgAgentClient folder
		// on external storage.
		return path.getAbsolutePath() + "/"+String.valueOf(this.logger.getFileId()) + "_Save" + fileSuffix;
	}

	public void startRecording(long maxTime) {
		this.maxRecordMillis = maxTime;
		this.aborted = false;
		this.ended = false;
		this.writePosition = 0;
		this.readPosition = 0;
		this.setRecording(true);
		this.startTime = Calendar.getInstance();
		// The division runs first, so time is cut to whole seconds: 10000 ms gives 10 × 32000 =
		// 320000 bytes, 2500 ms gives 64000, and under 1000 ms gives 0.
		this.maxBytes = (int)(maxTime / 1000L * 16000L * 1L * 16L / 8L);
		this.buffer = new byte[this.maxBytes];
		// The native buffer is 20 times the platform minimum.
		int size = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		this.bufferSize = 20 * size;
		// Shares the lock with stopRecording, so audioRecord is not released while it is being
		// assigned.
		synchronized(this) {
			try {
				// A rejected configuration returns here, before any reader thread is started.
				this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
			} catch (IllegalArgumentException e) {
				Log.e("DEBUG",e.getMessage() + "(201)");
				this.logMessage(e.getMessage() + "(201)");
				this.setRecording(false);
				return;
			}
		}

		this.audioRecord.startRecording();
		Thread reader = new Thread(new AudioReader(this));
		reader.start();
		Log.d("DEBUG",	"vStartRecord():Start;m_iBufferSizeInBytes:" + String.valueOf(this.bufferSize));
		this.logMessage("vStartRecord(" + String.valueOf(maxTime) + ");m_iBufferSizeInBytes:" + String.valueOf(this.bufferSize));
	}

	public void setSocket(RcgAgentConnection socket) {
		this.socket = socket;
	}

	public void setAborted(boolean isAborted) {
		this.aborted = isAborted;
	}

	public boolean isRecording() {
		return this.recording;
	}

	//擷取buffer中的部分資料，readPosition指在已讀取資料結尾
	public byte[] readBytes(int bytes) {
		// Checks only capacity, not writePosition, so callers first check hasEnoughData or
		// getAvailableBytes. A request past capacity returns null and moves nothing.
		if(this.readPosition + bytes <= this.maxBytes) {
			byte[] ret = new byte[bytes];

			for(int i = 0; i < bytes; ++i) {
				ret[i] = this.buffer[this.readPosition + i];
			}

			this.readPosition += bytes;
			return ret;
		} else {
			return null;
		}
	}

	public void stopRecording() {
		this.setRecording(false);
		Log.d("DEBUG","vStopRecord()");
		this.logMessage("vStopRecord()");
		// Saves the captured bytes before the AudioRecord is released.
		this.saveDataToFile(this.writePosition, this.buffer);
		synchronized(this) {
			if(this.audioRecord != null) {
				Log.d("DEBUG","release m_arAudioRecorder");
				this.audioRecord.stop();
				this.audioRecord.release();
				this.audioRecord = null;
			}
		}
	}

	public void setEnded(boolean isEnded) {
		this.ended = isEnded;
	}

	public boolean startTransform() {
		if(this.socket == null) {
			Log.e("DEBUG","m_bsSocketInRecord is null");
			return false;
		} else {
			this.logMessage("bStartDataTransform()");
			// Producer and consumer share this one slot, which holds one token at a time.
			ProductSlot buff = new ProductSlot(this);
			Thread producer = new Thread(new BufferProducer(this, buff));
			Thread consumer = new Thread(new AudioConsumer(this, buff));
			producer.start();
			consumer.start();
			return true;
		}
	}

	public boolean hasEnoughData() {
		// 1280 bytes is AudioConsumer's block size: 640 samples, or 40 ms at 32000 bytes per
		// second.
		return this.writePosition - this.readPosition >= 1280;
	}

	public int getAvailableBytes() {
		return this.writePosition - this.readPosition;
	}
}
