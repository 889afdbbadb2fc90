/*
 * Builds the ad banner inside layout_ad_imagebar and keeps its page count, its dots and its
 * auto-scroll timer in step with the ads AdBannerManager holds. refresh is the one place the count
 * changes: it clamps the ad count to the four dots, tells AdPagerAdapter to rebuild and re-runs
 * the page listener. The host calls startAutoScroll on resume and stopAutoScroll on pause, and
 * both work through the one handler.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.bus.R;

import java.util.Arrays;
import java.util.List;

/**
 * The ad banner: one page per downloaded ad (at most four, one dot each), turning every 4 s.
 */
final class AdPaper {
	ViewPager pager;
	int visibleCount;
	List<? extends View> dotViews;
	Handler handler = new AdPaperAutoScrollHandler(this);
	final AdBannerManager manager;
	private final AdPaperPageListener pageListener = new AdPaperPageListener(this);

	AdPaper(Activity activity, AdBannerManager manager) {
		this.manager = manager;
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.layout_ad_imagebar);
		View view = activity.getLayoutInflater().inflate(R.layout.fragment_pager, bar, false);
		bar.addView(view, 0);
		pager = (ViewPager) view.findViewById(R.id.pager);
		dotViews = Arrays.asList(view.findViewById(R.id.imageV_dian1), view.findViewById(R.id.imageV_dian2),
				view.findViewById(R.id.imageV_dian3), view.findViewById(R.id.imageV_dian4));
		pager.setAdapter(new AdPagerAdapter(this));
		pager.setOnPageChangeListener(pageListener);
		activity.findViewById(R.id.ad_close).setOnClickListener(new AdCloseClickListener(bar));
		refresh();
	}

	/**
	 * Rebuilds the pages when the number of downloaded ads has changed.
	 */
	void refresh() {
		manager.reload();
		// Six ads give 4 pages; three give 3.
		int count = Math.min(manager.countAds(), dotViews.size());
		if (count == visibleCount)
			return;
		visibleCount = count;
		pager.getAdapter().notifyDataSetChanged();
		for (int i = 0; i < dotViews.size(); i++)
			dotViews.get(i).setVisibility(i < count && count > 1 ? View.VISIBLE : View.GONE);
		pageListener.onPageSelected(pager.getCurrentItem());
	}

	void startAutoScroll() {
		refresh();
		// Any earlier tick is cleared first, so repeated resumes leave a single pending tick.
		stopAutoScroll();
		handler.postDelayed(new AdPaperTickRunnable(this), 4000);
	}

	void stopAutoScroll() {
		handler.removeCallbacksAndMessages(null);
	}
}
