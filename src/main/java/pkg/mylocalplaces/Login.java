package pkg.mylocalplaces;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import pkg.mylocalplaces.fb.FacebookParser;
import pkg.mylocalplaces.util.CommonFunctions;
import pkg.mylocalplaces.util.IsNetworkConnection;

/** Creates a profile; the userid it gets back and the screen name are saved for the other screens. */
public class Login extends Activity {
	EditText etloginfname, etloginlname, etloginemail, etregscreenname,
			etregpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		etloginfname = (EditText) findViewById(R.id.etloginfname);
		etloginlname = (EditText) findViewById(R.id.etloginlname);
		etloginemail = (EditText) findViewById(R.id.etloginemail);
		etregscreenname = (EditText) findViewById(R.id.etregscreenname);
		etregpassword = (EditText) findViewById(R.id.etregpassword);

		findViewById(R.id.btncreateprofile).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonFunctions.ButtonClickEffect(v);
						String[] fields = { text(etloginfname), text(etloginlname),
								text(etregscreenname), text(etloginemail),
								text(etregpassword) };
						for (String field : fields) {
							if (field.equals("")) {
								new MyAleartDialog(Login.this, MyConstants.APP_NAME,
										"Please fill in all the fields.", false);
								return;
							}
						}
						if (new IsNetworkConnection().checkNetworkConnection(Login.this)) {
							new asyncTaskForLogin().execute(fields);
						} else {
							new MyAleartDialog(Login.this, "" + MyConstants.TAG,
									"Please check internet connection.", false);
						}
					}
				});
	}

	private static String text(EditText editText) {
		return editText.getText().toString().trim();
	}

	/** Takes first name, last name, screen name, email and password. */
	public class asyncTaskForLogin extends AsyncTask<String, Void, FacebookParser> {
		private final ProgressDialog dialog = new ProgressDialog(Login.this);
		String screenName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Creating your profile...");
			dialog.show();
		}

		@Override
		protected FacebookParser doInBackground(String... params) {
			screenName = params[2];
			FacebookParser parser = new FacebookParser();
			parser.login(params[0], params[1], params[2], params[3], params[4]);
			return parser;
		}

		@Override
		protected void onPostExecute(FacebookParser parser) {
			super.onPostExecute(parser);
			dialog.dismiss();
			if (!parser.getUserid().equals("")) {
				getSharedPreferences(MyConstants.APP_NAME, MODE_PRIVATE).edit()
						.putString("userId", parser.getUserid())
						.putString("screenName", screenName).commit();
				startActivity(new Intent(Login.this, TermsOfUse.class)
						.putExtra("isFromLogin", true));
				finish();
			} else {
				new MyAleartDialog(Login.this, MyConstants.APP_NAME,
						parser.getMsg(), false);
			}
		}
	}
}
