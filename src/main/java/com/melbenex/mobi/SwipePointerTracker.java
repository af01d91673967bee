/*
 * Decides, for each touch, whether the keyboard pointer acts as a normal key press or as a
 * swipe-typing gesture. When swipe is available, the primary pointer (id 0) drives a shared
 * gesture helper: a down event arms it unless it lands on a modifier or the space key, and moves
 * feed it and suppress key feedback once it reports a gesture. The up event ends the gesture and
 * sends the collected trail. Otherwise events go to the base tracker, and a slop test in
 * onTouchEvent swallows long drags that reach above the bottom row, bracketed by synthetic up and
 * down events.
 */
package com.melbenex.mobi;

import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;

import com.melbenex.mobi.core.Logger;
import com.melbenex.mobi.prefs.Defaults;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.swipe.SwipeGestureHandler.ModelStatus;
import com.melbenex.mobi.swipe.SwipeGestureHandler.SwipeState;
import com.melbenex.mobi.swipe.SwipePoint;
import com.melbenex.mobi.utils.SystemUtils;

/**
 * Pointer tracker that adds swipe input on top of the regular key tracking.
 */
public class SwipePointerTracker extends BasePointerTracker {

	/**
	 * Set once isSwipeGesture has turned the current drag into a swipe; cleared on down and up.
	 */
	private boolean swiping;
	/**
	 * Latched when an event has more than one pointer and held until ACTION_UP.
	 */
	private boolean multiTouch;
	private int downX, downY, swipeSlopSquared;
	private long downTime;
	private int swipeBoundaryY;
	/**
	 * Static, so the value from refreshSwipeSetting applies to every tracker.
	 */
	private static boolean swipeEnabled = false;
	
	
	/**
	 * Runs after the superclass constructor returns, so pointerEvents must be set by then. True
	 * means this pointer's sequence is finished or ignored; onDownEvent recomputes it and
	 * onUpEvent sets it.
	 */
	private boolean swipeHandled = 	pointerEvents.getHelper().getGestureState() == SwipeState.YES;				 

	public SwipePointerTracker(int id, LatinKeyboardBaseView.TimerHandler handler, KeyDetector keyDetector,
			BasePointerTracker.TrackerListener listener, Resources res, boolean slideKeysEnabled,
			LatinKeyboardBaseView.PointerTrackerQueue queue) {
		super(id, handler, keyDetector, listener, res, slideKeysEnabled, queue);
	}

	/**
	 * Slop is a seventh of the smallest key side, squared to compare with squared distances:
	 * minDimension 70 → 10 → 100. The boundary is height × (rows − 1) / rows, so 400 with 4 rows
	 * gives 300; rowCount must not be zero.
	 */
	@Override
	public void setKeyboard(Keyboard keyboard, Keyboard.Key[] keys, float keyHysteresisDistance) {
		super.setKeyboard(keyboard, keys, keyHysteresisDistance);
		int minDimension = this.mKeyboard.getMinKeyDimension();

		swipeSlopSquared = minDimension / 7;
		swipeSlopSquared *= swipeSlopSquared;
		
		swipeBoundaryY = (this.mKeyboard.getHeight() * (this.mKeyboard.rowCount - 1)) / (this.mKeyboard.rowCount);
	}

	/**
	 * Once the helper reports an active gesture, events go straight to the base handlers and
	 * isSwipeGesture is skipped, so its flags do not change; otherwise events it classes as swipes
	 * are dropped here.
	 */
	@Override
	public void onTouchEvent(MotionEvent me) {
		if (pointerEvents.getHelper().getGestureState() == SwipeState.YES || !isSwipeGesture(me)) {
			super.onTouchEvent(me);
		}
	}

