/*
 * Tests the places screen as opened from Settings for the seeded user ann. It covers the list
 * order with the sponsor third, a tap that saves the code and opens Home, and adding codes with
 * their alerts. It also covers a left swipe that reveals delete and the notifications tab. Touches
 * go as raw MotionEvents to the list, so setup waits for laid-out rows as well as the adapter.
 */
package pkg.mylocalplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TermsOfUseTest extends AppTest {
	private TermsOfUse activity;
	private ListView lvcode;

	/** Opens the screen as Settings' "Change business code" does, for the seeded user ann. */
	@Before
	public void openFromSettings() throws Exception {
		// User id 1 and screen name ann choose whose codes the list requests.
		prefs().edit().putString("userId", "1").putString("screenName", "ann").commit();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.findViewById(R.id.llsettingsaccountsetup).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		activity = Robolectric.buildActivity(TermsOfUse.class, intent).setup().get();
		lvcode = activity.findViewById(R.id.lvcode);
		// Rows must be laid out, not only adapted, because the touch tests read positions from
		// getChildAt.
		waitFor(() -> lvcode.getAdapter() != null && lvcode.getChildCount() > 0);
	}

	/**
	 * Builds each row fresh with getView and joins the given text view's text with commas, e.g.
	 * "A, B" for two rows.
	 */
	private String names(ListView list, int textId) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.append(names.length() == 0 ? "" : ", ").append(((TextView) row.findViewById(textId)).getText());
		}
		return names.toString();
	}

	/**
	 * Both times are uptime milliseconds, downTime for the gesture start and time for this event;
	 * the event is recycled after dispatch because obtain takes it from a pool.
	 */
	private void touch(int action, long downTime, long time, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		lvcode.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void myPlacesListsTheUsersPlacesWithTheSponsorThirdAndATapOpensHome() throws Exception {
		assertEquals("Tulsa Coffee House, Broken Arrow Books, Tahlequah Hardware, Tulsa Bike Shop",
				names(lvcode, R.id.tvitemtitle));
		// The saved codes keep the order of the list above.
		assertEquals("[TUL100, BRO300, TAH200, TUL400]", prefs().getString("codes", ""));

		View row = lvcode.getChildAt(1);
		// Aims at the vertical middle of the second row, 50 pixels from the left.
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, down, 50, y);
		// Down and up 50 ms apart at one point make a tap rather than a swipe.
		touch(MotionEvent.ACTION_UP, down, down + 50, 50, y);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("BRO300", prefs().getString("code", ""));
	}

	@Test
	public void aCodeAddedJoinsTheListAndAnUnknownCodeOrAFailedRequestShowsTheError() throws Exception {
		EditText code = activity.findViewById(R.id.etTerms_BCode);
		code.setText("ZZZ999");
		activity.findViewById(R.id.btnTerms_Submit).performClick();
		assertEquals("Invalid business code.", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();

		// The spaces around the code must be trimmed for the lookup to match.
		code.setText(" SAP500 ");
		activity.findViewById(R.id.btnTerms_Submit).performClick();
		assertEquals("Place has been added.", alertMessage());
		// Confirming the alert reloads the list, which then holds five places.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> lvcode.getAdapter().getCount() == 5);
		assertEquals("Tulsa Coffee House, Broken Arrow Books, Tahlequah Hardware, Tulsa Bike Shop, Sapulpa Diner",
				names(lvcode, R.id.tvitemtitle));

		ShadowAlertDialog.reset();
		// With every reply a 500, adding fails and the alert shows the text asserted below.
		answerEveryRequest(500, "Internal Server Error");
		code.setText("TUL400");
		activity.findViewById(R.id.btnTerms_Submit).performClick();
		assertEquals("Error: null", alertMessage());
	}

	@Test
	public void aLeftSwipeShowsDeleteWhichRemovesThePlace() throws Exception {
		View row = lvcode.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, down, 300, y);
		touch(MotionEvent.ACTION_MOVE, down, down + 10, 200, y);
		touch(MotionEvent.ACTION_MOVE, down, down + 20, 100, y);
		// From x 300 to 20 within 30 ms on the second row: a left swipe.
		touch(MotionEvent.ACTION_UP, down, down + 30, 20, y);
		waitFor(() -> lvcode.getChildAt(1).findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
		// Only the swiped row shows its delete button.
		assertEquals(View.GONE, lvcode.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());

		lvcode.getChildAt(1).findViewById(R.id.btn_delete).performClick();
		waitFor(() -> lvcode.getAdapter().getCount() == 3);
		// With three places left the sponsor is still third, so Tulsa Bike Shop moves ahead of it.
		assertEquals("Tulsa Coffee House, Tulsa Bike Shop, Tahlequah Hardware", names(lvcode, R.id.tvitemtitle));
	}

	@Test
	public void theNotificationsTabListsTheMessagesOfTheUsersPlaces() throws Exception {
		activity.findViewById(R.id.tvnotifications).performClick();
		ListView notis = activity.findViewById(R.id.lv_allnoti);
		waitFor(() -> notis.getAdapter() != null);
		assertEquals(View.VISIBLE, notis.getVisibility());
		// One row per message, grouped by business in the order of the user's codes, as
		// getAllPushMessages builds them; a place with no messages gets no row.
		assertEquals("Tulsa Coffee House, Broken Arrow Books, Tulsa Bike Shop", names(notis, R.id.txtnotificationBName));
		assertEquals("Half-price lattes this Friday., Author signing on Saturday., Free tune-up with every new bike.",
				names(notis, R.id.txtnotificationDesc));
	}
}
