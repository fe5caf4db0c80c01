package com.galvonex.batol;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches one e-library page behind the progress dialog. The reply's first line becomes
 * serverResponse. For a book ("file=…&pos=…" first) the rest of the reply is the book text;
 * otherwise the whole reply is a list. Either is written to tmpFilePath for the readers. A
 * cancelled dialog drops the reply; an empty reply shows the error dialog.
 */
class ElibDownloadTask extends AsyncTask<String, Void, String> {
	final ElibActivity activity;

	ElibDownloadTask(ElibActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(ElibActivity.DIALOG_PROGRESS);
	}

	@Override
	protected String doInBackground(String... urls) {
		String body = BmpActivity.downloadCertifiedText(urls[0], activity);
		int end = body.indexOf('\n');
		String first = end < 0 ? body : body.substring(0, end);
		String text = body;
		if (first.startsWith("file=")) {
			text = end < 0 ? "" : body.substring(end + 1);
		}
		activity.serverResponse = first.trim();
		try {
			FileOutputStream out = new FileOutputStream(activity.tmpFilePath);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body;
	}

	@Override
	protected void onPostExecute(String body) {
		if (activity.progressDialog != null) {
			if (!activity.progressDialog.isShowing()) {
				return;
			}
			activity.progressDialog.dismiss();
		}
		if (body.length() == 0) {
			activity.showDialog(ElibActivity.DIALOG_ERROR);
		} else if (activity.serverResponse.indexOf("loginerror=") != -1
				|| activity.serverResponse.indexOf("imeierror") != -1) {
			activity.checkLoginResult();
		} else {
			activity.openBookFromResponse();
		}
	}
}
