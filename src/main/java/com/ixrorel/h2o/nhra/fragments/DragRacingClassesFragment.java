/*
 * Shows one article followed by a list of racing classes read from the Articles provider, and
 * opens a class's article when it is tapped. newInstance passes the NewsItem as a Serializable
 * argument. onCreateView fills the header views, queries rows of type 'racingClass', and builds
 * one row view per class, recording each view's row id in classMap. onClick looks that id up,
 * queries the row's banner image and body, and pushes a NewsDetailFragment. onPause and onResume
 * carry the scroll position across a pause.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.models.NewsItem;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.Articles;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

import java.util.HashMap;

public class DragRacingClassesFragment extends Fragment implements OnClickListener {
	private AQuery aq;
	private NewsItem mItem;
	/**
	 * Maps each generated row view to its provider _id, keyed by the View instance; it is filled
	 * only in onCreateView.
	 */
	HashMap<View, Long> classMap = new HashMap<View, Long>();
	/**
	 * Scroll offsets saved in onPause and restored in onResume; both start at 0.
	 */
	private int mScrollX;
	private int mScrollY;

	public static DragRacingClassesFragment newInstance(NewsItem i) {
		Bundle args = new Bundle();
		args.putSerializable("class", i);
		DragRacingClassesFragment frag = new DragRacingClassesFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mainLayout = inflater.inflate(R.layout.frag_racing_class, null);
		aq = new AQuery(mainLayout);
		mItem = (NewsItem) this.getArguments().getSerializable("class");
		((ActionBarActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Racing League 101");
		// With no thumbnail the image view is hidden; otherwise AQuery loads it with memory and
		// file caching, and its fallback of AQuery.GONE hides the view if loading fails.
		if (mItem.getThumbnail() == null) {
			aq.id(R.id.iv_news_thumbnail).gone();
		}
		else
			aq.id(R.id.iv_news_thumbnail).image(mItem.getThumbnail(), true, true, 0, AQuery.GONE);
		// Author and date are hidden for this article view.
		aq.id(R.id.tv_author).gone();
		aq.id(R.id.tv_news_date).gone();
		aq.id(R.id.tv_news_title).text(mItem.getTitle()).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_news_description).text(mItem.getDescription()).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
    	LinearLayout classes = (LinearLayout) aq.id(R.id.ll_drag_racing_classes).getView();
    	// Only _id and name are read; _id becomes the adapter's item id, which onClick later
    	// queries by.
    	Cursor c = getActivity().getContentResolver().query(Articles.CONTENT_URI, new String[] {BaseColumns._ID, "name"}, "type = 'racingClass'", null, null);
		// The adapter only turns cursor rows into views; it is never attached to a list, and flag
		// 0 means it registers no content observer.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, c, 
				new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
		
    	// Each class row is followed by a 1-pixel separator with 2-pixel side margins.
    	for (int i = 0; i<adapter.getCount(); i++) {
    		View v = adapter.getView(i, null, null);
    		classMap.put(v, adapter.getItemId(i));
    		v.setOnClickListener(this);
    		TextView tv = (TextView) v.findViewById(android.R.id.text1);
    		tv.setTypeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
    		tv.setTextSize(17);
    		tv.setTextColor(Color.BLACK);
    		classes.addView(v);
    		View separator = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			params.setMargins(2, 0, 2, 0);
			separator.setLayoutParams(params);
			separator.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_gray));
			classes.addView(separator);
    	}
    	// The cursor is closed once every row is built; the views keep their text and classMap
    	// keeps the ids, so nothing reads the cursor later.
    	c.close();
		return mainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onPause() {
		super.onPause();
		// The offsets live in fields of this fragment, so they are still there when onResume runs
		// on a rebuilt view.
		final ScrollView sv = (ScrollView) aq.id(R.id.sv_racing).getView();
        mScrollX = sv.getScrollX();
        mScrollY = sv.getScrollY();
	}
	public void onResume() {
		super.onResume();
		final ScrollView sv = (ScrollView) aq.id(R.id.sv_racing).getView();
		// The scroll is posted so it runs after layout, when the content height is known and the
		// offset is not clamped.
		sv.post(new Runnable() {public void run() {sv.scrollTo(mScrollX, mScrollY);}});
	}

	@Override
	public void onClick(View v) {
		// Unboxes the id recorded for the tapped row view.
		long id = classMap.get(v);
		// Fetches the banner image and body of the tapped class, passing the id as a bound
		// selection argument.
		Cursor c = getActivity().getContentResolver().query(Articles.CONTENT_URI, new String[] {"bannerImage", "body"}, "_id = ?", new String[] {Long.toString(id)}, null);
		c.moveToFirst();
		NewsItem i = new NewsItem();
		i.setThumbnail(c.getString(0));
		i.setDescription(c.getString(1));
		c.close();
		// The detail replaces the content frame and goes on the back stack, so Back returns to
		// this list with the scroll position saved in onPause.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, NewsDetailFragment.newInstance(i));
		ft.addToBackStack(null);
		ft.commit();
	}
}
