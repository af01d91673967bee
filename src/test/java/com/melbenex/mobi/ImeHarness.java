package com.melbenex.mobi;

import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;

import com.melbenex.mobi.core.InputApiHolder;
import com.melrizo.textinput.TextInputAPI;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives LatinIME as the system does: the service is created, given its window token, an editor
 * through its InputMethod interface, and shown; keys are touched at their centres.
 */
class ImeHarness {

    final LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
    private final InputMethod inputMethod = (InputMethod) ime.onCreateInputMethodInterface();

    ImeHarness() throws Exception {
        // InputMethod.attachToken first attaches a window context to a display area, which
        // Robolectric has not got; its second step, the token on the input window, is done here.
        Field window = InputMethodService.class.getDeclaredField("mWindow");
        window.setAccessible(true);
        Method setToken = window.getType().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(window.get(ime), new Binder());
        // The system's service inflates its views with the service as their context; Robolectric's
        // service shares the application's base context, so its inflater is given the service.
        Field inflater = InputMethodService.class.getDeclaredField("mInflater");
        inflater.setAccessible(true);
        inflater.set(ime, ((LayoutInflater) inflater.get(ime)).cloneInContext(ime));
    }

    /**
     * A button of the suggestion strip, 0 to 2 from the left.
     */
    Button slot(int i) {
        int[] ids = {R.id.btnCandidate1, R.id.btnCandidate2, R.id.btnCandidate3};
        return (Button) ime.getWindow().findViewById(ids[i]);
    }

    /**
     * Touches a button of the suggestion strip, 0 to 2 from the left, where the input window
     * shows it, as a finger does.
     */
    void pick(int i) {
        int[] at = new int[2];
        slot(i).getLocationInWindow(at);
        View window = ime.getWindow().getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, at[0] + slot(i).getWidth() / 2, at[1] + slot(i).getHeight() / 2);
        touch(window, MotionEvent.ACTION_UP, at[0] + slot(i).getWidth() / 2, at[1] + slot(i).getHeight() / 2);
    }

    /**
     * The strip's three words, left to right.
     */
    String strip() {
        return slot(0).getText() + " | " + slot(1).getText() + " | " + slot(2).getText();
    }

    /**
     * Starts input in the field and shows the keyboard, as the system does when it gets focus.
     */
    LatinKeyboardView connect(EditText field) {
        EditorInfo info = new EditorInfo();
        inputMethod.startInput(field.onCreateInputConnection(info), info);
        inputMethod.showSoftInputWithToken(0, null, new Binder(), null);
        idle();
        return ime.getKeyboardView();
    }

    /**
     * The key labels as shown, a line per row.
     */
    static String rows(LatinKeyboardBaseView view) {
        StringBuilder rows = new StringBuilder();
        int y = 0;
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            rows.append(key.y != y ? "\n" : rows.length() > 0 ? " " : "").append(key.getLabel());
            y = key.y;
        }
        return rows.toString();
    }

    static Keyboard.Key key(LatinKeyboardBaseView view, String label) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (label.equals(key.getLabel())) {
                return key;
            }
        }
        throw new AssertionError("No key " + label + " in\n" + rows(view));
    }

    /**
     * Touches each key by its label; " " is the space bar.
     */
    static void tap(LatinKeyboardView view, String... labels) {
        for (String label : labels) {
            Keyboard.Key key = label.equals(" ") ? spaceBar(view) : key(view, label);
            touch(view, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2);
            touch(view, MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2);
        }
    }

    /**
     * Types the text a letter at a time, with the shift key before a capital, and before a small
     * letter that auto-capitalisation would make a capital.
     */
    static void type(LatinKeyboardView view, String text) {
        for (char c : text.toCharArray()) {
            if (Character.isLetter(c) && Character.isUpperCase(c) != view.isShifted()) {
                tap(view, "Shift");
            }
            tap(view, String.valueOf(c));
        }
    }

    /**
     * Holds the key until its mini keyboard opens, then slides to the mini key and lets go.
     */
    static void longPress(LatinKeyboardView view, String label, String miniLabel) {
        Keyboard.Key key = key(view, label);
        touch(view, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LatinIME.getKeyboardSettings().getLongPressTimeout() + 100));
        Keyboard.Key mini = key(view.miniKeyboardView, miniLabel);
        int x = mini.x + mini.width / 2 + view.popupOffsetX;
        int y = mini.y + mini.height / 2 + view.popupOffsetY;
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Slides one finger through the points (x, y pairs): down at the first, moves every eighth of
     * the way to each next one, up at the last.
     */
    static void slide(LatinKeyboardView view, int... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            for (int step = 1; step <= 8; step++) {
                touch(view, MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * step / 8,
                        xy[i - 1] + (xy[i + 1] - xy[i - 1]) * step / 8);
            }
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * The keys' centres as x, y pairs, for slide; letters are found in the case the keys show.
     */
    static int[] centres(LatinKeyboardView view, String... labels) {
        int[] xy = new int[labels.length * 2];
        for (int i = 0; i < labels.length; i++) {
            Keyboard.Key key = key(view, view.isShifted() ? labels[i].toUpperCase() : labels[i]);
            xy[2 * i] = key.x + key.width / 2;
            xy[2 * i + 1] = key.y + key.height / 2;
        }
        return xy;
    }

    /**
     * Slides from the middle of the space bar by a fifth of its width for each step (minus: left).
     */
    static void slideSpaceBar(LatinKeyboardView view, int fifths) {
        Keyboard.Key space = spaceBar(view);
        int x = space.x + space.width / 2;
        int y = space.y + space.height / 2;
        slide(view, x, y, x + space.width * fifths / 5, y);
    }

    /**
     * Waits for the engine's background build of the current language's portrait swipe layout,
     * which the first touch of a key starts.
     */
    static void waitForSwipeLayout() throws InterruptedException {
        TextInputAPI api = InputApiHolder.getApi();
        for (int i = 0; i < 500 && api.getSwipeState(true) != TextInputAPI.SwipeLayoutState.AVAILABLE; i++) {
            Thread.sleep(10);
        }
        assertEquals(TextInputAPI.SwipeLayoutState.AVAILABLE, api.getSwipeState(true));
    }

    static Keyboard.Key spaceBar(LatinKeyboardView view) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == ' ') {
                return key;
            }
        }
        throw new AssertionError("No space bar");
    }

    /**
     * Makes the keyboard's window visible, as the window manager does once it is shown.
     */
    static void visible(View view) {
        view.getViewRootImpl().dispatchAppVisibility(true);
        idle();
    }

    /**
     * Clicks the view showing this text inside content.
     */
    static void click(View content, String text) {
        ArrayList<View> found = new ArrayList<>();
        content.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /**
     * Taps the middle of the area with this id on the brand bar.
     */
    static void tapOn(View bar, int area) {
        View child = bar.findViewById(area);
        int x = (child.getLeft() + child.getRight()) / 2;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2);
    }

    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
