/*
 * Tests the arrive alert feature end to end: alerts stored through ArriveAlertManager, the list
 * and detail screens, BusArriveAlertService and the user-change hook. Alerts are built as maps
 * from JSON and either saved to the manager or passed to the service as a {"bell_list":[...]}
 * start intent. The service asks the stub server about buses and broadcasts CHECK_BELL_ACTION. The
 * list screen turns that broadcast into a dialog whose buttons write back to the alert and restart
 * the service with a new op. setUp clears the manager's caches and fakes a running task, and
 * tearDown destroys every service the test started.
 */
package com.lorrazo.bus.arrive_alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.ba.lib_loader.NettedBusLibLoader;
import com.lorrazo.bus.R;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Arrive alert (ENABLE_BUS_BELL "2"): the list, the detail, the service and the hooks. */
@RunWith(RobolectricTestRunner.class)
public class ArriveAlertTest {
	/**
	 * The application context that all broadcasts, service starts and system services are read
	 * from.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds one alert. stno is also used for the station name and max_alert_no, and every alert
	 * starts enabled, with no_alert_day "-1". For example, alert("a1", 5, 2, ...) gives station
	 * "站5", stno "5" and alarm_dist "2".
	 */
	static Map<String, Object> alert(String id, int stno, int dist, String time, String days) {
		return ValueConverter.jsonToMap("{\"ID\":\"" + id + "\",\"city\":\"0510\",\"line\":\"1路\",\"bus_dir\":\"0\",\"towhere\":\"1路(上行到B)\",\"station\":\"站" + stno
				+ "\",\"stno\":\"" + stno + "\",\"x\":\"120.3\",\"y\":\"31.5\",\"alarm_dist\":\"" + dist + "\",\"max_alert_no\":\"" + stno
				+ "\",\"alert_day\":\"" + days + "\",\"no_alert_day\":\"-1\",\"alarm_time\":\"" + time + "\",\"alarm_day\":\"0\",\"vibrate\":\"1\",\"ring\":\"0\",\"cycle\":\"0\",\"enabled\":\"1\"}");
	}

	/**
	 * Appends to the list getBellList returns and then syncs it to the database. The helper relies
	 * on that list being the manager's own, so that the sync writes the new alerts.
	 */
	static List<Map<String, Object>> saveAlerts(Context ctx, Map<String, Object>... alerts) {
		List<Map<String, Object>> list = ArriveAlertManager.getBellList(ctx);
		Collections.addAll(list, alerts);
		ArriveAlertManager.syncAlertsToDb(ctx);
		return list;
	}

	/**
	 * Runs what is queued on the main looper without moving its clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Drains every started-service intent and returns the bells extra of the last one whose op
	 * matches, or null if there is none. Draining means a later call only sees services started
	 * after this one.
	 */
	static String started(Application app, String op) {
		Intent i;
		String bells = null;
		while ((i = shadowOf(app).getNextStartedService()) != null) if (op.equals(i.getStringExtra("op"))) bells = i.getStringExtra("bells");
		return bells;
	}

