package com.ixrorel.h2o.nhra.util;

/**
 * The text styles of the app's font family, each naming its font file in assets.
 */
public enum NHRAFonts {
	LIGHT("fonts/League-Light.ttf"),
	REGULAR("fonts/League-Regular.ttf"),
	MEDIUM("fonts/League-Medium.ttf"),
	CONDENSED_BOLD("fonts/League-CondensedBold.ttf");

	private final String mAsset;

	NHRAFonts(String asset) {
		mAsset = asset;
	}

	public String getAsset() {
		return mAsset;
	}
}
