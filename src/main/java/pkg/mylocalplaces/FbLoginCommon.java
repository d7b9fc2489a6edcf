/*
 * Signs an activity in to Facebook as soon as the object is built, and then hands control back to
 * that activity. The constructor restores the saved token and expiry from the app's private
 * preferences. If that session is not valid, it opens the authorization dialog and saves the new
 * session on success. Next, it fetches the "me" profile on a worker thread and stores its fields
 * in the same preferences. Finally, it calls fbShare on the owning activity through a handler.
 * postToFeed stands apart: it rebuilds a client from the saved session alone.
 */
package pkg.mylocalplaces;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import pkg.mylocalplaces.fb.AsyncFacebookRunner;
import pkg.mylocalplaces.fb.DialogError;
import pkg.mylocalplaces.fb.Facebook;
import pkg.mylocalplaces.fb.FacebookError;
import pkg.mylocalplaces.fb.FacebookParser;

public class FbLoginCommon {
	/**
	 * One client per instance; it has no session until connectToFB restores one or authorization
	 * completes.
	 */
	private final Facebook facebook = new Facebook(MyConstants.FB_APPID);
	private AsyncFacebookRunner mAsyncRunner;
	private FacebookParser facebookParser;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor editor;
	private String actionFbFriend;
	private String actionHomePage;

	private String fb_id = "";
	private String fb_email = "";
	private String fb_firstname = "";
	private String fb_username = "";
	private String fb_lastname = "";
	private String fb_gender = "";
	private String fb_birthday = "";
	private String fb_location = "";

	/**
	 * Each constructor sets exactly one of these three, and getFBUserDetail checks which one is
	 * non-null to pick the handler message.
	 */
	MyLocalPlace myLocalPlace = null;
	Notification notification = null;
	HomeActivity homeActivity;

	private final Activity activity;

	/**
	 * The owner must be assigned before connectToFB, because connectToFB uses the activity and the
	 * later dispatch reads the owner fields.
	 */
	public FbLoginCommon(HomeActivity activity) {
		homeActivity = activity;
		this.activity = activity;
		connectToFB();
	}

	public FbLoginCommon(MyLocalPlace activity) {
		myLocalPlace = activity;
		this.activity = activity;
		connectToFB();

	}

	public FbLoginCommon(Notification activity) {
		notification = activity;
		this.activity = activity;
		connectToFB();
	}

	private Display display;
	private int width, height;
	private Dialog dialog;
	float scale, dimensions[];
	/**
	 * Chosen by orientation in connectToFB: landscape takes {20, 60} and portrait takes {40, 60}.
	 */
	static final float DIMENSIONS_DIFF_LANDSCAPE[] = { 20, 60 };
	static final float DIMENSIONS_DIFF_PORTRAIT[] = { 40, 60 };
	int orientation;

	private void connectToFB() {
		Log.i("System out", "connect to FB");

		display = activity.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		scale = activity.getResources().getDisplayMetrics().density;

		orientation = activity.getResources().getConfiguration().orientation;
		dimensions = orientation == Configuration.ORIENTATION_LANDSCAPE ? DIMENSIONS_DIFF_LANDSCAPE
				: DIMENSIONS_DIFF_PORTRAIT;

		mPrefs = activity.getSharedPreferences(MyConstants.APP_NAME,
				Context.MODE_PRIVATE);
		// The defaults null and 0 mean nothing was saved, and in that case the setters below are
		// skipped.
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}

