/*
 * Loader that saves one URL's bytes to a file instead of parsing JSON. init sets the context, the
 * listener and the url, and starts loadData at once. fetchData returns early when the cache file
 * exists; otherwise it downloads, checks for a JSON error answer and writes the file. cacheFile
 * maps each URL to a file named by the MD5 hex of its UTF-8 bytes, inside the cacheName folder of
 * the app's cache dir.
 */
package com.lorrazo.ba.ctact;

import android.content.Context;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CryptoUtil;
import com.lorrazo.ba.util.CtRuntimeException;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Downloads a web file once into its cache (under the app's cache dir) and reports like a data loader. */
public class CtWebFileLoader extends CtDataLoader {
	static long lastDownloadTime;
	protected String url;

	public CtWebFileLoader() {
		cacheName = "ct_webfile_cache";
	}

	/** Starts the download of url (nothing to fetch when it is cached); evt may be null. */
	public void init(Context ctx, OnCtDataEvent evt, String url) {
		init(ctx, 0);
		setCtDataEvt(evt);
		this.url = url;
		loadData();
	}

	@Override
	public String getDataUrl() {
		return url;
	}

	@Override
	protected Object fetchData() throws IOException {
		File f = cacheFile(cacheName, url);
		// An existing file means the work is done; callers then read it through
		// loadFileOfUrlFromCache.
		if (f.exists()) return this;
		queryingUrl = url;
		byte[] b = UrlUtil.fetchBytes(url, null, 2);
		// A body starting with '{' is tried as an error answer, and its CT_ERROR_MSG becomes a
		// CtRuntimeException. If the body does not parse or has no such key, the JSONException is
		// swallowed and the bytes are kept as the file.
		if (b.length > 0 && b[0] == '{') {
			try {
				throw new CtRuntimeException(new JSONObject(new String(b, StandardCharsets.UTF_8)).getString("CT_ERROR_MSG"));
			} catch (org.json.JSONException e) {
			}
		}
		// The bytes are written to a .part file and then renamed, so f, whose existence means
		// cached, never appears half written.
		File tmp = new File(f.getPath() + ".part");
		try (FileOutputStream os = new FileOutputStream(tmp)) {
			os.write(b);
		}
		tmp.renameTo(f);
		return this;
	}

	static File cacheFile(String cacheName, String url) {
		File dir = new File(UserApp.getInstance().getCacheDir(), cacheName);
		// mkdirs creates the folder on first use.
		dir.mkdirs();
		return new File(dir, CryptoUtil.md5Hex(url.getBytes(StandardCharsets.UTF_8)));
	}

	/** The local path of the cached file of url, or null. */
	public static String loadFileOfUrlFromCache(String url, String cacheName) {
		File f = cacheFile(cacheName, url);
		return f.exists() ? f.getAbsolutePath() : null;
	}

	public static void updateLastDownloadTime() {
		lastDownloadTime = System.currentTimeMillis();
	}
}
