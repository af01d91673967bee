package com.melbenex.mobi.activities;

import android.app.Activity;

/**
 * The "how to use" screen; the extra tutorialOpenedFrom tells which screen opened it.
 */
public class ActTutorial extends Activity {
}
