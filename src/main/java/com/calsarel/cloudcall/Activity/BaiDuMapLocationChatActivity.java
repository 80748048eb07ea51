/*
 * Lets the user pick a place near a map position and send it into chat. The map opens on the
 * stored Constants position with a fixed marker. When a user move ends, onMapStatusChangeFinish
 * reverse-geocodes the map target and fills mList with nearby points, each with its distance from
 * that target. A keyword search through tvSearch fills the same list with nearby search results
 * instead. Tapping an item selects it and moves the map there, with cilckItem telling the status
 * listener to leave the list alone for that move. tvSave posts the chosen place as a ChatMsgEvent
 * and closes the screen.
 */
package com.calsarel.cloudcall.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.ChatMsgEvent;
import com.calsarel.cloudcall.Model.BaiDuMapLocationChatModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.BaiDuMapLocationChatAdapter;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BaiDuMapLocationChatActivity extends BaseActivity implements View.OnClickListener {

    private MapView mMapView;
    private TextView tvSearch, tvSave;
    private EditText mEditText;
    private PoiSearch mPoiSearch;
    /**
     * Map target when the last user move finished; set only in onMapStatusChangeFinish. It is the
     * centre for keyword searches and the origin for every distance.
     */
    private LatLng mLatLng;
    /**
     * Screen point used as the map's centre: half the screen width across, 128 dp down.
     */
    private Point centerPoint;
    /**
     * Page number handed to searchNearby.
     */
    private int page;
    private RecyclerView mRecyclerView;
    private BaiDuMapLocationChatAdapter baiDuMapLocationChatAdapter;
    /**
     * The list the adapter was built with. Callbacks clear and refill it in place and then notify,
     * so it must never be replaced by a new list.
     */
    private List<BaiDuMapLocationChatModel> mList = new ArrayList<>();
    private ImageView imgCenter;
    private GeoCoder mCoder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_bai_du_map_location_chat;
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView() {
        // Screen width in pixels, used only to centre centerPoint horizontally.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        mRecyclerView = findViewById(R.id.mRecyclerView);
        tvSearch = findViewById(R.id.tvSearch);
        mEditText = findViewById(R.id.mEditText);
        imgCenter = findViewById(R.id.imgCenter);
        tvSave = findViewById(R.id.tvSave);
        tvSave.setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        mPoiSearch = PoiSearch.newInstance();
        //绑定事件监听
        mPoiSearch.setOnGetPoiSearchResultListener(listener);


        // The start position comes from Constants, so the marker shows whatever position was
        // stored there before this screen opened.
        double Latitude = Constants.latitude;
        double Longitude = Constants.longitude;
        mMapView = findViewById(R.id.bmapView);
        LatLng point = new LatLng(Latitude, Longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_dangqianweizhi);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mMapView.getMap().addOverlay(option);

        // For a 1080-px-wide screen this gives x = 540 and y = 128 dp converted to pixels.
        centerPoint = new Point(width / 2, UIUtils.dip2Px(128));
        Log.e("point1", "point1:" + width + "----" + UIUtils.dip2Px(280));
        mMapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // targetScreen moves the map's centre to centerPoint. From then on the status target,
                // and so each reverse geocode, refers to that screen position rather than the
                // middle of the view.
                MapStatus mapStatus = new MapStatus.Builder().targetScreen(centerPoint).build();
                mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));


                // Moves to the start point again after targetScreen is applied, so the start point
                // ends up at centerPoint rather than the view's middle.
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(point).zoom(18.0f);
                mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        });

        // Moves toward the start point at once, before the map reports it has loaded.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point).zoom(18.0f);
        mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));


        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Reverse-geocode results arrive in onGetReverseGeoCodeResult, which rebuilds mList.
        mCoder = GeoCoder.newInstance();
        mCoder.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);
        // From here on, every map move, user or programmatic, goes through mapStatusListener.
        mMapView.getMap().setOnMapStatusChangeListener(mapStatusListener);
        mMapView.showZoomControls(false);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        baiDuMapLocationChatAdapter = new BaiDuMapLocationChatAdapter(mList, BaiDuMapLocationChatActivity.this);
        mRecyclerView.setAdapter(baiDuMapLocationChatAdapter);
        // Only taps on the linItem child view reach the listener below.
        baiDuMapLocationChatAdapter.addChildClickViewIds(R.id.linItem);

        baiDuMapLocationChatAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // The save button is visible only while an item is selected; a user move hides it
                // again.
                tvSave.setVisibility(View.VISIBLE);
                List<BaiDuMapLocationChatModel> list = new ArrayList<>();
                list.addAll(mList);
                // Marks exactly one entry, index i, as clicked and clears the flag on all others.
                // The same list object is then refilled so the adapter sees the change.
                for (int k = 0; k < list.size(); k++) {
                    if (k == i) {
                        list.get(k).setClick(true);
                    } else {
                        list.get(k).setClick(false);
                    }
                }
                mList.clear();
                mList.addAll(list);
                baiDuMapLocationChatAdapter.notifyDataSetChanged();

                pos = i;
                // Set before the animation so the status listener skips clearing and re-geocoding
                // for this move. onMapStatusChangeFinish resets it.
                cilckItem = true;
                LatLng point = new LatLng(mList.get(pos).getLatitude(), mList.get(pos).getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(point).zoom(18.0f);
                mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        });

        // Returns to the start point. This move is not flagged, so the list is cleared and
        // geocoded again.
        findViewById(R.id.imgDingwei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(point).zoom(18.0f);
                mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        });
    }


    /**
     * 计算两个经纬度之间的距离
     */
    private final double EARTH_RADIUS = 6378137.0;

    /**
     * Degrees to radians: 180 becomes π.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Haversine distance in metres on a sphere of EARTH_RADIUS between two points, each given as
     * longitude then latitude. Math.round returns a long, so dividing by 10000 truncates to whole
     * metres: 1234.56789 becomes 12345679, then 1234.
     */
    public double getDistance(double lng1, double lat1, double lng2,
                              double lat2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        // a and b are the latitude and longitude differences in radians.
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        // The central angle times the radius gives arc length in metres: 0.0001 rad is about 637.8
        // m.
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000;
        return s;
    }

    BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            // A move started by tapping an item keeps the current list and selection.
            if (cilckItem) {
                return;
            }
            Log.e("11", "111");
            // A user move drops the selection. pos -1 makes tvSave do nothing, and the list stays
            // empty until new results arrive.
            pos = -1;
            tvSave.setVisibility(View.INVISIBLE);
            mList.clear();
            baiDuMapLocationChatAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            Log.e("11", "22222");
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
            Log.e("11", "33333");
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Consumes the flag set by an item tap, so the next move is treated as a user move
            // again.
            if (cilckItem) {
                cilckItem = false;
                return;
            }
            mLatLng = mapStatus.target;
            // Asks for points within 500 m of the new target. The answer arrives in
            // onGetReverseGeoCodeResult.
            mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng).newVersion(1).radius(500));
        }
    };
    /**
     * Index in mList of the selected item, or -1. It is reset whenever the list is rebuilt so it
     * never points into an older list.
     */
    private int pos = -1;
    private boolean cilckItem = false;

    /**
     * Searches within 1000 m of mLatLng for the keyword. Results replace mList in onGetPoiResult.
     */
    private void getData(String key) {
        mPoiSearch.searchNearby(new PoiNearbySearchOption()
                .location(mLatLng)
                .radius(1000)
                .keyword(key)
                .pageNum(page));


    }

    OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }

        //获取POI搜索结果，包括searchInCity，searchNearby，searchInBound返回的搜索结果
        public void onGetPoiResult(PoiResult result) {
            // getAllPoi can be null when nothing matches. The loop is guarded, so the list is then
            // left empty.
            List<PoiInfo> allAddr = result.getAllPoi();

            pos = -1;
            mList.clear();
            if (allAddr != null) {
                for (int k = 0; k < allAddr.size(); k++) {
                    Log.e("poipoi", "poipoi:" + allAddr.get(k).getName() + "--" + allAddr.get(k).getAddress());
                    String poiText = allAddr.get(k).toString();
                    LatLng location = allAddr.get(k).getLocation();
                    Log.e("11", "onGetPoiResult:" + poiText);
                    BaiDuMapLocationChatModel baiDuMapLocationChatModel = new BaiDuMapLocationChatModel();

                    baiDuMapLocationChatModel.setLatitude(location.latitude);
                    baiDuMapLocationChatModel.setLongitude(location.longitude);
                    baiDuMapLocationChatModel.setName(allAddr.get(k).getName());
                    baiDuMapLocationChatModel.setAddress(allAddr.get(k).getAddress());
                    // getDistance already truncates to whole metres, so the int cast keeps the
                    // same value: 1234.0 becomes 1234.
                    baiDuMapLocationChatModel.setDistance((int) getDistance(mLatLng.longitude, mLatLng.latitude, location.longitude, location.latitude));
                    mList.add(baiDuMapLocationChatModel);
                }
            }
            baiDuMapLocationChatAdapter.notifyDataSetChanged();
        }


        //获取POI详情搜索结果，得到searchPoiDetail返回的搜索结果
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }
    };

    OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // On a null or failed result nothing changes, so after a user move the list stays
            // empty.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

            } else {
                List<PoiInfo> allAddr = result.getPoiList();
                pos = -1;
                mList.clear();
                if (allAddr != null) {
                    for (int k = 0; k < allAddr.size(); k++) {
                        Log.e("poipoi", "poipoi:" + allAddr.get(k).getName() + "--" + allAddr.get(k).getAddress());
                        String poiText = allAddr.get(k).toString();
                        LatLng location = allAddr.get(k).getLocation();
                        BaiDuMapLocationChatModel baiDuMapLocationChatModel = new BaiDuMapLocationChatModel();

                        baiDuMapLocationChatModel.setLatitude(location.latitude);
                        baiDuMapLocationChatModel.setLongitude(location.longitude);
                        baiDuMapLocationChatModel.setName(allAddr.get(k).getName());
                        baiDuMapLocationChatModel.setAddress(allAddr.get(k).getAddress());
                        // Distances are measured from mLatLng, the target that was just geocoded.
                        baiDuMapLocationChatModel.setDistance((int) getDistance(mLatLng.longitude, mLatLng.latitude, location.longitude, location.latitude));
                        mList.add(baiDuMapLocationChatModel);
                    }
                }
                baiDuMapLocationChatAdapter.notifyDataSetChanged();
                String strInfo = result.getAddress();
                int cityCode = result.getCityCode();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs its host's resume and pause calls forwarded to it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Releases the map view, the geocoder and the POI search together with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mCoder.destroy();
        mPoiSearch.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSearch:
                // Empty search text is ignored and starts no search.
                String search = mEditText.getText().toString();
                if (!TextUtils.isEmpty(search)) {
                    getData(search);
                }
                break;
            case R.id.tvSave:
                // Without a selection nothing is sent and the screen stays open.
                if (pos == -1) {
                    return;
                }
                BaiDuMapLocationChatModel baiDuMapLocationChatModel = mList.get(pos);
                // Event type 5 carries the place's name, address, latitude and longitude to
                // subscribers of ChatMsgEvent.
                EventBus.getDefault().post(new ChatMsgEvent(5, baiDuMapLocationChatModel.getName(),
                        baiDuMapLocationChatModel.getAddress(), baiDuMapLocationChatModel.getLatitude(), baiDuMapLocationChatModel.getLongitude()));
                finish();
                break;
        }
    }
}
