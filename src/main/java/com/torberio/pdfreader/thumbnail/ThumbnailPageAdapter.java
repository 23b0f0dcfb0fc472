/*
 * Lays out thumbnail image files as rows of two cells, with the first row holding only one image
 * on the right. Row p shows list entries 2p-1 on the left and 2p on the right, and each label
 * reads the entry's index plus one. A tap on either image passes that entry's zero-based index to
 * the listener. Views are recycled through a ViewHolder kept in the row's tag.
 */
package com.torberio.pdfreader.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailPageAdapter extends BaseAdapter {
	/**
	 * Static, so every new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater = null;
	private List<File> thumbFileData = new ArrayList<File>();
	private ThumbnailPageImageOnClickListener listener;

	public ThumbnailPageAdapter(Activity activity, List<File> thumbFileData,
			ThumbnailPageImageOnClickListener listener) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.thumbFileData = thumbFileData;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// One row for entry 0, then one row per pair. For 5 files this gives 3 rows: {-,0}, {1,2},
		// {3,4}. For 4 files it also gives 3, and the last row shows only entry 3 on the left. An
		// empty list still yields 1 row, in which both cells are hidden.
		return (thumbFileData.size() / 2) + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int positionAdapter = position * 2;
		View vi = convertView;
		ViewHolder holder;
		if (vi == null) {
			vi = inflater.inflate(R.layout.reader_thumbnail_cell, null);
			holder = new ViewHolder();
			holder.thumbImgViewLeft = (ImageView) vi
					.findViewById(R.id.reader_thumbnail_cell_image_left);
			holder.thumbImgViewRight = (ImageView) vi
					.findViewById(R.id.reader_thumbnail_cell_image_right);
			holder.pageTxtViewLeft = (TextView) vi
					.findViewById(R.id.reader_thumbnail_cell_page_number_left);
			holder.pageTxtViewRight = (TextView) vi
					.findViewById(R.id.reader_thumbnail_cell_page_number_right);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// A recycled row may have cells hidden from an earlier position, so both cells are made
		// visible again before they are filled.
		holder.thumbImgViewLeft.setVisibility(View.VISIBLE);
		holder.pageTxtViewLeft.setVisibility(View.VISIBLE);
		holder.thumbImgViewRight.setVisibility(View.VISIBLE);
		holder.pageTxtViewRight.setVisibility(View.VISIBLE);

		// Handle left cell
		if (position == 0) {
			holder.thumbImgViewLeft.setVisibility(View.GONE);
			holder.pageTxtViewLeft.setVisibility(View.GONE);
		} else {
			// For position 2 this reads entry 3, labels it "4", and reports index 3 when tapped.
			File thumbFile = thumbFileData.get(positionAdapter - 1);
			// The bitmap is decoded from disk each time the row is bound; nothing is cached.
			holder.thumbImgViewLeft.setImageBitmap(BitmapFactory
					.decodeFile(thumbFile.getAbsolutePath()));
			holder.pageTxtViewLeft.setText(String.valueOf(positionAdapter));
			holder.thumbImgViewLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.thumbnailPageImageOnClick(positionAdapter - 1);
				}
			});
		}

		// Handle right cell
		if (position == thumbFileData.size() / 2
				&& thumbFileData.size() % 2 == 0) {
			// Only the last row of an even-sized list has no entry for its right cell. For 4 files
			// at position 2, index 4 would be out of range.
			holder.thumbImgViewRight.setVisibility(View.GONE);
			holder.pageTxtViewRight.setVisibility(View.GONE);
		} else {
			// The right cell uses entry positionAdapter, so row 0 shows entry 0 labelled "1".
			File thumbFile = thumbFileData.get(positionAdapter);
			holder.thumbImgViewRight.setImageBitmap(BitmapFactory
					.decodeFile(thumbFile.getAbsolutePath()));
			holder.pageTxtViewRight.setText(String.valueOf(positionAdapter + 1));
			holder.thumbImgViewRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.thumbnailPageImageOnClick(positionAdapter);
				}
			});
		}

		return vi;
	}

	static class ViewHolder {
		public ImageView thumbImgViewLeft, thumbImgViewRight;
		public TextView pageTxtViewLeft, pageTxtViewRight;
	}

	/**
	 * The argument is the zero-based index into the thumbnail list, not the printed label.
	 */
	public interface ThumbnailPageImageOnClickListener {
		public void thumbnailPageImageOnClick(int page);
	}

}
