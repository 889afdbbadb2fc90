/*
 * Feeds the ad ViewPager one inflated page per visible ad, taking the count from
 * AdPaper.visibleCount and filling each page through AdBannerManager.showAd. The page view itself
 * is the key object. Every page reports POSITION_NONE, so notifyDataSetChanged rebuilds all pages
 * after AdPaper.refresh changes the count.
 */
package com.lorrazo.autotraffic.main;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.bus.R;

final class AdPagerAdapter extends PagerAdapter {
	private final AdPaper adPaper;

	AdPagerAdapter(AdPaper adPaper) {
		this.adPaper = adPaper;
	}

	@Override
	public int getCount() {
		return adPaper.visibleCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_pager_img_item, container, false);
		adPaper.manager.showAd(page, position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
