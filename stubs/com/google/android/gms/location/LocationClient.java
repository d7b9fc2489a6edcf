/*
 * Unlike the library, the failure listener is never called, getLastLocation works without
 * connect(), and each requestLocationUpdates call drops the previous listener, so only one
 * receives updates.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Google Play Services (a device service that no registry serves here): the location client, handed on to Android's LocationManager. connect() reports
 * onConnected on the main thread.
 */
public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager manager;
	private final ConnectionCallbacks callbacks;
	private android.location.LocationListener updates;

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		if (updates != null) {
			manager.removeUpdates(updates);
			updates = null;
		}
	}

	/** The newest fix of the enabled providers, or null. */
	public Location getLastLocation() {
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public void requestLocationUpdates(LocationRequest request,
			final LocationListener listener) {
		disconnect();
		updates = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
				&& manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		manager.requestLocationUpdates(provider, request.getInterval(), 0, updates,
				Looper.getMainLooper());
	}
}
