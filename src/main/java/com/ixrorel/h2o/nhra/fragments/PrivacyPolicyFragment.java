/*
 * Shows the legal text named by the "name" argument. That name becomes the action bar title and
 * the loader's query parameter. The loader reads the body column of the matching legal article and
 * renders it as HTML. A progress dialog covers the load and is dismissed when the load finishes or
 * the view is destroyed.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

public class PrivacyPolicyFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    AQuery aq;
    ProgressDialog pd;

    public static PrivacyPolicyFragment newInstance(String name) {
        PrivacyPolicyFragment frag = new PrivacyPolicyFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.frag_privacy_policy, null);
        aq = new AQuery(mainLayout);
        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString("name"));
        // The loader id is this instance's hashCode on the activity's loader manager, and the
        // arguments bundle is handed to onCreateLoader to supply the name.
        getActivity().getSupportLoaderManager().initLoader(this.hashCode(), getArguments(), this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The dialog opens when the loader is created and is dismissed in onLoadFinished, or with
        // the view if that goes first.
        pd = ProgressDialog.show(getActivity(), "Loading...", "Please wait");
        // The name is bound to the ? placeholder rather than pasted into the SQL. With no sort
        // order, if several rows match, the provider decides which one comes first.
        return new CursorLoader(getActivity(),
                NHRAContracts.Articles.CONTENT_URI,
                new String[] { "body" },
                "type = 'legal' and name = ?",
                new String[] { args.getString("name") },
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Column 0 is "body" from the projection, rendered as HTML. With no legal article of this
        // name the page stays empty.
        if (cursor.moveToFirst())
            aq.id(R.id.tv_privacy_policy).text(Html.fromHtml(cursor.getString(0))).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
        // Dismissed whether or not a row was found.
        pd.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers leaving the screen before the load finishes, while the dialog is still showing.
        if (pd != null)
            pd.dismiss();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        loader.reset();
    }
}
