/*
 * Connects Android location updates to native code. The constructor builds a Criteria, picks a
 * provider and caches the last known fix from it. From then on each new fix goes to native code
 * through NativeOnLocationChanged, and the cached fields keep the constructor's values. Nothing is
 * registered until SetEnabled(true) runs; before that the option setters only store their values.
 * Once enabled, each option change and each provider change removes the listener and registers it
 * again on the UI thread.
 */
package com.ea.blast;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

public class LocationManagerAndroid implements LocationListener {

    private static final boolean DEBUG_LOG_ENABLED = true;

    private boolean           mEnabled;
    /**
     * Both start at -1, so the first SetMinPeriodMs or SetMinDistance call with any non-negative
     * value counts as a change and reaches UpdateOptions.
     */
    private int               mMinPeriodMs  = -1;
    private int               mMinDistance  = -1;
    private String            mProvider;

    /**
     * MainActivity.instance is read while this object is built, so MainActivity.onCreate must have
     * set it first; otherwise the mLocationManager initializer below dereferences null.
     */
    private MainActivity      mMainActivity          = MainActivity.instance;
    /**
     * The same object is both registered and removed, so each removeUpdates call cancels exactly
     * the registration made by requestLocationUpdates.
     */
    private final LocationListener mLocationListener = this;
    private LocationManager   mLocationManager       = (LocationManager)mMainActivity.getSystemService(Context.LOCATION_SERVICE);

    Criteria                  mCriteria      = new Criteria();

    /**
     * These stay 0 when the provider has no last known location at construction time.
     */
    private double            mCachedLatitude;
    private double            mCachedLongitude;
    private float             mCachedAccuracy;

    /**
     * These are filled from native code when the class is initialised, so the native library must
     * already be loaded before this class is first used.
     */
    private static final int  kAccuracyLow    = NativeGetAccuracyLow();
    private static final int  kAccuracyMedium = NativeGetAccuracyMedium();
    private static final int  kAccuracyHigh   = NativeGetAccuracyHigh();

    LocationManagerAndroid() {

        mCriteria.setAltitudeRequired(false);
        mCriteria.setBearingRequired(false);
        mCriteria.setCostAllowed(false);

        SetProvider();

        final Location location = mLocationManager.getLastKnownLocation(mProvider);
        if (location != null) {
            mCachedLatitude = location.getLatitude();
            mCachedLongitude = location.getLongitude();
            mCachedAccuracy = location.getAccuracy();
        }

    }

