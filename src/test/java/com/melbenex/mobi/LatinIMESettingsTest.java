/*
 * Drives the settings activity under Robolectric the way a user would, then checks preferences,
 * started intents, dialogs and toasts. Most tests call `open`, which creates the keyboard service
 * before the activity. They then tap entries through `tap` or `touch`. `tap` goes through a
 * preference screen's root adapter and item click. `touch` sends down and up events to the
 * activity window at a row's centre, so the list's own touch handling makes the click, and `Start`
 * reuses it. The `keyboard` field holds a service controller only when a test creates the service
 * through it, so `stopKeyboard` can destroy it after that test.
 */
package com.melbenex.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melbenex.mobi.activities.ActInstallManager;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.prefs.AppPreferences;
import com.melbenex.mobi.prefs.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings screen, as a user taps its entries.
 */
@RunWith(RobolectricTestRunner.class)
public class LatinIMESettingsTest {

    /**
     * Destroyed in `stopKeyboard`; stays null in tests that start the keyboard through ImeHarness
     * or create and destroy it themselves.
     */
    private ServiceController<LatinIME> keyboard;

    /** Opens the settings with the keyboard running. */
    private LatinIMESettings open() {
        // The service must exist before the activity: with no keyboard running, the activity hands
        // over to the install wizard and finishes, as `withoutARunningKeyboardTheWizardTakesOver`
        // shows.
        keyboard = Robolectric.buildService(LatinIME.class).create();
        // `setup()` takes the activity through create, start and resume, so its preference list is
        // built and shown when this returns.
        return Robolectric.buildActivity(LatinIMESettings.class).setup().get();
    }

    @After
    public void stopKeyboard() {
        // Null when the test never assigned the field, so there is nothing to destroy.
        if (keyboard != null) {
            keyboard.destroy();
        }
    }

    /** Taps the entry with this key where the screen holding it lists it. */
    private static void tap(PreferenceScreen screen, String key) {
        // The root adapter lists this screen's entries in display order, flattened, so index `i`
        // is the position `onItemClick` expects.
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // Parent and view can be null here because the screen's item click looks up the
                // entry by position and performs its click itself; the id argument is unused.
                screen.onItemClick(null, null, i, 0);
                // Idling the main looper runs posted work, such as a dialog, a listener write or a
                // started intent, before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no entry on this screen has the key, for example one that lives on another
        // nested screen.
        throw new AssertionError(key + " is not listed");
    }

    /**
     * `findPreference` searches the whole hierarchy; the cast holds only for keys of nested
     * screens.
     */
    private static PreferenceScreen screen(LatinIMESettings settings, String key) {
        return (PreferenceScreen) settings.findPreference(key);
    }

