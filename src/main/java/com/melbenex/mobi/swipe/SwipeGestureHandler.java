/*
 * Tracks one touch gesture at a time and feeds its points to a GestureRecognizer. onGestureDown
 * sets the state to MAY_BE if the handler is enabled, and onTouchMove changes it to YES once the
 * pointer moves farther than moveThreshold from the start point. While modelStatus is
 * SWIPE_LAYOUT_STATE_AVAILABLE, each move sends its historical samples and then its current point
 * to the recognizer, with times measured from gesture start, and notifies the listener after each
 * point. onGestureEnd resets the recognizer and notifies the listener. modelStatus comes from
 * language support, language validation and the TextInputAPI swipe layout state, and
 * showStatusToast turns it into a message.
 */
package com.melbenex.mobi.swipe;

import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.melbenex.mobi.AppResources;
import com.melbenex.mobi.BasePointerTracker;
import com.melbenex.mobi.Keyboard;
import com.melbenex.mobi.LatinIME;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.models.LanguageModels;
import com.melbenex.mobi.utils.SystemUtils;
import com.melbenex.mobi.utils.language.LanguageUtils;
import com.melrizo.textinput.TextInputAPI;

/**
 * Handles swipe gestures
 */
public class SwipeGestureHandler {

    /**
     * These are static, so all instances share them. Each constructor sets them again through
     * initDefaults before it builds its recognizer.
     */
    private static SwipeConfig.SwipeMode defaultSwipeMode;
    private static GestureRecognizer.GestureRecognizerType defaultGestureType;


    /**
     * The start position and start time are recorded in onGestureDown. startTime is the base that
     * every point time offset is measured from.
     */
    private int startX;
    private int startY;
    private long startTime;
    /**
     * This is the distance, in touch-coordinate units, that the pointer must travel from the start
     * before MAY_BE becomes YES. It stays 60 until setMoveThreshold copies the keyboard's value.
     */
    private float moveThreshold = 60;
    private int pendingCount = 0;
    public enum ModelStatus {NO_MODEL, LANGUAGE_MODEL_NOT_LOADED,LANGUAGE_MODEL_ERROR_STATUS, LANGUAGE_MODEL_DOWNLOAD_PROCESS,
        SWIPE_LAYOUT_STATE_AVAILABLE, SWIPE_LAYOUT_STATE_DOWNLOADING, SWIPE_LAYOUT_STATE_ERROR_DOWNLOADING}
    /**
     * This is a cached result, refreshed only by computeModelStatus, which setEnabled(true) calls.
     * onTouchMove and showStatusToast read this stored value and do not recompute it.
     */
    private ModelStatus modelStatus = ModelStatus.NO_MODEL;
    private TextInputAPI.SwipeLayoutState layoutState;
    public enum SwipeState {YES, NO, MAY_BE};
    /**
     * The state goes from NO to MAY_BE on a down event while enabled, then to YES past the
     * threshold. setEnabled(false) forces it back to NO.
     */
    private SwipeState gestureState = SwipeState.NO;
    private boolean enabled;
    /**
     * This listener receives onSwipeDetected. It must be set before a gesture ends or a move is
     * dispatched in the YES state, because registerWith calls it directly.
     */
    private BasePointerTracker.TrackerListener callback;
    private final GestureRecognizer recognizer;

    private Toast toast;


    public SwipeState getGestureState() {
        return gestureState;
    }

    public void setCallback(BasePointerTracker.TrackerListener callback) {
        this.callback = callback;
    }

    public void setMoveThreshold(Keyboard keyboard){
        moveThreshold = keyboard.moveThreshold;
    }