	/**
	 * A secondary pointer arriving during an active gesture is marked handled and gets no
	 * processing at all.
	 */
	@Override
	protected void onDownEvent(MotionEvent me) {
		if (mKeyboardSwitcher.isSwipeSupported() && ("feed".equals("feed") || SystemUtils.isCurrentLanguageSupported())) {
			initSwipeLayout();
		}
		
		if (isSwipeAvailable()) {
           swipeHandled = ((pointerId != 0) && (pointerEvents.getHelper().getGestureState() == SwipeState.YES));
            if (!swipeHandled) {
				int pointerCount = me.getPointerCount();
				getSpecialKeyboard().clearGesture();

				if (pointerEvents.getHelper().getGestureState() != SwipeState.YES) {
					if ((pointerCount == 1) && (pointerId == 0)) {
						long eventTime = me.getEventTime();
						int index = 0;

						int x = (int) me.getX(index);
						int y = (int) me.getY(index);

						// Every primary down disables the helper and clears the trail; the helper
						// is re-armed only for touches off modifiers and the space key, so a press
						// there stays a plain key press.
						pointerEvents.getHelper().setEnabled(false);
						clearTrail();
						downX = x;
						downY = y;
						downTime = eventTime;

						int keyIndex = mKeyDetector.getKeyIndex(x, y, null);

						if (mKeyboardSwitcher.isSwipeSupported() && mKeyboardSwitcher.isSwipeAllowed() && (!isModifierAt(x, y))
								&& (!isSpaceKey(keyIndex))) {
							pointerEvents.getHelper().setEnabled(true);
							pointerEvents.getHelper().setCallback(mListener);
							pointerEvents.getHelper().onGestureDown(downX, downY, downTime);
							pointerEvents.getHelper().setMoveThreshold(mKeyboard);
							addTrailPoint(x, y);
						}
					}

					// Base down handling runs whether or not the helper was armed, so the key
					// press starts normally until a move turns it into a gesture.
					super.onDownEvent(me);
				}
			}
		} else {

			super.onDownEvent(me);
		}
	}

	/**
	 * Secondary pointers reach the base handler only while no gesture is active; coordinates
	 * always come from index 0 of the event.
	 */
	@Override
	protected void onMoveEvent(MotionEvent me) {
		if (isSwipeAvailable()) {
			if (!swipeHandled && ((pointerId == 0) 
					        || (pointerEvents.getHelper().getGestureState() != SwipeState.YES))) {
				if (pointerId != 0) {
					super.onMoveEvent(me);
				} else {
					long eventTime = me.getEventTime();
					int firstPointerId = me.getPointerId(0);
					int index = 0;
					int x = (int) me.getX(index);
					int y = (int) me.getY(index);

					if ((pointerEvents.getHelper().getGestureState() == SwipeState.YES)
							&& (pointerId == 0)) {
						mTimerHandler.cancelRepeatAndLongPress();
						mTimerHandler.cancelPreview();
						notifyKeyChanged(-1);

						// Trail points are added only when the event's first pointer is id 0, so a
						// move while another finger holds index 0 adds nothing.
						if (firstPointerId == 0) {
							eventTime = me.getEventTime();
							addTrailPoint(x, y);
							pointerEvents.getHelper().onTouchMove(x, y, eventTime, me);
						}
					} else {
						// While armed but not yet a gesture, each move goes to the helper; if that
						// move flips it to a gesture, repeat, long-press and preview are cancelled
						// and the key highlight is cleared with -1.
						if (pointerEvents.getHelper().isEnabled()) {
							if (pointerId == 0) {
								pointerEvents.getHelper().onTouchMove(x, y, eventTime, me);
								if (pointerEvents.getHelper().getGestureState() == SwipeState.YES) {
									mTimerHandler.cancelRepeatAndLongPress();
									mTimerHandler.cancelPreview();
									notifyKeyChanged(-1);
								}
							}
						} else {
							super.onMoveEvent(me);
						}
					}
				}
			}
		} else
			super.onMoveEvent(me);
	}

