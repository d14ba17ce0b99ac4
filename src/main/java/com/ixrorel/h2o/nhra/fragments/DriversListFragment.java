/*
 * Lists the drivers of one category, taken from the arguments. The drivers are read from the
 * content provider in one synchronous query and shown through DriversListAdapter in the list
 * layout it shares with the videos screen. Tapping a row opens that driver's profile by alias, on
 * the back stack.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.DriversListAdapter;
import com.ixrorel.h2o.nhra.models.Driver;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra_free.R;

import java.util.ArrayList;
import java.util.List;

public class DriversListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private AQuery aq;

    /**
     * The category string must exactly match the stored categoryName value; any other string gives
     * an empty list.
     */
    public static DriversListFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("category", category);
        DriversListFragment frag = new DriversListFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the video list layout, so the progress bar, list and banner ids below come from
        // it.
        View mainLayout = inflater.inflate(R.layout.frag_videos_list, null);
        aq = new AQuery(mainLayout);

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The banner in the shared layout is always hidden on this screen.
        aq.id(R.id.bannerAd).gone();

        // The order of these columns fixes the cursor indexes 0 to 5 read below.
        String[] projection = new String[]{
                "firstName",
                "lastName",
                "sponsor",
                "alias",
                "pictureUrl",
                "driverId"
        };

        Bundle args = getArguments();

        // No sort order is given, so rows come in whatever order the provider returns.
        Cursor c = getActivity().getContentResolver().query(NHRAContracts.Drivers.CONTENT_URI, projection, "categoryName = ?", new String[] { args.getString("category") }, null);
        // The list is sized to the cursor's row count, so it never grows while filling.
        List<Driver> drivers = new ArrayList<Driver>(c.getCount());
        while (c.moveToNext())
        {
            Driver d = new Driver();
            d.setFirstName(c.getString(0));
            d.setLastName(c.getString(1));
            d.setSponsor(c.getString(2));
            d.setDriverAlias(c.getString(3));
            d.setPictureURL(c.getString(4));
            d.setDriverId(c.getString(5));
            drivers.add(d);
        }
        c.close();

        // The query has already finished, so the progress bar is hidden and the list shown at
        // once; a category with no drivers shows an empty list.
        aq.id(R.id.pb_videos).gone();
        aq.id(R.id.lv_videos).visible();
        aq.id(R.id.lv_videos).adapter(new DriversListAdapter(getActivity(), drivers));
        aq.id(R.id.lv_videos).getListView().setOnItemClickListener(this);
        aq.id(R.id.lv_videos).getListView().setDivider(getResources().getDrawable(R.drawable.listview_divider));
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        // The cast relies on the adapter returning the Driver at that position; only its alias is
        // passed on, and the detail screen looks the driver up again by that alias.
        Driver d = (Driver)av.getItemAtPosition(pos);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, DriverDetailFragment.newInstance(d.getDriverAlias()));
        // Adding to the back stack lets Back return from the profile to this list.
        ft.addToBackStack(null);
        ft.commit();
    }
}
