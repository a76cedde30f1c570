/*
 * Marks each view with the URL it should show, using the R.id.list_image tag, and downloads on a
 * thread pool shared by all instances. Results are posted back through a main-looper Handler. The
 * tag is checked again before the bitmap is set.
 */
package com.solneria.cougarsfirst.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.solneria.cougarsfirst.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows no_img at once, then downloads the picture on a background thread and sets it on the UI
 * thread. A view that was handed another URL meanwhile keeps the newer one.
 */
public class ImageLoader {

	/**
	 * Static, so every ImageLoader shares these three threads and at most three downloads run at
	 * once.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageView.setImageResource(R.drawable.no_img);
		// The tag is set before the empty check, so an empty URL also cancels any earlier download
		// still pending for this view.
		imageView.setTag(R.id.list_image, url);
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						// Drops stale results. A recycled row given URL A and then URL B finds tag
						// B when A's bitmap arrives, so A is ignored.
						if (url.equals(imageView.getTag(R.id.list_image))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = JSONfunctions.open(url);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// A failed download or data BitmapFactory cannot decode leaves the placeholder in
			// place.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
