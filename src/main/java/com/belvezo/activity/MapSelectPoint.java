/*
 * Lets the user pick a point on a Baidu map. The incoming lat/lng extras become the location
 * marker, shown in FOLLOWING mode at zoom 16. Pan gestures toggle the mapMoving flag, and the OK
 * button is refused while it is set. Otherwise OK returns the current map centre as lat/lng extras
 * with RESULT_OK, and back returns RESULT_CANCELED. The MapView's pause, resume and destroy calls
 * are forwarded from the activity lifecycle.
 */
package com.belvezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.yhq.utils.ToastUtil;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.belvezo.BaseActivity;
import com.belvezo.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class MapSelectPoint extends BaseActivity {
    private MapView mapView;
    private BaiduMap baiduMap;

    private double longitude;
    private double latitude;
    private RelativeLayout backLayout;
    private Button okButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_select_point;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Missing extras default to 0, which places the marker at latitude 0, longitude 0.
        latitude = intent.getDoubleExtra("lat", 0);
        longitude = intent.getDoubleExtra("lng", 0);
    }

    @Override
    protected void initView() {
        // 设置使用的坐标类型为BD09LL
        SDKInitializer.setCoordType(CoordType.BD09LL);

        // The map is built only after the SDK has been initialised with BD09LL above, so the
        // marker and the returned coordinates both use that coordinate type.
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();

        baiduMap.setMyLocationEnabled(true);

        // The local drawable replaces the default marker icon; false turns off the direction
        // arrow.
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.local);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING,
                false, mCurrentMarker);
        baiduMap.setMyLocationConfiguration(config);
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(0)
                .direction(0).latitude(latitude)
                .longitude(longitude).build();
        // 设置定位数据
        baiduMap.setMyLocationData(locData);

        // Zooms to 16 without moving the map, since the location marker sets the position.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        baiduMap.setMapStatus(msu);

        // 地图移动期间标记为正在选取位置
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // Both start overloads set the flag, so the OK button is blocked whichever one the
                // SDK calls; only the finish callback clears it.
                mapMoving.set(true);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                mapMoving.set(false);
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                mapMoving.set(true);
            }
        });
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the activity from returning a point while the map centre is still moving.
                if (mapMoving.get()) {
                    ToastUtil.show(activity, "正在进行位置选取，请稍后提交");
                    return;
                }

                Intent intent = new Intent();
                // Returns the map's centre target, not the marker, so the result is the point the
                // user panned to.
                intent.putExtra("lat", baiduMap.getMapStatus().target.latitude);
                intent.putExtra("lng", baiduMap.getMapStatus().target.longitude);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Initialised when the activity is constructed, so it already exists before initView registers
     * the listener that uses it.
     */
    private AtomicBoolean mapMoving = new AtomicBoolean(false);

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在使用SDK各组件之前初始化context信息
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // 退出时关闭定位图层并销毁地图
        baiduMap.setMyLocationEnabled(false);
        // Destroys the map view after the location layer is turned off; the field is then nulled
        // so this view is not used again.
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Forwards pause to the map view so that it follows the activity lifecycle.
        super.onPause();
        // 在activity执行onPause时执行mapView.onPause()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes the map view after the activity itself has resumed.
        super.onResume();
        // 在activity执行onResume时执行mapView.onResume()，实现地图生命周期管理
        mapView.onResume();
    }
}