    /**
     * An unsupported language gives NO_MODEL. A supported but unvalidated language gives
     * LANGUAGE_MODEL_NOT_LOADED when LanguageModels reports it available, and
     * LANGUAGE_MODEL_DOWNLOAD_PROCESS otherwise. A validated language maps LOADING, ERROR and
     * AVAILABLE to the matching swipe states, and any other layout state keeps the previous
     * modelStatus. LANGUAGE_MODEL_ERROR_STATUS is never assigned here.
     */
    public ModelStatus computeModelStatus() {
        if (!isCurrentLanguageSupported()) {
            modelStatus = ModelStatus.NO_MODEL;
        } else {
            if (!isLanguageValidated()) {
                modelStatus = ModelStatus.LANGUAGE_MODEL_NOT_LOADED;
                if (LanguageModels.isLanguageAvailable(LatinIME.getInstance().getCurrentLanguage().code)){
                    //waiting for status update
                }else{
                    modelStatus = ModelStatus.LANGUAGE_MODEL_DOWNLOAD_PROCESS;
                }
            } else {
                // The argument is true in portrait, so the layout state is asked for the current
                // orientation.
                layoutState = InputApiHolder.getApi().getSwipeState(!SystemUtils.isLandscape());
                if(layoutState == TextInputAPI.SwipeLayoutState.LOADING) {
                    modelStatus = ModelStatus.SWIPE_LAYOUT_STATE_DOWNLOADING;
                }else if(layoutState == TextInputAPI.SwipeLayoutState.ERROR){
                    modelStatus = ModelStatus.SWIPE_LAYOUT_STATE_ERROR_DOWNLOADING;
                }else if(layoutState == TextInputAPI.SwipeLayoutState.AVAILABLE){
                    modelStatus = ModelStatus.SWIPE_LAYOUT_STATE_AVAILABLE;
                }
            }
        }
        return modelStatus;
    }

    public static boolean isCurrentLanguageSupported() {
        String currentLanguage = LatinIME.getInstance().getCurrentLanguage().code;
        // The language counts as supported if it has flag bit 16, or if autoUpdate is on and it
        // has flag bit 8.
        return LanguageUtils.hasFlagBit16(currentLanguage) || (LanguageUtils.autoUpdate && LanguageUtils.hasFlagBit8(currentLanguage));
    }

