package com.torberio.scoop.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoop.R;

/**
 * Rows of the share chooser (ShareHelper): each app that takes ACTION_SEND text shows its icon and
 * name; the entry that is not a ResolveInfo (added when no Facebook app is installed) is the
 * in-app Facebook share.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

	private Activity activity;
	private int layoutId;

	public ShareIntentListAdapter(Activity activity, int layoutId, Object[] items) {
		super(activity, layoutId, items);
		this.activity = activity;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(layoutId, parent, false);
		}
		ImageView icon = (ImageView) row.findViewById(R.id.share_target_icon);
		TextView label = (TextView) row.findViewById(R.id.share_target_label);

		Object item = getItem(position);
		if (item instanceof ResolveInfo) {
			PackageManager packageManager = activity.getPackageManager();
			ResolveInfo resolveInfo = (ResolveInfo) item;
			label.setText(resolveInfo.loadLabel(packageManager));
			icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
		} else {
			label.setText(R.string.share_facebook);
			icon.setImageResource(R.drawable.icon_share_facebook);
		}
		return row;
	}
}
