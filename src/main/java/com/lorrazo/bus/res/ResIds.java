package com.lorrazo.bus.res;

import com.lorrazo.bus.R;

/** View ids under the names the screens use; each is the generated R constant. */
public final class ResIds {
    // bus: line query screens
    public static final int topButtonLayout = R.id.topButtonLayout;
    public static final int searchInput = R.id.searchInput;
    public static final int clearButton = R.id.clearButton;
    public static final int searchButton = R.id.searchButton;
    public static final int topImageButton = R.id.topImageButton;
    public static final int busBellButton = R.id.busBellButton;
    public static final int headerPanel = R.id.headerPanel;
    public static final int toLinePanel = R.id.toLinePanel;
    public static final int byBusPanel = R.id.byBusPanel;
    public static final int bywayPanel = R.id.bywayPanel;
    public static final int titleText = R.id.titleText;
    public static final int lineGrid = R.id.lineGrid;
    public static final int lineNameText = R.id.lineNameText;
    // bus: station screens
    public static final int title_bar = R.id.title_bar;
    public static final int station_edit = R.id.station_edit;
    public static final int back_button = R.id.back_button;
    public static final int search_button = R.id.search_button;
    public static final int near_button = R.id.near_button;
    public static final int bell_layout = R.id.bell_layout;
    public static final int header_panel = R.id.header_panel;
    public static final int shortcut_panel = R.id.shortcut_panel;
    public static final int history_panel = R.id.history_panel;
    public static final int footer_panel = R.id.footer_panel;
    public static final int title_text = R.id.title_text;
    public static final int options_layout = R.id.options_layout;
    public static final int summary_text = R.id.summary_text;
    public static final int result_list = R.id.result_list;
    public static final int line_name = R.id.line_name;
    public static final int line_key = R.id.line_key;
    public static final int start_station = R.id.start_station;
    public static final int end_station = R.id.end_station;
    public static final int time_period = R.id.time_period;
    public static final int describe = R.id.describe;
    // bell: busbell, arrive_alert (lists and rows)
    public static final int main_add = R.id.left_layout;
    public static final int main_refresh = R.id.right_layout;
    public static final int add_bell = R.id.add;
    public static final int empty_view = R.id.no_data_layout;
    public static final int bell_list = R.id.list_contents;
    public static final int bell_item = R.id.clock_item_layout;
    public static final int station_name = R.id.stationname;
    public static final int alarm_dist = R.id.distance;
    public static final int alert_line = R.id.busname;
    public static final int bell_switch = R.id.clock_close;
    public static final int bell_delete = R.id.img_delitem;
    // bell: detail screens and line search
    public static final int backButton = R.id.left_layout;
    public static final int detailButton = R.id.left_layout;
    public static final int refreshButton = R.id.save;
    public static final int addModeButton = R.id.save;
    public static final int retryButton = R.id.editSave;
    public static final int confirmButton = R.id.editSave;
    public static final int deleteButton = R.id.del;
    public static final int editPanel = R.id.edit_layout;
    public static final int noOpArea = R.id.layout_main;
    public static final int addBellButton = R.id.line_layout;
    public static final int addAlertButton = R.id.line_layout;
    public static final int lineText = R.id.line_tv;
    public static final int searchStationButton = R.id.station_layout;
    public static final int lineQueryButton = R.id.station_layout;
    public static final int stationText = R.id.station_tv;
    public static final int actionButton = R.id.space_layout;
    public static final int alarmDistButton = R.id.space_layout;
    public static final int distanceText = R.id.space_tv;
    public static final int alarmDistText = R.id.space_tv;
    public static final int alarm_dist_text = R.id.space_tv;
    public static final int startTimeText = R.id.space_tv3;
    public static final int endTimeText = R.id.space_tv4;
    public static final int cycleRow = R.id.space_layout2_0;
    public static final int cycleToggle = R.id.cycle_alert_img;
    public static final int cycleOptionRow = R.id.space_layout2;
    public static final int alertDaysText = R.id.bookday_tv;
    public static final int alarm_day_text = R.id.bookday_tv;
    public static final int enabledRow = R.id.clock_layout;
    public static final int enabledIcon = R.id.clock_off_img;
    public static final int enabledToggle = R.id.clock_off_img;
    public static final int vibrateRow = R.id.vibrator_layout;
    public static final int vibrateIcon = R.id.vibrator_clock_img;
    public static final int vibrateToggle = R.id.vibrator_clock_img;
    public static final int ringRow = R.id.ring_layout;
    public static final int ringIcon = R.id.ring_open_img;
    public static final int ringToggle = R.id.ring_open_img;
    public static final int lineInput = R.id.busName;
    public static final int reloadButton = R.id.bus_celection;
}
