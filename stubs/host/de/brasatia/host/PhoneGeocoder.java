/*
 * The phone's geocoder under Robolectric (host side, not app code); Robolectric's own asks a
 * geocoding service that no machine here has and times out. It finds the address asked for among
 * the web-service stand-in's branches (street, postcode and city) and answers with that branch's
 * coordinates, as the phone's geocoder would for the shop's address. A branch without stored
 * coordinates is not found.
 */
package de.brasatia.host;

import android.location.Address;
import android.location.Geocoder;

import de.brasatia.host.server.WebServiceStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class PhoneGeocoder {
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<>();
		for (Map<String, Object> branch : WebServiceStandIn.start().rows("branches")) {
			if (found.size() < maxResults && branch.get("lat") != null && branch.get("lon") != null
					&& locationName.contains(branch.get("street") + " " + branch.get("postcode") + " " + branch.get("city"))) {
				Address address = new Address(Locale.GERMANY);
				address.setLatitude(((Number) branch.get("lat")).doubleValue());
				address.setLongitude(((Number) branch.get("lon")).doubleValue());
				found.add(address);
			}
		}
		return found;
	}
}
