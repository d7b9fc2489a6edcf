package pkg.mylocalplaces;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import pkg.mylocalplaces.util.CommonFunctions;

/** Shows the loaded business from the saved prefs. */
public class MyLocalPlace extends Activity {
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylocalplace);
		preferences = getSharedPreferences(MyConstants.APP_NAME, MODE_PRIVATE);

		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		imageLoader.displayImage(preferences.getString("profileImage", ""),
				(ImageView) findViewById(R.id.imgmylocalplace));
		((TextView) findViewById(R.id.txtmylocalplaceimgdesc))
				.setText(preferences.getString("bussiness_description", ""));

		findViewById(R.id.btnMyLocalPlace_Share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonFunctions.ButtonClickEffect(v);
						new FbLoginCommon(MyLocalPlace.this);
					}
				});
	}

	public void fbShare() {
		FbLoginCommon.postToFeed(this, preferences.getString("businessName", ""));
	}
}
