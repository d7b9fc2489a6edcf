package pkg.mylocalplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTest {

	private View page(ViewPager pager, String title) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			TextView detail = page.findViewById(R.id.tv_detail);
			if (detail.getText().toString().equals(title)) {
				return page;
			}
		}
		throw new AssertionError("no page " + title);
	}

	@Test
	public void showsTheChosenBusinessPages() throws Exception {
		ChooseLocation launcher = Robolectric.buildActivity(ChooseLocation.class).setup().get();
		ListView list = launcher.findViewById(R.id.lv_chooselocation);
		waitFor(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> launcher.isFinishing());
		Intent home = shadowOf(launcher).getNextStartedActivity();

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		ViewPager pager = activity.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 1);
		assertEquals(3, pager.getAdapter().getCount());

		View first = page(pager, "Tulsa Coffee House");
		assertEquals("Tulsa Coffee House", ((TextView) first.findViewById(R.id.tv_hometitle)).getText().toString());
		assertEquals("Fresh coffee and pastries every morning.",
				((TextView) first.findViewById(R.id.tv_homedesc)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.ll_home1).getVisibility());

		View menu = page(pager, "Menu");
		WebView webView = menu.findViewById(R.id.webView);
		assertTrue(shadowOf(webView).getLastLoadData().data.contains("Espresso, latte and cold brew."));

		// three images: next steps to the end and hides there, prev steps back and hides at the start
		View prev = menu.findViewById(R.id.ivprev), next = menu.findViewById(R.id.ivnext);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.GONE, prev.getVisibility());
		next.performClick();
		assertEquals(View.VISIBLE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		assertEquals(View.GONE, next.getVisibility());
		// the pager builds the Contact page beside it, which keeps its own image index
		pager.setCurrentItem(1);
		prev.performClick();
		assertEquals(View.VISIBLE, prev.getVisibility());
		prev.performClick();
		assertEquals(View.GONE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		menu.findViewById(R.id.iv_img).performClick();
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(full.isShowing());
		full.findViewById(R.id.btn_close).performClick();
		assertFalse(full.isShowing());

		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:maria@tulsacoffee.example");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:maria@tulsacoffee.example", mail.getDataString());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:9185550100");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9185550100", dial.getDataString());
	}
}
