package com.google.android.gms.common;

import android.os.Bundle;

/** Stand-in for Google Play Services (a device service that no registry serves here): the callbacks of a services client. */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
