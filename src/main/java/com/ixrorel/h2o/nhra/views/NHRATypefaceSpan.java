/*
 * Applies one Typeface both when spanned text is measured and when it is drawn, so laid-out widths
 * match the glyphs that get painted.
 */
package com.ixrorel.h2o.nhra.views;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text with the given Typeface.
 */
public class NHRATypefaceSpan extends MetricAffectingSpan {

	private Typeface mTypeface;

	public NHRATypefaceSpan(Typeface typeface) {
		mTypeface = typeface;
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(mTypeface);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(mTypeface);
	}
}
