/*
 * Shows the app's version and a fixed menu of seven entries. Tapping an entry swaps another
 * fragment into R.id.content_frame, starts an external intent, or shows a dialog. onCreateView
 * inflates the layout and binds AQuery, onActivityCreated sets the title, the adapter and the
 * version label, and onItemClick dispatches on list position. The cases in onItemClick follow the
 * order of the items array, so reordering one means reordering the other.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.dorvofen.attribution.AttributionFragment;

public class AppInfoFragment extends Fragment implements OnItemClickListener {
	/**
	 * Bound to the inflated root in onCreateView and used afterwards in onActivityCreated.
	 */
	private AQuery aq;
	
	public static AppInfoFragment newInstance() {
		return new AppInfoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainLayout = inflater.inflate(R.layout.frag_app_info, null);
		aq = new AQuery(mainLayout);
		return mainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("App Info");
		// Index order matters: onItemClick maps position 0 to the About screen and position 6 to
		// the attribution dialog.
		String[] items = {"About Appmaker", "Rate this App", "Share this App", "Feedback", "Privacy Policy", "Terms & Conditions", "Attributions"};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_row_app_info, R.id.tv_app_info_row, items) {
			// Applies the light font to each row as it is returned, since the row layout is
			// inflated by ArrayAdapter without it.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView)view.findViewById(R.id.tv_app_info_row)).setTypeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
				return view;
			}
		};
		
		try {
			// The label is versionName, a dot, then versionCode; for example, name "2.1" and code
			// 14 give "2.1.14". If the package lookup fails, the label keeps its layout text and
			// the error is only printed.
			aq.id(R.id.tv_version).text(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName 
					+ "." + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		aq.id(android.R.id.list).adapter(adapter);
		// Taps on list rows are routed to onItemClick on this fragment.
		aq.id(android.R.id.list).getListView().setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		switch (pos) {
		case 0:
			// About, Privacy Policy and Terms & Conditions replace the content frame and go on the
			// back stack, so Back returns to this list.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, AboutDorvofenFragment.newInstance());
			ft.addToBackStack(null);
			ft.commit();
			break;
		case 1:
			Intent ratingIntent = new Intent(Intent.ACTION_VIEW);
			// Opens the Play Store page for this app's own package name.
			ratingIntent.setData(Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", getActivity().getPackageName())));
			startActivity(ratingIntent);
			break;
		case 2:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out the Racing League Mobile app");
			shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("Check out the Racing League Mobile app! https://play.google.com/store/apps/details?id=%s", getActivity().getPackageName()));
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
			break;
		case 3:
			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto.
			Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@racingleague.example", null));
			feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Racing League Android Feedback");
			StringBuilder sb = new StringBuilder();
			
			sb.append("I would like to send feedback regarding...\n\n");
			sb.append("Racing League Mobile (Android)\n");
			
			// If the package lookup throws, the body keeps whatever was appended before the
			// exception, and the email is still offered.
			try {
				sb.append("v").append(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName).append(".");
				sb.append(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode).append("\n");
				sb.append(android.os.Build.MANUFACTURER).append(" ").append(android.os.Build.MODEL).append("\n");
				sb.append("Firmware ").append(android.os.Build.VERSION.RELEASE).append("\n");
			} catch (NameNotFoundException e) {}
			
			feedbackIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			startActivity(feedbackIntent);
			break;
		case 4:
			ft = getActivity().getSupportFragmentManager().beginTransaction();
			// Privacy Policy and Terms & Conditions use the same fragment and differ only in this
			// title argument.
			ft.replace(R.id.content_frame, PrivacyPolicyFragment.newInstance("Privacy Policy"));
			ft.addToBackStack(null);
			ft.commit();
			break;
		case 5:
			ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, PrivacyPolicyFragment.newInstance("Terms & Conditions"));
			ft.addToBackStack(null);
			ft.commit();
			break;
		case 6:
			(new AttributionFragment()).show(getActivity().getSupportFragmentManager(), null);
			break;

		// Positions outside 0 to 6 do nothing.
		default:
			break;
		}
	}
}
