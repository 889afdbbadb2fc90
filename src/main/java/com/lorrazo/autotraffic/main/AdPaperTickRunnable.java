/*
 * Sends an empty message to AdPaper's handler, so the scroll step runs in that handler's
 * handleMessage.
 */
package com.lorrazo.autotraffic.main;

/**
 * 执行自动滚动
 */
final class AdPaperTickRunnable implements Runnable {
    final AdPaper adPaper;

	AdPaperTickRunnable(AdPaper adPaper) {
        this.adPaper = adPaper;
    }

    @Override
    public final void run() {
		adPaper.handler.sendEmptyMessage(0);
	}
}
