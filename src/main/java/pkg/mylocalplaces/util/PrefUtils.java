/*
 * Static helpers that read, write and blank two string entries in a caller-supplied
 * SharedPreferences: the current location and the JSON array text of the codes. Clearing stores ""
 * instead of removing the key, so a getter returns the same value as for a key that was never
 * saved.
 */
package pkg.mylocalplaces.util;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefUtils {

	public static String getCurrentLocation(SharedPreferences prefs) {
		return prefs.getString("currentlocation","");
	}

	public static void saveCurrentLocation(SharedPreferences prefs,String location) {
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("currentlocation", location);
		// commit writes synchronously and returns whether it succeeded; that result is ignored.
		editor.commit();
	}
	public static void clearCurrentLocation(SharedPreferences prefs) {
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("currentlocation", "");
		editor.commit();
	
	}

	
	
	/**
	 * A cleared or never-saved entry is "", which JSONArray rejects, so the exception is printed
	 * and null is returned; callers must handle null.
	 */
	public static JSONArray getMLP_CODES(SharedPreferences prefs) {
		String codes=prefs.getString("codes","");
		JSONArray array=null;
		try {
			 array=new JSONArray(codes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	
	}

	public static void saveMLP_CODES(SharedPreferences prefs,String codes) {
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("codes", codes);
		editor.commit();
	
	}

	public static void clearMLP_CODES(SharedPreferences prefs) {
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("codes", "");
		editor.commit();
	
	}

}
