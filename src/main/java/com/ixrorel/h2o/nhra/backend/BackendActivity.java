package com.ixrorel.h2o.nhra.backend;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's drawer activities. The fragments cast their activity to ActionBarActivity.
 */
public class BackendActivity extends ActionBarActivity {
}
