/*
 * Robolectric tests drive the bus line query screen, the line result screen and
 * BusLineQueryHelper's line pickers. They use shared helpers statically imported from BusTests for
 * starting screens, clicking, reading the last started intent, dialogs and messages. The clock
 * helper is set to 08:05 before each test and given null afterwards, so next-bus answers depend on
 * a fixed time. Expected next-bus texts are not hard-coded: they come from calling
 * BusLineManager.queryNextBus with the same city, line, direction, station and index the screen
 * uses.
 */
package com.lorrazo.bus.busline;

import static com.lorrazo.bus.BusTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvActivity;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.bus.R;
import com.lorrazo.testsupport.HttpStub;
import com.lorrazo.bus.busstation.BusStationQueryActivity;
import com.lorrazo.bus.busstation.BusStationResultActivity;
import com.lorrazo.bus.common.helpers.BusLineQueryHelper;
import com.lorrazo.maps.objmap.PoiMapActivity;
import com.lorrazo.sina_qq_login.LoginActivity_wuxi;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the line screens against the data server. */
@RunWith(RobolectricTestRunner.class)
public class BusLineTest {

    @Before
    public void morning() {
        clock("08:05");
    }

    @After
    public void clockRunsAgain() {
        clock(null);
    }

    /**
     * Opens the query screen with an empty intent, types name and taps search. The caller then
     * inspects the started intent or the dialog shown.
     */
    private BusLineQueryActivity search(String name) {
        BusLineQueryActivity a = start(BusLineQueryActivity.class, new Intent());
        a.searchInput.setText(name);
        click(a, R.id.searchButton);
        return a;
    }

    /**
     * Opens the result screen directly; QueryBusName is the only extra it needs here.
     */
    private BusLineResultActivity line(String name) {
        return start(BusLineResultActivity.class, new Intent().putExtra("QueryBusName", name));
    }

    @Test
    public void tabsSwitchScreensAndTheCitySwitchFollowsItsSetting() {
        BusLineQueryActivity a = start(BusLineQueryActivity.class, new Intent());
        assertTrue(a.findViewById(R.id.bus_line_bt).isSelected());
        assertEquals(View.VISIBLE, a.findViewById(R.id.icon).getVisibility());
        click(a, R.id.bus_station_bt);
        assertEquals(BusStationQueryActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Turning the setting to "0" hides the city icon on screens created afterwards.
        UserApp.getInstance().putSetting("APP_SETTINGS.CAN_SWITCH_CITY", "0");
        assertEquals(View.GONE, start(BusLineQueryActivity.class, new Intent()).findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void searchOpensOneLineOffersSeveralAndTellsNoneOrAnEmptyName() {
        search("11路");
        Intent i = started();
        assertEquals(BusLineResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("11路", i.getStringExtra("QueryBusName"));
        // "1路" matches both 1路 and 11路, so a choice dialog is offered and item 1 opens 11路.
        search("1路");
        assertEquals(Arrays.asList("1路", "11路"), items(dialog()));
        choose(1);
        assertEquals("11路", started().getStringExtra("QueryBusName"));
        search("99路");
        assertEquals("未找到相关线路", message());
        // A name of one blank counts as empty and gets the prompt rather than a search.
        search(" ");
        assertEquals("请输入要查询的线路", message());
    }

    @Test
    public void afterACitySwitchTheSearchFindsThatCitysLine() {
        // After switching to city code 0512 the same name "1路" resolves to that city's line with
        // other ends.
        UserApp.getInstance().setCurrentCity(Map.of("CITY_CODE", "0512", "NAME", "苏州"));
        search("1路");
        assertEquals("1路", started().getStringExtra("QueryBusName"));
        assertEquals("北寺塔 → 南门", text(line("1路"), R.id.linedesc));
    }

    @Test
    public void aMetroLineNameOpensItsPlanPage() {
        // Metro names open the plan page in CvActivity, with the chosen line as the from parameter
        // and city 0510.
        search("地铁");
        assertEquals(Arrays.asList("地铁1号线", "地铁2号线"), items(dialog()));
        choose(1);
        Intent i = started();
        assertEquals(CvActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra("extraParams").contains("type=13&reqtype=3&city=0510&from=地铁2号线"));
    }

    @Test
    public void historyRecallsDeletesOneAndClearsAll() {
        // Each opened line is stored in history, newest first, so row 1 is 1路.
        line("1路");
        line("2路");
        BusLineQueryActivity a = start(BusLineQueryActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.historyList);
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("1路", started().getStringExtra("QueryBusName"));
        // A long press offers clear-all followed by the entries. Choosing item 1 deletes 2路 and
        // leaves one row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(Arrays.asList("清空全部历史记录", "2路", "1路"), items(dialog()));
        choose(1);
        assertEquals(1, list.getCount());
        a.getWindow().getDecorView().findViewWithTag("cmd://clearallhistory/").performClick();
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.historyLayout).getVisibility());
    }

    @Test
    public void resultShowsStationsTogglesDirectionAndTellsTheNextBus() throws Exception {
        BusLineResultActivity a = line("1路");
        assertEquals("火车站 → 太湖广场", text(a, R.id.linedesc));
        assertEquals("1. 火车站", a.stationListView.getAdapter().getItem(0));
        // The direction toggle reverses the station list, so the first station becomes 太湖广场.
        click(a, R.id.line_dir);
        assertEquals("1. 太湖广场", a.stationListView.getAdapter().getItem(0));
        shadowOf(a.stationListView).performItemClick(2);
        settle();
        // Row 2 after the toggle is 南禅寺 in direction "1", which is why the expected text is asked
        // for with those arguments.
        JSONObject next = BusLineManager.getInstance().queryNextBus("无锡", "1路", "1", "南禅寺", "2");
        assertEquals("南禅寺:\n" + next.getJSONArray("InfoList").getJSONObject(0).getString("NEXTBUSINFO"), text(a, R.id.arr_info_tv));
        assertEquals(Arrays.asList("查看经过该站的线路", "分享"), items(dialog()));
        choose(0);
        assertEquals(BusStationResultActivity.class.getName(), started().getComponent().getClassName());
        // 11路 has no real-time service, so the screen shows a fixed notice instead of a next-bus
        // text.
        assertEquals("该线路暂未开通实时到站服务", text(line("11路"), R.id.arr_info_tv));
    }

    @Test
    public void toolbarAsksForLoginBeforeAFavouriteAndSharesTheLine() {
        BusLineResultActivity a = line("20路");
        // Without a login the favourite button opens the login screen. Once logged in, the same
        // click saves the line in its current direction.
        click(a, R.id.favoriteButton);
        assertEquals(LoginActivity_wuxi.class.getName(), started().getComponent().getClassName());
        UserApp.getInstance().setLoggedIn(true);
        click(a, R.id.favoriteButton);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("收藏: 20路 上行"));
        click(a, R.id.shareButton);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("20路: 胜利门-鼋头渚 (07:00--19:00) 途经: 胜利门,梁溪大桥,蠡湖公园,鼋头渚"));
    }

