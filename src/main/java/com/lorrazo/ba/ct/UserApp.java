package com.lorrazo.ba.ct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.raltenex.anchovy.apricot.TheApp1;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.ba.login.LoginDataLoader;
import com.lorrazo.ba.util.ArrayMap;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.LibHolder;
import com.lorrazo.bus.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: one settings store (settings and config, persisted), one session map, the user info map
 * (persisted), the current city, the server host, messages and dialogs (always on the UI thread), URL navigation,
 * the sqldb:// store and the lib loaders' hooks.
 */
public class UserApp extends TheApp1 implements Application.ActivityLifecycleCallbacks {
	/**
	 * Set first thing in onCreate; every static helper here dereferences it, so none of them may
	 * be called before the application is created.
	 */
	private static UserApp instance;
	public static String backupServers = "";
	public static String cvUrlPath = "ct/utf8cv.nx?";
	public static int loginCvId = 710000;
	private static boolean serverFixed = false;

	/**
	 * Filled once in onCreate in resource-array order; every hook below and AppUrlManager.gotoURL
	 * walk it in that order.
	 */
	public final List<AppLibLoader> libLoaders = new ArrayList<AppLibLoader>();
	/**
	 * Session values, lost when the process ends; getSetting also falls back to String entries
	 * stored here.
	 */
	private final Map<String, Object> globalMap = new HashMap<String, Object>();
	/**
	 * Restored from the USERINFO setting at startup; changes persist only when saveUserInfo is
	 * called, and clearUserInfo alone leaves the stored copy in place.
	 */
	private final Map<String, Object> userInfo = new HashMap<String, Object>();
	/**
	 * Parsed from app_setting_defaults entries of the form key=value, split at the first '=', so
	 * "A=b=c" gives key A and value b=c.
	 */
	private final Map<String, String> settingDefaults = new HashMap<String, String>();
	/**
	 * Live activities in creation order; when the current one is destroyed, the last of these
	 * becomes current.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	private SharedPreferences prefs;
	private Handler uiHandler;
	private SQLiteDatabase db;
	/**
	 * The activity most recently started or resumed, used as the fallback for dialogs and the
	 * login redirect; it may already be paused.
	 */
	private Activity currentActivity;
	/**
	 * Set on resume and cleared on pause of the same activity, so lib loaders get one resume and
	 * one pause per visit even when the aliases below repeat a call.
	 */
	private Activity resumedActivity;
	private String cityCode;
	private String cityName;

	@Override
	public void onCreate() {
		super.onCreate();
		// instance and uiHandler must exist before the lib loaders run, because their hooks may
		// call the static helpers.
		instance = this;
		uiHandler = new Handler(Looper.getMainLooper());
		// prefs and settingDefaults must be ready before any getSetting call, including the city
		// lookups just below.
		prefs = getSharedPreferences("app_settings", MODE_PRIVATE);
		for (String s : getResources().getStringArray(R.array.app_setting_defaults)) {
			int i = s.indexOf('=');
			settingDefaults.put(s.substring(0, i), s.substring(i + 1));
		}
		String ui = prefs.getString("USERINFO", null);
		if (ui != null) userInfo.putAll(ValueConverter.jsonToMap(ui));
		// The city comes from the saved setting, then the defaults array, then the string
		// resources.
		cityCode = getSetting("CUR_CITY_CODE", getString(R.string.default_city_code));
		cityName = getSetting("CUR_CITY_NAME", getString(R.string.default_city_name));
		registerActivityLifecycleCallbacks(this);
		// A loader whose class is missing or fails to construct is logged and skipped, so one bad
		// entry does not stop startup.
		for (String name : getResources().getStringArray(R.array.app_lib_loaders)) {
			try {
				libLoaders.add((AppLibLoader) Class.forName(name).newInstance());
			} catch (Throwable e) {
				log("lib loader " + name + " not loaded: " + e);
			}
		}
		// Every loader finishes onAppInit before any of them receives onAppStart.
		for (AppLibLoader l : libLoaders) l.onAppInit();
		for (AppLibLoader l : libLoaders) l.onAppStart();
		// With the SAVEPWD flag at "1" and a stored user name, LoginDataLoader.load is started
		// again at launch.
		if ("1".equals(getUserValue("SAVEPWD")) && getUserName().length() > 0) LoginDataLoader.load(null);
	}

