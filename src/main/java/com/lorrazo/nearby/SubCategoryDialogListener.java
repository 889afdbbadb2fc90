/*
 * For a group with children shown without arrows, a click opens a dialog titled with the group
 * name. The dialog lists "全部" first, then each child's name in order. SubCategoryItemClickListener
 * maps the picked position back to a category map.
 */
package com.lorrazo.nearby;

import android.app.AlertDialog;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SubCategoryDialogListener implements View.OnClickListener {
	final CategoryAdapter adapter;
	SubCategoryDialogListener(CategoryAdapter adapter, Map group)
	{
		super();
		this.adapter = adapter;
		this.group = group;
	}
	private final Map group;
	public final void onClick(View view) {
		AlertDialog.Builder dialog = UserApp.createDialogBuilder(adapter.activity);
		dialog.setTitle((String) group.get("NAME"));
		List<Map<String, Object>> childs = (List<Map<String, Object>>) group
				.get("childs");
		List<String> items = new ArrayList<String>();
		// This extra first entry shifts every child down by one position in the dialog.
		items.add("全部");
		for (int i = 0; i < childs.size(); i++) {
			items.add((String) childs.get(i).get("NAME"));
		}
		dialog.setItems(items.toArray(new CharSequence[0]),
				new SubCategoryItemClickListener(this, group, childs));
		UserApp.showDialog(dialog.create());
	}
}
