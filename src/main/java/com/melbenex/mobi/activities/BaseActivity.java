package com.melbenex.mobi.activities;

import android.app.Activity;

/**
 * The base of the app's own screens; it adds nothing to Activity.
 */
public class BaseActivity extends Activity {
}
