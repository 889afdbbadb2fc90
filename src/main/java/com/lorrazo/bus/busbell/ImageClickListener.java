package com.lorrazo.bus.busbell;

import android.view.View;
import android.widget.ImageView;

/**
 * 图片点击监听器
 */
final class ImageClickListener implements android.view.View.OnClickListener {
    /**
     * The view and toggle key are fixed at construction, so each image needs its own listener.
     */
    public final void onClick(View view) {
        BellDetailActivity.flipToggle(activity, imageView, key);
    }

    ImageClickListener(BellDetailActivity belldetailactivity,
            ImageView imageview, String s) {
        activity = belldetailactivity;
        imageView = imageview;
        key = s;
    }

    private final ImageView imageView;
    private final String key;
    final BellDetailActivity activity;
}
