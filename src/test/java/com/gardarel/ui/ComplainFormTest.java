/*
 * Drives the complaint form in Robolectric, filling its rows through their pop-up lists and
 * dialogs, then checking the shown text, the activity's fields and what reaches the stub server.
 * Each test gets a fresh activity from setUp and an emptied record of requests, so request counts
 * start at zero. The helpers view, text, choose and fix do all the lookups and taps: choose opens
 * a row's popup and clicks one entry, and fix feeds a GPS location, which is what triggers any
 * queued uploads.
 */
package com.gardarel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.testsupport.TestServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The network complaint form (act://com.gardarel.ui.jiangsuComplainActivity/). */
@RunWith(RobolectricTestRunner.class)
public class ComplainFormTest {
	/**
	 * Built already resumed by setUp for every test.
	 */
	jiangsuComplainActivity form;

	@Before
	public void setUp() {
		TestServer.start();
		// Clearing the shared list keeps requests from earlier tests out of the size checks below.
		StubServer.received().clear();
		form = Robolectric.buildActivity(jiangsuComplainActivity.class).setup().get();
	}

	View view(String name) {
		// Ids are looked up by name at run time, so a renamed layout id shows up here as a failed
		// lookup.
		return form.findViewById(ResourceIds.getResId(form, name, "id"));
	}

	String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	/** Taps a row of the form and picks entry n of its list. */
	void choose(String row, int n) {
		view(row).performClick();
		// Takes the newest popup, so call this right after the tap that opened it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(ResourceIds.getResId(form, "complain_datelist", "id"));
		// Passes n as both the position and the id, with a view built by the adapter for that row.
		list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
		// Runs the handlers the click posted so the row's text and fields are set before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void fix(double lon, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		// Moves the emulated clock two seconds on first, so each fix gets a later elapsed-realtime
		// stamp than the one before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void formTakesTimePlaceFrequencyTypeAndProblem() {
		choose("item1", 1);
		Dialog dt = ShadowDialog.getLatestDialog();
		((DatePicker) dt.findViewById(ResourceIds.getResId(form, "complain_dt_date", "id"))).updateDate(2024, 4, 6);
		TimePicker tp = dt.findViewById(ResourceIds.getResId(form, "complain_dt_time", "id"));
		tp.setHour(7);
		tp.setMinute(8);
		dt.findViewById(ResourceIds.getResId(form, "complain_dt_confirm", "id")).performClick();
		assertEquals("2024-05-06 07:08", text("spinnerDate"));
		assertEquals("2024-05-06 07:08", form.occurTime);

		choose("item2", 1);
		Dialog place = ShadowDialog.getLatestDialog();
		((EditText) place.findViewById(ResourceIds.getResId(form, "complain_details_content", "id"))).setText("三阳广场");
		place.findViewById(ResourceIds.getResId(form, "complain_details_btnok", "id")).performClick();
		assertEquals("三阳广场", text("spinnerLocation"));
		// Confirming the place must also close its dialog.
		assertFalse(place.isShowing());

		choose("item3", 2);
		// Entry 2 of the frequency list gives "一直如此".
		assertEquals("一直如此", form.occurFrequency);
		choose("item4", 1);
		// Choosing a type also fills the problem row with that type's first problem.
		assertEquals("资费问题", text("spinnerType"));
		assertEquals("乱收费", text("spinnerProblem"));
		choose("item5", 1);
		assertEquals("违规办理业务", form.problemDetail);

		view("complain_cancel_btn").performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void aClosedFormLeavesNoReceiverBehind() {
		ActivityController<jiangsuComplainActivity> c = Robolectric.buildActivity(jiangsuComplainActivity.class).setup();
		BroadcastReceiver r = c.get().locationReceiver;
		// Runs the full teardown on a second activity, so the receiver it kept can be checked
		// after destroy.
		c.pause().stop().destroy();
		Intent fix = new Intent(form.getPackageName() + ".CpsLite.gps.location");
		// The receiver must no longer be registered for the location broadcast action.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(fix).contains(r));
	}

	@Test
	public void cancelledTimeIsNowAndATypeWithoutProblemsOffersNone() {
		choose("item1", 1);
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.getResId(form, "complain_dt_confirm_cancel", "id")).performClick();
		// Cancelling the date dialog shows "当前时间" and stores a timestamp in occurTime.
		assertEquals("当前时间", text("spinnerDate"));
		assertEquals(jiangsuComplainActivity.currentTimestamp(), form.occurTime);
		choose("item4", 2);
		assertEquals("", text("spinnerProblem"));
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		view("item5").performClick();
		// Same popup object as before the tap means item5 opened no list, since this type has no
		// problems.
		assertTrue(before == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void submittedComplaintsReachTheServerOnTheNextLocationFix() throws Exception {
		// A fix before any submit gives the first complaint its coordinates, which come back as
		// "120.3" and "31.57".
		fix(120.30, 31.57);
		choose("item3", 1);
		choose("item4", 3);
		choose("item5", 1);
		((EditText) view("details")).setText("营业厅排队一小时");
		view("btn_submit").performClick();
		assertEquals("投诉提交成功", ShadowToast.getTextOfLatestToast());
		// A successful submit clears the details box.
		assertEquals("", text("details"));

		choose("item2", 1);
		Dialog place = ShadowDialog.getLatestDialog();
		((EditText) place.findViewById(ResourceIds.getResId(form, "complain_details_content", "id"))).setText("太湖广场");
		place.findViewById(ResourceIds.getResId(form, "complain_details_btnok", "id")).performClick();
		choose("item3", 0);
		choose("item4", 0);
		view("btn_submit").performClick();
		// Submitting only queues complaints: nothing is sent until the next location fix.
		assertTrue(StubServer.received().isEmpty());

		fix(120.31, 31.58);
		List<Map<String, String>> got = StubServer.received();
		// Both queued complaints are sent by the second fix, in the order they were submitted.
		HttpStub.waitFor(() -> got.size() == 2);
		Map<String, String> first = got.get(0);
		assertEquals("complain", first.get("_kind"));
		// The upload carries frequency under cellInfo, type under wifiSSID, problem under MacAddr
		// and details under PhoneNo.
		assertEquals("多次出现", first.get("cellInfo"));
		assertEquals("服务问题", first.get("wifiSSID"));
		assertEquals("歧视用户", first.get("MacAddr"));
		assertEquals("营业厅排队一小时", first.get("PhoneNo"));
		// No place was typed for this complaint, and moChannel is "1".
		assertEquals("1", first.get("moChannel"));
		assertEquals("120.3", first.get("lon"));
		assertEquals("31.57", first.get("lat"));
		Map<String, String> second = got.get(1);
		assertEquals("太湖广场", second.get("cause"));
		// With a typed place, that text goes in cause and moChannel is "0".
		assertEquals("0", second.get("moChannel"));
		assertEquals("通话上网问题", second.get("wifiSSID"));
		assertEquals("无法通话", second.get("MacAddr"));
		assertEquals("偶尔一次", second.get("cellInfo"));
	}

	@Test
	public void withoutNetworkNothingIsKeptAndAFailedUploadWaitsForTheNext() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		view("btn_submit").performClick();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// With no network the submit is refused and nothing is queued, so the upload call returns
		// false.
		assertFalse(cn.raltenex.anchovy.whale.Whale.getApricot().UploadComplain());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String server = UserApp.getServerHost();
		// Port 1 on the loopback address takes no connections, so the upload started by the next
		// fix fails.
		UserApp.setServerHost("127.0.0.1:1");
		view("btn_submit").performClick();
		fix(120.30, 31.57);
		// Gives the failing upload time to end before the host is put back.
		Thread.sleep(1000);
		UserApp.setServerHost(server);
		fix(120.30, 31.57);
		// The complaint kept after the failed upload is sent on the next fix, and only once.
		HttpStub.waitFor(() -> StubServer.received().size() == 1);
		// netType holds the active network's type as a number string.
		assertEquals(String.valueOf(ConnectivityManager.TYPE_WIFI), StubServer.received().get(0).get("netType"));
	}
}
