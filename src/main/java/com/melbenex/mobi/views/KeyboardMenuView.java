package com.melbenex.mobi.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbenex.mobi.LatinIME;
import com.melbenex.mobi.LatinIMESettings;
import com.melbenex.mobi.R;
import com.melbenex.mobi.activities.ActStore;
import com.melbenex.mobi.activities.preferences.InputLanguageSelection;

/**
 * The keyboard menu, a popup over the keys opened from the brand bar: its entries open the
 * settings, the input languages and the themes.
 */
public class KeyboardMenuView extends PopupWindow {

    private static KeyboardMenuView instance;
    private final LatinIME ime;

    private KeyboardMenuView(Context context, LatinIME ime) {
        super(context);
        this.ime = ime;
        LinearLayout entries = new LinearLayout(context);
        entries.setOrientation(LinearLayout.VERTICAL);
        addEntry(entries, R.string.keyboard_menu_settings,
                new Intent(context, LatinIMESettings.class));
        addEntry(entries, R.string.keyboard_menu_languages,
                new Intent(context, InputLanguageSelection.class).putExtra("fromSettings", false));
        addEntry(entries, R.string.keyboard_menu_themes,
                new Intent(context, ActStore.class).putExtra("storeOpenFrom", "fromBrandView"));
        setContentView(entries);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.keyboard_menu_background_color)));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The menu of the given service, made again when the service changes.
     */
    public static KeyboardMenuView getInstance(Context context, LatinIME ime) {
        if (instance == null || instance.ime != ime) {
            instance = new KeyboardMenuView(context, ime);
        }
        return instance;
    }

    /**
     * An entry that closes the menu and opens its screen.
     */
    private void addEntry(LinearLayout entries, int label, final Intent intent) {
        TextView entry = new TextView(entries.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                entries.getResources().getDisplayMetrics());
        entry.setPadding(padding, padding, padding, padding);
        entry.setText(label);
        entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        entry.setTextColor(entries.getResources().getColor(R.color.brand_bar_text_color));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ime.hideKeyboardMenu(KeyboardMenuView.this);
                ime.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        entries.addView(entry, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the menu over the keys, below the brand bar.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setHeight(ime.getKeyboardView().getHeight());
        super.showAtLocation(parent, gravity, x, y);
    }

    public LatinIME getLatinIME() {
        return ime;
    }

    /**
     * The menu is open while it shows (isShowing); nothing is kept.
     */
    public void setKeyboardMenuOpen(boolean open) {
    }
}
