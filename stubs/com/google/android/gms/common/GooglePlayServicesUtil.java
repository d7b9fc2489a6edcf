package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** Stand-in for Google Play Services (a device service that no registry serves here): the services count as present on this device. */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity,
			int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are unavailable (error " + errorCode + ").")
				.setPositiveButton("Ok", null).create();
	}
}
