/*
 * Tracks one touch pointer across the keyboard's keys and turns its motion events into highlights,
 * key presses, repeats, long presses and sent codes or text. onTouchEvent routes each action to a
 * down, move, up or cancel handler. That handler updates the shared PointerTrackerQueue and runs
 * onDown, onMove, onUp or onCancel on plain coordinates. KeyLocator keeps the down, last and
 * current positions and the current key index. isOnCurrentKey lets the pointer stray within a
 * squared hysteresis before a key change counts. setKeyboard must run before touch events are
 * handled, because key lookups read mKeys and isOnCurrentKey throws until the hysteresis is set.
 * Slide keys and the swipe trail are static, so every tracker shares them.
 */
package com.melbenex.mobi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.melbenex.mobi.Keyboard.Key;
import com.melbenex.mobi.core.InputApiHolder;
import com.melbenex.mobi.core.Logger;
import com.melbenex.mobi.theme.Config;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.swipe.SwipeGestureHandler;
import com.melbenex.mobi.swipe.SwipePoint;
import com.melbenex.mobi.utils.ErrorLogger;
import com.melbenex.mobi.utils.VelocityTracker;
import com.melrizo.textinput.CoordPair;
import com.melrizo.textinput.Language;
import com.melrizo.textinput.TextInputAPI;

import java.util.ArrayList;
import java.util.List;

public class BasePointerTracker {

  /**
   * Callbacks into the keyboard view for highlight changes, current-key changes and swipes;
   * isRepeatable is read once, in the constructor.
   */
  public static interface TrackerListener {

    void onKeyHighlighted(Key key);
    /**
     * @param keyIndex index of the current key, or -1
     * @param tracker the tracker which detected the key change
     */
    void onKeyChanged(int keyIndex, BasePointerTracker tracker);

    void onSwipeDetected(SwipeGestureHandler gesture);

    boolean isRepeatable();
  }

  /**
   * Pointer id from the MotionEvent; onMoveEvent uses it to find this pointer's index in
   * multi-pointer events.
   */
  public final int pointerId;

  protected final TrackerListener mListener;
  protected final KeyDetector mKeyDetector;
  protected Keyboard mKeyboard;
  /**
   * Keys of the current keyboard, indexed the same way as the key detector's results; null until
   * setKeyboard runs.
   */
  private Key[] mKeys;
  private int mHysteresis = -1;
  protected final LatinKeyboardBaseView.TimerHandler mTimerHandler;
  protected LatinKeyboardBaseView.OnKeyboardActionListener mActionListener;
  /**
   * Set by cancel() and cleared by onDown; while set, setCurrentKey and onMove do nothing and onUp
   * sends no key.
   */
  private boolean cancelled;

  public boolean isKeyExited() {
    return mKeyExited;
  }

  /**
   * Set when a move leaves the current key; cleared again on down, up and cancel.
   */
  public boolean mKeyExited;

  protected final KeyboardSwitcher mKeyboardSwitcher;

  /**
   * True when the last move event carried more than one pointer; it stops velocity tracking on the
   * space key.
   */
  private boolean mMultiTap = false;
  private boolean mSpaceKeyPressed = false;
  /**
   * Records x positions while the pointer is on the space key; isFastSwipe reads its speed.
   */
  private VelocityTracker mVelocityTracker = new VelocityTracker();

  private final KeyLocator mKeyLocator;
  private final boolean mSupportsRepeat;
  private final int mRepeatStartDelay;
  private final int mMultiTapTimeout;

  /**
   * Set by setKeyboard; onDown and onMove check it after onPress to learn that the layout changed
   * and look the key up again.
   */
  private boolean mKeyRemapped;
  /**
   * Highlighted key index as setCurrentKey last saw it; this is kept apart from KeyLocator's
   * current key.
   */
  private int mCurrentKey = -1;
  /**
   * mLastKey, mAlternateIndex, mLastKeyTime and mCycleAlternates form the multi-tap state, which
   * resetKeyState clears and updateAlternates advances.
   */
  private int mLastKey;
  private int mAlternateIndex;
  private long mLastKeyTime;
  private boolean mCycleAlternates;
  /**
   * Set on down for repeatable keys, which are sent at once, so onUp does not send them a second
   * time.
   */
  private boolean mLongPressed;
  /**
   * Codes array passed with the delete code when a multi-tap cycle replaces the alternate it sent
   * before.
   */
  private static final int[] DELETE_KEY_CODES = { -5 };

