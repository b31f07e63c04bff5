/*
 * Captures the host Activity in both onAttach overloads, so subclasses can use it for view
 * lookups, dialogs, intents and database helpers.
 */
package com.taltalia.bell.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class DialInfoSlideBaseFragment extends Fragment {
	protected Activity activity;
	private Toast toast;

	public DialInfoSlideBaseFragment() {
		toast = null;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A context that is not an Activity throws ClassCastException here.
		activity = (Activity) context;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
}