		// The login dialog opens only when the restored session is invalid. With a valid saved
		// session no listener runs, so getFBUserDetail is called in the else branch.
		if (!facebook.isSessionValid()) {
			Log.i("System out", "SESSION IS NOT VALID");
			facebook.authorize(activity, new String[] { "user_birthday",
					"publish_checkins", "user_photos", "publish_actions",
					"read_stream", "publish_stream" }, -1,
					new Facebook.DialogListener() {
						@Override
						public void onComplete(Bundle values) {
							// The session is saved before the profile fetch, so later instances
							// and postToFeed can restore it without a new login.
							editor = mPrefs.edit();
							editor.putString("access_token",
									facebook.getAccessToken());
							editor.putLong("access_expires",
									facebook.getAccessExpires());
							editor.commit();

							getFBUserDetail();
						}

						@Override
						public void onFacebookError(FacebookError error) {
							// Errors and cancel only log, so no profile is fetched and the owner's
							// fbShare is never called.
							error.printStackTrace();
							Log.i("System out", "onFB Error " + error);
						}

						@Override
						public void onCancel() {
							Log.i("System out", "onCancel");
						}

						@Override
						public void onError(DialogError e) {
							e.printStackTrace();
							Log.i("System out", "onError " + e.getMessage());
						}
					});
		} else {
			getFBUserDetail();
		}
	}

	/**
	 * Posts message to the user's feed with the session saved in the prefs, off the main thread,
	 * and toasts the outcome on the activity.
	 */
	public static void postToFeed(final Activity activity, final String message) {
		// Missing preferences are passed through as they are: token null, expiry 0.
		SharedPreferences prefs = activity.getSharedPreferences(
				MyConstants.APP_NAME, Context.MODE_PRIVATE);
		final Facebook facebook = new Facebook(MyConstants.FB_APPID);
		facebook.setAccessToken(prefs.getString("access_token", null));
		facebook.setAccessExpires(prefs.getLong("access_expires", 0));
		new Thread(new Runnable() {
			public void run() {
				boolean shared = false;
				try {
					Bundle params = new Bundle();
					params.putString("message", message);
					// Success is judged only by an "id" key in the response, and any exception,
					// including unparsable JSON, leaves shared false.
					shared = new JSONObject(facebook.request("me/feed", params,
							"POST")).has("id");
				} catch (Exception e) {
					Log.i("System out", "onError " + e.getMessage());
				}
				final String outcome = shared ? "Shared on Facebook."
						: "Could not share on Facebook.";
				// This runs on the worker thread, so the toast is posted to the UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, outcome, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}

	/**
	 * Requests the profile off the main thread. A missing key keeps the field's previous value,
	 * which starts as "", so every fb_* preference is always written.
	 */
	public void getFBUserDetail() {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jObjectFB = new JSONObject(facebook
							.request("me"));
					Log.i("System out", "res: jObjectFB :"
							+ jObjectFB.toString());

					editor = mPrefs.edit();

					if (jObjectFB.has("id")) {
						fb_id = jObjectFB.getString("id");
					}

					if (jObjectFB.has("name")) {
						fb_username = jObjectFB.getString("name");
					}
					Log.i("System out", "fb_username: " + fb_username);

					if (jObjectFB.has("email")) {
						fb_email = jObjectFB.getString("email");
					}
					if (jObjectFB.has("first_name")) {
						fb_firstname = jObjectFB.getString("first_name");
					}

					if (jObjectFB.has("last_name")) {
						fb_lastname = jObjectFB.getString("last_name");
					}

					if (jObjectFB.has("gender")) {
						fb_gender = jObjectFB.getString("gender");
					}

					if (jObjectFB.has("birthday")) {
						fb_birthday = jObjectFB.getString("birthday");
					}

					// The location is a nested object, and only its "name" is kept.
					if (jObjectFB.has("location")) {
						JSONObject locObj = jObjectFB.getJSONObject("location");
						if (locObj.has("name")) {
							fb_location = locObj.getString("name");
						}
					}

					editor.putString("fb_username", fb_username);
					editor.putString("fb_email", fb_email);
					editor.putString("fb_id", fb_id);
					editor.putString("fb_firstname", fb_firstname);
					editor.putString("fb_lastname", fb_lastname);
					editor.putString("fb_gender", fb_gender);
					editor.putString("fb_birthday", fb_birthday);
					editor.putString("fb_location", fb_location);
					editor.commit();

					// The owner is checked in this order. Sending through the handler makes
					// fbShare run on the thread that built this object, not on the worker thread.
					if (myLocalPlace != null)
						handler.sendEmptyMessage(1);
					else if (notification != null)
						handler.sendEmptyMessage(2);
					else if (homeActivity != null)
						handler.sendEmptyMessage(3);

				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.i("System out", "onError " + e.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("System out", "onError " + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("System out", "onError " + e.getMessage());
				}

			}
		}).start();
	}

	/**
	 * Holds the latest albums response, written from the worker thread in getFBAlbums.
	 */
	private JSONObject jObjectFB;

	public void getFBAlbums() {
		new Thread(new Runnable() {
			public void run() {
				try {
					jObjectFB = new JSONObject(facebook.request("me/albums"));
					Log.i("System out", "res: jObjectFB :"
							+ jObjectFB.toString());

					// Message 3 goes to homeActivity.fbShare, whichever constructor was used.
					handler.sendEmptyMessage(3);

				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.i("System out", "onError " + e.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("System out", "onError " + e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("System out", "onError " + e.getMessage());
				}

			}
		}).start();
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before
	 * connectToFB. It is bound to the looper of the constructing thread. Codes 1, 2 and 3 select
	 * the owner, and other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myLocalPlace.fbShare();
				break;
			case 2:
				notification.fbShare();
				break;
			case 3:
				homeActivity.fbShare();
				break;

			default:
				break;
			}
		}
	};
}
