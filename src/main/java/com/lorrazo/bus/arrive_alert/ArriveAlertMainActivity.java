/*
 * Reads the alerts off the UI thread in onResume and signals the handler. loadBells hands them to
 * BusArriveAlertService as JSON with op "start", while refreshList sends op "reload" only when
 * ArriveAlertManager reports a change since lastState. Edits made here go to
 * ArriveAlertManager.syncAlertsToDb and then to refreshList. Arrival texts wait in
 * ArriveAlertManager.alertTextByBell, locked on that map, until showArrivalDialog joins them into
 * one dialog. The row listeners call back into openDetail, toggleEnabled and confirmDelete with
 * their row index.
 */
package com.lorrazo.bus.arrive_alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.res.DrawableIds;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Lists the user's arrive alerts and starts or reloads BusArriveAlertService with them. It also
 * shows a dialog when the service broadcasts that a bus reached an alert's trigger stop.
 */
public class ArriveAlertMainActivity extends Activity {
	Activity activity = this;
	/** The list held by ArriveAlertManager, so edits here go out with the next syncAlertsToDb. */
	List<Map<String, Object>> alerts;
	/**
	 * The arrival dialog on screen, or null; showArrivalDialog builds a new one only while this is
	 * null.
	 */
	AlertDialog alertDialog;
	/**
	 * Created once in updateLoading, then dismissed and nulled in initData, so repeated
	 * updateLoading calls never stack dialogs.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Stamp from getLastModifiedTime, saved at the end of every refreshList and handed to
	 * isModified on the next call.
	 */
	private String lastState = "";
	private Handler handler = new MainMessageHandler(this);
	private BroadcastReceiver receiver = new BellMessageReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.arriveAlertMain);
		findViewById(ResIds.main_add).setOnClickListener(new MainPanelClickListener(this));
		findViewById(ResIds.main_refresh).setOnClickListener(new MainRefreshClickListener(this));
		findViewById(ResIds.main_refresh).setVisibility(View.GONE);
		findViewById(ResIds.add_bell).setOnClickListener(new MainAddClickListener(this));
		// Stays registered until onDestroy, so broadcasts also reach this activity while it is
		// paused.
		registerReceiver(receiver, new IntentFilter("com.lorrazo.bus.arrive_alert.CHECK_BELL_ACTION"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The alerts come from the stored favorites, read off the UI thread; message 2 shows them.
		handler.sendEmptyMessage(1);
		// The list read here is discarded; loadBells reads it again through getBellList.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			ArriveAlertManager.getBellList(this);
			handler.sendEmptyMessage(2);
		});
	}

	@Override
	protected void onPause() {
		// Dropping the reference lets showArrivalDialog create the dialog anew when the screen
		// returns.
		UserApp.dismissDialog(alertDialog);
		alertDialog = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		exitApp();
	}

	void updateLoading() {
		if (loadingDialog == null) {
			loadingDialog = UserApp.createProgressDialog(this);
			loadingDialog.setMessage("正在加载到站提醒...");
			loadingDialog.setOnKeyListener(new BackKeyListener(this));
			UserApp.showDialog(loadingDialog);
		}
	}

	void initData() {
		// Order matters: the alerts must be loaded before refreshList binds them, and the arrival
		// dialog request comes last.
		UserApp.dismissDialog(loadingDialog);
		loadingDialog = null;
		loadBells();
		refreshList();
		requestArrivalDialog();
	}

	//启动公交到站提醒服务
	void loadBells() {
		alerts = ArriveAlertManager.getBellList(this);
		Intent intent = new Intent(this, BusArriveAlertService.class);
		intent.putExtra("op", "start");
		// The service gets the alerts as the JSON that ArriveAlertManager builds, not the list
		// itself.
		intent.putExtra("bells", ArriveAlertManager.getAlertsJson());
		startService(intent);
	}

	void requestArrivalDialog() {
		// Only posts message 1001 to the handler 50 ms later; nothing is shown here.
		handler.sendMessageDelayed(Message.obtain(handler, 1001), 50);
	}

	//显示公交到站提示框
	static void showArrivalDialog(ArriveAlertMainActivity activity) {
		// Returns while a dialog is still referenced, so repeated requests never stack dialogs.
		if (activity.alertDialog != null) return;
		String html = "";
		// Reads the map under its own lock, the same lock remindLater holds while clearing it.
		synchronized (ArriveAlertManager.alertTextByBell) {
			for (String text : ArriveAlertManager.alertTextByBell.values()) {
				// Example: two bells with texts A and B give one message "AB"; null texts are
				// skipped.
				if (text != null) html += text;
			}
		}
		if (html.length() > 0) {
			// The dialog cannot be cancelled, so only one of its two buttons closes it.
			activity.alertDialog = UserApp.createDialogBuilder(activity).setMessage(Html.fromHtml(html))
					.setPositiveButton("确定", new MainConfirmDialogListener(activity))
					.setNegativeButton("稍后提醒", new RemindLaterClickListener(activity))
					.setCancelable(false).create();
			UserApp.showDialog(activity.alertDialog);
		}
	}

	static void clearAlertDialog(ArriveAlertMainActivity activity) {
		// Only drops the reference; the dialog is not dismissed here.
		activity.alertDialog = null;
	}

	/**
	 * Confirming the arrival mutes the announced alerts for the rest of today (no_alert_day, 0 for
	 * Monday through 6 for Sunday); saving an alert clears it.
	 */
	void remindLater() {
		// Calendar counts Sunday as 1 through Saturday as 7. Monday gives (2+5)%7 = 0 and Sunday
		// gives (1+5)%7 = 6.
		String today = Integer.toString((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
		synchronized (ArriveAlertManager.alertTextByBell) {
			for (String bellId : ArriveAlertManager.alertTextByBell.keySet()) {
				for (Map<String, Object> alert : alerts) {
					// Only the first alert whose ID matches gets the mark.
					if (bellId.equals(alert.get("ID"))) {
						alert.put("no_alert_day", today);
						break;
					}
				}
			}
			// Both maps are emptied inside the same lock, so the next showArrivalDialog finds no
			// text until new text is added.
			ArriveAlertManager.alertTextByBell.clear();
			ArriveAlertManager.busNosByBell.clear();
		}
		UserApp.dismissDialog(alertDialog);
		alertDialog = null;
		// Saved before refreshList, which reloads the service only if ArriveAlertManager reports a
		// change.
		ArriveAlertManager.syncAlertsToDb(this);
		refreshList();
	}

	void addBell() {
		Intent intent = new Intent(this, ArriveAlertDetailActivity.class);
		// Passes "0" where openDetail passes an existing alert's ID.
		intent.putExtra("bell_id", "0");
		startActivity(intent);
	}

	//无启用的提醒时停止服务，然后关闭界面
	void exitApp() {
		if (ArriveAlertManager.countEnabledAlerts() == 0) {
			stopService(new Intent(this, BusArriveAlertService.class));
		}
		finish();
	}

	void refreshList() {
		// Null and an empty list both count as empty, and in that case the refresh button is
		// hidden.
		boolean empty = alerts == null || alerts.size() == 0;
		findViewById(ResIds.empty_view).setVisibility(empty ? View.VISIBLE : View.GONE);
		findViewById(ResIds.main_refresh).setVisibility(empty ? View.GONE : View.VISIBLE);
		ListView listView = (ListView) findViewById(ResIds.bell_list);
		// Later calls reload the service only when the alerts changed since lastState.
		if (listView.getAdapter() == null) {
			// The first call only binds the adapter and sends nothing to the service.
			listView.setAdapter(new BellListAdapter(this, alerts));
		} else if (ArriveAlertManager.isModified(lastState)) {
			((BellListAdapter) listView.getAdapter()).notifyDataSetChanged();
			Intent intent = new Intent(this, BusArriveAlertService.class);
			intent.putExtra("op", "reload");
			intent.putExtra("bells", ArriveAlertManager.getAlertsJson());
			startService(intent);
		}
		lastState = ArriveAlertManager.getLastModifiedTime();
	}

	void openDetail(int position) {
		Intent intent = new Intent(this, ArriveAlertDetailActivity.class);
		// position must be a valid index into alerts; the alert's ID string goes out as bell_id.
		intent.putExtra("bell_id", (String) alerts.get(position).get("ID"));
		startActivity(intent);
	}

	void toggleEnabled(int position) {
		Map<String, Object> alert = alerts.get(position);
		// "1" becomes "0"; anything else, a missing value included, becomes "1".
		alert.put("enabled", "1".equals(alert.get("enabled")) ? "0" : "1");
		ArriveAlertManager.syncAlertsToDb(this);
		refreshList();
	}

	void confirmDelete(int position) {
		AlertDialog.Builder b = UserApp.createDialogBuilder(this);
		b.setMessage("确定要删除此到站提醒吗？");
		// The listener gets the alert map itself, not the position.
		b.setPositiveButton("删除", new BellRemoveDialogListener(this, alerts.get(position)));
		b.setNegativeButton("取消", null);
		UserApp.showDialog(b.create());
	}

	/**
	 * One row per alert: station, line with direction (tapping it opens the line), the stops in
	 * advance with the time window and days, the on/off switch and delete.
	 */
	final class BellListAdapter extends ArrayAdapter<Map<String, Object>> {
		final ArriveAlertMainActivity host;
		final Activity owner;

		BellListAdapter(ArriveAlertMainActivity host, List<Map<String, Object>> alerts) {
			// Resource 0 is never used, because getView inflates its own layout.
			super(host, 0, alerts);
			this.host = host;
			this.owner = host;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every field and listener of a recycled view is set again below, so no data from an
			// earlier row remains.
			View view = convertView != null ? convertView : host.getLayoutInflater().inflate(LayoutIds.arriveAlertItem, null);
			Map<String, Object> alert = getItem(position);
			((TextView) view.findViewById(ResIds.station_name)).setText((String) alert.get("station"));
			TextView line = (TextView) view.findViewById(ResIds.alert_line);
			line.setText((String) alert.get("towhere"));
			line.setTag("act://com.lorrazo.bus.busline.BusLineResultActivity/?QueryBusName=" + UrlUtil.encode((String) alert.get("line")));
			line.setOnClickListener(new TagClickListener(this));
			String days = "";
			// Example: alert_day "0,2,4" gives the short names at indexes 0, 2 and 4; empty parts,
			// as from an empty string, are skipped.
			for (String day : ((String) alert.get("alert_day")).split(",")) {
				if (day.length() > 0) days += ArriveAlertManager.weekdayShortNames[Integer.parseInt(day)];
			}
			((TextView) view.findViewById(ResIds.alarm_dist)).setText("提前" + alert.get("alarm_dist") + "站 " + alert.get("alarm_time") + " 周" + days);
			ImageView onOff = (ImageView) view.findViewById(ResIds.bell_switch);
			onOff.setBackgroundResource("1".equals(alert.get("enabled")) ? DrawableIds.switch_on : DrawableIds.switch_off);
			// New listeners are made on every bind, so a recycled view always carries its current
			// position.
			onOff.setOnClickListener(new AlertSwitchClickListener(this, position));
			view.findViewById(ResIds.bell_item).setOnClickListener(new AlertRowClickListener(this, position));
			view.findViewById(ResIds.bell_delete).setOnClickListener(new AlertRowDeleteClickListener(this, position));
			return view;
		}
	}
}
