/*
 * Only afterTextChanged does work. It runs after every change, text set by code included, so
 * inputChanged becomes true for those changes too.
 */
package com.lorrazo.bus.buschange;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button while the end field holds text; typed text drops the field's old
 * coordinates.
 */
final class EndTextWatcher implements TextWatcher {
    final BusChangeQueryActivity activity;

    EndTextWatcher(BusChangeQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.inputChanged = true;
        activity.endEdit.setTag(null);
        // Uses the edited text's length, so clearing the field with setText("") hides the button.
        activity.clearEndButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
