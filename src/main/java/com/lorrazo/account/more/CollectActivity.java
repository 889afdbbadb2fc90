package com.lorrazo.account.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.helpers.ConnectionHelper;
import com.renleria.buswuxi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * "My favourites": the logged-in user's saved lines, stations, places and metro lines; a tap opens one.
 */
public class CollectActivity extends Activity {
    /**
     * The order matters: urlOf switches on a type's index here, and LABELS must list the same
     * types in the same order.
     */
    static final String[] TYPES = {"BUSLINE", "BUSSTATION", "BUSCHANGE", "METROLINE"};
    static final String[] LABELS = {"公交线路", "公交站点", "换乘地点", "地铁线路"};
    final List<ConnectionHelper.FavItem> items = new ArrayList<ConnectionHelper.FavItem>();
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_collect_index);
        listView = (ListView) findViewById(R.id.collect_lv);
        // The position indexes items directly, which matches the adapter because both read the
        // same list.
        listView.setOnItemClickListener((parent, view, position, id) -> UserApp.openUrl(this, urlOf(items.get(position))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on each resume, so favourites added or removed on other screens
        // appear on return.
        items.clear();
        for (ConnectionHelper.FavItem fi : ConnectionHelper.loadFavorites(this, null, ConnectionHelper.currentUserCode())) {
            // Unknown types are dropped here, which keeps indexOf from returning -1 when getView
            // reads LABELS.
            if (indexOf(fi.type) >= 0)
                items.add(fi);
        }
        findViewById(R.id.textViewNoFavTip).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new BaseAdapter() {
            public int getCount() {
                return items.size();
            }

            public Object getItem(int position) {
                return items.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View row, ViewGroup parent) {
                // Recycled rows are reused; a row is inflated only when none is passed in.
                if (row == null)
                    row = getLayoutInflater().inflate(R.layout.act_collect_index_item, parent, false);
                ConnectionHelper.FavItem fi = items.get(position);
                ((TextView) row.findViewById(R.id.type_tv)).setText(LABELS[indexOf(fi.type)]);
                ((TextView) row.findViewById(R.id.first_tv)).setText(fi.title);
                return row;
            }
        });
    }

    static int indexOf(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type))
                return i;
        }
        return -1;
    }

    /**
     * The screen a favourite opens; its detail is "city\nname\n..." (a line's third field is its direction, a
     * transfer place's third and fourth its x and y when it has them).
     */
    static String urlOf(ConnectionHelper.FavItem fi) {
        // No data gives an empty array, so every optional field below falls back to its default.
        String[] d = fi.getData() == null ? new String[0] : fi.getData().split("\n");
        String name = UrlUtil.encode(fi.favId);
        String city = UrlUtil.encode(fi.city);
        switch (indexOf(fi.type)) {
            // A line favourite; when there is no direction field, the direction is "0".
            case 0:
                return "act://com.lorrazo.bus.busline.BusLineResultActivity/?QueryBusName=" + name + "&QueryCityName=" + city
                        + "&QueryBusDir=" + (d.length > 2 ? d[2] : "0");
            case 1:
                return "act://bussationresult/?QueryStationName=" + name + "&QueryCityName=" + city;
            case 2:
                // A transfer place gets coordinates only when both fields are present and form
                // number,number. Data "c\nn\n120.3\n31.5" gives endSpaceCoord=120.3,31.5, while a
                // blank or non-numeric field leaves it out.
                String xy = d.length > 3 ? d[2] + "," + d[3] : "";
                return "act://buschange/?endSpace=" + name + (xy.matches("-?[\\d.]+,-?[\\d.]+") ? "&endSpaceCoord=" + xy : "");
            default:
                // METROLINE lands here, as would any unknown type. It opens the metro line screen
                // with favId inserted unencoded.
                return "act://com.lorrazo.bus.metro.MetroLineInfoActivity/?extraParams=[[&addparam=P_LINE:" + fi.favId
                        + "&addparam=P_DIRECT:" + (d.length > 2 ? d[2] : "0") + "]]";
        }
    }
}
