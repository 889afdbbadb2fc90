/*
 * Runs a rotating ad bar inside an activity. obtain or init finds the bar view, binds its text,
 * image and video subviews, stores itself in the view's tag, and starts both a data load and the
 * rotation loop. Ads come from a CvtDataLoader, either from cache or through AdDataEventListener,
 * and refreshAds copies them into adList. NotifyBarHandler then calls showNextAd every
 * switchIntervalMs, which shows the ad's image or video once it is cached or else starts one
 * shared download. pause cancels loading and stops rotation, and resume restarts both.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtWebFileLoader;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.ba.ctact.CvtDataLoader;
import com.lorrazo.common.R;
import com.lorrazo.common.webview.ShowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NotifyBar {
	/**
	 * Accepts a URL whose trimmed text starts with the parser's protocol prefix and sets up the
	 * bar of the given context, which must be an Activity because gotoUrl casts it.
	 */
	public final static class InitNotifyBarUrlParser implements AppUrlParserIntf {
		@Override
		public String getParserName() {return "NotifyBarUrlParser";}
		@Override
		public String getDescribe() { return "app://init_notify_bar/"; }
		@Override
		public String getSampleUrl() { return getUrlProtocol(); }
		@Override
		public String getUrlProtocol() { return "app://init_notify_bar/"; }
		@Override
		public boolean isMyUrl(String url) {
			return url.trim().startsWith("app://init_notify_bar/");
		}
		@Override
		public boolean gotoUrl(Context context, String url) {
			if (!isMyUrl(url))
				return false;
			obtain((Activity)context);
			return true;
		}
	}
	/**
	 * Called on each bar tap after the click stat is logged; returning true skips the default
	 * navigation.
	 */
	public interface ClickInterceptor { public boolean intercept(); }
	public static int defaultCvtId=16953;
	/**
	 * Shared by all instances, so a new download starts only while this is null. It is cleared
	 * when that file turns up in cache, by AdVideoDownloadTask, or by stopRotation once 30 minutes
	 * have passed.
	 */
	protected static String pendingDownloadUrl = null;
	protected static long lastDownloadTime = 0;
	Activity activity;
	protected View rootView;
	protected boolean active=false;
	public ClickInterceptor clickInterceptor;
	public int cvtId = defaultCvtId;
	public String adType = "";
	public String layoutName = "layout_notifybar";
	public boolean showMoreButton = true;
	public int switchIntervalMs = 4000;
	public String clickStatName = "Click_Notice";
	/**
	 * Guarded by synchronizing on the list itself in refreshAds, showNextAd and the handler's
	 * index wrap.
	 */
	public List<Map<String, String>> adList = new ArrayList<Map<String,String>>();
	protected Map<String, String> currentAd;
	public CvtDataLoader dataLoader;
	private long lastLoadTime = 0;
	public String extraParam = "";
	private TextView messageText;
	private View adImageView;
	VideoView adVideoView;
	private Animation fadeAnimation;
	/**
	 * Index of the next ad to try; NotifyBarHandler advances it and wraps it to 0 past the end.
	 */
	int currentIndex = 0;

	public NotifyBar(Activity a)		{activity = a;}

	/**
	 * Always looks up the view named layout_notifybar, not layoutName. A NotifyBar already in that
	 * view's tag is reused and reattached; otherwise a new one is built. Returns null when the
	 * activity or the view is missing.
	 */
	public static NotifyBar obtain(Activity activity) {
		if (activity == null) return null;
		View rootView = CtActEnvHelper.findViewOfCtName(activity, "layout_notifybar");
		if (rootView == null) return null;
		Object tag = rootView.getTag();
		NotifyBar nb = null;
		if (tag != null && tag instanceof NotifyBar) {
			nb = (NotifyBar)tag;
			nb.attachViews();
		} else {
			nb = new NotifyBar(activity);
			nb.init();
		}
		return nb;
	}

	/**
	 * Returns early if layoutName finds no view, which leaves rootView null so attachViews,
	 * showNextAd and clicks all do nothing.
	 */
	public final void init() {
		rootView = CtActEnvHelper.findViewOfCtName(activity,layoutName);
		if (rootView == null) return;
		messageText = (TextView) CtActEnvHelper.findSubviewOfCtName(rootView, "message_tx");
		adImageView = CtActEnvHelper.findSubviewOfCtName(rootView,"ad_image");
		adVideoView = (VideoView) CtActEnvHelper.findSubviewOfCtName(rootView,"ad_video");
		if (adVideoView != null) {
			// A video's end or error reschedules rotation after 500 ms instead of waiting a full
			// interval.
			adVideoView.setOnCompletionListener(new VideoCompletionListener(this));
			adVideoView.setOnErrorListener(new VideoErrorListener(this));
		}
		attachViews();
	}
	public final void resume() {
		active = true;
		attachViews();
	}
	private void attachViews()	{
		if (activity == null || rootView == null) return;
		// Only the first bar to attach keeps the tag, so obtain keeps returning that instance.
		if (rootView.getTag() == null)
			rootView.setTag(this);
		rootView.setOnClickListener(new BarClickListener(this));
		startRotation();
		loadAdData();
		return;
	}

	/**
	 * Opens the current ad by its TYPE. Type 1 goes through AppUrlManager. Type 2 shows CLICKURL
	 * in a web view. Type 3 prefixes the server URL and appends a fresh tk timestamp. Any other
	 * type resolves a link without "://" against the server URL, dropping one leading slash, so
	 * "/a/b" becomes the server URL plus "a/b". Only types 2 and 3 add the more button.
	 */
	public final void onBarClicked() {
		if (currentAd == null) return;
		StatHelper.onEvent(activity, clickStatName, currentAd.get("NAME"));
		if (clickInterceptor != null && clickInterceptor.intercept()) {
			return;
		}
		// List page for the same data source with the same filter params as loadAdData; it is the
		// target of the web view's more button.
		final String cvtListUrl = "act://cvt/?cv_finish_parent=1&cvtId="+cvtId+"&layout=act_comm_notice_list&extraParams=[["+
				"addparam=P_CITYCODE:"+UserApp.getInstance().getCityCode()+"&"+
				"addparam=P_APPTYPE:"+UserApp.getAppType()+"&"+
				"addparam=P_TYPE:"+adType+"&addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}&"+extraParam+"&NO_CACHE_LOG=1"+
				"]]&cacheExpireTm=MINUTE";
		String type = currentAd.get("TYPE");
		String link = currentAd.get("CLICKURL");
		// A missing or empty CLICKURL makes the tap only log the stat.
		if (link != null && link.length()!=0) {
			if ("1".equals(type))
				AppUrlManager.gotoURL(activity, null,link);
			else if ("2".equals(type)) {
				Bundle b=new Bundle();
				b.putString("url",link);
				b.putString("title", currentAd.get("HINT"));
				b.putString("zoom", "0");
				if (showMoreButton && cvtId > 0) {
					b.putString("btn_cap","更多");
					b.putString("btn_url", cvtListUrl);
				}
				UserApp.openActivity(activity, ShowWebView.class, false, b);
			}
			else if ("3".equals(type)) {
				Bundle b=new Bundle();
				b.putString("url", UserApp.getServerUrl() + link + "&tk=" + Long.toString(System.currentTimeMillis()));
				b.putString("title", currentAd.get("HINT"));
				b.putString("zoom","0");
				if (showMoreButton && cvtId > 0) {
					b.putString("btn_cap","更多");
					b.putString("btn_url", cvtListUrl);
				}
				UserApp.openActivity(activity, ShowWebView.class, false, b);
			}
			else {
				Bundle b=new Bundle();
				String u = link;
				if (!u.contains("://"))	u = UserApp.getServerUrl() + (u.startsWith("/") ? u.substring(1) : u);
				b.putString("url", u);
				b.putString("title", currentAd.get("HINT"));
				b.putString("zoom","0");
				UserApp.openActivity(activity, ShowWebView.class, false, b);
			}
		}
	}

	/**
	 * Cancels any running load and removes queued rotation ticks; resume restarts both.
	 */
	public final void pause() {
		active = false;
		if (dataLoader != null)
			dataLoader.cancelDataLoading();
		stopRotation();
	}
	
	/**
	 * Stamps lastLoadTime first, so showNextAd's 70 s reload check is reset even when cvtId is
	 * negative and nothing loads.
	 */
	private void loadAdData() {
		lastLoadTime = System.currentTimeMillis();
		if (cvtId < 0) return;
    	if (dataLoader == null) { 
    		dataLoader = new CvtDataLoader();
    		dataLoader.init(activity, cvtId);
    		dataLoader.showProgress = false;//不显示进度窗口
    	}
    	// Rebuilt on every load, so a changed city code, adType or extraParam takes effect on the
    	// next request.
    	dataLoader.extraParams = "addparam=P_CITYCODE:"+UserApp.getInstance().getCityCode()+"&"+
    			"addparam=P_APPTYPE:"+UserApp.getAppType()+"&"+
				"addparam=P_TYPE:"+adType+"&addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}&"+extraParam+"&NO_CACHE_LOG=1";
    	// Cached data counts as fresh for one minute, while showNextAd asks for a reload after 70
    	// s.
    	dataLoader.cacheExpireTm = DateUtils.MINUTE_IN_MILLIS;
    	// A cache hit refreshes at once. Otherwise the listener calls refreshAds when the load
    	// finishes, and the text shows "..." in the meantime.
    	if (dataLoader.tryLoadFromCache())
    		refreshAds();
    	else {
    		dataLoader.setCtDataEvt(new AdDataEventListener(this));
    		if (messageText != null)
    			messageText.setText("...");
    		dataLoader.loadData();
    	}
	}
    
    /**
     * Pauses rotation around the list swap, then restarts it, which queues a tick at once so the
     * new list shows without delay. An empty or missing result keeps the old ads.
     */
    final void refreshAds() {
    	if (messageText != null)
			messageText.setText("");
		stopRotation();
    	synchronized (adList) {
			if (cvtId > 0 && dataLoader != null && dataLoader.getCurrentDataList().size() > 0) {
				adList.clear();
				adList.addAll(dataLoader.getCurrentDataListSS());
			}
    	}
		startRotation();
    }

	/**
	 * The fade is loaded once, with a 1000 ms offset and a 1000 ms duration. The hasMessages check
	 * stops repeated resume or obtain calls from starting a second rotation loop.
	 */
	private void startRotation() {
		if (fadeAnimation == null) {
			fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
			fadeAnimation.setStartOffset(1000);
			fadeAnimation.setDuration(1000);
		}
		if (!handler.hasMessages(8001))
			handler.sendMessage(Message.obtain(handler,8001));
	}

	/**
	 * Besides removing the queued tick, halts any playing video and drops a pending download
	 * started more than 30 minutes (1,800,000 ms) ago, so an unfinished one stops blocking new
	 * downloads.
	 */
	private void stopRotation() {
		if (handler != null)
			handler.removeMessages(8001);
		if (adVideoView != null && adVideoView.isPlaying())
			adVideoView.stopPlayback();
		// a pending download older than 30 minutes is given up
		if (System.currentTimeMillis() - lastDownloadTime > 30 * 60000)
			pendingDownloadUrl = null;
	}

	/**
	 * Created together with the instance, so it exists before init or attachViews first calls
	 * startRotation.
	 */
	Handler handler = new NotifyBarHandler(this);

	/**
	 * Returns true when this tick needs nothing more: the bar is hidden, there are no ads, the ad
	 * is text only, or its media is shown. Returns false for a null ad or uncached media, which
	 * lets the handler try the next ad.
	 */
	final boolean showNextAd() {
		if (rootView == null || adList == null || rootView.getVisibility() != View.VISIBLE) return true;
		// Reloads when the last load is over 70 s old (60,000 + 10,000 ms).
		if (System.currentTimeMillis() - lastLoadTime > DateUtils.MINUTE_IN_MILLIS + 10 * 1000)
			loadAdData();
		final Map<String, String> ad;
		synchronized (adList) {
			if (adList == null || adList.size() == 0) return true;
			// The list may have shrunk since the handler advanced the index, so the index wraps to
			// 0 here as well.
			if (currentIndex > adList.size()-1)
				currentIndex = 0;
			ad = adList.get(currentIndex);
		}
		if(ad==null) return false;
		UserApp.log("switching to next ad: " + ad.get("NAME"));
		String imgUrl = ad.get("AD_IMAGE_URL");
		String ctp = ad.get("CTYPE");
		// An ad with no image URL, or whose CTYPE or media view matches neither branch, shows only
		// its HINT text.
		if (imgUrl != null && imgUrl.length()>0) {
			if (!imgUrl.contains("://"))
				imgUrl = UserApp.getServerUrl() + (imgUrl.startsWith("/") ? imgUrl.substring(1) : imgUrl);
			if (adImageView != null && (ctp == null || ctp.length() == 0 || ctp.equals("2"))) {
				Drawable d = CtWebImageLoader.loadImageOfUrlFromCache(imgUrl, "ct_img_cache");
				if (d == null) {
					// Only one download runs at a time; another uncached ad waits and is retried
					// on later ticks.
					if (pendingDownloadUrl == null) {
						pendingDownloadUrl = imgUrl;
						lastDownloadTime = System.currentTimeMillis();
						CtWebImageLoader cw = new CtWebImageLoader();
						cw.loadingMessage = null;
						cw.init(activity, null, imgUrl);
						CtWebFileLoader.updateLastDownloadTime();
						UserApp.log("load ad_image failed: just start download - " + ad.get("NAME"));
					} else {
						UserApp.log("load ad_image failed: not ready - " + ad.get("NAME"));
					}
					return false;
				}
				// The awaited file is now cached, so the download slot is freed for the next one.
				if (pendingDownloadUrl != null && pendingDownloadUrl.equals(imgUrl))
					pendingDownloadUrl = null;
				UserApp.log("playing ad_image: " + ad.get("NAME"));
				adImageView.setBackgroundDrawable(d);
				if (adImageView != null)
					adImageView.setVisibility(View.VISIBLE);
				if (adVideoView != null)
					adVideoView.setVisibility(View.GONE);
			} else if (adVideoView != null && (ctp != null && ctp.equals("3"))) {
				String unzip = null;
				// The video URL goes through checkSpecValue before the cache lookup and download,
				// so pendingDownloadUrl holds that processed form.
				final String url = CtActEnvHelper.checkSpecValue(activity,imgUrl,unzip,null);
				String videoFile = CtWebFileLoader.loadFileOfUrlFromCache(url, "ct_webfile_cache");
				if (videoFile == null || videoFile.length()<=0) {
					if (pendingDownloadUrl == null) {
						CtWebFileLoader.updateLastDownloadTime();
						pendingDownloadUrl = url;
						lastDownloadTime = System.currentTimeMillis();
						// Runs on a separate thread because AdVideoDownloadTask drives the loader
						// synchronously.
						new Thread(new AdVideoDownloadTask(this)).start();
						UserApp.log("load ad_video failed: just start download - " + ad.get("NAME"));
					} else {
						UserApp.log("load ad_video failed: not ready - " + ad.get("NAME"));
					}
					return false;
				}
				if (pendingDownloadUrl != null && pendingDownloadUrl.equals(url))
					pendingDownloadUrl = null;
				UserApp.log("playing ad_video: " + ad.get("NAME")+" "+videoFile);
				final Uri uri;
				// The cache may return either a URI string or a plain file path.
				if(videoFile.contains("://")) {
					uri = Uri.parse(videoFile);
				} else {
					uri = Uri.fromFile(new File(videoFile));
				}
				adVideoView.setVideoURI(uri);
				if (adVideoView != null)
					adVideoView.setVisibility(View.VISIBLE);
				if (adImageView != null)
					adImageView.setVisibility(View.GONE);
				// While the video plays, NotifyBarHandler skips its ticks, and the video listeners
				// resume rotation afterwards.
				adVideoView.start();
			}
		}
		currentAd = ad;
		if (messageText != null) {
			messageText.setText(currentAd.get("HINT"));
			// Fading and ellipsizing apply only when there is more than one ad to rotate.
			if (adList.size() > 1) {
				messageText.startAnimation(fadeAnimation);
				messageText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			}
		}
		return true;
	}

}
