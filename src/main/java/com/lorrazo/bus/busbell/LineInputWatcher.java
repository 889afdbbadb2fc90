/*
 * Text watcher for the bus line screen's search field. It reads the field through
 * activity.lineInput instead of the callback's text, so it only works when attached to that field.
 * The change positions it receives are ignored.
 */
package com.lorrazo.bus.busbell;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 搜索框文本变化监听器
 */
final class LineInputWatcher implements TextWatcher {
    /**
     * Only onTextChanged reacts; the other two callbacks do nothing.
     */
    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i,
            int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j,
            int k) {
        // The clear button is visible only while the input holds text, and hides again once it is
        // emptied.
        if (activity.lineInput.getText().toString().length() > 0)
            activity.clearButton.setVisibility(View.VISIBLE);
        else
            activity.clearButton.setVisibility(View.GONE);
    }

    /**
     * Holds the line screen whose lineInput it reads and whose clearButton it sets.
     */
    LineInputWatcher(BellBusLineActivity busactivity) {
        activity = busactivity;
    }

    final BellBusLineActivity activity;
}
