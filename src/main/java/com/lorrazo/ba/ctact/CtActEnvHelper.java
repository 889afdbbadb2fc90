/*
 * Connects ct screens to their data and to app URLs. createCtTagUI walks a view tree and gives
 * every view tagged with a "://" URL a TagUrlClickListener. That listener offers the URL to an
 * OnCtViewUrlExecEvent first and otherwise hands it to AppUrlManager.gotoURL. bindData walks the
 * tree again with a loaded data map: it fills tag placeholders, finds each view's key by its tag
 * or its ct_field_ id name, and sets text or a RowAdapter. plainView is the fallback when a screen
 * has no layout. ExprWatcher keeps the last expansion of each ${GPARAM[..]} expression so
 * CtActivity can reload on resume.
 */
package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ct view helpers: views tagged with app URLs, views found by their id name ("ct name"), data shown in the
 * views named after its keys, and the watched ${GPARAM[..]} expressions of a ct screen.
 */
public class CtActEnvHelper {

	public interface OnCtViewUrlExecEvent {
		/** true when handled; false lets AppUrlManager run the URL. */
		boolean doExecUrl(Activity host, View sender, String url);
	}

	/** Remembers the values of expressions; hasChanged tells when one now expands differently. */
	public static class ExprWatcher {
		private final Map<String, String> values = new LinkedHashMap<String, String>();

		public void addWatch(String expr) {
			// Stores the expansion as it is now, so hasChanged compares later expansions against
			// this one.
			values.put(expr, AppUrlManager.expandGParams(expr));
		}

		/**
		 * Re-expands every expression and stores the fresh value, so each change is reported only
		 * once: a value going from "1" to "2" makes this call true and the next call false unless
		 * it moves again. All entries are refreshed, with no early return on the first change.
		 */
		boolean hasChanged() {
			boolean changed = false;
			for (Map.Entry<String, String> e : values.entrySet()) {
				String v = AppUrlManager.expandGParams(e.getKey());
				changed |= !v.equals(e.getValue());
				e.setValue(v);
			}
			return changed;
		}
	}

	public ExprWatcher exprWatcher = new ExprWatcher();

	static final class TagUrlClickListener implements View.OnClickListener {
		private final Activity act;
		private final OnCtViewUrlExecEvent evt;

		TagUrlClickListener(Activity act, OnCtViewUrlExecEvent evt) {
			this.act = act;
			this.evt = evt;
		}

		public void onClick(View v) {
			// The tag is read at click time, so if bindData rewrites the URL after this listener
			// was set, the rewritten URL is the one that runs.
			String url = v.getTag().toString();
			if (evt == null || !evt.doExecUrl(act, v, url)) AppUrlManager.gotoURL(act, v, url);
		}
	}

