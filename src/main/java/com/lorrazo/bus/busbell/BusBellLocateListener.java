/*
 * Receives the outcome of a coordinate conversion and passes a converted point to the bell
 * service's onLocationChanged; a null point means the conversion failed, and only an error is
 * logged.
 */
package com.lorrazo.bus.busbell;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.nmap.CoordConverter;
import com.lorrazo.maps.nmap.GeoPoint2;

/**
 * 位置信息监听器
 */
final class BusBellLocateListener implements CoordConverter.ConvertCallback {

    final BusBellService service;

    BusBellLocateListener(BusBellService bellservice) {
        service = bellservice;
    }

    @Override
    public final void onCoordResolved(GeoPoint2 point) {
        if (point != null) {
            service.onLocationChanged(point);
        } else {
            UserApp.logError((new StringBuilder("BusBell定位出现错误: ")).append("转换坐标失败").toString());
        }
    }
}
