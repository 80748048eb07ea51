// Stand-in for Baidu's map search (a cloud service that can't be had here; see core.NearbyPlaces): an address lookup's answer (not asked for by the app).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
