/*
 * Keeps one shared instance whose jniCall returns arg unchanged for op "3" and null for every
 * other op, null included.
 */
package com.lorrazo.ba.ct;

/** Stand-in for the app's native helper library (no native code ships): op "3" returns its argument. */
public final class BaJni {
	private static final BaJni instance = new BaJni();

	public static BaJni getBaJni() {
		return instance;
	}

	public String jniCall(String op, String arg) {
		return "3".equals(op) ? arg : null;
	}
}
