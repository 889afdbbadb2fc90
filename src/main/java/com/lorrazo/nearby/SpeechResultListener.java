/*
 * Puts the first speech result's label into the query field, or shows a toast when that label is
 * null or empty.
 */
package com.lorrazo.nearby;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.LibHolder;

import java.util.List;

final class SpeechResultListener implements LibHolder.ResultCallback {
	final NearbyQueryActivity activity;
	
	SpeechResultListener(NearbyQueryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(List<LibHolder.ResultItem> items) {
		// Assumes items holds at least one entry; only the first label is used.
		String content = items.get(0).label;
		if ( content!= null && content.length()>0) {
			activity.queryInput.setText(content);
		} else
			UserApp.showToast("\u65e0\u6cd5\u83b7\u53d6\u5230\u8bed\u97f3\u4fe1\u606f\uff01");
		
	}
}
