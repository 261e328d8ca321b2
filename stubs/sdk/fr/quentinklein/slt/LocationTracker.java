package fr.quentinklein.slt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Smart Location Tracker library (fr.quentinklein.slt; no registry here serves
 * it): listens to the device's enabled GPS and network providers through LocationManager, hands
 * each fix to onLocationFound, and calls onTimeout when no fix came within 10 s. The caller checks
 * the location permission first.
 */
public abstract class LocationTracker implements LocationListener {
    static final long TIMEOUT_MS = 10_000;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::onTimeout;

    public LocationTracker(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public abstract void onLocationFound(Location location);

    public abstract void onTimeout();

    @SuppressLint("MissingPermission")
    public void startListening() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
        }
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    public void stopListening() {
        manager.removeUpdates(this);
        handler.removeCallbacks(timeout);
    }

    @Override
    public void onLocationChanged(Location location) {
        handler.removeCallbacks(timeout);
        onLocationFound(location);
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
