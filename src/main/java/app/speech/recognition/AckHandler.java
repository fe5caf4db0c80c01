package app.speech.recognition;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Receives the four-int ack header that WaitResponseThread posts under "AckHeader". Index 1
 * selects the action.
 */
class AckHandler extends Handler {
   final AsrSession client;

   AckHandler(AsrSession session) {
      this.client = session;
   }

   public void handleMessage(Message message) {
       int[] numArray = message.getData().getIntArray("AckHeader");
       Log.d("DEBUG", "(ResponseHandler)Ack Header:" + String.valueOf(numArray[0]) + ";" + String.valueOf(numArray[1]) + ";" + String.valueOf(numArray[2]) + ";" + String.valueOf(numArray[3]));
       client.writeLog("(ResponseHandler)Ack Header :" + String.valueOf(numArray[0]) + ";" + String.valueOf(numArray[1]) + ";" + String.valueOf(numArray[2]) + ";" + String.valueOf(numArray[3]));
       // Every code except 201 and 163 clears client.recording and stops recording. Unknown codes
       // are handled the same way.
       switch (numArray[1]) {
           case 201:
               Log.d("DEBUG", "Got SC_SPEECH_IN");
               this.client.startSendThread();
               return;
           case 202:
               Log.d("DEBUG", "Got SC_SPEECH_GOT");
               this.client.recording = false;
               this.client.recorder.setEnded(true);
               this.client.stopRecord();
               return;
           case 164:
               Log.d("DEBUG", "Got SC_SYNC_BUFFER_FAIL");
               this.client.recording = false;
               this.client.stopRecord();
               return;
           case 203:
               Log.d("DEBUG", "Got SC_ASR_DONE");
               this.client.recording = false;
               this.client.recorder.setAborted(true);
               // Index 2 of the header is kept as ackCount only for code 203. Code 163 resets it
               // to zero.
               this.client.ackCount = numArray[2];
               this.client.stopRecord();
               return;
           case 163:
               Log.d("DEBUG", "Got SC_SPEECH_END_ACK");
               this.client.ackCount = 0;
               return;
           default:
               Log.d("DEBUG", "Got Unexpected Response : " + String.valueOf(numArray[1]));
               this.client.recording = false;
               this.client.stopRecord();
               return;

       }
   }
}
