/*
 * Adapts a two-level category list to an ExpandableListView. Each group is a Map holding NAME,
 * IMGURL2, isOpen and a childs list of child Maps, as built by NearbyQueryHelper.showGroups. How a
 * click on a group row is handled depends on showIndicator and on whether the group has children.
 * Child rows pass their map to the activity's setQueryParams.
 */
package com.lorrazo.nearby;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ctact.AppUrlManager;

import java.util.List;
import java.util.Map;

public final class CategoryAdapter extends BaseExpandableListAdapter {

	public CategoryAdapter(NearbyQueryActivity activity, List<Map<String, Object>> list) {
		super();
		this.activity = activity;
		groups = list;
	}

	NearbyQueryActivity activity;
	private List<Map<String, Object>> groups;
	/**
	 * When true, arrows follow isOpen and clicks on groups with children go to the list's
	 * group-click listener; when false, such groups open a SubCategoryDialogListener dialog
	 * instead.
	 */
	public boolean showIndicator = true;

	public final Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public final int getGroupCount() {
		return groups.size();
	}

	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is never reused, so each row gets
		// listeners bound to its current map.
		View v = LayoutInflater.from(activity).inflate(NearbyRes.layout.category_group_item, null);
		Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);

		ImageView icon = (ImageView) v.findViewById(NearbyRes.id.group_icon);
		try {
			String iconUrl = (String) map.get("IMGURL2");
			if (iconUrl.startsWith("res://")) {
				int iconId = AppUrlManager.getAndroidResourceIdOfURL(iconUrl);
				if (iconId>0)
					icon.setImageResource(iconId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView name = (TextView) v.findViewById(NearbyRes.id.group_name);
		name.setText((String) map.get("NAME"));
		icon.setBackgroundDrawable(null);
		// Only the last group shows the extra end mark.
		if (groupPosition == groups.size() - 1) {
			TextView tv_dot = (TextView) v.findViewById(NearbyRes.id.group_last_mark);
			tv_dot.setVisibility(View.VISIBLE);
		}

		// expand/collapse indicator
		ImageView indicator = (ImageView) v.findViewById(NearbyRes.id.group_indicator);
		if (showIndicator) {
			// The arrow is drawn expanded only when isOpen is "1" (kept by the expand and collapse
			// handlers) and the group has children; groups without children get no arrow in either
			// mode.
			if ("1".equals(map.get("isOpen")) && getChildrenCount(
					groupPosition) > 0) {
				indicator.setBackgroundResource(NearbyRes.drawable.group_arrow_expanded);
			} else {
				if (getChildrenCount(groupPosition) > 0)
					indicator.setBackgroundResource(NearbyRes.drawable.group_arrow_collapsed);
				else
					indicator.setBackgroundResource(0);
			}
		} else {
			if (getChildrenCount(groupPosition) > 0)
				indicator.setBackgroundResource(NearbyRes.drawable.group_arrow_collapsed);
			else
				indicator.setBackgroundResource(0);
		}

		// groups with children open a sub-category dialog when no indicator is shown; leaf groups search directly
		if (getChildrenCount(groupPosition) > 0) {

			// With the indicator shown, no row listener is set, so the click is left to the list's
			// OnGroupClickListener.
			if (!showIndicator)
				v.setOnClickListener(new SubCategoryDialogListener(this, map));
		} else {
			v.setOnClickListener(new GroupItemClickListener(this, map));
		}
		return v;
	}

	public final boolean hasStableIds() {
		return true;
	}

	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public final Object getChild(int groupPosition, int childPosition) {
		List<Map<String, Object>> childs = (List<Map<String, Object>>) groups
				.get(groupPosition).get("childs");
		return childs.get(childPosition);
	}

	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Every group map must carry a childs list; a group without one throws a NullPointerException
	 * here and in getChild.
	 */
	public final int getChildrenCount(int groupPosition) {
		List<Map<String, Object>> childs = (List<Map<String, Object>>) groups
				.get(groupPosition).get("childs");
		return childs.size();
	}

	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(activity).inflate(NearbyRes.layout.category_child_item, null);
		Map<String, Object> child = (Map<String, Object>) getChild(groupPosition, childPosition);

		TextView name = (TextView) v.findViewById(NearbyRes.id.child_name);
		name.setText((String) child.get("NAME"));

		v.setOnClickListener(new ChildItemClickListener(this, child));
		return v;
	}

}
