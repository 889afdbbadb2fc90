/*
 * Opens the chooser for the search center. On click it rebuilds the helper's choice list from the
 * matching icon and label arrays and marks the row at the helper's selectedIndex. It then shows
 * that list in a dialog: a picked row goes to CenterChoiceListener and the cancel button goes to
 * CancelClickListener.
 */
package com.lorrazo.nearby;

import android.view.View;
import android.widget.ListView;

import com.lorrazo.ba.ct.UserApp;

import java.util.ArrayList;

final class AddPointClickListener implements View.OnClickListener {
	
	AddPointClickListener(NearbyQueryHelper nearbyQueryHelper)
	{
		super();
		owner = nearbyQueryHelper;
	}

	final NearbyQueryHelper owner;
		
	public final void onClick(View view) {
		View v = owner.activity.getLayoutInflater().inflate(NearbyRes.layout.center_choice_dialog, null);
		// The list is rebuilt on every click, so the selected mark follows whatever selectedIndex
		// CenterChoiceListener last stored; the loop reads labels by the icon array's length, so
		// both arrays must be the same length.
		owner.choices = new ArrayList<CenterChoiceItem>();
		for (int i=0; i<owner.choiceIcons.length; i++) {
			CenterChoiceItem c = new CenterChoiceItem();
			c.setIcon(owner.choiceIcons[i]);
			c.setLabel(owner.choiceLabels[i]);
			if (i==owner.selectedIndex)
				c.setSelected(true);
			else
				c.setSelected(false);
			owner.choices.add(c);
		}
		ListView lv = (ListView)v.findViewById(NearbyRes.id.choice_list);
		CenterChoiceAdapter adapter = new CenterChoiceAdapter(owner.activity, owner.choices);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		owner.chooserBuilder = UserApp.createDialogBuilder(owner.activity);
		owner.chooserBuilder.setAdapter(adapter, new CenterChoiceListener(this));
		owner.chooserBuilder.setTitle("选择中心点");
		owner.chooserBuilder.setNegativeButton("取消", new CancelClickListener(this));
		UserApp.showDialog(owner.chooserBuilder.create());
	}
}
