/*
 * Shows a list of completed transactions, one JSONObject per row, with a cover tag, a title and a
 * download button. Rows are inflated once and reuse a TrSuccessWrapper kept as the view tag. For
 * each row, getView tags the cover ImageView with small_cover_full_path or null, binds the button
 * to the listener given to setFinnetDownloadListener, then shows and relabels the button from the
 * integer download_status. The click handler reads the listener field when clicked, so it has to
 * be set before any button is pressed.
 */
package com.torberio.scoop.payment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
public class TrSuccessAdapter extends ArrayAdapter<JSONObject> {
	public TrSuccessAdapter(Activity context, JSONArray objects) {
		super(context, R.layout.transaction_success_cell);

		for (int i = 0; i < objects.length(); i++) {
			try {
				this.add(objects.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity context = (Activity) getContext();

		View v = convertView;
		TrSuccessWrapper wrapper = null;

		if (v == null) {

			LayoutInflater inflator = context.getLayoutInflater();
			v = inflator.inflate(R.layout.transaction_success_cell, null);

			/* ****** Set view holder **** */
			wrapper = new TrSuccessWrapper(v);
			v.setTag(wrapper);

		} else
			wrapper = (TrSuccessWrapper) v.getTag();

		final JSONObject jsData = (JSONObject) this.getItem(position);

		if (jsData == null) {
			return v;
		} else {
			// If the key is missing the exception is logged and coverUrl stays empty, which the
			// check below turns into a null tag.
			String coverUrl = "";
			try {
				coverUrl = jsData.getString("small_cover_full_path");

			}catch (JSONException e) {
				e.printStackTrace();
			}

			final TextView title = wrapper.getTitle();
			final Button downloadBtn = wrapper.getDownloadBtn();
			final ImageView imgCover = wrapper.getImageCover();

			// Only the path is stored in the tag; this method loads no image itself.
			if (coverUrl.equals(""))
				imgCover.setTag(null);
			else
				imgCover.setTag(coverUrl);

			// A new click listener is set on every bind, replacing the one from a recycled row, so
			// a click reports the object of the row shown now.
			downloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_listener.finnetBtnDownloadOnClick(jsData);
				}
			});

			try {
				title.setText(jsData.getString("name"));
				// The tag joins fixed text and the name, e.g. name "Atlas" gives "downloadButton +
				// Atlas".
				downloadBtn.setTag("downloadButton + " + jsData.getString("name"));
				downloadBtn.setText("Download");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 4 is the fallback when download_status is missing or not an int; no case matches it,
			// so the button keeps its current visibility and text.
			int downloadStatus = 4;

			try {
				downloadStatus = jsData.getInt("download_status");
			}catch (Exception ex){
				ex.printStackTrace();
			}

			// 0, 1 and 5 only make the button visible, keeping the label set above; 2 and 3 also
			// relabel it "DOWNLOADED"; any other value changes nothing.
			switch (downloadStatus){
				case 0:
					downloadBtn.setVisibility(View.VISIBLE);
					break;
				case 1:
					downloadBtn.setVisibility(View.VISIBLE);
					break;
				case 2:
					downloadBtn.setVisibility(View.VISIBLE);
					downloadBtn.setText("DOWNLOADED");
					break;
				case 3:
					downloadBtn.setVisibility(View.VISIBLE);
					downloadBtn.setText("DOWNLOADED");
					break;
				case 5:
					downloadBtn.setVisibility(View.VISIBLE);
					break;
			}
		}

		return v;
	}

	// Receives download clicks; null until setFinnetDownloadListener is called.
	FinnetDownloadListener _listener;

	public void setFinnetDownloadListener(FinnetDownloadListener listener)
	{
		_listener = listener;
	}

	public interface FinnetDownloadListener
	{
		/**
		 * Called with the clicked row's JSONObject.
		 */
		void finnetBtnDownloadOnClick(final Object jsonData);
		void finnetBtnDownloadedOnClick();
	}
}
