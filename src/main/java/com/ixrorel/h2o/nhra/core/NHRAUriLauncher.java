package com.ixrorel.h2o.nhra.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixrorel.h2o.nhra.activities.MainActivity;

import java.util.List;

/**
 * Activity that receives external URIs, forwards the supported ones into the
 * application and then finishes.
 */
public class NHRAUriLauncher extends Activity {
	/**
	 * Opens the main activity for the driver named in an http URI on the league host
	 * whose path contains "drivers".
	 * @param ctx context used to start the activity
	 * @param uri incoming URI
	 */
	static void launchUri(final Context ctx, final Uri uri){
		if(uri.getScheme().equals("http") && uri.getHost().contains("racingleague.example")){
			final List<String> pathSegments = uri.getPathSegments();
			// get(2) takes the third path segment wherever "drivers" sits, e.g. /drivers/pro/smith
			// gives "smith"; the size check keeps that index in range.
			if(pathSegments.contains("drivers") && pathSegments.size() > 2){
				final String alias = pathSegments.get(2);
				final Intent i = new Intent(ctx, MainActivity.class);
				i.putExtra("driver", alias);
				ctx.startActivity(i);
			}
		}
	}
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		launchUri(this, uri);
		// This activity never shows anything itself; it finishes right after forwarding, whether
		// or not the URI matched.
		finish();
	}
}
