/*
 * Keeps one shared controller that builds and drives the emoji popup for LatinIME. getInstance
 * creates the singleton lazily. init works on that instance and builds the theme values, the popup
 * over the keyboard root view and its click listeners, once until the popup is dismissed. The
 * listeners commit emoji text, send backspace, or restore the saved keyboard mode, and each ends
 * with commitAction, which gives vibration and sound when the keyboard is ready.
 * EmojiconThemeValues reads resources through instance.context, so it can only be built after init
 * has stored the context.
 */
package com.melbenex.mobi;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.HashMap;

public class EmojiconController {

    /**
     * Lazily created by getInstance; every static method reads this field and needs it to exist.
     */
    private static EmojiconController instance;
    private EmojiconsPopup popup;
    ViewGroup container;
    View contentView;
    private KeyboardSwitcher settings;
    private LatinIME ime;
    private Context context;
    private int savedMode;
    private int savedImeOptions;
    private boolean savedShifted;
    /**
     * Cleared by the ABC key and by dismiss, which lets the next init build a fresh popup.
     */
    private boolean initialized = false;
    private EmojiconThemeValues themeValues;

    private EmojiconController() {
    }

    /**
     * Works on the static instance, so getInstance must already have created it. The saved mode,
     * options and shift state are captured once here; the ABC key hands the mode to LatinIME, which
     * shows the letters with its own shift.
     */
    public void init(Context context, LatinIME ime) {
        if (!instance.initialized) {
            instance.initialized = true;
            instance.settings = KeyboardSwitcher.getInstance();
            instance.context = context;
            instance.ime = ime;
            // Built after the context is stored, because loadThemeValues reads instance.context.
            instance.themeValues = new EmojiconThemeValues();
            // The root view is cast to FrameLayout, so any other view type throws
            // ClassCastException here.
            instance.container = (FrameLayout) (instance.settings.getKeyboardRootView());
            instance.popup = new EmojiconsPopup(instance.container.getRootView(), instance.context, instance.themeValues.getColors(), instance.themeValues.getDimensions());
            instance.contentView = instance.popup.contentView;
            // Runs after popup and ime are set, since the listeners are attached to the popup and
            // call into the IME.
            setupListeners();
            this.savedMode = instance.settings.keyboardMode();
            this.savedImeOptions = instance.settings.getImeOptions();
            this.savedShifted = instance.settings.isShifted();
        }
    }

    public static EmojiconController getInstance() {
        if (instance == null) {
            instance = new EmojiconController();
        }
        return instance;
    }

    public LatinIME getIme() {
        return ime;
    }

    /**
     * Static, so each callback resolves instance at click time instead of capturing this object.
     */
    public static void setupListeners() {
        instance.popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                String emoji = emojicon.getEmoji();
                instance.ime.commitText(emoji);
                commitAction(5);
            }
        });
        instance.popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                instance.ime.sendBackspaceSymbol();
                commitAction(7);
            }
        });
        instance.popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
        });
        instance.popup.setOnEmojiconAbcKeyClickedListener(new EmojiconsPopup.OnEmojiconAbcKeyClickedListener() {
            @Override
            public void onEmojiconAbcKeyClicked(View v) {
                // Restores the mode saved in init, closes the popup and marks the controller
                // uninitialized.
                instance.ime.setKeyboardMode(instance.savedMode);
                instance.getPopup().dismiss();
                instance.initialized = false;
                commitAction(5);
            }
        });
    }

    /**
     * Gives feedback only when the keyboard reports ready; the code is passed through to
     * playKeySound.
     */
    public static void commitAction(int primaryCode) {
        if (instance.settings.isKeyboardReady()) {
            instance.ime.vibrateForKey();
            instance.ime.playKeySound(primaryCode);
        }
    }

    /**
     * Closes the popup as the input view finishes; the next init builds it again for the next field.
     */
    public void dismiss() {
        if (initialized) {
            popup.dismiss();
            initialized = false;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public EmojiconsPopup getPopup() {
        return popup;
    }

    /**
     * Holds the popup theme as maps keyed by resource names, and the EmojiconsPopup constructor
     * receives both maps.
     */
    public static class EmojiconThemeValues {
        private HashMap<String, Integer> colors;
        private HashMap<String, Float> dimensions;

        public EmojiconThemeValues() {
            loadThemeValues();
        }

        private void loadThemeValues() {
            colors = new HashMap<>();
            dimensions = new HashMap<>();

            Integer bbc = instance.context.getResources().getColor(AppResources.ResColor.emojicons_popup_window_bottom_bar_background_solid_color);
            Integer tbc = instance.context.getResources().getColor(AppResources.ResColor.emojicons_popup_window_top_bar_background_solid_color);
            Integer epbc = instance.context.getResources().getColor(AppResources.ResColor.emojicons_popup_window_emojis_pager_background_solid_color);
            Integer epbtc = instance.context.getResources().getColor(AppResources.ResColor.emojicons_popup_window_emojis_pager_button_color);

            colors.put("emojicons_popup_window_bottom_bar_background_solid_color", bbc);
            colors.put("emojicons_popup_window_top_bar_background_solid_color", tbc);
            colors.put("emojicons_popup_window_emojis_pager_background_solid_color", epbc);
            colors.put("emojicons_popup_window_emojis_pager_button_color", epbtc);

            // One TypedValue is reused for both alpha values; getValue resolves references, and
            // getFloat reads each value as a float.
            TypedValue out = new TypedValue();
            instance.context.getResources().getValue(AppResources.ResDimen.emojicons_popup_window_bottom_bar_alpha_dimen, out, true);
            float bba = out.getFloat();

            instance.context.getResources().getValue(AppResources.ResDimen.emojicons_popup_window_top_bar_alpha_dimen, out, true);
            float tba = out.getFloat();

            // getDimension converts the heights to pixels using the display metrics of the current
            // resources.
            float th = instance.context.getResources().getDimension(AppResources.ResDimen.emojicons_popup_window_top_bar_layout_height_dimen);
            float bh = instance.context.getResources().getDimension(AppResources.ResDimen.emojicons_popup_window_bottom_bar_layout_height_dimen);

            dimensions.put("emojicons_popup_window_bottom_bar_alpha_dimen", bba);
            dimensions.put("emojicons_popup_window_top_bar_alpha_dimen", tba);
            dimensions.put("emojicons_popup_window_top_bar_layout_height_dimen", th);
            dimensions.put("emojicons_popup_window_bottom_bar_layout_height_dimen", bh);
        }

        public HashMap<String, Integer> getColors() {
            return colors;
        }

        public HashMap<String, Float> getDimensions() {
            return dimensions;
        }

    }
}
