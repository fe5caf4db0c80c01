/*
 * Reads acknowledgement headers from the session's client until one is forwarded. It skips headers
 * whose first value is not 100 or whose code is 201, and passes the first other header in a
 * Message to session.handler under "AckHeader". ackPending stays true while waiting; a dropped
 * connection, or another thread clearing the flag, ends the loop once the current readHeader
 * returns.
 */
package app.speech.recognition;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

//收取伺服器辨認結果的執行緒
public class WaitResponseThread extends Thread {
   final AsrSession session;

   public WaitResponseThread(AsrSession session) {
      this.session = session;
   }

   public void run() {
      this.session.ackPending = true;
      while(this.session.ackPending) {
         if(!this.session.client.isConnected()) {
            Log.e("DEBUG","WaitResponseThread():RcgAgent Server Not Connected");
            this.session.writeLog("WaitResponseThread():RcgAgent Server Not Connected");
            this.session.ackPending = false;
            break;
         }
         int[] ack = this.session.client.readHeader();
         Log.d("DEBUG","(WaitResponseThread is running)Got Ack :" + String.valueOf(ack[0]) + ";" + String.valueOf(ack[1]) + ";" + String.valueOf(ack[2]) + ";" + String.valueOf(ack[3]));
         this.session.writeLog("(WaitResponseThread is running)Got Ack :" + String.valueOf(ack[0]) + ";" + String.valueOf(ack[1]) + ";" + String.valueOf(ack[2]) + ";" + String.valueOf(ack[3]));
         // Skipped headers send no message, and waiting goes on.
         if(ack[0] != 100 || ack[1] == 201) {
            continue;
         }
         Message message = Message.obtain(this.session.handler);
         Bundle bundle = new Bundle();
         bundle.putIntArray("AckHeader", ack);
         message.setData(bundle);
         // The handler reads the array back under the same "AckHeader" key.
         message.sendToTarget();
         this.session.ackPending = false;
         break;
      }
   }

}
