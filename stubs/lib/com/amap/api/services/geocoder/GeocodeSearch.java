/*
 * A plain stand-in for the AMap search SDK's geocoder (a service, not rebuilt): it answers a
 * place's coordinates with the phone's last known location.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks a place name up and answers on the main thread, after the caller returns: code 1000 with
 * the addresses found, or another code with none.
 */
public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rcode);

        void onGeocodeSearched(GeocodeResult result, int rcode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<GeocodeAddress> found = search(query);
            if (listener != null) {
                listener.onGeocodeSearched(found.isEmpty() ? null : new GeocodeResult(found), found.isEmpty() ? 1800 : 1000);
            }
        });
    }

    private List<GeocodeAddress> search(GeocodeQuery query) {
        List<GeocodeAddress> found = new ArrayList<>();
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The query is ignored: the first enabled provider's last known fix is the one answer,
            // where the AMap service geocodes the place name within the city.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    found.add(new GeocodeAddress(new LatLonPoint(location.getLatitude(), location.getLongitude())));
                    break;
                }
            }
        } catch (SecurityException e) {
            // no location permission: the empty list answers failure
        }
        return found;
    }
}
