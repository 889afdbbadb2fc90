/*
 * Stores favourites in one SQLite table, keyed by user code, type, city and id, through a single
 * open helper that all screens share. The static calls build a FavItem for the current user, which
 * checks, saves or removes its own row, and every write recounts favoriteCount. showSelectDialog
 * turns the stored rows plus extra choices into a pick list. query fetches a city's line names
 * from the server through a CvDataLoader.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Favourites (bus lines, stations, transfer places, metro lines, arrive alerts), kept on the device for the
 * logged-in user ("" when nobody is logged in), the select menu over them, and the city's line list query.
 */
public class ConnectionHelper {
    public static boolean localFavorites = false;
    /**
     * Holds the number of the current user's favourites that are not arrive alerts. It is 0 until
     * the first save, remove or login, and is refreshed after each of these.
     */
    public static int favoriteCount = 0;

    /**
     * There is one helper for the whole process, bound to the application context, so every screen
     * shares the same database.
     */
    private static SQLiteOpenHelper store;
    private static Context storeCtx;

    private static synchronized SQLiteDatabase db(Context ctx) {
        Context app = ctx.getApplicationContext();
        // Activities pass different contexts but share one application context. The helper is
        // rebuilt only when the application context itself differs, and the old helper is closed
        // first.
        if (store == null || storeCtx != app) {
            if (store != null)
                store.close();
            storeCtx = app;
            // The primary key allows one row per user, type, city and id. The same name in two
            // cities makes two rows, and a replacing insert with an existing key overwrites the
            // row.
            store = new SQLiteOpenHelper(app, "favorites.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE fav (usercode TEXT, user TEXT, type TEXT, city TEXT, fav_id TEXT,"
                            + " title TEXT, data TEXT, time INTEGER, PRIMARY KEY (usercode, type, city, fav_id))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The first call creates the file and runs onCreate; later calls reuse the open database.
        return store.getWritableDatabase();
    }

    /**
     * Logged-out favourites are stored under an empty user code. After login they are not listed,
     * because every query filters by the user's own code.
     */
    public static String currentUserCode() {
        UserApp app = UserApp.getInstance();
        return app.isLoggedIn() ? app.getUserCode() : "";
    }

    /**
     * The name serves as both id and title, and the detail is the stored data, so two details
     * saved under one name share a single row.
     */
    private static FavItem item(Context ctx, String type, String city, String name, String detail) {
        UserApp app = UserApp.getInstance();
        FavItem fi = new FavItem(ctx, type, currentUserCode(), name, detail, app.isLoggedIn() ? app.getUserName() : "");
        fi.city = city;
        fi.title = name;
        return fi;
    }

    public static boolean isFavorite(Context ctx, String type, String city, String name, String detail) {
        // Only the key is looked up, so a stored row with a different detail still counts as a
        // favourite.
        return item(ctx, type, city, name, detail).exists();
    }

    public static void addFavorite(Context ctx, String type, String city, String name, String detail) {
        // save(true) always sets the time to now, so adding an item again moves it to the top of
        // its list.
        item(ctx, type, city, name, detail).add();
    }

    public static void removeFavorite(Context ctx, String type, String city, String name, String detail) {
        item(ctx, type, city, name, detail).remove();
    }

    /** The user's favourites of one type (all types for null), newest first. */
    public static List<FavItem> loadFavorites(Context ctx, String type, String userCode) {
        List<FavItem> list = new ArrayList<FavItem>();
        // A null type drops the type condition. Rows with equal time fall back to insertion order,
        // newest first.
        Cursor c = db(ctx).query("fav", new String[]{"type", "fav_id", "data", "user", "city", "title"},
                type == null ? "usercode=?" : "usercode=? AND type=?",
                type == null ? new String[]{userCode} : new String[]{userCode, type}, null, null, "time DESC, rowid DESC");
        try {
            while (c.moveToNext()) {
                // The column indexes follow the projection order: type, fav_id, data, user, city,
                // title.
                FavItem fi = new FavItem(ctx, c.getString(0), userCode, c.getString(1), c.getString(2), c.getString(3));
                fi.city = c.getString(4);
                fi.title = c.getString(5);
                list.add(fi);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Counts the current user's favourites other than arrive alerts into favoriteCount. */
    static void countFavorites(Context ctx) {
        Cursor c = db(ctx).rawQuery("SELECT COUNT(*) FROM fav WHERE usercode=? AND type<>'BUS_ARRIVE_ALERT'",
                new String[]{currentUserCode()});
        try {
            favoriteCount = c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public static void onUserLogin(Context ctx) {
        // The user code has just changed, so the count is redone for the new owner.
        countFavorites(ctx);
    }

    /** Offers the extra choices, then the user's favourites of the type in the city. */
    public static void showSelectDialog(Activity act, String title, String type, String city,
                                        final MenuListener listener, String[] extraChoices) {
        final List<MenuItem> items = new ArrayList<MenuItem>();
        // Extra choices come first and carry a null detail, which lets the listener tell them
        // apart from favourites.
        if (extraChoices != null) {
            for (String s : extraChoices)
                items.add(new MenuItem(s, null));
        }
        for (FavItem fi : loadFavorites(act, type, currentUserCode())) {
            // A null city keeps favourites from all cities. Example: one extra choice plus
            // favourites in cities X, X and Y, asked for X, gives three rows, and the first has a
            // null detail.
            if (city == null || city.equals(fi.city))
                items.add(new MenuItem(fi.favId, fi.data));
        }
        // When there is nothing to show, a toast appears instead of the dialog, and the listener
        // is never called.
        if (items.isEmpty()) {
            UserApp.showToast(act, "您还没有收藏");
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++)
            texts[i] = items.get(i).getText();
        AlertDialog.Builder builder = UserApp.createDialogBuilder(act);
        builder.setTitle(title == null ? "请选择" : title);
        // which is a position in texts, which was built in the same order as items, so it picks
        // the matching MenuItem.
        builder.setItems(texts, (dialog, which) -> listener.onMenuItemSelected(items.get(which)));
        UserApp.showDialog(builder.create());
    }

    /** Asks the server for the names of the city's bus lines (cv 18946); the listener gets a List of Strings. */
    public static void query(Activity act, String type, String cityCode, final ResultListener listener) {
        CvDataLoader loader = new CvDataLoader();
        loader.init(act, 18946);
        // The city code and app type are sent to the server as add-params of the request.
        loader.extraParams = "&addparam=CITYCODE:" + cityCode + "&addparam=APPTYPE:" + UserApp.getAppType();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader l) {
                List<String> names = new ArrayList<String>();
                Object rows = ((CvDataLoader) l).getCurrentDataMap().get("LINELIST");
                // A missing or non-list LINELIST still calls the listener, with an empty list.
                if (rows instanceof List) {
                    for (Object row : (List<?>) rows)
                        names.add(String.valueOf(((Map<?, ?>) row).get("LINENAME")));
                }
                listener.onResult(new Result(names));
            }

            @Override
            public void onDataError(String msg) {
                // On an error only a message is shown and the listener is not called; on a cancel
                // nothing happens at all.
                UserApp.showMessage(act, msg);
            }

            @Override
            public void onDataCanceled() {
            }

            @Override
            public void afterFetchData() {
            }
        });
        loader.loadData();
    }

    public interface MenuListener {
        void onMenuItemSelected(MenuItem item);
    }

    public static class MenuItem {
        private final String text;
        private final String detail;

        MenuItem(String text, String detail) {
            this.text = text;
            this.detail = detail;
        }

        public String getText() {
            return text;
        }

        /** The stored detail of a favourite, e.g. "city\nname\nx\ny" for a transfer place; null for an extra choice. */
        public String getDetail() {
            return detail;
        }
    }

    public interface ResultListener {
        void onResult(Result result);
    }

    public static class Result {
        private final Object data;

        Result(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }
    }

    /** One stored favourite: its type, owner, id (the name for toolbar favourites) and data (the detail). */
    public static class FavItem {
        public String title;
        /**
         * Defaults to empty, so an item built without a city still gives four key values and
         * matches rows stored with an empty city.
         */
        public String city = "";
        public final String type;
        public final String favId;
        final Context ctx;
        final String userCode;
        final String data;
        final String user;

        public FavItem(Context ctx, String type, String userCode, String favId, String favData, String user) {
            this.ctx = ctx;
            this.type = type;
            this.userCode = userCode;
            this.favId = favId;
            this.data = favData;
            this.user = user;
        }

        public String getData() {
            return data;
        }

        public String getKey() {
            // Uses the user name, not the user code. Example: type T, city C, id 5 and no user
            // give type=T&city=C&id=5&user=.
            return "type=" + type + "&city=" + city + "&id=" + favId + "&user=" + user;
        }

        private String[] keyArgs() {
            // The order matches the placeholders in every key condition below.
            return new String[]{userCode, type, city, favId};
        }

        boolean exists() {
            Cursor c = db(ctx).rawQuery("SELECT 1 FROM fav WHERE usercode=? AND type=? AND city=? AND fav_id=?", keyArgs());
            try {
                return c.moveToFirst();
            } finally {
                c.close();
            }
        }

        /** Writes the item; its time (the list order) moves to now only when it changed. */
        public void save(boolean changed) {
            ContentValues v = new ContentValues();
            v.put("usercode", userCode);
            v.put("user", user);
            v.put("type", type);
            v.put("city", city);
            v.put("fav_id", favId);
            v.put("title", title);
            v.put("data", data);
            SQLiteDatabase db = db(ctx);
            // With changed false, the row is first updated without touching its time; it is
            // inserted with the current time only when no row was updated. With changed true, the
            // update is skipped and the row is replaced with a new time.
            if (changed || db.update("fav", v, "usercode=? AND type=? AND city=? AND fav_id=?", keyArgs()) == 0) {
                v.put("time", System.currentTimeMillis());
                // CONFLICT_REPLACE deletes any row with the same key before inserting, so a
                // repeated add never fails on the primary key.
                db.insertWithOnConflict("fav", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            countFavorites(ctx);
        }

        public void add() {
            save(true);
        }

        public void remove() {
            // Deleting a key that is not stored does nothing, but the count is still refreshed.
            db(ctx).delete("fav", "usercode=? AND type=? AND city=? AND fav_id=?", keyArgs());
            countFavorites(ctx);
        }

        /** Drops an item that was loaded but is not kept (another user's, or a duplicate). */
        public void discard(boolean changed) {
            remove();
        }
    }
}
