/*
 * Lists the cached ranks of the category passed to newInstance, sorted by points from highest to
 * lowest. A content observer on the Points URI runs setupPointsList again each time that data
 * changes, so the list fills in once a sync writes new ranks. The observer is registered in
 * onActivityCreated and unregistered in onDestroyView.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.PointsListAdapter;
import com.ixrorel.h2o.nhra.models.Rank;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra_free.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PointsListFragment extends Fragment {
	
	private AQuery aq;
	private PointsContentObserver mObserver;
	
	public static PointsListFragment newInstance(String category) {
		Bundle args = new Bundle();
		args.putString("category", category);
		PointsListFragment frag = new PointsListFragment();
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.frag_videos_list, null);
		aq = new AQuery(mainLayout);
		
		return mainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        aq.id(R.id.bannerAd).gone();

        // The spinner stays visible until setupPointsList hides it. With no cached ranks that
        // happens only after a change notification.
        aq.id(R.id.pb_videos).visible();

        String category = this.getArguments().getString("category");
        List<Rank> ranksForCategory = Rank.getCachedRanks(getActivity()).get(category);

        // The Handler belongs to the UI thread, so onChange runs there and can touch views.
        mObserver = new PointsContentObserver(new Handler());

        // With notifyForDescendants false, only notifications for this exact URI reach the
        // observer.
        getActivity().getContentResolver().registerContentObserver(NHRAContracts.Points.CONTENT_URI, false, mObserver);

        if (ranksForCategory != null && !ranksForCategory.isEmpty()) {
            setupPointsList();
        }
	}

    public void setupPointsList() {
        aq.id(R.id.pb_videos).gone();

        String category = this.getArguments().getString("category");
        List<Rank> ranksForCategory = Rank.getCachedRanks(getActivity()).get(category);
        // A null list hides the spinner but sets no adapter.
        if (ranksForCategory != null) {
            // Sorts the cached list in place; comparing rhs against lhs gives descending order, so
            // 120 points comes before 95.
            Collections.sort(ranksForCategory, new Comparator<Rank>() {
                @Override
                public int compare(Rank lhs, Rank rhs) {
                    return Integer.valueOf(rhs.getPoints()).compareTo(lhs.getPoints());
                }
            });
            aq.id(R.id.lv_videos).adapter(new PointsListAdapter(ranksForCategory, getActivity()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Kept while paused, so a sync that ends while the app is away still fills the list.
        if (mObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    /**
     * Each change reloads the list from the cache. Because it calls getActivity, it must be
     * unregistered before the fragment detaches.
     */
    private class PointsContentObserver extends ContentObserver {
        public PointsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            setupPointsList();
        }
    }
}
