/*
 * Handles one server acknowledgement header, sent by WaitResponseThread under the "AckHeader" key,
 * on the thread of this Handler's looper. It logs all four ints and then acts on the status code
 * in header[1]: it starts the session's send thread, stops recording, or updates session.ackCount.
 */
package app.speech.recognition;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class AckHandler extends Handler {
   final AsrSession session;

   AckHandler(AsrSession session) {
      this.session = session;
   }

   public void handleMessage(Message message) {
       // The array must hold at least four ints, or the logging below throws before any code is
       // handled.
       int[] header = message.getData().getIntArray("AckHeader");
       Log.d("DEBUG", "(ResponseHandler)Ack Header:" + String.valueOf(header[0]) + ";" + String.valueOf(header[1]) + ";" + String.valueOf(header[2]) + ";" + String.valueOf(header[3]));
       session.writeLog("(ResponseHandler)Ack Header :" + String.valueOf(header[0]) + ";" + String.valueOf(header[1]) + ";" + String.valueOf(header[2]) + ";" + String.valueOf(header[3]));
       // Every code except 201 and 163 clears session.recording and stops recording. Unknown codes
       // are handled the same way.
       switch (header[1]) {
           case 201:
               Log.d("DEBUG", "Got SC_SPEECH_IN");
               this.session.startSendThread();
               return;
           case 202:
               Log.d("DEBUG", "Got SC_SPEECH_GOT");
               this.session.recording = false;
               // The ended flag makes AudioConsumer skip flushing its leftover bytes and send only
               // the end block.
               this.session.recorder.setEnded(true);
               this.session.stopRecord();
               return;
           case 164:
               Log.d("DEBUG", "Got SC_SYNC_BUFFER_FAIL");
               this.session.recording = false;
               this.session.stopRecord();
               return;
           case 203:
               Log.d("DEBUG", "Got SC_ASR_DONE");
               this.session.recording = false;
               // As with ended, the aborted flag stops AudioConsumer from sending a last partial
               // block.
               this.session.recorder.setAborted(true);
               // header[2] is kept as the session's ack count, and code 163 later resets it to 0.
               this.session.ackCount = header[2];
               this.session.stopRecord();
               return;
           case 163:
               Log.d("DEBUG", "Got SC_SPEECH_END_ACK");
               this.session.ackCount = 0;
               return;
           default:
               Log.d("DEBUG", "Got Unexpected Response : " + String.valueOf(header[1]));
               this.session.recording = false;
               this.session.stopRecord();
               return;

       }
   }
}