	/**
	 * Repeat and long-press are cancelled first on every up. After handling, swipeHandled becomes
	 * true, so later events of this sequence are skipped until the next down.
	 */
	@Override
	protected void onUpEvent(MotionEvent me) {
		mTimerHandler.cancelRepeatAndLongPress();
		int index;
		if (isSwipeAvailable()) {
		    if (!swipeHandled) {
                if ((pointerId == 0) || (pointerEvents.getHelper().getGestureState() == SwipeState.YES)){
					if ((pointerEvents.getHelper().getGestureState() == SwipeState.YES) && (pointerId == 0)) {
						mTimerHandler.cancelRepeatAndLongPress();
						mTimerHandler.cancelPreview();
						notifyKeyChanged(-1);
						mKeyExited = false;

						long eventTime = me.getEventTime();
						int actionPointerId = me
								.getPointerId(me.getActionIndex());
						index = 0;

						int x = (int) me.getX(index);
						int y = (int) me.getY(index);

						// Trackers queued before this one are released so their keys do not stay
						// pressed after the gesture; a missing entry is only logged.
						if (pointerEvents.indexOfTracker(this) >= 0) {
							pointerEvents.releaseOlderThan(this, eventTime);
						} else {
							Logger.getInstance().debug("PointerTracker",
									"onUpEvent: corresponding down event not found for pointer "
											+ pointerId);
						}

						// The trail is finished only when the lifting pointer is id 0. It is sent
						// only if the model reports a usable swipe layout, otherwise a status
						// toast is shown; the trail and helper are reset either way.
						if (actionPointerId == 0) {
							if (pointerEvents.getHelper().computeModelStatus() == ModelStatus.SWIPE_LAYOUT_STATE_AVAILABLE) {
								pointerEvents.getHelper().onGestureEnd(x, y,
										eventTime);
								addTrailPoint(x, y);

								logTrail();

								sendTrail();
							} else {
								pointerEvents.getHelper().showStatusToast();
							}

							clearTrail();
							pointerEvents.getHelper().setEnabled(false);
							pointerEvents.removeTracker(this);
						}
					} else if ((pointerEvents.getHelper().getGestureState() != SwipeState.YES)
							&& (!cancelPendingGesture(me))) {
						// Reached only without an active gesture and when no pending
						// language-switch gesture consumed the release.
						super.onUpEvent(me);
					}

					swipeHandled = true;
				} else {
					super.onUpEvent(me);
				}
			}
		} else {
			if (!cancelPendingGesture(me))
				super.onUpEvent(me);
		}
	}

	/**
	 * Applies only to single-pointer events. A language-switch value of 1 sends code -104 and any
	 * other nonzero value -105 at the last tracked position. The caller's event is then rewritten
	 * to ACTION_CANCEL and routed to onCancelEvent so the base tracker emits no key. A pending
	 * gesture without a switch value is cancelled the same way with no code, and true tells the
	 * caller to skip normal up handling.
	 */
	private boolean cancelPendingGesture(MotionEvent aMotionEvent) {
		boolean cancelled = false;
		if (aMotionEvent.getPointerCount() <= 1) {
			int nGesture = getSpecialKeyboard().getLanguageSwitchGesture();
			if (nGesture != 0) {
				int nCode = (nGesture == 1) ? -104
						: -105;
				mActionListener.onCodeInput(nCode, null, pointerEvents.getLastX(), pointerEvents.getLastY());
				aMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
				onCancelEvent(aMotionEvent);

				getSpecialKeyboard().clearGesture();
				cancelled = true;
			} else if (getSpecialKeyboard().isGesturePending()) {
				aMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
				onCancelEvent(aMotionEvent);

				SpecialKeyboard keyboard = getSpecialKeyboard();
				keyboard.clearGesture();

				keyboard.setGesturePending(false);
				cancelled = true;
			}
		}

		return cancelled;
	}

