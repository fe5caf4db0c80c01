package com.galvonex.batol;

import android.os.AsyncTask;

/**
 * Sends the e-library login in the background and hands the reply to handleLoginResponse.
 */
class ElibLoginTask extends AsyncTask<String, Void, String> {
	final ElibActivity activity;

	ElibLoginTask(ElibActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... urls) {
		return BmpActivity.downloadCertifiedText(urls[0], activity);
	}

	@Override
	protected void onPostExecute(String response) {
		activity.handleLoginResponse(response);
	}
}
