/*
 * Shows the stored news items of one type in a grid. onActivityCreated starts NewsSyncService and
 * registers a ContentObserver on the news URI. If items of that type are already stored it builds
 * the grid at once; otherwise the progress bar stays until a provider change makes the observer
 * call setupGridView. setupGridView reloads the items, binds DriverNewsAdapter and unregisters the
 * observer, so the grid is built from storage and not rebuilt on later changes. Taps open
 * NewsDetailFragment on the back stack, and a per-list counter in shared preferences shows an
 * interstitial ad on every fourth tap.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.DriverNewsAdapter;
import com.ixrorel.h2o.nhra.models.NewsItem;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra.services.NewsSyncService;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.tapit.adview.AdInterstitialView;

import java.util.List;

public class NewsListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private AQuery aq;
    AdInterstitialView interstitialAd;

    private NewsObserver mObserver;

    public static NewsListFragment newInstance(String type) {

        Bundle args = new Bundle();
        args.putString("type", type);

        NewsListFragment frag = new NewsListFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainLayout = inflater.inflate(R.layout.frag_news, null);
        aq = new AQuery(mainLayout);

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        aq.id(R.id.gv_news).gone();
        aq.id(R.id.pb_news).visible();

        // interstitialAd stays null for users who bought ad removal. onItemClick only uses it
        // under the same check.
        if(!Util.hasUserBoughtNoAds(getActivity())) {
            interstitialAd = new AdInterstitialView(getActivity(), Integer.toString(Util.getInterstitialZoneId(getActivity())));
            interstitialAd.load();
        }

        String type = getArguments().getString("type");

        getActivity().startService(new Intent(getActivity(), NewsSyncService.class));

        // The Handler belongs to the thread running onActivityCreated, so onChange and the view
        // work in setupGridView run there.
        mObserver = new NewsObserver(new Handler());
        // Passing true also reports changes to URIs below News.CONTENT_URI, such as single rows
        // written by the sync.
        getActivity().getContentResolver().registerContentObserver(NHRAContracts.News.CONTENT_URI, true, mObserver);

        List<NewsItem> items = NewsItem.getNewsItemsForType(getActivity(), type);

        // With nothing stored yet, the grid waits for the observer instead of showing an empty
        // list.
        if(items == null || items.isEmpty()) {
            return;
        } else {
            setupGridView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The observer lives until the grid is first built or the view is destroyed, whichever
        // comes first, so a sync that ends while the app is away still builds the grid.
        if(mObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

        SharedPreferences prefs = getActivity().getSharedPreferences("InterstitialPrefs", Context.MODE_PRIVATE);
        int scheduleShown = prefs.getInt("news", 0);

        // Stored values 0, 1 and 2 become 1, 2 and 3. On the fourth tap the stored 3 gives 3+1 ==
        // 4, so the ad shows and the key is removed, and the next read defaults back to 0.
        if((scheduleShown+1) == 4 && !Util.hasUserBoughtNoAds(getActivity())) {
            // show full page adds
            interstitialAd.showInterstitial();
            // reset schedule show
            prefs.edit().remove("news").commit();
        } else {
            // increment and leave
            prefs.edit().putInt("news", ++scheduleShown).commit();
        }

        // The grid's adapter supplies NewsItem objects, so the clicked position maps straight to
        // the item to display.
        NewsItem item = (NewsItem)adapterView.getItemAtPosition(pos);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, NewsDetailFragment.newInstance(item));
        ft.addToBackStack(null);
        ft.commit();
    }

    void setupGridView() {

        aq.id(R.id.pb_news).gone();
        aq.id(R.id.gv_news).visible();

        Bundle args = getArguments();
        // Reads from storage again instead of reusing the list from onActivityCreated, so a call
        // from the observer sees rows the sync just wrote.
        List<NewsItem> items = NewsItem.getNewsItemsForType(getActivity(), args.getString("type"));

        aq.id(R.id.gv_news).adapter(new DriverNewsAdapter(items, getActivity()));
        aq.id(R.id.gv_news).getGridView().setOnItemClickListener(this);

        // After the first build, later news changes no longer rebuild the grid.
        if(mObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mObserver);
        }
    }




    /**
     * Calls setupGridView on any change under the news URI. selfChange is only logged.
     */
    private class NewsObserver extends ContentObserver {

        public NewsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.v("NewsObserver", "OnChange called. selfChange:" + selfChange);

            setupGridView();
        }
    }
}
