/*
 * Holds an optional GoogleMap and offers camera helpers around it. The camera can either animate
 * or jump, to a given location or to the device location from MyLocationManager, at a given zoom
 * or at currentZoomLevel. Most helpers do nothing while no map is set. It can also fit several
 * points on screen, report the camera target, and measure the visible height in meters.
 */
package com.fennenia.yoddle.models;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.fennenia.yoddle.managers.MyLocationManager;

import java.util.ArrayList;

// Wraps around a google map to give important map controlling events
public class GoogleMapWrapper  {
	/**
	 * Stays null until setMap is called with a map. MoveMapToShowLocations and getHeightOfMap call
	 * it without a null check.
	 */
	private GoogleMap map;
	/**
	 * The zoom used by the overloads that take no zoom argument. It is 0 until a caller sets it.
	 */
	public float currentZoomLevel;
	/**
	 * Used only when MoveMapToShowLocations gets exactly one point.
	 */
	private static final float ZOOM_LEVEL = 15;
	
	/**
	 * Turns on the my-location layer but hides the built-in location, zoom and compass controls.
	 */
	public void setMap(GoogleMap mapToUse)  {
		map = mapToUse;
		if (map != null)  {
			map.setMyLocationEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setCompassEnabled(false);
		}
	}
	
	public GoogleMap getMap()  {
		return map;
	}

	/**
	 * The animateCamera overloads move smoothly, while the moveMapCamera overloads below jump at
	 * once.
	 */
	public void zoomMapToLocation(Location locToZoomTo)  {
		if (map != null)  {
			LatLng latLng = new LatLng(locToZoomTo.getLatitude(), locToZoomTo.getLongitude());
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, currentZoomLevel));
		}
	}

	public void zoomMapToLocation(Location locToZoomTo, float zoomLevel)  {
		if (map != null)  {
			LatLng latLng = new LatLng(locToZoomTo.getLatitude(), locToZoomTo.getLongitude());
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
		}		
	}
	
	/**
	 * Does nothing if there is no map, the my-location layer is off, or MyLocationManager has no
	 * fix yet.
	 */
	public void zoomMapToMyLocation()  {
		Location myLocation = MyLocationManager.getInstance().getMyLocation();
		if (map != null && map.isMyLocationEnabled() && myLocation != null)  {
			LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, currentZoomLevel));
		}
	}
	
	public void zoomMapToMyLocation(float zoomLevel)  {
		Location myLocation = MyLocationManager.getInstance().getMyLocation();
		if (map != null && map.isMyLocationEnabled() && myLocation != null)  {
			LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
		}
	}
	
	public void moveMapCameraToLocation(Location location)  {
		if (map != null)  {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, currentZoomLevel));
		}
	}
	
	public void moveMapCameraToLocation(Location location, float zoomLevel)  {
		if (map != null)  {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
		}
	}
	
	public void moveMapCameraToMyLocation()  {
		Location myLocation = MyLocationManager.getInstance().getMyLocation();
		if (map != null && map.isMyLocationEnabled() && myLocation != null)  {
			LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, currentZoomLevel));
		}
	}
	
	public void moveMapCameraToMyLocation(float zoomLevel)  {
		Location myLocation = MyLocationManager.getInstance().getMyLocation();
		if (map != null && map.isMyLocationEnabled() && myLocation != null)  {
			LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
		}
	}

	/**
	 * One point centers the map on it at ZOOM_LEVEL. Otherwise, the non-null points are fitted
	 * with 200 pixels of padding. An empty list, or one with only nulls, gives bounds with no
	 * points, and build throws IllegalStateException.
	 */
	public void MoveMapToShowLocations(ArrayList<LatLng> locations)  {
		if (locations.size() == 1)  {
			LatLng location = locations.get(0);
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, ZOOM_LEVEL));
		}
		else  {
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (int x = 0; x < locations.size(); x++)  {
				LatLng location = locations.get(x);
				if (location != null)  {
					builder.include(location);
				}
			}
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
			map.moveCamera(cu);
		}
	}
	
	/**
	 * Without a map, this returns the device location instead, which may be null.
	 */
	public Location getMapCameraLocation()  {
		Location location;
		if (map != null)  {
			location = new Location("");
			location.setLatitude(map.getCameraPosition().target.latitude);
			location.setLongitude(map.getCameraPosition().target.longitude);
		}
		else  {
			location = MyLocationManager.getInstance().getMyLocation();
		}
		return location;
	}
	
	/**
	 * Returns the distance in meters between the far-left and near-left corners of the visible
	 * region, which is the map's height along its left edge. A map must be set.
	 */
	public float getHeightOfMap()  {
		Projection projection = map.getProjection();
		LatLng fl = projection.getVisibleRegion().farLeft;
		LatLng nl = projection.getVisibleRegion().nearLeft;
		
		Location A = new Location("");
		A.setLatitude(fl.latitude);
		A.setLongitude(fl.longitude);
		
		Location B = new Location("");
		B.setLatitude(nl.latitude);
		B.setLongitude(nl.longitude);
		
		float distance = A.distanceTo(B);
		return distance;
	}
}
