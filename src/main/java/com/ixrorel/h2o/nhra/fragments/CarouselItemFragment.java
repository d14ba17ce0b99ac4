/*
 * Renders one card of a carousel from a JSON object and opens the matching detail when the card is
 * tapped. newInstance stores the JSON as text, along with the card's position and the total count,
 * in the arguments. onCreateView parses the JSON into mContent and calls setupViews, which picks
 * images and captions by the "cardType" field. onClick reads the same field to start the video
 * player, open a link, or replace the content frame with a news, schedule or results fragment.
 * Event cards look up the next or most recent event both when drawing and when clicked.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.ixrorel.h2o.nhra.activities.VideoPlayerActivity;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.models.NewsItem;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CarouselItemFragment extends Fragment implements OnClickListener {
	private AQuery aq;
	/**
	 * Parsed from the "content" argument in onCreateView; setupViews and onClick both read it.
	 */
	private JSONObject mContent;

	public static CarouselItemFragment newInstance(JSONObject content, int position, int total) {
		CarouselItemFragment frag = new CarouselItemFragment();
		Bundle args = new Bundle();
		args.putString("content", content.toString());
		args.putInt("position", position);
		// Total is stored as a string while position is an int, so setupViews reads them with
		// getString and getInt respectively.
		args.putString("total", Integer.toString(total));
		frag.setArguments(args);
		return frag;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.frag_carousel_item, null);
		aq = new AQuery(mainLayout);
		Bundle args = getArguments();
		try {
			// The JSON crosses the Bundle as text because JSONObject is neither Parcelable nor
			// Serializable.
			mContent = new JSONObject(args.getString("content"));
		} catch (JSONException e) {e.printStackTrace();}
		this.setupViews();
		return mainLayout;
	}
	public void setupViews() {
		// optString returns an empty string for a missing key, so an absent or unknown cardType
		// matches no branch, and only pagination and the click target are set.
		String type = mContent.optString("cardType");
		String imageUrl = null;
		String caption = null;
		Bundle args = this.getArguments();
		// The stored position is zero-based; adding one gives the shown number, so position 0 of 5
		// shows "1/5".
		int pos = args.getInt("position")+1;
		if (type.equals("instagram")) {
			imageUrl = mContent.optString("imageURL");
			caption = mContent.optString("username");
			ImageOptions options = new ImageOptions();
			// Rounds the avatar corners by 15 through AQuery's image options.
			options.round = 15;
			aq.id(R.id.iv_carousel_header_image).image(mContent.optString("userThumbnailURL"), options).visible();
		}
		else if (type.equals("video")) {
			imageUrl = mContent.optString("thumbnailURL");
			caption = mContent.optString("title");
			aq.id(R.id.iv_overlay).image(R.drawable.nhra003_video_btn_play).width(50).height(50);
		}
		else if (type.equals("news")) {
			imageUrl = mContent.optString("imageURL");
			caption = mContent.optString("title");
		}
		else if (type.equals("upcomingEvent")) {
			aq.id(R.id.iv_carousel_thumbnail).image(R.drawable.nhra001_home_feature_upcoming_bg);
			Event e = Event.getNextEvent(getActivity());
			// With no upcoming event the method returns here, so the caption, pagination and click
			// target below are never set for this card.
			if (e == null)
				return;
			aq.id(R.id.iv_overlay).image(e.getEventImage());
			aq.id(R.id.tv_overlay_top).text(e.getEventName()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
			aq.id(R.id.tv_overlay_bottom).text(e.getEventLocation()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
			caption = "Upcoming Event";
		}
		else if (type.equals("eventResults")) {
			Event e = Event.getMostRecentEvent(getActivity());
			if (e == null)
				return;
			aq.id(R.id.iv_overlay).image(e.getEventImage());
			aq.id(R.id.tv_overlay_top).text(e.getEventName()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
			aq.id(R.id.tv_overlay_bottom).text(e.getEventLocation()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
			aq.id(R.id.iv_carousel_thumbnail).image(R.drawable.nhra001_home_feature_results_bg);
			caption = "View Latest Results";
		}
		// Only video and news cards get a header height of 75; the other types keep the layout's
		// height.
		if (type.equals("video") || type.equals("news"))
			aq.id(R.id.tv_carousel_header).height(75);
		// Caption and image are applied after the branches so all types share one path; the event
		// cards leave imageUrl null because their thumbnail is a drawable set in their branch.
		if (caption != null)
			aq.id(R.id.tv_carousel_header).text(caption).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		if (imageUrl != null)
			aq.id(R.id.iv_carousel_thumbnail).image(imageUrl);
		aq.id(R.id.tv_pagination).text(Integer.toString(pos) + "/" + args.getString("total")).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		// The whole card layout is the click target.
		aq.id(R.id.rl_carousel_item).clicked(this);
	}
	@Override
	public void onClick(View v) {
		String type = mContent.optString("cardType");
		// A transaction is begun for every card type. Only news and event cards put a fragment into
		// it, and only then is it pushed to the back stack and committed.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		if (type.equals("video")) {
			Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
			i.putExtra("videoPath", mContent.optString("videoURL"));
			i.putExtra("videoTitle", mContent.optString("title"));
			startActivity(i);
		}
		else if (type.equals("instagram")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(mContent.optString("linkURL")));
			startActivity(i);
		}
		else if (type.equals("news")) {
			// The author, body, link and image URL are copied into the NewsItem; the card's title
			// is not.
			NewsItem item = new NewsItem();
			item.setCreator(mContent.optString("author"));
			item.setDescription(mContent.optString("body"));
			item.setLink(mContent.optString("link"));
			item.setThumbnail(mContent.optString("imageURL"));
			ft.replace(R.id.content_frame, NewsDetailFragment.newInstance(item));
		}
		else if (type.equals("upcomingEvent")) {
			// The event is looked up again at click time; with none, nothing is added and the
			// empty check below returns early.
			Event e = Event.getNextEvent(getActivity());
			if (e != null)
				ft.replace(R.id.content_frame, EventScheduleFragment.newInstance(e.getEventCode()));
		}
		else if (type.equals("eventResults")) {
			Event e = Event.getMostRecentEvent(getActivity());
			if (e != null)
				ft.replace(R.id.content_frame, QualifiersResultsFragment.newInstance(e));
		}
		// Video and Instagram cards, and event cards with no event, leave the transaction empty,
		// so it is dropped without a commit.
		if (ft.isEmpty())
			return;
		ft.addToBackStack(null);
		ft.commit();
	}

}
