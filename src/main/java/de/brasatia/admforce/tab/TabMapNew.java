/*
 * Shows a Google map centered on the device location, with one marker for each of today's open
 * calendar items that is linked to a branch. The map is looked up once from the layout's fragment
 * and kept in a field. Each resume clears it and draws it again. Markers are added only when the
 * app is online and the user is verified. Each branch is loaded and turned into an address through
 * the shared model before its marker is placed.
 */
package de.brasatia.admforce.tab;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.Branche;
import de.brasatia.admforce.data.CalendarItem;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.main.SahdiaTabActivity;
import de.brasatia.core.Formats;

import java.util.LinkedList;

public class TabMapNew extends SahdiaTabActivity {
	
	/**
	 * Set in onCreate from the application context, which is cast to MainModel.
	 */
	MainModel mainModel;
	private final static int MENU_EXIT=1;
	
	private GoogleMap googleMap;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Karte");
        
		mainModel = (MainModel) getApplicationContext();
		
        setContentView(R.layout.tabgooglemapnew);
 
        // Any exception while loading the map is printed rather than stopping onCreate; onResume
        // tries again as long as the field is still null.
        try {
            // Loading map
            initilizeMap();
 
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
	/**
	 * function to load map. If map is not created it will create it for you
	 * */
    private void initilizeMap() {
        // The fragment lookup runs only while no map is held, so later calls reuse the same map.
        if (googleMap == null) {
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(
                    R.id.map)).getMap();
 
            // check if map is created successfully or not
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            } else {
            	// Shows the own-location dot and its button, which is also what lets getMyLocation
            	// in onResume return a position.
            	googleMap.setMyLocationEnabled(true);
            	googleMap.getUiSettings().setMyLocationButtonEnabled(true); 
            	
            } 
        }
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        initilizeMap();
        	if(googleMap!=null) {
        		// Clearing first removes the markers of the previous resume, so they are not drawn
        		// twice.
        		googleMap.clear();
				Location location=googleMap.getMyLocation();
    			// Before the first location fix, getMyLocation gives null and the camera is left
    			// where it was.
    			if(location!=null) {
    				double lat=location.getLatitude();
    				double lng=location.getLongitude();
    				LatLng ll = new LatLng(lat, lng);			
    				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 10));
    			}
        		
        		// Offline or unverified, the map keeps only the own-location layer and no markers.
        		if(!mainModel.isOnline() || !mainModel.isUserVerified()) {
        			return;
        		}
        		
        		LinkedList<CalendarItem> todaysItems = mainModel.getCalendar().getTodaysOpenItems();
        		for(int i=0;i<todaysItems.size();i++) {
        			// Items with a branch id of 0 get no marker.
        			if(todaysItems.get(i).getVisit_branche_id()!=0) {
	        			Branche tmpBranche = new Branche(mainModel);
	        			tmpBranche.loadBranchesDetails(todaysItems.get(i).getVisit_branche_id());
	        			Address markerAddress = mainModel.getAddressFromBranche(tmpBranche);
	        			// A marker needs an address that the geocoder found, with both coordinates
	        			// non-zero. A zero is taken as an address that could not be located.
	        			if(markerAddress != null && markerAddress.getLatitude() != 0.0f && markerAddress.getLongitude() != 0.0f) {
	        				// Title is "date time - number branch"; the snippet is "salutation
	        				// person - subject".
	        				String markerTitle = Formats.getSqlDateTimeFormatted(todaysItems.get(i).getVisits_datetime())+" - "+todaysItems.get(i).getVisit_branche_number()+" "+todaysItems.get(i).getVisit_branche();
	        				String markerText = todaysItems.get(i).getVisit_person_salutation()+" "+todaysItems.get(i).getVisit_person()+" - "+todaysItems.get(i).getVisit_subject();
	        				MarkerOptions marker =new MarkerOptions().position(new LatLng(markerAddress.getLatitude(), markerAddress.getLongitude())).title(markerTitle).snippet(markerText);
		                	// Only the item at index 0 moves the camera and opens its info window,
		                	// so if that item gets no marker, the camera stays on the own
		                	// location.
		                	if(i==0) {

		                		LatLng ll = new LatLng(markerAddress.getLatitude(), markerAddress.getLongitude());
		                		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 10));
	        					googleMap.addMarker(marker).showInfoWindow();
	        				} else {
		                		googleMap.addMarker(marker);	
	        				}
	        			}
        			}
        		}
        		
        		
        	}
    }
}
