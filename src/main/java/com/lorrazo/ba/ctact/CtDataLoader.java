/*
 * Base of the data loaders. Subclasses supply getDataUrl and may override fetchData or
 * parseJsonData. Callers set the fields or call initLoaderParams, then setCtDataEvt, then
 * loadData. loadData shows an optional cancelable progress dialog and runs fetchData on
 * AsyncTask's thread pool. It then posts the result, either this or a Throwable, back to the UI
 * thread, where doCtResultProcess dispatches it. A token per load makes only the latest load
 * report, and a canceled load never reports. With dontUseAsyncTask set, everything runs on the
 * calling thread instead.
 */
package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads one request of the app's server on a worker thread: doGetCtNetJsonData, then parseJsonData into dataMap;
 * doCtResultProcess then runs on the UI thread for every outcome and calls the OnCtDataEvent. Answers are cached
 * per request for cacheExpireTm ms (0: no cache).
 */
public abstract class CtDataLoader {

	public interface OnCtDataEvent {
		void onDataLoaded(CtDataLoader loader);

		void onDataError(String msg);

		void onDataCanceled();

		void afterFetchData();
	}

	/** The progress dialog of the loader that shows one now. */
	public static ProgressDialog progressShown;

	public boolean showProgress = true;
	/** The progress text; null shows no progress dialog. */
	public String loadingMessage = "正在加载数据...";
	public String extraParams = "";
	/**
	 * Milliseconds. A value of 0 or less turns off the cache, and the Cv and Cvt loaders then make
	 * every request URL unique.
	 */
	public long cacheExpireTm = 0;
	public boolean dontUseAsyncTask = false;
	public Map<String, Object> dataMap;
	protected Context theCtx;
	protected volatile String queryingUrl;
	protected Map<String, Object> postParams;
	protected OnCtDataEvent ctDataEvt;
	protected String cacheName = "ctsys_cv";
	protected String idParamName;
	/**
	 * Identifies the newest async load; null when no load is pending or the load was canceled.
	 */
	private Object loadToken;
	private ProgressDialog progress;

	public void init(Context ctx, int id) {
		theCtx = ctx;
	}

	public void setCtDataEvt(OnCtDataEvent evt) {
		ctDataEvt = evt;
	}

	public abstract String getDataUrl();

	protected int getCacheType() {
		return 0;
	}

	/** Sets extraParams, cacheExpireTm (ms, or MINUTE/HOUR/DAY/WEEK) and showProgress when m has them, then init. */
	public void initLoaderParams(Context ctx, Map<String, String> m) {
		if (m.get("extraParams") != null) extraParams = m.get("extraParams");
		String tm = m.get("cacheExpireTm");
		if (tm != null) {
			String[] units = { "MINUTE", "HOUR", "DAY", "WEEK" };
			long[] ms = { 60000L, 3600000L, 86400000L, 604800000L };
			// Any other text goes through ValueConverter.objToLong, and a unit name in any case,
			// such as "hour", then replaces that result with 3600000 ms.
			cacheExpireTm = ValueConverter.objToLong(tm);
			for (int i = 0; i < units.length; i++) if (units[i].equalsIgnoreCase(tm)) cacheExpireTm = ms[i];
		}
		// Only the exact strings "0" and "false" turn progress off; "False" or "no" leave it on.
		if (m.get("showProgress") != null) showProgress = !"0".equals(m.get("showProgress")) && !"false".equals(m.get("showProgress"));
		// init comes last, with the id read under idParamName (cvId or cvtId in the subclasses).
		init(ctx, ValueConverter.toInt(m.get(idParamName)));
	}

