package com.google.android.gms.location;

import android.location.Location;

/** Stand-in for Google Play Services (a device service that no registry serves here): receives location updates. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
