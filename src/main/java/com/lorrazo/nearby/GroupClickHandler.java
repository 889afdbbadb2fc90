/*
 * Group-click handler that keeps at most one group open. It collapses every other group, then
 * toggles the clicked one by its isOpen flag. It returns true, so the list's own expand handling
 * does not also run.
 */
package com.lorrazo.nearby;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupClickHandler implements ExpandableListView.OnGroupClickListener {

	GroupClickHandler(NearbyQueryHelper nearbyQueryHelper) {
		this.owner = nearbyQueryHelper;
	}

	final NearbyQueryHelper owner;
	
	public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
		for (int i = 0; i < owner.adapter.getGroupCount(); i++) {
			if(groupPosition != i)
				owner.activity.suggestList.collapseGroup(i);
		}
		if (!"1".equals(owner.groups.get(groupPosition).get("isOpen"))) {
			owner.activity.suggestList.expandGroup(groupPosition);
			owner.activity.suggestList.setSelectedGroup(groupPosition);
		} else {
			owner.activity.suggestList.collapseGroup(groupPosition);
		}
		return true;
	}
}
