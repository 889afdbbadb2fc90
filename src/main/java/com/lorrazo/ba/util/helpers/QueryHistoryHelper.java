/*
 * Binds history entries to an optional list view and hides the surrounding layout when there are
 * none. Tapping row n passes n back through the DataSource. refresh prefers the DataSource's own
 * reload and otherwise redisplays historyItems. In the delete dialog, clearAllHistory backs choice
 * 0.
 */
package com.lorrazo.ba.util.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/** Shows a query history, recalls an entry through the DataSource, deletes entries. */
public class QueryHistoryHelper {

	public interface DataSource {
		void onRecallHistory(int position);

		void onReloadHistory();
	}

	public interface HistoryListener extends DataSource {
	}

	public interface HistoryEventListener extends DataSource {
	}

	public static boolean deleteDialogShown = false;

	public Activity activity;
	public View historyLayout;
	public View historyView;
	public DataSource dataSource;
	public List historyItems = new ArrayList();
	public String serviceType;
	public String historyTag;

	/**
	 * Must run before any row can be tapped, since the click handler calls dataSource directly.
	 */
	public void init(Activity activity, DataSource dataSource) {
		this.activity = activity;
		this.dataSource = dataSource;
	}

	/**
	 * Keeps the same list object, not a copy, so later changes to it show on the next showHistory.
	 */
	public void setItems(List items) {
		historyItems = items;
		showHistory(items);
	}

	/** historyLayout shows only with entries; historyView lists them. */
	public void showHistory(List items) {
		if (historyLayout != null) historyLayout.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
		if (historyView != null) fillHistoryView(historyView, items);
	}

	public void fillHistoryView(View view, List items) {
		if (!(view instanceof AbsListView)) return;
		((AbsListView) view).setAdapter(new ArrayAdapter<Object>(activity, android.R.layout.simple_list_item_1, items));
		((AbsListView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row position equals the index in items because the adapter shows items in
				// order.
				dataSource.onRecallHistory(position);
			}
		});
	}

	public void loadHistory() {
	}

	/** Reloads through the DataSource, else through loadHistory and showHistory. */
	public void refresh() {
		if (dataSource != null) {
			dataSource.onReloadHistory();
		} else {
			loadHistory();
			showHistory(historyItems);
		}
	}

	/** The choices of the delete dialog: 0 clears all, i deletes entry i-1. */
	public static CharSequence[] getDeleteItems(List items) {
		// Example: two entries give three choices, with the clear-all text at 0 and the entries at
		// 1 and 2.
		CharSequence[] s = new CharSequence[items.size() + 1];
		s[0] = "清空全部历史记录";
		for (int i = 0; i < items.size(); i++) {
			Object o = items.get(i);
			// Other entries show their String.valueOf text, "null" for a null entry.
			s[i + 1] = o instanceof HistoryItem ? ((HistoryItem) o).getItemName() : String.valueOf(o);
		}
		return s;
	}

	public void clearAllHistory(List items) {
		for (Object o : items) {
			if (o instanceof HistoryItem) ((HistoryItem) o).delete();
		}
		// The passed list is emptied after each entry's delete. refresh then shows the empty state
		// or asks the DataSource to reload.
		items.clear();
		refresh();
	}
}
