/*
 * A plain stand-in for the AMap location SDK (a device/service SDK that is not rebuilt). The
 * location it reports comes from Android's own android.location.LocationManager; see
 * AMapLocationClient.
 */
package com.amap.api.location;

/**
 * Receives the results of an {@link AMapLocationClient}, on the main thread.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
