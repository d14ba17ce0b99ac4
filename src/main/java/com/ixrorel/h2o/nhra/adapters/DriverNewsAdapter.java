package com.ixrorel.h2o.nhra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.models.NewsItem;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

import java.util.List;

/**
 * Grid cells of news items: a thumbnail and the title. Used by the news tabs and the driver
 * profile.
 */
public class DriverNewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<NewsItem> mItems;
	private Context mContext;

	public DriverNewsAdapter(List<NewsItem> items, Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		mItems = items;
		mContext = ctx;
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
	public View getView(int pos, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_row_news_grid, null);
		}

		AQuery aq = new AQuery(convertView);
		NewsItem n = mItems.get(pos);

		// Without a thumbnail, or while scrolling fast, the placeholder shows, so a recycled cell
		// never keeps another item's image.
		if (n.getThumbnail() != null && !aq.shouldDelay(pos, convertView, parent, n.getThumbnail())) {
			aq.id(R.id.iv_news_grid_thumbnail).image(n.getThumbnail(), true, true, 0, R.drawable.nhra007_news_article_image_placeholder);
		} else {
			aq.id(R.id.iv_news_grid_thumbnail).image(R.drawable.nhra007_news_article_image_placeholder);
		}

		aq.id(R.id.tv_news_grid_title).text(n.getTitle()).typeface(Util.getFont(NHRAFonts.REGULAR, mContext));
		return convertView;
	}
}
