/*
 * start registers the tracker with every enabled provider except the passive one, on the handler's
 * looper. It then posts the newest last-known fix through the same path as live fixes. started
 * marks an active session and gates both start and fix delivery, while located splits the first
 * fix of each session from later ones. stop unregisters and reports the stop directly on the
 * calling thread.
 */
package com.lorrazo.maps.nmap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Follows the device's position through Android's LocationManager (its GPS and network providers)
 * and reports, on the main thread (or setLooper's), the first fix, each later one, and the stop. The stop is also
 * reported when locating cannot start (no provider enabled, no permission). start() may be called
 * from any thread.
 */
public class LocationTracker implements LocationListener {
    public interface LocationCallback {
        void onFirstLocation(GeoPoint2 point);

        void onLocationChanged(GeoPoint2 point);

        void onLocationStopped();
    }

    private final LocationManager manager;
    private final LocationCallback callback;
    /**
     * setLooper replaces this handler; start uses its looper both for the provider updates and for
     * the posted callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile because start and stop may run on another thread than the one receiving fixes.
     */
    private volatile boolean started;
    private boolean located;

    public LocationTracker(Context context, LocationCallback callback) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    /** Reports on the given looper's thread instead of the main thread; call before start(). */
    public void setLooper(Looper looper) {
        handler = new Handler(looper);
    }

    public void start() {
        if (started) {
            return;
        }
        // Reset for each session so the first fix after every start is reported as the first.
        located = false;
        Location last = null;
        try {
            for (String provider : manager.getProviders(true)) {
                // The passive provider only relays fixes that other clients request, so it is
                // skipped.
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                // Asks for updates at most every 1000 ms, with no minimum distance between them.
                manager.requestLocationUpdates(provider, 1000, 0, this, handler.getLooper());
                // Becomes true at the first provider that registers, so one working provider is
                // enough.
                started = true;
                Location l = manager.getLastKnownLocation(provider);
                // Keeps the newest of the providers' cached fixes by timestamp.
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
            // Without permission, any providers already registered are dropped and the session
            // counts as not started.
            manager.removeUpdates(this);
            started = false;
        }
        if (!started) {
            handler.post(callback::onLocationStopped);
        } else if (last != null) {
            final Location fix = last;
            // The cached fix goes through onLocationChanged, so it counts as the first fix and is
            // dropped if stop() ran before the post.
            handler.post(() -> onLocationChanged(fix));
        }
    }

    public void stop() {
        manager.removeUpdates(this);
        // Reports the stop once per session; a second stop only unregisters again.
        if (started) {
            started = false;
            callback.onLocationStopped();
        }
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Drops fixes that arrive after stop().
        if (!started) {
            return;
        }
        GeoPoint2 point = new GeoPoint2(location.getLongitude(), location.getLatitude());
        if (!located) {
            located = true;
            callback.onFirstLocation(point);
        } else {
            callback.onLocationChanged(point);
        }
    }
}
