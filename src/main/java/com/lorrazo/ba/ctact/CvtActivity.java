/*
 * List screen: doInit gets its loader from createDataLoader, so a subclass can return its own
 * CvtDataLoader, and fills it from the extras. The default layout is cvt_act_ plus the
 * WMCVT_ENNAME addparam.
 */
package com.lorrazo.ba.ctact;

/** The generic list screen (act://cvt/?cvtId=..&layout=..&extraParams=[[..]]&cacheExpireTm=..). */
public class CvtActivity extends CtActivity {
	public CvtDataLoader cvtDataLoader;

	public CvtActivity() {
		super("cvt_act_", "WMCVT_ENNAME");
	}

	public CvtDataLoader createDataLoader() {
		return new CvtDataLoader();
	}

	@Override
	public void setCtDataLoader(CtDataLoader loader) {
		super.setCtDataLoader(loader);
		cvtDataLoader = (CvtDataLoader) loader;
	}

	@Override
	public void doInit() {
		setCtDataLoader(createDataLoader());
		cvtDataLoader.initLoaderParams(this, getExtrasMap());
	}
}
