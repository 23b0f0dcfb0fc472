package com.torberio.scoop.manager;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.torberio.scoop.config.Logging;

import java.util.List;
import java.util.Locale;

/**
 * The device's last known position from the GPS or the network provider (RMS registration),
 * and the city at a position.
 */
public class LocationGPSManager {

	private Location location;
	private Context context;

	public LocationGPSManager(Context context) {
		this.context = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			// no permission or no such provider: no position
			Logging.setLog(Logging.LOGTYPE.error, "LocationGPSManager", "no position", e);
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	/** The city at the position, "" when the geocoder knows none. */
	public String getLocationCityName(double latitude, double longitude) {
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null)
				return addresses.get(0).getLocality();
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "LocationGPSManager", "no city", e);
		}
		return "";
	}
}