  protected LatinKeyboardBaseView.PointerTrackerQueue pointerEvents;

  /**
   * Static, so the flag from the most recently constructed tracker applies to all of them.
   */
  private static boolean slideKeysEnabled;
  private static List<Key> pendingSlideKeys = new ArrayList<Key>(10);

  // true while the pointer moves on the space key
  private boolean mSwipeActive;
  // recorded trail points
  protected static List<SwipePoint> trailPoints = new ArrayList<SwipePoint>();


  /**
   * Queues a key only when both the constructor flag and the preference are on; a key with
   * clearsSlideKeys empties the queue instead of joining it.
   */
  private static void queueSlideKey(Key key) {
    if (slideKeysEnabled && Preferences.INSTANCE.getIntValue("pref_slide_keys_int", "0") != 0 && null != key) {
      if (key.clearsSlideKeys) clearSlideKeys();
      else pendingSlideKeys.add(key);
    }
  }

  static void clearSlideKeys() {
    pendingSlideKeys.clear();
  }

  static void clearTrail() {
    trailPoints.clear();
  }

  static void addTrailPoint(int x, int y) {
    trailPoints.add(new SwipePoint(x, y));
  }

  /**
   * Throws NullPointerException for a null listener, handler or detector. Both delays come from
   * Config as Integer values. The tracker starts with cleared multi-tap state.
   */
  public BasePointerTracker(int id, LatinKeyboardBaseView.TimerHandler handler, KeyDetector keyDetector,
                            TrackerListener listener, Resources res, boolean slideKeysEnabled, LatinKeyboardBaseView.PointerTrackerQueue pointerEventsQueue) {
    if (listener == null || handler == null || keyDetector == null)
      throw new NullPointerException();
    pointerId = id;
    mListener = listener;
    mTimerHandler = handler;
    mKeyDetector = keyDetector;
    mKeyboardSwitcher = KeyboardSwitcher.getInstance();
    mKeyLocator = new KeyLocator(keyDetector);
    mSupportsRepeat = listener.isRepeatable();
    mRepeatStartDelay = (Integer)Config.getValue("config_delay_before_key_repeat_start");
    mMultiTapTimeout = (Integer)Config.getValue("config_multi_tap_key_timeout");
    BasePointerTracker.slideKeysEnabled = slideKeysEnabled;
    pointerEvents = pointerEventsQueue;
    resetKeyState();
  }

  /**
   * @return the square of the distance from the specified coordinates to the key
   */
  private static int squaredDistanceToKey(int x, int y, Key key) {
    final int keyLeft = key.x;
    final int keyRight = key.x + key.width;
    final int keyTop = key.y;
    final int keyBottom = key.y + key.height;
    final int edgeX = x < keyLeft ? keyLeft : (x > keyRight ? keyRight : x);
    final int edgeY = y < keyTop ? keyTop : (y > keyBottom ? keyBottom : y);
    final int dx = x - edgeX;
    final int dy = y - edgeY;
    return dx * dx + dy * dy;
  }

  public void setListener(LatinKeyboardBaseView.OnKeyboardActionListener listener) {
    mActionListener = listener;
  }

  /**
   * Rejects a null keyboard, null keys or a negative hysteresis with IllegalArgumentException.
   */
  public void setKeyboard(Keyboard keyboard, Keyboard.Key[] keys, float keyHysteresisDistance) {
    if (keyboard == null || keys == null || keyHysteresisDistance < 0)
      throw new IllegalArgumentException();
    mKeyboard = keyboard;
    mKeys = keys;
    // Stored squared to match squaredDistanceToKey. For example, 8.5 gives 72.25, which truncates
    // to 72. Until this runs it stays -1, and isOnCurrentKey throws.
    mHysteresis = (int)(keyHysteresisDistance * keyHysteresisDistance);
    // Mark that keyboard is remapped.
    mKeyRemapped = true;
  }

  private boolean isKeyIndexValid(int keyIndex) {
    return keyIndex >= 0 && keyIndex < mKeys.length;
  }

  public Key getKey(int keyIndex) {
    return isKeyIndexValid(keyIndex) ? mKeys[keyIndex] : null;
  }

