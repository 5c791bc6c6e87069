package com.drabelor.ebook.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads cover images from their URL into ImageViews. Downloads run on a small thread pool and the
 * Bitmap is set on the main thread. The view is tagged with its URL, so a view that was given
 * another URL meanwhile (a recycled row) keeps its newer image. Decoded images are kept in a
 * memory cache of one eighth of the heap.
 */
public class ImageDownload {
	private static final String TAG = "ImageDownload";
	private static final int TIMEOUT = 15000;

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * Must be called on the main thread. The view keeps what it shows until the image arrives; if
	 * the download fails, it is left unchanged.
	 */
	public static void setDrawableForImageViewFromUrl(final String url, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		imageView.setTag(url);
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached = sCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				sCache.put(url, bitmap);
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		InputStream in = null;
		URLConnection connection = null;
		try {
			connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection instanceof HttpURLConnection
					&& ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + url);
				return null;
			}
			in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w(TAG, "Cannot load " + url + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}
}