    /**
     * This only assigns mProvider and never touches the registration. The provider callbacks
     * compare mProvider before and after the call and then register again themselves.
     */
    private void SetProvider() {

        // Use GPS when the network provider is off but GPS is on,
        // otherwise let the criteria pick the provider.
        if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
            mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mProvider = LocationManager.GPS_PROVIDER;
        }
        else {
            // An enabled one: a listener on a disabled provider gets onProviderDisabled at once,
            // which would pick it again. Any provider only when none is enabled.
            mProvider = mLocationManager.getBestProvider(mCriteria, true);
            if (mProvider == null) {
                mProvider = mLocationManager.getBestProvider(mCriteria, false);
            }
        }

    }

    public double GetCachedLatitude() {
        return mCachedLatitude;
    }

    public double GetCachedLongitude() {
        return mCachedLongitude;
    }

    public float GetCachedAccuracy() {
        return mCachedAccuracy;
    }

    /**
     * Any value other than the native high or medium code, including unknown values, maps to
     * ACCURACY_LOW. For example, kAccuracyMedium returns Criteria.ACCURACY_MEDIUM.
     */
    static public int StdToRawAccuracy(int winAccuracy) {

        if (winAccuracy == kAccuracyHigh) return Criteria.ACCURACY_HIGH;
        else if (winAccuracy == kAccuracyMedium) return Criteria.ACCURACY_MEDIUM;

        return Criteria.ACCURACY_LOW;

    }

    /**
     * Either coarse or fine permission is enough to return true.
     */
    public boolean IsAccessGranted() {

        PackageManager pm         = mMainActivity.getPackageManager();
        int            coarseperm = pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", mMainActivity.getPackageName());
        int            fineperm   = pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", mMainActivity.getPackageName());

        return (coarseperm == PackageManager.PERMISSION_GRANTED || fineperm == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Unlike the other setters, this always calls UpdateOptions, even when the value is unchanged.
     * It changes mCriteria only, so mProvider keeps its current value until SetProvider runs
     * again.
     */
    public void SetAccuracy(int accuracy) {

        final int stdAccuracy = StdToRawAccuracy(accuracy);
        mCriteria.setHorizontalAccuracy(stdAccuracy);

        UpdateOptions();

    }

    public void SetMinPeriodMs(final int minPeriodMs) {
        if (mMinPeriodMs != minPeriodMs) {
            mMinPeriodMs = minPeriodMs;
            UpdateOptions();
        }
    }

    public void SetMinDistance(final int minDistance) {
        if (mMinDistance != minDistance) {
            mMinDistance = minDistance;
            UpdateOptions();
        }
    }

    /**
     * The runnable reads mProvider and the two minimums when it runs, not when it is posted. It
     * removes the old registration before adding the new one, so the single listener is never
     * registered twice with different parameters.
     */
    private void UpdateOptions() {

        if (!mEnabled) return; // SetEnabled() hook up listener

        Runnable runnable = new Runnable() {
            public void run() {
                mLocationManager.removeUpdates(mLocationListener);
                mLocationManager.requestLocationUpdates(mProvider, mMinPeriodMs, mMinDistance, mLocationListener);
            }
        };
        mMainActivity.runOnUiThread(runnable);

    }

    /**
     * mEnabled changes at once on the caller's thread, but the registration changes later on the
     * UI thread. The captured final value makes each posted runnable apply its own request.
     */
    public void SetEnabled(final boolean enabled) {
        mEnabled = enabled;
        Runnable runnable = new Runnable() {
            public void run() {
                 if (enabled) {
                     mLocationManager.requestLocationUpdates(mProvider, mMinPeriodMs, mMinDistance, mLocationListener);
                 }
                 else {
                     mLocationManager.removeUpdates(mLocationListener);
                 }
            }
        };
        mMainActivity.runOnUiThread(runnable);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only native code gets the new fix; the cached getters keep returning the constructor's
        // values.
        NativeOnLocationChanged(location.getLatitude(), location.getLongitude(), location.getAccuracy());
    }

    @Override
    public void onProviderDisabled(String provider) {
        // If we were listening to the disabled provider
        if (TextUtils.equals(mProvider, provider)) {
            // Set provider again (probably new)
            SetProvider();
            // With none enabled the same one comes back: keep listening to it, to hear it return.
            if (!TextUtils.equals(provider, mProvider)) {
                // Stop
                mLocationManager.removeUpdates(mLocationListener);
                // Listen to new provider
                UpdateOptions();
            }
        }
    }

    /**
     * Any provider becoming enabled can change the choice. For example, if the network provider
     * turns on while GPS is in use, SetProvider takes its criteria branch and may pick a different
     * provider.
     */
    @Override
    public void onProviderEnabled(String provider) {
        // Check if provider changed
        String oldProvider = mProvider;
        SetProvider();
        if (!TextUtils.equals(oldProvider, mProvider)) {
            mLocationManager.removeUpdates(mLocationListener);
            UpdateOptions();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Dont care
    }

    /**
     * These are implemented in native code; calls fail if the library is not loaded.
     */
    public static native int NativeGetAccuracyLow();
    public static native int NativeGetAccuracyHigh();
    public static native int NativeGetAccuracyMedium();
    public static native void NativeOnLocationChanged(double latitude, double longitude, float accuracy);
}
