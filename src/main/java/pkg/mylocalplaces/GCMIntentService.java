/*
 * Handles push messaging callbacks. A new registration ID is rebroadcast as an app intent. Each
 * incoming "msg" becomes a status-bar notification that opens the Notification activity with that
 * text. Errors are shown as a toast on the main thread.
 */
package pkg.mylocalplaces;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	@Override
	protected void onRegistered(Context context, String regId) {
		// Receivers listening for this action get the ID under the "registration_id" extra.
		Intent regIntent = new Intent("pkg.mylocalplaces.ON_REGISTERED");
		regIntent.putExtra("registration_id", regId);
		Log.e("System out", "on Registered:regId: " + regId);
		Log.i("System out", "on Registered:regId: " + regId);
		context.sendBroadcast(regIntent);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i(MyConstants.TAG, "onUnregistered: " + regId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		Log.e("System out", "onMessage: " + msg);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification mNotification = prepareNotification(context, msg);
		// A fixed notification id means each new message replaces the previous notification
		// instead of stacking.
		mNotificationManager.notify(R.id.notification_id, mNotification);
	}

	@SuppressWarnings("deprecation")
	private android.app.Notification prepareNotification(Context context, String msg) {
		long when = System.currentTimeMillis();
		android.app.Notification notification = new android.app.Notification(R.drawable.icon, msg, when);
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(context, pkg.mylocalplaces.Notification.class);
		// PendingIntent matching compares data but not extras, so the message is also set as data;
		// otherwise a later message with request code 0 would reuse the earlier pending intent and
		// its old extra.
		notificationIntent.setData(Uri.parse(msg));
		notificationIntent.putExtra("msg", msg);
		// NEW_TASK is needed to start an activity from a non-activity context.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		String appName = context.getString(R.string.app_name_display);
		notification.setLatestEventInfo(context, appName, msg, intent);
		return notification;
	}

	@Override
	protected void onError(final Context context, final String errorId) {
		// called on the service's worker thread, which ends with the service: the toast is
		// shown from the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, errorId, Toast.LENGTH_LONG).show();
			}
		});
	}

}
