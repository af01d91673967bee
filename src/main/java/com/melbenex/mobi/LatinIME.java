package com.melbenex.mobi;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.views.KeyboardMenuView;
import com.melrizo.textinput.CoordPair;
import com.melrizo.textinput.Language;

import java.util.Locale;

/**
 * The input-method service. It shows the keyboard for the editor's input type and commits what
 * the keys type into the editor; it is the keyboard view's action listener. Key codes are those
 * of res/values/keyboard.xml.
 */
public class LatinIME extends InputMethodService implements LatinKeyboardBaseView.OnKeyboardActionListener {

    private static final int KEY_SHIFT = -1;
    private static final int KEY_SYMBOL = -2;
    private static final int KEY_DELETE = -5;
    private static final int KEY_CAPS_LOCK = -115;
    private static final int KEY_SPACE = 32;
    private static final int KEY_RETURN = 10;

    private static LatinIME instance;
    private static final KeyboardSettings keyboardSettings = new KeyboardSettings();

    /**
     * Runs work later on the main thread, such as setting the input view.
     */
    final Handler delayHandler = new Handler(Looper.getMainLooper());
    private LanguageManager languageManager;
    private ShiftState shiftState = ShiftState.OFF;
    private int inputAction;

    /**
     * The running service, or null.
     */
    public static LatinIME getInstance() {
        return instance;
    }

    public static KeyboardSettings getKeyboardSettings() {
        return keyboardSettings;
    }

    /**
     * Auto-correction applies to languages written in Latin letters.
     */
    public static boolean isAutoCorrectScript(String languageCode) {
        return Language.fromString(languageCode).isLatinBased();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Inflates the keyboard, with the input languages from the preferences.
     */
    @Override
    public View onCreateInputView() {
        KeyboardSwitcher.init(this);
        languageManager = new LanguageManager(this);
        KeyboardSwitcher.getInstance().setListener(languageManager);
        languageManager.applyCurrentLocale();
        KeyboardSwitcher.getInstance().reloadKeyboard();
        return KeyboardSwitcher.getInstance().getKeyboardRootView();
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        inputAction = actionFor(attribute.inputType);
        startKeyboard(attribute);
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        KeyboardSwitcher.getInstance().refreshKeyboards(false);
        startKeyboard(attribute);
    }

    private void startKeyboard(EditorInfo attribute) {
        shiftState = ShiftState.OFF;
        KeyboardSwitcher.getInstance().setInputMode(inputAction, attribute.imeOptions, false);
    }

    /**
     * KeyboardSwitcher's action for an editor's input type.
     */
    private static int actionFor(int inputType) {
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_NULL:
                return 0;
            case InputType.TYPE_CLASS_NUMBER:
                return variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD ? 1024 : 128;
            case InputType.TYPE_CLASS_PHONE:
                return 4;
            case InputType.TYPE_CLASS_DATETIME:
                return variation == InputType.TYPE_DATETIME_VARIATION_DATE ? 2048
                        : variation == InputType.TYPE_DATETIME_VARIATION_TIME ? 4096 : 512;
            case InputType.TYPE_CLASS_TEXT:
                switch (variation) {
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                        return 16;
                    case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                        return 8192;
                    case InputType.TYPE_TEXT_VARIATION_URI:
                        return 8;
                    case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                        return 32;
                    case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
                        return 64;
                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                        return 16384;
                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                        return 32768;
                    case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                        return 65536;
                    default:
                        return 1;
                }
            default:
                return 131072;
        }
    }

    /**
     * Types one key: a character (a capital while shifted), delete, shift, caps lock, the
     * symbols key or enter.
     */
    @Override
    public void onCodeInput(int primaryCode, int[] keyCodes, int x, int y) {
        KeyboardSwitcher switcher = KeyboardSwitcher.getInstance();
        switch (primaryCode) {
            case KEY_DELETE:
                sendBackspaceSymbol();
                break;
            case KEY_SHIFT:
                if (switcher.isShiftableKeyboard()) {
                    setShift(shiftState == ShiftState.OFF ? ShiftState.ON
                            : shiftState == ShiftState.ON ? ShiftState.LOCKED : ShiftState.OFF);
                } else {
                    switcher.toggleSymbolsLayout();
                }
                break;
            case KEY_CAPS_LOCK:
                setShift(shiftState == ShiftState.LOCKED ? ShiftState.OFF : ShiftState.LOCKED);
                break;
            case KEY_SYMBOL:
                switcher.resetKeyboard();
                break;
            case KEY_RETURN:
                sendEnter();
                break;
            default:
                if (primaryCode > 0) {
                    String text = new String(Character.toChars(primaryCode));
                    commitText(shiftState.isOff() ? text : text.toUpperCase(keyboardSettings.getLocale()));
                    if (shiftState == ShiftState.ON) {
                        setShift(ShiftState.OFF);
                    }
                }
                break;
        }
    }

