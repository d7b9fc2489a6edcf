package com.google.android.gms.maps.model;

/** Stand-in for Google Maps (a device service that no registry serves here): a point. */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
