package com.torberio.scoop.application;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class AppDelegate extends Application {

	private static Context context;

	private Location location;

	private boolean isStoreShouldRefresh = false;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location newLocation) {
			location = newLocation;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, locationListener);
		} catch (Exception e) {
			// no permission or no network provider: the requests go without a position
		}
	}

	public static Context getContext() {
		return context;
	}

	/** The device's last known position, or null. */
	public Location getLocation() {
		return location;
	}

	/** Set when something changed what the store shows; StoreActivity reloads its grid and clears it. */
	public void setIsStoreShouldRefresh(boolean isStoreShouldRefresh) {
		this.isStoreShouldRefresh = isStoreShouldRefresh;
	}

	public boolean getIsStoreShouldRefresh() {
		return isStoreShouldRefresh;
	}
}
