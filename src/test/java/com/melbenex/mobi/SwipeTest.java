package com.melbenex.mobi;

import android.view.MotionEvent;
import android.widget.EditText;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.swipe.SwipeGestureHandler;
import com.melbenex.mobi.utils.PackExtractor;
import com.melbenex.mobi.utils.ProgressListener;
import com.melbenex.mobi.utils.SystemUtils;
import com.melrizo.textinput.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * Swipe typing and the space-bar slide between input languages, as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    private final EditText field = new EditText(app);
    private ImeHarness keyboard;
    private LatinKeyboardView view;

    private void connect() throws Exception {
        keyboard = new ImeHarness();
        view = keyboard.connect(field);
    }

    @Test
    public void aTrailThroughTheLettersTypesTheWordAndTheStripOffersOthers() throws Exception {
        connect();
        // a tap on shift takes the automatic capital back; the first touch builds the layout
        ImeHarness.tap(view, "Shift");
        ImeHarness.waitForSwipeLayout();
        ImeHarness.slide(view, ImeHarness.centres(view, "h", "e", "l", "o"));
        assertEquals("hello", field.getText().toString());
        assertEquals("grep | help | ", keyboard.strip());

        // the next word follows a space, with the shift's capital; one from the strip replaces it
        ImeHarness.tap(view, "Shift");
        ImeHarness.slide(view, ImeHarness.centres(view, "t", "h", "e"));
        assertEquals("hello The", field.getText().toString());
        assertEquals("Three | There | Tree", keyboard.strip());
        keyboard.pick(1);
        assertEquals("hello There ", field.getText().toString());

        // with swipe off a trail is no word: the key it ends on is typed
        Preferences.INSTANCE.edit().putBoolean("enableSwipeInputByUser", false);
        view = keyboard.connect(field);
        ImeHarness.slide(view, ImeHarness.centres(view, "h", "e", "l", "o"));
        assertEquals("hello There o", field.getText().toString());
    }

    @Test
    public void aSlideAlongTheSpaceBarSwitchesTheLanguageAndKeepsIt() throws Exception {
        LanguageDatabase.getInstance().insertLanguage("de", 21, "German", "Deutsch", 0, 0, "");
        installGerman();
        connect();
        // with one language the slide is a press of the space bar
        ImeHarness.slideSpaceBar(view, 2);
        assertEquals(" ", field.getText().toString());

        // German selected in the settings: the keyboard takes it at the next start
        Preferences.INSTANCE.edit().putString("selected_languages", "en,de,");
        view = keyboard.connect(field);
        assertEquals("English", ImeHarness.spaceBar(view).label);
        ImeHarness.slideSpaceBar(view, 2);
        assertEquals("Deutsch", ImeHarness.spaceBar(view).label);
        assertEquals("de", Preferences.INSTANCE.getString("input_language", ""));
        assertEquals(" ", field.getText().toString());
        ImeHarness.type(view, "hal");
        assertEquals("hallen | hallo | halle", keyboard.strip());
        ImeHarness.tap(view, "Del", "Del", "Del");
        ImeHarness.waitForSwipeLayout();
        ImeHarness.slide(view, ImeHarness.centres(view, "w", "e", "l", "t"));
        assertEquals(" Welt", field.getText().toString());

        // a new keyboard keeps German; the slide the other way comes back
        connect();
        assertEquals("Deutsch", ImeHarness.spaceBar(view).label);
        ImeHarness.slideSpaceBar(view, -2);
        assertEquals("English", ImeHarness.spaceBar(view).label);
        assertEquals("en", Preferences.INSTANCE.getString("input_language", ""));
        ImeHarness.type(view, " hel");
        assertEquals("helper | help | held", keyboard.strip());
    }

    @Test
    public void aTrailOnNoWordTypesNothingAndAShortSlideIsATap() throws Exception {
        connect();
        ImeHarness.tap(view, "Shift");
        ImeHarness.waitForSwipeLayout();
        // a trail whose ends lie on no word's first and last letters types nothing
        ImeHarness.slide(view, ImeHarness.centres(view, "o", "l", "e", "h"));
        assertEquals("", field.getText().toString());
        int[] h = ImeHarness.centres(view, "h");
        ImeHarness.slide(view, h[0], h[1], h[0] + 10, h[1] - 5);
        assertEquals("h", field.getText().toString());
    }

    @Test
    public void aGestureKeepsEachMovesOwnPoint() throws Exception {
        connect();
        ImeHarness.tap(view, "Shift");
        ImeHarness.waitForSwipeLayout();
        SwipeGestureHandler gesture = new SwipeGestureHandler();
        gesture.setEnabled(true);
        gesture.setCallback(view);
        gesture.onGestureDown(0, 0, 0);
        MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 0, 0);
        gesture.onTouchMove(100, 0, 10, move);
        assertEquals(2, gesture.getRecognizer().getPointCount());
    }

    @Test
    public void aSwipeThatCannotRunShowsWhy() throws Exception {
        Preferences.INSTANCE.edit().putString("selected_languages", "fr,de").putString("input_language", "fr");
        connect();
        ImeHarness.slide(view, ImeHarness.centres(view, "h", "e", "l", "o"));
        assertEquals("Swipe typing is not available for this language.", ShadowToast.getTextOfLatestToast());
        // German swipes, but its pack is not on the device yet
        LanguageDatabase.getInstance().insertLanguage("de", 21, "German", "Deutsch", 0, 0, "");
        ImeHarness.slideSpaceBar(view, 2);
        ImeHarness.slide(view, ImeHarness.centres(view, "h", "e", "l", "o"));
        assertEquals("The language is still downloading.", ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
    }

    /** Extracts the German pack into the packs folder and validates it, as a download does. */
    private void installGerman() {
        PackExtractor.extract(getClass().getResourceAsStream("/langpacks/de.pkg"), SystemUtils.getLanguagePacksPath(app), 0, 0, 0,
                new ProgressListener() {
                    public void onProgress(int progress) { }
                    public void onComplete() { }
                    public void onError(Exception e) { throw new AssertionError(e); }
                });
        InputApiHolder.getApi().validateLanguagePack(Language.GERMAN, null);
    }
}
