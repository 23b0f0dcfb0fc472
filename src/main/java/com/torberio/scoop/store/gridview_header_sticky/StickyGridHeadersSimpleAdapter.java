/*
 * Declares an adapter contract where each item reports a header id and headers supply their own
 * views.
 */
package com.torberio.scoop.store.gridview_header_sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);

}
