/*
 * Checks the web image and file loaders against an HTTP stub. The first load of a URL downloads it
 * into a named cache directory, "ct_img_cache" or "ct_webfile_cache". Later loads and binding the
 * image to a view read that cache, which shows in the stub's hit count staying at one. Loader
 * callbacks are appended to a shared event list that the tests poll. The file loader is also run
 * synchronously, and against a path the stub has no answer for.
 */
package com.lorrazo.ba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ImageView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtWebFileLoader;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.testsupport.HttpStub;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web images and files: downloaded once into their caches, then shown from there. */
@RunWith(RobolectricTestRunner.class)
public class WebLoaderTest {
	/**
	 * Host activity built through Robolectric's lifecycle; the loaders take it as their context,
	 * and the image test creates its ImageView on it.
	 */
	final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Callbacks are recorded in the order they arrive, so toString() yields the texts the
	 * assertions compare, such as "[loaded]" or "[error no such page]".
	 */
	final List<String> events = new ArrayList<>();
	/**
	 * afterFetchData records nothing, so only the three outcomes count toward the list sizes the
	 * tests wait for.
	 */
	final CtDataLoader.OnCtDataEvent evt = new CtDataLoader.OnCtDataEvent() {
		public void onDataLoaded(CtDataLoader l) { events.add("loaded"); }
		public void onDataError(String msg) { events.add("error " + msg); }
		public void onDataCanceled() { events.add("canceled"); }
		public void afterFetchData() { }
	};

	@Before
	public void setUp() throws Exception {
		HttpStub.start();
	}

	/**
	 * Encodes a blank 4x4 RGB image as PNG with ImageIO, giving the image loader bytes it can
	 * actually decode.
	 */
	static byte[] png() throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", bo);
		return bo.toByteArray();
	}

	@Test
	public void imageIsDownloadedOnceAndShownFromTheCache() throws Exception {
		HttpStub.answer("/files/ad1.png", 200, png(), 0);
		String url = UserApp.getBaseUrl() + "files/ad1.png";
		// The cache lookup must miss before the first load, so the later hit can only come from
		// the download.
		assertNull(CtWebImageLoader.loadImageOfUrlFromCache(url, "ct_img_cache"));
		new CtWebImageLoader().init(act, evt, url);
		// init returns before the download ends; waitFor polls until a callback has been recorded.
		HttpStub.waitFor(() -> !events.isEmpty());
		assertEquals("[loaded]", events.toString());
		assertNotNull(CtWebImageLoader.loadImageOfUrlFromCache(url, "ct_img_cache"));
		ImageView iv = new ImageView(act);
		CtWebImageLoader.loadImageUrlToView(act, iv, url);
		// This second init and the view binding are served from the cache, which is why the stub's
		// hit count is still one at the end.
		new CtWebImageLoader().init(act, evt, url);
		HttpStub.waitFor(() -> events.size() == 2);
		assertNotNull(iv.getDrawable());
		assertEquals(1, HttpStub.hits.get());
	}

	@Test
	public void fileLoadsSynchronouslyAndAMissingOneReportsTheError() throws Exception {
		HttpStub.answer("/files/v.mp4", 200, new byte[] { 1, 2, 3 }, 0);
		String url = UserApp.getBaseUrl() + "files/v.mp4";
		CtWebFileLoader f = new CtWebFileLoader();
		// With dontUseAsyncTask set, init finishes the download before it returns, so the cache
		// can be read on the next line and no listener is needed.
		f.dontUseAsyncTask = true;
		f.init(act, null, url);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Paths.get(CtWebFileLoader.loadFileOfUrlFromCache(url, "ct_webfile_cache"))));
		// The stub has no answer for this path, so the loader reports the error text and leaves
		// nothing in the cache for that URL.
		new CtWebFileLoader().init(act, evt, UserApp.getBaseUrl() + "files/none.mp4");
		HttpStub.waitFor(() -> !events.isEmpty());
		assertEquals("[error no such page]", events.toString());
		assertNull(CtWebFileLoader.loadFileOfUrlFromCache(UserApp.getBaseUrl() + "files/none.mp4", "ct_webfile_cache"));
	}
}
