/*
 * Maps the names the bus screens use onto generated layout ids, grouped by screen family. The
 * names mix camelCase and snake_case and must stay as they are, because the screens refer to them.
 */
package com.lorrazo.bus.res;

import com.lorrazo.bus.R;

/** Layout ids under the names the screens use; each is the generated R constant. */
public final class LayoutIds {
    // line and station screens
    public static final int busLineQuery = R.layout.act_bus_line_query;
    /**
     * Each query or result name has a matching name for its list item (rtBusLineItem here,
     * bus_station_result_item below), and each points at its own layout.
     */
    public static final int rtBusLineQuery = R.layout.act_rtbus_line_query;
    public static final int rtBusLineItem = R.layout.act_rtbus_line_query_item_linelist;
    public static final int bus_station_query = R.layout.act_bus_station_query;
    public static final int bus_station_result = R.layout.act_bus_station_result;
    public static final int bus_station_result_item = R.layout.act_bus_station_result_item;
    // bus bell and arrival alert screens
    public static final int bell_main = R.layout.act_bus_bell_clock_list;
    public static final int bell_list_item = R.layout.act_bus_bell_clock_list_item;
    public static final int bellDetail = R.layout.act_bus_bell_clock_detail;
    public static final int bellBusLine = R.layout.act_bus_bell_line_query;
    public static final int arriveAlertMain = R.layout.act_bus_arrive_alert_list;
    public static final int arriveAlertItem = R.layout.act_bus_arrive_alert_list_item;
    public static final int arriveAlertDetail = R.layout.act_bus_arrive_alert_detail;
    // transfer, drive and metro screens
    public static final int bus_change_query = R.layout.act_bus_change_query;
    public static final int bus_route_query = R.layout.act_bus_route_query;
    public static final int drive_query = R.layout.act_drive_query;
    /**
     * bus_change_result and bus_change_plan_item are separate layouts, and the R name of the
     * second marks it as the result screen's item.
     */
    public static final int bus_change_result = R.layout.act_bus_change_result;
    public static final int bus_change_plan_item = R.layout.act_bus_change_result_item;
    public static final int bus_change_detail = R.layout.act_bus_change_plan_detail;
    public static final int bus_nearby_map = R.layout.act_bus_nearby_map;
    public static final int drive_result = R.layout.act_drive_result;
}
