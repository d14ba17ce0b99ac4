// Stand-in for the maker's attribution screen: a dialog listing the open-source libraries the app uses.
package com.dorvofen.attribution;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

/**
 * Shows an OK dialog listing fixed library names, one per line.
 */
public class AttributionFragment extends DialogFragment {
	private static final String[] LIBRARIES = { "Android Support Library", "AQuery (Android Query)", "NineOldAndroids",
			"StickyListHeaders", "ViewPagerIndicator", "Apache Commons Lang" };

	public AttributionFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("Attributions")
				.setMessage(TextUtils.join("\n", LIBRARIES))
				.setPositiveButton("OK", null)
				.create();
	}
}
