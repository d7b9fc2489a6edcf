package com.google.android.gms.common;

/** Stand-in for Google Play Services (a device service that no registry serves here): the outcome of connecting to the services. */
public class ConnectionResult {
	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
