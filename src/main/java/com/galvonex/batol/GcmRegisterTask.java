/*
 * Registers a user id and app id with a remote service. run() URL-encodes the user id as UTF-8 and
 * appends it and the app id as query parameters to a fixed request. It downloads the reply through
 * BmpActivity.downloadCertifiedText and logs the unencoded id together with that reply.
 */
package com.galvonex.batol;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GcmRegisterTask implements Runnable {
	final Context activity;

	String userId;
	String appId;

	public GcmRegisterTask(Context activity, String userId, String appId) {
		this.activity = activity;
		this.userId = new String();
		this.appId = new String();
		this.userId = userId;
		this.appId = appId;
	}

	public void run() {
		final String account = userId;
		String uriAccount = account;
		try {
			uriAccount = URLEncoder.encode(uriAccount, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, uriAccount still holds the raw id, so the request is sent with
			// the id unencoded.
			e.printStackTrace();
		}
		String 回應 = BmpActivity.downloadCertifiedText("https://service.example/4g/4g_service.php?"
				+ "system=gcm&appname=bmp&id=" + uriAccount + "&appid=" + appId, activity);
		Log.i("BmpActivity", account + "," + 回應);
	}
}