  /**
   * Checks only codes[0] against a fixed set of codes; an out-of-range index or a key without
   * codes gives false.
   */
  private boolean isModifierKey(int keyIndex) {
    final Key key = getKey(keyIndex);
    if (key == null || key.codes == null) {
      return false;
    }
    final int code = key.codes[0];
    return code == -1 || code == -2
            || code == -113 || code == -57
            || code == -117 || code == -119;
  }

  public boolean isCurrentKeyModifier() {
    return isModifierKey(mKeyLocator.getCurrentKey());
  }

  /**
   * Looks the key up straight from the detector, without collecting nearby codes and without
   * touching the KeyLocator positions.
   */
  public boolean isModifierAt(int x, int y) {
    return isModifierKey(mKeyDetector.getKeyIndex(x, y, null));
  }

  public boolean isSpaceKey(int keyIndex) {
    Key k = getKey(keyIndex);
    if(k == null || k.codes == null)
      return false;
    return k.codes[0] == 32;
  }

  /**
   * Does nothing while cancelled or when the index is unchanged. The old key gets
   * setReleased(true) only when the new index is -1, and false when the pointer moves to another
   * key. Each key that changes is reported through onKeyHighlighted.
   */
  public void setCurrentKey(int keyIndex) {
    if(cancelled)
      return;
    final int oldKeyIndex = mCurrentKey;
    mCurrentKey = keyIndex;
    // Release the old key and press the new key
    if (keyIndex != oldKeyIndex) {
      if(isKeyIndexValid(oldKeyIndex)) {
        boolean released = keyIndex == -1;
        mKeys[oldKeyIndex].setReleased(released);
        mListener.onKeyHighlighted(mKeys[oldKeyIndex]);
      }
      if(isKeyIndexValid(keyIndex)) {
        mKeys[keyIndex].press();
        mListener.onKeyHighlighted(mKeys[keyIndex]);
      }
    }
  }

  public void cancel() {
    cancelled = true;
  }

  /**
   * Any other masked action, such as hover or outside, is ignored.
   */
  public void onTouchEvent(MotionEvent motionEvent) {
    final int action = motionEvent.getActionMasked();
    switch (action) {
      case MotionEvent.ACTION_MOVE:
        onMoveEvent(motionEvent);
        break;
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        onDownEvent(motionEvent);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        onUpEvent(motionEvent);
        break;
      case MotionEvent.ACTION_CANCEL:
        onCancelEvent(motionEvent);
        break;
    }
  }

  protected void onMoveEvent(MotionEvent motionEvent) {
    final long eventTime = motionEvent.getEventTime();
    // Only tracker 0 gets moves that lack its pointer, when the view has no distinct multitouch,
    // and it then reads the first pointer.
    final int index = Math.max(0, motionEvent.findPointerIndex(pointerId));
    final int x = (int)motionEvent.getX(index);
    final int y = (int)motionEvent.getY(index);
    // Recomputed on every move, so it follows the pointer count of the latest event.
    mMultiTap =  motionEvent.getPointerCount()>1;
    Log.d("AAA_space", "onMoveEvent aMotionEvent.getPointerCount() = " + motionEvent.getPointerCount()+", mMultiTap = "+mMultiTap);
    onMove(x, y, eventTime);
  }

  /**
   * Pressing a modifier first releases every queued tracker; null means none is exempt. This
   * tracker joins the queue only after onDown.
   */
  protected void onDownEvent(MotionEvent motionEvent) {
    final long eventTime = motionEvent.getEventTime();
    final int index = motionEvent.getActionIndex();
    final int x = (int)motionEvent.getX(index);
    final int y = (int)motionEvent.getY(index);

    if (isModifierAt(x, y)) {
      pointerEvents.releaseAllExcept(null, eventTime);
    }
    onDown(x, y, eventTime);
    pointerEvents.addTracker(this);
  }

  /**
   * Releasing a modifier releases all other trackers. Otherwise only the trackers queued before
   * this one are released, and only if this one was queued. onUp runs before the tracker leaves
   * the queue.
   */
  protected void onUpEvent(MotionEvent motionEvent) {
    final long eventTime = motionEvent.getEventTime();
    final int index = motionEvent.getActionIndex();
    final int x = (int)motionEvent.getX(index);
    final int y = (int)motionEvent.getY(index);
    if (isCurrentKeyModifier()) {
        pointerEvents.releaseAllExcept(this, eventTime);
    } else {
      if (pointerEvents.indexOfTracker(this) >= 0) {
        pointerEvents.releaseOlderThan(this, eventTime);
      } else {
        Logger.getInstance().log("BasePointerTracker", "onUpEvent: corresponding down event not found for pointer " + pointerId);
      }
    }
    onUp(x, y, eventTime);
    pointerEvents.removeTracker(this);
  }

