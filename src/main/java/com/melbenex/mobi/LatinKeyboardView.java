package com.melbenex.mobi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The main keyboard view: it sets up the key preview popup and the long-press popup, whose
 * layout holds the mini keyboard.
 */
public class LatinKeyboardView extends LatinKeyboardBaseView {

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewText = new TextView(context);
        previewText.setGravity(Gravity.CENTER);
        previewTextSize = getResources().getDimensionPixelSize(R.dimen.key_preview_text_size);
        previewHeight = getResources().getDimensionPixelSize(R.dimen.key_preview_height);
        previewPopup = new PopupWindow(previewText);
        previewPopup.setTouchable(false);
        previewPopup.setBackgroundDrawable(null);
        miniKeyboardPopup = new PopupWindow(context);
        miniKeyboardPopup.setBackgroundDrawable(null);
        miniKeyboardLayoutId = R.layout.keyboard_popup;
        setPopupParent(this);
    }

    /**
     * The view shows the keyboard setKeyboard gives it; nothing else is kept.
     */
    public void setPhoneKeyboard(SpecialKeyboard keyboard) {
    }

    public void setNumberKeyboard(SpecialKeyboard keyboard) {
    }

    public void setShiftState(ShiftState state) {
        setShiftStateIfChanged(state);
    }

    public boolean isShiftedOn() {
        return isShifted();
    }

    /**
     * Shown on the screen, with every parent.
     */
    public boolean isVisible() {
        return isShown();
    }

    /**
     * Not shown, so key feedback is skipped.
     */
    public boolean isIdle() {
        return !isShown();
    }

    /**
     * Dismisses the popups and stops the timers before the view is replaced.
     */
    public void release() {
        resetState();
    }

    public void updateKeyboard(SpecialKeyboard keyboard) {
        setKeyboard(keyboard);
    }

    /**
     * Trackers that add swipe typing to the keys.
     */
    @Override
    protected Class<? extends BasePointerTracker> getPointerTrackerClass() {
        return SwipePointerTracker.class;
    }

    /**
     * A pointer on the space bar sets the keyboard's language-switch slide from where it went
     * down; on another key there is none.
     */
    @Override
    public void onKeyChanged(int keyIndex, BasePointerTracker tracker) {
        super.onKeyChanged(keyIndex, tracker);
        if (tracker != null && keyIndex != -1 && getKeyboard() instanceof SpecialKeyboard) {
            SpecialKeyboard keyboard = (SpecialKeyboard) getKeyboard();
            if (tracker.isSpaceKey(keyIndex)) {
                keyboard.slideSpaceBar(tracker.getDownX(), tracker.getLastX());
            } else {
                keyboard.clearGesture();
            }
        }
    }
}
