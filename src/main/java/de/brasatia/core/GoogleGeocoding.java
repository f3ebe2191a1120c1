package de.brasatia.core;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the coordinates of an address. Creating it costs nothing; the phone's geocoder is
 * only asked when getLonLat runs.
 */
public class GoogleGeocoding {
	/**
	 * Returns {lon, lat} as text, or {"0", "0"} when the address cannot be found.
	 */
	public String[] getLonLat(String street, String postcode, String city, String countryName) {
		try {
			Geocoder geocoder = new Geocoder(android.app.ActivityThread.currentApplication(), Locale.GERMANY);
			List<Address> addresses = geocoder.getFromLocationName(street + " " + postcode + " " + city + " " + countryName, 1);
			if (addresses != null && !addresses.isEmpty()) {
				return new String[] { String.valueOf(addresses.get(0).getLongitude()), String.valueOf(addresses.get(0).getLatitude()) };
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String[] { "0", "0" };
	}
}