  protected void onCancelEvent(MotionEvent motionEvent) {
    final long eventTime = motionEvent.getEventTime();
    final int index = motionEvent.getActionIndex();
    final int x = (int)motionEvent.getX(index);
    final int y = (int)motionEvent.getY(index);
    onCancel(x, y, eventTime);
    pointerEvents.removeTracker(this);
  }

  private void markSpaceTouched(int keyIndex){
    if(isSpaceKey(keyIndex))
      mSpaceKeyPressed = true;
  }

  /**
   * Resets the per-gesture flags before anything else, so a cancelled or exited state from the
   * last gesture does not carry over.
   */
  public void onDown(int x, int y, long eventTime) {
    int keyIndex = mKeyLocator.trackDown(x, y);
    mKeyRemapped = false;
    cancelled = false;
    mLongPressed = false;
    mKeyExited = false;
    mSwipeActive = false;
    mSpaceKeyPressed = false;
    // Velocity tracking starts from this x only when the pointer goes down on space.
    if(isSpaceKey(keyIndex))
      mVelocityTracker.trackDownX(x);
    else
      mVelocityTracker.reset();

    // Advances or resets the multi-tap state for the key under the finger before any key is sent.
    updateAlternates(eventTime, keyIndex);

    markSpaceTouched(keyIndex);
    if (mActionListener != null && isKeyIndexValid(keyIndex)) {
      final Key key = mKeys[keyIndex];
      if (key.codes != null) {
        mActionListener.onPress(key.getPrimaryCode());
      }
      // This onPress call may have changed keyboard layout. Those cases are detected by the
      // following if statement.
      if (mKeyRemapped) {
        mKeyRemapped = false;
        keyIndex = mKeyLocator.trackDown(x, y);
      }
    }
    // A repeatable key is sent at once and a repeat is posted after mRepeatStartDelay. A long
    // press is scheduled for every valid key.
    if (isKeyIndexValid(keyIndex)) {
      if (mKeys[keyIndex].repeatable) {
        pressKey(keyIndex);
        mTimerHandler.postRepeat(mRepeatStartDelay, keyIndex, this);
        mLongPressed = true;
      }
      scheduleRepeat(keyIndex);
    }
    notifyKeyChanged(keyIndex);
  }

  /**
   * Handles the queued slide keys by preference bits. Bit 4 sends every queued key in order.
   * Otherwise bit 1 sends the first key, and bit 2 sends the last key when at least two are
   * queued. Example: mode 3 with queue [a,b,c] sends a, then c. Keys go out at their top-left
   * corner with eventTime -1, and the queue is always cleared.
   */
  void flushSlideKeys() {
    if (slideKeysEnabled) {
      int mode = Preferences.INSTANCE.getIntValue("pref_slide_keys_int", "0");
      if ((mode & 4) > 0)
      {
        for (Key key: pendingSlideKeys) {
          sendKey(key, key.x, key.y, -1);
        }
      }
      else
      {
        int size = pendingSlideKeys.size();
        if (size > 0 && (mode & 1) > 0) {
          Key key = pendingSlideKeys.get(0);
          sendKey(key, key.x, key.y, -1);
        }

        if (size > 1 && (mode & 2) > 0) {
          Key key = pendingSlideKeys.get(size-1);
          sendKey(key, key.x, key.y, -1);
        }
      }

      clearSlideKeys();
    }
  }

  /**
   * Sends the shared trail as CoordPairs and then empties it; an empty trail reaches the listener
   * as onCancel.
   */
  void sendTrail() {
    CoordPair[] trail = toCoordPairs();
    sendSwipeTrail(trail);
    clearTrail();
  }

