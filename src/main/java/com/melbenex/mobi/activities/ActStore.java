package com.melbenex.mobi.activities;

import android.app.Activity;

/**
 * The theme store; its screen comes with the themes.
 */
public class ActStore extends Activity {
}
