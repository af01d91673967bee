/*
 * Draws the keys of a Keyboard into an off-screen bitmap and copies that bitmap to the screen in
 * onDraw; the bitmap is rebuilt only when keys are invalidated, the keyboard is replaced or the
 * view is resized. Touch events enter onTouchEvent, which either translates them for the open mini
 * keyboard or hands them to per-pointer trackers; the trackers are created by reflection and call
 * back through onKeyChanged and onKeyHighlighted to schedule previews and repaint single keys.
 * TimerHandler queues delayed preview, dismiss, key-repeat and long-press messages on the view's
 * thread. A long press can open a popup mini keyboard built from the pressed key and cached per
 * key. Theme values come from Config in the constructor and again in refreshResources, while
 * static lookup tables of special, number and punctuation keys are filled on first construction
 * and shared by every instance.
 */
package com.melbenex.mobi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbenex.mobi.activities.preferences.InputLanguageSelection;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.prefs.Defaults;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.swipe.SwipeGestureHandler;
import com.melbenex.mobi.theme.Config;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.ViewUtils;
import com.melbenex.mobi.views.background.KeyboardBackground;
import com.melrizo.textinput.CoordPair;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public class LatinKeyboardBaseView extends View implements BasePointerTracker.TrackerListener {
    /**
     * Static and shared by every instance; loadPunctuation fills it. Only membership matters:
     * drawKey gives a punctuation label the special key look in the cases computed there.
     */
    static HashMap<CharSequence, Boolean> punctuationLabels = null;
    /**
     * Key codes read from resources, plus 0, that drawKey draws with the special background and
     * text color. Code 0 is excluded only in the two emoticon modes.
     */
    static HashMap<Integer, Boolean> specialKeyCodes = null;
    /**
     * Codes of the digit, pound and star keys. In drawKey, membership stops an icon from being
     * recolored and given a shadow.
     */
    static HashMap<Integer, Boolean> numberKeyCodes = null;
    /**
     * Characters loaded once per process from Config. A key whose label is contained in this
     * string gets the special text and hint colors from getKeyColor and getHintColor.
     */
    static String specialBackgroundChars = null;
    /**
     * The mode this view last applied, so setLayerType runs again only for a different mode.
     */
    private int renderMode = -1;

    /**
     * Container view used for the mini keyboard
     */
    protected View miniKeyboardContainer;
    /**
     * The view that showPreview anchors the preview popup to. onLongPress sets this view as the
     * mini keyboard's parent.
     */
    protected View popupParent;
    /**
     * True from the moment onLongPress shows the mini keyboard until dismissMiniKeyboard. While it
     * is true, dispatchToTarget sends touches to miniKeyboardView, redrawBuffer dims the keys and
     * isLongPressing asks the mini view.
     */
    protected boolean miniKeyboardOpen;
    /**
     * Position of the mini keyboard's content relative to this view. obtainMotionEvent subtracts
     * popupOffsetX and popupOffsetY from this view's coordinates to get mini keyboard coordinates.
     */
    protected int popupOffsetX;
    protected int popupOffsetY;
    /**
     * Down time of the synthetic press sent to the mini keyboard. Every event forwarded later
     * reuses it, so the mini view sees them all as one gesture.
     */
    protected long popupDownTime;
    /**
     * This view's location in its window, filled in by onLongPress before the popup position is
     * computed.
     */
    protected int[] windowOffset;
    /**
     * Id of pointer that is active in the PopupView
     */
    protected int miniKeyboardPointerId;

    private Keyboard keyboard;
    /**
     * Key array from keyDetector.computeKeys. Drawing iterates it, and trackers index into it; it
     * is null until the first setKeyboard.
     */
    private Keyboard.Key[] keys;
    /**
     * Read from Config in setKeyboard. updateProximityThreshold adds it to each key's height.
     */
    private int keyBottomGap;
    /**
     * Listener for {@link OnKeyboardActionListener}.
     */
    private OnKeyboardActionListener keyboardActionListener;
    /**
     * Set by invalidateAllKeys and cleared at the end of a buffer rebuild. While it is true,
     * onDraw rebuilds the whole bitmap.
     */
    private boolean bufferInvalid;
    /**
     * Bitmap holding every drawn key. onDraw copies it to the screen instead of drawing the keys
     * each frame.
     */
    private Bitmap buffer;
    private Canvas bufferCanvas;
    /**
     * Set by setKeyboard, and by onSizeChanged when a keyboard exists. The next redrawBuffer
     * resizes the keyboard to viewWidth and then clears the flag.
     */
    private boolean keyboardChanged;
    /**
     * The key that onKeyHighlighted last redrew. drawKey compares the buffer clip against its
     * rectangle to decide whether to draw only this key; redrawBuffer clears it.
     */
    private Keyboard.Key lastInvalidatedKey;
    /**
     * Width reported by onSizeChanged, passed to keyboard.resize on the next rebuild.
     */
    private int viewWidth;

    protected int previewWidth;
    protected int previewHeight;
    protected TextView previewText;
    protected PopupWindow previewPopup;
    protected int previewTextSize;
    /**
     * This view's window location plus windowOffsetX and windowOffsetY, recomputed on every
     * showPreview.
     */
    protected int[] previewLocation;
    /**
     * Extra offsets added to the preview position. onLongPress gives the mini keyboard view its
     * popup's position here.
     */
    protected int windowOffsetX;
    protected int windowOffsetY;
    /**
     * Screen y of this view. showPreview adds it to the preview y to detect a preview that would
     * start above the top of the screen.
     */
    protected int screenY;
    /**
     * Window y at which the last preview was shown. onLongPress reuses it as the top of a
     * single-row mini keyboard while previews are enabled.
     */
    protected int previewY;
    /**
     * Popup window that hosts miniKeyboardContainer. When it is null, both dismiss methods return
     * at once.
     */
    protected PopupWindow miniKeyboardPopup;
    /**
     * View used for miniKeyboard
     */
    protected LatinKeyboardBaseView miniKeyboardView;
    /**
     * Key index last passed to onKeyChanged, or -1 when no key is active. The next call compares
     * against it to detect a change of key.
     */
    protected int activeKeyIndex = -1;

    /**
     * Mini keyboards built by getMiniKeyboard, one cache for ordinary keys and two more for shift
     * and special keys. Weak keys let an entry go once its Key is no longer referenced elsewhere;
     * setKeyboard and resetState clear all three caches.
     */
    protected final WeakHashMap<Keyboard.Key, Keyboard> baseKeyboardCache = new WeakHashMap<Keyboard.Key, Keyboard>();
    protected final WeakHashMap<Keyboard.Key, Keyboard> shiftKeyboardCache = new WeakHashMap<Keyboard.Key, Keyboard>();
    protected final WeakHashMap<Keyboard.Key, Keyboard> specialKeyboardCache = new WeakHashMap<Keyboard.Key, Keyboard>();
    /**
     * Trackers indexed by pointer id. getPointerTracker grows the list on demand, so tracker i was
     * created with id i.
     */
    private final ArrayList<BasePointerTracker> pointerTrackers = new ArrayList<BasePointerTracker>();
    /**
     * Passed to every tracker's constructor. onTouchEvent records the latest touch position in it,
     * and checkLongPress removes the tracker whose long press opened a popup.
     */
    private final PointerTrackerQueue pointerQueue = new PointerTrackerQueue();
    private final GestureTracker gestureTracker = new GestureTracker();
    /**
     * Area the next drawing pass must cover; drawKey skips any key outside it. invalidateAllKeys
     * and onKeyHighlighted enlarge it, redrawBuffer resets it to the whole bitmap, and
     * drawTouchDebug empties it.
     */
    private Rect dirtyRect = new Rect();
    /**
     * Scratch rectangle that drawKey fills with the buffer canvas clip.
     */
    private final Rect clipRect = new Rect(0, 0, 0, 0);
    /**
     * Pixel height of "H" per text size, filled by getTextHeight. It is keyed by size only, so the
     * paint first measured at a given size decides the value every later paint gets for that size.
     */
    private final HashMap<Integer, Integer> textHeightCache = new HashMap<Integer, Integer>();
    /**
     * Handler for key timers
     */
    private final TimerHandler timerHandler = new TimerHandler();
    /**
     * The constructor turns previews off; setPreviewEnabled turns them back on. onKeyChanged picks
     * the preview delay from this flag.
     */
    protected boolean previewEnabled = true;
    /**
     * Maps touch positions to keys and is handed to every tracker. The mini keyboard view replaces
     * it with a PopupSlideHelper.
     */
    protected KeyDetector keyDetector = new ProximityKeyDetector();
    /**
     * Set from a preference in setKeyboard and scaled by row count there. Every label and hint
     * size in drawKey is multiplied by it.
     */
    private float labelScale = 1.0f;
    private Typeface keyTypeface = Typeface.DEFAULT;
    private Typeface hintTypeface = Typeface.DEFAULT;
    /**
     * Compared with the event's own pointer count in onTouchEvent, and returned by
     * getPointerCount.
     */
    private int pointerCount = 1;
    /**
     * Paint with PorterDuff CLEAR. drawKey paints each key rectangle with it first, so the new
     * background never blends with pixels left from an earlier draw.
     */
    private Paint clearPaint = new Paint();

    /**
     * The view's resource entry name is compared case-insensitively against these three names to
     * choose key drawables, text size and hysteresis.
     */
    final String keyboardPopUpStyleName = "LatinKeyboardBaseViewKeyboardPopUp";
    final String viewStyleName = "LatinKeyboardBaseView";
    final String generalStyleName = "LatinkeyboardBaseViewGeneral";

    /**
     * Holds the view and event chosen by dispatchToTarget for the current touch event.
     */
    private TouchTarget touchTarget;
    private PointerRange pointerRange;
    /**
     * Always false after construction; getStartFromSpaceKey returns it.
     */
    private boolean startFromSpaceKey;
    /**
     * Resource entry name of this view's id, read in the constructor. getResourceEntryName throws
     * NotFoundException when the id has no resource name, so every view of this class needs an id
     * from resources.
     */
    private String styleName;

    /**
     * Default key drawable. Its padding becomes keyPadding, and drawKey falls back to it for
     * active keys and for keys outside the special cases.
     */
    private Drawable keyBackground;
    /**
     * Set only for the popup style; every other style keeps 0. setKeyboard and getPointerTracker
     * pass it to the trackers.
     */
    private float hysteresisDistance;
    /**
     * Added to the negative top padding given to computeKeys, which shifts the y offset used for
     * the key array.
     */
    private float verticalCorrection;
    private float keyTextSize;
    private int keyTextColor;
    private int popupKeyTextColor;
    /**
     * Default color of hints; getHintColor returns it unless the label is in
     * specialBackgroundChars.
     */
    private int keyHintColor;
    /**
     * Text color for keys whose hasShadow flag is set; see getKeyColor.
     */
    private int keyCursorColor;
    /**
     * When true, drawKey builds color filters that tint icons and their shadows; when false, icons
     * are drawn unchanged.
     */
    private boolean recolorSymbols;
    private float labelTextSize;
    /**
     * Blur radius of the icon shadow. drawKey draws a shadow only when it is above 0 and
     * recoloring is on.
     */
    private float shadowRadius;
    /**
     * Hint size is keyTextSize × this ratio × labelScale. For example, 40 × 0.6 × 1.0 gives 24 px;
     * 0.6 is the value read when the attribute has no value.
     */
    private float superscriptShrinkRatio;
    /**
     * Fraction of full alpha used for the overlay drawn while the mini keyboard is open. For
     * example, 0.5 × 255 truncates to 127, giving the color 0x7F000000.
     */
    private float backgroundDimAmount;
    /**
     * 255 leaves key backgrounds untouched. Any other value is set as the alpha of the drawable,
     * which is shared between keys, so it stays on it for later keys.
     */
    private int backgroundAlpha;
    private int specialKeySymbolColor;
    private int specialKeyShiftCapsSymbolColor;
    private int specialKeyTextColor;
    private int specialKeySymbolShadowColor;
    /**
     * Inset of the hints from the key's top-right corner, added on top of the key padding.
     */
    private float hintPaddingFromCorner;
    private Drawable specialKeyBackground;
    /**
     * Inset from the top-right corner of the small icons drawn for keys with key.icon.
     */
    private float specialKeySymbolPadding;
    private int previewTextColor;
    private Drawable spaceKeyBackground;

    // Timing constants
    /**
     * Timing for before preview
     */
    protected int delayBeforePreview;
    /**
     * Timing for before preview of space
     */
    protected int delayBeforeSpacePreview;
    /**
     * Timing for after preview
     */
    protected int delayAfterPreview;
    /**
     * Layout ID for the mini keyboard popup.
     */
    protected int miniKeyboardLayoutId;

    /**
     * Shared paint for labels, the dim overlay and the touch-debug marks. drawKey sets its color,
     * size and typeface again for every key.
     */
    private Paint keyPaint;
    /**
     * Right-aligned, so a hint's x coordinate marks its right edge, which keeps hints flush
     * against the key's top-right corner.
     */
    private Paint labelPaint;
    /**
     * Padding of keyBackground, copied once in the constructor. It centers labels and icons and
     * offsets the hints.
     */
    private Rect keyPadding;
    /**
     * Distance passed to the mini keyboard's PopupSlideHelper.
     */
    protected float slideAllowance;
    /**
     * True only when the device reports distinct multitouch. Without it, only tracker 0 receives
     * events, onTouchEvent may drop events with several pointers, and isRepeatable reports false.
     */
    private boolean hasMultitouch;
    /**
     * Delay between repeated presses while a key is held; TimerHandler uses it to schedule each
     * repeat.
     */
    private int keyRepeatInterval;

    /**
     * Most attributes only decide which theme values to load: an attribute's presence in the typed
     * array triggers a Config lookup, and a few flags and numbers are read from the array itself.
     */
    public LatinKeyboardBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchTarget = new TouchTarget();
        pointerRange = new PointerRange();
        startFromSpaceKey = false;

        // In a layout editor preview none of this runs, so the paints, keyBackground and the
        // static tables stay unset.
        if (!isInEditMode()) {
            Resources res = AppContext.get().getResources();

            // The static tables are filled on first construction. Later constructions put the same
            // keys again, which leaves the maps as they were.
            loadSpecialKeyCodes(res);
            loadPunctuation();
            loadSpecialBackground(res);
            loadNumberKeyCodes(res);
            // The preference value is passed to setLayerType unchanged, so it must be one of
            // View's layer type constants.
            setRenderModeIfPossible(Preferences.INSTANCE.getInt("pref_render_mode", Defaults.RENDER_MODE));

            TypedArray array = context.obtainStyledAttributes(
                    attrs, AppResources.Styleable.LatinKeyboardBaseView, defStyle, AppResources.Styles.LatinKeyboardBaseView);

            this.styleName = getResources().getResourceEntryName(getId());
            // Only attributes present in the XML or the style are visited. The field of any
            // attribute missing from both keeps its Java default of 0, false or null.
            for (int i = 0, count = array.getIndexCount(); i < count; ++i) {
                int attr = array.getIndex(i);

                if (attr == AppResources.Styleable.LatinKeyboardBaseView_keyBackground) {

                    // These three checks are independent. A style name that matches none of them
                    // leaves keyBackground unset.
                    if ( (this.styleName).equalsIgnoreCase(generalStyleName) ) {
                        keyBackground = Config.getDrawable("btn_keyboard_key_selector.xml");
                    }

                    if ( (this.styleName).equalsIgnoreCase(viewStyleName) ) {
                        keyBackground = Config.getDrawable("btn_keyboard_key_popup_background.xml");
                    }

                    if ( (this.styleName).equalsIgnoreCase(keyboardPopUpStyleName) ) {
                        keyBackground = Config.getDrawable("btn_keyboard_key_normal_shape.xml");
                    }
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keyHysteresisDistance) {
                    if ( styleName.equalsIgnoreCase(keyboardPopUpStyleName) ) {
                        hysteresisDistance = Config.getDimension("key_hysteresis_distance");
                    }
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_verticalCorrection) {
                    // Applied to every style, unlike hysteresis.
                    verticalCorrection = Config.getDimension("keyboard_vertical_correction");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keyTextSize) {
                    // The plain view style uses the popup text size; every other style uses the
                    // normal key text size.
                    if ( styleName.equalsIgnoreCase(viewStyleName) ) {
                        keyTextSize = Config.getDimension("keyboard_popup_key_text_size_dimension");
                    }
                    else {
                        keyTextSize = Config.getDimension("key_text_size");
                    }
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keyTextColor) {
                    keyTextColor = Config.getColor("key_text_color");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_popupKeyTextColor) {
                    popupKeyTextColor = Config.getColor("popup_key_text_color");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keyHintColor) {
                    keyHintColor = Config.getColor("key_hint_color");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keyCursorColor) {
                    keyCursorColor = Config.getColor("key_cursor_color");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_recolorSymbols) {
                    // recolorSymbols, shadowRadius, superscriptShrinkRatio, backgroundDimAmount
                    // and backgroundAlpha are the only values taken from the typed array;
                    // refreshResources does not reload them.
                    recolorSymbols = array.getBoolean(attr, false);
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_labelTextSize) {
                    labelTextSize = Config.getDimension("key_label_text_size");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_shadowColor) {
                    // the shadow color attribute is ignored
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_shadowRadius) {
                    shadowRadius = array.getDimension(attr, 0f);
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_textToSuperscriptShrinkRatio) {
                    superscriptShrinkRatio = array.getFloat(attr, 0.6f);
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_backgroundDimAmount) {
                    backgroundDimAmount = array.getFloat(attr, 0.5f);
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_backgroundAlpha) {
                    backgroundAlpha = array.getInteger(attr, 255);
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keyTextStyle) {
                    int textStyle = array.getInt(attr, Typeface.NORMAL);
                    switch (textStyle) {
                        case Typeface.NORMAL:
                            keyTypeface = Typeface.DEFAULT;
                            break;
                        case Typeface.BOLD:
                            keyTypeface = Typeface.DEFAULT_BOLD;
                            break;
                        default:
                            keyTypeface = Typeface.defaultFromStyle(textStyle);
                            break;
                    }

                    keyTypeface = Config.getTypeface("type_face_keyboard");
                    // The hint typeface is set only when keyTextStyle is present and reaches
                    // labelPaint after the loop.
                    hintTypeface = Config.getTypeface("type_face_keyboard_hint");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_symbolColorScheme) {
                    // the symbol color scheme attribute is ignored
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keySpecialKeySymbolColor) {
                    specialKeySymbolColor = Config.getColor("key_special_key_symbol_color");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keySpecialKeyShiftCapsSymbolColor) {
                    specialKeyShiftCapsSymbolColor = Config.getColor("key_special_key_shift_caps_symbol_color");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keyTextSpecialKeyTextColor) {
                    specialKeyTextColor = Config.getColor("key_special_key_text_color");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keySpecialKeySymbolShadowColor) {
                    specialKeySymbolShadowColor = Config.getColor("key_special_key_symbol_shadow_color");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keyHintPaddingFromCorner) {
                    hintPaddingFromCorner = Config.getDimension("key_hint_padding_from_corner");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keySpecialKeyBackgroundShape) {
                    specialKeyBackground = Config.getDrawable("keyboard_special_key_background_shape.xml");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_keySpecialKeySymbolPaddingFromCorner) {
                    specialKeySymbolPadding = Config.getDimension("key_special_key_symbol_padding_from_corner");
                } else if (attr == AppResources.Styleable.LatinKeyboardBaseView_btnKeyboardFeedbackKeyTextColor) {
                    previewTextColor = Config.getColor("key_preview_text_color");
                } else if(attr == AppResources.Styleable.LatinKeyboardBaseView_keySpaceBackground) {
                    spaceKeyBackground = Config.getDrawable("btn_keyboard_key_space_background_selector.xml");
                }
            }
            // Set again after the loop, so labels use the theme typeface even when the
            // keyTextStyle attribute is absent.
            keyTypeface = Config.getTypeface("type_face_keyboard");
            // Previews start off whatever the attributes say; callers enable them with
            // setPreviewEnabled.
            previewEnabled = false;
            // Each cast unboxes the Config value, so these entries must hold Integers.
            delayBeforePreview = (Integer)Config.get("config_delay_before_preview");
            delayBeforeSpacePreview = (Integer)Config.get("config_delay_before_space_preview");
            delayAfterPreview = (Integer)Config.get("config_delay_after_preview");

            // With 0, checkLongPress and onLongPress never open a mini keyboard until this field
            // is set to a layout.
            miniKeyboardLayoutId = 0;

            keyPaint = new Paint();
            keyPaint.setAntiAlias(true);
            keyPaint.setTextAlign(Paint.Align.CENTER);
            // Text is centered on the x passed to drawText, which is how drawKey places labels at
            // the key's middle.
            keyPaint.setAlpha(255);

            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            labelPaint.setAlpha(255);
            labelPaint.setTypeface(hintTypeface);
            keyPadding = new Rect(0, 0, 0, 0);

            // Needs keyBackground to be set, which means the style name matched one of the three
            // names and the keyBackground attribute was present.
            keyBackground.getPadding(keyPadding);

            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // Passed to PopupSlideHelper when the mini keyboard is created.
            slideAllowance = res.getDimension(AppResources.Dimens.mini_keyboard_slide_allowance);
            hasMultitouch = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
            keyRepeatInterval = (Integer)Config.get("config_key_repeat_interval");

            // The typed array is recycled only after its last read.
            array.recycle();
        }
    }

    public LatinKeyboardBaseView(Context context, AttributeSet attrs) {
        // Uses the theme's keyboardViewStyle attribute as the default style.
        this(context, attrs, AppResources.Attrs.keyboardViewStyle);
    }

    /**
     * Recomputed on every buffer rebuild. The main keyboard style builds its background from the
     * current keyboard and keys, and both popup styles use the panel shape. The switch compares
     * exact strings, unlike the case-insensitive checks elsewhere, so the resource name must have
     * these exact spellings for a background to be set.
     */
    private void updateBackgroundDrawable() {
        Drawable drawable = null;

        switch (styleName) {
            case "LatinkeyboardBaseViewGeneral": {
                drawable = new KeyboardBackground(keyboard, keys).build();
                break;
            }
            case "LatinKeyboardBaseView":
            case "LatinKeyboardBaseViewKeyboardPopUp":
                drawable = Config.getDrawable("btn_keyboard_key_popup_panel_background_shape.xml");
                break;
            default:
                break;
        }
        if (drawable != null) {
            setBackground(drawable);
        }
    }

    /**
     * Loads the theme values again from Config, choosing drawables and text size per style the
     * same way the constructor does. Values read only from the typed array, keyPadding and
     * keyPaint stay as they were. getMiniKeyboard calls this on every long press.
     */
    public void refreshResources() {
        Resources res = AppContext.get().getResources();

        // The static string is loaded only while it is still null, so after construction this call
        // leaves it unchanged.
        loadSpecialBackground(res);

        if ( (this.styleName).equalsIgnoreCase(generalStyleName) ) {
            keyBackground = Config.getDrawable("btn_keyboard_key_selector.xml");
        }

        if ( (this.styleName).equalsIgnoreCase(viewStyleName) ) {
            keyBackground = Config.getDrawable("btn_keyboard_key_popup_background.xml");
        }

        if ( (this.styleName).equalsIgnoreCase(keyboardPopUpStyleName) ) {
            keyBackground = Config.getDrawable("btn_keyboard_key_normal_shape.xml");
        }

        if ( (this.styleName).equalsIgnoreCase(keyboardPopUpStyleName) ) {
            hysteresisDistance = Config.getDimension("key_hysteresis_distance");
        }

        verticalCorrection = Config.getDimension("keyboard_vertical_correction");

        if ( styleName.equalsIgnoreCase(viewStyleName) ) {
            keyTextSize = Config.getDimension("keyboard_popup_key_text_size_dimension");
        }
        else {
            keyTextSize = Config.getDimension("key_text_size");
        }

        keyTextColor = Config.getColor("key_text_color");
        popupKeyTextColor = Config.getColor("popup_key_text_color");
        keyHintColor = Config.getColor("key_hint_color");
        keyCursorColor = Config.getColor("key_cursor_color");
        labelTextSize = Config.getDimension("key_label_text_size");
        keyTypeface = Config.getTypeface("type_face_keyboard");
        hintTypeface = Config.getTypeface("type_face_keyboard_hint");
        specialKeySymbolColor = Config.getColor("key_special_key_symbol_color");
        specialKeyShiftCapsSymbolColor = Config.getColor("key_special_key_shift_caps_symbol_color");
        specialKeyTextColor = Config.getColor("key_special_key_text_color");
        specialKeySymbolShadowColor = Config.getColor("key_special_key_symbol_shadow_color");
        hintPaddingFromCorner = Config.getDimension("key_hint_padding_from_corner");
        specialKeyBackground = Config.getDrawable("keyboard_special_key_background_shape.xml");
        specialKeySymbolPadding = Config.getDimension("key_special_key_symbol_padding_from_corner");
        previewTextColor = Config.getColor("key_preview_text_color");
        spaceKeyBackground = Config.getDrawable("btn_keyboard_key_space_background_selector.xml");
        keyTypeface = Config.getTypeface("type_face_keyboard");
        delayBeforePreview = (Integer)Config.get("config_delay_before_preview");
        delayBeforeSpacePreview = (Integer)Config.get("config_delay_before_space_preview");
        delayAfterPreview = (Integer)Config.get("config_delay_after_preview");

        // Only labelPaint holds a typeface between draws; drawKey sets keyPaint's typeface for
        // each key.
        labelPaint.setTypeface(hintTypeface);
        keyRepeatInterval = (Integer)Config.get("config_key_repeat_interval");
        // With the container cleared, the next onLongPress inflates a fresh mini keyboard that
        // picks up the new theme values.
        miniKeyboardContainer = null;
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Routed through ViewUtils, the helper the preview text and the popup container also use.
        ViewUtils.setBackground(this, drawable);
    }

    /**
     * Tells onLongPress whether the mini keyboard's keys form one row.
     */
    private static boolean isSingleRow(List<Keyboard.Key> keys) {
        if (keys.size() != 0) {
            final int flags = keys.get(0).flags;
            // True only when the first key has both the top and the bottom edge flag, so there is
            // one row; an empty list gives false.
            return ((flags & Keyboard.EDGE_TOP) != 0) && ((flags & Keyboard.EDGE_BOTTOM) != 0);
        }
        return false;
    }

    /**
     * A key whose hint begins or ends with an ASCII digit has its icon drawn over the whole key
     * (see isFullKeyIcon).
     */
    private static boolean isDigitAtEdge(Keyboard.Key key) {
        return startsWithDigit(key) || endsWithDigit(key);
    }

    /**
     * A null or empty hint gives false.
     */
    static boolean startsWithDigit(final Keyboard.Key key) {
        return key.hint != null &&
        key.hint.length() > 0 &&
        isAsciiDigit(key.hint.charAt(0));
    }

    static boolean endsWithDigit(final Keyboard.Key key) {
        return key.hint != null &&
        key.hint.length() > 0 &&
        isAsciiDigit(key.hint.charAt(key.hint.length() - 1));
    }

    private static boolean isAsciiDigit(final char c) {
        return c < 0x80 && Character.isDigit(c);
    }

    /**
     * Skipping a repeat of the same mode avoids setting the layer type again on every setKeyboard.
     */
    private void setRenderModeIfPossible(int newRenderMode) {
        if (newRenderMode != renderMode) {
            setLayerType(newRenderMode, null);
            renderMode = newRenderMode;
        }
    }

    /**
     * Only the presence of each key matters; the values are always true.
     */
    private <T> void putAllTrue(HashMap<T, Boolean> map, T... keys) {
        for (T key : keys) {
            map.put(key, true);
        }
    }

    private void loadSpecialKeyCodes(Resources res) {

        if (specialKeyCodes == null)
            specialKeyCodes = new HashMap<Integer, Boolean>();
        // The trailing 0 makes code 0 count as special as well.
        putAllTrue(specialKeyCodes,
                res.getInteger(AppResources.Integers.key_symbol),
                res.getInteger(AppResources.Integers.key_smileys),
                res.getInteger(AppResources.Integers.key_return),
                res.getInteger(AppResources.Integers.key_space),
                res.getInteger(AppResources.Integers.key_delete),
                res.getInteger(AppResources.Integers.key_caps_lock),
                res.getInteger(AppResources.Integers.key_shift),
                0
        );
    }

    private void loadNumberKeyCodes(Resources res) {
        if (numberKeyCodes == null)
            numberKeyCodes = new HashMap<Integer, Boolean>();
        putAllTrue(numberKeyCodes,
                res.getInteger(AppResources.Integers.key_number0),
                res.getInteger(AppResources.Integers.key_number1),
                res.getInteger(AppResources.Integers.key_number2),
                res.getInteger(AppResources.Integers.key_number3),
                res.getInteger(AppResources.Integers.key_number4),
                res.getInteger(AppResources.Integers.key_number5),
                res.getInteger(AppResources.Integers.key_number6),
                res.getInteger(AppResources.Integers.key_number7),
                res.getInteger(AppResources.Integers.key_number8),
                res.getInteger(AppResources.Integers.key_number9),
                res.getInteger(AppResources.Integers.key_pound),
                res.getInteger(AppResources.Integers.key_star)
        );
    }

    private void loadPunctuation() {
        if (punctuationLabels == null)
            punctuationLabels = new HashMap<CharSequence, Boolean>();

        // Membership is tested with the key's label object, including the multi-character label
        // "123".
        putAllTrue(punctuationLabels,
                ".", "?", "/", "\u060C", ":", ",", "-", "123", "@", "_", ">", "<", "\u061F"
        );
    }

    /**
     * Loads the string only while it is null, so the first value read stays for the process.
     */
    private static void loadSpecialBackground(Resources res) {
        if (specialBackgroundChars == null)
            loadSpecialBackgroundChars(res);
    }

    private static void loadSpecialBackgroundChars(Resources res) {
        specialBackgroundChars = (String) Config.get("characters_keys_with_special_background_color");
    }

    /**
     * Hint mode 0 hides hints, 1 shows them, and 2 or more also shows full hints; both results are
     * passed to the key's hint getters.
     */
    private boolean shouldShowHints() {

        return Preferences.INSTANCE.getInt("pref_hint_mode", Defaults.HINT_MODE) >= 1;
    }

    private boolean shouldShowFullHints() {
        return Preferences.INSTANCE.getInt("pref_hint_mode", Defaults.HINT_MODE) >= 2;

    }

    protected OnKeyboardActionListener getOnKeyboardActionListener() {
        return keyboardActionListener;
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        this.keyboardActionListener = listener;

        // Existing trackers are updated here; trackers created later get the listener in
        // getPointerTracker.
        for (BasePointerTracker tracker : pointerTrackers) {
            tracker.setListener(listener);
        }
    }

    /**
     * Returns the {@link Keyboard} currently attached to this view.
     */
    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Attaches a {@link Keyboard} to this view.
     */
    public void setKeyboard(Keyboard keyboard) {
        // Pointers are released before the switch because trackers hold indices into the old key
        // array.
        if (this.keyboard != null) {
            releaseAllPointers();
        }
        // Pending repeat, long-press and preview messages carry old key indices, so they are
        // dropped before the keys change.
        timerHandler.cancelRepeatAndLongPress();
        timerHandler.cancelPreview();
        this.keyboard = keyboard;

        // The offsets passed are the negative padding, with verticalCorrection added to y. The
        // keyboard must be non-null here, since its rowCount is read below.
        keys = keyDetector.computeKeys(keyboard, -getPaddingLeft(), -getPaddingTop() + verticalCorrection);

        keyBottomGap = (int) Config.getDimension("key_bottom_gap");
        // keeps track of ALL pointer trackers
        for (BasePointerTracker tracker : pointerTrackers) {
            // Every existing tracker gets the new key array together with the hysteresis distance.
            tracker.setKeyboard(this.keyboard, keys, hysteresisDistance);
        }

        labelScale = Preferences.INSTANCE.getFloat("pref_label_scale", "1.0");
        // Keyboards with 4 or more rows scale labels by 5 / rowCount. With a preference of 1.0, 4
        // rows give 1.25, 5 rows give 1.0 and 6 rows give about 0.83.
        if (keyboard.rowCount >= 4) {
            labelScale *= 5.0f /keyboard.rowCount;
        }

        // onMeasure derives the size from the keyboard, so a new layout pass is needed;
        // keyboardChanged makes the next onDraw resize the keyboard and rebuild the buffer.
        requestLayout();
        keyboardChanged = true;
        invalidateAllKeys();
        // Runs after keys has been recomputed, because the average width comes from the new array.
        updateProximityThreshold(keyboard);

        // Cached mini keyboards belong to the old keyboard's keys.
        baseKeyboardCache.clear();
        shiftKeyboardCache.clear();
        specialKeyboardCache.clear();
        setRenderModeIfPossible(Preferences.INSTANCE.getInt("pref_render_mode", Defaults.RENDER_MODE));
    }

    @Override
    public boolean isRepeatable() {
        return hasMultitouch;
    }

    @Override
    public void onSwipeDetected(SwipeGestureHandler handler) { }

    public boolean setShiftStateIfChanged(ShiftState newShiftState) {
        // Redraws only when the keyboard accepted a different shift state, since labels and the
        // shift icon depend on it.
        if (keyboard != null && keyboard.setShiftState(newShiftState)) {
            invalidateAllKeys();
            return true;
        }
        return false;
    }

    public ShiftState getShiftState() {
        if (keyboard != null) {
            return keyboard.getShiftState();
        }
        // With no keyboard, the state is always OFF.
        return ShiftState.OFF;
    }

    public boolean isShifted() {
        return !getShiftState().isOff();
    }

    /**
     * Enables or disables the key feedback popup. This is a popup that shows a
     * magnified version of the depressed key.
     *
     * @param previewEnabled whether or not to enable the key feedback popup
     */
    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setPopupParent(View v) {
        popupParent = v;
    }

    public void setWindowOffset(int x, int y) {
        // showPreview adds these offsets to the window location. A preview that is showing is
        // closed because its position no longer matches.
        windowOffsetX = x;
        windowOffsetY = y;
        if (previewPopup != null) {
            previewPopup.dismiss();
        }
    }

    /**
     * When enabled, calls to {@link OnKeyboardActionListener#onCodeInput} will include key
     * codes for adjacent keys.  When disabled, only the primary key code will be
     * reported.
     * @param enabled whether or not the proximity correction is enabled
     */
    public void setProximityCorrectionEnabled(boolean enabled) {
        keyDetector.setProximityCorrectionEnabled(enabled);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            setMeasuredDimension(
                    getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
        } else {
            int width = keyboard.getMinWidth() + getPaddingLeft() + getPaddingRight();
            if (MeasureSpec.getSize(widthMeasureSpec) < width + 10) {
                int specWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (specWidth != width) {
                    Log.i("LatinKeyboardBaseView", "ignoring unexpected width=" + specWidth);
                }
            }
            setMeasuredDimension(
                    width, keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
        }

    }

    private void updateProximityThreshold(Keyboard keyboard) {
        // Each key adds min(width, height + keyBottomGap) + gap, and the average is scaled by 1.4.
        // For example, 30 keys of 100 by 150 with a bottom gap of 10 and a gap of 5 each add 105,
        // so the total is 3150 and 3150 × 1.4 / 30 = 147.
        if (keyboard == null || keys == null) return;

        int total = 0;
        // A local copy of the field, also named keys.
        final Keyboard.Key[] keys = this.keys;
        final int length = keys.length;

        for (Keyboard.Key key : keys) {
            total += (Math.min(key.width, key.height + keyBottomGap)
                    + key.gap);
        }
        // A total that overflowed to a negative value, or an empty key array, leaves the
        // detector's average width unchanged.
        if (total < 0 || length == 0) return;
        final float averageKeyWidth = (total * 1.4f) / length;
        keyDetector.setAverageKeyWidth((int) averageKeyWidth);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stored for redrawBuffer, which resizes the keyboard to this width.
        viewWidth = w;
        // The next draw resizes the keyboard to the new width and redraws the buffer at the new size.
        if (keyboard != null) keyboardChanged = true;

    }

    @Override
    public void onDraw(Canvas canvas) {
        long before = System.currentTimeMillis();
        super.onDraw(canvas);

        if (bufferInvalid || buffer == null || keyboardChanged) {
            long before2 = System.currentTimeMillis();

            updateBackgroundDrawable();
            redrawBuffer();

            long delta1 = System.currentTimeMillis() - before2;
            Log.d("AAA_DRAW", "Draw background delta =" + delta1);
            Log.d("AAA_switch", "Draw background delta =" + delta1);
        }
        if (buffer != null) {
            canvas.drawBitmap(buffer, 0, 0, null);
        }

        long delta = System.currentTimeMillis() - before;
        Log.d("AAA_LatinBase", "LatinBase OnDraw delta=" + delta);
        Log.d("AAA_switch", "LatinBase OnDraw delta=" + delta);
    }


    /**
     * Draws Keyboard.DOTTED_CIRCLE and then the mapping of the first character of s at the same origin;
     * the rest of s is ignored.
     */
    private void drawStringPair(final Canvas canvas, final String s, final int x, final float y, final Paint paint) {
        // drawKey uses this for hints and labels that are non-spacing marks, so the mark has a
        // visible base to combine with.
        final String mapped = KeyLabelMapper.map(s.charAt(0));
        canvas.drawText(Keyboard.DOTTED_CIRCLE, x, y, paint);
        canvas.drawText(mapped, x, y, paint);
    }

    /**
     * Measures "H" with the paint's current settings, so callers set the text size first. The
     * height is cached per integer size only.
     */
    private int getTextHeight(final Paint paint, final int textSize) {
        int value = 0;

        if (! textHeightCache.containsKey(textSize)) {
            Rect mTextBounds = new Rect();
            paint.getTextBounds("H", 0, 1, mTextBounds);
            value = mTextBounds.height();
            textHeightCache.put(textSize, value);
        } else value = textHeightCache.get(textSize);

        return value;
    }

    /**
     * Allocates a new bitmap at the view's size on every rebuild and draws every key into it.
     */
    private void redrawBuffer() {
        buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        bufferCanvas = new Canvas(buffer);
        Log.d("AAA_switch", "onBufferDraw() mKeyboardChanged = " + keyboardChanged);

        // keyboardChanged is set only by setKeyboard and, with a keyboard, by onSizeChanged, so the
        // keyboard is non-null when resize runs here, even though the null check comes later.
        if (keyboardChanged) {
            // Resizing changes key geometry, so all keys are invalidated before drawing.
            keyboard.resize(viewWidth);
            Log.d("AAA_switch", "onBufferDraw() invalidateAllKeys()");
            invalidateAllKeys();
            keyboardChanged = false;
        }

        // dirtyRect is overwritten with the new canvas's clip, the whole bitmap, so every key
        // passes drawKey's intersection test.
        bufferCanvas.getClipBounds(dirtyRect);

        if (keyboard == null) return;

        // The hint color is reset before the loop, although drawKey sets it again per key.
        labelPaint.setColor(keyHintColor);

        for (final Keyboard.Key key : keys) {
            drawKey(key);
        }

        // Cleared so the next single-key redraw does not reuse the clip test from an earlier key.
        lastInvalidatedKey = null;

        // Overlay a dark rectangle to dim the keyboard
        if (miniKeyboardOpen) {
            // The dim amount becomes the alpha byte of black. For example, 0.5 gives 127 << 24,
            // which is 0x7F000000.
            keyPaint.setColor((int)(backgroundDimAmount * 0xFF) << 24);
            bufferCanvas.drawRect(0, 0, getWidth(), getHeight(), keyPaint);
        }

        // Must run last: besides the debug marks, it clears bufferInvalid and empties dirtyRect,
        // which ends the rebuild.
        drawTouchDebug();
    }

    private void drawTouchDebug() {
        // With the preference on, each tracker's down point, last point, the line between them and
        // its midpoint are marked. The reset at the end runs either way.
        if (Preferences.INSTANCE.getBoolean("pref_touch_pos", false)) {
            for (BasePointerTracker tracker : pointerTrackers) {
                int downX = tracker.getDownX();
                int downY = tracker.getDownY();
                int lastX = tracker.getLastX();
                int lastY = tracker.getLastY();

                // draw small circle at down touch point
                keyPaint.setAlpha(128);
                keyPaint.setColor(Color.RED);
                bufferCanvas.drawCircle(downX, downY, 3, keyPaint);

                // draw line from down touch to current position
                bufferCanvas.drawLine(downX, downY, lastX, lastY, keyPaint);

                // draw small circle at last touch position
                keyPaint.setColor(Color.BLUE);
                bufferCanvas.drawCircle(lastX, lastY, 3, keyPaint);

                // draw small circle at center of line between start and end point
                keyPaint.setColor(Color.GREEN);
                bufferCanvas.drawCircle((downX + lastX)/2, (downY + lastY)/2, 2, keyPaint);

            }
        }
        bufferInvalid = false;
        dirtyRect.setEmpty();
    }

    private boolean ensureBuffer() {
        // Creates the bitmap on demand when onKeyHighlighted draws before the first onDraw. It
        // returns false while the view has no size, which makes drawKey do nothing.
        if (bufferCanvas == null) {
            final int width = getWidth();
            final int height = getHeight();
            if (width <= 0 || height <= 0)
                return false;
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }
        return true;
    }

    private void drawKey(final Keyboard.Key key) {
        // Chooses colors and a background by key kind, skips keys outside the dirty area, clears
        // the key rectangle, then draws the background, hints, label and icon. The canvas is
        // translated to the key's origin and back, so each translate here is paired with the
        // opposite one.
        if (! ensureBuffer())
            return;
        final Resources res = getResources();
        Drawable keyBackground = getKeyBackground(key);
        final Rect keyPadding = this.keyPadding;

        final CharSequence label = key.label;

        int code = key.codes[0];

        final Keyboard keyboard = this.keyboard;
        final int mode = keyboard.getMode();
        final Boolean isSpecialKey = specialKeyCodes.containsKey(code);
        final Boolean isNumberKey = numberKeyCodes.containsKey(code);
        // Asks the running IME instance for the current language, so drawing depends on that
        // instance existing.
        final boolean isLabelIndic = InputLanguageSelection.indicScriptLanguages.contains(LatinIME.getInstance().getCurrentLanguage().code);
        // Set before the punctuation branch, which may replace it.
        labelPaint.setColor(getHintColor(key));

        final Rect clipRect = this.clipRect;
        final int l = getPaddingLeft();
        final int t = getPaddingTop();

        final PorterDuffColorFilter shadowFilter;
        final PorterDuffColorFilter blackFilter;
        final PorterDuffColorFilter shiftCapsFilter;

        // The filters are built again on every key draw from the current theme colors.
        if (recolorSymbols) {
            blackFilter = new PorterDuffColorFilter(specialKeySymbolColor, PorterDuff.Mode.MULTIPLY);
            shadowFilter = new PorterDuffColorFilter(specialKeySymbolShadowColor, PorterDuff.Mode.SRC_ATOP);
            shiftCapsFilter = new PorterDuffColorFilter(specialKeyShiftCapsSymbolColor, PorterDuff.Mode.MULTIPLY);
        } else {
            blackFilter = null;
            shadowFilter = null;
            shiftCapsFilter = null;
        }

        // True when the buffer canvas clip lies within the last highlighted key's rectangle grown
        // by one pixel. For a key at x 100, y 0, 90 by 150 with no padding, the clip must have
        // left ≥ 99, top ≥ -1, right ≤ 191 and bottom ≤ 151.
        final boolean bufferIsInvalidated = lastInvalidatedKey != null &&
        bufferCanvas.getClipBounds(clipRect) &&
        lastInvalidatedKey.x + l - 1 <= clipRect.left &&
        lastInvalidatedKey.y + t - 1 <= clipRect.top &&
        lastInvalidatedKey.x + lastInvalidatedKey.width + l + 1 >= clipRect.right &&
        lastInvalidatedKey.y + lastInvalidatedKey.height + t + 1 >= clipRect.bottom;

        // In that case only the highlighted key itself is drawn.
        if (bufferIsInvalidated && lastInvalidatedKey != key) {
            return;
        }

        // Keys outside the dirty area keep their existing pixels.
        if (!dirtyRect.intersects(key.x + l, key.y + t, key.x + key.width + l,
                key.y + key.height + t)) {
            return;
        }

        keyPaint.setColor(getKeyColor(key));

        // Special keys get the special background and text color, except code 0 in the two
        // emoticon modes.
        if (isSpecialKey) {
            boolean is_emoticons = (mode == KeyboardSwitcher.modeEmoticons);
            boolean is_emoticons_with_settings_key = (mode == KeyboardSwitcher.modeEmoticonsWithSettingsKey);
            if (!(code == 0 && (is_emoticons || is_emoticons_with_settings_key))) {
                keyPaint.setColor(this.specialKeyTextColor);
                keyBackground = specialKeyBackground;
            }
        }
        // Punctuation keys may use the special key background
        if (label != null) {
            boolean labelIsPunctuation = punctuationLabels.containsKey(label);
            boolean isSpecialSymbol = key.isSpecialSymbol;
            boolean buttonIsAt = label.toString().compareTo("@") == 0; // Used for special case
            boolean isEmailMode = (mode == KeyboardSwitcher.modeEmail);
            boolean isEmailWithSettingsKey = (mode == KeyboardSwitcher.modeEmailWithSettingsKey);
            boolean isSymbolsEmailWithSettingsKey = (mode == KeyboardSwitcher.modeSymbolsEmailWithSettingsKey);
            // Punctuation gets the special look when it is not "@" and the key is a special
            // symbol, or when it is "@" in email mode, in email with settings key mode, or in
            // symbols email with settings key mode with the special symbol flag. For example, "@"
            // in plain email mode qualifies.
            boolean specialCaseAtButton = labelIsPunctuation && ((!buttonIsAt && isSpecialSymbol) ||
                    (buttonIsAt && isEmailMode) || (buttonIsAt && isEmailWithSettingsKey) || (buttonIsAt && isSymbolsEmailWithSettingsKey && isSpecialSymbol));

            if (specialCaseAtButton) {

                keyPaint.setColor(this.specialKeyTextColor);
                keyBackground = specialKeyBackground;
                labelPaint.setColor(this.keyHintColor);
                // Hints containing "!", or equal to ":" or "/", take the special text color
                // instead of the hint color.
                if (key.hint != null && key.hint.toString().contains("!"))
                    labelPaint.setColor(this.specialKeyTextColor);
                if (key.hint != null && key.hint.equals(":"))
                    labelPaint.setColor(this.specialKeyTextColor);
                if (key.hint != null && key.hint.equals("/"))
                    labelPaint.setColor(this.specialKeyTextColor);
            }
        }
        // Comes after the special-key choice, so the space key uses its own background even though
        // its code is in specialKeyCodes.
        if (key.getCode() == res.getInteger(AppResources.Integers.key_space))
             keyBackground = spaceKeyBackground;
        // Override background
        if (key.isActive) {
            // The active-key check runs last, so it overrides every color and background chosen
            // above.
            keyPaint.setColor(keyTextColor);
            keyBackground = this.keyBackground;
        }

        // The drawable state comes from the key, so the selector shows its pressed or normal look.
        keyBackground.setState(key.getDrawableState());

        String labelText = key.getLabel();

        float yscale = 1;
        // The same drawable serves many keys, so its bounds are reset only when they differ from
        // this key's size.
        final Rect bounds = keyBackground.getBounds();
        final Rect viewport = new Rect(bounds);

        if (key.width != bounds.right ||
        key.height != bounds.bottom) {
            final int minHeight = keyBackground.getMinimumHeight();
            // A drawable whose minimum height exceeds the key is drawn at that height and squeezed
            // by the canvas scale. For example, a 120 px key with a 150 px minimum gives yscale
            // 0.8.
            if (minHeight > key.height) {
                yscale = ((float) key.height) / minHeight;
                keyBackground.setBounds(0, 0, key.width, minHeight);
                viewport.set(0, 0, key.width, minHeight);
            }
            else {
                keyBackground.setBounds(0, 0, key.width, key.height);
                viewport.set(0, 0, key.width, key.height);
            }
        }

        // Everything below draws in key-local coordinates until the matching translate at the end.
        bufferCanvas.translate(key.x + l, key.y + t);
        if (yscale != 1)
        {
            // save and restore wrap only the vertical scale, so labels and icons are drawn
            // unscaled.
            bufferCanvas.save();
            bufferCanvas.scale(1, yscale);
        }
        if (backgroundAlpha != 255)
            keyBackground.setAlpha(backgroundAlpha);
        // Erases the key area to transparent first, so a translucent background never blends with
        // what was there before.
        bufferCanvas.drawRect(viewport, clearPaint);
        keyBackground.draw(bufferCanvas);
        if (yscale != 1)
        {
            bufferCanvas.restore();
        }

        boolean showIcon = true;

        if (labelText != null) {
            // For characters, use large font. For labels like "Done", use small
            // font.
            int labelSize;
            // Labels of several characters on a key with a single code, such as "Done", use the
            // label size; everything else uses the key text size. For example, a label size of 40
            // with labelScale 0.8 gives 32.
            if (labelText.length() > 1 && key.codes.length < 2) {
                labelSize = (int) (labelTextSize * labelScale);
                keyPaint.setTypeface(Typeface.DEFAULT);
                keyPaint.setTypeface(keyTypeface);

            } else {
                labelSize = (int) (keyTextSize * labelScale);
                keyPaint.setTypeface(keyTypeface);
            }

            // Shrink Indic labels until they fit the key
            if (label != null && isLabelIndic) {
                // The text is measured at the unscaled key text size, then the width and size both
                // shrink by 0.9 until the width fits the drawable bounds. A width of 120 in 100 px
                // goes 108, 97, while a size of 40 goes 36, 32. Truncation to int drives the width
                // toward 0, so the loop ends.
                String text = label.toString();
                Rect textBounds = new Rect();
                keyPaint.setTextSize(keyTextSize);
                keyPaint.getTextBounds(text, 0, text.length(), textBounds);
                int textWidth = textBounds.width();

                while (textWidth > bounds.width()) {
                    labelSize *= 0.9;
                    textWidth *= 0.9;
                }
            }

            keyPaint.setTextSize(labelSize);
            // Measured with keyPaint at the final size and used for the label's vertical
            // placement.
            final int textHeight = getTextHeight(keyPaint, labelSize);


            if (key.showHints) {
                // The primary hint's right edge sits at key width − right padding − corner inset,
                // and its baseline at top padding + 1.2 × hint height + inset. For example, width
                // 100, padding 4 and inset 6 give x = 90; a hint height of 20 gives y = 4 + 24 + 6
                // = 34.
                final String hint = key.getPrimaryHint(shouldShowHints(), shouldShowFullHints());
                if (!hint.equals("")) {
                    // On the shift key, a primary hint that starts with the same character as the
                    // secondary hint is not drawn.
                    if (!key.isShiftKey() || key.secondaryHint == null
                    || hint.charAt(0) != key.secondaryHint.charAt(0)) {
                        final int hintTextSize = (int) (keyTextSize * superscriptShrinkRatio * labelScale);
                        labelPaint.setTextSize(hintTextSize);
                        final int hintHeight = getTextHeight(labelPaint, hintTextSize);
                        final int hintOffsetX = key.width - keyPadding.right - (int) hintPaddingFromCorner;
                        final int hintOffsetY = keyPadding.top + hintHeight * 12 / 10 + (int) hintPaddingFromCorner;

                        // Non-spacing marks get a dotted-circle base, except in Indic languages.
                        if (Character.getType(hint.charAt(0)) == Character.NON_SPACING_MARK && !isLabelIndic) {
                            drawStringPair(bufferCanvas, hint, hintOffsetX, hintOffsetY, labelPaint);
                        } else {
                            bufferCanvas.drawText(hint, hintOffsetX, hintOffsetY, labelPaint);
                        }
                    }
                }

                String secondaryHint = key.getSecondaryHint(shouldShowHints(), shouldShowFullHints());
                boolean secondaryHintIsForIndicQuestionMark = false;
                // For Indic languages, the only secondary hint drawn is "?".
                if (!secondaryHint.equals("") && isLabelIndic && secondaryHint.equals("?")) {
                    secondaryHintIsForIndicQuestionMark = true;
                }

                // Secondary hints are drawn for non-Indic labels, and for the Indic question mark
                if ((!secondaryHint.equals("") && !isLabelIndic) || secondaryHintIsForIndicQuestionMark) {
                    final int hintTextSize = (int) (keyTextSize * superscriptShrinkRatio * labelScale);
                    labelPaint.setTextSize(hintTextSize);
                    final int hintHeight = getTextHeight(labelPaint, hintTextSize);
                    final int hintOffsetX = key.width - keyPadding.right - (int) hintPaddingFromCorner;
                    // The secondary hint goes on a second line at 2.6 × hint height when a primary
                    // hint exists, and on the first line at 1.2 × otherwise. With a hint height of
                    // 20, that is 52 or 24 plus the insets.
                    final int hintOffsetY = keyPadding.top + (hint.equals("") ? hintHeight * 12 / 10 : hintHeight * 26 / 10) + (int) hintPaddingFromCorner;

                    if (Character.getType(secondaryHint.charAt(0)) == Character.NON_SPACING_MARK && !isLabelIndic) {
                        drawStringPair(bufferCanvas, secondaryHint, hintOffsetX, hintOffsetY, labelPaint);
                    } else {
                        bufferCanvas.drawText(secondaryHint, hintOffsetX, hintOffsetY, labelPaint);
                    }
                }
            }

            // Draw the label centered in the key
            final int bubbleX = (key.width + keyPadding.left - keyPadding.right) / 2;
            final float bubbleY = (key.height + keyPadding.top - keyPadding.bottom) / 2
                    + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getResources().getConfiguration().getLayoutDirection() == 2 ? 0.4f : 0.8f) * textHeight;
            if (key.isSpecialLabel() && !isLabelIndic) {
                drawStringPair(bufferCanvas, labelText, bubbleX, bubbleY, keyPaint);
            } else {
                bufferCanvas.drawText(labelText, bubbleX, bubbleY, keyPaint);
            }
            // Outline the label by drawing it slightly offset in each direction
            if (key.hasShadow) {
                // The four half-pixel offset draws thicken the glyph outline.
                keyPaint.setShadowLayer(0, 0, 0, 0);
                bufferCanvas.drawText(labelText, bubbleX + 0.5f, bubbleY, keyPaint);
                bufferCanvas.drawText(labelText, bubbleX - 0.5f, bubbleY, keyPaint);
                bufferCanvas.drawText(labelText, bubbleX, bubbleY + 0.5f, keyPaint);
                bufferCanvas.drawText(labelText, bubbleX, bubbleY - 0.5f, keyPaint);
            }
            // keyPaint is shared, so its shadow layer is cleared before the next key.
            keyPaint.setShadowLayer(0, 0, 0, 0);
            // Once a label is drawn, an icon follows only for overlay keys with a label or for
            // keys with a special icon.
            showIcon = usesLabelDrawable(key);
        }

        final Drawable previewIcon = key.previewIcon;
        final boolean hasPreviewIcon = previewIcon != null;

        final boolean hasIcon = hasIcon(key);
        final boolean usesCustomHint = shouldUseCustomHint() && isKeyRepeatable(key);
        Drawable drawable = null;

        if (hasIcon) {
            drawable = key.icon;
        }

        if(previewIcon != null) {
            // In number modes other than mode 4, the preview icon is tinted. The filter stays on
            // that drawable, which showPreview also uses.
            if (KeyboardSwitcher.isNumberMode(keyboard.getMode())) {
                if (keyboard.getMode() != 4) {
                    previewIcon.setColorFilter(Config.getColor("key_number_icon_color"), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        // With both icons nothing is drawn, and with only a preview icon that icon is drawn. With
        // only key.icon, it is drawn when a custom hint applies or the key does not repeat,
        // forcing showIcon on; a repeatable key without a custom hint draws no icon.
        if (hasPreviewIcon && hasIcon)
            drawable = null;
        else if (hasPreviewIcon)
            drawable = previewIcon;
        else if (hasIcon) {
            if (usesCustomHint)
                showIcon = true;
            else if (!isKeyRepeatable(key))
                showIcon = true;
            else
                drawable = null;
        } else
            drawable = null;

        if (drawable != null && showIcon) {
            final boolean iconFillsKey = isFullKeyIcon(key);
            int iconHeight;
            int iconWidth;
            int iconX;
            int iconY;

            // key.icon is drawn at 58% of its intrinsic size in the top-right corner. For example,
            // a 48 px icon becomes 28 px, and a key 100 wide with a 6 px inset puts it at x = 66,
            // y = 6. Full-key icons span the key from y = -1, and others are centered within the
            // padding.
            if (hasIcon) {
                iconWidth = (int) Math.round(drawable.getIntrinsicWidth() * 0.58);
                iconHeight = (int) Math.round(drawable.getIntrinsicHeight() * 0.58);
                iconX = key.width - (int) specialKeySymbolPadding - iconWidth;
                iconY = (int) specialKeySymbolPadding;
            } else if (iconFillsKey) {
                iconWidth = key.width;
                iconHeight = key.height;
                iconX = 0;
                iconY = -1;
            } else {
                iconWidth = drawable.getIntrinsicWidth();
                iconHeight = drawable.getIntrinsicHeight();
                iconX = (key.width + keyPadding.left - keyPadding.right - iconWidth) / 2;
                iconY = (key.height + keyPadding.top - keyPadding.bottom - iconHeight) / 2;
            }
            // The icon is drawn in its own local coordinates; the opposite translate below undoes
            // this.
            bufferCanvas.translate(iconX, iconY);
            drawable.setBounds(0, 0, iconWidth, iconHeight);

            // Recoloring needs the filters, so recolorSymbols must be true, and it never applies
            // to number keys. The shadow is made by drawing the icon into a key-sized bitmap,
            // extracting its blurred alpha with an offset, tinting it and drawing it under the
            // icon.
            if ((shadowFilter != null) && (blackFilter != null) && !isNumberKey) {
                if (shadowRadius > 0.0f) {
                    BlurMaskFilter blurFilter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER);
                    Paint shadowPaint = new Paint();

                    shadowPaint.setMaskFilter(blurFilter);
                    Bitmap icon = Bitmap.createBitmap(key.width, key.height, Bitmap.Config.ARGB_8888);
                    Canvas drawCanvas = new Canvas(icon);
                    drawable.draw(drawCanvas);

                    int[] offset = new int[2];
                    Bitmap shadow = icon.extractAlpha(shadowPaint, offset);
                    final Paint shadowColorPaint = new Paint();

                    shadowColorPaint.setColorFilter(shadowFilter);
                    bufferCanvas.drawBitmap(shadow, offset[0], offset[1], shadowColorPaint);
                }

                // The shift key uses the caps color while shifted. The filter is removed
                // afterwards because the drawable is shared.
                drawable.setColorFilter(blackFilter);
                if (key.codes[0] == res.getInteger(AppResources.Integers.key_shift) && isShifted()) {
                    drawable.setColorFilter(shiftCapsFilter);
                }
                drawable.draw(bufferCanvas);
                drawable.setColorFilter(null);
            } else {
                drawable.draw(bufferCanvas);
            }

            bufferCanvas.translate(-iconX, -iconY);
        }

        // Restores the canvas to buffer coordinates for the next key.
        bufferCanvas.translate(-key.x - l, -key.y - t);
    }

    private int getKeyColor(final Keyboard.Key key) {
        // Containment is a substring test on specialBackgroundChars: a one-letter label matches
        // when the string contains that letter. Keys outside that case use the cursor color when
        // they have hasShadow, and the normal text color otherwise.
        return key != null &&
        key.label != null &&
        !specialBackgroundChars.isEmpty() &&
        specialBackgroundChars.contains(key.label) ?
        Config.getColor("key_with_special_key_color") : key.hasShadow ? keyCursorColor : keyTextColor;
    }

    private int getHintColor(final Keyboard.Key key) {
        // Uses the same substring test as getKeyColor, and falls back to the default hint color.
        return key != null &&
        key.label != null &&
        !specialBackgroundChars.isEmpty() &&
        specialBackgroundChars.contains(key.label) ?
        Config.getColor("key_with_special_hint_color") :
        keyHintColor;
    }

    /**
     * Hook for subclasses; by default a key repeats when its repeatable flag is set.
     */
    protected boolean isKeyRepeatable(final Keyboard.Key key) {
        return key.repeatable;
    }

    /**
     * Subclasses return true to draw the icons of repeatable keys too.
     */
    protected boolean shouldUseCustomHint() {
        return false;
    }

    private boolean hasIcon(final Keyboard.Key key) {
        return key.icon != null;
    }

    /**
     * Release all queued pointers.
     */
    private void releaseAllPointers() {
        // Each tracker's current key is cleared. The call with a null tracker then takes
        // onKeyChanged's hide path, which cancels and dismisses the preview.
        for (final BasePointerTracker tracker : pointerTrackers) {
            tracker.setCurrentKey(-1);
        }
        onKeyChanged(-1, null);
    }

    @Override
    public void onKeyChanged(int keyIndex, BasePointerTracker tracker) {
        // For example, with previews on, a finger moving from key 3 to key 4 when neither is the
        // space key gets a preview of key 4 after delayBeforePreview. Moving to -1 cancels the
        // pending preview and schedules a dismissal after delayAfterPreview.
        final int oldKeyIndex = activeKeyIndex;
        activeKeyIndex = keyIndex;
        final int delay;
        if (previewEnabled) {
            delay = delayBeforePreview;
        } else {
            delay = delayBeforeSpacePreview;
        }
        // The language switch counts only when the keyboard is a SpecialKeyboard that has it
        // enabled.
        final boolean languageSwitchEnabled = keyboard instanceof SpecialKeyboard
                && ((SpecialKeyboard) keyboard).isLanguageSwitchEnabled();
        // The preview is redrawn to hide it, or to show the space key preview
        final boolean hidePreviewOrShowSpaceKeyPreview;
        // The flag is false when a tracker exists and either neither key is the space key or the
        // key was exited; a null tracker always gives true.
        if (tracker != null && (!tracker.isSpaceKey(keyIndex) && !tracker.isSpaceKey(oldKeyIndex) || tracker.isKeyExited())) {
            hidePreviewOrShowSpaceKeyPreview = false;
        } else {
            hidePreviewOrShowSpaceKeyPreview = true;
        }
        if (oldKeyIndex != keyIndex && (previewEnabled || hidePreviewOrShowSpaceKeyPreview && languageSwitchEnabled)) {
            if (keyIndex != -1 && !hidePreviewOrShowSpaceKeyPreview) {
                if (tracker != null) {
                    timerHandler.postPreview(delay, keyIndex, tracker);
                }
            } else {
                timerHandler.cancelPreview();
                timerHandler.postDismiss(delayAfterPreview);
            }
        }
        // Staying on the space key during a fast swipe posts the preview again on every call.
        if (tracker != null && keyIndex == oldKeyIndex && tracker.isSpaceKey(keyIndex) && tracker.isFastSwipe(getContext())) {
            timerHandler.postPreview(delay, keyIndex, tracker);
        }
    }

    private void showPreview(int keyIndex, BasePointerTracker tracker) {
        // Null keys and caps, emoji and shortcut keys get no preview. Requires previewPopup and
        // previewText to be set, since both are used without null checks.
        final Keyboard.Key key = tracker.getKey(keyIndex);
        if (key == null || isCapsKey(key) || isEmojiKey(key) || isShortcutKey(key)) {
            return;
        }
        previewText.setTextColor(previewTextColor);
        final Drawable previewIcon = key.previewIcon;
        // An icon preview, using the popup-specific icon when there is one, is shown unless the
        // key uses a label drawable; otherwise the label text is shown.
        if (previewIcon != null && !usesLabelDrawable(key)) {
            previewText.setCompoundDrawables(null, null, null,
                    key.popupPreviewIcon != null ? key.popupPreviewIcon : previewIcon);
            previewText.setText(null);
        } else {
            previewText.setCompoundDrawables(null, null, null, null);
            previewText.setText(key.getLabel());
            // Labels of several characters on a single-code key use the key text size and end up
            // with keyTypeface.
            if (key.label.length() > 1 && key.codes.length < 2) {
                previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyTextSize);
                previewText.setTypeface(Typeface.DEFAULT_BOLD);
                previewText.setTypeface(keyTypeface);
            } else {
                final boolean isLabelIndic = InputLanguageSelection.indicScriptLanguages.contains(LatinIME.getInstance().getCurrentLanguage().code);
                int textSize = this.previewTextSize;
                // Shrink Indic labels until they fit the key
                if (isLabelIndic) {
                    // Same shrink loop as in drawKey, against the key width. For example, 130 in a
                    // 100 px key goes 117, 105, 94, while a size of 60 goes 54, 48, 43.
                    String text = previewText.getText().toString();
                    Rect textBounds = new Rect();
                    keyPaint.setTextSize(this.previewTextSize);
                    keyPaint.getTextBounds(text, 0, text.length(), textBounds);
                    int textWidth = textBounds.width();
                    while (textWidth > key.width) {
                        textWidth = (int) (textWidth * 0.9);
                        textSize = (int) (textSize * 0.9);
                    }
                }
                previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                previewText.setTypeface(keyTypeface);
            }
        }

        final int popupWidth;
        // Keys wider than a tenth of the screen get a popup as wide as the measured text or the
        // key plus padding, whichever is larger. Narrower keys get exactly a tenth: on a 1080 px
        // screen, a 100 px key gets 108.
        if ((float) tracker.getKey(keyIndex).width / getResources().getDisplayMetrics().widthPixels > 0.1) {
            previewText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            popupWidth = Math.max(previewText.getMeasuredWidth(),
                    key.width + previewText.getPaddingLeft() + previewText.getPaddingRight());
        } else {
            popupWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.1);
        }
        final int popupHeight = this.previewHeight;
        final ViewGroup.LayoutParams layoutParams = previewText.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = popupWidth;
            layoutParams.height = popupHeight;
        }
        // The popup is centered over the key and sits directly above it.
        int popupPreviewX = key.x - (popupWidth - key.width) / 2;
        int popupPreviewY = key.y - popupHeight;
        // A dismissal scheduled for the previous key is cancelled, so the preview stays up while
        // it moves.
        timerHandler.cancelDismiss();
        this.previewLocation = new int[2];
        getLocationInWindow(this.previewLocation);
        this.previewLocation[0] += windowOffsetX;
        this.previewLocation[1] += windowOffsetY;
        final int[] screenLocation = new int[2];
        getLocationOnScreen(screenLocation);
        screenY = screenLocation[1];

        final Drawable background = Config.getDrawable("btn_keyboard_key_preview_background_shape.xml");
        if (background != null) {
            ViewUtils.setBackground(previewText, background);
        }

        popupPreviewX += this.previewLocation[0];
        popupPreviewY += this.previewLocation[1];
        // Move the preview beside the key when it would go above the screen
        if (screenY + popupPreviewY < 0) {
            if (key.x + key.width <= getWidth() / 2) {
                popupPreviewX += (int) (key.width * 2.5);
            } else {
                popupPreviewX -= (int) (key.width * 2.5);
            }
            popupPreviewY += popupHeight;
        }

        // A preview that is already showing is moved and resized in place; otherwise it is sized
        // and shown relative to popupParent.
        if (previewPopup.isShowing()) {
            previewPopup.update(popupPreviewX, popupPreviewY, popupWidth, popupHeight);
        } else {
            previewPopup.setWidth(popupWidth);
            previewPopup.setHeight(popupHeight);
            previewPopup.showAtLocation(popupParent, Gravity.NO_GRAVITY, popupPreviewX, popupPreviewY);
        }
        // Saved for onLongPress, which places a single-row mini keyboard at this y.
        previewY = popupPreviewY;
        previewText.setVisibility(VISIBLE);
    }

    /**
     * Requests a redraw of the entire keyboard. Calling {@link #invalidate} is not
     * sufficient because the keyboard renders the keys to an off-screen buffer and
     * an invalidate() only draws the cached buffer.
     */
    public void invalidateAllKeys() {
        // Covers the whole view, so the next onDraw rebuilds every key.
        dirtyRect.union(0, 0, getWidth(), getHeight());
        bufferInvalid = true;
        invalidate();
    }

    /**
     * Invalidates a key so that it will be redrawn on the next repaint. Use this method if only
     * one key is changing it's content. Any changes that affect the position or size of the key
     * may not be honored.
     * @param key key in the attached {@link Keyboard}.
     */
    @Override
    public void onKeyHighlighted(final Keyboard.Key key) {
        // Draws the key into the buffer at once and then only invalidates the view. dirtyRect
        // keeps growing with each highlighted key until the next full rebuild empties it.
        if (key == null) return;
        this.lastInvalidatedKey = key;
        dirtyRect.union(
                key.x + getPaddingLeft(), key.y + getPaddingTop(),
                key.x + key.width + getPaddingLeft(), key.y + key.height + getPaddingTop());
        drawKey(key);
        invalidate();
    }

    private boolean checkLongPress(final int keyIndex, final BasePointerTracker tracker) {
        // Check for long press popup
        if (miniKeyboardLayoutId != 0) {
            final Keyboard.Key key = tracker.getKey(keyIndex);
            if (key != null) {
                Log.d("LatinKeyboardBaseView", key.toString());
            }
            // Long pressing the key will invoke mini keyboard instead.
            if (key != null && !tracker.isKeyExited() && onLongPress(key)) {
                releaseAllPointers();
                miniKeyboardPointerId = tracker.pointerId;
                //cancel any future key repeats!!!
                tracker.cancel();
                pointerQueue.removeTracker(tracker);
                return true;
            }
        }
        return false;
    }

    private void createMiniKeyboard() {
        // The inflated layout must contain a LatinKeyboardBaseView with the expected id. Its
        // listener forwards each event to this view's listener, and code input, text input and
        // cancel also close the popup. Press and release are forwarded without closing, and
        // recorded coordinates are dropped.
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final View container = inflater.inflate(miniKeyboardLayoutId, null);
        this.miniKeyboardView = (LatinKeyboardBaseView) container.findViewById(AppResources.ResId.LatinKeyboardBaseView);
        setPopupBackground(container);
        // The mini view's text color is replaced with this view's popup text color.
        miniKeyboardView.keyTextColor = popupKeyTextColor;

        miniKeyboardView.setOnKeyboardActionListener(new OnKeyboardActionListener() {
            @Override
            public void onPress(final int primaryCode) {
                keyboardActionListener.onPress(primaryCode);
            }

            @Override
            public void onRelease(int primaryCode) {
                keyboardActionListener.onRelease(primaryCode);

            }

            @Override
            public void onCodeInput(final int primaryCode, final int[] keyCodes, final int x, final int y) {
                keyboardActionListener.onCodeInput(primaryCode, keyCodes, x, y);
                dismissMiniKeyboard();
            }

            @Override
            public void onTextInput(final CharSequence text) {
                keyboardActionListener.onTextInput(text);
                dismissMiniKeyboard();
            }

            @Override
            public void onCoordinatesRecorded(CoordPair[] array) {
            }

            @Override
            public void onCancel() {
                keyboardActionListener.onCancel();
                dismissMiniKeyboard();
            }
        });
        // Replaces the detector after construction, so the mini view's setKeyboard computes keys
        // with the slide helper.
        miniKeyboardView.keyDetector = new PopupSlideHelper(slideAllowance);
        miniKeyboardView.setPopupParent(this);

        this.miniKeyboardContainer = container;
    }

    private void setPopupBackground(final View container) {
        final LinearLayout containerLayout = (LinearLayout) container.findViewById(AppResources.ResId.loll_input_popup);

        final Drawable background = Config.getDrawable("btn_keyboard_key_popup_panel_background_shape.xml");
        if (containerLayout != null && background != null) {
            ViewUtils.setBackground(containerLayout, background);
        }
    }

    private Keyboard getMiniKeyboard(final Keyboard.Key key) {
        // The cache is chosen by key kind: special first, then shift, then every other key. A null
        // build result is not cached, so the build is tried again on the next long press.
        final WeakHashMap<Keyboard.Key, Keyboard> targetCache;

        if (key.isSpecial())
            targetCache = specialKeyboardCache;
        else if (key.isShiftKey())
            targetCache = shiftKeyboardCache;
        else
            targetCache = baseKeyboardCache;

        Keyboard retval = targetCache.get(key);

        if  (retval == null) {
            retval = key.buildMiniKeyboard(getContext(), getPaddingLeft() + getPaddingRight());
            if (retval != null) targetCache.put(key, retval);
        }

        // Runs on every call. It also clears miniKeyboardContainer, so onLongPress inflates a new
        // container each time right after this.
        refreshResources();
        return retval;
    }

    private boolean isPeriodKey(final Keyboard.Key key) {
        // Needs a String label and a non-null hint. A "." key with a hint longer than 2 characters
        // shifts a right-aligned popup by one more mini key width.
        final String label = (String) key.label;
        final int hintLength = key.hint.length();
        return label.equals(".") && hintLength > 2;
    }

    protected boolean onLongPress(final Keyboard.Key key) {
        // The IME is told about the long press with a synthetic key-down event before any popup
        // logic runs.
        LatinIME.getInstance().onKeyLongPress(key.getCode(), new KeyEvent(KeyEvent.ACTION_DOWN, key.getCode()));

        if (miniKeyboardLayoutId != 0) {
            // Launch mini keyboard
            final Keyboard miniKeyboard = getMiniKeyboard(key);

            if (miniKeyboard != null) {
                if (miniKeyboardContainer == null) {
                    createMiniKeyboard();
                }
                final LatinKeyboardBaseView miniKeyboardView = this.miniKeyboardView;
                if (miniKeyboardView != null){
                    miniKeyboardView.setKeyboard(miniKeyboard);
                    miniKeyboardContainer.measure(
                            MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

                    windowOffset = new int[2];
                    getLocationInWindow(windowOffset);

                    final int x;
                    final List<Keyboard.Key> miniKeys = miniKeyboardView.getKeyboard().getKeys();
                    final int miniKeysSpan;
                    // The span is the width of the first mini key, or 0 when the mini keyboard has
                    // no keys.
                    if (miniKeys.size() > 0) {
                        miniKeysSpan = miniKeys.get(0).width;
                    } else {
                        miniKeysSpan = 0;
                    }
                    final int baseX = key.x + windowOffset[0] + getPaddingLeft();
                    // Left-aligned popups center the first mini key over the pressed key: a key at
                    // 200, 100 wide, with a span of 80 and left padding of 10, gives 200 + 10 − 10
                    // = 200. Right-aligned popups end at the key instead: with a container width
                    // of 400 and right padding of 10, 200 + 10 + 80 − 400 + 10 = −100.
                    if(isAlignedLeft(key)){
                        x = baseX + ((key.width - miniKeysSpan) / 2)
                        - miniKeyboardContainer.getPaddingLeft();
                    }
                    else{
                        x = baseX + ((key.width - miniKeysSpan) / 2) + miniKeysSpan - miniKeyboardContainer.getMeasuredWidth()
                        + miniKeyboardContainer.getPaddingRight()
                        + (isPeriodKey(key) ? miniKeysSpan : 0);
                    }

                    // Puts the popup directly above the key, its bottom padding overlapping the
                    // key's top edge.
                    int y = key.y + windowOffset[1] + getPaddingTop() - miniKeyboardContainer.getMeasuredHeight()
                    + miniKeyboardContainer.getPaddingBottom();
                    // With previews on and a mini keyboard of one row, the popup takes the
                    // preview's last y instead.
                    if (previewEnabled && isSingleRow(miniKeys))
                        y = previewY;

                    // x is clamped between 0 and the view width minus the container width, so −100
                    // becomes 0.
                    final int adjustedX = x<0?0:(x>getMeasuredWidth()-miniKeyboardContainer.getMeasuredWidth()?getMeasuredWidth()-miniKeyboardContainer.getMeasuredWidth():x);

                    // Stored for obtainMotionEvent, which converts this view's coordinates into
                    // the mini keyboard's.
                    popupOffsetX = adjustedX+miniKeyboardContainer.getPaddingLeft() - windowOffset[0];
                    popupOffsetY = y+miniKeyboardContainer.getPaddingTop() - windowOffset[1];
                    miniKeyboardView.setWindowOffset(adjustedX, y);
                    // The mini keyboard copies this view's shift state, so its keys show the same
                    // case.
                    miniKeyboardView.setShiftStateIfChanged(getShiftState());

                    miniKeyboardView.setPreviewEnabled(false);
                    miniKeyboardPopup.setContentView(miniKeyboardContainer);


                    miniKeyboardPopup.setWidth(miniKeyboardContainer.getMeasuredWidth());
                    miniKeyboardPopup.setHeight(miniKeyboardContainer.getMeasuredHeight());
                    miniKeyboardPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
                    miniKeyboardOpen = true;
                    // A synthetic down at the pressed key's center is sent to the mini view, so
                    // the held finger is already pressing inside the popup. The event is recycled
                    // right after.
                    final long downTime = popupDownTime = SystemClock.uptimeMillis();
                    final int centerX = key.width/2 + key.x;
                    final int centerY = key.height/2 + key.y;
                    final MotionEvent me = obtainMotionEvent(MotionEvent.ACTION_DOWN, centerX, centerY, downTime);
                    miniKeyboardView.onTouchEvent(me);
                    me.recycle();
                    // Redraws so the dim overlay appears behind the popup.
                    invalidateAllKeys();

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * whether or not the icon fills the whole key
     */
    private boolean isFullKeyIcon(final Keyboard.Key key) {
        return isDigitAtEdge(key) || isOverlayKey(key)
                || SpecialKeyboard.hasSpecialIcon(key);
    }

    private boolean usesLabelDrawable(final Keyboard.Key key) {
        // True for overlay keys that have a label, or for keys with a special icon. drawKey then
        // still draws the icon, and showPreview shows text instead of the icon.
        return hasLabelText(key) || SpecialKeyboard.hasSpecialIcon(key);
    }

    private boolean isAlignedLeft(final Keyboard.Key key) {
        // Keys are aligned left unless their popupAlignedRight flag is set.
        return !key.popupAlignedRight;
    }

    private boolean isOverlayKey(final Keyboard.Key key) {
        // isOverlayKey, isCapsKey, isEmojiKey and isShortcutKey all return false unless the
        // keyboard is a SpecialKeyboard.
        return keyboard instanceof SpecialKeyboard && ((SpecialKeyboard) keyboard).isOverlay(key);
    }

    private boolean isCapsKey(final Keyboard.Key key) {
        return keyboard instanceof SpecialKeyboard && ((SpecialKeyboard) keyboard).isCaps(key);
    }

    private boolean isEmojiKey(final Keyboard.Key key) {
        return keyboard instanceof SpecialKeyboard && ((SpecialKeyboard) keyboard).isEmoji(key);
    }

    private boolean isShortcutKey(final Keyboard.Key key) {
        return keyboard instanceof SpecialKeyboard && ((SpecialKeyboard) keyboard).isShortcut(key);
    }

    private boolean hasLabelText(final Keyboard.Key key) {
        return isOverlayKey(key) && key.label != null;
    }

    private MotionEvent obtainMotionEvent(int action, int x, int y, long eventTime) {
        // Uses popupDownTime as the down time and subtracts the popup offsets. For example, (300,
        // 500) with offsets (200, 350) becomes (100, 150). The caller recycles the result.
        return MotionEvent.obtain(popupDownTime, eventTime, action, x-popupOffsetX, y-popupOffsetY, 0);
    }

    boolean isSlideKeysEnabled() {
        // Passed to each tracker's constructor.
        return false;
    }

    private BasePointerTracker getPointerTracker(final int id) {
        // Grows the list until index id exists. For example, with size 1 and id 2, trackers 1 and
        // 2 are created. New trackers get the keyboard when keys are computed and the listener
        // when one is set.
        final ArrayList<BasePointerTracker> trackers = pointerTrackers;

        for (int i = trackers.size(); i <= id; ++i) {
            // create a new pointer tracker!
            final BasePointerTracker tracker = createPointerTracker(i);
            if (keys != null)
                tracker.setKeyboard(keyboard, keys, hysteresisDistance);
            if (keyboardActionListener != null)
                tracker.setListener(keyboardActionListener);
            trackers.add(tracker);
        }

        return trackers.get(id);
    }

    private BasePointerTracker createPointerTracker(int id) {
        // getConstructors lists public constructors in no particular order, so the tracker class
        // must expose exactly one, taking id, timer handler, key detector, listener, resources,
        // slide flag and queue in that order. A reflection failure is logged and gives null.
        Class<? extends BasePointerTracker> pointerTrackerClass = getPointerTrackerClass();
        Constructor<?> cs = pointerTrackerClass.getConstructors()[0];

        BasePointerTracker newPointerTracker = null;
        try {
            newPointerTracker = (BasePointerTracker) cs.newInstance(id, timerHandler, keyDetector, this, getResources(), isSlideKeysEnabled(), pointerQueue);
        } catch (InstantiationException e) {
            ErrorLogger.logError("LatinKeyboardBaseView", e);
        } catch (IllegalAccessException e) {
            ErrorLogger.logError("LatinKeyboardBaseView", e);
        } catch (InvocationTargetException e) {
            ErrorLogger.logError("LatinKeyboardBaseView", e);
        }
        return newPointerTracker;
    }

    protected Class<? extends BasePointerTracker> getPointerTrackerClass() {
        // Subclasses return their own tracker class here.
        return BasePointerTracker.class;
    }

    public boolean isLongPressing() {
        // While the mini keyboard is open the answer comes from it; otherwise the queue reports
        // true when any queued tracker reports its key exited.
        return miniKeyboardOpen ?
                this.miniKeyboardView.isLongPressing() :
                pointerQueue.hasActiveTracker();
    }

    public int getPointerCount() {
        return pointerCount;
    }

    private void dispatchToTarget(final MotionEvent me) {
        // While the popup is open, only the pointer that opened it is forwarded, as a new event
        // with the same masked action and event time. If that pointer is absent, the target is
        // null and the event is dropped.
        if (miniKeyboardOpen) {
            // translate events back to mini keyboard
            final int index = me.findPointerIndex(miniKeyboardPointerId);
            if (index >= 0 && index < me.getPointerCount()) {
                final int x = (int) me.getX(index);
                final int y = (int) me.getY(index);

                final MotionEvent event = obtainMotionEvent(me.getActionMasked(), x, y, me.getEventTime());
                touchTarget.setTarget(miniKeyboardView, event);

            } else {
                touchTarget.setTarget(null, null);
            }
        } else {
            touchTarget.setTarget(LatinKeyboardBaseView.this, me);
        }
    }

    private int getPointerIdFromEvent(final MotionEvent me) {
        // The pointer that caused a down or up action; moves report index 0.
        final int maskedActionIndex = me.getActionIndex();
        return me.getPointerId(maskedActionIndex);
    }

    /**
     * Without distinct multitouch only tracker 0 is used. A move reaches the trackers of the
     * pointers at indexes 0 to pointer count - 1; other actions go to the tracker whose id matches
     * the action pointer.
     */
    private void updatePointerRange(final MotionEvent me) {
        if (! hasMultitouch) {
            pointerRange.setSingleIndex(0);
        } else if (me.getActionMasked() == MotionEvent.ACTION_MOVE) {
            pointerRange.setRange(0, me.getPointerCount() - 1);
        } else {
            pointerRange.setSingleIndex(getPointerIdFromEvent(me));
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        // Returned as true when no target handles the event.
        boolean handled = true;

        // Without distinct multitouch, events with several pointers are ignored
        if (!hasMultitouch
                && me.getPointerCount() > 1
                && pointerCount > 1)
            return true;

        dispatchToTarget(me);
        if (touchTarget.targetView != null) {
            final int actionIndex = me.getActionIndex();
            // The queue records the position of the action pointer.
            pointerQueue.setLastPosition(me.getX(actionIndex), me.getY(actionIndex));

            handled = touchTarget.targetView.handleMultiTouch(touchTarget.targetEvent);
            // Only a translated copy is recycled; the system event is left alone.
            if (me != touchTarget.targetEvent)
                // We had to create a spin-off event
                touchTarget.recycleEvent();
        }

        return handled;
    }

    private boolean handleMultiTouch(final MotionEvent me) {
        // While a key repeats, moves are ignored. A pointer event with several pointers stops the
        // repeat unless the acting pointer's key is a modifier.
        if (timerHandler.isRepeating()) {
            if (me.getActionMasked() == MotionEvent.ACTION_MOVE)
                return true; // moves are ignored while a key is repeating

            // A second pointer stops the repeat unless the repeating pointer is on a modifier key
            final BasePointerTracker tracker = getPointerTracker(getPointerIdFromEvent(me));
            if (me.getPointerCount() > 1 && !tracker.isCurrentKeyModifier())
                timerHandler.stopRepeat();
        }

        updatePointerRange(me);

        // With distinct multitouch a move reaches every pointer by id. For example, pointers with
        // ids 0 and 3 reach trackers 0 and 3. Other actions reach only the tracker whose id equals
        // the acting pointer's id, and without multitouch tracker 0.
        final boolean moveById = hasMultitouch && me.getActionMasked() == MotionEvent.ACTION_MOVE;
        for (int i = pointerRange.startIndex; i <= pointerRange.endIndex; ++i) {
            getPointerTracker(moveById ? me.getPointerId(i) : i).onTouchEvent(me);
        }

        return true;
    }

    public void resetState() {
        // Dismisses the preview, cancels every timer, closes the mini keyboard and clears the
        // caches.
        if (previewPopup != null) previewPopup.dismiss();
        timerHandler.cancelAll();
        dismissMiniKeyboard();
        baseKeyboardCache.clear();
        shiftKeyboardCache.clear();
        specialKeyboardCache.clear();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets on detach so no delayed message runs against a view that has left the window.
        resetState();
    }

    /**
     * Dismisses the mini keyboard popup, if showing.
     */
    protected void dismissMiniKeyboard() {
        // Clears the flag and redraws even when the popup was not showing, so the dim overlay
        // always goes away.
        if (miniKeyboardPopup == null) return;

        if (miniKeyboardPopup.isShowing()) {
            miniKeyboardPopup.dismiss();
        }
        miniKeyboardOpen = false;
        invalidateAllKeys();
    }

    /**
     * Popups are dismissed based on the needs of the calling view, call this to dismiss before it decides to do so automatically.
     * @return True if the mini keyboard was showing and has now been dismissed.
     */
    public boolean dismissMiniKeyboardIfShowing() {
        // Returns true only when the popup was showing before the call.
        if (miniKeyboardPopup == null) return false;

        if (miniKeyboardPopup.isShowing()) {
            dismissMiniKeyboard();
            return true;
        }
        return false;
    }


    public boolean getStartFromSpaceKey() { return startFromSpaceKey;}

    public Drawable getKeyBackground(final Keyboard.Key key) {
        // Reads the string from Config on every call, unlike the static copy, and tolerates null
        // or empty. A contained label gets the special selector; every other key gets
        // keyBackground.
        final String specialBackgroundChars = (String) Config.get("characters_keys_with_special_background_color");
        return
        key != null &&
        key.label != null &&
        specialBackgroundChars != null &&
        !specialBackgroundChars.isEmpty() &&
        specialBackgroundChars.contains(key.label) ?
        Config.getDrawable("btn_keyboard_key_special_color_selector.xml") : keyBackground;
    }

    /**
     * Handles callbacks for when to start popup windows or long key press
     */
    class TimerHandler extends Handler {
        // Constants for messages
        private static final int MSG_POP_UP_PREVIEW = 1;
        /**
         * Posting a preview or long press removes the earlier pending message first; repeat and
         * dismiss messages are not removed when posted.
         */
        private static final int MSG_DISMISS_PREVIEW = 2;
        private static final int MSG_REPEAT_KEY = 3;
        private static final int MSG_LONG_PRESS_KEY = 4;
        /**
         * Set by postRepeat and cleared by stopRepeat; handleMultiTouch reads it.
         */
        private boolean repeating;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POP_UP_PREVIEW:
                    showPreview(msg.arg1, (BasePointerTracker) msg.obj);
                    break;
                case MSG_DISMISS_PREVIEW:
                    previewPopup.dismiss();
                    break;
                case MSG_REPEAT_KEY: {
                    final BasePointerTracker tracker = (BasePointerTracker) msg.obj;
                    // Each repeat presses the key and schedules the next, so repeating continues
                    // until stopRepeat removes the pending message.
                    tracker.pressKey(msg.arg1);
                    postRepeat(keyRepeatInterval, msg.arg1, tracker);
                    break;
                }
                case MSG_LONG_PRESS_KEY: {
                    final BasePointerTracker tracker = (BasePointerTracker) msg.obj;
                    // The result is not used here; checkLongPress does the popup work itself.
                    checkLongPress(msg.arg1, tracker);
                    break;
                }
                default:
                    break;
            }
        }

        public void postPreview(long delay, int keyIndex, BasePointerTracker tracker) {

            // If the preview is already visible it moves at once, so sliding across keys does not
            // wait; otherwise the preview appears after the delay.
            removeMessages(MSG_POP_UP_PREVIEW);
            if (previewPopup.isShowing() && previewText.getVisibility() == VISIBLE) {
                showPreview(keyIndex, tracker);
            } else {
                sendMessageDelayed(
                        obtainMessage(MSG_POP_UP_PREVIEW, keyIndex, 0, tracker), delay);
            }
        }

        public void cancelPreview() {
            removeMessages(MSG_POP_UP_PREVIEW);
        }

        public void postDismiss(long delay) {
            // Dismissal is scheduled only while the preview is showing.
            if (previewPopup.isShowing()) {
                sendMessageDelayed(obtainMessage(MSG_DISMISS_PREVIEW), delay);
            }
        }

        public void cancelDismiss() {
            removeMessages(MSG_DISMISS_PREVIEW);
        }

        public void postRepeat(long delay, int keyIndex, BasePointerTracker tracker) {
            repeating = true;
            sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY, keyIndex, 0, tracker), delay);
        }

        public void stopRepeat() {
            repeating = false;
            removeMessages(MSG_REPEAT_KEY);
        }

        public boolean isRepeating() {
            return repeating;
        }

        public void postLongPress(long delay, int keyIndex, BasePointerTracker tracker) {
            removeMessages(MSG_LONG_PRESS_KEY);
            sendMessageDelayed(obtainMessage(MSG_LONG_PRESS_KEY, keyIndex, 0, tracker), delay);
        }

        public void cancelLongPress() {
            removeMessages(MSG_LONG_PRESS_KEY);
        }

        public void cancelRepeatAndLongPress() {
            // Clears the repeating flag as well as the pending messages.
            stopRepeat();
            cancelLongPress();
        }

        public void cancelAll() {
            cancelRepeatAndLongPress();
            cancelPreview();
            cancelDismiss();
        }

    }

    /**
     * Trackers in arrival order, oldest first, with the last touch position and a swipe helper.
     */
    static class PointerTrackerQueue {
        private int lastX, lastY;
        private LinkedList<BasePointerTracker> trackers = new LinkedList<BasePointerTracker>();

        private SwipeGestureHandler helper = new SwipeGestureHandler();

        public PointerTrackerQueue() {}

        public SwipeGestureHandler getHelper() { return helper; }

        public void setLastPosition(float x, float y) {
            lastX = (int)x;
            lastY = (int)y;
        }

        public int getLastX() { return lastX; }
        public int getLastY() { return lastY; }

        public void addTracker(BasePointerTracker tracker) {
            trackers.add(tracker);
        }

        public int indexOfTracker(BasePointerTracker tracker) {
            // Searches from the newest end by identity; it returns -1 when the tracker is absent.
            LinkedList<BasePointerTracker> queue = trackers;
            for (int i = queue.size() - 1; i >=0; i--) {
                if (queue.get(i) == tracker) return i;
            }
            return -1;
        }

        public void releaseOlderThan(BasePointerTracker tracker, long eventTime) {
            // Walks from the oldest tracker up to the given one, keeping modifier keys and
            // releasing the rest: each is lifted at its last position, cancelled and removed. For
            // example, [shift, a, b, t] becomes [shift, t]. A tracker that is not found stops the
            // walk at the end with an error log. The queue must not be empty, since get(0) is read
            // first.
            int trackerPos = indexOfTracker(tracker);
            int originalSize = trackers.size();

            LinkedList<BasePointerTracker> queue = trackers;
            BasePointerTracker t = queue.get(0);
            int oldestPos = 0;
            while (t != tracker) {
                if (t.isCurrentKeyModifier()) {
                    oldestPos++;
                } else {
                    t.onUp(t.getLastX(), t.getLastY(), eventTime);
                    t.cancel();
                    queue.remove(oldestPos);
                }
                if (oldestPos < 0 || oldestPos >= queue.size()) {
                    ErrorLogger.logError("LatinKeyboardBaseView.releaseAllPointersOlderThan: oldestPos = " + oldestPos + ", queue size = " + queue.size());
                    ErrorLogger.logError("LatinKeyboardBaseView.releaseAllPointersOlderThan: tracker index = " + trackerPos + ", original queue size = " + originalSize);
                    return;
                }
                t = queue.get(oldestPos);
            }
        }

        public void releaseAllExcept(BasePointerTracker tracker, long eventTime) {
            // Every other tracker is lifted and cancelled; the queue then holds only the given
            // tracker, or nothing when it is null.
            for (BasePointerTracker t : trackers) {
                if (t != tracker) {
                    t.onUp(t.getLastX(), t.getLastY(), eventTime);
                    t.cancel();
                }
            }
            trackers.clear();
            if (tracker != null) {
                trackers.add(tracker);
            }
        }

        public void removeTracker(BasePointerTracker tracker) {
            trackers.remove(tracker);
        }

        public boolean hasActiveTracker() {
            // True when any queued tracker reports its key exited.
            for (BasePointerTracker tracker : trackers) {
                if (tracker.isKeyExited()) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Implemented by the IME side. The mini keyboard's listener forwards every callback except
     * onCoordinatesRecorded to this view's listener.
     */
    public interface OnKeyboardActionListener {
        void onCodeInput(int primaryCode, int[] keyCodes, int x, int y);

        void onTextInput(CharSequence text);

        void onCoordinatesRecorded(CoordPair[] coordinates);

        void onPress(int primaryCode);

        void onRelease(int primaryCode);

        void onCancel();
    }

    /**
     * Inclusive range of pointer indexes or ids that handleMultiTouch visits.
     */
    private static class PointerRange {
        private int startIndex;
        private int endIndex;

        public void setRange(int start, int end) {
            startIndex = start;
            endIndex = end;
        }

        public void setSingleIndex(int i) {
            startIndex = endIndex = i;
        }
    }

    /**
     * The view and event that onTouchEvent hands to handleMultiTouch.
     */
    private static class TouchTarget {
        private LatinKeyboardBaseView targetView;
        private MotionEvent targetEvent;

        public void setTarget(LatinKeyboardBaseView v, MotionEvent me) {
            targetView = v;
            targetEvent = me;
        }

        public void recycleEvent() {
            // Exceptions from recycling are ignored.
            try {
                targetEvent.recycle();
            } catch (Exception e) {}
        }
    }
}
