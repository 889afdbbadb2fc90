/*
 * Tests the bus bell feature end to end: bells stored as user data and cached in BellListCache,
 * the list, detail and line-picker screens, BusBellService and the user-change hook. The service
 * takes the bells in a {"bell_list":[...]} start intent and follows the device location, either
 * simulated GPS fixes handled on its worker thread or direct onLocationChanged calls. It shows the
 * distance to the bell's station in its foreground notification. Inside the bell's distance it
 * rings, broadcasts CHECK_BELL_ACTION and brings up the list, whose confirm dialog turns the bell
 * off. setUp clears the static caches and fakes a running task.
 */
package com.lorrazo.bus.busbell;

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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.ba.lib_loader.NettedBusLibLoader;
import com.lorrazo.ba.util.GeoUtil;
import com.lorrazo.bus.R;
import com.lorrazo.maps.nmap.GeoPoint2;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

/** Bus bell (ENABLE_BUS_BELL "1"): the list, the detail, the line picker, the service and the hooks. */
@RunWith(RobolectricTestRunner.class)
public class BusBellTest {
	final Application app = RuntimeEnvironment.getApplication();

	static String bell(String id, String station, String x, String y, String dist, String enabled) {
		return "{\"ID\":\"" + id + "\",\"line\":\"1路\",\"bus_dir\":\"0\",\"station\":\"" + station + "\",\"x\":\"" + x
				+ "\",\"y\":\"" + y + "\",\"alarm_dist\":\"" + dist + "\",\"vibrate\":\"0\",\"ring\":\"1\",\"enabled\":\"" + enabled + "\"}";
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the main looper clock on two seconds before each fix, so consecutive fixes reach the
	 * service with time between them. Each fix is stamped with the current wall and elapsed time.
	 */
	void gps(double lon, double lat) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/**
	 * Returns the last broadcast with this action, or null if none was sent.
	 */
	static Intent broadcast(Application app, String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
		return found;
	}

	/**
	 * Finds the first scheduled alarm whose PendingIntent targets the receiver class; null means
	 * it was cancelled or never set.
	 */
	static ShadowAlarmManager.ScheduledAlarm alarm(Application app, Class<?> receiver) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
		return null;
	}

