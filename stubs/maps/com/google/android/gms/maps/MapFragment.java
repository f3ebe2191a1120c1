/*
 * Stand-in for the maps library's MapFragment (the real one renders through Google Play
 * services, which no machine here has). It keeps what the app gives its map and shows it as
 * plain text in a placeholder view.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView placeholder = new TextView(getActivity());
		placeholder.setBackgroundColor(Color.rgb(200, 230, 200));
		placeholder.setTextColor(Color.BLACK);
		placeholder.setMinHeight(400);
		getMap().show(placeholder);
		return placeholder;
	}

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}
}
