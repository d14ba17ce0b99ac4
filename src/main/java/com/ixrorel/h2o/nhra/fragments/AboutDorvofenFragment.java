/*
 * Shows a logo, a description and three contact links, all filled from the "AboutDorvofen"
 * preferences once the activity exists. onCreateView only inflates the layout and wraps it in
 * AQuery. onActivityCreated reads the preferences and builds the link rows, and onClick reads the
 * same preferences again to build a view intent. onClick picks the link by comparing the clicked
 * label text, so the strings in the titles array must match the ones tested there.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

/**
 * Lists contact links read from the "AboutDorvofen" preferences. Each link is a TextView whose
 * label picks the target URL in onClick.
 */
public class AboutDorvofenFragment extends Fragment implements OnClickListener {
	/**
	 * Bound to the inflated root in onCreateView; onActivityCreated uses it, so it depends on
	 * onCreateView having run first.
	 */
	AQuery aq;
	public static AboutDorvofenFragment newInstance() {
		return new AboutDorvofenFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainLayout = inflater.inflate(R.layout.frag_about_dorvofen, null);
		aq = new AQuery(mainLayout);
		return mainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing logo or description key falls back to an empty string, so the views are still
		// set but show nothing.
		SharedPreferences prefs = getActivity().getSharedPreferences("AboutDorvofen", Context.MODE_PRIVATE);
		aq.id(R.id.iv_dorvofen_logo).image(prefs.getString("dorvofenLogo", ""));
		aq.id(R.id.tv_about_dorvofen).text(prefs.getString("dorvofenDescription", "")).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		LinearLayout contactDorvofen = (LinearLayout) aq.id(R.id.ll_dorvofen_contact).getView();
		// These labels also select the target: onClick matches "Facebook" and "Twitter" by text,
		// and any other label, here "Website", opens the fixed site.
		String[] titles = new String[] { "Facebook", "Twitter", "Website" }; 
		for (String title : titles) {
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, 25 on every side, with no density scaling.
			params.setMargins(25, 25, 25, 25);
			TextView tvContact = new TextView(getActivity());
			tvContact.setText(title);
			tvContact.setTextColor(Color.BLACK);
			tvContact.setTextSize(19);
			tvContact.setOnClickListener(this);
			tvContact.setTypeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
			tvContact.setLayoutParams(params);
			
			// Every label is followed by a 2-pixel gray separator, so a separator also follows the
			// last row.
			contactDorvofen.addView(tvContact);
			View separator = new View(getActivity());
			LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
			separator.setLayoutParams(separatorParams);
			separator.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_gray));
			contactDorvofen.addView(separator);
		}
	}

	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;
		SharedPreferences prefs = getActivity().getSharedPreferences("AboutDorvofen", Context.MODE_PRIVATE);
		Intent i = new Intent(Intent.ACTION_VIEW);

		if (tv.getText().equals("Facebook"))
			i.setData(Uri.parse("http://www.facebook.com/" + prefs.getString("dorvofenFacebook", "appmaker")));
		else if (tv.getText().equals("Twitter"))
			i.setData(Uri.parse("http://www.twitter.com/" + prefs.getString("dorvofenTwitter", "appmaker")));
		else
			i.setData(Uri.parse("http://appmaker.example"));

		startActivity(i);
	}
}
