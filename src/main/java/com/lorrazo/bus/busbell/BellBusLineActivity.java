/*
 * Lets the user find a bus line by name or pick one from a per-city search history. onCreate wires
 * the back, search, clear and reload buttons and the input watcher. It then initializes
 * CustomHistoryHelper with a BellHistoryListener before calling loadHistory, which hands the
 * stored history to that helper. Both searches and history picks go through BusLineQueryHelper.
 * loadBusLines queries BUSLINE data for the current city into a LineDataListener.
 */
package com.lorrazo.bus.busbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.bus.common.helpers.BusLineQueryHelper;
import com.lorrazo.bus.common.helpers.CustomHistoryHelper;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;
import com.lorrazo.common.helpers.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BellBusLineActivity extends Activity {
    BusLineQueryHelper busLineHelper;
    CvDataLoader loader;
    ImageButton clearButton;
    EditText lineInput;
    /**
     * Loader id passed to CvDataLoader.init when the loader is first created in searchLine.
     */
    int dataId = 710001;
    private CustomHistoryHelper historyHelper;
    /**
     * The same list instance is cleared and refilled by loadHistory and passed to historyHelper
     * each time.
     */
    public List<BellBuslineHistory> historyItems;
    private Button searchButton;
    private AlertDialog dialog;

    public BellBusLineActivity() {
        this.historyHelper = new CustomHistoryHelper();
        this.historyItems = new ArrayList();
        this.dialog = null;
        this.busLineHelper = new BusLineQueryHelper(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.bellBusLine);
        this.findViewById(ResIds.backButton).setOnClickListener(new BackClickListener(this));
        this.lineInput = (EditText) this.findViewById(ResIds.lineInput);
        this.clearButton = (ImageButton) this.findViewById(ResIds.clearButton);
        this.searchButton = (Button) this.findViewById(ResIds.searchButton);
        this.searchButton.setOnClickListener(new LineSearchClickListener(this));
        this.lineInput.addTextChangedListener(new LineInputWatcher(this));
        this.clearButton.setOnClickListener(new ClearSearchClickListener(this));
        this.findViewById(ResIds.reloadButton).setOnClickListener(new ReloadClickListener(this));
        BellHistoryListener listener = new BellHistoryListener(this);
        // The helper must be initialized before loadHistory, which pushes the items to it through
        // setItems.
        this.historyHelper.init(this, listener);
        this.loadHistory();
    }

    static void searchLine(BellBusLineActivity activity) {
        // Only exactly empty text is rejected, so input of spaces is still searched.
        if (activity.lineInput.getText().toString().equals("")) {
            UserApp.showMessage(activity, "请输入查询线路名!");
        } else {
            // The loader is created on the first search and reused afterwards.
            if (activity.loader == null) {
                activity.loader = new CvDataLoader();
                activity.loader.init(activity, activity.dataId);
                activity.loader.showProgress = true;
            }

            activity.busLineHelper.search(activity.loader, "" + activity.lineInput.getText(), "2", "bus");
        }
    }

    public final void selectHistory(int position) {
        // The position must be a valid index into historyItems; the chosen entry's line name is
        // shown through the query helper.
        BellBuslineHistory item = this.historyItems.get(position);
        this.busLineHelper.showBusLine(item.getLineName());
    }

    public final void loadHistory() {
        this.historyItems.clear();
        // The key combines a fixed name, the current city code and 12, so each city keeps its own
        // history.
        String historyKey = BellBuslineHistory.buildKey("bell_busline_query_history", UserApp.getInstance().getCityCode(), 12);
        Object result = UserApp.getInstance().getValue(historyKey);
        // A stored value that is missing or not a List leaves the list empty, and the empty list
        // is still handed to the helper.
        if (result instanceof List) {
            for (Map item : (List<Map>) result) {
                BellBuslineHistory history = new BellBuslineHistory();
                history.load(item);
                this.historyItems.add(history);
            }
        }

        this.historyHelper.setItems(this.historyItems);
    }

    public final void loadBusLines() {
        LineDataListener listener = new LineDataListener(this);
        ConnectionHelper.query(this, "BUSLINE", UserApp.getInstance().getCityCode(), listener);
    }
}
