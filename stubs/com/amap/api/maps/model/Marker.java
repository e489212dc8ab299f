// Stand-in for AMap maps (com.amap.api.maps.model.Marker): a marker held by the map.
package com.amap.api.maps.model;

public class Marker {
    private final LatLng position;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
