/*
 * Loader for a list, chosen by cvtId. getDataUrl requests it, the answers are cached under
 * ctsys_cvt apart from single records, and the accessors read the DataBand_CvtList rows out of
 * dataMap.
 */
package com.lorrazo.ba.ctact;

import android.content.Context;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Loads a row list of the server (cvtId and extraParams); the rows are the answer's DataBand_CvtList. */
public class CvtDataLoader extends CtDataLoader {
	public int cvtId;

	public CvtDataLoader() {
		idParamName = "cvtId";
		cacheName = "ctsys_cvt";
	}

	@Override
	public void init(Context ctx, int id) {
		super.init(ctx, id);
		cvtId = id;
	}

	@Override
	public String getDataUrl() {
		String url = UserApp.getServerUrl() + "ct/utf8cvt.nx?&cvtId=" + cvtId + getExtraParams();
		// Without a cache, tk makes each request URL distinct.
		return cacheExpireTm <= 0 ? url + "&tk=" + System.currentTimeMillis() : url;
	}

	/** The rows; empty, never null. */
	public List<Map<String, Object>> getCurrentDataList() {
		Object o = dataMap == null ? null : dataMap.get("DataBand_CvtList");
		// Returns the list held in dataMap itself; when there is no data or no list, it returns a
		// new empty list.
		return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<Map<String, Object>>();
	}

	/** The rows with String values; empty, never null. */
	public List<Map<String, String>> getCurrentDataListSS() {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, Object> row : getCurrentDataList()) {
			// Each row is copied into a new map of ValueConverter.toStr values, so dataMap is left
			// unchanged.
			Map<String, String> m = new com.lorrazo.ba.util.ArrayMap<String, String>();
			for (Map.Entry<String, Object> e : row.entrySet()) m.put(e.getKey(), ValueConverter.toStr(e.getValue()));
			l.add(m);
		}
		return l;
	}

	public static void removeCacheOfCvtId(int cvtId) {
		UrlUtil.removeCache("cvtId", cvtId);
	}
}
