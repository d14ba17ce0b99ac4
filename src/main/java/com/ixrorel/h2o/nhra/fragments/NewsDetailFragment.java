/*
 * Shows one NewsItem handed in through the fragment arguments. newInstance stores the item as a
 * Serializable under "item", and onActivityCreated reads it back into mItem. It then fills the
 * thumbnail, title, description, author and date views, hiding each optional one whose field is
 * null. The item's type sets the action bar title and decides whether a share action is added.
 * mItem is assigned before setHasOptionsMenu is requested, so onCreateOptionsMenu can read it. The
 * banner ad is hidden for users who bought ad removal; for everyone else it gets a zone id.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.models.NewsItem;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.tapit.adview.AdView;

import java.text.SimpleDateFormat;

public class NewsDetailFragment extends Fragment {

    private NewsItem mItem;
    private ShareActionProvider mShareActionProvider;

    private AQuery aq;

    public static NewsDetailFragment newInstance(NewsItem item) {

        Bundle args = new Bundle();
        // NewsItem must be Serializable for this to compile, and the item survives fragment
        // re-creation through the arguments bundle.
        args.putSerializable("item", item);

        NewsDetailFragment frag = new NewsDetailFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainLayout = inflater.inflate(R.layout.frag_news_detail, null);
        aq = new AQuery(mainLayout);

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mItem = (NewsItem)getArguments().getSerializable("item");

        ((ActionBarActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Title rule: a null type or "article" gives "NHRA 101", and any other non-null type gives
        // "News".
        if(mItem.getType() != null && !mItem.getType().equals("article")) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("News");
        } else {
            ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("NHRA 101");
        }

        setHasOptionsMenu(true);

        // The thumbnail needs both a URL and a type. AQuery loads it with memory and file caching,
        // no target width, and the placeholder drawable as fallback.
        if(mItem.getThumbnail() != null && mItem.getType() != null) {
            aq.id(R.id.iv_news_thumbnail).image(mItem.getThumbnail(), true, true, 0, R.drawable.nhra007_news_article_image_placeholder);
        } else {
            aq.id(R.id.iv_news_thumbnail).gone();
        }

        if(mItem.getTitle() == null) {
            aq.id(R.id.tv_news_title).gone();
        } else {

            aq.id(R.id.tv_news_title).text(mItem.getTitle())
                    .typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
        }

        // The description is set without a null check, unlike the optional fields around it.
        aq.id(R.id.tv_news_description).text(mItem.getDescription())
                .typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));


        if(mItem.getCreator() != null) {
            // The creator is shown in upper case after "BY", so "a writer" appears as "BY A
            // WRITER".
            aq.id(R.id.tv_author).text("BY " + mItem.getCreator().toUpperCase())
                    .typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
        } else {
            aq.id(R.id.tv_author).gone();
        }

        if(mItem.getPubDate() != null) {
            // The pattern gives the full weekday name, the full month name, a two-digit day and a
            // four-digit year, in the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
            aq.id(R.id.tv_news_date).text(formatter.format(mItem.getPubDate())).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
        } else {
            aq.id(R.id.tv_news_date).gone();
        }

        AdView view = (AdView)aq.id(R.id.bannerAd).getView();
        view.setBackgroundColor(Color.TRANSPARENT);

        // Users who bought ad removal get no banner. Everyone else gets the banner zone from Util.
        if(Util.hasUserBoughtNoAds(getActivity())) {
            view.setVisibility(View.GONE);
        } else {
            view.setZone(Integer.toString(Util.getBannerZoneId(getActivity())));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Only typed items get a share button; for a null type, mShareActionProvider stays null.
        if(mItem.getType() != null) {
            MenuItem item = menu.add("share");
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            // Create and store ShareActionProvider
            mShareActionProvider = new ShareActionProvider(getActivity());
            MenuItemCompat.setActionProvider(item, mShareActionProvider);
            // The share text is built once, when the menu is created, from the mItem of that
            // moment.
            mShareActionProvider.setShareIntent(getShareIntent());
        }
    }

    public Intent getShareIntent() {
        // A plain-text ACTION_SEND intent lets any app that accepts text receive it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this Article from the NHRA.");
        // A null title is printed as "null"; an item without a link (an NHRA 101 article) shares
        // its title alone.
        intent.putExtra(Intent.EXTRA_TEXT, mItem.getLink() == null ? String.format("This is an amazing article. %s", mItem.getTitle())
                : String.format("This is an amazing article. %s - %s", mItem.getTitle(), mItem.getLink()));

        return intent;
    }
}
