package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Small replacement for CommonsWare cwac-merge's com.commonsware.cwac.merge.MergeAdapter: one
 * ListAdapter showing the rows of several adapters one after another, in the order they were
 * added. Row types are kept apart per adapter, and a change in any part is passed on as a change
 * of the whole.
 */
public class MergeAdapter extends BaseAdapter {
	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	/**
	 * The piece holding a row: {index of the piece, row within it, first view type of it}, or null
	 * past the end.
	 */
	private int[] locate(int position) {
		int typeOffset = 0;
		for (int i = 0; i < pieces.size(); i++) {
			ListAdapter piece = pieces.get(i);
			if (position < piece.getCount()) {
				return new int[] { i, position, typeOffset };
			}
			position -= piece.getCount();
			typeOffset += piece.getViewTypeCount();
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getCount();
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at == null ? null : pieces.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] at = locate(position);
		return at == null ? -1 : pieces.get(at[0]).getItemId(at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return pieces.get(at[0]).getView(at[1], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getViewTypeCount();
		}
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		if (at == null) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
		int type = pieces.get(at[0]).getItemViewType(at[1]);
		return type < 0 ? type : at[2] + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] at = locate(position);
		return at != null && pieces.get(at[0]).isEnabled(at[1]);
	}
}
