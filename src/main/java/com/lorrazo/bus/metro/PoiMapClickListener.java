/*
 * Forwards clicks on the line screen's map button to MetroLineInfoActivity.showPoiMap.
 */
package com.lorrazo.bus.metro;

import android.view.View;

final class PoiMapClickListener implements View.OnClickListener {
  final MetroLineInfoActivity activity;

  PoiMapClickListener(MetroLineInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.showPoiMap();
  }
}
