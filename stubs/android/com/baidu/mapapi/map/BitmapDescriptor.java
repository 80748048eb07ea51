// Stand-in for Baidu's map SDK (a map cloud service that can't be had here; see map.MapView): a marker's picture (a resource id).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