	/**
	 * Maps Calendar's DAY_OF_WEEK, where Sunday is 1, to the alerts' Monday-first numbering:
	 * Monday (2) gives (2+5)%7 = 0, and Sunday (1) gives 6. alert_day and no_alert_day use the
	 * same numbers, so "0,1,2,3,4" reads as Monday to Friday.
	 */
	static String today() {
		return Integer.toString((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
	}

	/**
	 * Polls until the latest alert dialog carries this title, since some dialogs only open after
	 * server work comes back.
	 */
	static AlertDialog dialog(String title) throws Exception {
		HttpStub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * All the clicks go to the same dialog, which lets a multi-choice list toggle several items
	 * before it is confirmed.
	 */
	static void choose(String title, int... items) throws Exception {
		AlertDialog d = dialog(title);
		for (int i : items) shadowOf(d).clickOnItem(i);
		idle();
	}

	/**
	 * Sets the latest time picker and presses its positive button, which hands the chosen time to
	 * the detail screen.
	 */
	static void time(int h, int m) {
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Pins the stub server's clock to today at h:m in the default zone, which fixes which bus the
	 * server reports near a stop.
	 */
	static void serverAt(int h, int m) {
		StubServer.setClock(Clock.fixed(LocalDate.now().atTime(h, m).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
	}

	/**
	 * Returns the last foreground notification as "title: text", the form the service tests
	 * compare against.
	 */
	static String text(Service s) {
		Notification n = shadowOf(s).getLastForegroundNotification();
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/**
	 * Every service started through service() is kept here so tearDown can destroy it.
	 */
	final List<BusArriveAlertService> services = new ArrayList<>();

	/**
	 * Starts the service the way the list screen does, with op "start" and the alerts as a JSON
	 * bell_list, then runs create and startCommand.
	 */
	BusArriveAlertService service(Map<String, Object>... alerts) {
		Intent start = new Intent(app, BusArriveAlertService.class).putExtra("op", "start").putExtra("bells", "{\"bell_list\":" + new JSONArray(Arrays.asList(alerts)) + "}");
		BusArriveAlertService s = Robolectric.buildService(BusArriveAlertService.class, start).create().startCommand(0, 1).get();
		services.add(s);
		return s;
	}

	/**
	 * Collects every CHECK_BELL_ACTION broadcast sent so far, in order, so a test can count how
	 * often the service reported an arrival.
	 */
	List<Intent> checked() {
		List<Intent> sent = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) if ("com.lorrazo.bus.arrive_alert.CHECK_BELL_ACTION".equals(i.getAction())) sent.add(i);
		return sent;
	}

	@After
	public void tearDown() {
		for (BusArriveAlertService s : services) s.onDestroy();
		StubServer.setClock(null);
	}

	@Before
	public void setUp() {
		// The cache and alertTextByBell are static, so they are cleared here to keep one test's
		// alerts out of the next.
		TestServer.start();
		ArriveAlertManager.clearCache();
		ArriveAlertManager.alertTextByBell.clear();
		// The fake task list puts the main index screen on top; the arrival path reads the running
		// tasks, and one test empties the list to cover that case.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, "com.lorrazo.autotraffic.main.MainIndexActivity_wuxi");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void alertEntryListsTheAlertsToToggleDeleteAndAnswerArrival() throws Exception {
		UserApp.getInstance().setSetting("APP_SETTINGS.ENABLE_BUS_BELL", "2");
		saveAlerts(app, alert("a1", 5, 2, "00:00-23:59", "0,1,2,3,4,5,6"), alert("a2", 7, 1, "07:00-09:00", "0,1,2,3,4"));
		// Clearing the cache makes the activity load the alerts back from the database rather than
		// reuse the list saveAlerts appended to.
		ArriveAlertManager.clearCache();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppUrlManager.gotoURL(host, null, "app://busbell/");
		Intent open = shadowOf(host).getNextStartedActivity();
		ArriveAlertMainActivity a = Robolectric.buildActivity(ArriveAlertMainActivity.class, open).setup().get();
		// The alerts load in the background; this polls for up to 200 × 10 ms, about two seconds,
		// until the activity has them.
		for (int i = 0; i < 200 && a.alerts == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(started(app, "start").contains("\"ID\":\"a2\""));
		ListView list = a.findViewById(R.id.list_contents);
		// Row 1 is a2, the second alert saved, so the list keeps the stored order.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("站7", ((TextView) row.findViewById(R.id.stationname)).getText().toString());
		// The distance line is built from alarm_dist, the time window and the alert days.
		assertEquals("提前1站 07:00-09:00 周一二三四五", ((TextView) row.findViewById(R.id.distance)).getText().toString());
		row.findViewById(R.id.busname).performClick();
		Intent line = shadowOf(a).getNextStartedActivity();
		assertEquals("com.lorrazo.bus.busline.BusLineResultActivity|1路", line.getComponent().getClassName() + "|" + line.getStringExtra("QueryBusName"));

		// Turning an alert off writes enabled "0" and restarts the service with op "reload" and
		// the changed list.
		row.findViewById(R.id.clock_close).performClick();
		assertEquals("0", a.alerts.get(1).get("enabled"));
		assertTrue(started(app, "reload").contains("\"enabled\":\"0\""));
		row.findViewById(R.id.img_delitem).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除此到站提醒吗？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The cache is cleared again so the count comes from the database, which shows the delete
		// was persisted.
		ArriveAlertManager.clearCache();
		assertEquals(1, ArriveAlertManager.getBellList(app).size());

		// Stands in for the service's arrival broadcast: which alert fired, the bus number and how
		// many stops away it is.
		Intent arrived = new Intent("com.lorrazo.bus.arrive_alert.CHECK_BELL_ACTION").putExtra("bellIds", "a1").putExtra("busnos", "1路-0710").putExtra("distances", "2");
		app.sendBroadcast(arrived);
		// The main looper clock is advanced so the receiver's posted work, including anything on a
		// short delay, runs before the dialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().matches("站5\\(1路上行\\)\\s+距离您所乘坐站点还有2站,请做好准备\\s*"));
		// The negative button stores the bus number under remindlater and passes it to the service
		// with op "remindlater"; the service then waits for a different bus, as
		// remindLaterWaitsForADifferentBus shows.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1路-0710", a.alerts.get(0).get("remindlater"));
		assertTrue(started(app, "remindlater").contains("\"remindlater\":\"1路-0710\""));

		app.sendBroadcast(arrived);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The positive button mutes the alert for the rest of today by setting no_alert_day to
		// today's number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(today(), a.alerts.get(0).get("no_alert_day"));

		// With the last alert also turned off, leaving the list stops the service and finishes the
		// screen.
		list.getAdapter().getView(0, null, list).findViewById(R.id.clock_close).performClick();
		a.findViewById(R.id.left_layout).performClick();
		assertEquals(BusArriveAlertService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void detailAddsAnAlertForALineDirectionStationStopsDaysAndTimes() throws Exception {
		// A bell_id of "0" opens the detail screen for a new alert.
		ArriveAlertDetailActivity a = Robolectric.buildActivity(ArriveAlertDetailActivity.class, new Intent(app, ArriveAlertDetailActivity.class).putExtra("bell_id", "0")).setup().get();
		assertEquals("添加到站提醒", ((TextView) a.findViewById(R.id.titleText)).getText().toString());
		a.findViewById(R.id.line_layout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// Result code 555 carries the picked line and its two end stations. Those end stations are
		// used to name the directions in the next dialog.
		shadowOf(a).receiveResult(pick.intent, 555, new Intent().putExtra("busName", "1路").putExtra("strPlatName", "火车站").putExtra("endPlatName", "太湖广场"));
		choose("选择运行方向", 0);
		assertEquals("1路(上行到太湖广场)", a.lineView.getText().toString());
		a.findViewById(R.id.station_layout).performClick();
		choose("选择公交站点", 5);
		a.findViewById(R.id.space_layout).performClick();
		// The stop-count dialog offers five entries, and item i means i+1 stops ahead, so item 1
		// gives "提前2站". On reopening, item 1 is checked.
		assertEquals(5, dialog("选择响铃站数").getListView().getCount());
		choose("选择响铃站数", 1);
		assertEquals("提前2站", ((TextView) a.findViewById(R.id.space_tv)).getText().toString());
		a.findViewById(R.id.space_layout).performClick();
		assertEquals(1, dialog("选择响铃站数").getListView().getCheckedItemPosition());
		choose("选择响铃站数", 1);
		a.findViewById(R.id.space_tv3).performClick();
		time(7, 5);
		a.findViewById(R.id.space_tv4).performClick();
		time(9, 30);
		// This click reveals the day row. Clicking items 5 and 6 leaves days 0 to 4, so both of
		// those items were checked before the click.
		a.findViewById(R.id.space_layout2_0).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.space_layout2).getVisibility());
		a.findViewById(R.id.space_layout2).performClick();
		choose("选择预订日期", 5, 6);
		dialog("选择预订日期").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("周一,周二,周三,周四,周五", ((TextView) a.findViewById(R.id.bookday_tv)).getText().toString());
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());
		ArriveAlertManager.clearCache();
		Map<String, Object> s = ArriveAlertManager.getBellList(app).get(0);
		// The saved alert takes the fifth station's name and stno 5, alarm_dist 2 from the stop
		// dialog, the 07:05 to 09:30 window and cycle "1".
		assertEquals("0510|1路|0|清名桥|5|2|07:05-09:30|0,1,2,3,4|1路(上行到太湖广场)|1", String.join("|", (String) s.get("city"), (String) s.get("line"), (String) s.get("bus_dir"),
				(String) s.get("station"), (String) s.get("stno"), (String) s.get("alarm_dist"), (String) s.get("alarm_time"), (String) s.get("alert_day"), (String) s.get("towhere"), (String) s.get("cycle")));
	}

	@Test
	public void fromAStationTheDetailOffersItsLinesWithTheRightDirections() throws Exception {
		// Coming from a station, the line dialog lists that station's lines, and the station name
		// is preset.
		ArriveAlertDetailActivity a = Robolectric.buildActivity(ArriveAlertDetailActivity.class, new Intent(app, ArriveAlertDetailActivity.class)
				.putExtra("bell_id", "0").putExtra("from", "busstation").putExtra("bell_station_name", "清名桥")).setup().get();
		a.findViewById(R.id.line_layout).performClick();
		choose("选择公交线路", 0);
		AlertDialog d = dialog("选择运行方向");
		assertEquals("上行到太湖广场", d.getListView().getAdapter().getItem(0));
		assertEquals("下行到火车站", d.getListView().getAdapter().getItem(1));
		choose("选择运行方向", 0);
		// maxAlertNo only turns 5 once the chosen line's stations arrive from the server, so the
		// test waits for it.
		HttpStub.waitFor(() -> a.maxAlertNo == 5);
		assertEquals("清名桥", a.stationView.getText().toString());
	}

	@Test
	public void serviceAsksTheServerAndAlertsWhenABusReachesTheTriggerStop() throws Exception {
		// At 8:00 the stub server reports bus 1路-0750 at the alert's trigger stop.
		serverAt(8, 0);
		BusArriveAlertService s = service(alert("a1", 5, 2, "00:00-23:59", "0,1,2,3,4,5,6"));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Exactly one alarm is scheduled for the service's timer receiver.
		assertEquals(1, shadowOf(am).getScheduledAlarms().stream().filter(x -> shadowOf(x.operation).getSavedIntent().getComponent().getClassName().equals(BusArriveAlarmTimerReceiver.class.getName())).count());
		// Until the first check answers, the notification has only the count of running alerts and
		// an empty text.
		assertEquals("1个公交到站提醒运行中: ", text(s));
		// The check runs in the background; the test waits until two arrival broadcasts have been
		// sent.
		HttpStub.waitFor(() -> checked().size() == 2);
		assertEquals("1个公交到站提醒运行中: 到达站5(1路上行)附近 ", text(s));
		Notification n = shadowOf(s).getLastForegroundNotification();
		// The alert has vibrate "1" and ring "0", which gives vibrate and lights defaults with no
		// sound. The insistent flag keeps the alert repeating.
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
		assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
		assertEquals(ArriveAlertMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Intent b = checked().get(0);
		// The broadcast names the alert, the bus and the alert's distance of 2 stops.
		assertEquals("a1|1路-0750|2", b.getStringExtra("bellIds") + "|" + b.getStringExtra("busnos") + "|" + b.getStringExtra("distances"));
		// A further check sends no new broadcast, so the same bus is not reported twice.
		s.checkArrivals(true);
		assertEquals(2, checked().size());
	}

	@Test
	public void onlyAlertsInsideTheirDaysAndTimeWindowAreAskedForTheStopBeforeTheirs() throws Exception {
		serverAt(8, 0);
		// This window opens and closes two hours from now, so alert w lies outside its time
		// window.
		String later = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 7200000));
		Map<String, Object> muted = alert("n", 3, 0, "00:00-23:59", "0,1,2,3,4,5,6");
		muted.put("no_alert_day", today());
		// Removes today's number from the full week; if today is "3", that gives "0,1,2,4,5,6".
		String otherDays = "0,1,2,3,4,5,6".replace(today(), "").replace(",,", ",");
		BusArriveAlertService s = service(alert("w", 3, 0, later + "-" + later, "0,1,2,3,4,5,6"), alert("d", 3, 0, "00:00-23:59", otherDays), muted,
				alert("ok", 5, 1, "00:00-23:59", "0,1,2,3,4,5,6"));
		s.checkArrivals(true);
		// The count still includes all four alerts, but only "ok" was asked about and reports its
		// stop as 2 stops away.
		assertEquals("4个公交到站提醒运行中: 距离站5(1路上行)2站", text(s));
	}

	@Test
	public void remindLaterWaitsForADifferentBus() throws Exception {
		serverAt(8, 0);
		Map<String, Object> a = alert("a1", 5, 2, "00:00-23:59", "0,1,2,3,4,5,6");
		a.put("remindlater", "1路-0750");
		BusArriveAlertService s = service(a);
		s.checkArrivals(true);
		// At 8:00 the reported bus is the one saved under remindlater, so it only shows as a
		// distance.
		assertEquals("1个公交到站提醒运行中: 距离站5(1路上行)2站", text(s));
		// At 8:10 a different bus arrives and the alert fires.
		serverAt(8, 10);
		s.checkArrivals(true);
		assertEquals("1个公交到站提醒运行中: 到达站5(1路上行)附近 ", text(s));
	}

	@Test
	public void theRetryCheckAsksForTheAlarmDistanceAndAReloadNeedNotWaitForIt() throws Exception {
		HttpStub.start();
		HttpStub.answer("/bus/gateway.nx", 200, "{\"distance\":-1}", 2000);
		BusArriveAlertService s = service(alert("a1", 5, 2, "00:00-23:59", "0,1,2,3,4,5,6"));
		// The check runs on its own thread and is still inside its gateway request when the reload
		// comes in.
		Thread check = new Thread(() -> s.checkArrivals(true));
		check.start();
		HttpStub.waitFor(() -> HttpStub.hits.get() > 0);
		long t = System.currentTimeMillis();
		s.onStart(new Intent().putExtra("op", "reload").putExtra("bells", "{\"bell_list\":[]}"), 2);
		// The reload has to return in under a second while that request is still open.
		assertTrue(System.currentTimeMillis() - t < 1000);
		check.join();
		// The query asks about stop 3, which is stno 5 minus alarm_dist 2, with dis=2.
		assertTrue(HttpStub.lastQuery, HttpStub.lastQuery.contains("&stno=3&dis=2&"));
	}

	@Test
	public void anArrivalWithNoTaskListedStillBringsUpTheList() throws Exception {
		serverAt(8, 0);
		// With no running task listed, an arrival still starts the list screen.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		service(alert("a1", 5, 2, "00:00-23:59", "0,1,2,3,4,5,6")).checkArrivals(true);
		assertEquals(ArriveAlertMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editingAnAlertOntoAnEarlierOnesStationLineAndDirectionKeepsBoth() {
		saveAlerts(app, alert("a1", 5, 2, "00:00-23:59", "0,1,2,3,4,5,6"), alert("a2", 7, 1, "07:00-09:00", "0,1,2,3,4"));
		ArriveAlertDetailActivity a = Robolectric.buildActivity(ArriveAlertDetailActivity.class, new Intent(app, ArriveAlertDetailActivity.class).putExtra("bell_id", "a2")).setup().get();
		// Moving a2 onto a1's station, line and direction still leaves two alerts, each with its
		// own ID and alarm_dist.
		a.alarmInfo.put("station", "站5");
		a.findViewById(R.id.editSave).performClick();
		List<Map<String, Object>> list = ArriveAlertManager.getBellList(app);
		assertEquals("a1 站5 2|a2 站5 1", list.get(0).get("ID") + " " + list.get(0).get("station") + " " + list.get(0).get("alarm_dist") + "|"
				+ list.get(1).get("ID") + " " + list.get(1).get("station") + " " + list.get(1).get("alarm_dist"));
	}

	@Test
	public void aUserChangeStopsTheServiceAndClearsTheAlerts() {
		UserApp.getInstance().setSetting("APP_SETTINGS.ENABLE_BUS_BELL", "2");
		saveAlerts(app, alert("a1", 5, 2, "00:00-23:59", "0,1,2,3,4,5,6"));
		// A new USERID makes the logout hook treat the stored alerts as another user's: it stops
		// the service and leaves no enabled alert.
		UserApp.getInstance().getUserInfo().put("USERID", "10001");
		for (AppLibLoader l : UserApp.getInstance().libLoaders) if (l instanceof NettedBusLibLoader) l.afterUserLogout();
		assertEquals(BusArriveAlertService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, ArriveAlertManager.countEnabledAlerts());
	}
}
