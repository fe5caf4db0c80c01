/*
 * Decodes the captured JPEG bytes and writes them to the activity's snapPath at quality 80. After
 * a successful write it starts a BankNoteRecognizeThread on that file; any exception while writing
 * makes it speak a retake prompt instead.
 */
package com.galvonex.batol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

class BankNoteSavePictureCallback implements Camera.PictureCallback {
	
	final BankNoteRcgActivity activity;
	
	BankNoteSavePictureCallback (BankNoteRcgActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPictureTaken (byte[] data, Camera camera) {
		// 這個程式碼將圖檔存入指定的路徑與檔案名稱中
		Bitmap picture = BitmapFactory.decodeByteArray (data, 0, data.length);

		File file = new File (activity.snapPath);

		try (BufferedOutputStream output = new BufferedOutputStream (
					new FileOutputStream (file))) {
			picture.compress (Bitmap.CompressFormat.JPEG,  80,  output);
			output.flush ();
			output.close ();

			picture.recycle ();
			
			// Recognition starts only after the file is flushed, because the thread reads snapPath
			// back from disk.
			activity.captureDone = true;
			activity.pendingTask = new BankNoteRecognizeThread (activity);
			activity.pendingTask.start ();

		} catch (Exception e) {
			e.printStackTrace ();
			// The photo could not be saved, so the user is asked for another.
			activity.resultMessage = "　無法辨識，請再拍一次";
			SpeechHelper.speak (activity.resultMessage);
		}
	} // ==============================
	// Method name:           onPictureTaken 
	// ==============================
} // ======================
// Class name:      BankNoteSavePictureCallback 
// 將拍攝的圖檔存檔後啟動辨識執行緒
// ======================
