// Stand-in for Baidu's map search (a cloud service that can't be had here; see core.NearbyPlaces): a kind of answer the app never asks for.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchResult {
}
