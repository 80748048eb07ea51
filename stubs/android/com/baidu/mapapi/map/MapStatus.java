// Stand-in for Baidu's map SDK (a map cloud service that can't be had here; see map.MapView): where the map looks and its zoom.
// What a Builder leaves unset keeps the map's current value; the screen point the centre is drawn at is accepted (the blank
// map draws nothing).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final LatLng target;
    public final float zoom;

    private MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** This status over the current one: what this one leaves unset stays as it was. */
    MapStatus over(MapStatus current) {
        return new MapStatus(target != null ? target : current.target, zoom != 0 ? zoom : current.zoom);
    }

    static MapStatus initial() {
        return new MapStatus(new LatLng(0, 0), 12);
    }

    public static class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder targetScreen(Point point) {
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
