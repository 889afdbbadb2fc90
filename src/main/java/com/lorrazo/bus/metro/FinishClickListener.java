/*
 * Click handler that closes the MetroGraphicViewActivity it was built with, by calling finish on
 * that activity.
 */
package com.lorrazo.bus.metro;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
  final MetroGraphicViewActivity activity;

  FinishClickListener(MetroGraphicViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.finish();
  }
}
