package com.melbenex.mobi;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.theme.Config;
import com.melbenex.mobi.utils.SystemUtils;
import com.melbenex.mobi.utils.ThemeSwitcher;
import com.melbenex.mobi.views.KeyboardMenuView;
import com.melbenex.mobi.views.ViewCandidatesNew;
import com.melrizo.textinput.CoordPair;
import com.melrizo.textinput.Language;
import com.melrizo.textinput.TextInputAPI;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The input-method service. It shows the keyboard for the editor's input type and commits what
 * the keys type into the editor, with the suggestion strip above it in text fields; it is the
 * keyboard view's action listener. Key codes are those of res/values/keyboard.xml.
 */
public class LatinIME extends InputMethodService implements LatinKeyboardBaseView.OnKeyboardActionListener {

    private static final int KEY_SHIFT = -1;
    private static final int KEY_SYMBOL = -2;
    private static final int KEY_DELETE = -5;
    private static final int KEY_NEXT_LANGUAGE = -104;
    private static final int KEY_PREVIOUS_LANGUAGE = -105;
    private static final int KEY_CAPS_LOCK = -115;
    private static final int KEY_SPACE = 32;
    private static final int KEY_RETURN = 10;
    private static final int KEY_SMILEYS = -106;

    /**
     * privateImeOptions of the tutorial screen's field (layout lo_act_tutorial).
     */
    private static final String TUTORIAL_FIELD = "com.melbenex.mobi.tutorial";

    private static LatinIME instance;
    private static final KeyboardSettings keyboardSettings = new KeyboardSettings();