  /**
   * Covers three cases: entering a key from no key, leaving the current key beyond the hysteresis
   * for another key, and leaving all keys. A different key found within the hysteresis of the
   * current one changes nothing.
   */
  public void onMove(int x, int y, long eventTime) {
    if (cancelled)
      return;

    boolean onCurrentKey = false;
    final KeyLocator locator = mKeyLocator;
    int keyIndex = locator.findKeyAt(x, y);
    final Key oldKey = getKey(locator.getCurrentKey());
    if (isKeyIndexValid(keyIndex)) {
      onCurrentKey = isOnCurrentKey(x, y, keyIndex);

      if (oldKey == null) {
        // The pointer has been slid in to the new key, but the finger was not on any keys.
        // In this case, we must call onPress() to notify that the new key is being pressed.
        if (mActionListener != null) {
          final Key newKey = getKey(keyIndex);
          if (newKey.codes != null) {
            mActionListener.onPress(newKey.getPrimaryCode());
          }
          // This onPress call may have changed keyboard layout. Those cases are detected
          // by the following if statement.
          if (mKeyRemapped) {
            mKeyRemapped = false;
            keyIndex = locator.findKeyAt(x, y);
          }
        }
        // The new key becomes current at this position, and a long press is posted for it.
        locator.setCurrent(keyIndex, x, y);
        scheduleRepeat(keyIndex);
      } else if (!onCurrentKey) {
        mKeyExited = true;
        if (mActionListener != null && oldKey.codes != null) {
          mActionListener.onRelease(oldKey.getPrimaryCode());
        }
        resetKeyState();
        if (mActionListener != null) {
          final Key newKey = getKey(keyIndex);
          if (newKey.codes != null) {
            mActionListener.onPress(newKey.getPrimaryCode());
          }
          // This onPress call may have changed keyboard layout. Those cases are detected
          // by the following if statement.
          if (mKeyRemapped) {
            mKeyRemapped = false;
            keyIndex = locator.findKeyAt(x, y);
          }

          queueSlideKey(oldKey);
        }
        locator.setCurrent(keyIndex, x, y);
        scheduleRepeat(keyIndex);
      }
    } else {
      if (oldKey != null && !isOnCurrentKey(x, y, keyIndex)) {
        mKeyExited = true;
        if (mActionListener != null && oldKey.codes != null) {
          mActionListener.onRelease(oldKey.getPrimaryCode());
        }
        resetKeyState();
        locator.setCurrent(keyIndex, x, y);
        mTimerHandler.cancelLongPress();
      }
    }

    // onCurrentKey stays false when no valid key was found, so swipe tracking needs the pointer on
    // the space key itself; velocity is recorded only with a single pointer.
    mSwipeActive = isSpaceKey(locator.findKeyAt(x, y)) && onCurrentKey;
    if(mSwipeActive && !mMultiTap) {
      mVelocityTracker.trackMoveX(x);
    }

    // Reports the locator's current key, which stays the old key while the pointer drifts within
    // its hysteresis.
    notifyKeyChanged(locator.getCurrentKey());
  }

  /**
   * Timers, highlight and slide keys are handled even for a cancelled pointer; only the key
   * sending below is skipped.
   */
  public void onUp(int x, int y, long eventTime) {
    mTimerHandler.cancelRepeatAndLongPress();
    mTimerHandler.cancelPreview();
    notifyKeyChanged(-1);

    mKeyExited = false;

    flushSlideKeys();

    if (cancelled )
      return;
    int keyIndex = mKeyLocator.findKeyAtUp(x, y);


    final Key key = getKey(keyIndex);
    // Every release over a key passes its primary code to LatinIME.onKeyLongPress as an ACTION_UP
    // KeyEvent before the key itself is sent.
    if (key != null) {
      LatinIME.getInstance().onKeyLongPress(key.getPrimaryCode(), new KeyEvent(
              KeyEvent.ACTION_UP, key.getPrimaryCode()));
    }

    // Inside the hysteresis the current key and its entry point win. Example: current key entered
    // at (40,20), lift 3 px from it over a neighbour, hysteresis 8 squared to 64: 9 < 64, so the
    // current key is sent at (40,20).
    if (isOnCurrentKey(x, y, keyIndex)) {
      // released within the hysteresis of the current key
      keyIndex = mKeyLocator.getCurrentKey();
      x = mKeyLocator.getCurrentX();
      y = mKeyLocator.getCurrentY();
    }

    // An invalid index still reaches sendKey, which reports it as onCancel.
    if(!mLongPressed) {
      sendKeyAt(keyIndex, x, y, eventTime);
    }
    if(isKeyIndexValid(keyIndex)) {
      mListener.onKeyHighlighted(mKeys[keyIndex]);
    }

    mVelocityTracker.reset();
  }

