/*
 * search reads the input and any place tag, shows a progress dialog and runs NameQueryTask, which
 * asks BusStationManager for station names by keyword or by point. One name opens that station's
 * result page directly; several go to a single-choice dialog backed by choices. service, manager
 * and stationHistory all refer to the same shared BusStationManager. dismissDialog clears
 * progressDialog, so onPostExecute only dismisses a dialog that is still set.
 */
package com.lorrazo.bus.busstation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.common.helpers.CustomHistoryHelper;

import java.util.List;

/**
 * The station query screen's logic: name suggestions or nearby stations, then the chosen station's result,
 * and the station history.
 */
public final class BusStationQueryController {
	public BusStationQueryActivity activity;
	public BusStationManager service = BusStationManager.getInstance();
	public BusStationManager manager = service;
	public BusStationManager stationHistory = service;
	public CustomHistoryHelper historyHelper = new CustomHistoryHelper();
	/**
	 * Names from the last multi-result query, kept on the controller that is passed to
	 * DialogChoiceListener.
	 */
	String[] choices;
	/**
	 * The trimmed input, set on the UI thread before the task runs and read by the task.
	 */
	String keyword = "";
	ProgressDialog progressDialog;

	public void refresh() {
		// The history is loaded before it is shown, so the list reflects the stored entries.
		manager.loadHistory();
		historyHelper.showHistory(manager.history);
	}

	/**
	 * A place picked in the near-station menu ("x,y" in the input's tag) asks for the stations around it,
	 * any other text for the station names like it.
	 */
	public void search(String city, String text) {
		keyword = text.trim();
		// Read and cleared at once, so a picked place applies to one search only and the next
		// search goes by name.
		Object tag = activity.stationEdit.getTag();
		activity.stationEdit.setTag(null);
		// Empty text is accepted only when a place tag is set.
		if (tag == null && keyword.length() == 0) {
			UserApp.showMessage(activity, "请输入要查询的站点");
			return;
		}
		progressDialog = UserApp.createProgressDialog(activity);
		progressDialog.setMessage("正在查询站点...");
		progressDialog.setOnKeyListener(new DialogKeyListener(this));
		progressDialog.setOnDismissListener(new DialogDismissListener(this));
		UserApp.showDialog(progressDialog);
		// A null second parameter tells the task to search by name.
		new NameQueryTask().execute(city, tag == null ? null : tag.toString());
	}

	public void searchStation(String name) {
		UserApp.openUrl(activity, "act://bussationresult/?QueryStationName=" + UrlUtil.encode(name)
				+ "&QueryCityName=" + UrlUtil.encode(UserApp.getInstance().getCurrentCity()) + "&QueryOptions=");
	}

	public void recallStation(String name) {
		searchStation(name);
	}

	static void dismissDialog(BusStationQueryController controller) {
		controller.progressDialog = null;
	}

	final class NameQueryTask extends AsyncTask<String, Integer, Object> {
		@Override
		protected Object doInBackground(String... params) {
			try {
				if (params[1] == null) {
					// Uses the keyword field rather than a task parameter.
					return manager.queryStationNames(params[0], keyword);
				}
				int comma = params[1].indexOf(',');
				// The tag is split at its first comma, e.g. "121.4,31.2" gives "121.4" and "31.2".
				return manager.queryPoiNames(params[0], params[1].substring(0, comma), params[1].substring(comma + 1));
			} catch (Throwable t) {
				return t;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (progressDialog != null) {
				UserApp.dismissDialog(progressDialog);
			}
			// A cancelled query returns silently after the dialog is closed.
			if (UserApp.isCancelled(result)) {
				return;
			}
			if (result instanceof Throwable) {
				UserApp.showMessage(activity, ((Throwable) result).getMessage());
				return;
			}
			List<String> names = (List<String>) result;
			if (names.size() == 0) {
				UserApp.showMessage(activity, "附近没有车站");
			} else if (names.size() == 1) {
				// A single match skips the choice dialog.
				searchStation(names.get(0));
			} else {
				choices = names.toArray(new String[0]);
				AlertDialog.Builder builder = UserApp.createDialogBuilder(activity);
				builder.setTitle("选择站点");
				// -1 leaves no item preselected.
				builder.setSingleChoiceItems(choices, -1, new DialogChoiceListener(BusStationQueryController.this));
				UserApp.showDialog(builder.create());
			}
		}
	}
}
