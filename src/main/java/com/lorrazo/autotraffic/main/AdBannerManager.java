/*
 * Keeps comma-separated lists of ad image URLs, click URLs and names in config and turns them into
 * banner views. loadAds fetches rows through a CvtDataLoader and hands them to AdDataLoadListener,
 * which saves the three lists, calls reload to copy them into fields, and starts a Timer running
 * AdImageCheckTask. That task posts to imageHandler to download the first image not yet cached,
 * while showAd and countAds only read images already in the cache. The check task reads the
 * paused, readyToLoad and pendingImageUrl fields, which it shares with this class.
 */
package com.lorrazo.autotraffic.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.ba.ctact.CvtDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 广告图信息处理
 */
public final class AdBannerManager {
	public CvtDataLoader dataLoader;
	/**
	 * Each instance copies this default into requestCode when it is built, so a later change to
	 * adCode affects only managers created afterwards.
	 */
	public static int adCode = 16672;
	public int requestCode = adCode;
	/**
	 * Sent as P_TYPE in the request parameters built by loadAds.
	 */
	public String adType = "2";
	/**
	 * Cleared and refilled with the loaded rows on every successful load.
	 */
	public List<Map<String, String>> adItems = new ArrayList<>();
	Activity activity;
	private String imageUrls;
	/**
	 * AdImageCheckTask skips its tick while this is false. It clears the flag before each scan and
	 * sets it back only when it finds an uncached image.
	 */
	boolean readyToLoad = true;
	boolean paused = false;
	Timer refreshTimer;
	/**
	 * Full URL of the image that AdImageRefreshHandler downloads next. The check task posts
	 * nothing while the missing URL stays the same, so one image is not requested on every tick.
	 */
	String pendingImageUrl;
	@SuppressLint("HandlerLeak") Handler imageHandler = new AdImageRefreshHandler(this);
	private String clickUrls;
	private String adNames;

	public AdBannerManager(Activity context) {
		activity = context;
		// Loading the saved lists here lets showAd and countAds use ads stored by an earlier load
		// before any new load finishes.
		reload();
	}

	/**
	 * Reads the lists saved by the last successful load.
	 */
	final void reload() {
		imageUrls = UserApp.getInstance().getConfig("recordImageUrl", "");
		clickUrls = UserApp.getInstance().getConfig("recordclickUrl", "");
		adNames = UserApp.getInstance().getConfig("recordName", "");
	}

	/**
	 * 加载广告数据
	 */
	public final void loadAds() {
		// The loader is created once and reused. Later calls only rebuild the parameters and
		// replace the listener.
		if (dataLoader == null) {
			dataLoader = new CvtDataLoader();
			dataLoader.init(activity, requestCode);
			dataLoader.showProgress = false;
		}
		// Rebuilt on each call, so a changed city code is used by the next load.
		dataLoader.extraParams = "addparam=P_CITYCODE:" + UserApp.getInstance().getCityCode() + "&addparam=P_APPTYPE:" + UserApp.getAppType()
				+ "&addparam=P_TYPE:" + adType + "&NO_CACHE_LOG=1&addparam_P_VERSION=2";
		dataLoader.cacheExpireTm = 60000L;
		AdDataLoadListener onCtDataEvent = new AdDataLoadListener(this);
		dataLoader.setCtDataEvt(onCtDataEvent);
		dataLoader.loadData();
	}

	/**
	 * 显示广告图片
	 * @param top_slide 广告图所在的View
	 * @param adsIndex 广告图索引
	 */
	public final void showAd(View top_slide, int adsIndex) {
		// With no saved images, the view is left untouched.
		if (imageUrls.equals(""))
			return;
		// The saved lists end with a comma, and split drops trailing empty strings, so
		// "a.png,b.png," gives two entries.
		String[] imageArr = imageUrls.split(",");
		String[] clickArr;
		String[] nameArr;
		clickArr = this.clickUrls.split(",");
		nameArr = this.adNames.split(",");
		if (adsIndex < 0 || adsIndex > (imageArr.length - 1))
			return;
		// Only a cached image is shown. If the image is still downloading, the background stays as
		// it is, but the click listener below is still set.
		Drawable adImage = loadDrawable(imageArr[adsIndex]);
		if (adImage != null) {
            System.out.println("成功获取draw adsIndex:" + adsIndex);
            top_slide.setBackgroundDrawable(adImage);
		}
		// The click and name lists are checked separately. If either is shorter than the image
		// list, the image is shown but no click listener is set.
		if (adsIndex > clickArr.length - 1)
			return;
		if (nameArr == null || adsIndex > nameArr.length - 1)
			return;
		String name = nameArr[adsIndex];
        top_slide.setOnClickListener(new AdClickListener(this, clickArr, adsIndex, name));
	}

	/**
	 * A path without "://" is treated as relative: "/img/a.png" becomes the base URL +
	 * "img/a.png". This only looks in the "ct_img_cache" cache and never downloads.
	 */
	private static Drawable loadDrawable(String imgUrl) {
		if (!imgUrl.contains("://")) {
            if (imgUrl.startsWith("/")) {
                imgUrl = imgUrl.substring(1);
            }
            imgUrl = UserApp.getBaseUrl() + imgUrl;
        }
		return CtWebImageLoader.loadImageOfUrlFromCache(imgUrl, "ct_img_cache");
	}

	/**
	 * 统计有多少张广告
	 */
	public final int countAds() {
		// Counts only images already in the cache, so the result can grow as AdImageCheckTask
		// downloads more. For example, "a,b,c," with b not cached gives 2.
		int adCount = 0;
		if (imageUrls != null && imageUrls.length() > 0) {
            String[] sources = imageUrls.split(",");
            for (String source : sources) {
                if (loadDrawable(source) != null) {
                    adCount++;
                }
            }
        }
		System.out.println("Ads:" + adCount);
		return adCount;
	}

	/**
	 * Makes AdImageCheckTask return at once on each tick. The timer itself keeps running.
	 */
	public final void pause() {
		paused = true;
	}
	
	public final void resume() {
		paused = false;
	}
}
