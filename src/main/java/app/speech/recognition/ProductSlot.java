package app.speech.recognition;

import android.util.Log;

//通知消費者已有足夠資料可以傳送
public class ProductSlot {
   /**
    * -1 means empty. Any other value is a signal not yet taken.
    */
   private int product;
   final AudioRecorder recorder;

   public ProductSlot(AudioRecorder recorder) {
      this.recorder = recorder;
      this.product = -1;
   }

   /**
    * Polls every 10 ms and gives up once recording stops, returning -1 in that case. It always
    * empties the slot and wakes a waiting putProduct.
    */
   public synchronized int getProduct() {
      while(this.product == -1) {
         try {
            this.wait(10L);
         } catch (InterruptedException e) {
            Log.e("DEBUG", e.getMessage() + "(203)");
            this.recorder.logMessage(e.getMessage() + "(203)");
         }
         if(!this.recorder.isRecording()) {
            Log.d("DEBUG", "Interrupted in getProduct()");
            this.recorder.logMessage("Interrupted in getProduct()");
            break;
         }
      }
      int p = this.product;
      this.product = -1;
      this.notify();
      return p;
   }

   /**
    * Polls every 10 ms until the slot is empty, and gives up once recording stops, as the consumer
    * then takes no more. An interrupt is only logged, and the wait resumes.
    */
   public synchronized void putProduct(int newProduct) {
      while(this.product != -1) {
         try {
            this.wait(10L);
         } catch (InterruptedException e) {
            Log.e("DEBUG", e.getMessage() + "(202)");
            this.recorder.logMessage(e.getMessage() + "(202)");
         }
         if(!this.recorder.isRecording()) {
            break;
         }
      }
      this.product = newProduct;
      this.notify();
   }
}
