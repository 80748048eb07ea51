// Stand-in for Baidu's map search (a cloud service that can't be had here; see core.NearbyPlaces): reverse geocoding answers the places around the point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.NearbyPlaces;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(NearbyPlaces.around(option.location, option.radius, null));
        NearbyPlaces.answer(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
