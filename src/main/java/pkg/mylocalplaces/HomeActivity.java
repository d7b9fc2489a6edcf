package pkg.mylocalplaces;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pkg.mylocalplaces.util.CommonFunctions;
import pkg.mylocalplaces.util.IsNetworkConnection;
import pkg.mylocalplaces.util.ViewPagerAdapter;

/** Shows the pages of the business whose code is saved, the home page first. */
public class HomeActivity extends Activity {
	ViewPager pager;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		preferences = getSharedPreferences(MyConstants.APP_NAME, MODE_PRIVATE);
		pager = (ViewPager) findViewById(R.id.pager);

		findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonFunctions.ButtonClickEffect(v);
				new FbLoginCommon(HomeActivity.this);
			}
		});

		if (new IsNetworkConnection().checkNetworkConnection(this)) {
			new asyncTaskForPages().execute();
		} else {
			new MyAleartDialog(HomeActivity.this, "" + MyConstants.TAG,
					"Please check internet connection.", false);
		}
	}

	public void fbShare() {
		FbLoginCommon.postToFeed(this, preferences.getString("businessName", ""));
	}

	public class asyncTaskForPages extends AsyncTask<Void, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(HomeActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return new JSONParser().getJSONFromUrl("call=getpages&acp={\"code\":\""
					+ preferences.getString("code", "") + "\"}");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			ArrayList<MyPlace> pages = new ArrayList<MyPlace>();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("status").equalsIgnoreCase("success")) {
					JSONArray array = jsonObject.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						pages.add((MyPlace) new JSONHandler().parse(array
								.getJSONObject(i).toString(), MyPlace.class,
								"pkg.mylocalplaces"));
					}
				} else {
					Toast.makeText(HomeActivity.this, "" + result,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(HomeActivity.this, "" + result, Toast.LENGTH_LONG).show();
			}
			pager.setAdapter(new ViewPagerAdapter(HomeActivity.this, pages));
		}
	}
}
