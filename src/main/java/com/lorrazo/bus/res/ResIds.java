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
}
