// Stand-in for Baidu's map SDK (a map cloud service that can't be had here; see map.MapView): a move of the map to a status.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
