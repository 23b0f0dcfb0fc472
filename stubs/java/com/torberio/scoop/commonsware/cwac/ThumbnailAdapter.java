package com.torberio.scoop.commonsware.cwac;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.InputStream;
import java.net.URL;

/**
 * Small replacement for CommonsWare cwac-thumbnail's ThumbnailAdapter (kept in the app's package
 * com.torberio.scoop.commonsware.cwac). It shows the rows of the adapter it wraps, and in each row
 * fills the ImageViews with the given ids from the image address in their tag: from the cache
 * when it holds the image, else downloaded in the background, put in the cache and shown if the
 * view still carries that address. A change of the wrapped adapter is a change of this one.
 */
public class ThumbnailAdapter extends BaseAdapter {
	private final Activity activity;
	private final ListAdapter wrapped;
	private final LruCache<String, Bitmap> cache;
	private final int[] imageIds;

	public ThumbnailAdapter(Activity activity, ListAdapter wrapped, LruCache<String, Bitmap> cache, int[] imageIds) {
		this.activity = activity;
		this.wrapped = wrapped;
		this.cache = cache;
		this.imageIds = imageIds;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		for (int id : imageIds) {
			View image = row.findViewById(id);
			if (image instanceof ImageView && image.getTag() instanceof String) {
				showImage((ImageView) image, (String) image.getTag());
			}
		}
		return row;
	}

	private void showImage(final ImageView image, final String url) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			image.setImageBitmap(cached);
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(image.getTag())) {
							image.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("ThumbnailAdapter", "no image from " + url, e);
			return null;
		}
	}
}