    @Test
    public void theMapDrawsTheLinesStations() {
        BusLineResultActivity a = line("20路");
        click(a, R.id.map_button);
        Intent i = started();
        assertEquals(PoiMapActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("YES", i.getStringExtra("showPoiLinkLine"));
        // Opening the map puts the four stations of 20路 into app data for PoiMapActivity.
        assertEquals(4, ((List) UserApp.getInstance().getData("POI_INFO_DATA_LIST")).size());
    }

    @Test
    public void linePickerHandsBackTheChosenLineWithItsEnds() {
        Activity host = start(Activity.class, new Intent());
        CvDataLoader loader = new CvDataLoader();
        loader.init(host, 710001);
        // In bus mode, choosing the line sets result code 555 on host, with the line's first and
        // last station as extras. A line without real-time service gets a refusal message instead.
        new BusLineQueryHelper(host).search(loader, "1路", "2", "bus");
        settle();
        choose(0);
        assertEquals(555, shadowOf(host).getResultCode());
        assertEquals("火车站", shadowOf(host).getResultIntent().getStringExtra("strPlatName"));
        assertEquals("太湖广场", shadowOf(host).getResultIntent().getStringExtra("endPlatName"));
        host = start(Activity.class, new Intent());
        new BusLineQueryHelper(host).search(loader, "11", "2", "bus");
        settle();
        assertEquals("很抱歉，该线路还没开通实时到站和提醒服务", message());
    }

    @Test
    public void linePickerByStationOffersItsLinesAndHandsTheChosenOnesEndsOn() throws Exception {
        Activity host = start(Activity.class, new Intent());
        String[] chosen = new String[1];
        // Station mode lists the lines through the station and reports the chosen line's ends
        // through onPlatformsChosen, so the override captures them; no loader is passed.
        new BusLineQueryHelper(host) {
            @Override
            public void onPlatformsChosen(String busName, String begin, String end) {
                chosen[0] = busName + " " + begin + "-" + end;
            }
        }.search(null, "崇安寺", "3", "station");
        HttpStub.waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals(Arrays.asList("2路", "11路"), items(dialog()));
        choose(0);
        HttpStub.waitFor(() -> chosen[0] != null);
        assertEquals("2路 惠山古镇-市民中心", chosen[0]);
    }

    @Test
    public void refreshAsksTheChosenStationAgainAndTheToolbarSendsAndOpensFeedback() throws Exception {
        // The time moves from 08:02 to 08:06 before refresh, so the answer for the same station
        // changes. The wait on a new text proves refresh asked again.
        clock("08:02");
        BusLineResultActivity a = line("1路");
        shadowOf(a.stationListView).performItemClick(3);
        HttpStub.waitFor(() -> text(a, R.id.arr_info_tv).contains("\n"));
        String before = text(a, R.id.arr_info_tv);
        assertTrue(before, before.startsWith("三阳广场:\n距本站"));
        clock("08:06");
        click(a, R.id.refresh_button);
        HttpStub.waitFor(() -> !before.equals(text(a, R.id.arr_info_tv)));
        // Row 3 in the default direction "0" is 三阳广场, matching the arguments used for the expected
        // text.
        JSONObject next = BusLineManager.getInstance().queryNextBus("无锡", "1路", "0", "三阳广场", "3");
        assertEquals("三阳广场:\n" + next.getJSONArray("InfoList").getJSONObject(0).getString("NEXTBUSINFO"), text(a, R.id.arr_info_tv));
        click(a, R.id.sendButton);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("1路: 火车站-太湖广场 (06:00--22:00)"));
        click(a, R.id.feedbackButton);
        assertTrue(started().getComponent().getClassName().toLowerCase().contains("feedback"));
    }
}
