// Stand-in for Baidu's map SDK (a map cloud service that can't be had here; see map.MapView): where the map looks, its zoom
// and the screen point its centre is drawn at. What a Builder leaves unset keeps the map's current value.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final Point targetScreen;

    private MapStatus(LatLng target, float zoom, Point targetScreen) {
        this.target = target;
        this.zoom = zoom;
        this.targetScreen = targetScreen;
    }

    /** This status over the current one: what this one leaves unset stays as it was. */
    MapStatus over(MapStatus current) {
        return new MapStatus(target != null ? target : current.target, zoom != 0 ? zoom : current.zoom,
                targetScreen != null ? targetScreen : current.targetScreen);
    }

    public static class Builder {
        private LatLng target;
        private float zoom;
        private Point targetScreen;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder targetScreen(Point point) {
            this.targetScreen = point;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, targetScreen);
        }
    }

    static MapStatus initial() {
        return new MapStatus(new LatLng(0, 0), 12, null);
    }
}
