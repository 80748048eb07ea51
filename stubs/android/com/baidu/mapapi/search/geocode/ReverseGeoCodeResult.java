// Stand-in for Baidu's map search (a cloud service that can't be had here; see core.NearbyPlaces): what is at a point: the places around it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    private final List<PoiInfo> poiList;

    ReverseGeoCodeResult(List<PoiInfo> poiList) {
        this.poiList = poiList;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    /** The nearest place's address. */
    public String getAddress() {
        return poiList.isEmpty() ? "" : poiList.get(0).getAddress();
    }

    public int getCityCode() {
        return 0;
    }
}
