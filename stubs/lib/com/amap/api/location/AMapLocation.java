/*
 * A plain stand-in for the AMap location SDK (a device/service SDK that is not rebuilt). The
 * location it reports comes from Android's own android.location.LocationManager; see
 * AMapLocationClient.
 */
package com.amap.api.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One result of an {@link AMapLocationClient}: either a fix (error code 0) with coordinates,
 * or a failure (non-zero error code) with zero coordinates.
 * The address fields stay empty: the stand-in has no address lookup.
 */
public class AMapLocation {
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final int errorCode;
    private final String errorInfo;
    private final String province = "";
    private final String city = "";
    private final String district = "";
    private final String street = "";
    private final String streetNum = "";

    /** A successful result built from an Android fix. */
    AMapLocation(Location fix) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        altitude = fix.hasAltitude() ? fix.getAltitude() : 0.0;
        errorCode = 0;
        errorInfo = "success";
    }

    /** A failed result; errorCode must not be 0. */
    AMapLocation(int errorCode, String errorInfo) {
        latitude = 0.0;
        longitude = 0.0;
        altitude = 0.0;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    /**
     * All fields of this result as JSON. The app only passes 1; every value of type gives the
     * same, complete object.
     */
    public JSONObject toJson(int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", errorCode);
            json.put("errorInfo", errorInfo);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("altitude", altitude);
            json.put("province", province);
            json.put("city", city);
            json.put("district", district);
            json.put("street", street);
            json.put("streetNum", streetNum);
        } catch (JSONException e) {
            // Only a NaN or infinite coordinate gets here; Android fixes never carry one.
            throw new IllegalStateException("location is not a finite number", e);
        }
        return json;
    }
}
