/*
 * Converts loosely typed values from settings, URLs and JSON into ints, longs, doubles and
 * Strings, falling back to zero or null instead of failing where it can. The JSON helpers turn
 * org.json trees into ArrayMap and ArrayList structures and back, mapping JSONObject.NULL to null
 * and null to JSONObject.NULL, so a map written by mapToJson reads back through jsonToMap with
 * every key present.
 */
package com.lorrazo.ba.ct;

import com.lorrazo.ba.util.ArrayMap;
import com.lorrazo.ba.util.CtRuntimeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ValueConverter {

	public static final class IntConverter {
		/**
		 * Examples: a Double 7.9 gives 7, " 12 " gives 12, "12.7" gives 12 through the double
		 * fallback, and "abc" or null gives 0; "3e9" clamps to Integer.MAX_VALUE in the
		 * double-to-int cast.
		 */
		public static int toInt(Object o) {
			if (o instanceof Number) return ((Number) o).intValue();
			if (o == null) return 0;
			String s = o.toString().trim();
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				try {
					return (int) Double.parseDouble(s);
				} catch (NumberFormatException e2) {
					return 0;
				}
			}
		}
	}

	public static final class IntParser {
		public static int parse(Object o) { return IntConverter.toInt(o); }
	}

	public static final class NumberParser {
		public static int toInt(Object o) { return IntConverter.toInt(o); }
	}

	public static final class Numbers {
		public static int toInt(Object o) { return IntConverter.toInt(o); }
	}

	public static int toInt(Object o) { return IntConverter.toInt(o); }

	/** null or "" give 0; a String that is no number throws NumberFormatException. */
	public static double toDouble(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		if (o == null || o.toString().trim().length() == 0) return 0;
		return Double.parseDouble(o.toString().trim());
	}

	public static Long objToLong(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			// Only whole numbers parse: "12.5" and "abc" both give 0.
			return o == null ? 0L : Long.parseLong(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public static String toStr(Object o) {
		return o == null ? null : o.toString();
	}

	public static String asString(Object o) { return toStr(o); }

	public static String objToStr(Object o) { return toStr(o); }

	public static double round(double d) {
		// Rounds to two decimals, e.g. 3.14159 becomes 314.159, rounds to 314, then divides to
		// 3.14.
		return Math.round(d * 100) / 100.0;
	}

	/** A text that is no number gives "0". */
	public static String normalizeNumber(String s) {
		try {
			// Results use Java's double format, e.g. "7" gives "7.0"; null also gives "0" because
			// the NullPointerException is caught.
			return String.valueOf(Double.parseDouble(s.trim()));
		} catch (RuntimeException e) {
			return "0";
		}
	}

	public static String formatDate(Date d, String pattern) {
		// A new formatter per call keeps SimpleDateFormat state from being shared between threads,
		// and Locale.US keeps the digits ASCII on any device.
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}

	public static String getCurrentTimeStr() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getCurrentTime() { return getCurrentTimeStr(); }

	/** JSON text to a map of ArrayMaps (key order kept) and ArrayLists; unchecked CtRuntimeException on bad text. */
	public static Map<String, Object> jsonToMap(String json) {
		try {
			return (Map<String, Object>) fromJson(new JSONObject(json));
		} catch (JSONException e) {
			throw new CtRuntimeException("数据格式错误: " + e.getMessage());
		}
	}

	public static Map<String, Object> parseJson(String json) { return jsonToMap(json); }

	public static Map<String, Object> toMap(String json) { return jsonToMap(json); }

	/** A JSONObject or JSONArray (or value) to ArrayMap / ArrayList / plain value. */
	public static Object fromJson(Object o) {
		if (o instanceof JSONObject) {
			JSONObject jo = (JSONObject) o;
			ArrayMap<String, Object> m = new ArrayMap<String, Object>();
			for (Iterator<String> it = jo.keys(); it.hasNext();) {
				String k = it.next();
				m.put(k, fromJson(jo.opt(k)));
			}
			return m;
		}
		if (o instanceof JSONArray) {
			JSONArray ja = (JSONArray) o;
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < ja.length(); i++) l.add(fromJson(ja.opt(i)));
			return l;
		}
		// Strings, numbers and booleans pass through as org.json parsed them.
		return o == JSONObject.NULL ? null : o;
	}

	public static String mapToJson(Map m) {
		return toJson(m).toString();
	}

	public static String serialize(Map m) { return mapToJson(m); }

	private static Object toJson(Object o) {
		if (o instanceof Map) {
			JSONObject jo = new JSONObject();
			for (Object e : ((Map) o).entrySet()) {
				Map.Entry en = (Map.Entry) e;
				try {
					// put rejects values such as NaN or infinite doubles with JSONException, which
					// is rethrown unchecked.
					jo.put(String.valueOf(en.getKey()), toJson(en.getValue()));
				} catch (JSONException ex) {
					throw new CtRuntimeException(ex.getMessage());
				}
			}
			return jo;
		}
		if (o instanceof List) {
			JSONArray ja = new JSONArray();
			for (Object v : (List) o) ja.put(toJson(v));
			return ja;
		}
		// null becomes JSONObject.NULL so the key is still written.
		return o == null ? JSONObject.NULL : o;
	}
}