	/** Every view under root (null: the whole window) whose tag is an app URL runs that URL on a click. */
	public static void createCtTagUI(Activity act, View root, OnCtViewUrlExecEvent evt) {
		// A null root starts the walk at the decor view, so the whole window is covered.
		if (root == null) root = act.getWindow().getDecorView();
		if (root.getTag() instanceof String && ((String) root.getTag()).contains("://"))
			root.setOnClickListener(new TagUrlClickListener(act, evt));
		// Children of an AdapterView are not walked, because its rows come from its adapter.
		if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) createCtTagUI(act, ((ViewGroup) root).getChildAt(i), evt);
		}
	}

	private static int idOf(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}

	/**
	 * getIdentifier gives 0 for an unknown name, and 0 is turned into null instead of being looked
	 * up.
	 */
	public static View findViewOfCtName(Activity act, String name) {
		int id = idOf(act, name);
		return id == 0 ? null : act.findViewById(id);
	}

	public static View findSubviewOfCtName(View root, String name) {
		if (root == null) return null;
		int id = idOf(root.getContext(), name);
		return id == 0 ? null : root.findViewById(id);
	}

	/** Expands ${GPARAM[..]} and makes a relative URL absolute on the server's base URL. */
	public static String checkSpecValue(Activity act, String value, String unzip, Object extra) {
		String v = AppUrlManager.expandGParams(value);
		// Only values without "://" count as relative, and a leading slash is dropped before the
		// base URL is added: "/img/a.png" and "img/a.png" both become the base URL + "img/a.png".
		// A null expansion stays null.
		if (v != null && !v.contains("://")) v = UserApp.getBaseUrl() + (v.startsWith("/") ? v.substring(1) : v);
		return v;
	}

	/**
	 * Returns the first entry, in the map's iteration order, that matches exactly, ignoring case,
	 * or as "DataBand_" + name ignoring case, so "xxxlist" finds "DataBand_XxxList". An exact
	 * match later in the map does not win over an earlier case-insensitive one.
	 */
	private static Object valueFor(Map<String, Object> data, String name) {
		for (Map.Entry<String, Object> e : data.entrySet()) {
			String k = e.getKey();
			if (k.equals(name) || k.equalsIgnoreCase(name) || k.equalsIgnoreCase("DataBand_" + name)) return e.getValue();
		}
		return null;
	}

	/**
	 * Shows data in the views under v. A view names its key by a String tag, or by its id name "ct_field_KEY"
	 * (KEY in any case; "ct_field_xxxlist" names the band "DataBand_XxxList"). Text views show the value, list
	 * views a list value, each row in layout LAYOUT_item_KEY or LAYOUT_item (else a plain line). A tag that is an
	 * app URL, or "${KEY}", gets the ${KEY} values of the data (encoded inside a URL) and runs on a click.
	 */
	static void bindData(Activity act, View v, Map<String, Object> data, String layout) {
		Object tag = v.getTag();
		String name = tag instanceof String ? (String) tag : null;
		if (name != null && (name.contains("://") || name.startsWith("${"))) {
			for (Map.Entry<String, Object> e : data.entrySet()) {
				String p = "${" + e.getKey() + "}", val = String.valueOf(e.getValue());
				name = name.equals(p) ? val : name.replace(p, UrlUtil.urlEncode(val));
			}
			v.setTag(name);
			if (name.contains("://")) v.setOnClickListener(new TagUrlClickListener(act, null));
			// The tag has been used as a URL rather than a key, so the key falls back to the
			// view's ct_field_ id name below.
			name = null;
		}
		// The window's content frame, which CtActivity passes in as v, is never looked up by its
		// id name.
		if (name == null && v.getId() != View.NO_ID && v.getId() != android.R.id.content) {
			try {
				// getResourceEntryName throws a RuntimeException for ids that are not named
				// resources; it is caught and the view stays without a key. substring(9) drops the
				// "ct_field_" prefix.
				String idName = act.getResources().getResourceEntryName(v.getId());
				if (idName.startsWith("ct_field_")) name = idName.substring(9);
			} catch (RuntimeException e) {
			}
		}
		// value is non-null only when name is, and the lowercased layout lookup below relies on
		// that.
		Object value = name == null ? null : valueFor(data, name);
		if (v instanceof AbsListView && value instanceof List) {
			int item = 0;
			if (layout != null) {
				// The row layout is looked up for the band first, then shared: with layout
				// "cvt_act_bus" and key "xxxlist" it tries cvt_act_bus_item_xxxlist, then
				// cvt_act_bus_item. If both give 0, or the layout is null, the rows are plain text
				// lines.
				item = act.getResources().getIdentifier(layout + "_item_" + name.toLowerCase(), "layout", act.getPackageName());
				if (item == 0) item = act.getResources().getIdentifier(layout + "_item", "layout", act.getPackageName());
			}
			((AbsListView) v).setAdapter(new RowAdapter(act, (List<Map<String, Object>>) value, item));
		} else if (v instanceof TextView && value != null && !(value instanceof List)) {
			((TextView) v).setText(String.valueOf(value));
		} else if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			// Any ViewGroup that no branch above took is recursed into, keyed or not; a list view
			// without a list value is an AdapterView and is skipped.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) bindData(act, ((ViewGroup) v).getChildAt(i), data, layout);
		}
	}

	/** The rows of a list band, each bound into its own item view. */
	static final class RowAdapter extends BaseAdapter {
		private final Activity act;
		private final List<Map<String, Object>> rows;
		private final int itemLayout;

		RowAdapter(Activity act, List<Map<String, Object>> rows, int itemLayout) {
			this.act = act;
			this.rows = rows;
			this.itemLayout = itemLayout;
		}

		public int getCount() { return rows.size(); }

		public Object getItem(int position) { return rows.get(position); }

		public long getItemId(int position) { return position; }

		public View getView(int position, View convertView, ViewGroup parent) {
			// Item layout 0 shows the row's values as one text line. Otherwise each call inflates
			// a fresh view and binds the row map into it with a null layout, so lists inside a row
			// get plain lines.
			if (itemLayout == 0) return text(act, rowText(rows.get(position)));
			View v = LayoutInflater.from(act).inflate(itemLayout, parent, false);
			bindData(act, v, rows.get(position), null);
			return v;
		}
	}

	private static TextView text(Context ctx, String s) {
		TextView tv = new TextView(ctx);
		tv.setText(s);
		// The padding values are pixels.
		tv.setPadding(16, 12, 16, 12);
		return tv;
	}

	private static String rowText(Object row) {
		if (!(row instanceof Map)) return String.valueOf(row);
		String s = "";
		// Values are joined by two spaces in the map's order, so {name=71, dir=up} gives "71  up".
		for (Object v : ((Map) row).values()) s += (s.length() == 0 ? "" : "  ") + v;
		return s;
	}

	/** The plain view of data that has no layout: "key: value" lines, and a line per row of each list. */
	static View plainView(Context ctx, Map<String, Object> data) {
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		// A list entry adds one line per row and no key line; any other entry adds a "key: value"
		// line.
		for (Map.Entry<String, Object> e : data.entrySet()) {
			if (e.getValue() instanceof List) {
				for (Object row : (List) e.getValue()) ll.addView(text(ctx, rowText(row)));
			} else {
				ll.addView(text(ctx, e.getKey() + ": " + e.getValue()));
			}
		}
		// The lines are wrapped in a ScrollView so long data can scroll.
		ScrollView sv = new ScrollView(ctx);
		sv.addView(ll);
		return sv;
	}
}
