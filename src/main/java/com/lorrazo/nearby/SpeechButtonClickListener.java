/*
 * Reads the tag MapSearchTextWatcher sets; no tag, or any tag but "search", starts speech input.
 */
package com.lorrazo.nearby;

import android.view.View;

/**
 * As a search button ("search" tag) it searches the typed keywords; otherwise it starts speech
 * input.
 */
final class SpeechButtonClickListener implements View.OnClickListener {
    final NearbyMapActivity activity;

    SpeechButtonClickListener(NearbyMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        if ("search".equals(view.getTag())) {
            // A fresh MapSearchClickListener does the search, so both buttons hide the keyboard
            // and search alike.
            new MapSearchClickListener(activity).onClick(view);
        } else {
            activity.startSpeechInput();
        }
    }
}
