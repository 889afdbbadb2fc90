/*
 * Toolbar item source describing one bus line for sharing; its name, detail and share text are
 * read from the line controller each time they are requested.
 */
package com.lorrazo.bus.busline;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.common.helpers.ToolbarHelper;

final class ShareInfoProvider implements ToolbarHelper.ItemSource {
    final BusLineController controller;

    ShareInfoProvider(BusLineController lineController) {
        controller = lineController;
    }

    @Override
    public final String getItemType(int index) {
        return "BUSLINE";
    }

    @Override
    public final String getItemName(int index) {
        return controller.lineName;
    }

    @Override
    public final String getItemDetail(int index) {
        // Five newline-separated fields in fixed order: city, line name, direction, station
        // position, station name.
        return controller.cityName + "\n" + controller.lineName + "\n" + controller.direction + "\n" + controller.activity.stationPosition + "\n" + controller.activity.stationName;
    }

    @Override
    public final String getShareText() {
        String shareText = null;
        // Returns null while no line data is loaded.
        if(controller.lineData != null) {
            shareText = controller.lineData.getShareContent();
            shareText = UserApp.formatShareText(shareText);
        }

        return shareText;
    }

    @Override
    public final int getItemCount() {
        // Reports a single item, so the index arguments above are ignored.
        return 1;
    }
}
