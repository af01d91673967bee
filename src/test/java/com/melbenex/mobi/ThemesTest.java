/*
 * Tests themes end to end under Robolectric's native graphics, through the store activity's list,
 * the themes table in LanguageDatabase, the active-theme preference and the keyboard as drawn. A
 * theme's effect is checked in two ways. The first counts pixels of its key-text colour inside the
 * W key of a bitmap of the keyboard. The second reads the fill colour of the second strip button.
 * Tests write rows straight into the themes table, then open the store or reconnect the keyboard
 * so the change is read.
 */
package com.melbenex.mobi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenex.mobi.activities.ActStore;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.theme.Config;
import com.melbenex.mobi.utils.ThemeSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Themes: the keyboard and the strip in the active theme, the theme store, and theme expiry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {

    /**
     * Preference key for the active theme's name; tests both set it and read back what the
     * keyboard wrote.
     */
    private static final String ACTIVE = "pref_keyboard_layout_active_themes_name";
    private ImeHarness keyboard;
    private EditText field;

    /**
     * Connecting once here means the keyboard view exists before any test draws it or checks its
     * theme.
     */
    @Before
    public void setUp() throws Exception {
        keyboard = new ImeHarness();
        field = new EditText(RuntimeEnvironment.getApplication());
        keyboard.connect(field);
    }

    @Test
    public void pickingAThemeInTheStoreSwitchesKeyboardAndStrip() {
        ListView themes = store();
        assertEquals("kibo_brand", row(themes, 0));
        assertEquals("light", row(themes, 1));
        // Position 1 is the "light" row; idle lets posted work finish before the keyboard is
        // drawn.
        themes.performItemClick(null, 1, 1);
        ImeHarness.idle();
        // A threshold rather than an exact count, so the check does not depend on how many pixels
        // the glyph covers.
        assertTrue(textPixels(R.color.light_key_text_color) > 20);
        assertEquals(colour(R.color.light_candidate_button_color), stripButtonColour());
    }

    @Test
    public void storeRowsShowTheTimeATimeLimitedThemeHasLeft() {
        // hours left are rounded up; days count whole days
        long now = System.currentTimeMillis() / 1000;
        // Worked values: 59 minutes shows 1 hour; 5 hours shows 5 hours, because seconds that pass
        // before the row is drawn are rounded up; 23.5 hours shows 1 day; 47.5 hours shows 2 days.
        addTheme("3", "hour", 1, 0, 0, now + 59 * 60);
        addTheme("4", "hours", 1, 0, 0, now + 5 * 3600);
        addTheme("5", "day", 1, 0, 0, now + 23 * 3600 + 30 * 60);
        addTheme("6", "days", 1, 0, 0, now + 47 * 3600 + 30 * 60);
        ListView themes = store();
        assertEquals("light", row(themes, 1));
        assertEquals("hour Expires in 1 hour", row(themes, 2));
        assertEquals("hours Expires in 5 hours", row(themes, 3));
        assertEquals("day Expires in 1 day", row(themes, 4));
        assertEquals("days Expires in 2 days", row(themes, 5));
    }

    @Test
    public void anExpiredActiveThemeGivesWayToTheDefaultBrandTheme() {
        store().performItemClick(null, 1, 1);
        // Setting status to 0 on the active "light" row is what makes it count as expired at the
        // next connect.
        LanguageDatabase.getInstance().getWritableDatabase().execSQL("UPDATE themes SET status = ? WHERE name = ?",
                new Object[] { 0, "light" });
        keyboard.connect(field);
        // The fallback is written back to the preference, not only used for drawing.
        assertEquals("kibo_brand", Preferences.INSTANCE.getString(ACTIVE, null));
        assertTrue(textPixels(R.color.key_text_color) > 20);
        assertEquals(colour(R.color.candidate_button_color), stripButtonColour());
    }

    @Test
    public void aThemeChangedWhileTheKeyboardShowsIsLoadedWhenItShowsAgain() {
        // While the keyboard is visible, a theme change is deferred. Config keeps the old name,
        // and the pending name is stored under the reload key.
        ImeHarness.visible(keyboard.ime.getKeyboardView());
        Preferences.INSTANCE.edit().putString(ACTIVE, "light");
        keyboard.connect(field);
        assertEquals("kibo_brand", Config.getThemeName());
        assertEquals("light", Preferences.INSTANCE.getString("perform_theme_reload_on_next_load", ""));

        // Hiding the window lets the next connect load the pending theme and reset the reload key
        // to an empty string.
        keyboard.ime.getKeyboardView().getViewRootImpl().dispatchAppVisibility(false);
        ImeHarness.idle();
        keyboard.connect(field);
        assertEquals("light", Config.getThemeName());
        assertEquals("", Preferences.INSTANCE.getString("perform_theme_reload_on_next_load", null));
        assertTrue(textPixels(R.color.light_key_text_color) > 20);
        assertEquals(colour(R.color.light_candidate_button_color), stripButtonColour());
    }

    @Test
    public void expiryRules() {
        assertFalse(ThemeSwitcher.isCurrentThemeExpired());
        assertFalse(ThemeSwitcher.isThemeExpired(RuntimeEnvironment.getApplication()));
        // a theme missing from the table has expired
        Preferences.INSTANCE.edit().putString(ACTIVE, "gone");
        assertTrue(ThemeSwitcher.isCurrentThemeExpired());
        // one used as many times as its limit of one has expired; a limit of two is not reached
        addTheme("3", "once", 1, 1, 1, 0);
        addTheme("4", "twice", 1, 1, 2, 0);
        Preferences.INSTANCE.edit().putString(ACTIVE, "once");
        assertFalse(ThemeSwitcher.isCurrentThemeExpired());
        assertTrue(ThemeSwitcher.isThemeExpired(RuntimeEnvironment.getApplication()));
        Preferences.INSTANCE.edit().putString(ACTIVE, "twice");
        assertFalse(ThemeSwitcher.isThemeExpired(RuntimeEnvironment.getApplication()));
        // with no themes at all, none is expired by its status, but none is found for its count
        LanguageDatabase.getInstance().getWritableDatabase().delete("themes", null, null);
        // The active name is still "twice" here.
        assertFalse(ThemeSwitcher.isCurrentThemeExpired());
        assertTrue(ThemeSwitcher.isThemeExpired(RuntimeEnvironment.getApplication()));
    }

    private static int colour(int id) {
        // Resolves the resource to a packed ARGB int, the same form getPixel returns, so the two
        // compare directly.
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /** The pixels of this colour within the W key, as the keyboard draws it. */
    private int textPixels(int colourId) {
        LatinKeyboardView view = keyboard.ime.getKeyboardView();
        // The whole view is drawn, then only the W key's rectangle is scanned. The key's label is
        // upper case when shifted.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        Keyboard.Key key = ImeHarness.key(view, view.isShifted() ? "W" : "w");
        int count = 0;
        for (int x = key.x; x < key.x + key.width; x++) {
            for (int y = key.y; y < key.y + key.height; y++) {
                // Exact equality, so blended edge pixels of the glyph are not counted.
                count += shown.getPixel(x, y) == colour(colourId) ? 1 : 0;
            }
        }
        return count;
    }

    private int stripButtonColour() {
        View button = keyboard.ime.getWindow().findViewById(R.id.btnCandidate2);
        // getCurrent picks the drawable for the button's present state. Its colour list's default
        // colour is the fill being compared.
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static ListView store() {
        // The list is taken as the first child of the activity's content view.
        Activity store = Robolectric.buildActivity(ActStore.class, new Intent().putExtra("storeOpenFrom", "fromSettings")).setup().get();
        return (ListView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String row(ListView list, int position) {
        // A null convert view makes the adapter build a new row. Text2 holds the expiry banner,
        // appended after a space only when it is not empty.
        View row = list.getAdapter().getView(position, null, list);
        String banner = ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + (banner.isEmpty() ? "" : " " + banner);
    }

    private static void addTheme(String id, String name, int status, int count, int limit, long expiration) {
        // Positional VALUES, so the arguments must follow the table's column order.
        LanguageDatabase.getInstance().getWritableDatabase().execSQL("INSERT INTO themes VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] { id, name, status, count, limit, expiration });
    }
}
