/*
 * Drives the route query screen: query starts a LookupTask that turns each typed place into
 * candidate places, either from the field's "x,y" tag or through queryModel.lookup. onPostExecute
 * then settles the start first and the end second: no match offers other cities, several matches
 * open a choice dialog, and one match each opens BusChangeResultActivity through chooseRoute,
 * which also saves the history entry. A choice made in a dialog is written back into its field
 * with setPlace and the search runs again, so the next lookup uses the tag. refresh reloads the
 * history list and the city label for a module.
 */
package com.lorrazo.bus.buschange;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.HistoryItem;
import com.lorrazo.bus.common.helpers.CustomHistoryHelper;
import com.lorrazo.common.helpers.ConnectionHelper;
import com.lorrazo.common.helpers.OptionPicker;
import com.lorrazo.maps.objmap.MapHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller of the route query panel: resolves the typed places (asking the user when a name is
 * ambiguous), opens the results and keeps the query history.
 */
public class RouteInputPanel {
    public BusChangeQueryActivity activity;
    public ChangeQueryModel queryModel;
    public CustomHistoryHelper helper = new CustomHistoryHelper();
    /**
     * Destination candidates of the last lookup that found several, set just before their dialog
     * is shown.
     */
    List<Map<String, Object>> choices;
    /**
     * Cities offered for an unknown place, set just before their dialog so it lists the same
     * entries.
     */
    List<Map<String, String>> cities;
    /**
     * City used by the running lookup; query sets it before starting the task.
     */
    String cityName;
    /**
     * City of the last label refresh; null at first, so the first refresh always updates the
     * label.
     */
    private String shownCity;

    public void refresh(String moduleName) {
        String city = UserApp.getInstance().getCityName();
        if (!city.equals(shownCity)) {
            shownCity = city;
            activity.refreshCityLabel();
        }
        // The module name is set before loading so that module's history is the one read.
        helper.serviceType = moduleName;
        helper.loadHistory();
        helper.showHistory(helper.historyItems);
    }

    public void queryWithMyLocation(int which) {
        // The pick target in which goes to the listener, which receives the location when it
        // arrives.
        MapHost.requestLocation(activity, new LocationPickListener(this, which));
    }

    public void showLocationOptions(int pickMode) {
        List<OptionPicker.Option> options = new ArrayList<OptionPicker.Option>();
        // The three fixed options carry no data and always take positions 0 to 2; favorites follow
        // them.
        for (String s : new String[]{"使用我的位置", "从地图上选取", "选择附近站点"})
            options.add(new OptionPicker.Option(s, null));
        // Only favorites saved for the current city are offered, each with its saved data.
        for (ConnectionHelper.FavItem fi : ConnectionHelper.loadFavorites(activity, "BUSCHANGE", ConnectionHelper.currentUserCode()))
            if (UserApp.getInstance().getCityName().equals(fi.city))
                options.add(new OptionPicker.Option(fi.title, fi.getData()));
        // Mode 1 is titled as the start; any other mode as the destination.
        OptionPicker.show(activity, pickMode == 1 ? "选择出发地" : "选择目的地", options, new LocationOptionListener(this, pickMode));
    }

    public void query(String city, String start, String end) {
        cityName = city;
        // A field's tag is its "x,y" or null; a null tag makes the task look the name up.
        new LookupTask(start, (String) activity.startEdit.getTag(), end, (String) activity.endEdit.getTag()).execute();
    }

    void selectCity(Map<String, String> city) {
        UserApp.getInstance().setCurrentCity(city);
        // The search reruns with the field texts after the city change, so the lookup uses the new
        // city.
        activity.search(activity.startEdit.getText().toString(), activity.endEdit.getText().toString());
    }

    public void chooseRoute(String city, String startName, String endName, String startX, String startY, String endX, String endY) {
        Bundle b = new Bundle();
        b.putString("QueryStart", startName);
        b.putString("QueryEnd", endName);
        b.putString("QueryStart_X", startX);
        b.putString("QueryStart_Y", startY);
        b.putString("QueryEnd_X", endX);
        b.putString("QueryEnd_Y", endY);
        b.putString("QueryCityName", city);
        b.putString("QueryType", activity.getModuleName());
        // History is saved before the result screen opens; coordinates are joined as "x,y", so X
        // "120.3" and Y "31.5" give "120.3,31.5".
        saveHistory(startName, endName, startX + "," + startY, endX + "," + endY);
        UserApp.openActivity(activity, BusChangeResultActivity.class, false, b);
    }

    /**
     * The query becomes the newest history entry of its module and city; the coordinates ride in
     * remark (start) and extra (end).
     */
    protected final void saveHistory(String startName, String endName, String startXY, String endXY) {
        HistoryItem h = new HistoryItem();
        h.serviceType = activity.getModuleName();
        h.cityCode = UserApp.getInstance().getQueryCityName();
        h.name = startName + "→" + endName;
        // The id is built from module, city and route name, so the same route in the same module
        // and city always gives the same id.
        h.id = h.serviceType + "_" + h.cityCode + "_" + h.name;
        h.startName = startName;
        h.endName = endName;
        h.remark = startXY;
        h.extra = endXY;
        h.save();
    }

