/*
 * Robolectric tests of the input-language screen, opened as it is from the settings, with the
 * rule's content server. They read the list rows as CheckBoxPreference items, tap them, and check
 * titles, summaries, retry buttons, warning dialogs, and what is saved in Preferences or
 * LanguageDatabase. The helpers look rows up by title and build each row's view fresh from the
 * adapter, so they read the current state. One test checks the flag bits that decide whether a
 * pack may download, and another checks default-pack loading while the holder has no engine.
 */
package com.melbenex.mobi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenex.mobi.activities.preferences.InputLanguageSelection;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.dictionary.DictionaryStatus;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.language.LanguageUtils;
import com.melbenex.mobi.views.LanguagePreference;
import com.melrizo.textinput.Language;
import com.melrizo.textinput.TextInputAPI;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The input-language screen with the content server stand-in: the list, checking and unchecking
 * languages with their pack downloads, and the selection the keyboard then switches between.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionTest {

    @Rule
    public final ContentServerRule content = new ContentServerRule();

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    private ActivityController<InputLanguageSelection> screen;
    private ListView list;

    @After
    public void leave() {
        // Tears down any screen still open. A test that destroys the screen itself sets screen to
        // null so it is not destroyed twice.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void theListNamesEachLanguageInItsOwnWordsWithEnglishCheckedOnAFreshInstall() throws Exception {
        open();
        // The list was asked for with the body of GetLanguagesParameters and the engine's format.
        JSONObject request = new JSONObject(content.server.getPosted("languages"));
        assertEquals(TextInputAPI.getLanguagePackFormat(), request.getString("format"));
        assertEquals(2, request.getInt("api_version"));
        assertEquals(LanguageUtils.isTest, request.getInt("isTest"));
        assertEquals("android", request.getString("os"));
        // A fresh install has English alone checked.
        assertEquals("[English]", checked().toString());
        // position throws when a title is missing, so this loop checks that each name is listed.
        for (String name : new String[] {"Deutsch", "Français", "English (United Kingdom)", "Español (España)"}) {
            position(name);
        }
        assertEquals("Installed", summary("English"));
        // A language with no pack shows an empty summary.
        assertEquals("", summary("Deutsch"));
    }

    @Test
    public void checkingALanguageDownloadsItsPackWithinOneToThreeLanguages() throws Exception {
        open();
        // the download waits behind a task, so the row can be seen while it runs
        CountDownLatch hold = new CountDownLatch(1);
        // The blocking task sits on the app's executor ahead of the download and holds it for up
        // to ten seconds, until countDown.
        app.getExecutor().submit(() -> hold.await(10, TimeUnit.SECONDS));
        tap("Deutsch");
        assertEquals("Downloading…", summary("Deutsch"));
        hold.countDown();
        content.settle();
        // Once the download has run, the row shows Installed and the engine has validated German.
        assertEquals("Installed", summary("Deutsch"));
        assertTrue(InputApiHolder.getApi().isLanguageValidated(Language.GERMAN));

        // English, Deutsch and Français now make three, so Italiano would be a fourth and brings
        // up the warning.
        tap("Français");
        tap("Italiano");
        assertEquals("At most three languages can be selected.", warning());
        // Unchecking Français and then Deutsch leaves English only, and unchecking English too is
        // refused.
        tap("Français");
        tap("Deutsch");
        tap("English");
        assertEquals("At least one language must stay selected.", warning());
        assertEquals("[English]", checked().toString());
    }

    @Test
    public void leavingTheScreenStoresTheSelection() throws Exception {
        open();
        tap("Deutsch");
        content.settle();
        screen.pause().stop().destroy();
        screen = null;
        // Each code is followed by a comma; after Deutsch is checked, the saved value holds de and
        // then en.
        assertEquals("de,en,", Preferences.INSTANCE.getString("selected_languages", null));
    }

    @Test
    public void aPackTheServerFailsToGiveCanBeRetried() throws Exception {
        open();
        // Pointing the server URL at the offline path makes the pack request fail.
        Preferences.INSTANCE.edit().putString("content_server_url", content.server.getUrl() + "offline/");
        tap("Deutsch");
        content.settle();
        assertEquals("Download failed", summary("Deutsch"));
        Button retry = (Button) row("Deutsch").findViewById(R.id.btn_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Restoring the URL lets the retry succeed, after which the retry button hides.
        Preferences.INSTANCE.edit().putString("content_server_url", content.server.getUrl());
        retry.performClick();
        content.settle();
        assertEquals("Installed", summary("Deutsch"));
        assertEquals(View.GONE, row("Deutsch").findViewById(R.id.btn_retry).getVisibility());
    }

    @Test
    public void aSavedSelectionReplacesEnglishAndABrokenPackOffersNoRetry() throws Exception {
        Preferences.INSTANCE.edit().putString("selected_languages", "de,");
        // Flags 21 set bits 1, 4 and 16, and the row is marked failed before the screen opens.
        LanguageDatabase.getInstance().insertLanguage("de", 21, "German", "Deutsch", 0, 0, "");
        LanguageDatabase.getInstance().setStatus("de", DictionaryStatus.FAILED);
        open();
        // The saved selection is used in place of the English default.
        assertEquals("[Deutsch]", checked().toString());
        assertEquals("Download failed", summary("Deutsch"));
        assertEquals(View.GONE, row("Deutsch").findViewById(R.id.btn_retry).getVisibility());
        // a language whose flags allow no download is only checked
        tap("Italiano");
        assertEquals("", summary("Italiano"));
        assertEquals("[Deutsch, Italiano]", checked().toString());
    }

    @Test
    public void flagBitsFourAndSixteenAllowTheDownloadTwoAndEightOnlyWithAutoLoadAndAutoUpdate() {
        LanguagePreference row = new LanguagePreference(app);
        String[] codes = {"fr", "de", "it", "nl", "sv"};
        for (int i = 0; i < codes.length; i++) {
            // 1 << i gives the five codes the flags 1, 2, 4, 8 and 16, in order.
            LanguageDatabase.getInstance().insertLanguage(codes[i], 1 << i, "", "", 0, 0, "");
        }
        Supplier<String> allowed = () -> Arrays.stream(codes).filter(row::isLanguageEnabled).collect(Collectors.toList()).toString();
        try {
            // By default only it (4) and sv (16) may download. autoLoad adds de (2), autoUpdate
            // adds nl (8), and fr (1) never may.
            assertEquals("[it, sv]", allowed.get());
            LanguageUtils.autoLoad = true;
            assertEquals("[de, it, sv]", allowed.get());
            LanguageUtils.autoLoad = false;
            LanguageUtils.autoUpdate = true;
            assertEquals("[it, nl, sv]", allowed.get());
        } finally {
            // The static switch is shared by all tests, so it is reset here even when an assertion
            // fails.
            LanguageUtils.autoUpdate = false;
        }
    }

    @Test
    public void theBundledPackCompletesWhileNoEngineIsHeld() throws Exception {
        // Connecting a harness brings up the engine that the holder keeps.
        new ImeHarness().connect(new EditText(app));
        TextInputAPI api = InputApiHolder.getApi();
        // With the holder emptied, loadDefaultPack must return without throwing, and the engine is
        // put back whatever happens.
        InputApiHolder.set(null);
        try {
            LanguageUtils.loadDefaultPack();
        } finally {
            InputApiHolder.set(api);
        }
    }

    /** Opens the screen as the settings do, and waits for the content server's language list. */
    private void open() throws Exception {
        // setup runs create, start and resume, and the fromSettings extra marks the screen as
        // opened from the settings.
        screen = Robolectric.buildActivity(InputLanguageSelection.class, new Intent().putExtra("fromSettings", true)).setup();
        list = screen.get().getListView();
        content.settle();
    }

    private int position(String name) {
        // A linear search by title. A missing title fails the test with that name.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((CheckBoxPreference) adapter.getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("No row " + name);
    }

    /** The row as it shows when scrolled to. */
    private View row(String name) {
        // A null convert view makes the adapter build a new view that reflects the current state.
        return list.getAdapter().getView(position(name), null, list);
    }

    private void tap(String name) {
        int i = position(name);
        list.performItemClick(row(name), i, list.getAdapter().getItemId(i));
        // Idling the main looper runs the work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String summary(String name) {
        return ((TextView) row(name).findViewById(android.R.id.summary)).getText().toString();
    }

    /**
     * Returns the titles of checked rows in list order.
     */
    private List<String> checked() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckBoxPreference row = (CheckBoxPreference) list.getAdapter().getItem(i);
            if (row.isChecked()) {
                names.add(row.getTitle().toString());
            }
        }
        return names;
    }

    private static String warning() {
        // Returns the message of the most recent alert dialog, where the screen reports its
        // selection limits.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
