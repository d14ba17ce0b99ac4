// Stand-in for the TapIt ad SDK's banner view: an empty View for layouts; setZone only logs the zone, no ad is loaded.
package com.tapit.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZone(String zone) {
		Log.v("AdView", "banner zone " + zone);
	}
}
