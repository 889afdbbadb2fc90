/*
 * Record screen: doInit builds a CvDataLoader from the intent extras, and the layout defaults to
 * cv_act_ plus the WMCV_ENNAME addparam.
 */
package com.lorrazo.ba.ctact;

/** The generic record screen (act://cv/?cvId=..&itemId=..&extraParams=[[..]]). */
public class CvActivity extends CtActivity {
	public CvDataLoader cvDataLoader;

	public CvActivity() {
		super("cv_act_", "WMCV_ENNAME");
	}

	@Override
	public void setCtDataLoader(CtDataLoader loader) {
		super.setCtDataLoader(loader);
		// The cast keeps cvDataLoader in step with ctDataLoader; any other loader type throws
		// ClassCastException.
		cvDataLoader = (CvDataLoader) loader;
	}

	@Override
	public void doInit() {
		setCtDataLoader(new CvDataLoader());
		cvDataLoader.initLoaderParams(this, getExtrasMap());
	}
}
