/*
 * Geographic helpers: a flat-projection distance between two longitude/latitude points, and a
 * value formatter that falls back to a native call.
 */
package com.lorrazo.ba.util;

import com.lorrazo.ba.ct.BaJni;
import com.lorrazo.ba.ct.ValueConverter;

public final class GeoUtil {
    public static double EARTH_RADIUS = 6371229d;
	public static double distance(double longitude1, double latitude1,
			double longitude2, double latitude2) {

		// Projects both points around their mean longitude, scaling x by each point's own
		// cos(latitude). The result is in EARTH_RADIUS units; for example, (0,0) to (1,0) gives
		// about 111,199.
		double isomCenter = (longitude2 + longitude1) / 2d;
		double X = EARTH_RADIUS
				* (Math.cos(latitude1 * Math.PI / 180) * Math.PI / 180)
				* ((longitude1 - isomCenter < -180) ? longitude1 - isomCenter+360
						: longitude1 - isomCenter);
		double Y = EARTH_RADIUS * (latitude1 * Math.PI / 180);
		double MX = EARTH_RADIUS
				* (Math.cos(latitude2 * Math.PI / 180) * Math.PI / 180)
				* ((longitude2 - isomCenter < -180) ? longitude2 - isomCenter+360
						: longitude2 - isomCenter);
		double MY = EARTH_RADIUS * (latitude2 * Math.PI / 180);
		return Math.sqrt((MX - X) * (MX - X) + (MY - Y) * (MY - Y));

	}
	
	public static String formatValue(Object value) {
		try {
			if (ValueConverter.toDouble(value)!=0) return ValueConverter.toStr(value);
		} catch (NumberFormatException ex) {
		}
		// Nonzero numbers are returned as their string form, while zero and non-numeric values go
		// to BaJni with "3". Only NumberFormatException is caught.
		return BaJni.getBaJni().jniCall("3", ValueConverter.toStr(value));
	}
	
}
