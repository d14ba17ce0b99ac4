/*
 * Shows qualifying results from a Cursor in the same row layout as the points list, numbering rows
 * by position instead of reading a rank. Each getView moves the shared cursor to the row being
 * drawn, reading column 1 as the driver name and column 2 into the points field, so the cursor
 * must stay open and keep those columns while the list is shown.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra_free.R;

public class QualifiersListAdapter extends BaseAdapter {
    Cursor mCursor;
    LayoutInflater mInflater;

    public QualifiersListAdapter(Context context, Cursor c) {
        mInflater = LayoutInflater.from(context);
        mCursor = c;
    }

    private Cursor getCursor() {
        return mCursor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_row_points, null);
        }

        AQuery aq = new AQuery(convertView);

        Cursor c = getCursor();
        // The cursor is shared by all rows, so it is repositioned on every call before any column
        // is read.
        c.moveToPosition(position);

        // change background color for every second row
        if ((position+1) % 2 == 0)
            convertView.setBackgroundColor(0xFF1A1A1A);
        else
            convertView.setBackgroundColor(Color.TRANSPARENT);

        // The first row is treated as the leader whatever the cursor holds, so the query's sort
        // order decides who is highlighted.
        if (position == 0) {
            aq.id(R.id.v_bottom_bar).visible().id(R.id.v_top_bar).visible();
            aq.id(R.id.tv_rank).textColor(convertView.getContext().getResources().getColor(R.color.emphasis));
            aq.id(R.id.tv_driver_name).textColor(convertView.getContext().getResources().getColor(R.color.emphasis));
            aq.id(R.id.tv_points).textColor(convertView.getContext().getResources().getColor(R.color.emphasis));
        } else {
            aq.id(R.id.v_bottom_bar).gone().id(R.id.v_top_bar).gone();
            aq.id(R.id.tv_rank).textColor(convertView.getContext().getResources().getColor(R.color.bg_gray));
            aq.id(R.id.tv_driver_name).textColor(Color.WHITE);
            aq.id(R.id.tv_points).textColor(Color.WHITE);
        }

        // Row 0 shows "1", row 4 shows "5".
        aq.id(R.id.tv_rank).text(Integer.toString(position+1));
        aq.id(R.id.tv_driver_name).text(c.getString(1));
        aq.id(R.id.tv_points).text(c.getString(2));

        return convertView;
    }

    @Override
    public int getCount() {
        return mCursor.getCount();
    }

    @Override
    public Object getItem(int pos) {
        return mCursor.moveToPosition(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }
}
