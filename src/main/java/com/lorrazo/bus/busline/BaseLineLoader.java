/*
 * Runs the line query screen: init wires the history helper to this object and loads the current
 * city's history, and search trims the key and starts a NameSearchTask. The task's names go to
 * showLines, which opens one line directly, offers several in a dialog whose click returns to
 * onClick, and hands an empty list back to the activity's queryLines. History rows and recalls
 * share the history list, whose positions are those of historyStore.
 */
package com.lorrazo.bus.busline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.HistoryItem;
import com.lorrazo.ba.util.helpers.QueryHistoryHelper;
import com.lorrazo.bus.common.helpers.CustomHistoryHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The line query screen's logic: looks line names up, opens the chosen line and keeps the line history.
 */
public class BaseLineLoader implements QueryHistoryHelper.DataSource, DialogInterface.OnClickListener {
	public BusLineQueryActivity queryActivity;
	public Activity activity;
	public String emptyMessage;
	public String notFoundMessage = "未找到相关线路";
	/** Describes the line history; its id names the store its entries are kept under. */
	public BusLineHistory historyItem = new BusLineHistory();
	public CustomHistoryHelper historyStore = new CustomHistoryHelper();
	/**
	 * Positions match the rows in historyStore, so onRecallHistory indexes it directly.
	 */
	List<BusLineHistory> history = new ArrayList<BusLineHistory>();
	/**
	 * Names behind the open choice dialog; onClick's which indexes this array.
	 */
	String[] lineNames;
	/**
	 * Trimmed key of the last search, reused when no line name is found.
	 */
	String searchKey;

	public void init(BusLineQueryActivity queryActivity) {
		this.queryActivity = queryActivity;
		this.activity = queryActivity;
		// The id must be set before loadData, which uses it to select the stored rows.
		historyItem.id = historyItem.getHistoryName();
		// Registers this loader as the helper's data source for recall and reload.
		historyStore.init(queryActivity, this);
		if (queryActivity.getIntent().getBooleanExtra("queryPanelOnly", false)) {
			queryActivity.hideExtraViews();
		}
		loadData();
	}

	/** Shows the lines queried before in the current city, newest first. */
	public void loadData() {
		// A new list is built instead of clearing the old one, which the helper was given earlier.
		history = new ArrayList<BusLineHistory>();
		// Rows are selected by history id and the current city; the result is cast to a list of
		// maps.
		Object rows = UserApp.getInstance().queryData(HistoryItem.buildQueryUrl(historyItem.id, UserApp.getInstance().getCityName(), null));
		for (Map row : (List<Map>) rows) {
			BusLineHistory item = new BusLineHistory();
			item.load(row);
			history.add(item);
		}
		historyStore.setItems(history);
	}

	public void resume() {
		loadData();
	}

	public void searchLine(String cityCode, String key) {
		search("bus", cityCode, key);
	}

	public void searchStationLine(String cityCode, String key) {
		search("station", cityCode, key);
	}

	private void search(String param, String cityCode, String key) {
		searchKey = key.trim();
		// A key of only spaces counts as empty and stops here with a prompt.
		if (searchKey.length() == 0) {
			UserApp.showMessage(queryActivity, "请输入要查询的线路");
			return;
		}
		// Task arguments are type, city, key; doInBackground reorders them for queryLineNames as
		// city, type, key.
		new NameSearchTask().execute(param, cityCode, searchKey);
	}

	/** One name opens its line, several are offered, none are looked for among the metro lines. */
	public void showLines(List<String> names) {
		if (names.size() == 0) {
			queryActivity.queryLines(searchKey);
		} else if (names.size() == 1) {
			openLine(names.get(0));
		} else {
			// Saved so onClick can map the chosen index back to a name.
			lineNames = names.toArray(new String[0]);
			AlertDialog.Builder builder = UserApp.createDialogBuilder(activity);
			builder.setTitle("选择公交线路");
			// Item 0 starts checked; a tap on any item, the checked one included, calls onClick.
			builder.setSingleChoiceItems(lineNames, 0, this);
			UserApp.showDialog(builder.create());
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UserApp.dismissDialog(dialog);
		// which is the tapped item's index in the dialog, whose items are lineNames.
		openLine(lineNames[which]);
	}

	void openLine(String name) {
		Bundle params = new Bundle();
		params.putString("QueryBusName", name);
		params.putString("QueryCityName", UserApp.getInstance().getCityName());
		// Lines open in direction 0 for the current city, not for the city code that was searched.
		params.putString("QueryBusDir", "0");
		UserApp.openActivity(activity, BusLineResultActivity.class, false, params);
	}

	@Override
	public void onRecallHistory(int position) {
		openLine(history.get(position).getName());
	}

	@Override
	public void onReloadHistory() {
		loadData();
	}

	final class NameSearchTask extends AsyncTask<String, Integer, Object> {
		@Override
		protected Object doInBackground(String... params) {
			try {
				return BusLineManager.getInstance().queryLineNames(params[1], params[0], params[2]);
			} catch (Throwable t) {
				// Failures are returned so onPostExecute can show the message on the UI thread.
				return t;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Throwable) {
				UserApp.showMessage(queryActivity, ((Throwable) result).getMessage());
			} else {
				showLines((List<String>) result);
			}
		}
	}
}
