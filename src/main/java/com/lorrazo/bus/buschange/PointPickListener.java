/*
 * Fills the start or end input field once an address has been resolved for a picked point. A
 * pointKey of "startPoint" selects the start field and any other key the end field. The text is
 * the resolved point string, while the tag holds the coordinates given at construction, formatted
 * as "lon,lat".
 */
package com.lorrazo.bus.buschange;

import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.objmap.AddressResolver;

final class PointPickListener implements AddressResolver.ResolveListener {
    private final double lat;
    private final double lon;
    final RouteInputPanel panel;
    private final String pointKey;

    PointPickListener(RouteInputPanel panel, String pointKey, double lon, double lat) {
        this.panel = panel;
        this.pointKey = pointKey;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public final void onResolved(String tag, String pointStr, String desc) {
        EditText effectEdit;
        if (this.pointKey.equals("startPoint")) {
            effectEdit = this.panel.activity.startEdit;
        } else {
            effectEdit = this.panel.activity.endEdit;
        }
        effectEdit.setText(pointStr);
        effectEdit.setTag(Double.toString(this.lon) + "," + Double.toString(this.lat));
        // Puts the cursor after the new text.
        effectEdit.setSelection(effectEdit.getText().length());
    }

    @Override
    public final void onCanceled() {
        UserApp.showToast(this.panel.activity, "操作已中止");
    }

    @Override
    public final void onError(String msg) {
        UserApp.showToast(this.panel.activity, msg);
    }
}