	public static UserApp getInstance() { return instance; }

	public static UserApp getApp() { return instance; }

	// ---- server and app identity

	public static String getServerHost() {
		// A SERVER_HOST stored by setServerHost wins over the defaults array and the server_host
		// string resource.
		return instance.getSetting("SERVER_HOST", instance.getString(R.string.server_host));
	}

	public static void setServerHost(String host) {
		instance.putSetting("SERVER_HOST", host);
	}

	public static boolean isServerFixed() { return serverFixed; }

	/** "http://host[:port]/" */
	public static String getServerUrl() {
		return "http://" + getServerHost() + "/";
	}

	public static String getBaseUrl() { return getServerUrl(); }

	/** The bus gateway; callers append "&type=N&...". */
	public static String getServiceUrl() {
		return getServerUrl() + "bus/gateway.nx?dataType=json";
	}

	public static String getApiUrl() { return getServiceUrl(); }

	public static String getAppType() { return instance.getString(R.string.app_type); }

	public static String getAppId() { return instance.getString(R.string.app_id); }

	public static String getCurVersion() { return instance.getString(R.string.app_version); }

	public static String getMarket() { return instance.getString(R.string.app_pub_mode); }

	public static String buildItemUrl(String shareKey) {
		// The key is URL-encoded so characters such as & or = cannot break the query.
		return getServerUrl() + "share.nx?key=" + UrlUtil.urlEncode(shareKey);
	}

	public static String formatShareText(String text) {
		String msg = instance.getSetting("APP_SETTINGS.APP_SHARE_MSG", "");
		return msg.length() == 0 ? text : text + "\n" + msg;
	}

	public String getAppDeviceId() {
		// ANDROID_ID may be null, and "0" is returned then; a real id is URL-encoded for use in
		// query strings.
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "0" : UrlUtil.urlEncode(id);
	}

