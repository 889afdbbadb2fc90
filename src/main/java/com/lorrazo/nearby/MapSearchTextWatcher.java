/*
 * Only onTextChanged acts. The tag it sets is what SpeechButtonClickListener reads to choose
 * between searching and starting speech input.
 */
package com.lorrazo.nearby;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * With text the speech button becomes a search button; empty, it is the speech button again
 * unless speech is off ("0").
 */
final class MapSearchTextWatcher implements TextWatcher {
    final NearbyMapActivity activity;

    MapSearchTextWatcher(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final void afterTextChanged(Editable s) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            activity.speechButton.setTag("search");
            activity.speechButton.setBackgroundResource(R.drawable.gmap_button_search2);
        } else if (!"0".equals(activity.speechEnabled)) {
            activity.speechButton.setTag("speech");
            activity.speechButton.setBackgroundResource(R.drawable.speech_btn_common);
        }
    }
}
