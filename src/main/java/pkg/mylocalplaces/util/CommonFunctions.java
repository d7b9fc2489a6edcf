package pkg.mylocalplaces.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class CommonFunctions {

	/** A short press effect: the view fades to half and back. */
	public static void ButtonClickEffect(View v) {
		AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
		animation.setDuration(200);
		v.startAnimation(animation);
	}
}