    private void showChoices(String title, List<? extends Map<String, ?>> items, String key, DialogInterface.OnClickListener l) {
        String[] names = new String[items.size()];
        // Labels are read in list order, so a clicked index i matches items.get(i).
        for (int i = 0; i < names.length; i++)
            names[i] = (String) items.get(i).get(key);
        UserApp.showDialog(UserApp.createDialogBuilder(activity).setTitle(title).setItems(names, l).create());
    }

    /**
     * A place nobody knows in this city: offer the cities that know it, else say so.
     */
    private void notFound(String name, List<Map<String, String>> otherCities) {
        if (otherCities.isEmpty()) {
            UserApp.showMessage(activity, "未找到“" + name + "”");
        } else {
            // Stored before the dialog opens so the dialog's list and cities match entry for
            // entry.
            cities = otherCities;
            showChoices("“" + name + "”在以下城市", cities, "NAME", new CitySelectListener(this));
        }
    }

    /**
     * Resolves both places off the UI thread behind a progress dialog that the constructor shows,
     * so the task has to be created on the UI thread.
     */
    final class LookupTask extends AsyncTask<Void, Void, Object> {
        private final String start, startTag, end, endTag;
        /**
         * Filled by queryModel.lookup during resolve and read by notFound when a place has no
         * match in this city.
         */
        private final List<Map<String, String>> startCities = new ArrayList<Map<String, String>>();
        private final List<Map<String, String>> endCities = new ArrayList<Map<String, String>>();
        private final ProgressDialog progress;

        LookupTask(String start, String startTag, String end, String endTag) {
            this.start = start;
            this.startTag = startTag;
            this.end = end;
            this.endTag = endTag;
            progress = UserApp.createProgressDialog(activity);
            progress.setMessage("正在查询...");
            UserApp.showDialog(progress);
        }

        private List<Map<String, Object>> resolve(String name, String tag, List<Map<String, String>> otherCities) {
            if (tag == null) {
                // An exact name match among the candidates wins outright, so a name that matches
                // one place exactly needs no dialog.
                List<Map<String, Object>> places = queryModel.lookup(cityName, name, otherCities);
                for (Map<String, Object> p : places)
                    if (name.equals(p.get("Name")))
                        return Collections.singletonList(p);
                return places;
            }
            // The tag "120.3,31.5" gives X "120.3" and Y "31.5"; a tag without a comma throws, and
            // doInBackground returns that as the result.
            String[] xy = tag.split(",");
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("Name", name);
            m.put("X", xy[0]);
            m.put("Y", xy[1]);
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            l.add(m);
            return l;
        }

        @Override
        protected Object doInBackground(Void... v) {
            try {
                // The start is resolved first; if it throws, the end is not looked up.
                return new Object[]{resolve(start, startTag, startCities), resolve(end, endTag, endCities)};
            } catch (Throwable e) {
                // Any failure is returned rather than thrown so onPostExecute can show its message
                // on the UI thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object r) {
            // The dialog is dismissed before any branch, the error one included.
            UserApp.dismissDialog(progress);
            if (r instanceof Throwable) {
                UserApp.showMessage(activity, ((Throwable) r).getMessage());
                return;
            }
            final List<Map<String, Object>> s = (List<Map<String, Object>>) ((Object[]) r)[0];
            List<Map<String, Object>> e = (List<Map<String, Object>>) ((Object[]) r)[1];
            // The start is settled before the end is checked; while the start lacks a single
            // match, the end result is ignored.
            if (s.isEmpty()) {
                notFound(start, startCities);
            } else if (s.size() > 1) {
                showChoices("请选择出发地", s, "Name", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int i) {
                        UserApp.dismissDialog(d);
                        // Writing the choice back gives the field a tag, so the rerun search skips
                        // the name lookup for the start.
                        setPlace(activity.startEdit, s.get(i));
                        activity.search(activity.startEdit.getText().toString(), activity.endEdit.getText().toString());
                    }
                });
            } else if (e.isEmpty()) {
                notFound(end, endCities);
            } else if (e.size() > 1) {
                // Kept on the panel while the dialog is up; the listener also receives the single
                // start place.
                choices = e;
                showChoices("请选择目的地", e, "Name", new RouteChoiceListener(RouteInputPanel.this, s.get(0)));
            } else {
                // One place each: the route opens with both names and coordinates.
                Map<String, Object> a = s.get(0), b = e.get(0);
                chooseRoute(cityName, (String) a.get("Name"), (String) b.get("Name"), (String) a.get("X"), (String) a.get("Y"),
                        (String) b.get("X"), (String) b.get("Y"));
            }
        }
    }

    static void setPlace(EditText edit, Map<String, Object> place) {
        // Text before tag, because the start watcher clears the tag on change; the tag uses the
        // same "x,y" form that resolve splits.
        edit.setText((String) place.get("Name"));
        edit.setTag(place.get("X") + "," + place.get("Y"));
    }
}
