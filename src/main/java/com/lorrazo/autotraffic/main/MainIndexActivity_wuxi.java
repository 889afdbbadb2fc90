/*
 * Runs the main screen. CtActEnvHelper wires the tagged entry views and passes their URLs to
 * MainEntryUrlHandler, and a footer popup menu opens from iv_more. An ad banner and a notice bar
 * run while the screen is in front. onResume starts the ad manager, the banner scroll and the
 * notice bar, and onPause stops them in reverse order. onDestroy ends the ad loading and the ad
 * timer, and Back always opens the exit dialog instead of closing the screen.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.lorrazo.ba.ct.UrlUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.bus.R;
import com.lorrazo.common.helpers.NotifyBar;

/**
 * Main screen: the entries (views tagged with app URLs), the ad banner, the notice bar, the menu
 * and the exit dialog.
 */
public class MainIndexActivity_wuxi extends Activity {
	PopupWindow popupMenu;
	View menuAnchor;
	MainExitHelper exitHelper;
	AdBannerManager adManager;
	AdPaper adPaper;
	NotifyBar notifyBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_index_wuxi);
		exitHelper = new MainExitHelper();
		exitHelper.bindActivity(this);
		CtActEnvHelper.createCtTagUI(this, null, new MainEntryUrlHandler(this));

		View menu = getLayoutInflater().inflate(R.layout.footer_menu, null);
		// The last argument makes the popup focusable, so it takes input while shown. Together
		// with the background and outside-touchable, a tap outside the popup closes it.
		popupMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupMenu.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupMenu.setOutsideTouchable(true);
		menu.setOnClickListener(new DismissPopupClickListener(this));
		menu.findViewById(R.id.layout_account).setOnClickListener(new AccountMoreClickListener(this));
		menu.findViewById(R.id.layout_collect).setOnClickListener(new CollectClickListener(this));
		menu.findViewById(R.id.layout_ganzhi).setOnClickListener(new ComplainClickListener(this));
		menu.findViewById(R.id.layout_share).setOnClickListener(new ShareClickListener(this));
		menuAnchor = findViewById(R.id.iv_more);
		menuAnchor.setOnClickListener(new TogglePopupClickListener(this));

		adManager = new AdBannerManager(this);
		// AdPaper is built before loadAds, and its constructor already reads what the manager
		// holds through refresh.
		adPaper = new AdPaper(this, adManager);
		adManager.loadAds();
		notifyBar = NotifyBar.obtain(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adManager.resume();
		adPaper.startAutoScroll();
		notifyBar.resume();
	}

	@Override
	protected void onPause() {
		notifyBar.pause();
		adPaper.stopAutoScroll();
		adManager.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adManager.dataLoader.cancelDataLoading();
		// The timer may never have been created, hence the null check.
		if (adManager.refreshTimer != null)
			adManager.refreshTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With bus reminders on, leaving can stop them or keep them running; otherwise it only asks.
	 */
	void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("退出");
		// Only the value "0" gives the plain confirmation. Any other value gives the stop-or-keep
		// choice, including the default "2" used when the setting is absent.
		if ("0".equals(UserApp.getInstance().getSetting("APP_SETTINGS.ENABLE_BUS_BELL", "2"))) {
			builder.setMessage("确定要退出吗？")
					.setPositiveButton("确定", new ExitConfirmAltListener(exitHelper));
		} else {
			builder.setMessage("退出时是否停止公交到站提醒？")
					.setPositiveButton("停止并退出", new ExitConfirmYesListener(exitHelper))
					.setNeutralButton("后台提醒", new ExitConfirmNoListener(exitHelper));
		}
		builder.setNegativeButton("取消", null).show();
	}

	void onEntryClicked() {
		if (popupMenu.isShowing())
			popupMenu.dismiss();
	}

	/**
	 * cmd://busquery/?screen=NAME opens the screen NAME of this package.
	 */
	void openBusQuery(String url) {
		UserApp.openUrl(this, "act://" + getClass().getPackage().getName() + "." + UrlUtil.getUrlParam(url, "screen") + "/");
	}
}
