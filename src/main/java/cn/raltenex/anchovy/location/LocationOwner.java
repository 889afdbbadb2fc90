/*
 * Registers one listener with both the GPS and network providers. Each fix updates the bridge's
 * stored location, tagged 1 for GPS or 2 for any other provider, and triggers a broadcast that
 * carries no extras, so receivers must read the position from elsewhere.
 */
package cn.raltenex.anchovy.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import cn.raltenex.anchovy.apricot.Apricot;
import cn.raltenex.anchovy.apricot.TheApp1;

/**
 * Follows the device's location: each fix goes to the bridge and is announced with the broadcast
 * "<package>.CpsLite.gps.location".
 */
public class LocationOwner implements LocationListener {
	private final Context context;

	private LocationOwner(Context context) {
		this.context = context;
	}

	public static void start(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The listener holds the application context, so the location service keeps no activity
		// alive.
		LocationOwner owner = new LocationOwner(context.getApplicationContext());
		try {
			// Asks for updates every second with no minimum distance. If the GPS request throws
			// SecurityException, the network request is never made.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, owner);
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, owner);
		} catch (SecurityException e) {
			Log.w("LocationOwner", "no location permission");
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Apricot bridge = TheApp1.getBridge();
		if (bridge != null) {
			bridge.set3rdLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(),
					location.getBearing(), location.getSpeed(), LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 2);
		}
		// The broadcast goes out even when there is no bridge to take the fix.
		context.sendBroadcast(new Intent(context.getPackageName() + ".CpsLite.gps.location"));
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
