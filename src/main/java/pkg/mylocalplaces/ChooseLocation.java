/*
 * Lets the user pick a location from a server-supplied list, then loads that location's business
 * profile into shared preferences. On create, init checks connectivity and runs asyncTaskForJSON,
 * which fetches the locations query and fills the list through CustomAdapter. Tapping a row runs
 * asyncTaskForJSONLoadCode with that row's code. That task stores the reply's business fields and
 * leaves Agentkey set to the code on success. Its onPostExecute then either returns result 1 to
 * the caller, when started with fromsetting, or opens HomeActivity, finishing this screen in both
 * cases.
 */
package pkg.mylocalplaces;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.mylocalplaces.util.CommonFunctions;
import pkg.mylocalplaces.util.IsNetworkConnection;

public class ChooseLocation extends Activity {
	/**
	 * Holds the request query. init sets the locations query and each load task overwrites it with
	 * its loadcode query, so it only matches the request most recently started.
	 */
	String url;
	TextView titleTextView;
	ListView chooseLocationListView;
	SharedPreferences preferences;
	LinearLayout btn_right;
	/**
	 * True when the launching intent asked for a result instead of opening the home screen
	 * afterward.
	 */
	boolean fromsetting;
	/**
	 * Agentkey is written in doInBackground and read in onPostExecute; AsyncTask orders these so
	 * the UI thread sees the background write. email is sent with every loadcode request.
	 */
	String Agentkey = "", email = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromsetting = getIntent().getBooleanExtra("fromsetting", false);

		preferences = getSharedPreferences(MyConstants.APP_NAME, MODE_PRIVATE);
		// The stored code seeds Agentkey; each load clears it before comparing.
		Agentkey = preferences.getString("code", "");
		email = preferences.getString("screenName", "");

