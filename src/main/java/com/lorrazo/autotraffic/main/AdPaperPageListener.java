/*
 * Shows the selected page by giving its dot bg_dian_select and every other dot bg_dian. Scroll
 * callbacks are ignored.
 */
package com.lorrazo.autotraffic.main;

import android.support.v4.view.ViewPager;

import com.renleria.buswuxi.R;

final class AdPaperPageListener implements ViewPager.OnPageChangeListener {
    final AdPaper adPaper;

	AdPaperPageListener(AdPaper adPaper) {
        this.adPaper = adPaper;
    }

    @Override
    public final void onPageSelected(int pos) {
    	// Every dot is reset on each change, so only one stays highlighted. A position past the
    	// end of dotViews leaves all dots plain.
    	for (int i = 0; i < adPaper.dotViews.size(); i++) {
    		if (i == pos) {
    			adPaper.dotViews.get(i).setBackgroundResource(R.drawable.bg_dian_select);
    		}
    		else {
    			adPaper.dotViews.get(i).setBackgroundResource(R.drawable.bg_dian);
    		}
    	}
    }
	@Override
	public final void onPageScrollStateChanged(int state) {
		// do nothing
	}
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// do nothing
	}
}
