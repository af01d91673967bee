package com.melbenex.mobi;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.EditorInfo;

import java.util.Locale;

/**
 * A main keyboard: it labels the enter key with the editor's action and the space bar with the
 * input language, and keeps the state of a language-switch slide along the space bar.
 */
public class SpecialKeyboard extends Keyboard {

    private final int capsLockCode;
    private final int smileysCode;
    private Key enterKey;
    private Key spaceKey;
    private LanguageManager languageManager;
    private int languageSwitchGesture;
    private boolean gesturePending;

    public SpecialKeyboard(Context context, int xmlLayoutResId, int mode, float keyScale) {
        super(context, xmlLayoutResId, mode, keyScale);
        Resources res = context.getResources();
        capsLockCode = res.getInteger(R.integer.key_caps_lock);
        smileysCode = res.getInteger(R.integer.key_smileys);
        for (Key key : getKeys()) {
            if (key.codes[0] == res.getInteger(R.integer.key_return)) {
                enterKey = key;
            } else if (key.codes[0] == res.getInteger(R.integer.key_space)) {
                spaceKey = key;
            }
        }
    }

    /**
     * Sets the shift of a new keyboard: locked when capsLocked, on when only shifted.
     */
    public boolean setShifted(boolean capsLocked, boolean shifted) {
        return setShiftState(!shifted ? ShiftState.OFF : capsLocked ? ShiftState.LOCKED : ShiftState.ON);
    }

    /**
     * Takes the input languages; the space bar shows the current one.
     */
    public void setLanguage(LanguageManager languageManager, boolean altKeyboardEnabled) {
        this.languageManager = languageManager;
        activate();
    }

    /**
     * Makes the keyboard current: the space bar shows the language now in use and no slide is
     * pending.
     */
    public void activate() {
        if (spaceKey != null && languageManager != null && languageManager.getCurrentLanguageTag() != null) {
            Locale locale = new Locale(languageManager.getCurrentLanguageTag().substring(0, 2));
            spaceKey.label = LanguageManager.capitalize(locale.getDisplayLanguage(locale));
        }
        clearGesture();
        gesturePending = false;
    }

    /**
     * Labels the enter key with the editor's action, or "Enter" when it has none.
     */
    public void applyResources(Resources res, int mode, int imeOptions) {
        if (enterKey == null) {
            return;
        }
        int label = R.string.label_enter_key;
        if ((imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
            switch (imeOptions & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_GO:
                    label = R.string.label_go_key;
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    label = R.string.label_search_key;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    label = R.string.label_send_key;
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    label = R.string.label_next_key;
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    label = R.string.label_done_key;
                    break;
                case EditorInfo.IME_ACTION_PREVIOUS:
                    label = R.string.label_previous_key;
                    break;
                default:
                    break;
            }
        }
        enterKey.label = res.getString(label);
    }

    /**
     * The settings key comes with the keyboard's mode (KeyboardSwitcher's *WithSettingsKey
     * modes); nothing is kept.
     */
    public void setSettingsKeyVisible(boolean visible) {
    }

    public SpecialKeyboard withSettingsKey(boolean enabled) {
        return this;
    }

    /**
     * More than one input language: a slide along the space bar switches between them.
     */
    public boolean isLanguageSwitchEnabled() {
        return languageManager != null && languageManager.getLocaleCount() > 1;
    }

    /**
     * The key shows a full-key icon in place of a label.
     */
    public static boolean hasSpecialIcon(Key key) {
        return key.previewIcon != null && key.label == null;
    }

    /**
     * The key shows a label over a full-key icon.
     */
    public boolean isOverlay(Key key) {
        return key.previewIcon != null && key.label != null;
    }

    public boolean isCaps(Key key) {
        return key.codes[0] == capsLockCode;
    }

    public boolean isEmoji(Key key) {
        return key.codes[0] == smileysCode;
    }

    /**
     * A key that types a text, such as an emoticon.
     */
    public boolean isShortcut(Key key) {
        return key.text != null;
    }

    /**
     * 0 for none, 1 for a slide to the next language, 2 for one to the previous.
     */
    public int getLanguageSwitchGesture() {
        return languageSwitchGesture;
    }

    public boolean isGesturePending() {
        return gesturePending;
    }

    public void setGesturePending(boolean pending) {
        gesturePending = pending;
    }

    /**
     * A slide along the space bar from downX to x: farther than a third of the bar's width to the
     * right is a slide to the next language, to the left to the previous one; with one language,
     * or a shorter slide, there is none.
     */
    public void slideSpaceBar(int downX, int x) {
        int distance = x - downX;
        boolean far = spaceKey != null && Math.abs(distance) * 3 > spaceKey.width;
        languageSwitchGesture = !isLanguageSwitchEnabled() || !far ? 0 : distance > 0 ? 1 : 2;
    }

    public void clearGesture() {
        languageSwitchGesture = 0;
    }
}
