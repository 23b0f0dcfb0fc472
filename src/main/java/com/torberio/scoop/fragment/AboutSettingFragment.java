/*
 * Fragment that shows the about layout and adds no behaviour of its own; the layout is inflated
 * with no parent, so the container's layout parameters are not applied to its root.
 */
package com.torberio.scoop.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberio.scoop.R;

public class AboutSettingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.about_activity, null);

		return view;
	}
}
