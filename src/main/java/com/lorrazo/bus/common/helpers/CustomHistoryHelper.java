/*
 * Shows, loads and deletes query history in a list view on the current activity. loadHistory reads
 * rows for the current service type and tag from a database URL into historyItems. showHistory
 * turns a list into memo/name rows, or hides the area when the list is empty, and attaches tap and
 * long-press handlers. A long press opens a delete menu that leads back to confirmClearAll and
 * refresh. init must run first so the layout and list views are found.
 */
package com.lorrazo.bus.common.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.util.helpers.HistoryItem;
import com.lorrazo.ba.util.helpers.QueryHistoryHelper;
import com.lorrazo.bus.R;
import com.lorrazo.common.helpers.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomHistoryHelper extends QueryHistoryHelper {
    public ListView historyList;

    @Override
    public void init(Activity context, QueryHistoryHelper.DataSource dataSource) {
        // Either view may be absent from the layout, and showHistory checks both for null.
        this.activity = context;
        this.historyLayout = (RelativeLayout) this.activity.findViewById(R.id.historyLayout);
        this.historyList = (ListView) this.activity.findViewById(R.id.historyList);
        this.dataSource = dataSource;
    }

    @Override
    public void showHistory(List historyList) {
        // An empty list or a missing layout hides the history area.
        if (historyList.size() <= 0 || this.historyLayout == null) {
            if (this.historyLayout != null) {
                this.historyLayout.setVisibility(View.GONE);
            }
            return;
        }
        this.historyLayout.setVisibility(View.VISIBLE);
        // A historyView set on the parent helper takes priority over this list view.
        if (this.historyView != null) {
            fillHistoryView(this.historyView, historyList);
        } else if (this.historyList != null) {
            ListView lv = this.historyList;
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < historyList.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                HistoryItem it = (HistoryItem) historyList.get(i);
                // Row text depends on the service type: train numbers show the route start-end as
                // the name, violations show their memo, and all other types show the app's city as
                // the memo.
                if ("SERVES_TRAIN_NUMBER".equals(it.getServiceType())) {
                    item.put("memo", it.getName());
                    item.put("name", it.getStartName() + "-" + it.getEndName());
                } else if ("SERVES_VIOLATION".equals(it.getServiceType())) {
                    item.put("memo", it.getMemo());
                    item.put("name", it.getName());
                } else {
                    item.put("memo", UserApp.getInstance().getCityName());
                    item.put("name", it.getName());
                }
                list.add(item);
            }
            lv.setAdapter(new SimpleAdapter(lv.getContext(), list, R.layout.comm_history_list_item, new String[]{"memo", "name"}, new int[]{R.id.memoText, R.id.nameText}));
            ActivityHelper.setupListView(lv);
            // The long-click handler keeps this same list, so indexes in the delete menu map onto
            // it.
            lv.setOnItemClickListener(new HistoryItemClickListener(this));
            lv.setOnItemLongClickListener(new HistoryLongClickListener(this, historyList));
        }
    }

    public final void confirmClearAll(List<?> historyList) {
        AlertDialog.Builder dialog = UserApp.createDialogBuilder(this.activity);
        dialog.setTitle("提示");
        dialog.setMessage("您确定要删除所有历史记录吗？");
        // historyList is passed through so that confirming deletes exactly the entries shown.
        dialog.setPositiveButton("确定", new ClearAllClickListener(this, historyList));
        dialog.setNegativeButton("取消", new DismissClickListener(this));
        UserApp.showDialog(dialog.create());
    }

    /** Deletes every entry of the history kept under historyName. */
    public final void clearAll(String historyName) {
        // Clears everything with one database URL call instead of one call per item, then reloads
        // through refresh.
        UserApp.getInstance().execDbUrl("sqldb://" + historyName + "/clear");
        refresh();
    }

    @Override
    public void loadHistory() {
        // The list is emptied first, so a query that returns no list leaves no history.
        this.historyItems.clear();
        String city = UserApp.getInstance().getQueryCityName();
        // Train number history is not tied to a city
        String url = HistoryItem.buildQueryUrl("common_query_history", "SERVES_TRAIN_NUMBER".equals(this.serviceType) ? null : city, this.historyTag);
        // The service type is always added as param9, URL-encoded.
        url += "&param9=" + UrlUtil.encode(this.serviceType);
        Object rows = UserApp.getInstance().queryData(url);
        // Any reply that is not a List is ignored.
        if (rows instanceof List) {
            for (Map dbitem : (List<Map>) rows) {
                HistoryItem hItem = new HistoryItem();
                hItem.load(dbitem);
                this.historyItems.add(hItem);
            }
        }
    }
}
