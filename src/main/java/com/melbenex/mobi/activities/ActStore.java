package com.melbenex.mobi.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenex.mobi.R;
import com.melbenex.mobi.classes.themes.ThemeItem;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.score.AnalyticsTracker;
import com.melbenex.mobi.utils.ThemeSwitcher;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The theme store: the themes of LanguageDatabase, each time-limited one with the time it has
 * left; a tap on a theme switches the keyboard and the suggestion strip to it. The extra
 * storeOpenFrom tells which screen opened it.
 */
public class ActStore extends Activity {

    private final ArrayList<ThemeItem> themes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.store_title);
        AnalyticsTracker.getInstance(this).setScreen("Store " + getIntent().getStringExtra("storeOpenFrom"));
        themes.addAll(LanguageDatabase.getInstance().getThemes());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<ThemeItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, themes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ThemeItem theme = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(theme.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        theme.getExpirationTime() == 0 ? "" : expirationText(theme.getExpirationTime()));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeSwitcher.switchToTheme(themes.get(position).getName());
            }
        });
        setContentView(list);
    }

    /**
     * "Expires in x days/hours" for an expiration time in seconds, as ThemeSwitcher counts the
     * active theme's: the hours left rounded up, days from 24 hours on.
     */
    private String expirationText(long expirationTime) {
        long hours = TimeUnit.MILLISECONDS.toHours(expirationTime * 1000 - System.currentTimeMillis()) + 1;
        long days = ThemeSwitcher.hoursToDays(hours);
        if (days > 0) {
            return getString(days == 1 ? R.string.expiration_banner_x_day_text : R.string.expiration_banner_x_days_text, days);
        }
        return getString(hours == 1 ? R.string.expiration_banner_x_hour_text : R.string.expiration_banner_x_hours_text, hours);
    }
}
