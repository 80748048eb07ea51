// Stand-in for Baidu's map search (a cloud service that can't be had here; see core.NearbyPlaces): the nearby search answers the places around the point whose name holds the keyword.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.NearbyPlaces;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        PoiResult result = new PoiResult(NearbyPlaces.around(option.location, option.radius, option.keyword));
        NearbyPlaces.answer(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
        return true;
    }
}
