/*
 * Loads one image into an ImageView off the UI thread. CachedBitmap is tried first, keyed by the
 * sanitized image path and the CRC. On a miss the image is downloaded from baseUrl plus imagePath,
 * decoded, and saved back to that cache. When no bitmap can be had, the bundled not-found drawable
 * is used instead, and that placeholder is never saved to the cache.
 */
package smo.smoandroid.smartorder.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import smo.smoandroid.smartorder.R;
import smo.smoandroid.smartorder.util.AppHelper;
import smo.smoandroid.smartorder.model.CachedBitmap;

public class ImageLoadTask extends AsyncTask {

	private static final String TAG = ImageLoadTask.class.getSimpleName();

	private final Activity activity;
	private final String baseUrl;
	private final String imagePath;
	/**
	 * Passed with the sanitized path to both CachedBitmap.load and CachedBitmap.save.
	 */
	private final String imageCrc;
	private final ImageView imageView;

	public ImageLoadTask(final Activity activity, final String baseUrl, final String imagePath, final String imageCrc,
						 final ImageView imageView) {
		this.activity = activity;
		this.baseUrl = baseUrl;
		this.imagePath = imagePath;
		this.imageCrc = imageCrc;
		this.imageView = imageView;
	}

	/**
	 * Loads an image from the phone's disk cache or downloads from the server if necessary.
	 * 
	 * @return The loaded image, or the not-found placeholder if the download failed
	 */
	private Bitmap loadBitmap() {
		final CachedBitmap cached = CachedBitmap.load(this.activity, AppHelper.sanitizeName(this.imagePath),
				this.imageCrc);
		Bitmap result = null;
		if (cached != null) {
			result = BitmapFactory.decodeStream(new ByteArrayInputStream(cached.getImageBytes()));
		} else {
			try {
				if (this.imagePath != null) {
					// Plain concatenation: a base ending in "/img/" and the path "a.png" give
					// ".../img/a.png", so any separator must already be in one of the two.
					final URL url = new URL(this.baseUrl + this.imagePath);
					final HttpURLConnection urlConnection = AppHelper.openConnection(url, "GET");
					urlConnection.connect();
					// The stream is closed and the connection let go however the download ends.
					try (InputStream in = urlConnection.getInputStream()) {
						// decodeStream returns null for data it cannot decode, and the finally
						// block below turns that into the placeholder.
						result = BitmapFactory.decodeStream(in);
					} finally {
						urlConnection.disconnect();
					}
				}
			} catch (IOException ex) {
				if (ex.getMessage() != null) {
					Log.e(TAG, ex.getMessage());
				}
			} finally {
				// Runs on every cache miss. A null path, an IOException or an undecodable download
				// all end in the placeholder, and only a decoded download is saved.
				if (result == null) {
					result = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.imagenotfound);
				} else {
					CachedBitmap.save(result, this.activity, AppHelper.sanitizeName(this.imagePath), this.imageCrc);
				}
			}
		}
		return result;

	}

	@Override
	protected Object doInBackground(final Object... args) {
		return loadBitmap();
	}

	@Override
	protected void onPostExecute(final Object result) {
		Bitmap bitmap = (Bitmap) result;
		// Guards against a null view. On a cache miss loadBitmap falls back to the placeholder, so
		// result is null only if a cached or placeholder decode fails.
		if (bitmap != null && this.imageView != null) {
			this.imageView.setImageBitmap(bitmap);
		}
	}
}
