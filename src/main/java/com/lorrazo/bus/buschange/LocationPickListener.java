/*
 * Fills the route input's start or end field from a device location, then runs the route search. A
 * pointType of 1 selects the start field and any other value the end field. The field's text shows
 * the address, while the located x,y pair is stored as the field's tag. Cancel or error only shows
 * a toast.
 */
package com.lorrazo.bus.buschange;

import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.LocationHelper;

final class LocationPickListener implements LocationHelper.LocationListener {
    /**
     * The only constructor sets this to true, so every located point triggers a search.
     */
    private final boolean autoQuery;
    final RouteInputPanel panel;
    private final int pointType;

    LocationPickListener(RouteInputPanel panel, int pointType) {
        this.panel = panel;
        this.pointType = pointType;
        this.autoQuery = true;
    }

    @Override
    public final void onLocated(double x, double y, String address, String cityName) {
        EditText effectEdit;
        if (this.pointType == 1) {
            effectEdit = this.panel.activity.startEdit;
        } else {
            effectEdit = this.panel.activity.endEdit;
        }
        // With a null or empty address, the field shows the placeholder text instead.
        if (address == null || address.length() == 0) {
            address = "我的位置";
        }
        effectEdit.setText(address);
        // Example: x 116.4 and y 39.9 give the tag "116.4,39.9".
        String textTag = Double.toString(x) + "," + Double.toString(y);
        effectEdit.setTag(textTag);
        // A start point also fills the end field while it still shows the placeholder
        if (this.pointType == 1 && this.panel.activity.endEdit.getText().toString().equals("我的位置")) {
            this.panel.activity.endEdit.setText(address);
            this.panel.activity.endEdit.setTag(textTag);
        }
        if (this.autoQuery) {
            // Searches with the text of both fields as they stand after the updates above.
            this.panel.activity.search(this.panel.activity.startEdit.getText().toString(), this.panel.activity.endEdit.getText().toString());
        }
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
