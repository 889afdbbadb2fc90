/*
 * Gives ToolbarHelper a single METROLINE item for the line on screen. It reads the activity's
 * lineName, cityName and direction at call time, and builds the share text from getStationSummary
 * once the loader has data.
 */
package com.lorrazo.bus.metro;

import com.lorrazo.bus.common.helpers.ToolbarHelper;

final class ShareInfoProvider implements ToolbarHelper.ItemSource {
  final MetroLineInfoActivity activity;

  ShareInfoProvider(MetroLineInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final String getItemType(int index) {
    return "METROLINE";
  }

  @Override
  public final String getItemName(int index) {
    return activity.lineName;
  }

  @Override
  public final String getItemDetail(int index) {
    // Three newline-separated lines: city, line, direction.
    return activity.cityName + "\n" + activity.lineName + "\n" + activity.direction;
  }

  @Override
  public final String getShareText() {
    if (activity.cvDataLoader.getCurrentDataMap() == null)
      return "";
    return activity.getStationSummary();
  }

  @Override
  public final int getItemCount() {
    return 1;
  }
}
