// Stand-in for Baidu's map SDK (a map cloud service that can't be had here; see map.MapView): what is put on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
