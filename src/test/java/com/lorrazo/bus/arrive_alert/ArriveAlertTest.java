package com.lorrazo.bus.arrive_alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.bus.R;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Arrive alert (ENABLE_BUS_BELL "2"): the list, the detail, the service and the hooks. */
@RunWith(RobolectricTestRunner.class)
public class ArriveAlertTest {
	final Application app = RuntimeEnvironment.getApplication();

	static Map<String, Object> alert(String id, int stno, int dist, String time, String days) {
		return ValueConverter.jsonToMap("{\"ID\":\"" + id + "\",\"city\":\"0510\",\"line\":\"1路\",\"bus_dir\":\"0\",\"towhere\":\"1路(上行到B)\",\"station\":\"站" + stno
				+ "\",\"stno\":\"" + stno + "\",\"x\":\"120.3\",\"y\":\"31.5\",\"alarm_dist\":\"" + dist + "\",\"max_alert_no\":\"" + stno
				+ "\",\"alert_day\":\"" + days + "\",\"no_alert_day\":\"-1\",\"alarm_time\":\"" + time + "\",\"alarm_day\":\"0\",\"vibrate\":\"1\",\"ring\":\"0\",\"cycle\":\"0\",\"enabled\":\"1\"}");
	}

	static List<Map<String, Object>> saveAlerts(Context ctx, Map<String, Object>... alerts) {
		List<Map<String, Object>> list = ArriveAlertManager.getBellList(ctx);
		Collections.addAll(list, alerts);
		ArriveAlertManager.syncAlertsToDb(ctx);
		return list;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String started(Application app, String op) {
		Intent i;
		String bells = null;
		while ((i = shadowOf(app).getNextStartedService()) != null) if (op.equals(i.getStringExtra("op"))) bells = i.getStringExtra("bells");
		return bells;
	}

	static String today() {
		return Integer.toString((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
	}

	@Before
	public void setUp() {
		ArriveAlertManager.clearCache();
		ArriveAlertManager.alertTextByStop.clear();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, "com.lorrazo.autotraffic.main.MainIndexActivity_wuxi");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void alertEntryListsTheAlertsToToggleDeleteAndAnswerArrival() throws Exception {
		UserApp.getInstance().setSetting("APP_SETTINGS.ENABLE_BUS_BELL", "2");
		saveAlerts(app, alert("a1", 5, 2, "00:00-23:59", "0,1,2,3,4,5,6"), alert("a2", 7, 1, "07:00-09:00", "0,1,2,3,4"));
		ArriveAlertManager.clearCache();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppUrlManager.gotoURL(host, null, "app://busbell/");
		Intent open = shadowOf(host).getNextStartedActivity();
		ArriveAlertMainActivity a = Robolectric.buildActivity(ArriveAlertMainActivity.class, open).setup().get();
		for (int i = 0; i < 200 && a.alerts == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(started(app, "start").contains("\"ID\":\"a2\""));
		ListView list = a.findViewById(R.id.list_contents);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("站7", ((TextView) row.findViewById(R.id.stationname)).getText().toString());
		assertEquals("提前1站 07:00-09:00 周一二三四五", ((TextView) row.findViewById(R.id.distance)).getText().toString());
		assertEquals("act://com.lorrazo.bus.busline.BusLineResultActivity/?QueryBusName=1%E8%B7%AF", row.findViewById(R.id.busname).getTag());

		row.findViewById(R.id.clock_close).performClick();
		assertEquals("0", a.alerts.get(1).get("enabled"));
		assertTrue(started(app, "reload").contains("\"enabled\":\"0\""));
		row.findViewById(R.id.img_delitem).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除此到站提醒吗？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ArriveAlertManager.clearCache();
		assertEquals(1, ArriveAlertManager.getBellList(app).size());

		Intent arrived = new Intent("com.lorrazo.bus.arrive_alert.CHECK_BELL_ACTION").putExtra("bellIds", "a1").putExtra("busnos", "1路-0710").putExtra("distances", "2");
		app.sendBroadcast(arrived);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().matches("站5\\(1路上行\\)\\s+距离您所乘坐站点还有2站,请做好准备\\s*"));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1路-0710", a.alerts.get(0).get("remindlater"));
		assertTrue(started(app, "remindlater").contains("\"remindlater\":\"1路-0710\""));

		app.sendBroadcast(arrived);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(today(), a.alerts.get(0).get("no_alert_day"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.clock_close).performClick();
		a.findViewById(R.id.left_layout).performClick();
		assertEquals(BusArriveAlertService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
