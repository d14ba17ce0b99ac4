/*
 * Builds an alert dialog for one tweet, found by id among the cached social items; the id travels
 * in the fragment arguments so a recreated dialog finds the same tweet. The positive button hands
 * the tweet's link to any app that can view it, and the negative one just closes.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixrorel.h2o.nhra.models.SocialItem;

import java.text.SimpleDateFormat;

/**
 * Shows one tweet of the cached social items: author, handle, text and date, with a button that
 * opens the tweet's link.
 */
public class TweetDetailDialogFragment extends DialogFragment {

	public static TweetDetailDialogFragment newInstance(String tweetId) {
		Bundle args = new Bundle();
		args.putString("tweetId", tweetId);

		TweetDetailDialogFragment frag = new TweetDetailDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String tweetId = getArguments().getString("tweetId");
		SocialItem tweet = null;
		// Linear scan in which type and id must both match, so an Instagram item with the same id
		// is skipped; the first match wins.
		for (SocialItem s : SocialItem.getCachedSocialItems(getActivity())) {
			if (SocialItem.TYPE_TWITTER.equals(s.getType()) && s.getId().equals(tweetId)) {
				tweet = s;
				break;
			}
		}
		// Final so the click listener below can still read it after this method returns.
		final String link = tweet.getLink();

		SimpleDateFormat formatter = new SimpleDateFormat("MMMM d, yyyy h:mm a");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(tweet.getUserDisplayName());
		builder.setMessage("@" + tweet.getUserHandle() + "\n\n" + tweet.getText() + "\n\n" + formatter.format(tweet.getPostedDate()));
		builder.setPositiveButton("Open Tweet", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(link));
				startActivity(i);
			}
		});
		// A null listener means the button only dismisses the dialog.
		builder.setNegativeButton("Close", null);
		return builder.create();
	}
}
