/*
 * Records a collapse by setting the group map's isOpen to "0", which CategoryAdapter and
 * GroupClickHandler read to draw arrows and toggle groups.
 */
package com.lorrazo.nearby;

import android.widget.ExpandableListView;

final class GroupCollapseHandler implements ExpandableListView.OnGroupCollapseListener {

	GroupCollapseHandler(NearbyQueryHelper nearbyQueryHelper) {
		this.owner = nearbyQueryHelper;
	}

	final NearbyQueryHelper owner;
	
	public final void onGroupCollapse(int groupPosition) {
		owner.groups.get(groupPosition).put("isOpen", "0");
	}
}
