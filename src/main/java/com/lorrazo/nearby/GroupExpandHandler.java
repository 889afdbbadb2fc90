/*
 * Records an expand by setting the group map's isOpen to "1", the value GroupClickHandler checks
 * to collapse that group on its next click.
 */
package com.lorrazo.nearby;

import android.widget.ExpandableListView;

final class GroupExpandHandler implements ExpandableListView.OnGroupExpandListener {

	GroupExpandHandler(NearbyQueryHelper nearbyQueryHelper) {
		this.owner = nearbyQueryHelper;
	}

	final NearbyQueryHelper owner;
	
	public final void onGroupExpand(int groupPosition) {
		owner.groups.get(groupPosition).put("isOpen", "1");
	}
}
