/*
 * Hands push intents straight to GCMIntentService under Robolectric and checks what follows. A
 * message posts a notification whose tap opens the Notification screen with that text, and a
 * second message still leaves one notification. A registration id is rebroadcast with the app's
 * action, and a registration error is shown as a toast.
 */
package pkg.mylocalplaces;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {
	/**
	 * The application's notification manager, whose shadow records what the service posts.
	 */
	private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Hands an intent to the service as the push host does. */
	private static void deliver(Intent intent) {
		// create() then startCommand() reach the IntentService's onStartCommand with flags 0 and
		// start id 1; the intent is handled off the test thread, so callers poll for its effects.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private static Intent message(String msg) {
		return new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("msg", msg);
	}

	/**
	 * Polls until the first notification's ticker is this message, since an earlier message may
	 * still be showing, then returns the intent its tap fires.
	 */
	private PendingIntent postedIntent(String msg) throws Exception {
		waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()
				&& msg.equals(shadowOf(notifications).getAllNotifications().get(0).tickerText));
		return shadowOf(notifications).getAllNotifications().get(0).contentIntent;
	}

	@Test
	public void aMessageIsNotifiedAndOpensTheNotificationScreen() throws Exception {
		deliver(message("Half-price lattes this Friday."));
		PendingIntent first = postedIntent("Half-price lattes this Friday.");
		deliver(message("Spring sale starts Monday."));
		PendingIntent second = postedIntent("Spring sale starts Monday.");
		// Two messages leave one notification, so the second replaced the first rather than adding
		// another.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		// The first PendingIntent keeps its own text after its notification was replaced.
		assertEquals("Half-price lattes this Friday.", shadowOf(first).getSavedIntent().getStringExtra("msg"));

		Intent open = shadowOf(second).getSavedIntent();
		assertEquals(Notification.class.getName(), open.getComponent().getClassName());
		Notification screen = Robolectric.buildActivity(Notification.class, open).setup().get();
		ListView list = screen.findViewById(R.id.lv_noti);
		TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.txtnotificationDesc);
		assertEquals("Spring sale starts Monday.", row.getText().toString());
	}

	@Test
	public void registrationIsBroadcastAndAnErrorToasted() throws Exception {
		// With neither an error nor an unregistered extra, the base class dispatches this to
		// onRegistered.
		deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "reg-42"));
		waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		Intent registered = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("pkg.mylocalplaces.ON_REGISTERED", registered.getAction());
		assertEquals("reg-42", registered.getStringExtra("registration_id"));

		// The error extra is checked first, so this goes to onError, whose text is awaited as the
		// latest toast.
		deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		waitFor(() -> "SERVICE_NOT_AVAILABLE".equals(ShadowToast.getTextOfLatestToast()));
	}
}
