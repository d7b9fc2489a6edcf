/*
 * Sends a sign-up request to a remote endpoint as a GET query built from the given fields, reads
 * the whole reply and parses it as a JSON object. login stores the reply's userid and msg in
 * fields that callers read afterwards through the getters. Both fields start as empty strings and
 * keep their earlier values when a key is absent. URL, network and JSON failures are printed and
 * swallowed, so the caller sees only unchanged fields.
 */
package pkg.mylocalplaces.fb;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookParser {

	private String userid="";
	private String msg="";

	public void login(String firstname,String lastname,String username,String email,String password) {

		StringBuffer jsonstring = new StringBuffer();
		HttpURLConnection httpURLConnection;
		InputStreamReader is;
		BufferedReader buff;
		try {

			String tmpUrl = "http://api.example/web-user-sign.php?action=addrec";
			// Each value goes through encode, so characters such as &, = or spaces inside a field
			// can't split or extend the query.
			tmpUrl = tmpUrl + "&firstname=" +encode(firstname) + "&lastname=" +encode(lastname) + "&reg_email=" +encode(email) +"&username=" +encode(username) + "&reg_password="+ encode(password); 
			tmpUrl = tmpUrl.replaceAll(" ", "%20");
	        tmpUrl = tmpUrl.replaceAll("'", "%27");
	        
			URL url = new URL(tmpUrl);

			// the query carries the password, so only host and path are logged
			Log.i("System out", "url: " + url.getHost() + url.getPath());

			httpURLConnection = (HttpURLConnection) url.openConnection();

			httpURLConnection.setConnectTimeout(5000);

			is = new InputStreamReader(httpURLConnection.getInputStream());
			buff = new BufferedReader(is);

			String tmp = null;
			// Lines are joined with no separator, so any line breaks in the reply are dropped
			// before JSON parsing.
			do {
				tmp = buff.readLine();
				if (tmp != null)
					jsonstring.append(tmp);
			} while (tmp != null);
			String res = jsonstring.toString();
			// a reply with no brace is parsed whole, and the JSONException below takes it
			res = res.substring(Math.max(0, res.indexOf("{")));
			Log.i("System out", "res: " + res);

			JSONObject jsonObject = new JSONObject(res);

			// When userid is present, msg is read too if it exists; with neither key, both fields
			// stay as they were.
			if (jsonObject.has("userid")) {
				setUserid(jsonObject.getString("userid"));

				if(jsonObject.has("msg")){
				setMsg(jsonObject.getString("msg"));
				}
			} else if (jsonObject.has("msg")){
				setMsg(jsonObject.getString("msg"));
			} 

			buff.close();
			is.close();
			httpURLConnection.disconnect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// null becomes "null", as plain concatenation would give
	private static String encode(String value) throws UnsupportedEncodingException {
		// The standard charsets always include UTF-8, so the declared UnsupportedEncodingException
		// is not expected here.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUserid() {
		return userid;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}

}
