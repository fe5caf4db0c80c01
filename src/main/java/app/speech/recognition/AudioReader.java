/*
 * Copies microphone PCM from the recorder's AudioRecord into its preallocated buffer and advances
 * writePosition. It runs until recording is cleared, the buffer is full, or maxRecordMillis has
 * passed since startTime. AudioRecorder.startRecording starts this thread.
 */
package app.speech.recognition;

import android.util.Log;

import java.util.Calendar;

public class AudioReader implements Runnable {
   final AudioRecorder recorder;

   public AudioReader(AudioRecorder recorder) {
      this.recorder = recorder;
   }

   //將麥克風讀到的聲音資料存入buffer
   public void run() {
      // Each read asks for up to bufferSize bytes, which is 20 times the platform minimum.
      byte[] data = new byte[this.recorder.bufferSize];

      while(this.recorder.isRecording()) {
         int len = this.recorder.audioRecord.read(data, 0, this.recorder.bufferSize);
         // A read error (a negative code) adds nothing.
         if(len < 0) len = 0;
         // Clamps the copy to fit: with maxBytes 320000, writePosition 319000 and 3000 bytes read,
         // only 1000 are kept.
         if(this.recorder.writePosition + len >= this.recorder.maxBytes) {
            len = this.recorder.maxBytes - this.recorder.writePosition;
         }

         for(int i = 0; i < len; ++i) {
            this.recorder.buffer[this.recorder.writePosition + i] = data[i];
         }

         this.recorder.writePosition += len;
         // The full buffer ends recording, and the loop then exits on its recording check.
         if(this.recorder.writePosition >= this.recorder.maxBytes) {
            this.recorder.stopRecording();
            this.recorder.setRecording(false);
            Log.d("DEBUG","MaxRecordTime:" + String.valueOf(this.recorder.maxRecordMillis));
            this.recorder.logMessage("MaxRecordTime:" + String.valueOf(this.recorder.maxRecordMillis));
         }
         this.recorder.currentTime = Calendar.getInstance();
         this.recorder.elapsedMillis = this.recorder.currentTime.getTimeInMillis() - this.recorder.startTime.getTimeInMillis();
         // The time check runs after every read, so a full buffer can call stopRecording twice;
         // the null check on audioRecord there keeps the release to one.
         if(this.recorder.elapsedMillis >= this.recorder.maxRecordMillis) {
           this.recorder.stopRecording();
           this.recorder.setRecording(false);
           Log.d("DEBUG","MaxRecordTime(2):" + String.valueOf(this.recorder.maxRecordMillis));
           this.recorder.logMessage("MaxRecordTime(2):" + String.valueOf(this.recorder.elapsedMillis));
           break;
         }
      }

   }
}
