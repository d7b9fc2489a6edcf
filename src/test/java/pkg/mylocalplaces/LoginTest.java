/*
 * Drives the sign-up screen opened from Settings under Robolectric against the local web service.
 * A blank field gets an alert. A complete form saves the user id and screen name, finishes, and
 * starts TermsOfUse. A taken screen name gets an alert, and a reply that is not JSON registers
 * nobody.
 */
package pkg.mylocalplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	/**
	 * Login is built from the intent that the profile-row click started, so any extras Settings
	 * puts on it reach the screen as they would in the app.
	 */
	private Login openProfile() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.findViewById(R.id.llsettingsprofile).performClick();
		return Robolectric.buildActivity(Login.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	private static void fill(Login login, String first, String last, String email, String screenName, String password) {
		((EditText) login.findViewById(R.id.etloginfname)).setText(first);
		((EditText) login.findViewById(R.id.etloginlname)).setText(last);
		((EditText) login.findViewById(R.id.etloginemail)).setText(email);
		((EditText) login.findViewById(R.id.etregscreenname)).setText(screenName);
		((EditText) login.findViewById(R.id.etregpassword)).setText(password);
		// Submits whatever the five fields hold, so one helper serves the blank, complete and
		// duplicate cases below.
		login.findViewById(R.id.btncreateprofile).performClick();
	}

	@Test
	public void aProfileMadeSavesTheUserAndOpensTheirPlaces() throws Exception {
		Login login = openProfile();
		fill(login, "Bob", "Stone", "bob@example.com", "bob", "");
		assertEquals("Please fill in all the fields.", alertMessage());

		fill(login, "Bob", "Stone", "bob@example.com", "bob", "pa ss'word");
		// Sign-up is answered asynchronously, so the test polls until Login finishes before
		// reading preferences; the space and apostrophe in the password must survive the form
		// encoding.
		waitFor(() -> login.isFinishing());
		// userid 2: the alert above registered nobody
		assertEquals("2", prefs().getString("userId", ""));
		assertEquals("bob", prefs().getString("screenName", ""));
		Intent terms = shadowOf(login).getNextStartedActivity();
		assertTrue(terms.getBooleanExtra("isFromLogin", false));

		TermsOfUse places = Robolectric.buildActivity(TermsOfUse.class, terms).setup().get();
		ListView lvcode = places.findViewById(R.id.lvcode);
		// The places list is filled only after its own request returns, so the adapter is awaited
		// before the saved codes are read.
		waitFor(() -> lvcode.getAdapter() != null);
		// the new user has no places yet: only the sponsor is listed
		assertEquals("[TAH200]", prefs().getString("codes", ""));

		// Forgets the dialogs shown so far, so the next check sees the alert raised by the second
		// sign-up.
		ShadowAlertDialog.reset();
		Login again = openProfile();
		// Only the screen name repeats; WebService.addrec refuses a match on either username or
		// email, ignoring case.
		fill(again, "Rob", "Stone", "rob@example.com", "bob", "secret");
		assertEquals("Username or email already exists.", alertMessage());
		assertFalse(again.isFinishing());
	}

	@Test
	public void aReplyWithNoJsonInItShowsAnAlertAndSavesNobody() throws Exception {
		// Every request now gets an HTML page with status 200, so the sign-up reply holds no JSON.
		answerEveryRequest(200, "<html>Service unavailable</html>");
		Login login = openProfile();
		fill(login, "Bob", "Stone", "bob@example.com", "bob", "secret");
		assertEquals("It seems that you do not have internet access right now. An internet connection is required.",
				alertMessage());
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("userId", ""));
	}
}
