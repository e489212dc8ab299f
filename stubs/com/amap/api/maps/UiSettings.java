// Stand-in for AMap maps (com.amap.api.maps.UiSettings): the map's on-screen controls.
package com.amap.api.maps;

public class UiSettings {
    /** Nothing is drawn, so there are no controls to show or hide. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
