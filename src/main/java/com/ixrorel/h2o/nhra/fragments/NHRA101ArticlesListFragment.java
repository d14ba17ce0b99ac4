/*
 * Shows the NHRA 101 list of articles. A CursorLoader queries the articles provider for rows of
 * type 'article', and when the load finishes the cursor is bound to the list view through
 * ArticlesAdapter and the progress bar is hidden. Tapping a row picks a screen by the row's name
 * column: the glossary, the drag racing classes, app info, or a generic article detail for any
 * other name. That screen replaces content_frame and goes on the back stack, and an analytics
 * event records the name. The AQuery wrapper built in onCreateView is used by every later
 * callback, so the view must exist before the loader or clicks run.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.core.NHRAApplication;
import com.ixrorel.h2o.nhra.models.NewsItem;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra.util.analytics.Params;
import com.ixrorel.h2o.nhra_free.R;
import com.dorvofen.analytics.PwAnalyticsModule;

public class NHRA101ArticlesListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private AQuery aq;

    public static NHRA101ArticlesListFragment newInstance() {
        return new NHRA101ArticlesListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the videos list layout for its pb_videos progress bar and lv_videos list. With a
        // null root, the root element's layout attributes are not applied.
        View mainLayout = inflater.inflate(R.layout.frag_videos_list, null);
        mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.nhra006_nhra101_bg));
        aq = new AQuery(mainLayout);

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("NHRA 101");

        initLoader();

        // No banner ad is shown on this screen.
        aq.id(R.id.bannerAd).gone();

    }

    void initLoader() {
        // The loader lives in the activity's loader manager under id 999. If a loader with that id
        // already exists, for example on return from the back stack, it is reused and its last
        // cursor is delivered again instead of a new query.
        getActivity().getSupportLoaderManager().initLoader(999, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // The projection order fixes the indexes read by getString(1..4) in onItemClick and
        // getView. CursorAdapter needs _id at index 0. A null sort order leaves row order to the
        // provider.
        return new CursorLoader(getActivity(),
                NHRAContracts.Articles.CONTENT_URI,
                new String[]{"_id", "name", "body", "bannerImage", "title"},
                "type = 'article'",
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        // The from/to mapping is not what shows the name, because ArticlesAdapter.getView binds
        // tv_term itself. The flag makes the adapter watch the cursor for content changes.
        SimpleCursorAdapter adapter = new ArticlesAdapter(getActivity(),
                R.layout.list_row_glossary_term,
                cursor,
                new String[] {"name"},
                new int[] {R.id.tv_term},
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        aq.id(R.id.pb_videos).gone();
        aq.id(R.id.lv_videos).adapter(adapter);
        // The listener is attached on every load finish, so it is set again whenever the loader
        // redelivers.
        aq.id(R.id.lv_videos).getListView().setOnItemClickListener(this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

        // This cast relies on the list's adapter being the ArticlesAdapter set in onLoadFinished.
        SimpleCursorAdapter adapter = (SimpleCursorAdapter)adapterView.getAdapter();

        // getItem returns the adapter's shared cursor, moved to row pos.
        Cursor record = (Cursor)adapter.getItem(pos);

        // columns: 1 = name, 2 = body, 3 = bannerImage, 4 = title
        if(record.getString(1).equals("Glossary")) {

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, GlossaryFragment.newInstance());
            ft.addToBackStack(null);
            ft.commit();
        } else if (record.getString(1).equals("Drag Racing Classes")) {

            // Builds the item from title, body and bannerImage, and tags it with its own type
            // string for DragRacingClassesFragment.
            NewsItem item = new NewsItem();
            item.setTitle(record.getString(4));
            item.setDescription(record.getString(2));
            item.setThumbnail(record.getString(3));
            item.setType("dragrascingclasse");

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, DragRacingClassesFragment.newInstance(item));
            ft.addToBackStack(null);
            ft.commit();
        } else if (record.getString(1).equals("App Info")) {

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, AppInfoFragment.newInstance());
            ft.addToBackStack(null);
            ft.commit();
        } else {

            // With type "article", NewsDetailFragment titles the screen "NHRA 101" and shows
            // bannerImage as the thumbnail when that column is non-null.
            NewsItem item = new NewsItem();
            item.setTitle(record.getString(4));
            item.setDescription(record.getString(2));
            item.setThumbnail(record.getString(3));
            item.setType("article");

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, NewsDetailFragment.newInstance(item));
            ft.addToBackStack(null);
            ft.commit();
        }

        // report
        PwAnalyticsModule.addEventWithParameters(
                NHRAApplication.getAppContext(),
                (String)Params.fetchResourcesParam(R.string.analytics_event_nhra_101),
                Params.buildParameter((String)Params.fetchResourcesParam(R.string.analytics_event_section), record.getString(1))
        );
    }

    /**
     * Binds each row by hand: it clears the row background, sets the name column as text and
     * applies the light font.
     */
    private class ArticlesAdapter extends SimpleCursorAdapter {

        public ArticlesAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {

                // Inflates a new row only when no recycled view is offered. Otherwise the old row
                // is rebound.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_row_glossary_term, null);
            }

            // Transparent so the list's background drawable shows through each row.
            convertView.setBackgroundColor(Color.TRANSPARENT);

            Cursor cursor = getCursor();
            // Moves the adapter's shared cursor, the same one onItemClick reads through getItem,
            // to this row before column 1 is read.
            cursor.moveToPosition(position);

            new AQuery(convertView).id(R.id.tv_term)
                    .text(cursor.getString(1))
                    .typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));

            return convertView;
        }
    }
}
