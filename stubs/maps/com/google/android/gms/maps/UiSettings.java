/*
 * Stand-in for the maps library's UiSettings: it keeps whether the my-location button shows.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
