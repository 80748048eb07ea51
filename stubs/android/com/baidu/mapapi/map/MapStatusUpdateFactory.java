// Stand-in for Baidu's map SDK (a map cloud service that can't be had here; see map.MapView).
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
