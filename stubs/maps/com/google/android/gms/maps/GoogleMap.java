/*
 * Stand-in for the maps library's GoogleMap: it keeps the markers, the camera position and the
 * my-location setting, and writes them as text into the placeholder view of its MapFragment.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private final Context context;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private boolean myLocationEnabled;
	private LatLng camera;
	private float zoom;
	private TextView view;

	GoogleMap(Context context) {
		this.context = context;
	}

	void show(TextView view) {
		this.view = view;
		refresh();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		refresh();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * The phone's last known position, while my-location is on.
	 */
	public Location getMyLocation() {
		// With my-location off, this stub gives null, unlike the library, whose getMyLocation
		// throws IllegalStateException. When it is on, the stub reads the last known GPS fix, or
		// else the network one, instead of the map's own location source.
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public void clear() {
		markers.clear();
		refresh();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.target;
		zoom = update.zoom;
		refresh();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		markers.add(marker);
		refresh();
		return marker;
	}

	public void refresh() {
		if (view == null) {
			return;
		}
		StringBuilder text = new StringBuilder("Karte");
		if (myLocationEnabled) {
			Location location = getMyLocation();
			text.append("\nMein Standort: ").append(location == null ? "unbekannt" : location.getLatitude() + ", " + location.getLongitude());
		}
		if (camera != null) {
			text.append("\nMitte: ").append(camera).append(" Zoom ").append(zoom);
		}
		for (Marker marker : markers) {
			text.append("\n").append(marker);
		}
		view.setText(text);
	}
}
