package com.melbenex.mobi.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.melbenex.mobi.R;

/**
 * The search screen: a query field whose search action opens the results page of the search
 * address (string yahoo_search_url, filled with the app id and the query).
 */
public class YahooActivity extends Activity {

    /**
     * True while the screen shows.
     */
    public static boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lo_act_yahoo);
        EditText query = (EditText) findViewById(R.id.edtYahooSearchQuery);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                String url = getString(R.string.yahoo_search_url, getString(R.string.yahoo_search_app_id),
                        Uri.encode(view.getText().toString()));
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }
}
