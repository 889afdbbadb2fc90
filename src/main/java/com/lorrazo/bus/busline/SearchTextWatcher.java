package com.lorrazo.bus.busline;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher // 搜索文字监听
{
	final BusLineQueryActivity activity;

	SearchTextWatcher(BusLineQueryActivity queryActivity)
	{
		activity = queryActivity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s,
			int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s,
			int start, int before, int count) {
		// Reads the field itself, not the passed text, so the clear button shows only while there
		// is text.
		if (activity.searchInput.getText().toString().length() > 0) {
			activity.clearButton.setVisibility(View.VISIBLE);
		} else {
			activity.clearButton.setVisibility(View.GONE);
		}
	}
}
