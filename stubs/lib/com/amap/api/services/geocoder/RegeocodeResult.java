/*
 * A plain stand-in for the AMap search SDK's geocoder (a service, not rebuilt): it answers a
 * place's coordinates with the phone's last known location.
 */
package com.amap.api.services.geocoder;

/**
 * Empty here; the AMap class carries getRegeocodeAddress().
 */
public class RegeocodeResult {
}
