/*
 * Receives push messages through the GCM base service and shows the "message" text of each one: it
 * starts BmpActivity right away and also posts a notification that reopens it. Registration,
 * unregistration and error callbacks take no action.
 */
package com.galvonex.batol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService(){
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("GCM", "RECIEVED A MESSAGE");
		showMessageNotification(context, intent.getStringExtra("message"));
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

	/**
	 * Starts BmpActivity with the message at once, then posts notification id 0, which replaces
	 * any earlier one and reopens the same activity with the newest text.
	 */
	private static void showMessageNotification( Context context, String msg ) {
		long when = System.currentTimeMillis(); 
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, msg, when);
		
		Intent messageIntent = new Intent(context, BmpActivity.class);
		messageIntent.putExtra( "message", msg );
		// NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses a
		// BmpActivity already in the task and removes the screens above it.
		messageIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		context.startActivity(messageIntent);
		
		// The newest message's text replaces the one kept behind an earlier notification.
		PendingIntent pendingMessageIntent = PendingIntent.getActivity(context, 0,
				messageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notification.setLatestEventInfo(context, "語音隨身助理", msg, pendingMessageIntent);
		// Auto-cancel removes the notification when it is tapped; the sound, vibration and
		// high-priority flags are added on top of the defaults.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_HIGH_PRIORITY;
		notificationManager.notify( 0, notification);

	}
}
