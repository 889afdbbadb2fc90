/*
 * Turns a position in the sub-category dialog into a query. Position 0 queries the whole group,
 * and position n queries child n-1, because the dialog lists the group entry before the children;
 * e.g. which 2 selects childs.get(1).
 */
package com.lorrazo.nearby;

import android.content.DialogInterface;

import java.util.List;
import java.util.Map;

final class SubCategoryItemClickListener implements DialogInterface.OnClickListener {
		SubCategoryItemClickListener(SubCategoryDialogListener subCategoryDialogListener, Map map, List list)
		{
			super();
			parent = subCategoryDialogListener;
			group = map;
			childs = list;
		}
		
		final SubCategoryDialogListener parent;
		private final Map group;
		private final List childs;
		
		public final void onClick(DialogInterface dialog,
				int which) {
			if(which == 0) { //全部	
				parent.adapter.activity.setQueryParams(group);
			} else {
				parent.adapter.activity.setQueryParams((Map)childs.get(which-1));
			}
		}
	}
