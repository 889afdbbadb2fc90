/*
 * Takes the label of the first result item as the search text; any further items are ignored.
 */
package com.lorrazo.nearby;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.LibHolder;

import java.util.List;

/**
 * Puts the first recognised words into the search input.
 */
final class MapSpeechResultListener implements LibHolder.ResultCallback {
    final NearbyMapActivity activity;

    MapSpeechResultListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final void onResult(List<LibHolder.ResultItem> items) {
        String content = items.get(0).label;
        // An empty or null label shows a toast instead and leaves the input as it was.
        if (content != null && content.length() > 0) {
            activity.searchInput.setText(content);
        } else {
            UserApp.showToast("\u65e0\u6cd5\u83b7\u53d6\u5230\u8bed\u97f3\u4fe1\u606f\uff01");
        }
    }
}
