/*
 * Wraps an AMap location client to get one high-accuracy fix with address details and keep the
 * latest result in memory. The first getInstance call builds the instance under a class lock with
 * a double check, and the constructor starts a request at once. setListener stores a callback and
 * starts another request. Each request builds a new client whose listener records the result,
 * destroys the client, then passes the result to the current callback.
 */
package com.alroza.xinfeng;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.alroza.xinfeng.util.Logger;

public class LocationManager2 {
    private AMapLocation lastLocation;
    private long lastLocationTime;
    private boolean located;
    AMapLocationClient locationClient = null;

    private LocationCallback listener;

    private LocationManager2() {
        startLocation();
    }

    public static LocationManager2 instance;

    public static LocationManager2 getInstance() {
        if (instance == null) {
            synchronized (LocationManager2.class) {
                if (instance == null) {
                    instance = new LocationManager2();
                }
            }
        }
        return instance;
    }

    private void startLocation() {
        //初始化定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置单次定位
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        //设置返回地址信息
        locationOption.setNeedAddress(true);

        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (null != location) {
                    // located and lastLocationTime change only on a non-null result, but
                    // lastLocation is overwritten even with null, so getLastLocation can return
                    // null after an earlier fix.
                    located = true;
                    lastLocationTime = System.currentTimeMillis();
                    Logger.debug("GDLocationManager", "location=" + location.toJson(1).toString());
                }
                lastLocation = location;
                // Releases the single-shot client once its result arrives; each startLocation call
                // builds a fresh one.
                locationClient.onDestroy();
                if (listener != null) {
                    listener.onLocationResult(location);
                }

            }
        };

        //启动定位
        locationClient = new AMapLocationClient(AirMxApplication.getInstance());
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    public AMapLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * Replaces any earlier callback rather than adding one, and starts a new request so the caller
     * receives a fresh result, not the cached one.
     */
    public void setListener(LocationCallback listener) {
        this.listener = listener;
        startLocation();
    }

    public interface LocationCallback {
        /**
         * Also called with null when the SDK delivers no location.
         */
        void onLocationResult(AMapLocation location);
    }
}