    public static boolean isLanguageValidated() {
        TextInputAPI api = InputApiHolder.getApi();
        return api.isLanguageValidated(api.getCurrentLanguage());
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Disabling drops any gesture in progress by setting the state to NO. Enabling refreshes
     * modelStatus.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            gestureState = SwipeState.NO;
        } else
            modelStatus = computeModelStatus();
    }
    public SwipeGestureHandler() {
        // This must run before the recognizer is built, because the recognizer takes the static
        // defaults.
        initDefaults();
        recognizer = new GestureRecognizer(0, defaultSwipeMode, defaultGestureType);
        gestureState = SwipeState.NO;
    }

    public GestureRecognizer getRecognizer() {
        return recognizer;
    }

    /**
     * Both LANGUAGE_MODEL_ERROR_STATUS and LANGUAGE_MODEL_NOT_LOADED show the same text.
     * SWIPE_LAYOUT_STATE_AVAILABLE leaves the message null, so no toast appears. Any earlier toast
     * is cancelled so that only the latest one is visible.
     */
    public void showStatusToast() {
        String message = null;
        Resources resources = AppContext.getInstance().getResources();
        switch (modelStatus) {
            case SWIPE_LAYOUT_STATE_DOWNLOADING:
                message = resources.getString(AppResources.ResString.skate_is_still_loading);
                break;
            case SWIPE_LAYOUT_STATE_ERROR_DOWNLOADING:
                message = resources.getString(AppResources.ResString.skate_is_currently_unavailable);
                break;
            case LANGUAGE_MODEL_DOWNLOAD_PROCESS:
                message = resources.getString(AppResources.ResString.language_model_loading);
                break;
            case LANGUAGE_MODEL_ERROR_STATUS:
                 message = resources.getString(AppResources.ResString.language_model_is_not_loaded_please_try_again);
                break;
            case LANGUAGE_MODEL_NOT_LOADED:
                message = resources.getString(AppResources.ResString.language_model_is_not_loaded_please_try_again);
                break;
            case NO_MODEL:
                message = resources.getString(AppResources.ResString.skate_is_not_available_for_this_language);
                break;
        }
        if (message != null) {
            if(toast != null){
                toast.cancel();
            }
            toast = Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void onGestureDown(int x, int y, long eventTime) {
        if (enabled) {
            gestureState = SwipeState.MAY_BE;
            this.startX = x;
            this.startY = y;
            this.startTime = eventTime;
            // The down time is passed both as the event time and as the start time.
            recognizer.startGesture(x, y, eventTime, startTime, 0);
        } else
            gestureState = SwipeState.NO;
    }

    /**
     * Initializes [[defaultSwipeMode]] and [[defaultGestureType]] with fixed defaults.
     */
    public static void initDefaults() {
        defaultSwipeMode = SwipeConfig.SwipeMode.DEFAULT;
        defaultGestureType = GestureRecognizer.GestureRecognizerType.DEFAULT;
    }

    public void onTouchMove(int x, int y, long eventTime, MotionEvent me) {
        if (gestureState == SwipeState.MAY_BE) {
            // For example, with a start of (100,100) and the default threshold of 60, a move to
            // (136,148) gives exactly 60 and stays MAY_BE. A move to (137,148) gives about 60.6
            // and becomes YES.
            float distance = (float) Math.hypot(x - startX, y - startY);
            if (distance > moveThreshold)
                gestureState = SwipeState.YES;
        }
        // Points reach the recognizer only while the layout is available. Even then,
        // dispatchGestureMove drops them until the state is YES.
        switch (modelStatus) {
            case SWIPE_LAYOUT_STATE_AVAILABLE:
                // The batched historical samples are dispatched, then the x and y passed in here.
                onMoveEvent(x, y, eventTime, me);
                return;
        }
    }

    /**
     * The recognizer is reset and the listener is notified on every end, whatever gestureState or
     * enabled is. gestureState itself is not reset here.
     */
    public void onGestureEnd(int x, int y, long eventTime) {
        recognizer.reset();
        notifyCallbackEnd(x, y, eventTime);
    }

    private void onMoveEvent(int x, int y, long eventTime, MotionEvent me) {
        // A null MotionEvent dispatches nothing, not even the current point.
        if(me != null) {
            int count = me.getPointerCount();
            me.findPointerIndex(0);
            int historicalSize = me.getHistorySize();
            Log.d("SwipeHandler", "****onMoveEvent: pointerIndex=0,count=" + count + ",historicalSize=" + historicalSize);
            // the historical points are always read from pointer index 0
            for (int i = 0; i < historicalSize; i++) {
                try {
                    dispatchGestureMove((int) me.getHistoricalX(0, i), (int) me.getHistoricalY(0, i), me.getHistoricalEventTime(i), false, null);
                }catch(Exception e){
                    Log.e("SwipeHandler", ">>>>>>>Exception!!!: pointerIndex=0,count=" + count+", "+e.getMessage());
                    return;
                }
            }
            dispatchGestureMove(x, y, eventTime, false, null);
        }
    }

    private void dispatchGestureMove(int x, int y, long eventTime, boolean blocked, Object gestureListener){
        // The offset is the elapsed time since the down event, cast to int. For example, a start
        // of 1000 and an event at 1250 give an offset of 250.
        int offsetTime = (int) (eventTime - startTime);
        Log.d("AAA_Gest", "onGestureMoveEvent mSwipeState=" + gestureState);
        if (gestureState == SwipeState.YES) {
            Log.d("AAA_Gest", "onGestureMoveEvent x=" + x + ", y=" + y);
            int oldCount = recognizer.getPointCount();
            recognizer.addPoint(x, y, offsetTime, blocked);
            if (recognizer.getPointCount() > oldCount) {
            }
            // The listener is notified after every added point, whether or not the recognizer's
            // point count grew.
            notifyCallbackMove(gestureListener, callback);
        }
    }

    private void notifyCallbackEnd(int x, int y, long eventTime) {
        registerWith(callback);
    }

    private void notifyCallbackMove(Object gestureListener, BasePointerTracker.TrackerListener callback) {
        if (gestureState == SwipeState.YES) {
            registerWith(this.callback);
        }
    }

    public void registerWith(BasePointerTracker.TrackerListener callback) {
        // callback must be non-null. The listener receives this handler itself.
        callback.onSwipeDetected(this);
    }
}
