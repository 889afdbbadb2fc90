/*
 * Finishes ObjMapHelper.showPois after a coordinate conversion: the difference between the
 * resolved point and the first place's original point is applied as a shift to every place, then
 * markers are built and the view is always fitted to them.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;

import java.util.List;

final class OffsetPoiCallback implements CoordResolver.Callback {
    private ObjMapHelper host;
    private final GeoPoint2 origin;
    private final List items;
    private final boolean fitView;
    private final int iconRes;
    private final boolean drawLine;
    private final boolean markCenter;

    OffsetPoiCallback(ObjMapHelper host,
                      GeoPoint2 origin, List items,
                      int iconRes, boolean drawLine,
                      boolean markCenter) {
        this.host = host;
        this.origin = origin;
        this.items = items;
        this.fitView = true;
        this.iconRes = iconRes;
        this.drawLine = drawLine;
        this.markCenter = markCenter;
    }

    @Override
    public final void onResolved(GeoPoint2 point) {
        if (point != null) {
            // Example: origin lon 116.400 resolving to 116.406 gives dx 0.006, added to each valid
            // place's longitude; a null result shows an error message and draws nothing.
            double dx = point.getLon() - origin.getLon();
            double dy = point.getLat() - origin.getLat();
            host.buildPois(items, fitView, iconRes, drawLine, markCenter, dx, dy);
        } else {
            UserApp.showMessage("出现错误: 处理坐标失败");
        }
    }
}
