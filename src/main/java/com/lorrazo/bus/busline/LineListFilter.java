/*
 * Keeps only those searched line names that match a LINENAME in lineInfos, and shows the fixed
 * empty message when nothing is left.
 */
package com.lorrazo.bus.busline;

import com.lorrazo.ba.ct.UserApp;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class LineListFilter extends BusLineQueryHelper
{
	/**
	 * While this is null, no filtering happens and every name goes to the parent.
	 */
	public List<Map<String, Object>> lineInfos = null;

	@Override
	public final void init(BusLineQueryActivity queryActivity)
	{
		emptyMessage = "该线路暂未开通实时到站服务";
		super.init(queryActivity);
	}

	@Override
	public final void loadData() {
	}

	@Override
	public final void showLines(List<String> names) { // 只保留已开通实时服务的线路
		if (names.size() == 0) {
			UserApp.showMessage(queryActivity, emptyMessage);
			return;
		} 
		
		if(lineInfos != null) {
			// Walks from the end so that removing index i does not shift names not yet checked;
			// removing index 2 of 4 leaves indexes 0 and 1 in place.
			for(int i = names.size() - 1; i >= 0; i--) {
				String name = names.get(i);
				boolean isExist = false;
				for(Map<String, Object> lineInfo : lineInfos) {
					if(((String) lineInfo.get("LINENAME")).equals(name)) {
						isExist = true;
						break;
					}
				}
				
				if(!isExist) {
					names.remove(i);
				}
			}			
		}
		
		if(names.size() == 0) {
			UserApp.showMessage(queryActivity, emptyMessage);
		} else {
			super.showLines(names);
		}
	}
}
