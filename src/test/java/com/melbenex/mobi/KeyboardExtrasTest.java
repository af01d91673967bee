/*
 * Robolectric tests that drive the keyboard through ImeHarness as a user would: each test connects
 * a fresh EditText, taps keys by their labels, and then checks the field's text, the keyboard
 * rows, or the popups and activities that result. The emoji popup is reached through
 * EmojiconController's single instance, the tutorial's tips through the application's latest popup
 * window, and the brand bar through views found in the keyboard's root view. Steps that depend on
 * time, such as tutorial tips, only show once wait has moved the main looper's clock on.
 */
package com.melbenex.mobi;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbenex.mobi.activities.ActInstallManager;
import com.melbenex.mobi.activities.ActTutorial;
import com.melbenex.mobi.activities.preferences.InputLanguageSelection;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.views.KeyboardMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.time.Duration;

import github.ankushsachdeva.emojicon.EmojiconsPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The emoji popup, the tutorial's tips, the brand bar with its keyboard menu and the strip's ad,
 * as a user meets them on the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardExtrasTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a new harness, field and view from setUp. Tests that switch fields reassign
     * view, since taps go to whichever keyboard view the latest connect returned.
     */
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
    public void emojiPopupTypesEmojiAndDeletesAWholeOne() {
        // Typing a letter first lets the test check that emojis go after it and that deleting
        // later stops at it.
        ImeHarness.tap(view, "A", "☺");
        EmojiconsPopup popup = EmojiconController.getInstance().getPopup();
        assertTrue(popup.isShowing());
        // The popup's content is a ViewGroup whose second child is the emoji grid. Item clicks at
        // positions 0 and 1 type the first two emojis.
        GridView grid = (GridView) ((ViewGroup) popup.getContentView()).getChildAt(1);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // Each emoji escape is a surrogate pair of two chars, so the text is five chars long: A
        // plus two emojis.
        assertEquals("A\uD83D\uDE00\uD83D\uDE01", field.getText().toString());
        // The popup's delete key drops both chars of the last emoji, leaving three chars rather
        // than four.
        ImeHarness.click(popup.getContentView(), "\u232B");
        assertEquals("A\uD83D\uDE00", field.getText().toString());

        // ABC hides the popup and hands input back to the letter keys, which the tap on b then
        // proves.
        ImeHarness.click(popup.getContentView(), "ABC");
        assertFalse(popup.isShowing());
        ImeHarness.tap(view, "b");
        assertEquals("A\uD83D\uDE00b", field.getText().toString());
        // The popup opens again after ABC, and backspace then deletes a letter alone.
        ImeHarness.tap(view, "☺");
        popup = EmojiconController.getInstance().getPopup();
        ImeHarness.click(popup.getContentView(), "\u232B");
        ImeHarness.click(popup.getContentView(), "ABC");
        // Only the b went; the two-char emoji before it is untouched.
        assertEquals("A\uD83D\uDE00", field.getText().toString());
    }

    @Test
    public void afterTheEmojiPopupTheKeysShowTheShiftTheNextLetterGets() {
        // Shift is pressed before the popup opens, so a pending shift must outlive the emoji typed
        // in between.
        ImeHarness.tap(view, "A", "Shift", "☺");
        EmojiconsPopup popup = EmojiconController.getInstance().getPopup();
        ((GridView) ((ViewGroup) popup.getContentView()).getChildAt(1)).performItemClick(null, 0, 0);
        ImeHarness.click(popup.getContentView(), "ABC");
        // Upper-case labels on the first row show the shift is still pending when the letters
        // return. The rows text doubles as the failure message.
        assertTrue(ImeHarness.rows(view), ImeHarness.rows(view).startsWith("Q W E"));
        ImeHarness.tap(view, "Y");
        // The single tap typed an upper-case Y without Shift being pressed again.
        assertEquals("A\uD83D\uDE00Y", field.getText().toString());
    }

    @Test
    public void theEmojiPopupClosesWithTheFieldAndABCGivesTheNextFieldsLetters() {
        ImeHarness.tap(view, "☺");
        EmojiconsPopup popup = EmojiconController.getInstance().getPopup();
        EditText email = new EditText(app);
        // An email input type gives this second field its own layout, and connecting it stands for
        // the user moving on, which must close the popup opened for the old field.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        view = keyboard.connect(email);
        assertFalse(popup.isShowing());

        ImeHarness.tap(view, "☺");
        ImeHarness.click(EmojiconController.getInstance().getPopup().getContentView(), "ABC");
        // A bottom row ending with the @ key and Done shows that ABC restored the email field's
        // layout, not the one the popup was opened from.
        assertTrue(ImeHarness.rows(view), ImeHarness.rows(view).endsWith("123 , @ English . Done"));
    }

    @Test
    public void tutorialShowsSixTipsThenGivesTheKeyboardBack() {
        EditText tutorialField = openTutorial();
        int[] tips = { R.string.tip_to_open_keyboard, R.string.tip_to_view_accents, R.string.tip_to_open_symbols,
                R.string.tip_to_close_symbols, R.string.tip_to_launch_settings, R.string.tip_to_start_typing };
        // Each pass waits 500 ms for the next tip, checks its text, then taps comma to move on.
        // Step 3 is the tip about closing symbols, so only then do the rows start with the number
        // keys.
        for (int step = 0; step < tips.length; step++) {
            wait(500);
            String tip = bubble().toString();
            // The bubble holds the tip, a newline and more text, so only its start is compared.
            assertTrue(tip, tip.startsWith(app.getString(tips[step]) + "\n"));
            assertEquals(ImeHarness.rows(view), step == 3, ImeHarness.rows(view).startsWith("1 2 3"));
            ImeHarness.tap(view, ",");
        }
        // After the sixth tap the last bubble ends with the finish text, while no tip popup is
        // showing any more.
        assertTrue(bubble().toString().endsWith(app.getString(R.string.touch_to_finish)));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // Typing after the tutorial must simply append to whatever the earlier taps left in the
        // field.
        String typed = tutorialField.getText().toString();
        ImeHarness.tap(view, "a");
        assertEquals(typed + "a", tutorialField.getText().toString());
    }

    @Test
    public void tutorialStepsComeInOrderAndATouchOnTheTipMovesOn() {
        openTutorial();
        wait(500);
        // This tap moves past the first tip.
        ImeHarness.tap(view, ",");
        // Touches before the next tip shows do not skip it.
        ImeHarness.tap(view, ",", ",");
        wait(500);
        assertTrue(bubble().toString().startsWith(app.getString(R.string.tip_to_view_accents)));
        // ACTION_DOWN at (5, 5) lands inside the tip bubble's content view.
        ImeHarness.touch(shadowOf(app).getLatestPopupWindow().getContentView(), MotionEvent.ACTION_DOWN, 5, 5);
        wait(500);
        assertTrue(bubble().toString().startsWith(app.getString(R.string.tip_to_open_symbols)));
    }

    @Test
    public void brandBarOpensTheKeyboardMenuAndTheMainScreen() {
        // The bar lives in the keyboard's window, so it is looked up from the view's root.
        View bar = view.getRootView().findViewById(R.id.brand_bar);
        KeyboardMenuView menu = KeyboardMenuView.getInstance(app, keyboard.ime);
        // A tap on the menu area toggles the menu: the first tap opens it and the second closes
        // it.
        ImeHarness.tapOn(bar, R.id.brand_menu);
        assertTrue(menu.isShowing());
        ImeHarness.tapOn(bar, R.id.brand_menu);
        assertFalse(menu.isShowing());

        ImeHarness.tapOn(bar, R.id.brand_menu);
        ImeHarness.click(menu.getContentView(), "Settings");
        assertFalse(menu.isShowing());
        // getNextStartedActivity takes the intent off the queue, so each later check sees only the
        // activity started since the previous check.
        assertEquals(LatinIMESettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ImeHarness.tapOn(bar, R.id.brand_menu);
        ImeHarness.click(menu.getContentView(), "Languages");
        assertEquals(InputLanguageSelection.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ImeHarness.tapOn(bar, R.id.brand_indicator);
        assertEquals(ActInstallManager.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyATapWithinOneAreaOfTheBrandBarActs() {
        View bar = view.getRootView().findViewById(R.id.brand_bar);
        KeyboardMenuView menu = KeyboardMenuView.getInstance(app, keyboard.ime);
        // On a display 480 pixels wide the threshold is 48. A slide of 48 pixels then counts as a
        // swipe and a slide of 47 as a tap.
        int threshold = app.getResources().getDisplayMetrics().widthPixels / 10;
        View area = bar.findViewById(R.id.brand_menu);
        // The area must be wider than the threshold plus two so both ends of each slide stay
        // inside it.
        assertTrue(area.getWidth() > threshold + 2);
        // A slide a tenth of the screen wide is a swipe, even within the area; one a pixel shorter is a tap.
        slide(bar, area.getLeft() + 1, area.getLeft() + 1 + threshold);
        assertFalse(menu.isShowing());
        slide(bar, area.getLeft() + 1, area.getLeft() + threshold);
        assertTrue(menu.isShowing());
        menu.dismiss();
        // From the menu area to the indicator, or between the two areas, nothing happens.
        slide(bar, area.getLeft() + 1, bar.findViewById(R.id.brand_indicator).getLeft() + 1);
        // Down and up both land one pixel right of the menu area, a tap outside it.
        slide(bar, area.getRight() + 1, area.getRight() + 1);
        assertFalse(menu.isShowing());
        // No menu and no started activity mean that neither the slides nor the outside tap acted.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theSettingsKeyFlagCanChangeBeforeAnyKeyboardIsInflated() throws Exception {
        // The private no-argument constructor gives a switcher that has inflated no keyboard. The
        // test passes as long as setting the flag on it throws nothing.
        Constructor<KeyboardSwitcher> fresh = KeyboardSwitcher.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        fresh.newInstance().setAltKeyboardEnabled(true);
    }

    @Test
    public void stripShowsTheAdWhileItsSettingIsOnAndATapOpensIt() {
        // Both views are looked up in the input method's window, where the candidate strip lives.
        ImageView ad = (ImageView) keyboard.ime.getWindow().findViewById(R.id.btn_startapp_ad_application_link);
        View spinner = keyboard.ime.getWindow().findViewById(R.id.AdViewGif);
        assertEquals(View.GONE, ad.getVisibility());
        Preferences.INSTANCE.edit().putBoolean("stratappCandidateAdVisibility", true);
        // The setting is read again on connect, so the field is reconnected before the ad's
        // visibility is checked.
        keyboard.connect(field);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(ad.getDrawable());

        // A click swaps the ad for the loading view and logs the click under the NativeAdDetails
        // tag.
        ad.performClick();
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(ShadowLog.getLogsForTag("NativeAdDetails").stream().anyMatch(log -> log.msg.equals("click 1")));
        // the setting off again: no ad
        Preferences.INSTANCE.edit().putBoolean("stratappCandidateAdVisibility", false);
        keyboard.connect(field);
        assertEquals(View.GONE, ad.getVisibility());
    }

    private EditText openTutorial() {
        // The tutorial is opened as it is from the settings, and the keyboard is connected to the
        // tutorial's own field so that taps land there.
        ActTutorial screen = Robolectric.buildActivity(ActTutorial.class,
                new Intent(app, ActTutorial.class).putExtra("tutorialOpenedFrom", "fromSettings")).setup().get();
        EditText tutorialField = (EditText) screen.findViewById(R.id.edtTutorial);
        view = keyboard.connect(tutorialField);
        ImeHarness.visible(view);
        return tutorialField;
    }

    /**
     * The latest popup window's content is taken to be a TextView holding the current tip.
     */
    private static CharSequence bubble() {
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText();
    }

    /**
     * Moves the main looper's clock forward and runs the tasks that come due, such as a tip shown
     * after a delay.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }


    /**
     * A down and an up at the bar's vertical middle, with no move events in between. Only the
     * horizontal distance decides between swipe and tap.
     */
    private static void slide(View bar, int fromX, int toX) {
        ImeHarness.touch(bar, MotionEvent.ACTION_DOWN, fromX, bar.getHeight() / 2);
        ImeHarness.touch(bar, MotionEvent.ACTION_UP, toX, bar.getHeight() / 2);
    }
}
