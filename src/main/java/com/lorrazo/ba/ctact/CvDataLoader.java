/*
 * Loader for one record, chosen by cvId and itemId. initLoaderParams sets both from the extras and
 * copies the extras and addparams into paraMap. getDataUrl builds the request from these values,
 * and getCacheType caches the login record's answers per user.
 */
package com.lorrazo.ba.ctact;

import android.content.Context;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;

import java.util.HashMap;
import java.util.Map;

/** Loads one record of the server: cvId, itemId and extraParams; the answer object is dataMap. */
public class CvDataLoader extends CtDataLoader {
	public int cvId;
	public int itemId = 0;
	/** The loader parameters, and PARAM_NAME for every addparam of extraParams. */
	public Map<String, Object> paraMap = new HashMap<String, Object>();

	public CvDataLoader() {
		idParamName = "cvId";
	}

	@Override
	public void init(Context ctx, int id) {
		super.init(ctx, id);
		cvId = id;
	}

	public Map<String, Object> getCurrentDataMap() {
		return dataMap;
	}

	public void loadData(int itemId) {
		this.itemId = itemId;
		loadData();
	}

	/** 1: the answer belongs to the user (the login record), 0: shared. */
	protected int getCvCacheType(int cvId) {
		return cvId == UserApp.loginCvId ? 1 : 0;
	}

	@Override
	protected int getCacheType() {
		return getCvCacheType(cvId);
	}

	@Override
	public String getDataUrl() {
		String ep = getExtraParams();
		String url = UserApp.getServerUrl() + UserApp.cvUrlPath + "&cvId=" + cvId + "&itemId=" + itemId + ep;
		// The verify code is computed over the URL built so far, before tk is appended.
		if (ep.contains("needVerifyCode=1")) url += "&verifyCode=" + UrlUtil.getVerifyCode(url);
		// tk makes every uncached URL distinct: cvId 12, itemId 3, no extras and no cache give
		// ...&cvId=12&itemId=3&tk=<current ms>.
		if (cacheExpireTm <= 0) url += "&tk=" + System.currentTimeMillis();
		return url;
	}

	@Override
	public void initLoaderParams(Context ctx, Map<String, String> m) {
		super.initLoaderParams(ctx, m);
		// Read after the super call, which has already set cvId through init.
		if (m.get("itemId") != null) itemId = ValueConverter.toInt(m.get("itemId"));
		paraMap.putAll(m);
		// addparam_city=sh in extraParams adds PARAM_city=sh.
		for (Map.Entry<String, String> e : parseAddParams(AppUrlManager.expandGParams(extraParams)).entrySet())
			paraMap.put("PARAM_" + e.getKey(), e.getValue());
	}

	public static void removeCacheOfCvId(int cvId) {
		UrlUtil.removeCache("cvId", cvId);
	}
}
