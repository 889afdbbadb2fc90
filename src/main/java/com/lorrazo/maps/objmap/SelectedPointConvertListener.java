/*
 * Receives CoordResolver's conversion for SelectMapPointActivity: a point goes to returnResult,
 * while null only shows an error message and nothing is returned.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;

/**
 * Returns the picked point once it is converted to the caller's coordinates.
 */
final class SelectedPointConvertListener implements CoordResolver.Callback {
    private final SelectMapPointActivity activity;

    SelectedPointConvertListener(SelectMapPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResolved(GeoPoint2 point) {
        if (point != null) {
            activity.returnResult(point);
        } else {
            UserApp.showMessage(activity, "出现错误: 转换坐标失败");
        }
    }
}
