/*
 * Handles a row picked in the center chooser. Row 0 sets the hint to the device-location label.
 * Row 1 sets the map-point label and launches SelectMapPointActivity for a result with request
 * code 3001. Row 2 only shows a not-supported toast.
 */
package com.lorrazo.nearby;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.objmap.SelectMapPointActivity;

final class CenterChoiceListener implements DialogInterface.OnClickListener {
	CenterChoiceListener(AddPointClickListener addPointClickListener)
	{
		super();
		owner = addPointClickListener;
	}

	final AddPointClickListener owner;

	public final void onClick(DialogInterface dialog,
			int which) {
		// Any other which value falls to default, closes nothing and is still stored as
		// selectedIndex.
		switch (which) {
		default:
			break;
		case 0:	
			UserApp.dismissDialog(dialog);
			owner.owner.activity.hintView.setText("我的位置");			
			break;
		case 1:
			UserApp.dismissDialog(dialog);
			owner.owner.activity.hintView.setText("地图上的点");
			Intent intent = new Intent(owner.owner.activity, SelectMapPointActivity.class);
			intent.putExtra("title", "选择地点");
			owner.owner.activity.startActivityForResult(intent, 3001);
			break;
		case 2:
			UserApp.showToast("暂不提供此支持！");
			UserApp.dismissDialog(dialog);
			return;
		}
		// Rows 0 and 1 are stored, so next time the chooser marks that row as selected; row 2
		// changes nothing and is not stored.
		owner.owner.selectedIndex = which;
	}
}