	/**
	 * Writes the trail as one debug line: points (10,20) and (30,40) give
	 * "path":[(10,20),(30,40),] with a comma after each pair.
	 */
	public void logTrail() {
		Log.d("AAA_RAW", "start================================");

		StringBuilder sbRaw = new StringBuilder();
		// Construct coord pairs
		sbRaw.append("\"path\":[");

		// Create coordinate pair sequence
		for (SwipePoint point : trailPoints) {
			sbRaw.append('(');
			sbRaw.append(point.x);
			sbRaw.append(',');
			sbRaw.append(point.y);
			sbRaw.append("),");
		}

		sbRaw.append("]");
		Log.d("AAA_RAW", sbRaw.toString());
		Log.d("AAA_RAW", "end================================");
	}

	/**
	 * Requires the current keyboard to be a SpecialKeyboard; any other type throws
	 * ClassCastException.
	 */
	private SpecialKeyboard getSpecialKeyboard() {
		return ((SpecialKeyboard) mKeyboard);
	}

	/**
	 * Returns true only for moves to be swallowed. Distance is squared from the last tracked
	 * position: (100,50) to (112,50) gives 144, which beats a slop of 100 if either y is above the
	 * boundary.
	 */
	private boolean isSwipeGesture(MotionEvent event) {
		boolean swipeGesture = true;

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		int freshX = pointerEvents.getLastX();
		int freshY = pointerEvents.getLastY();

		if (event.getPointerCount() > 1)
			multiTouch = true;

		if (multiTouch) {
			if (action == MotionEvent.ACTION_UP)
				multiTouch = false;
			swipeGesture = false;
		} else {
			switch (action) {
			case MotionEvent.ACTION_UP:
				// The synthetic DOWN at the release point pairs with the real UP, which still
				// reaches the base tracker because false is returned.
				if (swiping) {
					// Send a DOWN event at the release position.
					MotionEvent fakeDown = MotionEvent.obtain(event.getEventTime(),
							event.getEventTime(), MotionEvent.ACTION_DOWN, x, y, event.getMetaState());
					super.onTouchEvent(fakeDown);
					fakeDown.recycle();
					swiping = false;
				}
				swipeGesture = false;
				break;
			case MotionEvent.ACTION_DOWN:
				swiping = false;
				multiTouch = false;
				swipeGesture = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (((freshX - x) * (freshX - x) + (freshY - y) * (freshY - y)) > swipeSlopSquared
						&& ((freshY < swipeBoundaryY) || (y < swipeBoundaryY))) {
					// On the first qualifying move, a synthetic UP at the last tracked point ends
					// the key press already under way.
					if (!swiping) {
						swiping = true;
						// Issue an up event first
						MotionEvent fakeUp = MotionEvent.obtain(event.getEventTime(),
								event.getEventTime(), MotionEvent.ACTION_UP, freshX, freshY,
								event.getMetaState());
						super.onTouchEvent(fakeUp);
						fakeUp.recycle();
					}
					break;
				}
				/* Ordinary move events inside keyboard don't count as swipes */
				if (swiping)
					break;
				/* Fall through to default */
			default:
				swipeGesture = false;
			}
		}
		return swipeGesture;

	}
	


	/**
	 * Reads the stored user choice into the shared static flag; every tracker sees it on its next
	 * isSwipeAvailable check.
	 */
	public static void refreshSwipeSetting(boolean pGestureEnabled)
	{
		swipeEnabled = Preferences.INSTANCE.getBoolean(
				"enableSwipeInputByUser", Defaults.ENABLE_SWIPE_INPUT_BY_USER);
	}
	
	 /**
	  * Swipe needs the user setting plus the switcher reporting swipe both supported and allowed;
	  * without it, the down, move and up handlers fall back to plain key handling.
	  */
	 public boolean isSwipeAvailable() {
		return swipeEnabled && mKeyboardSwitcher.isSwipeSupported() && mKeyboardSwitcher.isSwipeAllowed() && ("feed".equals("feed") || SystemUtils.isCurrentLanguageSupported());
	}



	
}