    /**
     * Runs work later on the main thread, such as setting the input view.
     */
    final Handler delayHandler = new Handler(Looper.getMainLooper());
    private LanguageManager languageManager;
    private ShiftState shiftState = ShiftState.OFF;
    private int inputAction;
    private KeyboardTutorial tutorial;
    private ViewCandidatesNew candidateView;
    private NativeAdHelper nativeAd;
    /**
     * The field takes suggestions, auto-correction and auto-capitalisation (a text field).
     */
    private boolean predicting;
    /**
     * Auto-capitalisation turned the shift on; a tap on shift turns it off.
     */
    private boolean autoShifted;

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
        KeyboardSwitcher.getInstance().setLanguageManager(languageManager);
        languageManager.applyCurrentLocale();
        KeyboardSwitcher.getInstance().reloadKeyboard();
        return KeyboardSwitcher.getInstance().getKeyboardRootView();
    }

    /**
     * The suggestion strip; a tapped suggestion comes back through pickSuggestion.
     */
    @Override
    public View onCreateCandidatesView() {
        candidateView = new ViewCandidatesNew(this);
        candidateView.setService(this);
        return candidateView;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        inputAction = actionFor(attribute.inputType);
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        ThemeSwitcher.reloadThemeIfChanged(this);
        // an expired theme is not kept: the default brand theme comes back
        if (ThemeSwitcher.isCurrentThemeExpired() || ThemeSwitcher.isThemeExpired(this)) {
            ThemeSwitcher.reloadActiveTheme();
        }
        KeyboardSwitcher.getInstance().refreshKeyboards(reloadLanguages());
        SwipePointerTracker.refreshSwipeSetting(KeyboardSwitcher.getInstance().isSwipeSupported());
        startKeyboard(attribute);
        refreshBrandView();
        refreshCandidates();
        if (TUTORIAL_FIELD.equals(attribute.privateImeOptions)) {
            getKeyboardView().post(this::startTutorial);
        }
    }

    /**
     * A tutorial still running and the emoji popup end with the keyboard.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        if (tutorial != null) {
            tutorial.cancel();
            tutorial = null;
        }
        EmojiconController.getInstance().dismiss();
        super.onFinishInputView(finishingInput);
    }

    /**
     * Starts the tutorial over the keyboard, laid out by now, unless one runs.
     */
    private void startTutorial() {
        if (tutorial == null) {
            tutorial = new KeyboardTutorial(this, getKeyboardView());
            tutorial.start();
        }
    }

    /**
     * The tutorial has ended.
     */
    public void clearTutorial() {
        tutorial = null;
    }

    public KeyboardSwitcher getKeyboardSwitcher() {
        return KeyboardSwitcher.getInstance();
    }

    private void startKeyboard(EditorInfo attribute) {
        shiftState = ShiftState.OFF;
        KeyboardSwitcher.getInstance().setInputMode(inputAction, attribute.imeOptions, false);
        predicting = KeyboardSwitcher.getInstance().isAlphabetMode() && !KeyboardSwitcher.getInstance().isEmptyMode();
        refreshCandidateVisibility();
        afterEdit();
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
            case KEY_NEXT_LANGUAGE:
            case KEY_PREVIOUS_LANGUAGE:
                switchLanguage(primaryCode == KEY_NEXT_LANGUAGE);
                break;
            case KEY_DELETE:
                sendBackspaceSymbol();
                afterEdit();
                break;
            case KEY_SHIFT:
                if (switcher.isShiftableKeyboard()) {
                    setShift(shiftState == ShiftState.OFF ? ShiftState.ON
                            : shiftState == ShiftState.ON && !autoShifted ? ShiftState.LOCKED : ShiftState.OFF);
                } else {
                    switcher.toggleSymbolsLayout();
                }
                break;
            case KEY_CAPS_LOCK:
                setShift(shiftState == ShiftState.LOCKED ? ShiftState.OFF : ShiftState.LOCKED);
                break;
            case KEY_SYMBOL:
                switcher.resetKeyboard();
                // Back on the letters, they show the shift the next letter gets.
                if (switcher.isShiftableKeyboard()) {
                    switcher.setShiftKeyState(shiftState);
                }
                break;
            case KEY_RETURN:
                sendEnter();
                afterEdit();
                break;
            case KEY_SMILEYS:
                showEmojiPopup();
                break;
            default:
                if (primaryCode > 0) {
                    String text = new String(Character.toChars(primaryCode));
                    if (predicting && !Character.isLetter(primaryCode) && primaryCode != '\'') {
                        finishWord();
                    }
                    if (!(predicting && primaryCode == KEY_SPACE && autoPunctuation())) {
                        commitText(shiftState.isOff() ? text : text.toUpperCase(keyboardSettings.getLocale()));
                    }
                    if (shiftState == ShiftState.ON) {
                        setShift(ShiftState.OFF);
                    }
                    afterEdit();
                }
                break;
        }
    }

    /**
     * Opens the emoji popup over the keyboard.
     */
    private void showEmojiPopup() {
        EmojiconController emoji = EmojiconController.getInstance();
        emoji.init(this, this);
        emoji.getPopup().showAtLocation(KeyboardSwitcher.getInstance().getKeyboardRootView(), Gravity.BOTTOM, 0, 0);
    }

    private void setShift(ShiftState state) {
        shiftState = state;
        autoShifted = false;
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
        afterEdit();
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
     * A swipe trail types the word it decodes to, after a space when it follows other text, with
     * capitals as typed keys get them; the other likely words show in the strip, where a tap puts
     * one in its place. A trail that decodes to no word types nothing.
     */
    @Override
    public void onCoordinatesRecorded(CoordPair[] coordinates) {
        List<String> words = InputApiHolder.getApi().decodeSwipe(coordinates, !isLandscape(), 4);
        if (words.isEmpty()) {
            return;
        }
        Vector<String> shown = new Vector<String>();
        for (String word : words) {
            shown.add(shiftState == ShiftState.LOCKED ? word.toUpperCase(keyboardSettings.getLocale())
                    : withCase(word, ""));
        }
        String before = textBeforeCursor(1);
        commitText((before.isEmpty() || Character.isWhitespace(before.charAt(0)) ? "" : " ") + shown.remove(0));
        if (shiftState == ShiftState.ON) {
            setShift(ShiftState.OFF);
        }
        afterEdit();
        if (candidateView != null && suggesting()) {
            candidateView.setCandidates(shown, false);
        }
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
        return SystemUtils.isLandscape();
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /**
     * The current input language.
     */
    public Language getCurrentLanguage() {
        return Language.fromString(languageManager.getCurrentLanguageTag());
    }

    /**
     * The locale the keyboards are built in; the engine takes the current language.
     */
    public void setInputLocale(Locale locale) {
        keyboardSettings.setLocale(locale);
        InputApiHolder.getApi().setCurrentLanguage(getCurrentLanguage());
    }

    /**
     * Takes the selected languages again, as the settings may have changed them; true when they
     * changed, so the keyboards are built again.
     */
    private boolean reloadLanguages() {
        if (!languageManager.reloadLanguages()) {
            return false;
        }
        languageManager.applyCurrentLocale();
        return true;
    }

    /**
     * Switches to the next or previous selected language and keeps it: the keyboards are built
     * again with it on the space bar, and suggestions and swipe follow it.
     */
    private void switchLanguage(boolean next) {
        if (next) {
            languageManager.nextLanguage();
        } else {
            languageManager.previousLanguage();
        }
        languageManager.applyCurrentLocale();
        languageManager.saveInputLanguage();
        KeyboardSwitcher.getInstance().refreshKeyboards(true);
        startKeyboard(getCurrentInputEditorInfo());
    }

    /**
     * A language's model is ready: the current language becomes the engine's.
     */
    public void onLanguageLoaded(Language language) {
        if (languageManager != null && language == getCurrentLanguage()) {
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
     * Shows the letters of the current editor again, with the shift the next letter gets; the mode
     * asked for is the letters'.
     */
    public void setKeyboardMode(int mode) {
        KeyboardSwitcher.getInstance().setInputMode(inputAction, getCurrentInputEditorInfo().imeOptions, false);
        KeyboardSwitcher.getInstance().setShiftKeyState(shiftState);
    }

    /**
     * The suggestion strip shows in fields that take suggestions while show suggestions is on.
     */
    public void refreshCandidateVisibility() {
        setCandidatesViewShown(suggesting());
        // The framework gives the area around the strip's frame the frame's visibility only as it
        // first lays out the window, before the strip is asked for; it shows when the strip does.
        if (suggesting() && candidateView != null && candidateView.getParent() != null) {
            ((View) candidateView.getParent().getParent()).setVisibility(View.VISIBLE);
        }
    }

    private boolean suggesting() {
        return predicting && keyboardSettings.isShowSuggestions();
    }

    /**
     * The strip's ad while the ad setting is on, else null: the ad is loaded once; its image
     * counts an impression as the strip asks for it, and a tap on it sends the click.
     */
    public TextTracker getTextTracker() {
        if (!Preferences.INSTANCE.getBoolean("stratappCandidateAdVisibility", false)) {
            return null;
        }
        if (nativeAd == null) {
            nativeAd = new NativeAdHelper(this);
            nativeAd.loadAd();
        }
        final NativeAdHelper ad = nativeAd;
        return new TextTracker() {
            @Override
            public String getAdImageUrl() {
                ad.sendImpression();
                return ad.getImageUrl();
            }

            @Override
            public void openAd() {
                ad.sendClick();
            }
        };
    }

    /**
     * Builds the keyboard again with the theme Config has loaded, with the current editor's keys;
     * before the input view is made there is nothing to build.
     */
    public void reloadKeyboard() {
        if (KeyboardSwitcher.getInstance().getKeyboardRootView() == null) {
            return;
        }
        KeyboardSwitcher.getInstance().reloadTheme();
        if (getCurrentInputEditorInfo() != null) {
            startKeyboard(getCurrentInputEditorInfo());
        }
    }

    /**
     * Gives the suggestion strip the theme Config has loaded again, with the ad when it shows one.
     */
    public void refreshCandidates() {
        if (candidateView != null) {
            candidateView.applyTheme();
        }
    }

    /**
     * A tapped suggestion takes the place of the word before the cursor (after a space, it is the
     * next word); with auto-spacing a space follows and the word is learned, otherwise the next
     * space or punctuation learns it. An empty slot does nothing.
     */
    public void pickSuggestion(CharSequence suggestion) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null || suggestion.length() == 0) {
            return;
        }
        String[] words = wordsBeforeCursor();
        ic.deleteSurroundingText(words[1].length(), 0);
        if (keyboardSettings.isAutoSpacing()) {
            commitText(suggestion + " ");
            InputApiHolder.getApi().learnWord(suggestion.toString(), words[0]);
        } else {
            commitText(suggestion);
        }
        if (shiftState == ShiftState.ON) {
            setShift(ShiftState.OFF);
        }
        afterEdit();
    }

    /**
     * A space or punctuation ends the word before the cursor. With auto-correction on, a word the
     * engine corrects is replaced by the correction; a partial word (one that words start with) is
     * instead completed to the top suggestion, only with auto-completion on. The word is learned.
     */
    private void finishWord() {
        String[] words = wordsBeforeCursor();
        String typed = words[1];
        if (typed.isEmpty()) {
            return;
        }
        TextInputAPI api = InputApiHolder.getApi();
        String correction = keyboardSettings.isAutoCorrect() ? api.getCorrection(typed) : null;
        List<String> top = correction == null ? null : api.getSuggestions(typed, 1);
        if (top != null && !top.isEmpty() && top.get(0).startsWith(typed.toLowerCase(Locale.ROOT))) {
            correction = keyboardSettings.isAutoComplete() ? top.get(0) : null;
        }
        if (correction != null) {
            getCurrentInputConnection().deleteSurroundingText(typed.length(), 0);
            commitText(withCase(correction, typed));
        }
        api.learnWord(correction != null ? correction : typed, words[0]);
    }

    /**
     * With auto-punctuation on, a space typed after a word and a space becomes ". "; true when it
     * did.
     */
    private boolean autoPunctuation() {
        String before = textBeforeCursor(2);
        if (!keyboardSettings.isAutoPunctuation() || before.length() < 2 || before.charAt(1) != ' '
                || !Character.isLetterOrDigit(before.charAt(0))) {
            return false;
        }
        getCurrentInputConnection().deleteSurroundingText(1, 0);
        commitText(". ");
        return true;
    }

    /**
     * After the text changed: the shift follows auto-capitalisation (on at a sentence start), and
     * the strip shows the suggestions for the word before the cursor, or after a space the next
     * words; with emoji suggestions on, the pack's emoji for the word takes the last slot.
     */
    private void afterEdit() {
        String before = textBeforeCursor(64);
        if (shiftState != ShiftState.LOCKED && getCurrentInputConnection() != null) {
            boolean capital = predicting && keyboardSettings.isAutoCap()
                    && TextUtils.getCapsMode(before, before.length(), TextUtils.CAP_MODE_SENTENCES) != 0;
            if (capital && shiftState == ShiftState.OFF) {
                setShift(ShiftState.ON);
                autoShifted = true;
            } else if (!capital && autoShifted) {
                setShift(ShiftState.OFF);
            }
        }
        if (candidateView == null || !suggesting()) {
            return;
        }
        TextInputAPI api = InputApiHolder.getApi();
        String[] words = wordsBeforeCursor();
        List<String> found = !words[1].isEmpty() ? api.getSuggestions(words[1], 3)
                : keyboardSettings.isNextWordPrediction() ? api.getNextWords(words[0], 3) : new Vector<String>();
        Vector<String> shown = new Vector<String>();
        for (String word : found) {
            shown.add(withCase(word, words[1]));
        }
        String emoji = words[1].isEmpty() || !keyboardSettings.isEmojiSuggestions() ? null : api.getEmoji(words[1]);
        if (emoji != null) {
            shown.setSize(Math.min(shown.size(), 2));
            shown.add(emoji);
        }
        candidateView.setCandidates(shown, false);
    }

    /**
     * The word before the cursor and the word before it across spaces, as {previous, current};
     * "" for none. Words are letters and apostrophes.
     */
    private String[] wordsBeforeCursor() {
        String before = textBeforeCursor(64);
        int start = wordStart(before, before.length());
        int end = start;
        while (end > 0 && before.charAt(end - 1) == ' ') {
            end--;
        }
        return new String[] {end < start ? before.substring(wordStart(before, end), end) : "", before.substring(start)};
    }

    /**
     * Up to length characters before the cursor; "" without an editor.
     */
    private String textBeforeCursor(int length) {
        InputConnection ic = getCurrentInputConnection();
        CharSequence text = ic == null ? null : ic.getTextBeforeCursor(length, 0);
        return text == null ? "" : text.toString();
    }

    private static int wordStart(String text, int end) {
        while (end > 0 && (Character.isLetter(text.charAt(end - 1)) || text.charAt(end - 1) == '\'')) {
            end--;
        }
        return end;
    }

    /**
     * The engine's lower-case word with the typed word's capitals: all of them when the typed word
     * is two or more capitals, else the first; with nothing typed, the first while shifted.
     */
    private String withCase(String word, String typed) {
        Locale locale = keyboardSettings.getLocale();
        if (typed.length() > 1 && typed.equals(typed.toUpperCase(locale))) {
            return word.toUpperCase(locale);
        }
        boolean capital = typed.isEmpty() ? shiftState != ShiftState.OFF : Character.isUpperCase(typed.charAt(0));
        return capital && !word.isEmpty() ? word.substring(0, 1).toUpperCase(locale) + word.substring(1) : word;
    }

    public void toggleKeyboardMenu() {
        KeyboardMenuView menu = KeyboardMenuView.getInstance(this, this);
        if (menu.isShowing()) {
            hideKeyboardMenu(menu);
        } else {
            menu.showAtLocation(KeyboardSwitcher.getInstance().getKeyboardRootView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void hideKeyboardMenu(KeyboardMenuView menu) {
        menu.dismiss();
    }

    /**
     * Gives the brand bar the theme's colour and registers its menu and indicator areas as the
     * bar's touch frames, placed where the areas are each time the bar is laid out.
     */
    public void refreshBrandView() {
        View root = KeyboardSwitcher.getInstance().getKeyboardRootView();
        final BrandKeyboardFrameLayoutTouch bar = root == null ? null : (BrandKeyboardFrameLayoutTouch) root.findViewById(R.id.brand_bar);
        if (bar == null) {
            return;
        }
        bar.setBackgroundColor(Config.getColor("brand_bar_background_color"));
        if (bar.getFrameMenu() == null) {
            final TouchFrame menu = new TouchFrame();
            final TouchFrame indicator = new TouchFrame();
            bar.getArrFrames().add(menu);
            bar.getArrFrames().add(indicator);
            bar.setFrameMenu(menu);
            bar.setFrameIndicator(indicator);
            View.OnLayoutChangeListener place = (v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
                bar.findViewById(R.id.brand_menu).getHitRect(menu.bounds);
                bar.findViewById(R.id.brand_indicator).getHitRect(indicator.bounds);
            };
            bar.addOnLayoutChangeListener(place);
            place.onLayoutChange(bar, 0, 0, 0, 0, 0, 0, 0, 0);
        }
    }
}
