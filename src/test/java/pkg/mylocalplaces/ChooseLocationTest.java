package pkg.mylocalplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseLocationTest extends AppTest {

	@Test
	public void listsLocationsAndATapLoadsTheBusinessAndOpensHome() throws Exception {
		ChooseLocation activity = Robolectric.buildActivity(ChooseLocation.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_chooselocation);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Tahlequah, OK", ((TextView) row.findViewById(R.id.txtnotificationDesc)).getText().toString());

		row.performClick();
		waitFor(() -> activity.isFinishing());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("TAH200", prefs().getString("code", ""));
		assertEquals("Tahlequah Hardware", prefs().getString("businessName", ""));
		assertEquals("918-555-0200", prefs().getString("bussiness_officePhone", ""));
	}

	@Test
	public void aCodeTheServiceDoesNotKnowShowsTheErrorAndStays() throws Exception {
		ChooseLocation activity = Robolectric.buildActivity(ChooseLocation.class).setup().get();
		activity.new asyncTaskForJSONLoadCode().execute("NOPE1");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid business code."));
		assertFalse(activity.isFinishing());
		assertEquals("", prefs().getString("code", ""));

		answerEveryRequest(500, "Internal Server Error");
		activity.new asyncTaskForJSONLoadCode().execute("TUL100");
		waitFor(() -> "Error: null".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withoutNetworkTheAlertShows() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ChooseLocation.class).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please check internet connection.", shadowOf(alert).getMessage().toString());
	}
}
