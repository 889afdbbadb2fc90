/*
 * Keeps the query screen's buttons in step with the text. Non-empty text shows the clear button
 * and makes the action button a search button; empty text hides the clear button and restores the
 * speech button unless speech is off with "0".
 */
package com.lorrazo.nearby;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
	final NearbyQueryActivity activity;
	
	SearchTextWatcher(NearbyQueryActivity context) {
		activity = context;
	}

	@Override
	public final void afterTextChanged(Editable s) {	
		
		
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {	
		
		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field itself rather than s; with speech off, clearing the text leaves the
		// search tag and look in place.
		if (!"".equals(activity.queryInput.getText().toString())) {
			activity.clearButton.setVisibility(View.VISIBLE);
			activity.actionButton.setTag("search");
			activity.actionButton.setBackgroundResource(R.drawable.gmap_button_search2);
		} else {
			activity.clearButton.setVisibility(View.GONE);	
			if( !"0".equals(activity.speechEnabled) ){
				activity.actionButton.setTag("speech");
				activity.actionButton.setBackgroundResource(R.drawable.speech_btn_common);
			}			
		}
		
	}
	
}
