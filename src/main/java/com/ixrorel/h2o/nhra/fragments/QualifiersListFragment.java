/*
 * Lists one event's qualifier rows for a single category, ordered by et ascending. The cursor is
 * opened in onActivityCreated, handed to the list adapter, and kept in mCursor until onDestroyView
 * closes it.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.QualifiersListAdapter;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra_free.R;

public class QualifiersListFragment extends Fragment {

	private AQuery aq;
	private Cursor mCursor;
	
	/**
	 * Both values are stored in the arguments and later bound, in order, to the two placeholders
	 * of the query.
	 */
	public static QualifiersListFragment newInstance(String eventCode, String category) {
		Bundle args = new Bundle();
		args.putString("eventCode", eventCode);
		args.putString("category", category);
		QualifiersListFragment frag = new QualifiersListFragment();
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.frag_videos_list, null);
		aq = new AQuery(mainLayout);
		return mainLayout;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// The query runs synchronously on this thread, so its rows are ready before the adapter is
		// attached.
		mCursor = getActivity().getContentResolver().query(NHRAContracts.EventQualifiers.CONTENT_URI, 
				new String[]{"category", "driverName", "et", "eventCode"}, 
				"eventCode = ? and category = ?",
				new String[] {args.getString("eventCode"), args.getString("category")}, "et asc");
		// The progress bar is hidden at once because the data has already loaded.
		aq.id(R.id.pb_videos).gone();
		
		aq.id(R.id.lv_videos).adapter(new QualifiersListAdapter(getActivity(), mCursor));
		
		// The banner is hidden here, unlike in the parent screens that host these lists.
		aq.id(R.id.bannerAd).gone();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the cursor the adapter was reading once the list view is gone.
		mCursor.close();
	}
	
}
