/*
 * Fetches an authentication response on whatever thread runs this task and keeps it in authResult.
 * Only when that response is non-empty does it start a ReportUrlTask thread, which reads
 * authResult and the saved payload back from this task.
 */
package com.galvonex.batol;

public class AuthTask implements Runnable {
	final BmpActivity activity;
	String payload, authResult;
	
	public AuthTask(BmpActivity bmpActivity, String payload) {
		this.activity = bmpActivity;
		this.payload = new String();
		this.authResult = new String();
		this.payload = payload;
	}

	private void sendAsync(String payload) {
		if (!authResult.isEmpty()) {
			new Thread(new ReportUrlTask(this, payload)).start();
		}
	}
	
    public void run() {
		authResult = BmpActivity.downloadCertifiedText("https://hamifans.emome.net/csm/AuthCS?serviceId=YOUR_SERVICE_ID", activity.activity);
        sendAsync(payload);
    }
}
