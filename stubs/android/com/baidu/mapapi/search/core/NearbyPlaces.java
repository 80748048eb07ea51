// Stand-in for Baidu's map search (a cloud service that can't be had here): the places it finds are a plain local list,
// laid out around the point asked about (each at its own distance and bearing from it). Reverse geocoding answers the
// places within its radius, the nearby search those within its radius whose name holds the keyword; nearest first.
// Answers arrive on the main thread, as the SDK's do.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class NearbyPlaces {
    /** Name, address, metres north and east of the point. */
    private static final Object[][] PLACES = {
            {"便民超市", "人民路18号", 50, -40},
            {"社区医院", "人民路36号", -80, -60},
            {"人民医院", "解放路100号", 120, 80},
            {"第一中学", "学院路5号", -200, 150},
            {"人民公园", "公园路1号", 300, -250},
            {"中心医院", "健康路9号", -600, 500},
    };

    private NearbyPlaces() {
    }

    public static List<PoiInfo> around(LatLng point, int radius, String keyword) {
        List<PoiInfo> found = new ArrayList<>();
        for (Object[] p : PLACES) {
            int north = (Integer) p[2], east = (Integer) p[3];
            if (Math.hypot(north, east) > radius || (keyword != null && !((String) p[0]).contains(keyword))) continue;
            double lat = point.latitude + north / 111320.0;
            double lng = point.longitude + east / (111320.0 * Math.cos(Math.toRadians(point.latitude)));
            found.add(new PoiInfo((String) p[0], (String) p[1], new LatLng(lat, lng)));
        }
        return found;
    }

    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
