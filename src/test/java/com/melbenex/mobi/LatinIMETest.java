/*
 * Tests the input method as a user meets it, through ImeHarness. Each test connects an EditText,
 * gets the keyboard view, and touches keys by their labels. It then checks the field text, the key
 * rows shown, or the keyboard's mode. `setUp` turns auto capitalisation and auto correction off in
 * Preferences before the harness starts, so letters reach the field exactly as touched. `fingers`
 * builds multi-pointer events by hand for the two-finger case, and `show` and `firstRow` connect a
 * fresh field with a given input type.
 */
package com.melbenex.mobi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melbenex.mobi.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keyboard as a user meets it: touches on the keyboard view type into the focused field.
 */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {

    /**
     * Application context that every test field is built on.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A new harness for each test, made in `setUp`.
     */
    private ImeHarness keyboard;

    @Before
    public void setUp() throws Exception {
        // These are the keys alone: no capital at a sentence start, no correction.
        Preferences.INSTANCE.edit().putBoolean("check_box_key_behavior_auto_cap", false)
                .putBoolean("check_box_key_behavior_auto_correction", false);
        // Made after the preferences are written, so the keyboard starts with both corrections
        // off.
        keyboard = new ImeHarness();
    }

    @Test
    public void touchesTypeIntoTheField() {
        EditText field = new EditText(app);
        field.setSingleLine();
        field.setImeOptions(EditorInfo.IME_ACTION_GO);
        // A one-element array, so the lambda can record the editor action id the field receives.
        final int[] action = { 0 };
        field.setOnEditorActionListener((v, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        // Connecting hands the field to the input method and returns the keyboard view shown for
        // it.
        LatinKeyboardView view = keyboard.connect(field);

        ImeHarness.type(view, "Hello world");
        assertEquals("Hello world", field.getText().toString());
        // "Del" removes one character: "Hello world" becomes "Hello worl".
        ImeHarness.tap(view, "Del");
        assertEquals("Hello worl", field.getText().toString());

        // "123" switches to the symbol layout, whose first row is the digits.
        ImeHarness.tap(view, "123");
        assertTrue(ImeHarness.rows(view), ImeHarness.rows(view).startsWith("1 2 3 4 5 6 7 8 9 0\n@ #"));
        // "?" and "1" come from the symbol layout, and "ABC" returns to the letters before "é" is
        // long-pressed from "e".
        ImeHarness.tap(view, "?", "1", "ABC");
        ImeHarness.longPress(view, "e", "é");
        assertEquals("Hello worl?1é", field.getText().toString());

        // On a single-line field with IME_ACTION_GO, the action key is labelled "Go". It sends
        // that action to the listener and leaves the text as it was.
        ImeHarness.tap(view, "Go");
        assertEquals(EditorInfo.IME_ACTION_GO, action[0]);
        assertEquals("Hello worl?1é", field.getText().toString());
    }

    @Test
    public void theInputTypeChoosesTheLayout() {
        // Each call connects a new field of that type; the first row is lower case because auto
        // capitalisation is off.
        assertEquals("q w e r t y u i o p", firstRow(InputType.TYPE_CLASS_TEXT));
        String email = ImeHarness.rows(show(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        assertTrue(email, email.endsWith("123 , @ English . Done"));
        // The number and phone fields are checked by the keyboard's mode value, the others by the
        // key rows.
        assertEquals(128, show(InputType.TYPE_CLASS_NUMBER).getKeyboard().getMode());
        assertEquals("1 2 3 -", firstRow(InputType.TYPE_CLASS_NUMBER));
        assertEquals(4, show(InputType.TYPE_CLASS_PHONE).getKeyboard().getMode());
        assertEquals("1 2 3 /", firstRow(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE));
        // A number password field gets a first row with no "-" key, unlike a plain number field.
        assertEquals("1 2 3", firstRow(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD));
    }

    @Test
    public void shiftCapitalizesOneLetterAndTwiceLocksCaps() {
        EditText field = new EditText(app);
        LatinKeyboardView view = keyboard.connect(field);

        ImeHarness.tap(view, "Shift");
        assertTrue(ImeHarness.rows(view), ImeHarness.rows(view).startsWith("Q W E"));
        // One Shift capitalises only "A", so "b" is lower. Two Shifts lock caps for "C" and "D".
        // One more unlocks, so "e" is lower: the result is "AbCDe".
        ImeHarness.tap(view, "A", "b", "Shift", "Shift", "C", "D", "Shift", "e");
        assertEquals("AbCDe", field.getText().toString());
        assertTrue(ImeHarness.rows(view).startsWith("q w e"));
        // The shift outlasts a trip to the symbols and back, and the keys show it.
        ImeHarness.tap(view, "Shift", "123", "ABC");
        assertTrue(ImeHarness.rows(view), ImeHarness.rows(view).startsWith("Q W E"));
        ImeHarness.tap(view, "F");
        assertEquals("AbCDeF", field.getText().toString());
    }

    @Test
    public void deleteOnEmptyTextDoesNothing() {
        EditText field = new EditText(app);
        LatinKeyboardView view = keyboard.connect(field);

        // The first Del hits empty text. "a" is typed and deleted, the next Del is on empty text
        // again, and only "b" remains.
        ImeHarness.tap(view, "Del", "a", "Del", "Del", "b");
        assertEquals("b", field.getText().toString());
    }

    @Test
    public void aSecondFingerSlidingOnAfterTheFirstLiftsTypesWhereItLiftsAndLeavesNoKeyPressed() {
        // Distinct multitouch is turned on so the view follows each pointer by itself. Swipe input
        // is off so the sliding finger is not read as a swipe trail.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
        Preferences.INSTANCE.edit().putBoolean("enableSwipeInputByUser", false);
        EditText field = new EditText(app);
        LatinKeyboardView view = keyboard.connect(field);
        // Keys are looked up by label so the events can hit their centres.
        Keyboard.Key a = ImeHarness.key(view, "a"), l = ImeHarness.key(view, "l"), k = ImeHarness.key(view, "k");

        fingers(view, MotionEvent.ACTION_DOWN, a);
        // `1 << ACTION_POINTER_INDEX_SHIFT` puts index 1 into the action, so the pointer going
        // down is the second in the event, on "l".
        fingers(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a, l);
        // With no index bits, the pointer going up is index 0, the first finger on "a", which
        // types "a".
        fingers(view, MotionEvent.ACTION_POINTER_UP, a, l);
        // the second finger, pointer 1, is now alone in the event
        fingers(view, MotionEvent.ACTION_MOVE, null, k);
        // The second finger lifts over "k", not where it went down on "l", so the field ends as
        // "ak". An empty drawable state on "k" shows no key is left pressed.
        fingers(view, MotionEvent.ACTION_UP, null, k);
        assertEquals("ak", field.getText().toString());
        assertEquals(0, k.getDrawableState().length);
    }

    /** One event with a pointer on the centre of each key given; pointer i is the i-th, null skips it. */
    private static void fingers(View view, int action, Keyboard.Key... keys) {
        ArrayList<MotionEvent.PointerProperties> ids = new ArrayList<>();
        ArrayList<MotionEvent.PointerCoords> at = new ArrayList<>();
        // Each pointer's id is its place in `keys`. A null skips that id but leaves no gap in the
        // arrays, so `(null, k)` makes a one-pointer event whose pointer has id 1.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null) {
                MotionEvent.PointerProperties id = new MotionEvent.PointerProperties();
                id.id = i;
                ids.add(id);
                MotionEvent.PointerCoords xy = new MotionEvent.PointerCoords();
                // The key's centre: a key at x 100 with width 60 gives x 130.
                xy.x = keys[i].x + keys[i].width / 2;
                xy.y = keys[i].y + keys[i].height / 2;
                at.add(xy);
            }
        }
        long now = SystemClock.uptimeMillis();
        // The pointer count is the number of non-null keys. Meta state, button state, device, edge
        // flags, source and flags are 0, and precision is 1 on both axes.
        MotionEvent event = MotionEvent.obtain(now, now, action, ids.size(), ids.toArray(new MotionEvent.PointerProperties[0]),
                at.toArray(new MotionEvent.PointerCoords[0]), 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch.
        event.recycle();
        // Idling lets work the touch posted run before the caller checks the field.
        ImeHarness.idle();
    }

    /**
     * Connects a fresh field of this input type and returns the keyboard view shown for it.
     */
    private LatinKeyboardView show(int inputType) {
        EditText field = new EditText(app);
        field.setInputType(inputType);
        return keyboard.connect(field);
    }

    private String firstRow(int inputType) {
        // The rows are joined by newlines, so element 0 is the top row.
        return ImeHarness.rows(show(inputType)).split("\n")[0];
    }
}
