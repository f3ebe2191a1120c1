/*
 * Stand-in for the maps library's Marker: a marker on the map, whose info window (title and
 * snippet) can be opened.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final MarkerOptions options;
	private final GoogleMap map;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, GoogleMap map) {
		this.options = options;
		this.map = map;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		map.refresh();
	}

	@Override
	public String toString() {
		return "Markierung " + options.title + " (" + options.position + ")"
				+ (infoWindowShown ? " [" + options.snippet + "]" : "");
	}
}