		Log.d("System out", "Agentkey: " + Agentkey);
		setContentView(R.layout.chooselocation);
		init();
	}

	private void init() {
		btn_right = (LinearLayout) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonFunctions.ButtonClickEffect(v);
				Intent iSettings = new Intent(ChooseLocation.this,
						Settings.class);
				startActivityForResult(iSettings, 1);
			}
		});
		// With an appId of 7, for example, the query reads call=locations&acp={"appId":"7"}.
		url = "call=locations&acp={\"appId\":\"" + MyConstants.appId + "\"}";
		chooseLocationListView = (ListView) findViewById(R.id.lv_chooselocation);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.chooselocation));

		// Without a connection no task starts, so the list stays empty and only the dialog
		// appears.
		if (new IsNetworkConnection().checkNetworkConnection(this)) {
			new asyncTaskForJSON().execute();
		} else {
			new MyAleartDialog(ChooseLocation.this, ""
					+ MyConstants.TAG, "Please check internet connection.",
					false);
		}

	}

	public class asyncTaskForJSON extends AsyncTask<Void, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(
				ChooseLocation.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONParser jParser = new JSONParser();
			String res = jParser.getJSONFromUrl(url);

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Starts empty and is still set as the adapter when the status is missing, is not
			// success, or parsing throws. In those cases the list clears and a toast shows the raw
			// reply instead.
			ArrayList<ChooseLoc> locations = new ArrayList<ChooseLoc>();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("status")) {
					if (jsonObject.getString("status").equalsIgnoreCase(
							"success")) {
						JSONArray array = new JSONArray(jsonObject
								.getString("data"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject locationObject = array.getJSONObject(i);
							// Each array element is serialized back to text and mapped onto a
							// ChooseLoc by JSONHandler.
							ChooseLoc location = (ChooseLoc) new JSONHandler().parse(
									locationObject.toString(), ChooseLoc.class,
									"pkg.mylocalplaces");
							locations.add(location);
						}
					} else
						Toast.makeText(ChooseLocation.this, "" + result,
								Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(ChooseLocation.this, "" + result,
							Toast.LENGTH_LONG).show();

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ChooseLocation.this, "" + result,
						Toast.LENGTH_LONG).show();
			}
			chooseLocationListView.setAdapter(new CustomAdapter(
					ChooseLocation.this, R.layout.item_chooselocation, locations));
		}
	}

	/**
	 * Binds ChooseLoc items to rows, reusing recycled views, and starts the code load when a row
	 * is tapped.
	 */
	private class CustomAdapter extends ArrayAdapter<ChooseLoc> {
		ArrayList<ChooseLoc> objects;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<ChooseLoc> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// assign the view we are converting to a local variable
			View view = convertView;
			// first check to see if the view is null. if so, we have to inflate
			// it.
			// to inflate it basically means to render, or show, the view.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_chooselocation, null);
			}

			TextView titleTextView = (TextView) view
					.findViewById(R.id.txtnotificationDesc);
			// A location with city Springfield and state IL shows as Springfield, IL.
			titleTextView.setText(objects.get(position).getCity() + ", "
					+ objects.get(position).getState());

			// A fresh listener is set on every bind, so a recycled row always loads the code for
			// its current position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (new IsNetworkConnection()
							.checkNetworkConnection(ChooseLocation.this)) {
						// Appending an empty string turns the code into the String parameter the
						// task takes, whatever type getCode returns.
						new asyncTaskForJSONLoadCode().execute(objects.get(position)
								.getCode() + "");

					} else {
						new MyAleartDialog(
								ChooseLocation.this, "" + MyConstants.TAG,
								"Please check internet connection.", false);
					}

				}
			});

			return view;
		}
	}

	public class asyncTaskForJSONLoadCode extends AsyncTask<String, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(
				ChooseLocation.this);
		String bussinessCode = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setTitle("Loading");
			dialog.setMessage("Looking for your local places \n Please wait...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Kept in a field so onPostExecute can compare it with Agentkey.
			bussinessCode = params[0];
			JSONParser jParser = new JSONParser();
			// The code and stored email go into the query, so code 42 yields
			// call=loadcode&acp={"code":"42","email":...} with the saved screen name.
			url = "call=loadcode&acp={\"code\":\"" + bussinessCode + "\",\"email\":\"" + email + "\"}";
			String res = jParser.getJSONFromUrl(url);
			// Cleared so that only this reply's code can match.
			Agentkey = "";
			try {
				SharedPreferences.Editor editor = preferences.edit();
				// Prefixing an empty string turns a null reply into the text null, which fails to
				// parse and lands in the catch with Agentkey empty.
				JSONObject c = new JSONObject("" + res);
				if (c.has("status")
						&& c.getString("status").equalsIgnoreCase("success")) {
					JSONObject data = c.getJSONObject("data");

					// Storing each json item in variable
					Agentkey = data.getString("code");
					editor.putString("businessId", data.getString("businessId"));
					editor.putString("code", Agentkey);
					editor.putString("businessName",
							data.getString("businessName"));
					editor.putString("bussiness_firstname",
							data.getString("firstname"));
					editor.putString("bussiness_lastname",
							data.getString("lastname"));
					editor.putString("bussiness_officePhone",
							data.getString("officePhone"));
					editor.putString("bussiness_cellPhone",
							data.getString("cellPhone"));
					editor.putString("bussiness_textPhone",
							data.getString("textPhone"));
					editor.putString("bussiness_email", data.getString("email"));
					editor.putString("bussiness_description",
							data.getString("description"));
					editor.putString("banner", data.getString("bannerImage"));
					editor.putString("profileImage",
							data.getString("profileImage"));
					// commit writes synchronously on this background thread, so the preferences
					// are saved before onPostExecute runs.
					editor.commit();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Agentkey = "";
			}

			// The returned value reaches onPostExecute as result, which reads the Agentkey field
			// instead.
			return Agentkey;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("System Out", "etTerms_BCode.getText().toString():" + bussinessCode);
			// Success is decided by matching the requested code against Agentkey,
			// case-insensitively, not by the returned result. Agentkey is cleared before the
			// request and holds the code only when the whole reply reports success.
			if (bussinessCode.equalsIgnoreCase(Agentkey)) {
				Log.d("System out", "fromsetting: " + fromsetting);
				// Started from settings: report result code 1 and return to the caller instead of
				// opening HomeActivity.
				if (fromsetting) {
					setResult(1);
					finish();
				} else {
					Intent iHome = new Intent(ChooseLocation.this,
							HomeActivity.class);
					startActivity(iHome);
					finish();
				}

			} else {
				// Shows the parser's static json field as the error text rather than this task's
				// own reply.
				Toast.makeText(getApplicationContext(),
						"Error: " + JSONParser.json, Toast.LENGTH_LONG).show();
			}

			dialog.dismiss();
		}
	}
}