  /**
   * Clears timers, the highlight and the queued slide keys but sends no key.
   */
  public void onCancel(int x, int y, long eventTime) {
    clearSlideKeys();
    mTimerHandler.cancelRepeatAndLongPress();
    mTimerHandler.cancelPreview();
    notifyKeyChanged(-1);
    mKeyExited = false;
    // The current key is reported through onKeyHighlighted again after notifyKeyChanged(-1)
    // released it.
    int keyIndex = mKeyLocator.getCurrentKey();
    if(isKeyIndexValid(keyIndex))
      mListener.onKeyHighlighted(mKeys[keyIndex]);
  }

  /**
   * Sends the key at its top-left corner with eventTime -1 and records it as the last key; onDown
   * uses it for repeatable keys.
   */
  public void pressKey(int keyIndex) {
    Key key = getKey(keyIndex);
    if(key != null) {
      sendKeyAt(keyIndex, key.x, key.y, -1);
    }
  }

  /**
   * Needs the action listener to be LatinIME. It goes on only while the swipe state for the
   * current orientation is NOT_AVAILABLE and the language is supported and validated. It then
   * builds one CoordPair per single-character key at the key's centre and hands them to
   * TextInputAPI. The listener only logs the load result.
   */
  public void initSwipeLayout() {
    if (!(mActionListener instanceof LatinIME)) {
      Logger.getInstance().logError("SWIPE", "Cannot cast to LatinIME");
      return;
    }

    TextInputAPI textInputAPI = InputApiHolder.getInstance();
    LatinIME latinIME = (LatinIME) mActionListener;
    TextInputAPI.SwipeLayoutState swipeState = textInputAPI.getSwipeState(!latinIME.isLandscape());
    if (swipeState != TextInputAPI.SwipeLayoutState.NOT_AVAILABLE ||
            !SwipeGestureHandler.isCurrentLanguageSupported() ||
            !SwipeGestureHandler.isLanguageValidated()) {
      return;
    }
    // Keys are laid out and rows computed before their positions are read, so the centres match
    // the current layout.
    mKeyboard.layoutKeys();
    mKeyboard.computeRows();

    List<CoordPair> list = new ArrayList<CoordPair>();
    if(mKeys !=null){
      for(Key key:mKeys){
        String label = key.getLabel();
        // Keys whose label is null or longer than one character are left out of the swipe layout.
        if(label!=null && label.length()==1){
          Point p = getKeyCenter(key);
          list.add(new CoordPair(label.charAt(0), p.x, p.y));
        }
      }

      Logger.getInstance().log("SWIPE", "Initializing layout: " + list.get(0).getC());
      StringBuilder sb = new StringBuilder();
      sb.append(latinIME.isLandscape() ? "landscape" : "portrait").append(".layout= {");
      for (CoordPair pair : list) {
        sb.append("'").append(pair.getC());
        sb.append("' : (").append(pair.getX());
        sb.append(",").append(pair.getY()).append("),");
      }
      sb.append('}');
      Logger.getInstance().log("SWIPE", sb.toString());
      Logger.getInstance().log("SWIPE", latinIME.isLandscape() ? "In landscape" : "In portrait");
      textInputAPI.SetNumSwipeCandidates(50000);
      textInputAPI.SetKeyboardLayout(list.toArray(new CoordPair[0]), !latinIME.isLandscape(), new TextInputAPI.SwipeBuilderListener() {
        @Override
        public void swipeLoadFinished(Language language, boolean portrait, boolean success, String statusMessage) {
          if (success) {
            Logger.getInstance().log("BasePointerTracker: SWIPE_FIN", "Tracker Layout successfully initialized lang=" + language.name + " ,statusMessage: " + statusMessage);
          } else {
            Logger.getInstance().log("BasePointerTracker: SWIPE_FIN", "Tracker Layout failed to initialize lang=" + language.name + " ,statusMessage: " + statusMessage);
            ErrorLogger.log("BasePointerTracker: Tracker Swipe Layout failed to initialize language ="+language.name + " ,statusMessage: " + statusMessage);
          }
        }
      });
    }
  }

  /**
   * A null key gives (0,0). Otherwise the centre is found with one integer halving; example: x=10,
   * width=25 gives (20+25)/2 = 22.
   */
  public Point getKeyCenter(Key key) {
    Point p = new Point();
    if(key == null)
      return p;
    p.x = (2*key.x + key.width)/2;
    p.y = (2*key.y + key.height)/2;
    return p;
  }

