/*
 * Displays a map of locations read from a widget's XML data, fits the view to them, and lets the
 * user briefly show their own GPS position. onCreate parses the XML on a background thread and
 * posts INITIALIZATION_SUCCESS. setDataOnGoogleMap then builds MapLocation objects, sizes and
 * centres the map, and adds an overlay built with this activity. GPS fixes arrive through the
 * LocationListener callbacks only between onResume and onPause; drawUserLocation shows the latest
 * fix and schedules removeUserLocation five seconds later. The location list and user location are
 * exposed through public getters, and openLocationDetails starts MapDetails for a chosen location.
 */
package com.peldelin.u52840p101001.embedded.MapPlugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.peldelin.u52840p101001.R;
import com.peldelin.u52840p101001.Widget;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapPlugin extends MapActivity implements LocationListener {
	MapView mapView = null;
	private Widget widget = null;
	LocationManager locationManager = null;	
	private ProgressDialog progressDialog = null;    
    private String title = "";
    private ArrayList<MapItem> items = new ArrayList<MapItem>();
    /**
     * Filled once by setDataOnGoogleMap from items and returned by getMapLocations.
     */
    private ArrayList<MapLocation> locations = new ArrayList<MapLocation>();
    /**
     * Latest GPS fix, replaced by each onLocationChanged call.
     */
    private MapLocation gpsLocation = null;
    /**
     * Last fix that drawUserLocation displayed, reused when gpsLocation is null.
     */
    private MapLocation tempLocation = null;
    /**
     * Non-null only while the user's position is on the map; removeUserLocation clears it.
     */
    private MapLocation userLocation = null;
    private boolean isGPS = false;
    private GeoPoint mapCenter = null;
    
    private final int INITIALIZATION_FAILED = 0;
    private final int INITIALIZATION_SUCCESS = 1;    
    private final int NO_GPS_SERVICE = 2;
    private final int REMOVE_USER_LOCATION = 3;
    private final int DRAW_USER_LOCATION = 4;
    private final int NO_INTERNET_CONNECTION = 5;
    private final int SEARCH_LOCATION = 6;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.map_main);
        
        mapView = (MapView) this.findViewById(R.id.map_view);        
        // Default zoom while the data is still loading.
        mapView.getController().setZoom(14);
        
        Intent currentIntent = getIntent();				 						
        widget = (Widget) currentIntent.getExtras().getSerializable("Widget");            
        if(widget == null){                    
        	handler.sendEmptyMessageDelayed(INITIALIZATION_FAILED, 100);	   
        }else
        if(widget.getPluginXmlData().length() == 0){
        	handler.sendEmptyMessageDelayed(INITIALIZATION_FAILED, 100);
        }else{        	
        	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 			
	        NetworkInfo ni = cm.getActiveNetworkInfo(); 			            
	        // A missing or idle network only triggers a warning; parsing and map setup still go
	        // ahead.
	        if(ni != null){ 
	            if(!ni.isConnectedOrConnecting())
	            	handler.sendEmptyMessage(NO_INTERNET_CONNECTION);
	        }else
	        	handler.sendEmptyMessage(NO_INTERNET_CONNECTION);
	        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 	        
        	progressDialog = ProgressDialog.show(this, null, "Loading...", true);        	
        		new Thread(){public void run(){
        			EntityParser parser = new EntityParser(widget.getPluginXmlData());
        			parser.parse();        		    		
        			// Falls back to a fixed title when the XML gives an empty one.
        			title = parser.getTitle().length() > 0 ? parser.getTitle() : "Google Map";        		
        			items = parser.getItems();        			
        			// Start to draw map
        			handler.sendEmptyMessage(INITIALIZATION_SUCCESS);
        		}}.start();        	
        }	        
	}
	@Override
	protected void onResume() {
	    super.onResume();	   
	    // not set when initialization failed
	    if(locationManager != null)
			locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, this);
    }
	@Override
	protected void onPause() {		
	    super.onPause();	    
	    // Stops GPS updates while the activity is not in the foreground.
	    if(locationManager != null)
	    	locationManager.removeUpdates(this);
    }    
	@Override
	protected boolean isRouteDisplayed() {
	    // Required by MapActivity; this map draws no route.
	    return false;
	}    
    private void setDataOnGoogleMap(){    	    	
    	// Bounds are in microdegrees and start at opposite extremes, so the first point inside
    	// those limits narrows them.
    	int minLatitude  = 81000000;
        int maxLatitude  = -81000000;
        int minLongitude = 181000000;
        int maxLongitude = -181000000;
    	for(MapItem item : items){
    		MapLocation location = new MapLocation(item.getLatitude(), item.getLongitude());
    		location.setTitle(item.getTitle());
    		location.setSubtitle(item.getSubtitle());
    		location.setDescription(item.getDescription());
    		locations.add(location);    			
    		// Converted to microdegrees by truncation, e.g. 10.5 becomes 10500000. A point whose
    		// latitude or longitude truncates to 0 is still added to locations but left out of the
    		// bounds.
    		int latitude = (int)(item.getLatitude() * 1e6);
            int longitude = (int)(item.getLongitude() * 1e6);	
            if(latitude != 0 && longitude != 0){
            	if (minLatitude > latitude) minLatitude = latitude;
            	if (maxLatitude < latitude) maxLatitude = latitude;
            	if (minLongitude > longitude) minLongitude = longitude;
            	if (maxLongitude < longitude) maxLongitude = longitude;           
            }
    	}  
    	final Button button = (Button) findViewById(R.id.user_location);
        button.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {        		
        		handler.sendEmptyMessage(DRAW_USER_LOCATION);
        	}
        });                             
        mapView.setEnabled(true);
    	mapView.setClickable(true);                 
        // Two or more locations: the map zooms to fit the bounding box and moves to its centre.
        // For points (10.5, 20.25) and (11.0, 21.0) the span is 500000 by 750000 and the centre is
        // (10750000, 20625000).
        if (locations.size()>1){
            mapView.getController().zoomToSpan(maxLatitude - minLatitude, maxLongitude - minLongitude);
            mapView.getController().animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
        }
        // Don't zoom for only one location
        else{
        	// Zero locations also land here, leaving the map at zoom 14 without moving it.
        	mapView.getController().setZoom(14);
        	if(locations.size() == 1)
        		mapView.getController().animateTo(locations.get(0).getPoint());
        }
    	ZoomControls zoomControls = (ZoomControls) findViewById(R.id.layout_zoom);
    	zoomControls.setOnZoomInClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mapView.getController().zoomIn();
			}    		
    	});
    	zoomControls.setOnZoomOutClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mapView.getController().zoomOut();
			}    		
    	});        
        // The overlay receives this activity and is added only after locations is complete.
        Overlay mapLocationOverlay = new MapLocationOverlay(this);    
        mapView.getOverlays().add(mapLocationOverlay);
        // For a single location the centre is also set directly, on top of the animation above.
        if(locations.size() == 1)
        	mapView.getController().setCenter(locations.get(0).getPoint());
        // Closes the dialog opened in onCreate now that the map is set up.
        progressDialog.dismiss();
    }     
    /**
     * Requires the GPS provider to be enabled. A fresh fix is preferred: it is stored in
     * tempLocation, labelled and reverse-geocoded. Without one, the saved tempLocation is reused,
     * and with neither the user is asked to wait. The overlay is rebuilt so it redraws with the
     * user location, and REMOVE_USER_LOCATION is scheduled five seconds later.
     */
    private void drawUserLocation(){
    	if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	        handler.sendEmptyMessage(NO_GPS_SERVICE);
	    }else{
	    	if(gpsLocation == null){
	    		if(tempLocation == null){
	    			handler.sendEmptyMessage(SEARCH_LOCATION);
	    			return;
	    		}
	    		else
	    			userLocation = tempLocation;    		
	    	}else{
				// gpsLocation, tempLocation and userLocation now refer to the same object, so the
				// title and subtitle are set on the fix itself.
				tempLocation = gpsLocation;    		
				userLocation = tempLocation;
				userLocation.setTitle("My Location");
				userLocation.setSubtitle(convertPointToLocation(userLocation.getPoint()));
	    	}    	
	    	// Clearing before adding keeps this overlay as the only one on the map.
	    	mapView.getOverlays().clear();    
            Overlay mapLocationOverlay = new MapLocationOverlay(this);
	        mapView.getOverlays().add(mapLocationOverlay);	 
	        if(userLocation != null)	        
	        	goToPoint(userLocation.getPoint());
	        handler.sendEmptyMessageDelayed(REMOVE_USER_LOCATION, 5000);
	    }
    }
    /**
     * Removes the user marker by rebuilding the overlay, then moves back to the latest GPS fix.
     */
    private void removeUserLocation(){
    	userLocation = null;
    	mapView.getOverlays().clear();    
        Overlay mapLocationOverlay = new MapLocationOverlay(this);
        mapView.getOverlays().add(mapLocationOverlay);	    
        goToPoint(gpsLocation.getPoint());
    }
    private void goToPoint(GeoPoint point){
    	mapView.getController().animateTo(point);
    }
    public ArrayList getMapLocations(){    	
        return locations;
    }
    public MapLocation getUserLocation(){
        return userLocation;
    }
    /**
     * MapDetails closes at once if description is empty; otherwise it loads the text as a URL or
     * as HTML.
     */
    public void openLocationDetails(String title, String description){
    	Intent details = new Intent(this, MapDetails.class);
		Bundle store = new Bundle();
		store.putString("title", title);
		store.putString("description", description);		
		details.putExtras(store);				
		startActivity(details);        
    }
    private String convertPointToLocation(GeoPoint point) {	    	
    	String address = "";    	
    	Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
	    try{
	    	List<Address> addresses = geoCoder.getFromLocation(point.getLatitudeE6()/1E6, point.getLongitudeE6()/1E6, 1);	    	
		    if(addresses.size() > 0)				    
		    		for (int index = 0; index <= addresses.get(0).getMaxAddressLineIndex(); index++)
		    			address += addresses.get(0).getAddressLine(index) + " ";	    		 		
	    }catch (Exception e) {}	 
	    return address;
    }
    @Override
    public void onLocationChanged(Location location) {
        // A null location is ignored and the previous fix stays in place.
        if (location != null)
            gpsLocation = new MapLocation(location.getLatitude(), location.getLongitude());
    }
    @Override
    public void onProviderDisabled(String provider) {
        isGPS = false;
    }
    @Override
    public void onProviderEnabled(String provider) {
        isGPS = true;
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }
    /**
     * Runs on the main thread, so the loader thread and the buttons reach map and UI code through
     * it.
     */
    private Handler handler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {        		
    		switch(msg.what){    	
				case INITIALIZATION_FAILED:
					Toast.makeText(MapPlugin.this, "Cannot initialize GoogleMap plugin.", Toast.LENGTH_LONG).show();
					new Handler().postDelayed(new Runnable(){					
						@Override
						public void run() {
							finish();					
						}    					
					}, 5000);							
				break;
				case INITIALIZATION_SUCCESS:
					setDataOnGoogleMap();    			
				break;
				// Only a toast is shown; the activity stays open.
				case NO_GPS_SERVICE:
					Toast.makeText(MapPlugin.this, "GPS service is not available.", Toast.LENGTH_LONG).show();
					new Handler().postDelayed(new Runnable(){					
						@Override
						public void run() {							
						}    					
					}, 5000);
				break;
				case REMOVE_USER_LOCATION:	            
					removeUserLocation();
				break;
				case DRAW_USER_LOCATION:
					drawUserLocation();
				break;
				// Warns the user but, unlike INITIALIZATION_FAILED, does not finish the activity.
				case NO_INTERNET_CONNECTION:
					Toast.makeText(MapPlugin.this, "Cannot establish Internet connection. Google map is not available", Toast.LENGTH_LONG).show();
					new Handler().postDelayed(new Runnable(){					
						@Override
						public void run() {							
						}    					
					},5000);		
				break;
				// Posted when the button is pressed before any GPS fix has arrived.
				case SEARCH_LOCATION:
					Toast.makeText(MapPlugin.this, "Wait for initialization GPS service.", Toast.LENGTH_LONG).show();
					new Handler().postDelayed(new Runnable(){					
						@Override
						public void run() {							
						}    					
					},7000);
				break;
    		}
    	}
    }; 
}