	/** The parameters that extraParams sets: addparam=NAME:VALUE and addparam_NAME=VALUE, by NAME. */
	public static Map<String, String> parseAddParams(String extraParams) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (extraParams == null) return m;
		for (String p : extraParams.split("&")) {
			// Both prefixes are 9 characters long, so substring(9, sep) gives the name in either
			// form: "addparam=WMCV_ENNAME:order" gives WMCV_ENNAME=order, and "addparam_city=sh"
			// gives city=sh. An "addparam=" part without ':' has sep -1 and is skipped. A later
			// part with the same name replaces an earlier one, and values are decoded only after
			// the split on "&".
			int sep = p.startsWith("addparam=") ? p.indexOf(':') : p.startsWith("addparam_") ? p.indexOf('=') : -1;
			if (sep > 0) m.put(p.substring(9, sep), UrlUtil.decode(p.substring(sep + 1)));
		}
		return m;
	}

	/** extraParams with ${GPARAM[..]} expanded, starting with "&" (empty when there are none). */
	protected String getExtraParams() {
		String s = AppUrlManager.expandGParams(extraParams == null ? "" : extraParams.trim());
		// "a=1" becomes "&a=1", while "&a=1" and the empty string stay as they are, so the result
		// can be appended straight to a URL.
		return s.length() == 0 || s.startsWith("&") ? s : "&" + s;
	}

	public JSONObject doGetCtNetJsonData() {
		// Kept so cancelDataLoading can cancel this request by its URL.
		queryingUrl = getDataUrl();
		return UrlUtil.getJsonData(cacheName, getCacheType(), queryingUrl, postParams, theCtx, cacheExpireTm, 1);
	}

	public void parseJsonData(JSONObject jRoot) throws JSONException {
		dataMap = (Map<String, Object>) ValueConverter.fromJson(jRoot);
	}

	/** The worker's job; its result goes to doCtResultProcess. */
	protected Object fetchData() throws Exception {
		JSONObject jo = doGetCtNetJsonData();
		if (jo == null) throw new CtRuntimeException("没有获取到数据");
		parseJsonData(jo);
		return this;
	}

	/** Fills dataMap from an unexpired cached answer, without callbacks; false when there is none. */
	public boolean tryLoadFromCache() {
		// Without a positive expiry there is no cache to read, and the Cv and Cvt URLs would carry
		// a fresh tk in any case.
		if (cacheExpireTm <= 0) return false;
		JSONObject jo = UrlUtil.loadFromCache(cacheName, getCacheType(), getDataUrl(), cacheExpireTm);
		try {
			if (jo == null) return false;
			parseJsonData(jo);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void loadData() {
		if (dontUseAsyncTask) {
			doCtResultProcess(runFetch());
			return;
		}
		// A dialog left from an earlier load is dismissed before the new one is shown.
		if (progress != null) UserApp.dismissDialog(progress);
		progress = null;
		// Each call makes a fresh token. When the worker finishes, its result is dropped unless
		// this token is still current. So of several overlapping loads only the last one reports,
		// and a canceled load, whose token was cleared, never does.
		final Object token = new Object();
		loadToken = token;
		// The dialog needs an Activity context; with any other Context the load runs without a
		// dialog.
		if (showProgress && loadingMessage != null && theCtx instanceof Activity) {
			progress = UserApp.createProgressDialog(theCtx);
			progress.setMessage(loadingMessage);
			progress.setCancelable(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancelDataLoading();
				}
			});
			progressShown = progress;
			UserApp.showDialog(progress);
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				final Object result = runFetch();
				UserApp.runOnUi(new Runnable() {
					public void run() {
						if (loadToken != token) return;
						loadToken = null;
						doCtResultProcess(result);
					}
				});
			}
		});
	}

	/**
	 * Every Throwable is caught and becomes the result, so the worker never throws.
	 */
	private Object runFetch() {
		try {
			return fetchData();
		} catch (Throwable t) {
			return t;
		}
	}

	/** Stops the running load, which then reports onDataCanceled. */
	public void cancelDataLoading() {
		// There is nothing to cancel when no async load is pending or the synchronous path was
		// used.
		if (loadToken == null) return;
		loadToken = null;
		UrlUtil.cancelRequest(queryingUrl);
		// The cancel result is posted rather than run now; by the time the worker's own result
		// arrives it is ignored, because loadToken is null.
		UserApp.runOnUi(new Runnable() {
			public void run() {
				doCtResultProcess(new CtRuntimeCancelException("操作已取消"));
			}
		});
	}

	/** Hides the progress and calls onDataCanceled, onDataError or afterFetchData and onDataLoaded. */
	public void doCtResultProcess(Object ctResult) {
		// Runs for every outcome, so the dialog is hidden even when no listener is set.
		if (progress != null) {
			UserApp.dismissDialog(progress);
			if (progressShown == progress) progressShown = null;
			progress = null;
		}
		if (ctDataEvt == null) return;
		// Checked before the general Throwable case so a cancel is not reported as an error.
		if (ctResult instanceof CtRuntimeCancelException) {
			ctDataEvt.onDataCanceled();
		} else if (ctResult instanceof Throwable) {
			Throwable t = (Throwable) ctResult;
			// Falls back to toString when the exception has no message.
			ctDataEvt.onDataError(t.getMessage() != null ? t.getMessage() : t.toString());
		} else {
			// afterFetchData always runs before onDataLoaded.
			ctDataEvt.afterFetchData();
			ctDataEvt.onDataLoaded(this);
		}
	}
}
