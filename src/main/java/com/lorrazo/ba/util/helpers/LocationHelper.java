/*
 * Declares the callback interfaces through which location results, cancellation and errors are
 * delivered.
 */
package com.lorrazo.ba.util.helpers;

/** The location callbacks (x = longitude, y = latitude, in degrees); the location work is the map host's. */
public final class LocationHelper {

	public interface LocationListener {
		void onLocated(double x, double y, String address, String cityName);

		void onCanceled();

		void onError(String msg);
	}

	public interface LocationCallback extends LocationListener {
	}

	/**
	 * Same three callbacks under other names (onCancelled, onFailed), so an implementation of
	 * LocationListener does not satisfy this interface.
	 */
	public interface Listener {
		void onLocated(double x, double y, String address, String cityName);

		void onCancelled();

		void onFailed(String msg);
	}
}
