// Stand-in for Baidu's map SDK (a map cloud service that can't be had here): a map that keeps its status and its markers.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status;

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update.status;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
