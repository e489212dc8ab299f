// Stand-in for AMap maps (com.amap.api.maps.model.Marker): a marker held by the map.
package com.amap.api.maps.model;

public class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    /** Nothing is drawn, so the icon is not kept. */
    public void setIcon(BitmapDescriptor icon) {
    }
}
