/*
 * Edits one bus bell, or builds a new one, as a working copy in bellData, and writes it into the
 * shared list from BellListCache only when saveBell runs. The intent's bell_id picks the mode: "0"
 * adds, any other value edits the bell with that ID. A picked line returns through
 * onActivityResult, which then asks for a direction. loadStations starts a station fetch for a
 * line. showStationChoices either sets a single station directly or offers a choice dialog.
 * Toggles and the alarm distance change bellData directly.
 */
package com.lorrazo.bus.busbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.util.ArrayMap;
import com.lorrazo.bus.res.DrawableIds;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BellDetailActivity extends Activity {
    CvDataLoader loader;
    /**
     * Id given to CvDataLoader.init when loadStations first creates the loader.
     */
    private int dataId = 710001;
    /**
     * Request code matched in onActivityResult; results under any other code are ignored.
     */
    public int requestCode = 1000;
    /**
     * True in add mode; saveBell then also matches by station, moves the bell to the front and
     * opens BellMainActivity.
     */
    protected boolean adding;
    /**
     * Working copy of the bell. In edit mode it is a new HashMap filled from the cached bell, so
     * changes reach the list only through saveBell.
     */
    protected Map<String, Object> bellData;
    /**
     * The list from BellListCache.getBellList, changed in place by saveBell.
     */
    List<Map<String, Object>> bells;
    TextView lineText;
    TextView stationText;
    /**
     * Names shown in the station dialog, one per group of three rows.
     */
    private String[] stationNames;

    public BellDetailActivity() {
        this.dataId = 710001;
        this.requestCode = 1000;
        this.adding = false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.bellDetail);
        this.findViewById(ResIds.backButton).setOnClickListener(new DetailBackClickListener(this));
        this.findViewById(ResIds.refreshButton).setOnClickListener(new BellDetailSaveClickListener(this));
        this.findViewById(ResIds.retryButton).setOnClickListener(new BellDetailConfirmClickListener(this));
        this.findViewById(ResIds.actionButton).setOnClickListener(new AlarmDistanceClickListener(this));
        this.findViewById(ResIds.addBellButton).setOnClickListener(new LinePickClickListener(this));
        this.findViewById(ResIds.searchStationButton).setOnClickListener(new SearchClickListener(this));
        this.lineText = (TextView) this.findViewById(ResIds.lineText);
        this.stationText = (TextView) this.findViewById(ResIds.stationText);
        this.bells = BellListCache.getBellList();
        Bundle bundle = this.getIntent().getExtras();
        String bellId = bundle.getString("bell_id");
        this.bellData = null;
        String stationName;
        // "0" selects add mode; any other id is looked up among the cached bells.
        if (!"0".equals(bellId)) {
            this.adding = false;
            Iterator iterator = this.bells.iterator();

            // If no bell has this ID, bellData stays null, no delete listener is set, and the
            // display block below is skipped.
            while (iterator.hasNext()) {
                Map<String, Object> bell = (Map) iterator.next();
                String itemId = (String) bell.get("ID");
                if (bellId.equals(itemId)) {
                    this.bellData = new HashMap();
                    this.bellData.putAll(bell);
                    this.findViewById(ResIds.deleteButton).setOnClickListener(new DetailDeleteClickListener(this, bell));
                    break;
                }
            }

            // Edit mode hides the button wired to BellDetailSaveClickListener and shows the edit
            // panel.
            this.findViewById(ResIds.refreshButton).setVisibility(View.GONE);
            this.findViewById(ResIds.editPanel).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(ResIds.titleText)).setText("编辑闹铃");
        } else {
            this.adding = true;
            stationName = bundle.getString("bell_station_name");
            // An add for a station that already has a bell starts from a copy of that bell with
            // its ID, so saving replaces it instead of adding a second bell.
            if (stationName != null) {
                Iterator iterator = this.bells.iterator();

                while (iterator.hasNext()) {
                    Map<String, Object> bell = (Map) iterator.next();
                    String itemStation = (String) bell.get("station");
                    if (stationName.equals(itemStation)) {
                        this.bellData = new HashMap();
                        this.bellData.putAll(bell);
                        break;
                    }
                }
            }

            // Defaults for a new bell are a random UUID, the placeholder line, 800 m, and vibrate
            // and ring on. The station may be null if no station name was passed.
            if (this.bellData == null) {
                this.bellData = new HashMap();
                this.bellData.put("ID", UUID.randomUUID().toString());
                this.bellData.put("line", "获取线路");
                this.bellData.put("bus_dir", "");
                this.bellData.put("station", stationName);
                this.bellData.put("alarm_dist", "800");
                this.bellData.put("vibrate", "1");
                this.bellData.put("ring", "1");
            }

            String stationX = bundle.getString("bell_station_x");
            // Coordinates from the intent replace stored ones only when x is non-empty. y is
            // copied as given, even if missing.
            if(stationX != null && stationX.length() > 0) {
                    this.bellData.put("x", stationX);
                    this.bellData.put("y", bundle.getString("bell_station_y"));
            }

            // A bell opened in add mode is always set enabled, even a copied one that was off, and
            // its enabled row is hidden.
            this.bellData.put("enabled", "1");
            this.findViewById(ResIds.refreshButton).setVisibility(View.VISIBLE);
            this.findViewById(ResIds.enabledRow).setVisibility(View.GONE);
            this.findViewById(ResIds.editPanel).setVisibility(View.GONE);
            ((TextView) this.findViewById(ResIds.titleText)).setText("添加闹铃");
            // For one specific city name the add title is replaced.
            if(UserApp.getInstance().getCityName().equals("东莞")){
                ((TextView) this.findViewById(ResIds.titleText)).setText("添加下车提醒");
            }
        }

        if (this.bellData != null) {
            if (this.bellData.get("line") != null && !"获取线路".equals(this.bellData.get("line").toString())) {
                String line = (String) this.bellData.get("line");
                String lineLabel = "1".equals(this.bellData.get("bus_dir")) ? line + "(下行)" : line + "(上行)";
                this.lineText.setText(lineLabel);
            }

            if (this.bellData.get("station") != null && !"".equals(this.bellData.get("station").toString())) {
                this.stationText.setText((String) this.bellData.get("station"));
                // With a station but only the placeholder line, the line-pick button is hidden and
                // the station search button loses its listener.
                if ("获取线路".equals(this.bellData.get("line").toString())) {
                    this.findViewById(ResIds.addBellButton).setVisibility(View.GONE);
                    this.findViewById(ResIds.searchStationButton).setOnClickListener(null);
                }
            }

            ((TextView) this.findViewById(ResIds.distanceText)).setText((String) this.bellData.get("alarm_dist") + "米");
            // Each toggle first shows its stored state and then flips when its row is clicked.
            this.bindToggle((ImageView) this.findViewById(ResIds.enabledIcon), "enabled", this.findViewById(ResIds.enabledRow));
            this.bindToggle((ImageView) this.findViewById(ResIds.vibrateIcon), "vibrate", this.findViewById(ResIds.vibrateRow));
            this.bindToggle((ImageView) this.findViewById(ResIds.ringIcon), "ring", this.findViewById(ResIds.ringRow));
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 555 with extras is taken. The new line resets the direction to "0" and
        // the station text to the prompt, which saveBell refuses, so a station must be chosen
        // again.
        if (this.requestCode == requestCode && 555 == resultCode && data.getExtras() != null) {
            String busName = data.getExtras().getString("busName");
            this.lineText.setText(busName);
            this.bellData.put("line", busName);
            this.stationText.setText("请选择站点");
            this.bellData.put("bus_dir", "0");
            AlertDialog.Builder builder = UserApp.createDialogBuilder(this);
            builder.setTitle("选择运行方向");
            // Index 0 starts checked, matching the "0" direction just stored.
            String[] items = new String[]{"上行", "下行"};
            builder.setSingleChoiceItems(items, 0, new DirectionPickListener(this, busName, items));
            AlertDialog alertDialog = builder.create();
            UserApp.showDialog(alertDialog);
        }

    }

    static void showDistancePicker(BellDetailActivity activity) {
        // The stored distance gets the same meter suffix as the list entries so the two can be
        // compared.
        String current = (String) activity.bellData.get("alarm_dist") + "米";
        AlertDialog.Builder builder = UserApp.createDialogBuilder(activity);
        builder.setTitle("选择距离");
        String[] items = "500米,600米,800米,1000米,1200米,1500米".split("\\,");
        // falls back to the third entry when the current distance is not listed
        int checked = 0;
        // Linear search for the current value: "1000米" stops at index 3, while "700米" runs past
        // the end and gets index 2, the 800米 default.
        while (true) {
            if (checked >= items.length) {
                checked = 2;
                break;
            }
            if (items[checked].equals(current)) {
                break;
            }
            checked++;
        }
        builder.setSingleChoiceItems(items, checked, new AlarmDistancePickListener(activity, items));
        UserApp.showDialog(builder.create());
    }

    protected final void closeScreen() {
        this.finish();
    }

    private void bindToggle(ImageView iv, String key, View layout) {
        // This first call only paints the stored value; ImageClickListener gets the icon and key
        // for later flips.
        this.updateToggle(iv, key, false);
        layout.setOnClickListener(new ImageClickListener(this, iv, key));
    }

    static void flipToggle(BellDetailActivity activity, ImageView iv, String key) {
        activity.updateToggle(iv, key, true);
    }

    private void updateToggle(ImageView iv, String key, boolean changeValue) {
        // Only "1" counts as on, so a missing or other value flips to "1".
        if (changeValue) {
            if ("1".equals(this.bellData.get(key))) {
                this.bellData.put(key, "0");
            } else {
                this.bellData.put(key, "1");
            }
        }

        // For display too, anything but "1", including null, shows the off image.
        if ("1".equals(this.bellData.get(key))) {
            iv.setBackgroundResource(DrawableIds.toggleOn);
        } else {
            iv.setBackgroundResource(DrawableIds.toggleOff);
        }

    }

    protected final void saveBell() {
        // A station must be shown and must not be the prompt set after a line change. Otherwise
        // only a message appears and nothing is saved.
        if (this.stationText.getText() != null && !"".equals(this.stationText.getText()) && !"请选择站点".equals(this.stationText.getText())) {
            boolean found = false;
            Object bellId = this.bellData.get("ID");
            String station = (String) this.bellData.get("station");
            Iterator iterator = this.bells.iterator();

            while (iterator.hasNext()) {
                Map<String, Object> item = (Map) iterator.next();
                String itemId = (String) item.get("ID");
                String itemStation = (String) item.get("station");
                // A bell matches by id or, when adding, by the same station. The matched map's
                // contents are replaced in place.
                if (bellId.equals(itemId) || (this.adding && station.equals(itemStation))) {
                    // Clearing first drops keys absent from bellData. Because the list's own map
                    // is refilled, every holder of that map sees the new values.
                    item.clear();
                    item.putAll(this.bellData);
                    if (this.adding) {
                        this.bells.remove(item);
                        this.bells.add(0, item);
                    }

                    BellListCache.save();
                    found = true;
                    break;
                }
            }

            // With no match, bellData itself, not a copy, is inserted at the front.
            if (!found) {
                this.bells.add(0, this.bellData);
                BellListCache.save();
            }

            // Add mode opens BellMainActivity before this screen finishes; edit mode just returns.
            if (this.adding) {
                Intent intent = new Intent(this, BellMainActivity.class);
                this.startActivity(intent);
            }

            this.finish();
        } else {
            UserApp.showMessage(this, "站点不能为空");
        }

    }

    public final void loadStations(String busLine, String direction) {
        // The loader is created on the first call and reused afterwards.
        if (this.loader == null) {
            this.loader = new CvDataLoader();
            this.loader.init(this, this.dataId);
            this.loader.showProgress = true;
        }

        // Results are cached for 3600000 ms, which is one hour.
        this.loader.cacheExpireTm = 3600000L;

        try {
            // Only the line name is URL-encoded as UTF-8; the city code and direction go in
            // unchanged.
            this.loader.extraParams = "dataType=json&type=1&city=" + UserApp.getInstance().getCityCode() + "&bus=" + URLEncoder.encode(busLine + "", "UTF-8") + "&dir=" + direction + "&needVerifyCode=1";
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        this.loader.loadingMessage = "加载需要时间，请耐心等待";
        DataLoadListener listener = new DataLoadListener(this);
        // Load results go to the DataLoadListener registered here.
        this.loader.setCtDataEvt(listener);
        this.loader.loadData(0);
    }

    static String firstValue(ArrayMap map) {
        String value = "";

        // Each entry overwrites the value, so the result is the last entry iterated, or "" for an
        // empty map. With a single entry it is that entry's value.
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            value = (String) entry.getValue();
        }

        return value;
    }

    public final void showStationChoices(List<?> rows) {
        // Rows come in groups of three: name, x, y.
        int count = rows.size();
        if (count > 0) {
            String station;
            String x;
            String y;
            // Exactly one station is set without a dialog.
            if (count == 3) {
                station = firstValue((ArrayMap) rows.get(0));
                x = firstValue((ArrayMap) rows.get(1));
                y = firstValue((ArrayMap) rows.get(2));
                this.setStation(station, x, y);
            } else if (count % 3 == 0) {
                AlertDialog.Builder builder = UserApp.createDialogBuilder(this);
                builder.setTitle("选择公交站点");
                this.stationNames = null;
                this.stationNames = new String[rows.size() / 3];
                int index = 0;

                for (int row = 0; row < rows.size(); ++row) {
                    if (row % 3 == 0) {
                        this.stationNames[index] = firstValue((ArrayMap) rows.get(row));
                        ++index;
                    }
                }

                builder.setSingleChoiceItems(this.stationNames, 0, new StationPickDialogListener(this, rows));
                AlertDialog dialog = builder.create();
                UserApp.showDialog(dialog);
            } else {
                // A count not divisible by three is reported as a data error.
                UserApp.showMessage(this, "数据出错");
            }

        } else {
            // An empty result shows a no-station message.
            UserApp.showMessage(this, "查询不到相关站点");
        }
    }

    public final void setStation(String name, String x, String y) {
        // Sets the shown name and the station and coordinates in bellData; nothing is persisted
        // until saveBell.
        this.stationText.setText(name);
        this.bellData.put("station", name);
        this.bellData.put("x", x);
        this.bellData.put("y", y);
    }
}
