/*
 * Checks Facebook sharing under Robolectric against the local Graph service. The first share from
 * Home authorizes and stores the token, its expiry and the /me profile fields in preferences, then
 * posts the business name. Later shares reuse the saved session, and Notification and MyLocalPlace
 * post their own text.
 */
package pkg.mylocalplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTest {

	@Before
	public void loadBusiness() {
		// Each test shares as this business; its name is the text posted from Home and
		// MyLocalPlace.
		prefs().edit().putString("code", "TUL100").putString("businessName", "Tulsa Coffee House").commit();
	}

	@Test
	public void homeSharesOnTheFeedAuthorizingOnlyOnce() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.ll_share).performClick();
		// The toast marks the end of the background share, after which the feed holds one post.
		waitFor(() -> "Shared on Facebook.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("Tulsa Coffee House"), service.feed);
		String token = prefs().getString("access_token", null);
		// The saved expiry is a wall-clock time in milliseconds and must lie ahead of now.
		assertTrue(token != null && prefs().getLong("access_expires", 0) > System.currentTimeMillis());
		assertEquals("ann@example.com", prefs().getString("fb_email", ""));
		assertEquals("Ann Lee", prefs().getString("fb_username", ""));
		assertEquals("Ann", prefs().getString("fb_firstname", ""));
		assertEquals("Lee", prefs().getString("fb_lastname", ""));
		assertEquals("female", prefs().getString("fb_gender", ""));
		assertEquals("04/12/1990", prefs().getString("fb_birthday", ""));
		assertEquals("Tulsa, Oklahoma", prefs().getString("fb_location", ""));

		// the saved session is restored, not authorized again
		home.findViewById(R.id.ll_share).performClick();
		waitFor(() -> service.feed.size() == 2);
		// An unchanged token means the session came back from preferences; authorize would have
		// drawn a new random one.
		assertEquals(token, prefs().getString("access_token", null));

		// a restored session shares once by itself, and the albums reply shares again
		new FbLoginCommon(home).getFBAlbums();
		// Waits for four posts, then pauses so that a fifth would show up in the exact list
		// asserted next.
		waitFor(() -> service.feed.size() >= 4);
		Thread.sleep(200);
		assertEquals(Arrays.asList("Tulsa Coffee House", "Tulsa Coffee House", "Tulsa Coffee House", "Tulsa Coffee House"),
				service.feed);
	}

	@Test
	public void notificationAndMyLocalPlaceShareTheirOwnText() throws Exception {
		Notification notification = Robolectric.buildActivity(Notification.class,
				new Intent().putExtra("msg", "Spring sale starts Monday.")).setup().get();
		notification.findViewById(R.id.btnNotification_Share).performClick();
		waitFor(() -> service.feed.size() == 1);
		assertEquals("Spring sale starts Monday.", service.feed.get(0));

		MyLocalPlace place = Robolectric.buildActivity(MyLocalPlace.class).setup().get();
		place.findViewById(R.id.btnMyLocalPlace_Share).performClick();
		waitFor(() -> service.feed.size() == 2);
		assertEquals("Tulsa Coffee House", service.feed.get(1));
	}
}
