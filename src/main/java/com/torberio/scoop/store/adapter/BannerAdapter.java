/*
 * Feeds a ViewPager with banner images built from a JSON array, plus one extra page after the last
 * banner. Each page inflates a banner layout and picks an image URL from the matching JSON entry,
 * or falls back to a default. It loads that URL through Picasso, with this adapter as the
 * transformation. transform() reads displayWidth from the constructor and the shared height field,
 * which starts from the screen size class and is later overwritten with the laid-out image height.
 * Taps pass the page's JSON entry to the listener.
 */
package com.torberio.scoop.store.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.DeviceInfo;
import com.torberio.scoop.store.listener.BannerListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdapter extends PagerAdapter implements Transformation {

	private Activity act;
	private String countries;
	private JSONArray jsData;
	private String link = "";
	private BannerListener listener;
	private int height;
	private String imgUrl = "";
	private ImageView imageView;
	private View layout_2;
	private int displayWidth;

	public BannerAdapter(JSONArray jsData, Activity activity) {
		this.jsData = jsData;
		this.act = activity;

		@SuppressWarnings("unused")
		List<String> listImage = new ArrayList<String>();
		Display display = act.getWindowManager().getDefaultDisplay();
		@SuppressWarnings("unused")
		int orientation = act.getResources().getConfiguration().screenLayout;
		// Large screens start at 170 pixels and all other sizes at 220. This is only the target
		// height until a banner image has been laid out.
		int screenSize = act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
			height = 170;
		else
			height = 220;

		displayWidth = display.getWidth();
	}

	@Override
	public int getCount() {
		// One page more than there are banners, so an empty array still gives a single page
		// showing the default image.
		return this.jsData.length() + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	static class ViewHolder {
		ImageView imageView;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		final LayoutInflater inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		layout_2 = inflater.inflate(R.layout.banner_item, null);

		imageView = (ImageView) layout_2.findViewById(R.id.imgBanner);

		// The listener writes the shared height field, which transform() then reads as the target
		// height. It is removed after the first layout pass.
		final ImageView bannerImage = imageView;
		ViewTreeObserver vto = imageView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				height = bannerImage.getHeight();
				bannerImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		countries = DeviceInfo.getCountryCode(act);
		// This stays an empty object when the array is empty or the entry cannot be read, and a
		// tap then passes that empty object to the listener.
		JSONObject jsObj = new JSONObject();

		if (jsData.length() > 0) {

			// the extra last page repeats the first banner
			if (position == jsData.length()) {
				// Set before the lookup so that a missing key leaves the default in place, since a
				// throwing getString skips the assignment.
				imgUrl = Global.DEFAULT_BANNER_URL;
				try {
					jsObj = jsData.getJSONObject(0);
					imgUrl = jsObj.getString("media_base_url") + jsObj.getString("image_highres");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {

				if (jsData != null) {
					imgUrl = Global.DEFAULT_BANNER_URL;
					try {
						jsObj = jsData.getJSONObject(position);
						imgUrl = jsObj.getString("media_base_url") + jsObj.getString("image_highres");
						if (!jsObj.isNull("info")) {
							link = jsObj.getString("info");
						}
						jsObj.getString("banner_type");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					imgUrl = Global.DEFAULT_BANNER_URL;
				}
			}
		} else {

			imgUrl = Global.DEFAULT_BANNER_URL;
		}

		final JSONObject jsBanner = jsObj;

		try {
			// The first call only fetches the image into Picasso's cache. The second loads it
			// again, runs transform() and puts the result into the view.
			Picasso.with(act).load(imgUrl).fetch();

			Picasso.with(act).load(imgUrl).transform(BannerAdapter.this).into(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.bannerOnClick(jsBanner);
				}
			});
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "error load image banner", "error banner", null);
		}

		((ViewPager) container).addView(layout_2, 0);

		return layout_2;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public void addData(JSONArray jsData) {
		// Replaces the whole array rather than appending to it.
		this.jsData = jsData;
	}

	public void setListener(BannerListener listener) {
		this.listener = listener;
	}

	public void clear() {
		jsData = new JSONArray();
	}

	/*
	 * For Picasso Transformation
	 */
	@Override
	public String key() {
		return "image";
	}

	@Override
	public Bitmap transform(Bitmap bitmap) {

		int targetWidth = displayWidth;
		int targetHeight = height;

		int bitWidth = bitmap.getWidth();
		int bitHeight = bitmap.getHeight();

		Bitmap result = bitmap;

		// landscape images: scale to the target height, then crop to the display width
		if (bitHeight <= bitWidth) {
			float factor = ((float) targetHeight) / ((float) bitHeight);
			int widthTarget = (int) (bitWidth * factor); // width
			Bitmap interTarget = Bitmap.createScaledBitmap(bitmap, widthTarget, targetHeight, false);
			// A new bitmap is returned, so the source is recycled once the scaled copy exists.
			bitmap.recycle();

			// The crop starts at the left edge and is no wider than the scaled image.
			Bitmap subBitmap = Bitmap.createBitmap(interTarget, 0, 0, Math.min(targetWidth, widthTarget), targetHeight);
			interTarget.recycle();
			result = subBitmap;
		}

		return result;
	}

}
