/*
 * Shows one location on a map. It reads the "lat" and "lng" doubles from the intent, places a
 * target marker there and animates to zoom 18. The back button closes the screen. The activity's
 * resume, pause and destroy calls are forwarded to the MapView.
 */
package com.calsarel.cloudcall.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.R;

public class BaiduMapActivity extends BaseActivity {

    private MapView mMapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_baidu_map;
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView() {
        setTtitle("百度地图");
        setBack();

        // Missing extras default to 0.0, so without them the map centres on latitude 0, longitude
        // 0.
        double  lat = getIntent().getDoubleExtra("lat",0.0);
        double  lng = getIntent().getDoubleExtra("lng",0.0);
        mMapView = findViewById(R.id.bmapView);
        LatLng point = new LatLng(lat, lng);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.img_mubiao);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mMapView.getMap().addOverlay(option);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom 18, the same close level the location picker uses.
        builder.target(point).zoom(18.0f);
        mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));


        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView must receive its host's lifecycle calls; onDestroy below releases it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