	static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/**
	 * Polls until the latest alert dialog carries this title, since some dialogs only open after
	 * server work comes back.
	 */
	static AlertDialog dialog(String title) throws Exception {
		HttpStub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void choose(String title, int item) throws Exception {
		shadowOf(dialog(title)).clickOnItem(item);
		idle();
	}

	@Before
	public void setUp() {
		TestServer.start();
		// The bell list and stationNames are static, so they are cleared here to keep one test's
		// bells out of the next.
		BellListCache.clear();
		BellListCache.stationNames.clear();
		// The fake task list puts the main index screen on top; one test empties it to cover the
		// case with no running task.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, "com.lorrazo.autotraffic.main.MainIndexActivity_wuxi");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void serviceFollowsTheLocationAndRingsInsideABellsDistance() throws Exception {
		saveBells(bell("b1", "三阳广场", "120.30", "31.57", "500", "1"));
		Robolectric.buildActivity(BellMainActivity.class).setup().pause().stop().destroy(); // opened and closed once, so that it later comes up within the service's 500 ms wait
		Intent start = new Intent(app, BusBellService.class).putExtra("op", "start")
				.putExtra("bells", "{\"bell_list\":[" + bell("b1", "三阳广场", "120.30", "31.57", "500", "1") + "]}");
		// Starting the service sets an alarm for its timer receiver and shows a notification with
		// an empty distance text.
		ServiceController<BusBellService> c = Robolectric.buildService(BusBellService.class, start).create().startCommand(0, 1);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(alarm(app, BusBellAlarmTimerReceiver.class));
		assertEquals("1个公交闹铃运行中: ", text(shadowOf(c.get()).getLastForegroundNotification()));

		// This fix is 0.03° of longitude east at latitude 31.57, about 0.03 × 111.2 km × cos
		// 31.57° ≈ 2.84 km, shown as "约2.8公里".
		gps(120.33, 31.57);
		// Location fixes are handled on the service's worker thread, so that thread's looper is
		// run too.
		shadowOf(c.get().workerThread.getLooper()).idle();
		assertEquals("1个公交闹铃运行中: 距离三阳广场约2.8公里", text(shadowOf(c.get()).getLastForegroundNotification()));
		// Outside the 500 m bell distance nothing is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		// The list is closed: the service brings it up, and it gets the broadcast repeated after it is up.
		gps(120.302, 31.57);
		HttpStub.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(BellMainActivity.class.getName(), open.getComponent().getClassName());
		// The list is brought up from the intent the service sent. Running both loopers then lets
		// the service repeat its broadcast to the list.
		Robolectric.buildActivity(BellMainActivity.class, open).setup();
		shadowOf(c.get().workerThread.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Notification n = shadowOf(c.get()).getLastForegroundNotification();
		assertEquals("1个公交闹铃运行中: 你已到达三阳广场附近 距离三阳广场约180米", text(n));
		assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
		// The bell has ring "1" and vibrate "0", which gives sound and lights defaults with no
		// vibration.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, n.defaults);
		assertEquals("b1", broadcast(app, "com.lorrazo.bus.busbell.CHECK_BELL_ACTION").getStringExtra("bellIds"));
		AlertDialog d = dialog("你已经到达预设站点");
		assertEquals("三阳广场", shadowOf(d).getMessage().toString());
		// Confirming arrival turns the bell off in the cache.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0", BellListCache.getBellList().get(0).get("enabled"));

		// Restarting with the bell turned off cancels the timer alarm.
		c.withIntent(new Intent(start).putExtra("bells", "{\"bell_list\":[" + bell("b1", "三阳广场", "120.30", "31.57", "500", "0") + "]}")).startCommand(0, 2);
		assertNull(alarm(app, BusBellAlarmTimerReceiver.class));
		c.destroy();
	}

	/**
	 * Writes the bells straight into the user data the cache loads from, with a fixed
	 * last_modified_time.
	 */
	static void saveBells(String... bells) {
		UserApp.getInstance().saveUserData("bus_bell_list_data", "{\"last_modified_time\":\"1\",\"bell_list\":[" + String.join(",", bells) + "]}");
	}

	/**
	 * Drains every started-service intent and returns the bells extra of the last one whose op
	 * matches, or null if there is none.
	 */
	static String started(Application app, String op) {
		Intent i;
		String bells = null;
		while ((i = shadowOf(app).getNextStartedService()) != null) if (op.equals(i.getStringExtra("op"))) bells = i.getStringExtra("bells");
		return bells;
	}

	@Test
	public void bellEntryListsTheBellsToToggleDeleteAndConfirmArrival() {
		UserApp.getInstance().setSetting("APP_SETTINGS.ENABLE_BUS_BELL", "1");
		saveBells(bell("b1", "三阳广场", "120.30", "31.57", "500", "1"), bell("b2", "火车站", "120.31", "31.59", "800", "1"));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppUrlManager.gotoURL(host, null, "app://busbell/");
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(BellMainActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<BellMainActivity> c = Robolectric.buildActivity(BellMainActivity.class, open).setup();
		BellMainActivity a = c.get();
		assertTrue(started(app, "start").contains("火车站"));
		ListView list = a.findViewById(R.id.list_contents);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("火车站", ((TextView) row.findViewById(R.id.stationname)).getText().toString());
		// The distance column shows alarm_dist in metres.
		assertEquals("800米", ((TextView) row.findViewById(R.id.distance)).getText().toString());

		// Turning a bell off writes enabled "0" and restarts the service with op "reload".
		row.findViewById(R.id.clock_close).performClick();
		assertEquals("0", a.bells.get(1).get("enabled"));
		assertNotNull(started(app, "reload"));
		row.findViewById(R.id.img_delitem).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除此闹铃吗？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, BellListCache.getBellList().size());

		// A CHECK_BELL_ACTION broadcast naming b1 opens the arrival dialog with the station name,
		// and confirming it turns b1 off.
		app.sendBroadcast(new Intent("com.lorrazo.bus.busbell.CHECK_BELL_ACTION").putExtra("bellIds", "b1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你已经到达预设站点", shadowOf(d).getTitle().toString());
		assertEquals("三阳广场", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0", BellListCache.getBellList().get(0).get("enabled"));

		// Leaving the list stops the service and finishes the screen.
		a.findViewById(R.id.left_layout).performClick();
		assertEquals(BusBellService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aUserChangeStopsTheServiceAndClearsTheList() {
		UserApp.getInstance().setSetting("APP_SETTINGS.ENABLE_BUS_BELL", "1");
		saveBells(bell("b1", "三阳广场", "120.30", "31.57", "500", "1"));
		BellListCache.load();
		// A new USERID makes the login hook stop the service and drop the stored bells. It also
		// records that user as LAST_BUS_BELL_USER.
		UserApp.getInstance().getUserInfo().put("USERID", "10001");
		for (AppLibLoader l : UserApp.getInstance().libLoaders) if (l instanceof NettedBusLibLoader) l.afterUserLogin();
		assertEquals(BusBellService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, BellListCache.getEnabledCount());
		assertEquals("10001", UserApp.getInstance().getSetting("APP_SETTINGS.LAST_BUS_BELL_USER"));
	}

	@Test
	public void detailAddsABellForAStationOfALineFromTheServer() throws Exception {
		saveBells(bell("b1", "火车站", "120.3050", "31.5900", "800", "1"));
		// A bell_id of "0" opens the detail screen for a new bell; b1 is already saved so the
		// count can grow to two.
		BellDetailActivity a = Robolectric.buildActivity(BellDetailActivity.class, new Intent(app, BellDetailActivity.class).putExtra("bell_id", "0")).setup().get();
		assertEquals("添加闹铃", ((TextView) a.findViewById(R.id.titleText)).getText().toString());
		a.findViewById(R.id.line_layout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BellBusLineActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The line picker returns the line name with result code 555.
		shadowOf(a).receiveResult(pick.intent, 555, new Intent().putExtra("busName", "1路"));
		// Choosing direction 1 saves bus_dir "1".
		choose("选择运行方向", 1);
		assertEquals("1路(下行)", a.lineText.getText().toString());
		a.findViewById(R.id.station_layout).performClick();
		// The server's fourth station supplies the name and the coordinates 120.3030 and 31.5760
		// that the bell saves.
		choose("选择公交站点", 3);
		assertEquals("三阳广场", a.stationText.getText().toString());
		a.findViewById(R.id.space_layout).performClick();
		choose("选择距离", 0);
		assertEquals("500米", ((TextView) a.findViewById(R.id.space_tv)).getText().toString());
		// After one click on the vibrate row the saved bell has vibrate "0" and ring "1".
		a.findViewById(R.id.vibrator_layout).performClick();
		a.findViewById(R.id.save).performClick();
		Map<String, Object> b = BellListCache.getBellList().get(0);
		assertEquals("1路|1|三阳广场|120.3030|31.5760|500|0|1|1", String.join("|", (String) b.get("line"), (String) b.get("bus_dir"), (String) b.get("station"),
				(String) b.get("x"), (String) b.get("y"), (String) b.get("alarm_dist"), (String) b.get("vibrate"), (String) b.get("ring"), (String) b.get("enabled")));
		// The new bell goes in front of b1, and saving opens the list and finishes the screen.
		assertEquals(2, BellListCache.getBellList().size());
		assertEquals(BellMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void linePickerSearchesTheServerAndReturnsTheChosenLine() throws Exception {
		UserApp.getInstance().setSetting("APP_SETTINGS.ENABLE_BUS_BELL", "1");
		BellBusLineActivity a = Robolectric.buildActivity(BellBusLineActivity.class).setup().get();
		((EditText) a.findViewById(R.id.busName)).setText("1");
		// The clear button shows once the search box has text.
		assertEquals(View.VISIBLE, a.findViewById(R.id.clearButton).getVisibility());
		a.findViewById(R.id.searchButton).performClick();
		// Item 1 of the server's search for "1" is 11路, which goes back to the caller with result
		// code 555.
		choose("选择公交线路", 1);
		HttpStub.waitFor(a::isFinishing);
		assertEquals(555, shadowOf(a).getResultCode());
		assertEquals("11路", shadowOf(a).getResultIntent().getStringExtra("busName"));

		a = Robolectric.buildActivity(BellBusLineActivity.class).setup().get();
		// A fresh picker lists the chosen line in its history, and the bus_celection row offers
		// four lines.
		assertEquals(1, a.historyItems.size());
		assertEquals("11路", a.historyItems.get(0).getLineName());
		a.findViewById(R.id.bus_celection).performClick();
		assertEquals(4, dialog("选择公交线路").getListView().getCount());
	}

	@Test
	public void aBellRingsOnlyAtLeastOneMetreInsideItsDistance() {
		Intent start = new Intent(app, BusBellService.class).putExtra("op", "start")
				.putExtra("bells", "{\"bell_list\":[" + bell("b1", "三阳广场", "120.30", "31.57", "500", "1") + "]}");
		BusBellService s = Robolectric.buildService(BusBellService.class, start).create().startCommand(0, 1).get();
		// Degrees of latitude per metre: one metre is 1/R radians, that is 180/(πR) degrees.
		double perMetre = 180 / (Math.PI * GeoUtil.EARTH_RADIUS);
		// 499.5 m north is only half a metre inside the 500 m distance, so the bell doesn't ring
		// and the distance shows as 490 m.
		s.onLocationChanged(new GeoPoint2(120.30, 31.57 + 499.5 * perMetre));
		assertTrue(text(shadowOf(s).getLastForegroundNotification()).endsWith("距离三阳广场约490米"));
		// 498.9 m is more than a metre inside, so the bell rings.
		s.onLocationChanged(new GeoPoint2(120.30, 31.57 + 498.9 * perMetre));
		assertTrue(text(shadowOf(s).getLastForegroundNotification()).contains("你已到达三阳广场附近"));
	}

	@Test
	public void anArrivalWithNoTaskListedBringsUpTheListAndDisablingAllLeavesTheForeground() {
		// With no task listed, an arrival still starts the list and sends the broadcast.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		Intent start = new Intent(app, BusBellService.class).putExtra("op", "start")
				.putExtra("bells", "{\"bell_list\":[" + bell("b1", "三阳广场", "120.30", "31.57", "500", "1") + "]}");
		ServiceController<BusBellService> c = Robolectric.buildService(BusBellService.class, start).create().startCommand(0, 1);
		c.get().onLocationChanged(new GeoPoint2(120.30, 31.57));
		assertEquals(BellMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("b1", broadcast(app, "com.lorrazo.bus.busbell.CHECK_BELL_ACTION").getStringExtra("bellIds"));
		// Once every bell is turned off, the service leaves the foreground.
		c.withIntent(new Intent(start).putExtra("bells", "{\"bell_list\":[" + bell("b1", "三阳广场", "120.30", "31.57", "500", "0") + "]}")).startCommand(0, 2);
		assertTrue(shadowOf(c.get()).isForegroundStopped());
		c.destroy();
	}

	@Test
	public void savingABellReplacesTheOneWithItsIdOrStation() {
		saveBells(bell("b1", "火车站", "120.3050", "31.5900", "800", "1"), bell("b2", "胜利门", "120.2950", "31.5780", "800", "1"));
		// Editing b2's distance to 1500 replaces it in place under its own ID.
		BellDetailActivity a = Robolectric.buildActivity(BellDetailActivity.class, new Intent(app, BellDetailActivity.class).putExtra("bell_id", "b2")).setup().get();
		assertEquals("编辑闹铃", ((TextView) a.findViewById(R.id.titleText)).getText().toString());
		a.bellData.put("alarm_dist", "1500");
		a.findViewById(R.id.editSave).performClick();
		assertEquals("b1,800|b2,1500", ids());

		a = Robolectric.buildActivity(BellDetailActivity.class, new Intent(app, BellDetailActivity.class).putExtra("bell_id", "0")).setup().get();
		a.bellData.put("line", "2路");
		// A new bell on b2's station replaces b2: it is stored first with distance 800, and b2 is
		// gone.
		a.setStation("胜利门", "120.2950", "31.5780");
		a.findViewById(R.id.save).performClick();
		assertEquals(a.bellData.get("ID") + ",800|b1,800", ids());
		assertEquals("2路", BellListCache.getBellList().get(0).get("line"));

		// Moving b1 onto the same station keeps both bells, with b1 staying second.
		String added = (String) a.bellData.get("ID"); // editing b1 onto the station of the bell above it keeps both
		a = Robolectric.buildActivity(BellDetailActivity.class, new Intent(app, BellDetailActivity.class).putExtra("bell_id", "b1")).setup().get();
		a.setStation("胜利门", "120.2950", "31.5780");
		a.findViewById(R.id.editSave).performClick();
		assertEquals(added + ",800|b1,800", ids());
		assertEquals("胜利门", BellListCache.getBellList().get(1).get("station"));
	}

	/**
	 * Joins each cached bell as "ID,alarm_dist" with "|" between them, in list order.
	 */
	static String ids() {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> b : BellListCache.getBellList()) sb.append(sb.length() > 0 ? "|" : "").append(b.get("ID")).append(",").append(b.get("alarm_dist"));
		return sb.toString();
	}
}
