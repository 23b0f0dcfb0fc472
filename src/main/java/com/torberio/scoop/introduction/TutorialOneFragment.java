/*
 * Shows one introduction page: newInstance stores the page index and a text, and onCreateView
 * picks the drawable for that index. Both values pass through the saved-state bundle, so a
 * fragment rebuilt by the system shows the same page. The inflated view is also kept in a static
 * field shared by all instances, and onDestroyView clears it only when it still belongs to the
 * fragment being destroyed.
 */
package com.torberio.scoop.introduction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberio.scoop.R;

public final class TutorialOneFragment extends Fragment implements
		View.OnClickListener {
	private String mContent = "???";
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_INDEX = "TestFragment:Index";
	private LayoutInflater mInflater;
	/**
	 * Shared by every instance, so it holds the view of whichever page was inflated last.
	 */
	public static View rootView;
	int currentIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.i("", "intro CCCCCCCC "+currentIndex);
		rootView= inflater.inflate(R.layout.introduction_one_layout, null);
		
		ImageView imView = (ImageView) rootView
				.findViewById(R.id.introduction_image);
		
		// Indexes 0 to 3 map to the four drawables in order; any other index, such as 4 or -1,
		// falls back to the first image.
		switch (currentIndex) {
		case 0:

			imView.setImageResource(R.drawable.introduction_1);

			break;
		case 1:

			imView.setImageResource(R.drawable.introduction_2);

			break;
		case 2:

			imView.setImageResource(R.drawable.introduction_3);

			break;
		case 3:

			imView.setImageResource(R.drawable.introduction_4);

			break;
		default:

			imView.setImageResource(R.drawable.introduction_1);

			break;

		}
		return rootView;

	}

	public View rootView() {
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_INDEX)) {
			currentIndex = savedInstanceState.getInt(KEY_INDEX);
		}
	}

	public static TutorialOneFragment newInstance(String content,
			int _currentPosition,Context context) {
		Log.i("", "intro BBBBBBBB "+_currentPosition);

		TutorialOneFragment fragment = new TutorialOneFragment();
		Log.i("", "intro AAAAAAAA "+_currentPosition);

		// Repeats content 20 times with a space after each copy, then drops the final space: "ab"
		// becomes 20 copies joined by single spaces, 59 characters, and a null content is appended
		// as the text null.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			builder.append(content).append(" ");
		}

		builder.deleteCharAt(builder.length() - 1);
		fragment.mContent = builder.toString();
		// currentIndex is saved in onSaveInstanceState and restored in onCreate when the
		// fragment is rebuilt by the system.
		fragment.currentIndex = _currentPosition;


		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
		outState.putInt(KEY_INDEX, currentIndex);
	}

	@Override
	public void onDestroyView() {
		// Another page may have been inflated since and overwritten the shared field, so the field
		// is cleared only when it holds this fragment's own view.
		if (rootView == getView()) {
			rootView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {

	}

}
