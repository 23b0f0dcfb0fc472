/*
 * Declares an adapter contract for grouped grids: header count, header views and how many items
 * fall under each header.
 */
package com.torberio.scoop.store.gridview_header_sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	int getNumHeaders();

	View getHeaderView(int position, View convertView, ViewGroup parent);

	int getCountForHeader(int header);

}