  public int getLastX() {
    return mKeyLocator.getLastX();
  }

  public int getLastY() {
    return mKeyLocator.getLastY();
  }

  int getDownX() {
    return mKeyLocator.getDownX();
  }

  int getDownY() {
    return mKeyLocator.getDownY();
  }

  /**
   * Position record for one pointer. Every lookup updates the last position, trackDown also
   * records the down position, and setCurrent stores the current key with the point where it
   * became current.
   */
  private static class KeyLocator {

    private int mCurrentKey = -1;
    private int mCurrentX;
    private int mCurrentY;
    private int mLastX;
    private int mLastY;
    private int mDownX;
    private int mDownY;
    private final KeyDetector mKeyDetector;

    public KeyLocator(KeyDetector keyDetector) {
      mKeyDetector = keyDetector;
    }

    public int getCurrentKey() {
      return mCurrentKey;
    }

    public int getCurrentX() {
      return mCurrentX;
    }

    public int getCurrentY() {
      return mCurrentY;
    }

    public int getDownX() {
      return mDownX;
    }

    public int getDownY() {
      return mDownY;
    }

    public int getLastX() {
      return mLastX;
    }

    public int getLastY() {
      return mLastY;
    }

    public int trackDown(int x, int y) {
      mDownX = x;
      mDownY = y;
      final int keyIndex = detectKeyAt(x, y);
      return setCurrent(keyIndex, x, y);
    }

    public int findKeyAt(int x, int y) {
      return detectKeyAt(x, y);
    }

    private int detectKeyAt(int x, int y) {
      mLastX = x;
      mLastY = y;
      return mKeyDetector.getKeyIndex(x, y, null);
    }

    /**
     * Key lookup used by {@link BasePointerTracker#onUp(int, int, long)}.
      */
    public int findKeyAtUp(int x, int y) {
      return detectKeyAt(x, y);
    }

    /**
     * Returns the index it was given, so trackDown can return it directly.
     */
    public int setCurrent(int keyIndex, int x, int y) {
      mCurrentKey = keyIndex;
      mCurrentX = x;
      mCurrentY = y;
      return keyIndex;
    }
  }

  // true if the pointer is on the current key or within its hysteresis distance
  private boolean isOnCurrentKey(int x, int y, int keyIndex) {
    // Throws until setKeyboard has stored keys and a non-negative hysteresis.
    if (mKeys == null || mHysteresis < 0)
      throw new IllegalStateException("keyboard and/or hysteresis not set");
    int curKey = mKeyLocator.getCurrentKey();
    // A different key counts only if the point is within the hysteresis of a valid current key.
    // The same index, including -1 against -1, is always on the current key.
    if(keyIndex != curKey) {
      if(isKeyIndexValid(curKey))
        return squaredDistanceToKey(x, y, mKeys[curKey]) < mHysteresis;
      else
        return false;
    }
    return true;
  }

  protected void notifyKeyChanged(int keyIndex) {
    setCurrentKey(keyIndex);
    // modifier keys are reported as -1 when the listener supports repeat
    if (mSupportsRepeat && isCurrentKeyModifier()) {
      mListener.onKeyChanged(-1, this);
    } else {
      mListener.onKeyChanged(keyIndex, this);
    }
  }

  /**
   * Posts a long press rather than a repeat; while shift is locked the timeout is tripled, so 400
   * ms becomes 1200 ms.
   */
  private void scheduleRepeat(int keyIndex) {
    if (mKeyboardSwitcher.isShiftLockedState()) {
      mTimerHandler.postLongPress(LatinIME.getKeyboardSettings().getLongPressTimeout() * 3, keyIndex, this);
    } else {
      mTimerHandler.postLongPress(LatinIME.getKeyboardSettings().getLongPressTimeout(), keyIndex, this);
    }
  }

  /**
   * Sends (forward) key press or key release event.
   * @param keyIndex index of the key
   * @param x x location of the key
   * @param y y location of the key
   * @param eventTime timestamp
     */
  private void sendKeyAt(int keyIndex, int x, int y, long eventTime) {
    sendKey(getKey(keyIndex), x, y, eventTime);
    // Recorded after sending so updateAlternates can tell whether the next tap hits the same key.
    mLastKey = keyIndex;
  }

