/*
 * Plays one video, given by path and title in the launching intent, in landscape, with an optional
 * preroll video ad first. Playback starts directly when the user has bought ad removal; otherwise
 * it starts from the ad listener once the ad fails or is closed. The playback position is kept in
 * the "Videos" preferences under the video title. It is saved on pause, sought to on resume and
 * removed when the video finishes. The action bar offers a share menu built from the same title
 * and path.
 */
package com.ixrorel.h2o.nhra.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.adjust.sdk.Adjust;
import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.PwAdvertisingModule;
import com.dorvofen.advertising.PwVideoInterstitialAd;
import com.dorvofen.advertising.PwVideoInterstitialAd.PwVideoInterstitialAdListener;

public class VideoPlayerActivity extends ActionBarActivity 
{

	private AQuery aq;
	private String mVideoPath;
	private String mVideoTitle;
	private VideoView mVideoView;
	int currentPosition;
	boolean wasPlaying;
	private ShareActionProvider mShareActionProvider;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Stops the service that matches this play action, if one is running, before the video
		// starts.
		stopService(new Intent("com.ixrorel.h2o.nhra_free.action.PLAY"));
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.activity_video_player);
		aq = new AQuery(this);
		
		// Both extras are read without checks, so the launching intent must carry them. The title
		// is also the preference key for the saved position.
		mVideoPath = getIntent().getExtras().getString("videoPath");
		mVideoTitle = getIntent().getExtras().getString("videoTitle");
		
		mVideoView = (VideoView) aq.id(R.id.vv_video).getView();
		mVideoView.setOnCompletionListener(new OnCompletionListener()
		{

			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				
				// Removing the saved position on completion makes the next launch of the same
				// title start from the beginning; the activity then closes itself.
				SharedPreferences prefs = getSharedPreferences("Videos", MODE_PRIVATE);
				prefs.edit().remove(mVideoTitle).commit();
				finish();
			}		
		});
		
		// The ad request is built for the preroll zone on every launch, but it is only used when
		// ads are shown.
		PwAdRequest request = PwAdvertisingModule.get().getAdRequestBuilder(Integer.toString(Util.getVideoPrerollZoneId(this))).getPwAdRequest();
		
		if(!Util.hasUserBoughtNoAds(this))
		{
			final PwVideoInterstitialAd videoAd = PwAdvertisingModule.get().getVideoInterstitialAd(this, request);
			videoAd.setListener(new PwVideoInterstitialAdListener()
			{

				@Override
				public void videoInterstitialDidLoad(PwVideoInterstitialAd interstitial)
				{
					// Playback waits for the ad: it begins in the fail or close callback, not
					// here.
					interstitial.show();
				}

				@Override
				public void videoInterstitialDidFail(PwVideoInterstitialAd interstitial, String errorMessage)
				{
					// A failed ad falls back to playing the video directly, using the same three
					// steps as after the ad closes.
					Log.v("VideoPlayerActivity", errorMessage);
					mVideoView.setVideoURI(Uri.parse(mVideoPath));
					mVideoView.setMediaController(new MediaController(VideoPlayerActivity.this));
					mVideoView.start();
				}

				@Override
				public void videoInterstitialDidClose(PwVideoInterstitialAd interstitial)
				{
					mVideoView.setVideoURI(Uri.parse(mVideoPath));
					mVideoView.setMediaController(new MediaController(VideoPlayerActivity.this));
					mVideoView.start();			
				}

				@Override
				public void videoInterstitialActionWillLeaveApplication(PwVideoInterstitialAd interstitial) 
				{
				}
		
			});
			videoAd.load();
		}
		else
		{
			mVideoView.setVideoURI(Uri.parse(mVideoPath));
			mVideoView.setMediaController(new MediaController(this));
			mVideoView.start();	
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Adjust.onPause();
		
		// Only a playing video saves its position, in milliseconds; a paused or finished one
		// leaves the stored value unchanged.
		if(mVideoView.isPlaying())
		{
			mVideoView.pause();
			SharedPreferences prefs = getSharedPreferences("Videos", MODE_PRIVATE);
			prefs.edit().putInt(mVideoTitle, mVideoView.getCurrentPosition()).commit();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Adjust.onResume(this);
		
		SharedPreferences prefs = getSharedPreferences("Videos", MODE_PRIVATE);
		// onResume also runs right after onCreate, so a position saved during an earlier visit to
		// the same title is resumed. For example, a stored 95000 seeks to 1:35.
		if(prefs.contains(mVideoTitle) && !mVideoView.isPlaying())
		{
			mVideoView.seekTo(prefs.getInt(mVideoTitle, 0));
			mVideoView.start();	
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    // Inflate menu resource file.
	    getMenuInflater().inflate(R.menu.video_share, menu);

	    // Locate MenuItem with ShareActionProvider
	    MenuItem shareItem = menu.findItem(R.id.action_share);

	    // Fetch and store ShareActionProvider
	    mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

	    // Set the share intent
	    mShareActionProvider.setShareIntent(getShareIntent());
	    return super.onCreateOptionsMenu(menu);
	}
	
	public Intent getShareIntent()
	{	 
	    Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("text/plain");
	    i.putExtra(Intent.EXTRA_SUBJECT, "Check out this video from the NHRA.");
	    i.putExtra(Intent.EXTRA_TEXT, String.format("Check out this awesome video from the NHRA. %s - %s", mVideoTitle, mVideoPath));
	    return i;
	}

	

	
}
