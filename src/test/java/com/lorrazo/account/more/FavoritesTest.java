/*
 * Exercises the favourites store in ConnectionHelper directly, with no network. logIn puts a name
 * and a U_ user code into the user info and marks the app logged in, and every add, lookup and
 * load then works for that user. Favourites are keyed by type, city and name. Removing and adding
 * again puts an item first, and favoriteCount counts ordinary favourites but not arrive alerts.
 * The last two tests check the select dialog built from favourites and the app URL that each
 * favourite type opens from CollectActivity.
 */
package com.lorrazo.account.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.common.helpers.ConnectionHelper;
import com.lorrazo.common.helpers.ConnectionHelper.FavItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favourite rules: per user, by type and city, newest first; arrive alerts kept apart; what a favourite opens. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * The application whose user info and lib loaders the tests change.
     */
    final UserApp app = (UserApp) RuntimeEnvironment.getApplication();

    /**
     * Makes a user logged in without a server. The user code is always "U_" plus the name, and
     * loadFavorites is later called with that code.
     */
    static void logIn(UserApp app, String name) {
        app.getUserInfo().put("USERNAME", name);
        app.getUserInfo().put("USERCODE", "U_" + name);
        app.setLoggedIn(true);
    }

    /**
     * Turns items into "type:favId" strings so one assertEquals can check both order and content.
     */
    static List<String> names(List<FavItem> items) {
        List<String> l = new ArrayList<>();
        for (FavItem fi : items) l.add(fi.type + ":" + fi.favId);
        return l;
    }

    @Test
    public void favouritesBelongToTheLoggedInUserAndTheNewestComeFirst() {
        logIn(app, "zhangsan");
        ConnectionHelper.addFavorite(app, "BUSLINE", "无锡", "1路", "无锡\n1路\n0\n2\n三阳广场");
        ConnectionHelper.addFavorite(app, "BUSSTATION", "无锡", "三阳广场", "无锡\n三阳广场");
        assertTrue(ConnectionHelper.isFavorite(app, "BUSLINE", "无锡", "1路", null));
        // The same line in another city is not a favourite, and neither is the same name under
        // another type.
        assertFalse(ConnectionHelper.isFavorite(app, "BUSLINE", "苏州", "1路", null));
        assertFalse(ConnectionHelper.isFavorite(app, "BUSSTATION", "无锡", "1路", null));
        assertEquals(2, ConnectionHelper.favoriteCount);
        // The line is removed and added again with new data. The load then lists it first, with
        // the new data and no second copy of the old entry.
        ConnectionHelper.removeFavorite(app, "BUSLINE", "无锡", "1路", null);
        ConnectionHelper.addFavorite(app, "BUSLINE", "无锡", "1路", "无锡\n1路\n1\n4\n火车站");
        List<FavItem> mine = ConnectionHelper.loadFavorites(app, null, "U_zhangsan");
        assertEquals("[BUSLINE:1路, BUSSTATION:三阳广场]", names(mine).toString());
        assertEquals("无锡\n1路\n1\n4\n火车站", mine.get(0).getData());

        // After clearUserInfo no user is logged in, and the first user's favourite no longer
        // reports as one.
        app.clearUserInfo();
        assertFalse(ConnectionHelper.isFavorite(app, "BUSLINE", "无锡", "1路", null));
        logIn(app, "lisi");
        // A second user sees none of the first user's favourites, and after onUserLogin the count
        // also reads 0.
        assertEquals(0, ConnectionHelper.loadFavorites(app, null, ConnectionHelper.currentUserCode()).size());
        ConnectionHelper.onUserLogin(app);
        assertEquals(0, ConnectionHelper.favoriteCount);
    }

    @Test
    public void arriveAlertsAreKeptPerUserButNotCounted() {
        logIn(app, "zhangsan");
        // An arrive alert is a FavItem of type BUS_ARRIVE_ALERT with id "7" for this user. Its key
        // ends with "&user=" followed by the name.
        FavItem alert = new FavItem(app, "BUS_ARRIVE_ALERT", "U_zhangsan", "7", "{\"ID\":\"7\",\"line\":\"1路\"}", "zhangsan");
        alert.title = "到站提醒";
        alert.add();
        // A second alert with the same id, saved with save(false), replaces the first: only one
        // remains and it carries the new data.
        new FavItem(app, "BUS_ARRIVE_ALERT", "U_zhangsan", "7", "{\"ID\":\"7\",\"line\":\"2路\"}", "zhangsan").save(false);
        List<FavItem> alerts = ConnectionHelper.loadFavorites(app, "BUS_ARRIVE_ALERT", "U_zhangsan");
        assertEquals(1, alerts.size());
        assertEquals("{\"ID\":\"7\",\"line\":\"2路\"}", alerts.get(0).getData());
        assertTrue(alerts.get(0).getKey().endsWith("&user=zhangsan"));
        // Arrive alerts are never added to favoriteCount.
        assertEquals(0, ConnectionHelper.favoriteCount);
        // discard removes the alert, so the next load is empty.
        alerts.get(0).discard(false);
        assertEquals(0, ConnectionHelper.loadFavorites(app, "BUS_ARRIVE_ALERT", "U_zhangsan").size());
    }

    @Test
    public void selectMenuOffersExtraChoicesThenTheCitysFavouritesOfTheType() {
        logIn(app, "zhangsan");
        ConnectionHelper.addFavorite(app, "BUSSTATION", "无锡", "三阳广场", "无锡\n三阳广场");
        ConnectionHelper.addFavorite(app, "BUSSTATION", "苏州", "观前街", "苏州\n观前街");
        ConnectionHelper.addFavorite(app, "BUSLINE", "无锡", "1路", "无锡\n1路\n0");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<ConnectionHelper.MenuItem> picked = new ArrayList<>();
        // Only the 无锡 station favourite qualifies: the 苏州 station and the line are left out. The
        // list therefore holds the one extra choice first and then one favourite.
        ConnectionHelper.showSelectDialog(a, null, "BUSSTATION", "无锡", picked::add, new String[]{"使用我的位置附近"});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, d.getListView().getAdapter().getCount());
        assertEquals("使用我的位置附近", d.getListView().getAdapter().getItem(0));
        // Index 1 is the favourite. It reaches the callback with its name as text and its stored
        // data as detail.
        shadowOf(d).clickOnItem(1);
        assertEquals("三阳广场", picked.get(0).getText());
        assertEquals("无锡\n三阳广场", picked.get(0).getDetail());
    }

    @Test
    public void aFavouriteOpensTheScreenOfItsType() {
        logIn(app, "zhangsan");
        ConnectionHelper.addFavorite(app, "METROLINE", "无锡", "地铁1号线", "无锡\n地铁1号线\n1");
        ConnectionHelper.addFavorite(app, "BUSCHANGE", "无锡", "三阳广场", "无锡\n三阳广场\n120.30\n31.57");
        ConnectionHelper.addFavorite(app, "BUSCHANGE", "无锡", "火车站", "无锡\n火车站\n无锡市 火车站\n共3条线路");
        ConnectionHelper.addFavorite(app, "BUSSTATION", "无锡", "火车站", "无锡\n火车站");
        ConnectionHelper.addFavorite(app, "BUSLINE", "无锡", "1路", "无锡\n1路\n1\n2\n火车站");
        // An arrive alert is added as well but must not become a row, so five rows remain.
        new FavItem(app, "BUS_ARRIVE_ALERT", "U_zhangsan", "7", "{}", "zhangsan").add();
        List<String> urls = new ArrayList<>();
        app.libLoaders.add(new AppLibLoader() {
            @Override
            public String onAppURLCall(Context c, View v, String url) {
                urls.add(url);
                return "cmd://none/";
            }
        });
        CollectActivity c = Robolectric.buildActivity(CollectActivity.class).setup().get();
        assertEquals(5, c.listView.getAdapter().getCount());
        // Rows come newest first, so the URLs appear in reverse order of adding: line, station,
        // the two change points, then the metro line.
        for (int i = 0; i < 5; i++) shadowOf(c.listView).performItemClick(i);
        // A line opens its result screen with name, city and direction, and a station opens the
        // station result. A change favourite fills endSpace, and adds endSpaceCoord only when its
        // data holds coordinates. A metro line passes its line and direction through extraParams
        // without percent-encoding.
        assertEquals("[act://com.lorrazo.bus.busline.BusLineResultActivity/?QueryBusName=1%E8%B7%AF&QueryCityName=%E6%97%A0%E9%94%A1&QueryBusDir=1,"
                + " act://bussationresult/?QueryStationName=%E7%81%AB%E8%BD%A6%E7%AB%99&QueryCityName=%E6%97%A0%E9%94%A1,"
                + " act://buschange/?endSpace=%E7%81%AB%E8%BD%A6%E7%AB%99,"
                + " act://buschange/?endSpace=%E4%B8%89%E9%98%B3%E5%B9%BF%E5%9C%BA&endSpaceCoord=120.30,31.57,"
                + " act://com.lorrazo.bus.metro.MetroLineInfoActivity/?extraParams=[[&addparam=P_LINE:地铁1号线&addparam=P_DIRECT:1]]]", urls.toString());
        // With favourites present, the empty-list tip is hidden.
        assertEquals(View.GONE, c.findViewById(com.renleria.buswuxi.R.id.textViewNoFavTip).getVisibility());
    }
}