    private void setShift(ShiftState state) {
        shiftState = state;
        KeyboardSwitcher.getInstance().setShiftKeyState(state);
    }

    /**
     * Performs the editor's action, or types a new line when it has none.
     */
    private void sendEnter() {
        EditorInfo info = getCurrentInputEditorInfo();
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        InputConnection ic = getCurrentInputConnection();
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0 && action > EditorInfo.IME_ACTION_NONE && ic != null) {
            ic.performEditorAction(action);
        } else {
            commitText("\n");
        }
    }

    @Override
    public void onTextInput(CharSequence text) {
        commitText(text);
    }

    public void commitText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
    }

    /**
     * Deletes the character before the cursor, both halves of a surrogate pair (an emoji); nothing
     * when there is none.
     */
    public void sendBackspaceSymbol() {
        InputConnection ic = getCurrentInputConnection();
        CharSequence before = ic == null ? null : ic.getTextBeforeCursor(2, 0);
        if (before == null || before.length() == 0) {
            return;
        }
        int end = before.length();
        ic.deleteSurroundingText(end == 2 && Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1, 0);
    }

    /**
     * Swipe trails are decoded with swipe typing; until then a trail types nothing.
     */
    @Override
    public void onCoordinatesRecorded(CoordPair[] coordinates) {
    }

    /**
     * Key-down feedback: vibration and the key's click.
     */
    @Override
    public void onPress(int primaryCode) {
        vibrateForKey();
        playKeySound(primaryCode == KEY_DELETE ? AudioManager.FX_KEYPRESS_DELETE
                : primaryCode == KEY_RETURN ? AudioManager.FX_KEYPRESS_RETURN
                : primaryCode == KEY_SPACE ? AudioManager.FX_KEYPRESS_SPACEBAR : AudioManager.FX_KEYPRESS_STANDARD);
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onCancel() {
    }

    public void vibrateForKey() {
        if (keyboardSettings.isDeviceVibration()) {
            getWindow().getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        } else if (keyboardSettings.isVibrateEnabled()) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(keyboardSettings.getVibrationDuration());
        }
    }

    /**
     * Plays an AudioManager key sound at the key-sound volume setting.
     */
    public void playKeySound(int effect) {
        float volume = Preferences.INSTANCE.getFloat("pref_key_behavior_sound_volume", 0.1f);
        if (volume > 0) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(effect, volume);
        }
    }

    public boolean isPopupPreviewOn() {
        return Preferences.INSTANCE.getBoolean("pref_check_box_key_behavior_popup_preview", true);
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /**
     * The current input language.
     */
    public Language getCurrentLanguage2() {
        return Language.fromString(languageManager.getCurrentLanguageTag());
    }

    /**
     * The locale the keyboards are built in.
     */
    public void setInputLocale(Locale locale) {
        keyboardSettings.setLocale(locale);
    }

    /**
     * A language's model is ready: the current language becomes the engine's.
     */
    public void onLanguageLoaded(Language language) {
        if (languageManager != null && language == getCurrentLanguage2()) {
            InputApiHolder.getApi().setCurrentLanguage(language);
        }
    }

    /**
     * The keyboard view now inflated, or null.
     */
    public LatinKeyboardView getKeyboardView() {
        View root = KeyboardSwitcher.getInstance().getKeyboardRootView();
        return root == null ? null : (LatinKeyboardView) root.findViewById(R.id.LatinkeyboardBaseViewGeneral);
    }

    /**
     * Turns the shift off, as after a shift-lock timeout.
     */
    public void resetShiftState() {
        setShift(ShiftState.OFF);
    }

    /**
     * Shows the letters of the current editor again; the mode asked for is the letters'.
     */
    public void setKeyboardMode(int mode) {
        KeyboardSwitcher.getInstance().setInputMode(inputAction, getCurrentInputEditorInfo().imeOptions, false);
    }

    /**
     * The suggestion strip comes with the suggestions; until then none is shown.
     */
    public void refreshCandidateVisibility() {
        setCandidatesViewShown(false);
    }

    public void toggleKeyboardMenu() {
        KeyboardMenuView menu = KeyboardMenuView.getInstance(this, this);
        if (menu.isShowing()) {
            hideKeyboardMenu(menu);
        } else {
            menu.setKeyboardMenuOpen(true);
            menu.showAtLocation(KeyboardSwitcher.getInstance().getKeyboardRootView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void hideKeyboardMenu(KeyboardMenuView menu) {
        menu.setKeyboardMenuOpen(false);
        menu.dismiss();
    }
}