	public String getDeviceInfo() {
		return Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	// ---- settings and config: one persistent store

	/** The stored value, else the default from app_setting_defaults, else a String session value, else def. */
	public String getSetting(String key, String def) {
		// Example of the precedence: for a key that was never stored and has no default, a session
		// String under the same key is returned; a non-String session value is ignored and def is
		// used.
		String v = prefs.getString(key, settingDefaults.get(key));
		if (v == null && globalMap.get(key) instanceof String) v = (String) globalMap.get(key);
		return v == null ? def : v;
	}

	public String getSetting(String key) { return getSetting(key, null); }

	public String getSettingValue(String key) { return getSetting(key, null); }

	public String getStoredValue(String key, String def) { return getSetting(key, def); }

	public String getConfig(String key) { return getSetting(key, null); }

	public String getConfig(String key, String def) { return getSetting(key, def); }

	public String getConfigValue(String key) { return getSetting(key, null); }

	public String getConfigValue(String key, String def) { return getSetting(key, def); }

	public String getConfigOrDefault(String key, String def) { return getSetting(key, def); }

	/**
	 * A null value removes the stored key, since SharedPreferences treats putString with null as
	 * remove, so getSetting falls back to the default again.
	 */
	public void putSetting(String key, String value) {
		// apply() writes to disk in the background, but the in-memory prefs hold the value at
		// once, so a following getSetting sees it.
		prefs.edit().putString(key, value).apply();
	}

	public void setSetting(String key, String value) { putSetting(key, value); }

	public void setStoredValue(String key, String value) { putSetting(key, value); }

	public void setConfig(String key, Object value) { putSetting(key, ValueConverter.toStr(value)); }

	public void setConfigValue(String key, String value) { putSetting(key, value); }

	public void setValue(String key, Object value) { putSetting(key, ValueConverter.toStr(value)); }

	/** sqldb:// keys are store queries, other keys settings. */
	public Object getValue(String key) {
		return key.startsWith("sqldb://") ? getUrlData(key) : getSetting(key);
	}

	// ---- session: one in-memory map

	public Map<String, Object> getGlobalMap() { return globalMap; }

	/**
	 * Overwrites any earlier value for the key; a String stored here also answers getSetting when
	 * no setting or default exists.
	 */
	public void putData(String key, Object value) { globalMap.put(key, value); }

	public void putSharedObject(String key, Object value) { putData(key, value); }

	public void putSessionValue(String key, Object value) { putData(key, value); }

	public void putObject(String key, Object value) { putData(key, value); }

	public void setData(String key, Object value) { putData(key, value); }

	public Object getData(String key) { return globalMap.get(key); }

	public Object getSessionValue(String key) { return getData(key); }

	public Object getObject(String key) { return getData(key); }

	public void removeData(String key) { globalMap.remove(key); }

	public void removeSessionValue(String key) { removeData(key); }

	public String getLastMapPosition() { return getSetting("LAST_MAP_POSITION"); }

	public void setLastMapPosition(String pos) { putSetting("LAST_MAP_POSITION", pos); }

	/** The device's last fix as "lon,lat" in degrees, or null. */
	public String getUserLocation() {
		// Providers are tried in the order LocationManager lists the enabled ones, and the first
		// with a cached fix wins; no new fix is requested.
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			for (String p : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null) return l.getLongitude() + "," + l.getLatitude();
			}
		} catch (SecurityException e) {
			log(e.toString());
		}
		return null;
	}

	// ---- user

	public Map<String, Object> getUserInfo() { return userInfo; }

	/**
	 * null when the key is missing; any other value comes back as its toString.
	 */
	public String getUserValue(String key) { return ValueConverter.toStr(userInfo.get(key)); }

	public void saveUserInfo() {
		// Written as JSON and read back by onCreate through jsonToMap, so nested maps and lists
		// survive but values return as the JSON types.
		putSetting("USERINFO", ValueConverter.mapToJson(userInfo));
	}

	public void clearUserInfo() { userInfo.clear(); }

	public void setLoggedIn(boolean b) { userInfo.put("LOGGEDIN", b ? "1" : "0"); }

	/**
	 * Only the String "1" counts, which is what setLoggedIn writes and what JSON restores.
	 */
	public boolean isLoggedIn() { return "1".equals(userInfo.get("LOGGEDIN")); }

	public String getUserName() {
		String s = getUserValue("USERNAME");
		return s == null ? "" : s;
	}

	public String getAppUserId() {
		String s = getUserValue("USERID");
		// Falls back to the user name, which is "" when none is stored.
		return s == null ? getUserName() : s;
	}

	public String getUserCode() {
		String s = getUserValue("USERCODE");
		return s == null ? getUserName() : s;
	}

	public void saveUserData(String key, Object value) {
		// Keys are scoped per user, e.g. user id 42 and key fav give USERDATA.42.fav, so accounts
		// on one device keep separate values.
		putSetting("USERDATA." + getAppUserId() + "." + key, ValueConverter.toStr(value));
	}

	public Object loadUserData(String key) { return getSetting("USERDATA." + getAppUserId() + "." + key); }

	/** Tells the lib loaders, then opens the URL that waited for a login (checkLogin=1). */
	public void notifyLoginChanged() {
		boolean in = isLoggedIn();
		for (AppLibLoader l : libLoaders) {
			if (in) l.afterUserLogin();
			else l.afterUserLogout();
		}
		String url = AppUrlManager.pendingLoginUrl;
		// The pending URL is cleared only on login, so after a logout it stays for the next login.
		if (in) AppUrlManager.pendingLoginUrl = null;
		// Without a current activity the application context is used; AppUrlManager.startActivity
		// adds FLAG_ACTIVITY_NEW_TASK for such a context.
		if (in && url != null) AppUrlManager.gotoURL(currentActivity != null ? currentActivity : this, null, url);
	}

	// ---- city

	/** A row with CITY_CODE and NAME, e.g. from the city list. */
	public void setCurrentCity(Map<String, String> city) {
		// Fields and settings change together; a row without these keys stores null, which removes
		// the saved setting.
		cityCode = city.get("CITY_CODE");
		cityName = city.get("NAME");
		putSetting("CUR_CITY_CODE", cityCode);
		putSetting("CUR_CITY_NAME", cityName);
	}

	/** The same String instance until the city changes. */
	public String getCityCode() { return cityCode; }

	public String getCity() { return getCityCode(); }

	public String getCityName() { return cityName; }

	public String getCityDisplayName() { return getCityName(); }

	public String getCityTitle() { return getCityName(); }

	public String getCurrentCityName() { return getCityName(); }

	public String getQueryCityName() { return getCityName(); }

	public String getCurrentCity() { return getCityName(); }

	public String getAppTitle() { return getCityName(); }

	// ---- sqldb:// store on the app's SQLite database

	public synchronized SQLiteDatabase getDatabase() {
		// Opened on first use and kept open; synchronized so concurrent first calls cannot open it
		// twice.
		if (db == null) db = openOrCreateDatabase("app_data.db", MODE_PRIVATE, null);
		return db;
	}

	/**
	 * sqldb://TABLE/OP?COLUMN=VALUE&...: list (rows matching every COLUMN=VALUE, newest first, Limit=N),
	 * getobj (the first such row, SelectFields=a,b, or null), save (insert or replace a row; the table and its
	 * columns are made as needed), delete (the matching rows), clear (all rows; droptable=YES drops the table).
	 * Values always go in as parameters.
	 */
	public Object getUrlData(String url) {
		String path = url.substring("sqldb://".length());
		int q = path.indexOf('?');
		String[] parts = (q < 0 ? path : path.substring(0, q)).split("/");
		// Table and column names cannot be bound as parameters, so they must match
		// [A-Za-z_][A-Za-z0-9_]*; a bad name throws CtRuntimeException, which the SQLiteException
		// handler below does not catch.
		String table = checkName(parts[0]);
		String op = parts.length > 1 ? parts[1] : "";
		Map<String, String> p = UrlUtil.getUrlParams(url);
		// The control keys are removed first so that only column filters remain in p.
		String limit = p.remove("Limit");
		String fields = p.remove("SelectFields");
		boolean drop = "YES".equals(p.remove("droptable"));
		SQLiteDatabase d = getDatabase();
		String where = "";
		// The WHERE clause and args both follow the same map's iteration order, which keeps each ?
		// lined up with its value.
		for (String k : p.keySet()) where += (where.length() == 0 ? " WHERE \"" : " AND \"") + checkName(k) + "\"=?";
		String[] args = p.values().toArray(new String[0]);
		try {
			if ("save".equals(op)) {
				// Every table gets a text id primary key, so saving a row with an existing id
				// replaces it through CONFLICT_REPLACE.
				d.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (\"id\" TEXT PRIMARY KEY)");
				List<String> cols = columns(d, table);
				ContentValues cv = new ContentValues();
				for (Map.Entry<String, String> e : p.entrySet()) {
					// Unknown columns are added as TEXT, and every value is stored as text.
					if (!cols.contains(e.getKey())) d.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + e.getKey() + "\" TEXT");
					cv.put(e.getKey(), e.getValue());
				}
				// insertWithOnConflict returns -1 on failure, which gives false.
				return d.insertWithOnConflict("\"" + table + "\"", null, cv, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
			}
			if ("clear".equals(op)) {
				// Without droptable=YES only the rows go; the table and its added columns remain.
				d.execSQL(drop ? "DROP TABLE IF EXISTS \"" + table + "\"" : "DELETE FROM \"" + table + "\"");
				return Boolean.TRUE;
			}
			if ("delete".equals(op)) {
				// With no filters the WHERE clause is empty and every row is deleted.
				d.execSQL("DELETE FROM \"" + table + "\"" + where, args);
				return Boolean.TRUE;
			}
			String sel = "";
			// Columns are named explicitly; SelectFields names are trimmed and checked like every
			// other name.
			for (String f : fields != null ? Arrays.asList(fields.split(",")) : columns(d, table))
				sel += (sel.length() == 0 ? "\"" : ",\"") + checkName(f.trim()) + "\"";
			if (sel.length() == 0) throw new SQLiteException("no such table: " + table);
			// rowid DESC puts the latest insert first; a replaced row is deleted and inserted
			// again, so it also counts as newest.
			String sql = "SELECT " + sel + " FROM \"" + table + "\"" + where + " ORDER BY rowid DESC";
			if ("getobj".equals(op)) limit = "1";
			// A non-numeric Limit becomes 0 through toInt, which returns no rows.
			if (limit != null) sql += " LIMIT " + ValueConverter.toInt(limit);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			try (Cursor c = d.rawQuery(sql, args)) {
				while (c.moveToNext()) {
					Map<String, String> row = new ArrayMap<String, String>();
					// ArrayMap keeps the SELECT's column order; every value is read as a String,
					// and SQL NULL gives null.
					for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
					rows.add(row);
				}
			}
			if ("getobj".equals(op)) return rows.isEmpty() ? null : rows.get(0);
			return rows;
		} catch (SQLiteException e) {
			log("sqldb: " + e.getMessage());
			// Only list gets an empty list on error, so callers can iterate it; every other op
			// returns null.
			return "list".equals(op) ? new ArrayList<Map<String, String>>() : null;
		}
	}

	/** The table's columns, named in every SELECT (a cached "SELECT *" could keep the columns of a dropped table). */
	private static List<String> columns(SQLiteDatabase d, String table) {
		List<String> cols = new ArrayList<String>();
		// Column 1 of each table_info row is the column name.
		try (Cursor c = d.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
			while (c.moveToNext()) cols.add(c.getString(1));
		}
		return cols;
	}

	private static String checkName(String name) {
		if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) throw new CtRuntimeException("sqldb: bad name " + name);
		return name;
	}

	public Object queryData(String url) { return getUrlData(url); }

	public void execDbUrl(String url) { getUrlData(url); }

	// ---- blocking JSON requests (worker threads)

	public JSONObject getJsonByUrl(String url, long cacheMs) {
		return UrlUtil.getJsonData("ctsys_json", 0, url, null, this, cacheMs, 1);
	}

	public JSONObject loadJson(String url, long cacheMs) { return getJsonByUrl(url, cacheMs); }

	public JSONObject fetchJson(String url, long cacheMs) { return getJsonByUrl(url, cacheMs); }

	// ---- navigation

	public static void openActivity(Context ctx, Class<?> cls, boolean replace, Bundle extras) {
		Intent i = new Intent(ctx, cls);
		if (extras != null) i.putExtras(extras);
		// A non-Activity context has no task to start into, so Android requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(ctx instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
		// Finishing after the start replaces the caller in the back stack; with a non-Activity
		// ctx, replace has no effect.
		if (replace && ctx instanceof Activity) ((Activity) ctx).finish();
	}

	public static void showActivity(Context ctx, Class<?> cls, boolean replace, Bundle extras) { openActivity(ctx, cls, replace, extras); }

	public static void openUrl(Context ctx, View view, String url) {
		AppUrlManager.gotoURL(ctx, view, url);
	}

	public static void openUrl(Context ctx, String url) { openUrl(ctx, null, url); }

	public static void openUrlFromView(Activity act, View view, String url) { openUrl(act, view, url); }

	public static void execUrl(Activity act, View view, String url) { openUrl(act, view, url); }

	public static void handleTagClick(Activity act, View view, String url) { openUrl(act, view, url); }

	// ---- activities and the lib loaders' hooks

	public void onActivityResumed(Activity a) {
		// currentActivity follows every resume, while the loaders are called only when the resumed
		// activity actually changes.
		currentActivity = a;
		if (resumedActivity == a) return;
		resumedActivity = a;
		for (AppLibLoader l : libLoaders) l.onActResume(a);
	}

	public void activityResumed(Activity a) { onActivityResumed(a); }

	public void onActivityResume(Activity a) { onActivityResumed(a); }

	public void onActivityPaused(Activity a) {
		// A pause from any activity other than the resumed one is ignored, so an out-of-order
		// pause cannot cancel a later resume.
		if (resumedActivity != a) return;
		resumedActivity = null;
		for (AppLibLoader l : libLoaders) l.onActPause(a);
	}

	public void activityPaused(Activity a) { onActivityPaused(a); }

	public void onActivityPause(Activity a) { onActivityPaused(a); }

	public void onActivityStopped(Activity a) {
		// Unlike resume and pause, every stop is passed on without deduplication.
		for (AppLibLoader l : libLoaders) l.onActStop(a);
	}

	public void onActivityCreated(Activity a, Bundle b) { registerActivity(a); }

	public void onActivityStarted(Activity a) { currentActivity = a; }

	public void onActivitySaveInstanceState(Activity a, Bundle b) {}

	public void onActivityDestroyed(Activity a) { unregisterActivity(a); }

	public void registerActivity(Activity a) {
		// The contains check stops an activity registered both by hand and through
		// onActivityCreated from appearing twice.
		if (!activities.contains(a)) activities.add(a);
	}

	public void unregisterActivity(Activity a) {
		activities.remove(a);
		// Falls back to the most recently created live activity, or to null when none remain.
		if (currentActivity == a) currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		for (AppLibLoader l : libLoaders) l.onActivityResult(act, requestCode, resultCode, data);
	}

	public void trackEvent(Activity act, String event, String label) {
		log("event " + event + ": " + label);
		for (AppLibLoader l : libLoaders) l.onAppEvent(act, event, label, 0);
	}

	/** A new instance of the registered library (LibHolder.targetClass) for ctx, or null. */
	public LibHolder getLibHolder(Context ctx) {
		// A missing registration means no library rather than an error; a class that cannot be
		// instantiated throws CtRuntimeException.
		if (LibHolder.targetClass == null) return null;
		try {
			LibHolder h = (LibHolder) LibHolder.targetClass.newInstance();
			h.setContext(ctx);
			return h;
		} catch (Exception e) {
			throw new CtRuntimeException(e);
		}
	}

	// ---- messages and dialogs (marshalled to the UI thread)

	public static void runOnUi(Runnable r) {
		// On the main thread the runnable runs at once, so the UI work is done before this
		// returns; from other threads it is queued.
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else instance.uiHandler.post(r);
	}

	private static Context uiContext(Context ctx) {
		// Only an Activity can host a dialog; a finishing one gives way to the current activity if
		// that one is still live.
		if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) return ctx;
		Activity a = instance.currentActivity;
		return a != null && !a.isFinishing() ? a : null;
	}

	/** A message box with an OK button on the given (or current) activity; a toast when there is none. */
	public static void showAlert(final Context ctx, final String title, final String msg, final boolean finishOnOk) {
		runOnUi(new Runnable() {
			public void run() {
				final Context c = uiContext(ctx);
				if (c == null) {
					// With no live activity the message still reaches the user as a long toast on
					// the application context.
					Toast.makeText(instance, msg, Toast.LENGTH_LONG).show();
					return;
				}
				createDialogBuilder(c).setTitle(title).setMessage(msg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								// c is always an Activity here, because uiContext returns only
								// activities or null.
								if (finishOnOk) ((Activity) c).finish();
							}
						}).show();
			}
		});
	}

	public static void showMessage(Context ctx, String msg) { showAlert(ctx, "提示", msg, false); }

	public static void showMessage(String msg) { showMessage(null, msg); }

	public static void showError(String msg) { showMessage(null, msg); }

	public static void showTitledMessage(Context ctx, String title, String msg) { showAlert(ctx, title, msg, false); }

	public static void showToast(Context ctx, final String msg) {
		runOnUi(new Runnable() {
			public void run() {
				// The application context is used, so ctx is ignored and the toast works without
				// any activity.
				Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(String msg) { showToast(null, msg); }

	public static void showToastMsg(String msg) { showToast(null, msg); }

	public static AlertDialog.Builder createDialogBuilder(Context ctx) {
		return new AlertDialog.Builder(ctx);
	}

	public static ProgressDialog createProgressDialog(Context ctx) {
		return new ProgressDialog(ctx);
	}

	/** Shows d unless its activity is finishing. */
	public static void showDialog(final Dialog d) {
		if (d == null) return;
		runOnUi(new Runnable() {
			public void run() {
				Activity a = d.getOwnerActivity();
				// A dialog whose owner activity is finishing is skipped rather than shown.
				if (a != null && a.isFinishing()) return;
				try {
					d.show();
				} catch (RuntimeException e) {
					log("showDialog: " + e);
				}
			}
		});
	}

	public static void dismissDialog(final DialogInterface d) {
		if (d == null) return;
		runOnUi(new Runnable() {
			public void run() {
				try {
					d.dismiss();
				} catch (RuntimeException e) {
					log("dismissDialog: " + e);
				}
			}
		});
	}

	public static void closeDialog(DialogInterface d) { dismissDialog(d); }

	/** Hides the data loaders' progress dialog, if one is shown. */
	public static void hideProgress() { dismissDialog(CtDataLoader.progressShown); }

	public static boolean isCancelled(Object result) { return result instanceof CtRuntimeCancelException; }

	public static boolean isCanceledResult(Object result) { return isCancelled(result); }

	public static boolean isErrorResult(Object result) { return result instanceof Throwable; }

	// ---- logging

	public static void log(String msg) { Log.i("UserApp", String.valueOf(msg)); }

	public static void logUrl(String url) { log("url: " + url); }

	public static void logError(String msg) { Log.e("UserApp", String.valueOf(msg)); }
}
