/*
 * Runs one device-location request to a single outcome. startLocate arms a 20-second timeout,
 * optionally shows a cancelable dialog and starts a LocationTracker. The first fix goes to
 * AddressResolver, then, with its address and city, to CoordResolver, whose result goes to
 * GeoResultListener. Every path shares the locating flag, so the first of cancel, timeout, tracker
 * stop or result wins and later ones are ignored. The static helpers create a fresh instance for
 * each request.
 */
package com.lorrazo.maps.objmap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.LocationHelper;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.maps.nmap.LocationTracker;

/**
 * Locates the device once: the first fix is resolved to an address and converted to the map's
 * coordinates, then the callback gets (x, y, address, city). Cancelling the progress dialog gives
 * onCanceled; no fix within 20 seconds, or locating that cannot start, gives onError.
 */
public class MapHost implements LocationTracker.LocationCallback {
    private static final long TIMEOUT_MS = 20000;
    public int locateMode;
    LocationHelper.LocationListener callback;
    private Activity activity;
    private LocationTracker tracker;
    private ProgressDialog progress;
    /**
     * True from startLocate until finishLocating; every path checks it.
     */
    private boolean locating;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> fail("定位超时，请稍后再试");

    public void startLocate(Activity activity, LocationHelper.LocationListener callback, boolean showProgress) {
        this.activity = activity;
        this.callback = callback;
        locating = true;
        if (showProgress) {
            progress = UserApp.createProgressDialog(activity);
            progress.setMessage("正在定位...");
            progress.setCancelable(true);
            progress.setOnCancelListener(dialog -> cancel());
            UserApp.showDialog(progress);
        }
        // The timeout is armed before the tracker starts, and tracker is assigned before start, so
        // a failure reported during start can still stop it.
        handler.postDelayed(timeout, TIMEOUT_MS);
        tracker = new LocationTracker(activity, this);
        tracker.start();
    }

    public static void requestLocation(Activity activity, LocationHelper.LocationListener callback) {
        new MapHost().startLocate(activity, callback, true);
    }

    /**
     * Maps LocationHelper.Listener's method names onto LocationListener, and always shows the
     * progress dialog.
     */
    public static void requestLocation(Activity activity, final LocationHelper.Listener listener) {
        requestLocation(activity, new LocationHelper.LocationListener() {
            public void onLocated(double x, double y, String address, String cityName) {
                listener.onLocated(x, y, address, cityName);
            }

            public void onCanceled() {
                listener.onCancelled();
            }

            public void onError(String msg) {
                listener.onFailed(msg);
            }
        });
    }

    /** Locates once without a progress dialog. */
    public static void bind(Activity activity, LocationHelper.LocationListener callback) {
        new MapHost().startLocate(activity, callback, false);
    }

    /**
     * Does not notify callback; cancel and fail do that after calling it.
     */
    void finishLocating() {
        locating = false;
        handler.removeCallbacks(timeout);
        tracker.stop();
        if (progress != null) {
            UserApp.dismissDialog(progress);
        }
    }

    private void cancel() {
        if (locating) {
            finishLocating();
            callback.onCanceled();
        }
    }

    private void fail(String msg) {
        if (locating) {
            finishLocating();
            callback.onError(msg);
        }
    }

    @Override
    public void onFirstLocation(final GeoPoint2 point) {
        if (!locating) {
            return;
        }
        // Once the first fix arrives, no timeout limits the address lookup or the conversion.
        handler.removeCallbacks(timeout);
        AddressResolver.resolve(activity, point.getX(), point.getY(), new AddressResolver.Callback() {
            public void onResult(String street, String address, String city) {
                // Checked again because the dialog may have been cancelled during the lookup.
                if (locating) {
                    new CoordResolver(activity, new GeoResultListener(MapHost.this, address, city)).resolve(point);
                }
            }

            public void onCancel() {
                cancel();
            }

            // An address failure does not fail the locate: it continues with an empty address and
            // a null city.
            public void onError(String message) {
                onResult(null, "", null);
            }
        });
    }

    @Override
    public void onLocationChanged(GeoPoint2 point) {
    }

    @Override
    public void onLocationStopped() {
        // The tracker stopping counts as a failure; once an outcome has been delivered, the flag
        // makes this do nothing.
        fail("无法获取当前位置");
    }
}
