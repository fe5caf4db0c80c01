/*
 * Uploads a bitmap to the Cloud Vision annotate endpoint off the UI thread. doInBackground encodes
 * the bitmap as JPEG inside a JSON request, posts it, reads the reply and passes it to
 * activity.parseResponse. onPostExecute stores the text and signals uiHandler with 0 when there is
 * text and 1 when there is none.
 */
package com.galvonex.batol;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the picture to Cloud Vision for the feature of the chosen mode and hands the reply to
 * parseResponse; the text it gives becomes recognizedText. Any failure gives no answer.
 */
class CloudVisionTask extends AsyncTask<Object, Void, String> {
	final HelpMeSeeActivity activity;
	final Bitmap bitmap;

	CloudVisionTask(HelpMeSeeActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// jpegQuality is the 0 to 100 JPEG quality, and lower values shrink the Base64 body
			// that is posted.
			bitmap.compress(Bitmap.CompressFormat.JPEG, activity.jpegQuality, jpeg);
			JSONObject request = new JSONObject()
					.put("image", new JSONObject().put("content", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)))
					.put("features", new JSONArray().put(new JSONObject().put("type", activity.labelFeature).put("maxResults", 10)));
			// The single request is wrapped in a requests array, which is the batch form the
			// endpoint accepts.
			byte[] body = new JSONObject().put("requests", new JSONArray().put(request)).toString().getBytes("UTF-8");

			HttpURLConnection connection = (HttpURLConnection) new URL(
					"https://vision.googleapis.com/v1/images:annotate?key=YOUR_API_KEY").openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			// read returns -1 at end of stream, so the loop stops on any count that is not above
			// zero.
			while ((length = in.read(buffer)) > 0) {
				reply.write(buffer, 0, length);
			}
			in.close();
			connection.disconnect();
			return activity.parseResponse(new BatchAnnotateImagesResponse(new JSONObject(reply.toString("UTF-8"))));
		} catch (Exception e) {
			e.printStackTrace();
			// An empty string rather than null, so onPostExecute can call length and send 1.
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		activity.recognizedText = result;
		activity.uiHandler.sendEmptyMessage(result.length() > 0 ? 0 : 1);
	}
}
