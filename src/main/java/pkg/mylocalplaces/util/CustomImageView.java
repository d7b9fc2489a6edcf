package pkg.mylocalplaces.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The banner image of a place's row (item_category's ivitem). */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
