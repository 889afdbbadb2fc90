/*
 * Finishes ObjMapHelper.showRoute after the start point is converted: the offset between the
 * resolved and original start is applied to both ends before drawRoute draws the markers and, when
 * both ends are valid, the route line.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.CoordResolver;
import com.lorrazo.maps.nmap.GeoPoint2;

final class OffsetRouteCallback implements CoordResolver.Callback {
    private ObjMapHelper host;
    private final GeoPoint2 origin;
    private final PoiInfo fromPoi;
    private final PoiInfo toPoi;
    private final int fromIcon;
    private final int toIcon;
    private final int lineIcon;

    OffsetRouteCallback(ObjMapHelper host,
                        GeoPoint2 origin, PoiInfo fromPoi, PoiInfo toPoi,
                        int fromIcon, int toIcon, int lineIcon) {
        this.host = host;
        this.origin = origin;
        this.fromPoi = fromPoi;
        this.toPoi = toPoi;
        this.fromIcon = fromIcon;
        this.toIcon = toIcon;
        this.lineIcon = lineIcon;
    }

    @Override
    public final void onResolved(GeoPoint2 point) {
        if (point != null) {
            // The start point's shift is reused for the end point, so both ends move together; a
            // null result shows an error message and nothing is drawn.
            double dx = point.getLon() - origin.getLon();
            double dy = point.getLat() - origin.getLat();
            host.drawRoute(fromPoi, toPoi, fromIcon, toIcon, lineIcon, dx, dy);
        } else {
            UserApp.showMessage("出现错误: 处理坐标失败");
        }
    }
}
