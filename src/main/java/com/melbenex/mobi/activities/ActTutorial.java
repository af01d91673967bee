package com.melbenex.mobi.activities;

import android.app.Activity;
import android.os.Bundle;

import com.melbenex.mobi.R;
import com.melbenex.mobi.score.AnalyticsTracker;

/**
 * The "how to use" screen: a text field on which the keyboard opens, and LatinIME shows the
 * tutorial's tips over it. The extra tutorialOpenedFrom tells which screen opened it.
 */
public class ActTutorial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lo_act_tutorial);
        AnalyticsTracker.getInstance(this).setScreen("Tutorial " + getIntent().getStringExtra("tutorialOpenedFrom"));
    }
}
