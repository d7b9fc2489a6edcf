/*
 * Walks the settings screen under Robolectric and checks that each row starts its own screen.
 * Choosing a location returns result 1 and, once fed back, closes Settings too. Feedback reaches
 * the web service only when name and comment are not blank, then closes, and the feedback back
 * button closes it.
 */
package pkg.mylocalplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/**
	 * Pops the next started intent and asserts its target class, so calls must follow the order of
	 * the clicks; if nothing was started, the null intent fails with a NullPointerException rather
	 * than an assertion.
	 */
	private static Intent started(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Settings is reached as the user reaches it, through the launcher's right button, so its
	 * starting intent is the one the app builds.
	 */
	private Settings openSettings() throws Exception {
		ChooseLocation launcher = Robolectric.buildActivity(ChooseLocation.class).setup().get();
		launcher.findViewById(R.id.btn_right).performClick();
		return Robolectric.buildActivity(Settings.class, started(launcher, Settings.class)).setup().get();
	}

	@Test
	public void settingsOpensEachScreenAndClosesWhenALocationIsChosen() throws Exception {
		Settings settings = openSettings();

		settings.findViewById(R.id.llsettingsaccountsetup).performClick();
		assertTrue(started(settings, TermsOfUse.class).getBooleanExtra("fromsetting", false));
		settings.findViewById(R.id.llsettingsprofile).performClick();
		started(settings, Login.class);
		settings.findViewById(R.id.llsettingsfeedback).performClick();
		started(settings, Feedback.class);

		settings.findViewById(R.id.llsettingstext).performClick();
		Intent change = started(settings, ChooseLocation.class);
		assertTrue(change.getBooleanExtra("fromsetting", false));
		ChooseLocation chooser = Robolectric.buildActivity(ChooseLocation.class, change).setup().get();
		ListView list = chooser.findViewById(R.id.lv_chooselocation);
		waitFor(() -> list.getAdapter() != null);
		// Taps the third row, whose code is asserted below as BRO300.
		list.getAdapter().getView(2, null, list).performClick();
		waitFor(() -> chooser.isFinishing());
		assertEquals(1, shadowOf(chooser).getResultCode());
		assertEquals("BRO300", prefs().getString("code", ""));
		assertFalse(settings.isFinishing());
		// Settings closes only when the chooser's result 1 comes back, which the test delivers by
		// hand.
		shadowOf(settings).receiveResult(change, 1, null);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void feedbackReachesTheServiceAndBlankFieldsSendNothing() throws Exception {
		// The stored screen name is what is sent in the email field, as asserted below.
		prefs().edit().putString("screenName", "ann").commit();
		Settings settings = openSettings();
		settings.findViewById(R.id.llsettingsfeedback).performClick();
		Feedback feedback = Robolectric.buildActivity(Feedback.class, started(settings, Feedback.class)).setup().get();
		EditText name = feedback.findViewById(R.id.etfeedback_name);
		EditText comments = feedback.findViewById(R.id.etfeedback_comments);

		name.setText("Ann");
		// A comment of only spaces counts as blank: a toast is shown and nothing is sent.
		comments.setText("   ");
		feedback.findViewById(R.id.btnfeedback_Submit).performClick();
		assertEquals("Please insert name/comment.", ShadowToast.getTextOfLatestToast());
		// Polling cannot prove that no request arrives, so a fixed pause gives a stray request
		// time to be recorded.
		Thread.sleep(200);
		assertTrue(service.feedback.isEmpty());
		assertFalse(feedback.isFinishing());

		// Quotes, an ampersand and a percent sign must arrive unchanged through the form encoding
		// and WebService.form's URL decoding.
		comments.setText("Great coffee & \"cake\", 100%");
		feedback.findViewById(R.id.btnfeedback_Submit).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals(1, service.feedback.size());
		assertEquals("ann", service.feedback.get(0).getString("email"));
		assertEquals("Ann", service.feedback.get(0).getString("name"));
		assertEquals("Great coffee & \"cake\", 100%", service.feedback.get(0).getString("comment"));
	}

	@Test
	public void feedbackBackCloses() {
		Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		feedback.findViewById(R.id.btn_left).performClick();
		assertTrue(feedback.isFinishing());
	}
}
