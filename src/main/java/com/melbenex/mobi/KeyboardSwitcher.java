/*
 * Keeps the input method's single keyboard view showing the layout that fits the current editor
 * mode, shift state and keyboard variant. A mode and options reach applyKeyboard through
 * setInputMode, setShiftState or resetKeyboard; loadKeyboardKey turns them into a KeyboardKey,
 * loadKeyboard looks that key up in a soft-referenced cache and builds the SpecialKeyboard on a
 * miss, and the result is set on the view. init must run first to bind the LatinIME and read the
 * settings-key preference, and applyKeyboard does nothing until inflateKeyboard has created the
 * view. Shift changes, width changes and theme reloads clear the cache so keyboards are rebuilt.
 */
package com.melbenex.mobi;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melbenex.mobi.score.AnalyticsLabel;
import com.melbenex.mobi.score.AnalyticsTracker;
import com.melbenex.mobi.analytics.event.AnalyticsCategory;
import com.melbenex.mobi.analytics.event.GaAction;
import com.melbenex.mobi.theme.Config;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.Logger;
import com.melbenex.mobi.prefs.Defaults;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.utils.EventParams;
import com.melbenex.mobi.views.KeyboardMenuView;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class handles the keyboard view and switches the view between the different states corresponding to
 * the various keyboard modes.
 */
