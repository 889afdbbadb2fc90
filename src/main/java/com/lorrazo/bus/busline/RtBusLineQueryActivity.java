/*
 * Real-time arrival variant of the line search, which swaps in a LineListFilter helper and its own
 * layout through the two init hooks. On the first resume it builds a CvDataLoader for the current
 * city and app type, attaches a DataEventListener, and starts loading. showLineList then binds the
 * loaded "LINELIST" rows to a grid.
 */
package com.lorrazo.bus.busline;

import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.bus.res.LayoutIds;
import com.lorrazo.bus.res.ResIds;

import java.util.List;
import java.util.Map;

public class RtBusLineQueryActivity extends BusLineQueryActivity {
    public static int lineCvId = 18946;
	private GridView stationGrid;
	public CvDataLoader dataLoader = null;
	/**
	 * Set this to false before the first resume to turn off the loader's progress display.
	 */
	public boolean showProgress = true;
	
	@Override
	protected final void initHelper() {
		helper = new LineListFilter();
	}
	@Override
	protected final void initContentView() {
    	setContentView(LayoutIds.rtBusLineQuery);
    	((TextView)findViewById(ResIds.titleText)).setText("实时到站查询");
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Only the first resume creates and starts the loader; later resumes reuse it and do not
        // reload.
        if (dataLoader==null) {
            dataLoader = new CvDataLoader();
            if (!showProgress)
                dataLoader.showProgress = false;
            dataLoader.init(this, lineCvId);
            dataLoader.cvId = lineCvId;
            dataLoader.extraParams = "&addparam=CITYCODE:" + UserApp.getInstance().getCityCode()
                    + "&addparam=APPTYPE:" + UserApp.getAppType();
            DataEventListener loaderEvt = new DataEventListener(this);
            dataLoader.setCtDataEvt(loaderEvt);
            dataLoader.loadData();
        }
    }
    public final void showLineList() {
        // Returns quietly until the loader exists and holds data with a "LINELIST" entry.
        if (dataLoader == null || dataLoader.dataMap == null) return;
        List<Map> lineList = (List<Map>)dataLoader.dataMap.get("LINELIST");
        if (lineList == null) return;
        ((LineListFilter)helper).lineInfos = (List) lineList;
        SimpleAdapter sa = new SimpleAdapter(this, (List) lineList, LayoutIds.rtBusLineItem, new String[] {"LINENAME"}, new int[] {ResIds.lineNameText});
        stationGrid = (GridView)findViewById(ResIds.lineGrid);
        stationGrid.setAdapter(sa);
        LineItemClickListener ocl = new LineItemClickListener(this);
        stationGrid.setOnItemClickListener(ocl);
    }
}
