/*
 * Receives location fixes from the Android LocationManager and forwards each one to the page
 * through the bridge as a JSON string holding longitude, latitude and the fix time. When autoStop
 * is set, the first fix unregisters this listener and marks it stopped, so any later delivery is
 * dropped.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位监听：每次定位应答 {"longitude":..,"latitude":..,"timestamp":定位时间毫秒}；autoStop 时应答一次后停止
 */
class LocationCallback implements LocationListener {
    private final String callbackId;
    private final boolean autoStop;
    /**
     * Set once a one-shot listener has answered; every fix that arrives after that returns early.
     */
    private boolean stopped;
    final JSBridge bridge;

    LocationCallback(JSBridge bridge, String callbackId, boolean autoStop) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.autoStop = autoStop;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (stopped) {
            return;
        }
        if (autoStop) {
            // Marked before updates are removed and before the callback runs, so a one-shot
            // request answers at most once.
            stopped = true;
            ((LocationManager) bridge.mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("longitude", location.getLongitude());
            object.put("latitude", location.getLatitude());
            object.put("timestamp", location.getTime());
        } catch (JSONException e) {
            // A failed put is only logged; the partly filled object is still sent below.
            e.printStackTrace();
        }
        bridge.excuteCallback(callbackId, object.toString(), null);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
