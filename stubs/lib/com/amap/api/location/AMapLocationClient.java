/*
 * A plain stand-in for the AMap location SDK (a device/service SDK that is not rebuilt). It gives
 * the location from Android's own android.location.LocationManager; the address fields stay empty.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;


/**
 * Reports the newest fix that LocationManager knows, as an {@link AMapLocation}, to the listener
 * on the main thread; with no fix, a location with a non-zero error code and zero coordinates.
 */
public class AMapLocationClient {
    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean destroyed;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        // The option is kept, but locate() never reads it.
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Reports one result, once, whatever the option says; the AMap client keeps reporting at an
     * interval unless once-location is set.
     */
    public void startLocation() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onLocationChanged(locate());
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "no location permission");
        }
        if (newest == null) {
            return new AMapLocation(4, "no location fix");
        }
        return new AMapLocation(newest);
    }
}
