/*
 * Loops without sleeping while recording. Each putProduct waits in 10 ms polls until getProduct
 * has emptied the slot, so at most one token is pending.
 */
package app.speech.recognition;

//每當已收進1280bytes以上的聲音資料時通知消費者
public class BufferProducer implements Runnable {
   private ProductSlot buffer;
   final AudioRecorder recorder;

   public BufferProducer(AudioRecorder recorder, ProductSlot slot) {
      this.recorder = recorder;
      this.buffer = slot;
   }

   public void run() {
      while(this.recorder.isRecording()) {
         if(this.recorder.hasEnoughData()) {
            this.buffer.putProduct(1);
         }
      }
   }
}