  /**
   * Sends current active key event.
   * @param key Key object to be pressed
   * @param x x location of the key
   * @param y y location of the key
   * @param eventTime timestamp
     */
  private void sendKey(Key key, int x, int y, long eventTime) {
    final LatinKeyboardBaseView.OnKeyboardActionListener listener = mActionListener;
    // A null key is reported as onCancel, and the multi-tap time is not updated.
    if(key == null) {
      if (listener != null)
        listener.onCancel();
      return;
    }
    // Text takes precedence over codes and is released with code 0.
    if(key.text != null) {
      // send as string
      if(listener != null) {
        listener.onTextInput(key.text);
        listener.onRelease(0);
      }
    }
    else if(key.codes != null) {
      // send as char code
      int code = key.getPrimaryCode();

      // The detector fills the nearby codes for the touch position, and this array goes out with
      // the code.
      int[] codes = mKeyDetector.getNearbyKeyCodes();
      mKeyDetector.getKeyIndex(x, y, codes);
      // First tap: the index is -1 and becomes 0. Each later tap sends delete first and then the
      // next alternate. Example: codes {a,b,c} give a, then delete+b, delete+c, delete+a.
      if (mCycleAlternates) {
        if (mAlternateIndex != -1) {
          mActionListener.onCodeInput(-5, DELETE_KEY_CODES, x, y);
        } else {
          mAlternateIndex = 0;
        }
        code = key.codes[mAlternateIndex];
      }

      // Swap the first and second values in the codes array if the primary code is not the first
      // value in the array but the second value in the array.
      if (codes.length >= 2 && codes[0] != code && codes[1] == code) {
        codes[1] = codes[0];
        codes[0] = code;
      }

      if(listener != null) {
        listener.onCodeInput(code, codes, x, y);
        listener.onRelease(code);
      }
    } else {
      return;
    }

    // Time of the last sent key, used for the multi-tap window; keys with neither text nor codes
    // leave it unchanged.
    mLastKeyTime = eventTime;
  }

  /**
   * A null or empty trail becomes onCancel. Otherwise the listener gets the coordinates and then
   * onRelease(0).
   */
  private void sendSwipeTrail(CoordPair[] trail) {
    final LatinKeyboardBaseView.OnKeyboardActionListener listener = mActionListener;
    if(trail == null || (trail != null && trail.length == 0)) {
      if (listener != null)
        listener.onCancel();
      return;
    }
    if(listener != null) {
      listener.onCoordinatesRecorded(trail);
      listener.onRelease(0);
    } else if(listener != null) {
      listener.onRelease(0);
    }
  }

  /**
   * Truncates each trail point's coordinates to int, keeping their order.
   */
  private CoordPair[] toCoordPairs() {
    CoordPair[] trail = new CoordPair[trailPoints.size()];
    int i = 0;
    for (SwipePoint point : trailPoints) {
      trail[i] = new CoordPair((int)point.x, (int)point.y);
      i++;
    }
    return trail;
  }

  /**
   * Clears the multi-tap state so the next tap starts a fresh cycle.
   */
  private void resetKeyState() {
    mLastKey = -1;
    mAlternateIndex = 0;
    mLastKeyTime = -1L;
    mCycleAlternates = false;
  }

  /**
   * Continues multi-tap only for the same key as last, before the last sent time plus
   * mMultiTapTimeout. Example: timeout 800 and last key at 1000, so a tap at 1500 continues.
   * Multi-code keys then cycle; a single-code key that does not continue clears the state.
   */
  private void updateAlternates(long eventTime, int keyIndex) {
    boolean continueMultiTap = false;
    final Key key = getKey(keyIndex);
    if (key == null || key.codes == null) {
      return;
    }
    if (eventTime < mLastKeyTime + mMultiTapTimeout && keyIndex == mLastKey) {
      continueMultiTap = true;
    }

    if (key.codes.length > 1) {
      mCycleAlternates = true;
      if (continueMultiTap) {
        mAlternateIndex = (mAlternateIndex + 1) % key.codes.length;
      } else {
        mAlternateIndex = -1;
      }
    } else if (continueMultiTap == false) {
      resetKeyState();
    }
  }
  /**
   * Compares the space-key velocity from VelocityTracker.getSpeed with a fixed threshold of 3.0.
   */
  public boolean isFastSwipe(Context context) {
    return mVelocityTracker.getSpeed(context) >= 3.0;
  }
}
