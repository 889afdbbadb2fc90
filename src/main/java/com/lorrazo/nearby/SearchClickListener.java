/*
 * Hides the keyboard, then either searches the typed text with no type filter when the action
 * button is tagged "search", or starts voice search for any other tag.
 */
package com.lorrazo.nearby;

import android.view.View;

import com.lorrazo.common.ui.DisplayUtil;

final class SearchClickListener implements View.OnClickListener	
{
	SearchClickListener(NearbyQueryHelper nearbyQueryHelper)
	{
		super();
		owner = nearbyQueryHelper;
	}
	
	final NearbyQueryHelper owner;
	
	public final void onClick(View view) {
		DisplayUtil.hideSoftInput(view);
		if ("search".equals(owner.activity.actionButton.getTag())) {
			owner.startPoiList(owner.activity.queryInput.getText().toString(), null);
		} else {
			owner.activity.startVoiceSearch();
		}
	}
}
