package com.velrevia.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.velrevia.R;

/**
 * Reads the device's last known position and measures the distance from it to a venue.
 */
public class LocationHelper {

	/**
	 * The newest last known fix of any provider, or null when there is none or the permission is
	 * missing.
	 */
	public static Location getCurrentLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(false)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return best;
	}

	/**
	 * The device's position as "lat,lng", the form that play and use_prize send, or null when it is
	 * unknown.
	 */
	public static String getCurrentLocationText(Context context) {
		Location location = getCurrentLocation(context);
		return location == null ? null : location.getLatitude() + "," + location.getLongitude();
	}

	/**
	 * Kilometres from the device to the point, or -1 when the device's position is unknown.
	 */
	public static double calculateDistance(Context context, double lat, double lng) {
		Location current = getCurrentLocation(context);
		if (current == null) {
			return -1;
		}
		float[] results = new float[1];
		Location.distanceBetween(current.getLatitude(), current.getLongitude(), lat, lng, results);
		return results[0] / 1000.0;
	}

	/**
	 * The distance as text: "1.3 km" from one kilometre on, "350 m" below it, and "" when the
	 * device's position is unknown.
	 */
	public static String calculateDistanceWithTitle(Context context, double lat, double lng) {
		double km = calculateDistance(context, lat, lng);
		if (km < 0) {
			return "";
		}
		if (km >= 1) {
			return String.format("%.1f %s", km, context.getString(R.string.km));
		}
		return Math.round(km * 1000) + " " + context.getString(R.string.m);
	}
}