    @Test
    public void opensWithItsSections() {
        LatinIMESettings settings = open();
        // The section entries are the direct children of this category, and their titles are
        // compared in order.
        PreferenceGroup main = (PreferenceGroup) settings.findPreference("preference_category_main_settings");
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < main.getPreferenceCount(); i++) {
            sections.add(main.getPreference(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("Languages", "Themes and layouts", "Key behaviour", "Word suggestion", "Input methods",
                "Support", "About"), sections);
        // With the keyboard running, opening the settings does not finish the activity.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void uncheckingAutoCapitalisationIsKeptMarkedAndFollowedByTheKeyboard() throws Exception {
        // The harness runs its own keyboard, so `open` is not used and the `keyboard` field stays
        // null.
        ImeHarness ime = new ImeHarness();
        // Capitals on the first row of an empty field show that auto capitalisation starts on.
        assertTrue(ImeHarness.rows(ime.connect(new EditText(ime.ime))).startsWith("Q W E"));
        LatinIMESettings settings = Robolectric.buildActivity(LatinIMESettings.class).setup().get();
        tap(screen(settings, "preference_screen_key_behavior"), "check_box_key_behavior_auto_cap");
        // The default passed is `true`, so reading `false` proves the tap wrote the value.
        assertFalse(Preferences.INSTANCE.getBoolean("check_box_key_behavior_auto_cap", true));
        // Besides the value, the key is recorded in the changed-by-user map as `TRUE`.
        assertEquals(Boolean.TRUE, AppPreferences.getChangedByUserMap().get("check_box_key_behavior_auto_cap"));
        // a new text starts without the automatic capital
        assertTrue(ImeHarness.rows(ime.connect(new EditText(ime.ime))).startsWith("q w e"));
    }

    @Test
    public void theSectionNamedByTheCallerOpensAndAnUnknownOneNothing() {
        // Assigned to the field so `stopKeyboard` destroys this service after the test.
        keyboard = Robolectric.buildService(LatinIME.class).create();
        Robolectric.buildActivity(LatinIMESettings.class, new Intent().putExtra("prefScreenToOpen", "no_such_screen")).setup();
        // An unknown screen key in `prefScreenToOpen` leaves no dialog shown.
        assertNull(ShadowDialog.getLatestDialog());
        LatinIMESettings settings = Robolectric.buildActivity(LatinIMESettings.class,
                new Intent().putExtra("prefScreenToOpen", "preference_screen_about")).setup().get();
        // A nested preference screen shows its entries in its own dialog, which is how the About
        // section appears open.
        Dialog about = screen(settings, "preference_screen_about").getDialog();
        assertTrue(about.isShowing());
        ListView lines = about.findViewById(android.R.id.list);
        // Position 0 of the About list is the version line.
        assertEquals("Version 1.0 (1)", ((Preference) lines.getItemAtPosition(0)).getTitle().toString());
    }

    @Test
    public void theSeventhTapOnAboutOpensAdvancedSettings() {
        LatinIMESettings settings = open();
        // Seven rounds; each touches About and closes its dialog with back so the next touch
        // reaches the main list. The check at the top of each round shows that taps one to six
        // leave the activity open.
        for (int taps = 1; taps <= 7; taps++) {
            assertFalse(settings.isFinishing());
            touch(settings, "preference_screen_about");
            screen(settings, "preference_screen_about").getDialog().onBackPressed();
        }
        // Only after the seventh tap is the full settings activity started and this one finished.
        assertEquals(FullLatinIMESettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    /** Touches the entry with this key in the settings list, at its place in the window. */
    static void touch(LatinIMESettings settings, String key) {
        ListView list = settings.getListView();
        int position = 0;
        // Walks the list positions until one holds the key; the caller must pass a key that the
        // list shows.
        while (!key.equals(((Preference) list.getItemAtPosition(position)).getKey())) {
            position++;
        }
        // Scrolls the row into view so it has a child view; the child index is its position minus
        // the first visible position.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        // Window coordinates are used because the events go to the decor view, which routes them
        // down to the list.
        row.getLocationInWindow(at);
        View window = settings.getWindow().getDecorView();
        // Down and up at the same centre point: for a row at window (0, 300) that is 720 by 96,
        // both land at (360, 348).
        ImeHarness.touch(window, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() / 2, at[1] + row.getHeight() / 2);
        ImeHarness.touch(window, MotionEvent.ACTION_UP, at[0] + row.getWidth() / 2, at[1] + row.getHeight() / 2);
        // The list performs its click only after the pressed state has shown for this long, so
        // idling any shorter would miss the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    @Test
    public void deviceVibrationDisablesTheDurationSlider() {
        LatinIMESettings settings = open();
        // The duration slider starts enabled while the device-vibration box is unchecked.
        Preference duration = settings.findPreference("pref_key_behavior_press_vibration_duration");
        assertTrue(duration.isEnabled());
        tap(screen(settings, "preference_screen_key_behavior"), "check_box_use_device_vibration_settings");
        // Checking the device-vibration box disables the slider.
        assertFalse(duration.isEnabled());
    }

    @Test
    public void visitOurWebsiteOpensItsAddress() {
        LatinIMESettings settings = open();
        tap(screen(settings, "preference_screen_about"), "visit_our_website");
        // The website entry starts a view intent whose data string is the address resource.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(settings.getString(R.string.web_addr_visit_website), intent.getDataString());
    }

    @Test
    public void clearUserModelForgetsLearnedWords() {
        LatinIMESettings settings = open();
        // Teaches the user model that "you" follows "thank", so it becomes the only next-word for
        // "thank" among up to 3 asked for.
        InputApiHolder.getApi().learnWord("you", "thank");
        assertEquals(Arrays.asList("you"), InputApiHolder.getApi().getNextWords("thank", 3));
        tap(screen(settings, "preference_screen_word_suggestion"), "clear_user_model");
        // After clearing, the user model has no next word for "thank", its file is gone, and a
        // toast confirms the erase.
        assertTrue(InputApiHolder.getApi().getNextWords("thank", 3).isEmpty());
        assertFalse(InputApiHolder.getApi().getUserModelFile().exists());
        assertEquals(settings.getString(R.string.user_model_erased_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutARunningKeyboardTheWizardTakesOver() {
        // Creating and then destroying the service leaves no keyboard running when the activity
        // starts.
        Robolectric.buildService(LatinIME.class).create().destroy();
        // Only `create()` is driven, because the hand-over to the wizard already happens there.
        LatinIMESettings settings = Robolectric.buildActivity(LatinIMESettings.class).create().get();
        assertEquals(ActInstallManager.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
