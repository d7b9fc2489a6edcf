/*
 * Unlike the SDK, authorize ignores the activity, permissions and request code and never calls
 * onFacebookError, onError or onCancel. request sends its Graph call over plain http, where the
 * SDK uses https.
 */
package pkg.mylocalplaces.fb;

import android.app.Activity;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): authorize grants a
 * session at once, and request makes the Graph HTTP call to graph.facebook.com with its token.
 */
public class Facebook {

	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions,
			int activityCode, DialogListener listener) {
		accessToken = appId + "-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "" + SESSION_MILLIS / 1000);
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws IOException {
		params.putString("access_token", accessToken);
		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			query.append(query.length() == 0 ? "" : "&")
					.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		String url = "http://graph.facebook.com/" + graphPath;
		boolean post = httpMethod.equals("POST");
		HttpURLConnection connection = (HttpURLConnection) new URL(post ? url
				: url + "?" + query).openConnection();
		connection.setRequestMethod(httpMethod);
		if (post) {
			connection.setDoOutput(true);
			OutputStream os = connection.getOutputStream();
			os.write(query.toString().getBytes("UTF-8"));
			os.close();
		}
		InputStream is = connection.getResponseCode() < 400 ? connection
				.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) > 0) {
			body.write(buffer, 0, n);
		}
		is.close();
		return body.toString("UTF-8");
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
