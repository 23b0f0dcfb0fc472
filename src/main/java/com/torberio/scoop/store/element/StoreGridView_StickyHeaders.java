package com.torberio.scoop.store.element;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.torberio.scoop.store.gridview_header_sticky.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

/**
 * Grid of a StickyGridHeadersSimpleAdapter: each run of items with the same header id is shown
 * under that header, which takes a whole row and scrolls with the items (the app's grids turn
 * sticky headers off). Other adapters are shown as a plain grid.
 */
public class StoreGridView_StickyHeaders extends GridView {

	private HeaderAdapter mHeaderAdapter;

	public StoreGridView_StickyHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Headers always scroll with their items: every caller turns sticky headers off. */
	public void setAreHeadersSticky(boolean areHeadersSticky) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			// before the first measure the column count is not known yet (AUTO_FIT)
			mHeaderAdapter = new HeaderAdapter((StickyGridHeadersSimpleAdapter) adapter, Math.max(getNumColumns(), 1));
			super.setAdapter(mHeaderAdapter);
		} else {
			mHeaderAdapter = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the header rows are as wide as the number of columns just worked out
		if (mHeaderAdapter != null && getNumColumns() > 0 && getNumColumns() != mHeaderAdapter.mNumColumns) {
			mHeaderAdapter.setNumColumns(getNumColumns());
		}
	}

	@Override
	protected void layoutChildren() {
		// fillers take the height of the cell before them, which may have changed
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof FillerView) {
				getChildAt(i).forceLayout();
			}
		}
		super.layoutChildren();
	}

	/**
	 * Lays the delegate's items out in sections: a header cell with fillers to the row's end, the
	 * section's items, then fillers to the end of their last row.
	 */
	private class HeaderAdapter extends BaseAdapter {

		private static final int KIND_ITEM = 0, KIND_HEADER = 1, KIND_FILLER = 2;

		private final StickyGridHeadersSimpleAdapter mDelegate;
		private int mNumColumns;

		// per grid position: what it is, its section, and for an item its delegate position
		private final ArrayList<Integer> mKinds = new ArrayList<Integer>();
		private final ArrayList<Integer> mSections = new ArrayList<Integer>();
		private final ArrayList<Integer> mDelegatePositions = new ArrayList<Integer>();
		// per section: the delegate position of its first item
		private final ArrayList<Integer> mSectionStarts = new ArrayList<Integer>();

		HeaderAdapter(StickyGridHeadersSimpleAdapter delegate, int numColumns) {
			mDelegate = delegate;
			mNumColumns = numColumns;
			build();
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					build();
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					build();
					notifyDataSetInvalidated();
				}
			});
		}

		void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
			build();
			notifyDataSetChanged();
		}

		private void build() {
			mKinds.clear();
			mSections.clear();
			mDelegatePositions.clear();
			mSectionStarts.clear();

			int count = mDelegate.getCount();
			int position = 0;
			// an empty list still shows the first header, with its filters
			do {
				int section = mSectionStarts.size();
				long headerId = mDelegate.getHeaderId(position);
				mSectionStarts.add(position);
				add(KIND_HEADER, section, -1);
				for (int i = 1; i < mNumColumns; i++) {
					add(KIND_FILLER, section, -1);
				}
				int items = 0;
				while (position < count && mDelegate.getHeaderId(position) == headerId) {
					add(KIND_ITEM, section, position);
					position++;
					items++;
				}
				for (int i = items % mNumColumns; i != 0 && i < mNumColumns; i++) {
					add(KIND_FILLER, section, -1);
				}
			} while (position < count);
		}

		private void add(int kind, int section, int delegatePosition) {
			mKinds.add(kind);
			mSections.add(section);
			mDelegatePositions.add(delegatePosition);
		}

		View getHeaderView(int section, View convertView, ViewGroup parent) {
			return mDelegate.getHeaderView(mSectionStarts.get(section), convertView, parent);
		}

		@Override
		public int getCount() {
			return mKinds.size();
		}

		@Override
		public Object getItem(int position) {
			return mKinds.get(position) == KIND_ITEM ? mDelegate.getItem(mDelegatePositions.get(position)) : null;
		}

		@Override
		public long getItemId(int position) {
			return mKinds.get(position) == KIND_ITEM ? mDelegate.getItemId(mDelegatePositions.get(position)) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return mKinds.get(position) == KIND_ITEM && mDelegate.isEnabled(mDelegatePositions.get(position));
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int kind = mKinds.get(position);
			if (kind == KIND_HEADER) {
				return mDelegate.getViewTypeCount();
			} else if (kind == KIND_FILLER) {
				return mDelegate.getViewTypeCount() + 1;
			}
			return mDelegate.getItemViewType(mDelegatePositions.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int kind = mKinds.get(position);
			if (kind == KIND_ITEM) {
				return mDelegate.getView(mDelegatePositions.get(position), convertView, parent);
			} else if (kind == KIND_FILLER) {
				return convertView instanceof FillerView ? convertView : new FillerView(getContext());
			}
			HeaderContainer container = convertView instanceof HeaderContainer
					? (HeaderContainer) convertView : new HeaderContainer(getContext());
			View oldHeader = container.getChildCount() > 0 ? container.getChildAt(0) : null;
			View header = getHeaderView(mSections.get(position), oldHeader, container);
			if (header != oldHeader) {
				container.removeAllViews();
				container.addView(header);
			}
			return container;
		}
	}

	/**
	 * Holds a header in the first cell of its row and spans the grid's whole width.
	 */
	private class HeaderContainer extends FrameLayout {

		HeaderContainer(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = StoreGridView_StickyHeaders.this.getWidth() - StoreGridView_StickyHeaders.this.getPaddingLeft()
					- StoreGridView_StickyHeaders.this.getPaddingRight();
			if (width <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * An empty cell as tall as the cell before it in its row, so the next row starts below the
	 * row's header or items.
	 */
	private static class FillerView extends View {

		FillerView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) getParent();
				int index = parent.indexOfChild(this);
				if (index > 0) {
					height = parent.getChildAt(index - 1).getMeasuredHeight();
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
}
