/*
 * Fetches a city's metro lines on an AsyncTask and hands them, with the search key, to
 * queryActivity on the UI thread. getLineNames turns those rows into the lineNames array, which
 * LineChoiceListener indexes by the position chosen in its dialog.
 */
package com.lorrazo.bus.busline;

import android.os.AsyncTask;

import com.lorrazo.ba.ct.UserApp;

import java.util.List;
import java.util.Map;

/**
 * The line loader of the line query screen, which also looks the metro lines up.
 */
public class BusLineQueryHelper extends BaseLineLoader {

	/** The metro lines (rows with LineName) go to the screen, which keeps those matching key. */
	public void query(String cityCode, String key, String dir) {
		// The argument order city, key, dir matches params[0], params[1] and params[2] in
		// doInBackground.
		new MetroLineTask().execute(cityCode, key, dir);
	}

	public String[] getLineNames(List<Map> lines) {
		// Replaces lineNames on every call, so dialog positions follow this list's order.
		lineNames = new String[lines.size()];
		for (int i = 0; i < lineNames.length; i++) {
			lineNames[i] = (String) lines.get(i).get("LineName");
		}
		return lineNames;
	}

	final class MetroLineTask extends AsyncTask<String, Integer, Object> {
		private String key;

		@Override
		protected Object doInBackground(String... params) {
			// Kept in a field because onPostExecute receives only the result.
			key = params[1];
			try {
				return BusLineManager.getInstance().queryMetroLines(params[0], params[2]);
			} catch (Throwable t) {
				// Any error is returned as the result, so the UI thread can show its message;
				// doInBackground must not touch views.
				return t;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Throwable) {
				UserApp.showMessage(queryActivity, ((Throwable) result).getMessage());
			} else {
				queryActivity.handleSearchResult(result, key);
			}
		}
	}
}
