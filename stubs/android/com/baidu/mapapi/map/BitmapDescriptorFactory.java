// Stand-in for Baidu's map SDK (a map cloud service that can't be had here; see map.MapView).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
