package sk.zalmezo.framework.ui.components;

import com.google.android.gms.maps.GoogleMap;

/**
 * Holds the map handed to ActivityFramework.onMapReady.
 */
public class Map {
    public static GoogleMap googleMap;
}
