/*
 * Base screen that turns intent extras into a CtDataLoader and shows its answer. Subclasses supply
 * the layout prefix and the name parameter, and implement doInit. onCreate then resolves and sets
 * the layout, hooks the URL-tagged views and starts the load. The load's callbacks bind dataMap
 * into the content view, or build a plain view when there is no layout. onResume reloads when
 * ctActivityHelper.exprWatcher reports a changed expression, and both resume and pause are
 * reported to UserApp.
 */
package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * The flow of a ct screen: doInit (sets the loader), the layout (the "layout" extra, else PREFIX + the
 * WMCV(T)_ENNAME addparam), afterCtInit, the load, then the data shown in the views named after its keys (or as
 * plain lines when there is no layout) and afterCtViewRefresh. It reloads on resume when a watched expression
 * changed.
 */
public abstract class CtActivity extends Activity {
	public CtActEnvHelper ctActivityHelper = new CtActEnvHelper();
	protected CtDataLoader ctDataLoader;
	protected String layoutName;
	private final String layoutPrefix;
	private final String enNameParam;

	/**
	 * Package-private, so only subclasses in this package, such as CvActivity and CvtActivity, can
	 * call it.
	 */
	CtActivity(String layoutPrefix, String enNameParam) {
		this.layoutPrefix = layoutPrefix;
		this.enNameParam = enNameParam;
	}

	public void setCtDataLoader(CtDataLoader loader) {
		ctDataLoader = loader;
	}

	/** Sets the loader; the default builds it from the extras. */
	public abstract void doInit();

	protected void afterCtInit() {
	}

	public void afterCtViewRefresh() {
	}

	/** The extras as Strings. */
	protected Map<String, String> getExtrasMap() {
		Map<String, String> m = new HashMap<String, String>();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			for (String k : extras.keySet()) m.put(k, ValueConverter.asString(extras.get(k)));
		}
		return m;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// doInit runs first because the layout name below is read from the loader's extraParams.
		doInit();
		layoutName = getIntent().getStringExtra("layout");
		if (layoutName == null && ctDataLoader != null) {
			// With the prefix "cv_act_" and extraParams "addparam=WMCV_ENNAME:order", the layout
			// becomes cv_act_order.
			String en = CtDataLoader.parseAddParams(AppUrlManager.expandGParams(ctDataLoader.extraParams)).get(enNameParam);
			if (en != null) layoutName = layoutPrefix + en;
		}
		int id = layoutName == null ? 0 : getResources().getIdentifier(layoutName, "layout", getPackageName());
		// An unknown layout name leaves the content empty, which makes onDataLoaded fall back to
		// plainView.
		if (id != 0) setContentView(id);
		afterCtInit();
		// Runs after setContentView so the layout's views exist when they are hooked.
		CtActEnvHelper.createCtTagUI(this, null, null);
		loadData();
	}

	private void loadData() {
		if (ctDataLoader == null) return;
		ctDataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			public void onDataLoaded(CtDataLoader loader) {
				ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
				// An empty content frame means no layout was set.
				if (content.getChildCount() == 0) setContentView(CtActEnvHelper.plainView(CtActivity.this, loader.dataMap));
				else CtActEnvHelper.bindData(CtActivity.this, content, loader.dataMap, layoutName);
				afterCtViewRefresh();
			}

			public void onDataError(String msg) {
				UserApp.showMessage(CtActivity.this, msg);
			}

			public void onDataCanceled() {
				UserApp.showToast(CtActivity.this, "操作已取消");
			}

			public void afterFetchData() {
			}
		});
		ctDataLoader.loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserApp.getInstance().onActivityResumed(this);
		// hasChanged also stores the new values, so one change causes one reload.
		if (ctActivityHelper.exprWatcher.hasChanged()) loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UserApp.getInstance().onActivityPaused(this);
	}
}
