/*
 * Sends the recorder's shared buffer to the RcgAgent connection as type-62 blocks of 1280 bytes
 * while recording runs. It wakes on ProductSlot tokens from BufferProducer. Once recording stops,
 * it sends the remainder as one short block unless the recorder was aborted or ended, then a
 * type-63 block with no payload. At logger level 2 or more, every data block also goes to a
 * FromConsumer.wav file. An exception logs code 204 or 205 and skips the remaining steps, the end
 * block included.
 */
package app.speech.recognition;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class AudioConsumer implements Runnable {
   private ProductSlot buffer;
   final AudioRecorder recorder;

   public AudioConsumer(AudioRecorder recorder, ProductSlot slot) {
      this.recorder = recorder;
      this.buffer = slot;
   }

   public void run() {
      FileOutputStream ostream = null;
      // Without a connection, the thread returns at once and sends no end block.
      if(!this.recorder.socket.isConnected()) {
         Log.e("DEBUG","Consumer():RcgAgent Server Not Connected");
         this.recorder.logMessage("Consumer():RcgAgent Server Not Connected");
      } else {
         try {
            if(this.recorder.logger.getLevel() >= 2) {
               String path = this.recorder.getFilePath("FromConsumer.wav");
               ostream = new FileOutputStream(path);
            }

            while(this.recorder.isRecording()) {
				Thread.sleep(10L);
				//等待生產者通知已有1280bytes以上的資料
				this.buffer.getProduct();
               // Sends every full block now buffered: with 3000 bytes unsent, two blocks go out
               // and 440 bytes wait.
               while(this.recorder.hasEnoughData()) {
                  byte[] block = this.recorder.readBytes(1280);

                  // ostream exists only when the level was at least 2 at start, so every write
                  // rechecks that level.
                  if(this.recorder.logger.getLevel() >= 2)
                     ostream.write(block);
                  this.recorder.socket.sendBlock(62, 1280, block);
               }
            }

            // With 440 bytes left when recording stops, one 440-byte type-62 block is sent before
            // the end block.
            if(!this.recorder.aborted && !this.recorder.ended) {
               int end = this.recorder.getAvailableBytes();
               if(end > 0) {
                  byte[] lastBlock = this.recorder.readBytes(end);
                  this.recorder.socket.sendBlock(62, end, lastBlock);
                  if(this.recorder.logger.getLevel() >= 2) {
                     ostream.write(lastBlock);
                  }

                  Log.d("DEBUG","Write To File(LastData):" + String.valueOf(lastBlock.length));
                  this.recorder.logMessage("Write To File(LastData):" + String.valueOf(lastBlock.length));
               }
            }

            Log.d("DEBUG","Send CS_SPEECH_END(2)");
            this.recorder.logMessage("Send CS_SPEECH_END(2)");
            this.recorder.socket.sendBlock(63, 0, null);
            if(this.recorder.logger.getLevel() >= 2) {
               ostream.close();
            }
         } catch (InterruptedException e) {
            Log.e("DEBUG",e.getMessage() + "(204)");
            this.recorder.logMessage(e.getMessage() + "(204)");
         } catch (IOException e) {
            Log.e("DEBUG",e.getMessage() + "(205)");
            this.recorder.logMessage(e.getMessage() + "(205)");
         }
      }
   }

}
