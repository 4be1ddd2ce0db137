/*
 * Provides connectivity, permission and GPS checks plus a GPS location feed, all held in static
 * state. The constructor stores the application context and the LocationManager.
 * createLocationCallback, createLocationRequest and buildLocationSettingsRequest then fill in the
 * static listener, interval and provider that startLocationUpdates needs, so they must run first.
 * Each location fix goes to mCurrentLocation, and updateLocationUI turns it into the public
 * latitude, longitude and time strings.
 */
package com.lanronia.periit.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.text.DateFormat;
import java.util.Date;

public class UtilConstants {

    // Location updates: every 10 s, the fastest every 5 s.
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Written on the main looper by the listener and by startLocationUpdates. All stay null until
     * the first fix.
     */
    public static Location mCurrentLocation;
    public static String mLatitude, mLongitute, mLastUpdateTime;

    private static Context mContext;
    private static LocationManager mLocationManager;
    private static LocationListener mLocationCallback;
    private static long mInterval;
    private static String mProvider;

    public UtilConstants(Context context) {
        // Stores the application context, so the static field does not keep an activity alive.
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Uses the same rule as ConnectivityReceiver: a null network means not connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when the GPS provider is switched on. Permission is not checked here.
     */
    public boolean CheckGpsStatus() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void createLocationCallback() {
        mLocationCallback = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mCurrentLocation = location;
                updateLocationUI();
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
        };
    }

    public void createLocationRequest() {
        // Updates are requested every 5000 ms, not every 10000 ms.
        mInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS;
    }

    public void buildLocationSettingsRequest() {
        mProvider = LocationManager.GPS_PROVIDER;
    }

    /**
     * Static, but it uses fields that an instance sets. It needs the constructor and the three
     * setup methods to have run first.
     */
    public static void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || !mLocationManager.isProviderEnabled(mProvider)) {
            // Without permission, or with the provider off, it returns quietly and registers
            // nothing.
            return;
        }
        // A minimum distance of 0 means updates are paced only by time. Callbacks arrive on the
        // main looper.
        mLocationManager.requestLocationUpdates(mProvider, mInterval, 0, mLocationCallback, Looper.getMainLooper());
        // Seeds the strings from the last known fix, so they are filled before the first new
        // update.
        Location last = mLocationManager.getLastKnownLocation(mProvider);
        if (last != null) {
            mCurrentLocation = last;
        }
        updateLocationUI();
    }

    public static void updateLocationUI() {
        // With no fix yet, the strings keep their previous values, which start as null.
        if (mCurrentLocation != null) {
            mLatitude = String.valueOf(mCurrentLocation.getLatitude());
            mLongitute = String.valueOf(mCurrentLocation.getLongitude());
            // Records the time of this call in the default locale, not the time of the fix.
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        }
    }
}
