package com.google.android.gms.location;

/** Stand-in for Google Play Services (a device service that no registry serves here): how often and how exactly updates are asked for. */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int priority;
	private long interval = 60 * 60 * 1000;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	int getPriority() {
		return priority;
	}

	long getInterval() {
		return interval;
	}
}
