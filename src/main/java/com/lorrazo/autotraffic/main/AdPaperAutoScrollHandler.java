/*
 * Moves the pager forward by one page, wrapping to page 0 after visibleCount - 1, and then calls
 * startAutoScroll to queue the next step. For example, with visibleCount 3 and current page 2, it
 * moves to page 0.
 */
package com.lorrazo.autotraffic.main;

import android.os.Handler;
import android.os.Message;

/**
 * 自动滚动的Handler
 */
final class AdPaperAutoScrollHandler extends Handler {
    final AdPaper adPaper;

	AdPaperAutoScrollHandler(AdPaper adPaper) {
        this.adPaper = adPaper;
    }

    @Override
    public final void handleMessage(Message msg) {
		int nextIndex = adPaper.pager.getCurrentItem() + 1;
		if (nextIndex > adPaper.visibleCount - 1) {
			nextIndex = 0;
		}
		adPaper.pager.setCurrentItem(nextIndex);
		adPaper.startAutoScroll();
	}
}
