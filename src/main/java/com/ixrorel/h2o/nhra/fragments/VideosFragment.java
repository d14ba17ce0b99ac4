/*
 * Shows a list of cached videos and opens a player screen when a video's thumbnail is tapped.
 * onCreateView inflates the layout, binds an AQuery helper to it and logs an analytics event.
 * onActivityCreated then sets the action bar title, fills the list through setupVideosList and
 * hides the banner ad. The inner adapter reads only from the list handed to it at construction, so
 * the rows show the cache as it stood when the fragment's activity was created.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.activities.VideoPlayerActivity;
import com.ixrorel.h2o.nhra.core.NHRAApplication;
import com.ixrorel.h2o.nhra.models.Video;
import com.ixrorel.h2o.nhra.services.LiveTimingAudioService;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.tapit.adview.AdView;

import java.util.List;

public class VideosFragment extends Fragment {
    /**
     * AQuery bound to the root layout. It is set in onCreateView, so onActivityCreated and
     * setupVideosList must run after that.
     */
    private AQuery aq;

    public static VideosFragment newInstance() {
        return new VideosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.frag_videos_list, null);
        mainLayout.setBackgroundColor(Color.WHITE);
        aq = new AQuery(mainLayout);
        PwAnalyticsModule.addEvent(NHRAApplication.getAppContext(), getResources().getString(R.string.analytics_event_videos_launched));
        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Videos");

        setupVideosList();

        //Always disable advertisements on the videos page
        ((AdView) aq.id(R.id.bannerAd).getView()).setVisibility(View.GONE);
    }

    void setupVideosList()
    {
        // The progress indicator is hidden at once because the list is filled in the very next
        // step, in the same call.
        aq.id(R.id.pb_videos).gone();

        aq.id(R.id.lv_videos).adapter(new VideosListAdapter(Video.getCachedVideos(getActivity())));
    }

    /**
     * Adapter over a fixed list of Video objects; item ids are simply row positions.
     */
    private class VideosListAdapter extends BaseAdapter
    {
        private List<Video> mVideos;

        public VideosListAdapter(List<Video> videos)
        {
            super();

            mVideos = videos;
        }

        @Override
        public int getCount() {
            return mVideos.size();
        }

        @Override
        public Object getItem(int pos) {
            return mVideos.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Rows themselves are never selectable. The only interaction is the click listener that
         * getView puts on each thumbnail.
         */
        @Override
        public boolean isEnabled(int pos)
        {
            return false;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when the list offers one and inflates a new one only
            // otherwise. Because rows are reused, every field below is rebound on each call.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_row_video, null);
            }

            final Video v = mVideos.get(pos);
            AQuery aq = new AQuery(convertView);

            aq.id(R.id.tv_video_title).text(v.getTitle()).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
            TextView videoDescription = aq.id(R.id.tv_video_description).getTextView();
            videoDescription.setText(v.getDescription());
            videoDescription.setTypeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
            // Turns any web addresses, emails, phone numbers or map addresses found in the
            // description into tappable links.
            Linkify.addLinks(videoDescription, Linkify.ALL);

            aq.id(R.id.iv_video_thumbnail).image(v.getThumbnail());
            aq.id(R.id.tv_video_duration).text(v.getDuration()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));

            // The listener captures the final video v for this position and is replaced each time
            // the row is rebound, so a recycled row launches the video it currently shows.
            aq.id(R.id.iv_video_thumbnail).clicked(new View.OnClickListener()
            {

                @Override
                public void onClick(View view) {
                    // The player gets the video link and title as the "videoPath" and "videoTitle"
                    // extras. FLAG_ACTIVITY_CLEAR_TOP makes an existing player already in the task
                    // receive the intent, with activities above it closed, instead of a second
                    // player being stacked.
                    Intent i = new Intent(getActivity(), VideoPlayerActivity.class);

                    i.putExtra("videoPath", v.getLink());
                    i.putExtra("videoTitle", v.getTitle());

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(i);

                    // If live timing audio is playing, it is stopped through an intent with the
                    // PLAY action so it does not play over the video.
                    if(LiveTimingAudioService.sAudioPlaying)
                    {
                        getActivity().stopService(new Intent("com.ixrorel.h2o.nhra_free.action.PLAY"));
                    }
                }
            });
            return convertView;
        }
}
}
