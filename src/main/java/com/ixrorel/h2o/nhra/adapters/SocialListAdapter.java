package com.ixrorel.h2o.nhra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.models.SocialItem;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rows of the Home social feed, for tweets and Instagram posts. The count is in rows: while items
 * remain beyond it, its last row is a "load more" row, so getCount() is min(count, items) and
 * setCount(n) makes getCount() n. It starts at ten. Each row view is tagged with its item's type,
 * "twitter" or "instagram", and the load more row with "more"; MainFragment dispatches clicks on
 * these tags. A null list counts as empty.
 */
public class SocialListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<SocialItem> mItems;
	private Context mContext;
	private int mCount = 10;

	public SocialListAdapter(Context ctx, ArrayList<SocialItem> items) {
		mInflater = LayoutInflater.from(ctx);
		mItems = items;
		mContext = ctx;
	}

	public void setCount(int count) {
		mCount = count;
		notifyDataSetChanged();
	}

	int getItemTotal() {
		return mItems == null ? 0 : mItems.size();
	}

	boolean isMoreRow(int pos) {
		return mCount < getItemTotal() && pos == mCount - 1;
	}

	@Override
	public int getCount() {
		return Math.min(mCount, getItemTotal());
	}

	@Override
	public Object getItem(int pos) {
		return isMoreRow(pos) ? null : mItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (isMoreRow(pos)) {
			if (convertView == null || !"more".equals(convertView.getTag())) {
				convertView = mInflater.inflate(R.layout.list_row_social_more, null);
				convertView.setTag("more");
			}
			new AQuery(convertView).id(R.id.tv_social_more).typeface(Util.getFont(NHRAFonts.MEDIUM, mContext));
			return convertView;
		}

		if (convertView == null || "more".equals(convertView.getTag())) {
			convertView = mInflater.inflate(R.layout.list_row_social, null);
		}

		AQuery aq = new AQuery(convertView);
		SocialItem s = mItems.get(pos);
		convertView.setTag(s.getType());

		if (s.getUserPictureURL() != null) {
			aq.id(R.id.iv_social_user).image(s.getUserPictureURL(), true, true, 0, R.drawable.nhra002_livetiming_headtohead_profile_placeholder);
		} else {
			aq.id(R.id.iv_social_user).image(R.drawable.nhra002_livetiming_headtohead_profile_placeholder);
		}

		aq.id(R.id.tv_social_name).text(s.getUserDisplayName()).typeface(Util.getFont(NHRAFonts.MEDIUM, mContext));
		aq.id(R.id.tv_social_handle).text("@" + s.getUserHandle()).typeface(Util.getFont(NHRAFonts.LIGHT, mContext));
		aq.id(R.id.tv_social_text).text(s.getText()).typeface(Util.getFont(NHRAFonts.REGULAR, mContext));
		aq.id(R.id.tv_social_date).text(new SimpleDateFormat("MMM d, h:mm a").format(s.getPostedDate())).typeface(Util.getFont(NHRAFonts.LIGHT, mContext));

		// Only Instagram posts carry a picture.
		if (SocialItem.TYPE_INSTAGRAM.equals(s.getType()) && s.getPictureURL() != null) {
			aq.id(R.id.iv_social_picture).visible().image(s.getPictureURL(), true, true, 0, 0);
		} else {
			aq.id(R.id.iv_social_picture).gone();
		}
		return convertView;
	}
}
