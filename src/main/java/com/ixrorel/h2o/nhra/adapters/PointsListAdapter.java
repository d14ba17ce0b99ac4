/*
 * Lists driver standings, one read-only row per Rank showing rank, name and points, with alternate
 * rows shaded and a first-ranked driver set apart by bars and the emphasis color. The list passed
 * in is held as given, not copied.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.models.Rank;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

import java.util.List;

public class PointsListAdapter extends BaseAdapter {
    private List<Rank> mItems;
    private LayoutInflater mInflater;

    public PointsListAdapter(List<Rank> ranks, Context ctx) {
        mItems = ranks;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return mItems.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public boolean isEnabled(int position) {
        // Standings rows are display-only and do not respond to taps.
        return false;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_row_points, null);
        }

        // Positions 1, 3, 5 and so on (the second, fourth, sixth rows) get the dark shade below;
        // the others are reset to transparent because a recycled row keeps its old background.
        Rank r = mItems.get(pos);
        AQuery aq = new AQuery(convertView);

        // change background color for every second row
        if ((pos+1) % 2 == 0)
            convertView.setBackgroundColor(0xFF202020);
        else
            convertView.setBackgroundColor(Color.TRANSPARENT);

        // Highlighting follows the Rank's own value rather than the row position, so data with
        // several rank-1 entries highlights each of them.
        if (r.getRank() == 1) {
            aq.id(R.id.v_bottom_bar).visible().id(R.id.v_top_bar).visible();
            aq.id(R.id.tv_rank).textColor(convertView.getContext().getResources().getColor(R.color.emphasis));
            aq.id(R.id.tv_driver_name).textColor(convertView.getContext().getResources().getColor(R.color.emphasis));
            aq.id(R.id.tv_points).textColor(convertView.getContext().getResources().getColor(R.color.emphasis));
        } else {
            // Every highlight property is reset here, since a recycled view may come from a
            // leader's row.
            aq.id(R.id.v_bottom_bar).gone().id(R.id.v_top_bar).gone();
            aq.id(R.id.tv_rank).textColor(convertView.getContext().getResources().getColor(R.color.bg_gray));
            aq.id(R.id.tv_driver_name).textColor(Color.WHITE);
            aq.id(R.id.tv_points).textColor(Color.WHITE);
        }

        aq.id(R.id.tv_rank).text(Integer.toString(r.getRank())).typeface(Util.getFont(NHRAFonts.REGULAR, convertView.getContext()));
        aq.id(R.id.tv_driver_name).text(r.getDriverName()).typeface(Util.getFont(NHRAFonts.REGULAR, convertView.getContext()));
        aq.id(R.id.tv_points).text(Integer.toString(r.getPoints())).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, convertView.getContext()));

        return convertView;
    }
}
