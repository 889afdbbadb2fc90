/*
 * Shows web images in ImageViews through the file loader's cache. loadImageUrlToView decodes the
 * cached file when it exists. Otherwise it starts a CtWebImageLoader, whose onDataLoaded reads the
 * same cache again once the file is written.
 */
package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorrazo.ba.ct.UserApp;

/** A CtWebFileLoader for images (cache ct_img_cache). */
public class CtWebImageLoader extends CtWebFileLoader {

	public CtWebImageLoader() {
		cacheName = "ct_img_cache";
	}

	/** The cached image of url, or null. */
	public static Drawable loadImageOfUrlFromCache(String url, String cacheName) {
		String f = loadFileOfUrlFromCache(url, cacheName);
		// A missing file and a file that BitmapFactory cannot decode both give null.
		Bitmap b = f == null ? null : BitmapFactory.decodeFile(f);
		return b == null ? null : new BitmapDrawable(UserApp.getInstance().getResources(), b);
	}

	/** Shows the image of url in view, downloading it first when it is not cached. */
	public static void loadImageUrlToView(final Activity act, final ImageView view, final String url) {
		// This is the same folder name the constructor sets, so the cache check and the download
		// use one cache.
		Drawable d = loadImageOfUrlFromCache(url, "ct_img_cache");
		if (d != null) {
			view.setImageDrawable(d);
			return;
		}
		CtWebImageLoader l = new CtWebImageLoader();
		l.loadingMessage = "正在加载图片...";
		l.init(act, new OnCtDataEvent() {
			public void onDataLoaded(CtDataLoader loader) {
				// Sets null if the downloaded bytes do not decode as an image.
				view.setImageDrawable(loadImageOfUrlFromCache(url, "ct_img_cache"));
			}

			public void onDataError(String msg) {
				UserApp.showMessage(act, msg);
			}

			public void onDataCanceled() {
			}

			public void afterFetchData() {
			}
		}, url);
	}
}
