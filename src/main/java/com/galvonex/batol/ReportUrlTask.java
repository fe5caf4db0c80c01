/*
 * URL-encodes a fixed app name, the payload and the owning AuthTask's authResult as UTF-8, then
 * fills them with the activity's serverKey into a query string. It downloads that URL and logs the
 * reply. It reads authResult, so it must start only after AuthTask.run has set that field.
 */
package com.galvonex.batol;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class ReportUrlTask implements Runnable {
	final AuthTask task;

	private final String payload;
	
	ReportUrlTask(AuthTask task, String payload) {
		this.task = task;
		this.payload = payload;
	}

	@Override
	public void run() {
		String encAppName = new String();
		String encFuncName = new String();
		String encData = new String();
		String encAddr = new String();

		try {
			encAppName = URLEncoder.encode("語音隨身助理", "UTF-8");
			encFuncName = URLEncoder.encode(payload, "UTF-8");
			encData = URLEncoder.encode(task.authResult, "UTF-8");
			encAddr = URLEncoder.encode(task.activity.address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Any value not encoded before the failure stays an empty string and is sent empty.
			e.printStackTrace();
		}

		String format = "https://service.example/4g/hami.php?appname=%s&id=%s&funcname=%s&xml=%s";
		String fmtUrl = String.format(format, encAppName, task.activity.serverKey, encFuncName, encData);
		Log.i("BmpActivity", BmpActivity.downloadCertifiedText(fmtUrl, task.activity.activity));
	}
}