public class KeyboardSwitcher implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Keyboards built so far, keyed by KeyboardKey; the soft references let the system reclaim
     * them under memory pressure, and loadKeyboard rebuilds any entry whose referent has been
     * cleared.
     */
    private final HashMap<KeyboardKey, SoftReference<SpecialKeyboard>> keyboardCache = new HashMap<KeyboardKey, SoftReference<SpecialKeyboard>>();
    /**
     * Set by init; onSharedPreferenceChanged skips tracking while it is still null.
     */
    private static AnalyticsTracker tracker;

    /**
     * Identifies one built keyboard: the XML layout, the mode id handed to SpecialKeyboard as its
     * type, the shift flags, and the scale and vibrate settings captured when the key is made.
     */
    private static class KeyboardKey {
        public final int xmlLayoutResId;
        public final int keyboardType;
        public final boolean hasVibrate;
        public final boolean isShiftAware;
        public final boolean isShifted;
        public final float keyScale;
        /**
         * Hash over layout, type and both shift flags only; equals also compares hasVibrate, and
         * keys that are equal still always get equal hashes.
         */
        private final int keyHash;

        /**
         * keyScale and hasVibrate are read from the current settings, not passed in.
         */
        public KeyboardKey(int xmlLayoutResId, int keyboardType, boolean isShiftAware, boolean isShifted) {
            this.xmlLayoutResId = xmlLayoutResId;
            this.keyboardType = keyboardType;
            this.isShiftAware = isShiftAware;
            this.isShifted = isShifted;
            // Read once at construction, so a key made before a settings change keeps the old
            // scale and vibrate values.
            this.keyScale = LatinIME.getKeyboardSettings().getKeyScale();
            this.hasVibrate = LatinIME.getKeyboardSettings().isVibrateEnabled();
            this.keyHash = Arrays.hashCode(new Object[] { xmlLayoutResId, keyboardType, isShiftAware, isShifted });
        }

        @Override
        public boolean equals(Object key) {
            // keyScale takes no part in equality, so two keys that differ only in scale find the
            // same cached keyboard until the cache is cleared.
            return (key instanceof KeyboardKey) && matchesKey((KeyboardKey) key);
        }

        /**
         * Also called directly by toggleSymbolsLayout, where a null argument (symbolsShiftKey when
         * a variant is active) gives false.
         */
        private boolean matchesKey(KeyboardKey key) {
            return (key != null) &&
                key.xmlLayoutResId == this.xmlLayoutResId &&
                key.keyboardType == this.keyboardType &&
                key.hasVibrate == this.hasVibrate &&
                key.isShiftAware == this.isShiftAware &&
                key.isShifted == this.isShifted;
        }

        @Override
        public int hashCode() {
            return keyHash;
        }
    }

    private LatinIME ime;
    private LanguageManager languageManager;
    /**
     * Root of the inflated input layout; inflateKeyboard replaces it and hands it to the service
     * as the input view.
     */
    FrameLayout keyboardFrame = null;
    private LatinKeyboardView keyboardView;
    /**
     * Set by setShiftState; a change to this or to isCapsLocked clears the cache, because
     * loadKeyboard fixes shift on a keyboard when it builds it.
     */
    private boolean isShiftActive;
    private boolean isCapsLocked;
    /**
     * Whether the last applyKeyboard asked for the symbols layout; resetKeyboard passes its
     * inverse to switch between letters and symbols.
     */
    private boolean isSymbolAllowed;
    /**
     * Key of the keyboard on the view, read by isShiftableKeyboard and toggleSymbolsLayout.
     */
    private KeyboardKey currentKey;
    /**
     * symbolsKey and symbolsShiftKey are rebuilt by init and refreshKeyboards; toggleSymbolsLayout
     * swaps between them.
     */
    private KeyboardKey symbolsKey;
    private KeyboardKey symbolsShiftKey;
    /**
     * Whether the settings key is shown; applyKeyboard and loadKeyboard pass it to every keyboard.
     */
    private boolean altKeyboardEnabled;

    /**
     * Mode values treated as numeric; for these applyKeyboard registers the keyboard as the view's
     * number keyboard, and loadKeyboardKey uses the phone-symbols layout when symbols are
     * requested.
     */
    public static boolean isNumberMode(int mode) {
    	return mode == 128
    			|| mode == 2048
    			|| mode == 512
    			|| mode == 4096
    			|| mode == 1024
    			|| mode == 4;
    }

    /**
     * Compares the argument against the raw value 2, the symbols mode ids and also the symbols and
     * phone layout resource ids, so either kind of int can be passed.
     */
    public static boolean isSymbolMode(int mode) {
    	return mode == 2
    			|| mode == modeSymbols
    			|| mode == modeSymbolsEmailWithSettingsKey
    			|| mode == modeSymbolsPassword
    			|| mode == kbdPhoneSymbols
    			|| mode == kbdPhone
    			|| mode == KeyboardSwitcher.modeSymbolsWithSettingsKey
    			|| mode == modeSymbolsUrlWithSettingsKey
    			|| mode == kbdSymbols
    			|| mode == kbdSymbolsShift;
    }

    //keyboard modes - action_auto
    public final static int modeNormal = R.id.mode_normal;
    public final static int modeUrl = R.id.mode_url;
    public final static int modeEmail = R.id.mode_email;
    public final static int modeIm = R.id.mode_im;
    public final static int modeWebentry = R.id.mode_webentry;
    public final static int modeEmoticons = R.id.mode_emoticons;

    //keyboard modes - action_settings_key
    public final static int modeNormalWithSettingsKey = R.id.mode_normal_with_settings_key;
    public final static int modeUrlWithSettingsKey = R.id.mode_url_with_settings_key;
    public final static int modeEmailWithSettingsKey = R.id.mode_email_with_settings_key;
    public final static int modeImWithSettingsKey = R.id.mode_im_with_settings_key;
    public final static int modeWebentryWithSettingsKey = R.id.mode_webentry_with_settings_key;
    public final static int modeEmoticonsWithSettingsKey = R.id.mode_emoticons_with_settings_key;
    public final static int modePassword = R.id.mode_password;
    public final static int modeSymbolsWithSettingsKey = R.id.mode_symbols_with_settings_key;
    public final static int modeSymbolsEmailWithSettingsKey = R.id.mode_symbols_email_with_settings_key;
    public final static int modeSymbolsUrlWithSettingsKey = R.id.mode_symbols_url_with_settings_key;

    /**
     * Keyboard types that isShiftableKeyboard accepts when no variant is active; no symbols or
     * number type is listed.
     */
    private static final int[] modesWithShift = new int[] {
    	modeNormal, modeUrl, modeEmail, modeIm, modeWebentry, modeEmoticons,
    	modeNormalWithSettingsKey, modeUrlWithSettingsKey, modeEmailWithSettingsKey,
    	modeImWithSettingsKey, modeWebentryWithSettingsKey, modeEmoticonsWithSettingsKey,
    	modePassword};

    private final static int kbdPhone = R.xml.kbd_phone;
    private final static int kbdPhoneSymbols = R.xml.kbd_phone_symbols;

    public final static int kbdSymbols = R.xml.kbd_symbols;
    public final static int kbdSymbolsShift = R.xml.kbd_symbols_shift;
    public final static int modeSymbols = R.id.mode_symbols;
    public final static int modeSymbolsPassword = R.id.mode_symbols_password;
    private final static int kbdQwerty = R.xml.kbd_qwerty;
    private final static int kbdFullFn = R.xml.kbd_full_fn;
    private final static int kbdCompact = R.xml.kbd_compact;
    private final static int kbdCompactFn = R.xml.kbd_compact_fn;
    private final static int kbdNumbers = R.xml.kbd_numbers;
    private final static int kbdDateTime = R.xml.kbd_date_time;
    private final static int kbdDate = R.xml.kbd_date;
    private final static int kbdTime = R.xml.kbd_time;
    private final static int kbdNumberPassword = R.xml.kbd_number_password;
    private final static int kbdEmoticons = R.xml.kbd_emoticons;
    private final static int settingsKeyModeAuto = R.string.settings_key_mode_auto;
    /**
     * The auto string is both the default for an unset preference and one of the two values that
     * turn isSettingsKeyMode on.
     */
    private final static int defaultSettingsKeyMode = settingsKeyModeAuto;
    private final static int settingsKeyModeAlwaysShow = R.string.settings_key_mode_always_show;

    /**
     * Chooses the WithSettingsKey variant of each mode id in the key builders.
     */
    private boolean isSettingsKeyMode;
    /**
     * True when setInputMode received mode 2; resetKeyboard reads it to choose shiftState.
     */
    private boolean isSymbolsRequested;
    /**
     * Reset to 0 by setInputMode, set to 1 or 0 by resetKeyboard; the values 3 and 4 are what
     * isShiftLockedState, onShiftTimeout and isSymbolShiftLock test.
     */
    private int shiftState = 0;
    /**
     * Last action given to applyKeyboard; stays 0 until then, which isEmptyMode reports.
     */
    private int keyboardMode = 0;
    private int imeOptions;
    /**
     * Width last seen from ime.getMaxWidth; refreshKeyboards clears the cache when it changes.
     */
    private int maxWidth;
    /**
     * Read from settings by refreshKeyboards; 0 keeps the separate symbols and symbols-shift
     * layouts, while 1 and 2 select the compact or full function-key layouts.
     */
    private int keyboardVariant;

    private int layoutId;
    /**
     * Created eagerly; nothing works until init has given it a LatinIME.
     */
    private static final KeyboardSwitcher INSTANCE = new KeyboardSwitcher();

    private KeyboardSwitcher() {
    }

    public static KeyboardSwitcher getInstance() {
        return INSTANCE;
    }

    public static void init(LatinIME ime) {
        // ime must be set before readSettingsKeyMode, which reads resources through it.
        INSTANCE.ime = ime;
        tracker = AnalyticsTracker.getInstance(AppContext.getContext());

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ime);
        // keyboards built for an earlier input view hold its service and language list
        INSTANCE.keyboardCache.clear();
        INSTANCE.layoutId = R.layout.input_general;
        INSTANCE.readSettingsKeyMode(prefs);
        prefs.registerOnSharedPreferenceChangeListener(INSTANCE);
        // Built unshifted with keyboardVariant as it stands, which stays 0 until refreshKeyboards
        // reads the setting.
        INSTANCE.symbolsKey = INSTANCE.createSymbolsKey(false);
        INSTANCE.symbolsShiftKey = INSTANCE.createSymbolsShiftKey(false);
    }

    /**
     * loadKeyboard hands this manager to every keyboard it builds, so it must be set before the
     * first keyboard is built.
     */
    public void setLanguageManager(LanguageManager languageManager) {
    	this.languageManager = languageManager;
        languageManager.reloadLanguages();
    }

    /**
     * Picks the symbols keyboard type from the current mode, so one symbols layout gets an email,
     * URL, password or general type. Example: mode 8 with isSettingsKeyMode gives
     * modeSymbolsUrlWithSettingsKey; without settings-key mode every branch gives modeSymbols. The
     * key is never shift-aware.
     */
    private KeyboardKey createKeyForMode(int prefKbdId, boolean isShifted) {
    	int keyboardMode = keyboardMode();
        KeyboardKey symbolKey;
    	switch (keyboardMode) {
        case 16:
        case 8192:
        	symbolKey = new KeyboardKey(prefKbdId,
                    isSettingsKeyMode ? modeSymbolsEmailWithSettingsKey : modeSymbols,
	                false, isShifted);
	        break;
        case 8:
        	symbolKey = new KeyboardKey(prefKbdId,
                    isSettingsKeyMode ? modeSymbolsUrlWithSettingsKey : modeSymbols,
	                false, isShifted);
        	break;
        case 16384:
        case 32768:
        case 65536:
        	symbolKey = new KeyboardKey(prefKbdId,
                    isSettingsKeyMode ? modeSymbolsPassword : modeSymbols,
	                false, isShifted);
        	break;
        default:
        	symbolKey = new KeyboardKey(prefKbdId,
                    isSettingsKeyMode ? modeSymbolsWithSettingsKey : modeSymbols,
	                false, isShifted);
         break;
	    }
    	return symbolKey;
    }

    private KeyboardKey createSymbolsShiftKey(boolean isShifted) {
        // Any variant above 0 has no separate symbols-shift keyboard, so this is null then.
        return keyboardVariant > 0 ? null : createKeyForMode(kbdSymbolsShift, isShifted);
    }

    private KeyboardKey createSymbolsKey(boolean isShifted) {
        // Variants 1 and 2 use their function-key layouts with type modeSymbols and are
        // shift-aware, unlike the mode-dependent key from createKeyForMode.
        if (keyboardVariant == 1) {
            return new KeyboardKey(kbdCompactFn, modeSymbols, true, isShifted);
        }else if(keyboardVariant == 2) {
            return new KeyboardKey(kbdFullFn, modeSymbols, true, isShifted);
        }else {
            return createKeyForMode(kbdSymbols, isShifted);
        }
    }

    /**
     * Rebuilds the keys of the alternate keyboards and clears the keyboard cache when needed.
     */
    public void refreshKeyboards(boolean clearCache) {
    	// When the emoji controller is up, its service is put back into the normal settings-key
    	// mode first.
    	if (EmojiconController.getInstance().isInitialized()) {
            EmojiconController.getInstance().getIme().setKeyboardMode(modeNormalWithSettingsKey);
        }

    	// In case the menu is showing, close it
    	KeyboardMenuView menu = KeyboardMenuView.getInstance(AppContext.getContext(), LatinIME.getInstance());
    	if (menu.isShowing()) {
    		menu.getLatinIME().hideKeyboardMenu(menu);
    		menu.setKeyboardMenuOpen(false);
    		menu.dismiss();
    	}

        // Read before the symbols keys are rebuilt, since both builders branch on it.
        keyboardVariant = LatinIME.getKeyboardSettings().getKeyboardVariant();

        // Symbols keys are shifted only when shift is on and caps lock is off.
        symbolsKey = createSymbolsKey(isShiftActive && !isCapsLocked);
        symbolsShiftKey = createSymbolsShiftKey(isShiftActive && !isCapsLocked);

        if (clearCache) {
            this.keyboardCache.clear();
        }

        int maxWidth = ime.getMaxWidth();
        if (maxWidth != this.maxWidth) {
            this.maxWidth = maxWidth;

            // The guard only avoids clearing a cache that was cleared just above.
            if (!clearCache) {
                this.keyboardCache.clear();
            }
        }
    }

    /**
     * Both fields are stored before applyKeyboard runs, so its own isShifted != isShiftActive
     * check is false and does not call back here.
     */
    public void setShiftState(boolean isShifted, boolean isCapsLocked) {
    	if (isShifted != isShiftActive || isCapsLocked != this.isCapsLocked) {
    		keyboardCache.clear();
    	}

        this.isShiftActive = isShifted;
        this.isCapsLocked = isCapsLocked;

        applyKeyboard(keyboardMode, imeOptions, isShiftActive, isSymbolAllowed);
    }

    private boolean isCapsToggled(boolean isCapsLocked) {
    	// Example: shift on, caps lock off, argument true gives true; the same with argument false
    	// gives false; with shift off it is always false.
    	return isShiftActive && isCapsLocked != this.isCapsLocked;
    }

    public boolean isShifted() {
        return this.isShiftActive;
    }

    /**
     * Update the current IME options for the active keyboard.
     */
    public void setInputMode(int mode, int options, boolean isShifted) {
        shiftState = 0;

        // Mode 2 is the symbols request: it is remembered and applied as mode 1 with symbols
        // allowed.
        this.isSymbolsRequested = mode == 2;

        int action = mode != 2 ? mode : 1;

        // A RuntimeException thrown while applying is caught here and not passed to the caller.
        try {
            applyKeyboard(action, options, isShifted, isSymbolsRequested);
        }catch (RuntimeException e) {
        }
    }

    public int getImeOptions() {
    	return imeOptions;
    }

    private void applyKeyboard(int action, int options, boolean isShifted, boolean isSymbolAllowed) {
    	// Before inflateKeyboard has made the view nothing is stored, not even the mode.
    	if (keyboardView == null) {
    	    return;
    	}

    	// Mode and options are stored first so the nested apply made by setShiftState uses them;
    	// that nested apply still uses the previous isSymbolAllowed, and this call then applies
    	// again with the new one.
    	this.keyboardMode = action;
        this.imeOptions = options;

        if (isShifted != isShiftActive) {
            setShiftState(isShifted, isCapsLocked);
        }

        this.isSymbolAllowed = isSymbolAllowed;
        keyboardView.setPreviewEnabled(ime.isPopupPreviewOn());
        KeyboardKey key = loadKeyboardKey(action, isSymbolAllowed);
        SpecialKeyboard keyboard = loadKeyboard(key);

        // Mode 4 is also a number mode, so the phone keyboard is registered as both phone and
        // number keyboard.
        if (action == 4) {
        	keyboardView.setPhoneKeyboard(keyboard);
        }

        if (isNumberMode(action)) {
        	keyboardView.setNumberKeyboard(keyboard);
        }

        currentKey = key;
        keyboardView.setKeyboard(keyboard);
        // Every applied keyboard starts with shift OFF and gets resources for the mode and
        // options, and the settings-key visibility from altKeyboardEnabled.
        keyboard.setShiftState(ShiftState.OFF);
        keyboard.applyResources(ime.getResources(), this.keyboardMode, options);
        keyboard.setSettingsKeyVisible(altKeyboardEnabled);
    }

    /**
     * A cache hit is returned as it was built, whatever the current shift; only a miss builds a
     * new keyboard with the current shift.
     */
    private SpecialKeyboard loadKeyboard(KeyboardKey key) {
    	SoftReference<SpecialKeyboard> ref = keyboardCache.get(key);
        SpecialKeyboard keyboard = ref == null ? null : ref.get();
        Log.d(TAG, "update keyboard theme -> getKeyboard");

        if (keyboard == null) {
            // Build the keyboard with the keyboard locale, then restore the previous one
            Resources res = ime.getResources();
            Configuration conf = res.getConfiguration();
            Locale save = conf.locale;
            conf.locale = LatinIME.getKeyboardSettings().getLocale();
            res.updateConfiguration(conf, null);

            keyboard = new SpecialKeyboard(ime, key.xmlLayoutResId, key.keyboardType, key.keyScale);
            // Shift is fixed here: the first flag is isCapsToggled with true only for the
            // kbd_symbols layout, so with shift on and caps lock off a kbd_symbols keyboard gets
            // true and other layouts get false.
            keyboard.setShifted(isCapsToggled(key.xmlLayoutResId == R.xml.kbd_symbols), isShiftActive);
            keyboard.setLanguage(languageManager, altKeyboardEnabled);

            // Shift-aware keys are activated once at build time; cached copies are not activated
            // again here.
            if (key.isShiftAware) {
            	keyboard.activate();
            }

            keyboardCache.put(key, new SoftReference<SpecialKeyboard>(keyboard));

            conf.locale = save;
            res.updateConfiguration(conf, null);
        }

        return keyboard;
    }

    private KeyboardKey loadKeyboardKey(int action, boolean isSymbolAllowed) {
    	KeyboardKey key = null;
        // isSymbolAllowed is passed as the caps argument, so with shift on and caps lock off a
        // symbols request gives a shifted key and a letters request an unshifted one.
        boolean isShifted = isCapsToggled(isSymbolAllowed);

        // With a variant active, the text modes 1, 8, 16, 32 and 64 all share one compact or
        // qwerty layout typed modeNormal and return before the symbols check, so a symbols request
        // does not change their key.
        if (keyboardVariant > 0) {
            switch (action) {
                case 1:
                case 8:
                case 16:
                case 32:
                case 64:
                    key = new KeyboardKey(keyboardVariant == 1 ? kbdCompact : kbdQwerty,
	                        modeNormal, true, isShifted);
            			return key;
                default:
                    break;
            }
        }

        int prefKbdId;
        if (action == 256) {
            // The emoticons keyboard never switches to the symbols layout
            prefKbdId = kbdEmoticons;
            isSymbolAllowed = false;
        } else {
            prefKbdId = kbdQwerty;
        }

        if (isSymbolAllowed) {
        	// Number modes get the phone-symbols layout with type 2; every other mode gets the
        	// mode-dependent symbols key.
        	if (isNumberMode(action)) {
        		key = new KeyboardKey(kbdPhoneSymbols, 2, false, isShifted);
        	}else {
        		key = createKeyForMode(kbdSymbols, isShifted);
			}
            return key;

        }

        // Actions 0 and 1 share the normal key; an action with no case here returns null.
        switch (action) {
        case 0:
        case 1:
            key = new KeyboardKey(prefKbdId, isSettingsKeyMode ? modeNormalWithSettingsKey : modeNormal, true, isShifted);
            break;
        case 2:
            key = new KeyboardKey(kbdSymbols, isSettingsKeyMode ? modeSymbolsWithSettingsKey : modeSymbols, false, isShifted);
            break;
        case 4:
            key = new KeyboardKey(kbdPhone, 4, false, isShifted);
            break;
        case 8:
            key = new KeyboardKey(prefKbdId, isSettingsKeyMode ? modeUrlWithSettingsKey : modeUrl, true, isShifted);
            break;
        case 16:
            key = new KeyboardKey(prefKbdId, isSettingsKeyMode ? modeEmailWithSettingsKey: modeEmail, true, isShifted);
            break;
        case 32:
            key = new KeyboardKey(prefKbdId, isSettingsKeyMode ? modeImWithSettingsKey: modeIm, true, isShifted);
            break;
        case 64:
            key = new KeyboardKey(prefKbdId, isSettingsKeyMode ? modeWebentryWithSettingsKey: modeWebentry, true, isShifted);
            break;
        case 128:
            // Numbers, date-time, date and time layouts all use type 128, which
            // isShiftableKeyboard does not accept.
            key = new KeyboardKey(kbdNumbers, 128, false, isShifted);
            break;
        case 256:
            key = new KeyboardKey(prefKbdId, isSettingsKeyMode ? modeEmoticonsWithSettingsKey: modeEmoticons, false, isShifted);
            break;
        case 512:
            key = new KeyboardKey(kbdDateTime, 128, false, isShifted);
            break;
        case 1024:
            key = new KeyboardKey(kbdNumberPassword, 1024, false, isShifted);
            break;
        case 2048:
            key = new KeyboardKey(kbdDate, 128, false, isShifted);
            break;
        case 4096:
            key = new KeyboardKey(kbdTime, 128, false, isShifted);
            break;
        case 8192:
            // Always qwerty with the email settings-key type, whatever isSettingsKeyMode holds.
            key = new KeyboardKey(kbdQwerty, modeEmailWithSettingsKey, false, isShifted);
            break;
        case 16384:
            // Actions 16384, 32768 and 65536 build the same key.
            key = new KeyboardKey(prefKbdId, isSettingsKeyMode ? modePassword: modeIm, true, isShifted);
            break;
        case 32768:
            key = new KeyboardKey(prefKbdId, isSettingsKeyMode ? modePassword: modeIm, true, isShifted);
            break;
        case 65536:
            key = new KeyboardKey(prefKbdId, isSettingsKeyMode ? modePassword: modeIm, true, isShifted);
            break;
        case 131072:
            key = new KeyboardKey(prefKbdId, isSettingsKeyMode ? modeNormalWithSettingsKey: modeIm, true, isShifted);
            break;
        }

        return key;
    }

    /**
     * Return the current keyboard mode.
     */
    public int keyboardMode() {
    	return keyboardMode;
    }

    public boolean hasModeFlag(int flags) {
        // Bitwise test, so mode 0 never matches any mask.
        return (keyboardMode & flags) != 0;
    }

    public boolean isAlphabetMode() {
        // True when the mode has none of the mask bits, so mode 0 counts as alphabet.
        return !hasModeFlag(261788);
    }

    public boolean isEditingText() {
        return !hasModeFlag(118404);
    }

    public boolean isSymbolsOrNumbers() {
    	// Also true when the current keyboard is not shiftable or no mode has been applied.
    	boolean result = hasModeFlag(82944);

    	return result || !isShiftableKeyboard() || isEmptyMode();
    }

    public boolean isDefaultMode() {
    	return isEmptyMode();
    }

    public boolean isEmptyMode() {
    	return keyboardMode() == 0;
    }

    public boolean isPlainText() {
    	// False for mode 0 as well as for any mode carrying a mask bit.
    	return !hasModeFlag(114688) && !isEmptyMode();
    }

    public boolean isShiftableKeyboard() {
    	// With a variant active, a modeNormal keyboard counts as shiftable; otherwise its type
    	// must be in modesWithShift. False before any keyboard has been applied.
    	boolean ret = false;

    	if (currentKey != null) {
    		int kbdType = currentKey.keyboardType;

    		if ((keyboardVariant > 0) && (kbdType == modeNormal)) {
    			ret = true;
    		}else {
                for (int i = 0; i < modesWithShift.length; i++) {
                    if (modesWithShift[i] == kbdType) {
                        return true;
                    }
                }
    		}
    	}

    	return ret;
    }

    public void setShiftKeyState(ShiftState state) {
        // Forwards the state to the view only; the stored shift flags and the cache are left
        // unchanged.
        Logger.getInstance().debug(TAG, "Current shift state is: " + state);

        if (keyboardView != null) {
            keyboardView.setShiftState(state);
        }
    }

    public void toggleSymbolsLayout() {
    	// Returns at once on shiftable keyboards, so it acts only while a symbols or number
    	// keyboard is showing.
    	if (isShiftableKeyboard()) {
    		return;
    	}

    	if (keyboardVariant > 0) {
    		// Variants have no symbols-shift layout, so the view's own shift is flipped instead.
    		boolean capsOn = keyboardView.isShiftedOn();
    		keyboardView.setShiftState(capsOn ? ShiftState.OFF : ShiftState.ON);

    	}else {
	    	// From the symbols-shift keyboard this goes back to symbolsKey; from any other keyboard
	    	// it goes to symbolsShiftKey.
	    	if (!currentKey.matchesKey(symbolsKey) && currentKey.matchesKey(symbolsShiftKey)) {
	    		// Cached keyboards are activated and set to shift OFF each time they are swapped
	    		// in, unlike the build-time activation in loadKeyboard.
	    		SpecialKeyboard keyboard = loadKeyboard(symbolsKey);
	    		currentKey = symbolsKey;
	    		keyboardView.setKeyboard(keyboard);
	    		keyboard.activate();
	    		keyboard.setShiftState(ShiftState.OFF);
	    		keyboard.applyResources(ime.getResources(), keyboardMode, imeOptions);
	    		return;
	    	}

	    	SpecialKeyboard keyboard = loadKeyboard(symbolsShiftKey);
	    	currentKey = symbolsShiftKey;
	    	keyboardView.setKeyboard(keyboard);
	    	keyboard.activate();
	    	keyboard.setShiftState(ShiftState.OFF);
	    	keyboard.applyResources(ime.getResources(), keyboardMode, imeOptions);
    	}
    }

    /**
     * Resets the IME shift state when the shift is locked and a single pointer is down.
     */
    public void onShiftTimeout(){
        if (shiftState == 3 && getPointerCount() == 1) {
            ime.resetShiftState();
        }
    }

    public void resetKeyboard() {
    	// Emoticons mode is left for mode 1 before reapplying.
    	if (keyboardMode == 256) {
    		keyboardMode = 1;
    	}

    	// Passing the inverse of isSymbolAllowed switches between letters and symbols;
    	// applyKeyboard then stores the new value, which the check below reads.
    	applyKeyboard(keyboardMode, imeOptions, isShiftActive, !isSymbolAllowed);

    	if (isSymbolAllowed && !isSymbolsRequested) {
    		// 1 when symbols now show without the editor having asked for them, otherwise 0.
    		shiftState = 1;

    	}else {
    		shiftState = 0;
    	}
    }

    public boolean isInputViewShowing() {
    	return keyboardView != null && keyboardView.isVisible();
    }

    /**
     * Swipe input is on both in the app-wide flag and in the user's setting.
     */
    public boolean isSwipeSupported() {
        return Preferences.INSTANCE.getBoolean("enableSwipeInput", Defaults.ENABLE_SWIPE_INPUT)
                && Preferences.INSTANCE.getBoolean("enableSwipeInputByUser", Defaults.ENABLE_SWIPE_INPUT_BY_USER);
    }

    /**
     * The field takes swiped words (a text field, not a password) and the letters are shown.
     */
    public boolean isSwipeAllowed() {
        return isAlphabetMode() && !isEmptyMode() && isShiftableKeyboard();
    }

    public boolean isShiftLockedState() {
        return shiftState == 3;
    }

    public boolean isSymbolShiftLock() {
        return shiftState == 4;
    }

    public boolean isKeyboardReady() {
        // True only when a view exists and reports not idle.
        return this.keyboardView != null && !keyboardView.isIdle();
    }

    private int getPointerCount() {
    	return this.keyboardView == null ? 0 : keyboardView.getPointerCount();
    }

    public View getKeyboardRootView(){
        return keyboardView != null ? keyboardView.getRootView() : null;
    }

    public void reloadKeyboard() {
    	// Forces a new inflation of the current layout.
    	this.inflateKeyboard(layoutId, true);
    }

    private void inflateKeyboard(int layoutId, boolean forceInflate) {
    	// Inflates when forced, when the layout id differs, or when no view or frame exists yet;
    	// the old view is released first.
    	if (this.layoutId != layoutId || keyboardView == null || forceInflate || keyboardFrame == null) {
    		if (keyboardView != null) {
    			this.keyboardView.release();
    		}

    		// Layout id 0 falls back to the general input layout.
    		if (layoutId == 0) {
    			layoutId = R.layout.input_general;
    		}

    		// Inflating can sometimes cause OOM in low memory demand, so try up to five times.
    		MemoryHelper.Cleaner.getInstance().trimMemory();
    		boolean shouldRetry = true;
    		// At most five attempts; after an OutOfMemoryError or InflateException, MemoryHelper
    		// decides whether another attempt is made.
    		for (int i = 0; i < 5 && shouldRetry; i++) {
    			try {
					keyboardFrame = (FrameLayout) ime.getLayoutInflater().inflate(layoutId, null);
				    keyboardView = (LatinKeyboardView) keyboardFrame.findViewById(R.id.LatinkeyboardBaseViewGeneral);
					shouldRetry = false;
				}catch (OutOfMemoryError ex) {
					shouldRetry = MemoryHelper.Cleaner.getInstance().retryAfterOutOfMemory();
				}catch(InflateException e) {
				    shouldRetry = MemoryHelper.Cleaner.getInstance().retryAfterOutOfMemory();
				}
    		}

	    	keyboardView.setOnKeyboardActionListener(ime);
	    	keyboardView.setPadding(0,  0,  0,  0);

	    	// Stored only after inflation, so the comparison above uses the layout actually shown.
	    	this.layoutId = layoutId;
    	}

        // Attaching is posted to the service's handler to run later; the frame is first detached
        // from any old parent, because an Android view can have only one parent.
        ime.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup parent = (ViewGroup) keyboardFrame.getParent();
                if (parent != null) {
                    parent.removeView(keyboardFrame);
                }

                if (keyboardView != null) {
                    ime.setInputView(keyboardFrame);
                }

                ime.updateInputViewShown();
            }
        });
    }

    private static final String TAG = "KeyboardSwitcher";

	public void reloadTheme() {
		// Order matters: the theme config is reloaded first, then the cache is cleared so
		// keyboards are rebuilt with it, then the layout is re-inflated and the candidate view
		// refreshed.
		int layoutId = R.layout.input_general;

		Config.reload();
		refreshKeyboards(true);
		inflateKeyboard(layoutId, true);
		refreshImeView();
        Preferences.INSTANCE.edit().putString("perform_theme_reload_on_next_load", "");
	}

	/**
	 * Determines if there is an input window actively showing.
	 */
	public boolean isInputWindowVisible() {
        // Checks the service's current keyboard view, not this class's keyboardView.
        return (LatinIME.getInstance() != null ? LatinIME.getInstance().getKeyboardView() : null) != null
                && LatinIME.getInstance().getKeyboardView().getWindowVisibility() == View.VISIBLE;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A theme change is reported to analytics and reloaded only while the keyboard view's
        // window is not visible.
        if ("pref_keyboard_layout_active_themes_name".equals(key)) {
            if (tracker != null ) {
                tracker.trackEvent(AnalyticsCategory.GA_CAT_INSTALL_MANAGER, GaAction.GA_ACT_INST_MAN_SETTINGS_SUPPORT, EventParams.of("Action", "Support"), EventParams.scoreOf(AnalyticsLabel.SCORE_INSTALL_ITEM_CUSTOMIZE_AND_FINISH_SUPPORT));
            }

            if (LatinIME.getInstance().getKeyboardView() != null && LatinIME.getInstance().getKeyboardView().getWindowVisibility() != View.VISIBLE) {
	            reloadTheme();
	        }

        }else if ("settings_key".equals(key)) {
            // The settings-key mode is re-read and the layout re-inflated; the cache is not
            // cleared here.
            readSettingsKeyMode(prefs);
            reloadKeyboard();
        }
    }

    public void setAltKeyboardEnabled(boolean enabled) {
        // Acts only on a change. Before a root view exists only the flag is kept, and applyKeyboard
        // gives it to the keyboard.
        if (enabled != altKeyboardEnabled) {
            View root = this.getKeyboardRootView();
            altKeyboardEnabled = enabled;
            if (root != null) {
                LatinKeyboardView view = (LatinKeyboardView) root.findViewById(R.id.LatinkeyboardBaseViewGeneral);
                // The view's keyboard is replaced by what withSettingsKey returns for the new
                // flag.
                view.updateKeyboard(((SpecialKeyboard) view.getKeyboard()).withSettingsKey(enabled));
            }
        }
    }

    private void refreshImeView() {
        ime.refreshCandidateVisibility();
    }

    private void readSettingsKeyMode(SharedPreferences prefs) {
        Resources res = ime.getResources();
        String defaultSettingsKeyMode = res.getString(KeyboardSwitcher.defaultSettingsKeyMode);
        String settingsKeyMode = prefs.getString("settings_key", defaultSettingsKeyMode);
        // On for the always-show and auto values, including an unset preference because auto is
        // the default; any other stored string turns it off.
        isSettingsKeyMode = settingsKeyMode.equals(res.getString(settingsKeyModeAlwaysShow))
                || settingsKeyMode.equals(res.getString(settingsKeyModeAuto));
    }
}
