/*
 * Drives the keyboard as a user would, through a harness that connects a fresh EditText before
 * each test and returns the keyboard view used by the static type and tap helpers. Each test types
 * or taps keys, then checks one of three things: the field's text, the three-slot strip read as
 * "left | middle | right", or whether the strip is visible. Settings are switched mid-test by
 * writing preference keys. Typing that follows is expected to honour them without reconnecting.
 * The exception is the strip-visibility setting, which takes effect only after a new connect.
 */
package com.melbenex.mobi;

import android.text.InputType;
import android.widget.EditText;

import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.data.LanguageDatabase;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.SystemUtils;
import com.melrizo.textinput.Language;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The suggestion strip and the key-behaviour settings, as a user meets them in a text field.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    /**
     * Held as AppContext so the first test can run the application's onCreate again, as a restart
     * would.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    private ImeHarness keyboard;
    private EditText field;
    private LatinKeyboardView view;

    @Before
    public void setUp() throws Exception {
        keyboard = new ImeHarness();
        field = new EditText(app);
        view = keyboard.connect(field);
    }

    @Test
    public void firstStartInstallsTheBundledEnglishPack() {
        File words = new File(SystemUtils.getLanguagePacksPath(app), "en/words.txt");
        assertTrue(words.isFile());
        assertTrue(InputApiHolder.getApi().isLanguageValidated(Language.ENGLISH));
        assertEquals("en", LanguageDatabase.getInstance().getFirstLanguage());

        // a start that finds the pack gone extracts it again
        words.delete();
        // The restart must restore the pack and leave it usable: with a limit of one, "hel" yields
        // only the top-ranked "help", the same word the strip places in its middle slot.
        app.onCreate();
        assertTrue(words.isFile());
        assertEquals("[help]", InputApiHolder.getApi().getSuggestions("hel", 1).toString());
    }

    @Test
    public void typedWordShowsSuggestionsTopInTheMiddleAndATapReplacesIt() {
        ImeHarness.type(view, "hel");
        // The top suggestion takes the middle slot, with others on either side: "help" sits
        // between "helper" and "held".
        assertEquals("helper | help | held", keyboard.strip());
        // the words shown are not written to the system log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("helper")));
        // Typing "p" then deleting it returns the word to "hel", so the strip must be rebuilt from
        // the current word and match the first one exactly.
        ImeHarness.tap(view, "p", "Del");
        assertEquals("helper | help | held", keyboard.strip());

        // Slot 0 is the leftmost, "helper"; the pick replaces the whole typed word and adds a
        // space, so "hel" becomes "helper ".
        keyboard.pick(0);
        assertEquals("helper ", field.getText().toString());
    }

    @Test
    public void autoCorrectionFollowsItsSetting() {
        ImeHarness.type(view, "teh ");
        assertEquals("the ", field.getText().toString());

        // No reconnect follows, so the setting must apply to the very next word; "teh " is then
        // kept after the earlier "the ".
        Preferences.INSTANCE.edit().putBoolean("check_box_key_behavior_auto_correction", false);
        ImeHarness.type(view, "teh ");
        assertEquals("the teh ", field.getText().toString());
    }

    @Test
    public void aPartialWordIsCompletedOnlyWithAutoCompletion() {
        // Traced: at the space "hel" is completed to "help"; "qxzv" has no completion and stays as
        // typed before the comma.
        ImeHarness.type(view, "hel qxzv,");
        assertEquals("help qxzv,", field.getText().toString());

        Preferences.INSTANCE.edit().putBoolean("check_box_key_behavior_auto_completion_partial_word", false);
        // With completion off, "hel " stays as typed and is appended directly after the comma,
        // with no space added.
        ImeHarness.type(view, "hel ");
        assertEquals("help qxzv,hel ", field.getText().toString());
    }

    @Test
    public void capitalsCarryOverToSuggestionsAndCorrections() {
        // "Teh" is corrected with its initial capital kept, while "HEL" has no separator after it
        // and is left alone, with its all-capital form applied to every candidate.
        ImeHarness.type(view, "Teh HEL");
        assertEquals("The HEL", field.getText().toString());
        assertEquals("HELPER | HELP | HELD", keyboard.strip());
    }

    @Test
    public void autoCapitalisationShiftsAtSentenceStarts() {
        // Capital letters on the top row mean the keyboard starts shifted at the beginning of the
        // field.
        assertTrue(ImeHarness.rows(view).startsWith("Q W E"));
        ImeHarness.tap(view, "S", "o", ".", " ");
        assertTrue(ImeHarness.rows(view).startsWith("Q W E"));
        // one tap on shift takes the automatic capital back, rather than locking the capitals
        ImeHarness.tap(view, "Shift", "n");
        assertEquals("So. n", field.getText().toString());

        Preferences.INSTANCE.edit().putBoolean("check_box_key_behavior_auto_cap", false);
        ImeHarness.tap(view, ".", " ");
        // With auto-capitalisation off, the same ". " leaves the rows in lower case.
        assertTrue(ImeHarness.rows(view).startsWith("q w e"));
    }

    @Test
    public void autoSpacingAndAutoPunctuationFollowTheirSettings() {
        // A double space after a word becomes a full stop and one space: "so  " gives "so. ".
        ImeHarness.type(view, "so  ");
        assertEquals("so. ", field.getText().toString());

        Preferences.INSTANCE.edit().putBoolean("check_box_key_behavior_auto_punctuation", false)
                .putBoolean("check_box_key_behavior_auto_spacing", false);
        ImeHarness.type(view, "So  hel");
        keyboard.pick(1);
        // With both settings off the two spaces stay, and picking the middle slot "help" replaces
        // "hel" with no space after it.
        assertEquals("so. So  help", field.getText().toString());
    }

    @Test
    public void nextWordsComeFromWhatTheUserTyped() {
        ImeHarness.type(view, "thank ");
        // Nothing has been learned yet, so every slot is empty, and picking the empty middle slot
        // leaves the text as it was.
        assertEquals(" |  | ", keyboard.strip());
        keyboard.pick(1);
        assertEquals("thank ", field.getText().toString());

        ImeHarness.type(view, "you. Thank ");
        // "you" is offered because "thank you" was typed earlier; the pair is found even though
        // this "Thank" is capitalised.
        assertEquals(" | you | ", keyboard.strip());
        keyboard.pick(1);
        assertEquals("thank you. Thank you ", field.getText().toString());

        Preferences.INSTANCE.edit().putBoolean("enableCompletionPrediction", false);
        ImeHarness.type(view, "thank ");
        // Prediction off empties the strip even though the pair is now known.
        assertEquals(" |  | ", keyboard.strip());
    }

    @Test
    public void emojiSuggestionsAndTheStripFollowTheirSettings() {
        ImeHarness.type(view, "cat");
        // The third slot holds an emoji. Picking it replaces "cat" entirely, and since the field
        // started empty, only the emoji and a space remain.
        assertEquals("catch | cat | \uD83D\uDC31", keyboard.strip());
        keyboard.pick(2);
        assertEquals("\uD83D\uDC31 ", field.getText().toString());

        Preferences.INSTANCE.edit().putBoolean("show_emoji_suggestions", false);
        ImeHarness.type(view, "cat");
        assertEquals("catch | cat | category", keyboard.strip());

        assertTrue(stripShown());
        Preferences.INSTANCE.edit().putBoolean("show_suggestions", false);
        // The strip's visibility is fixed when the keyboard connects, so a reconnect is needed
        // before checking it.
        keyboard.connect(field);
        assertFalse(stripShown());
    }

    @Test
    public void offensiveWordsAreNotOfferedOnAFreshInstall() {
        ImeHarness.type(view, "bastard bast");
        // The strip text is passed as the failure message so a failing run shows what was offered
        // after the full word was typed once.
        assertFalse(keyboard.strip(), keyboard.strip().contains("bastard"));
    }

    @Test
    public void timeFieldsStartUnshiftedWithoutTheStrip() {
        EditText time = new EditText(app);
        time.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
        view = keyboard.connect(time);
        assertFalse(view.isShifted());
        assertFalse(stripShown());
    }

    @Test
    public void passwordFieldsGetNoStripAndNoCorrection() {
        EditText password = new EditText(app);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        view = keyboard.connect(password);
        assertFalse(stripShown());
        ImeHarness.type(view, "teh ");
        assertEquals("teh ", password.getText().toString());
    }

    private boolean stripShown() {
        // isShown is true only when the strip container and all of its ancestors are visible, so a
        // hidden parent also counts as not shown.
        return keyboard.ime.getWindow().findViewById(R.id.ll_all_candidate_buttons).isShown();
    }
}
