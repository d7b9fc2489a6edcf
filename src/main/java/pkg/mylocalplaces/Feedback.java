/*
 * Collects a name and comment, plus the email saved under "screenName", and sends them as a
 * feedback query through JSONParser. The request runs on an AsyncTask with a progress dialog, and
 * the screen closes once it returns. The back button closes the screen without sending.
 */
package pkg.mylocalplaces;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class Feedback extends Activity {

	Button btnfeedback_Submit, leftButton;
	EditText etfeedback_name, etfeedback_comments;
	TextView titleTextView;
	SharedPreferences preferences;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		preferences = getSharedPreferences(MyConstants.APP_NAME, MODE_PRIVATE);

		btnfeedback_Submit = (Button) findViewById(R.id.btnfeedback_Submit);
		leftButton = (Button) findViewById(R.id.btn_left);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.feedback_Feedback));
		// Resource 0 clears the background.
		leftButton.setBackgroundResource(0);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(getString(R.string.back));

		etfeedback_name = (EditText) findViewById(R.id.etfeedback_name);
		etfeedback_comments = (EditText) findViewById(R.id.etfeedback_comments);

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		btnfeedback_Submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If nothing is saved under "screenName", the email is "", which is sent as an
				// empty quoted string.
				String email = preferences.getString("screenName", "");
				String name = etfeedback_name.getText().toString().trim();
				String comment = etfeedback_comments.getText().toString()
						.trim();

				// Both fields are trimmed first, so input made only of whitespace counts as empty
				// and gets the toast.
				if (!name.equalsIgnoreCase("")
						&& !comment.equalsIgnoreCase("")) {

					// Braces are sent pre-encoded as %7B and %7D, and each value as a JSON string,
					// URL-encoded. For example, email "a@b", name "Ann" and comment "Hi" give
					// call=feedback&fdbk=%7B"email":%22a%40b%22,"name":%22Ann%22,"comment":%22Hi%22%7D.
					url = "call=feedback&fdbk=%7B\"email\":" + Uri.encode(JSONObject.quote(email))
							+ ",\"name\":" + Uri.encode(JSONObject.quote(name))
							+ ",\"comment\":" + Uri.encode(JSONObject.quote(comment)) + "%7D";

					new asyncTaskForJSON().execute();
				} else {
					Toast.makeText(Feedback.this,
							"Please insert name/comment.", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

	}

	/**
	 * Class to send request for JSONParser
	 * 
	 */
	public class asyncTaskForJSON extends AsyncTask<Void, Void, String> {

		/**
		 * Each execute creates a new task, so each request gets its own dialog, shown on the UI
		 * thread in onPreExecute.
		 */
		private final ProgressDialog dialog = new ProgressDialog(Feedback.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setTitle("Loading");
			dialog.setMessage("Sending feedback. \n Please wait...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONParser jParser = new JSONParser();
			Log.d("System out", "feedback: req: url: " + url);
			// Reads the url field that the click handler set just before execute.
			String res = jParser.getJSONFromUrl(url);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// The result is only logged, and the screen finishes whatever came back, even a null
			// result.
			super.onPostExecute(result);
			Log.d("System Out", "feedback :result:" + result);
			dialog.dismiss();

			finish();

		}

	}
}
