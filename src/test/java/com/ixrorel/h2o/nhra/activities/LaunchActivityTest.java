package com.ixrorel.h2o.nhra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.fragments.MainFragment;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Test
	public void launchSyncsTheCmsAndHandsOverToHome() {
		AndroidHost host = new AndroidHost();
		LaunchActivity splash = host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("version 2.1.15", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

		MainActivity main = host.awaitHome();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
		assertTrue(AndroidHost.texts(main.findViewById(R.id.content_frame)).contains("LATEST SOCIAL"));
	}
}
