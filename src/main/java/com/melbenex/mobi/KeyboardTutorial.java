/*
 * Walks the user through a fixed sequence of six tip bubbles, drawn as popups just above the
 * keyboard view. start() records the keyboard's window position, takes over the keyboard's touches
 * and queues the first bubble. Each later touch-down on the keyboard, or any touch on a visible
 * bubble, goes through showNextBubble(), which hides the bubbles shown so far and queues the next
 * one as a delayed handler message. The handler shows the queued TipBubble at the recorded
 * position, and TipBubble.showAt() shifts it up by the text height. After the last bubble the
 * touch listener is removed and the IME is told the tutorial is over; cancel() instead drops any
 * queued message and hides everything.
 */
package com.melbenex.mobi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class KeyboardTutorial implements View.OnTouchListener {

    /**
     * Receives the final key event and the clearTutorial() call, and supplies the keyboard
     * switcher that is reset on steps 3 and 4.
     */
    private LatinIME ime;
    private List<TipBubble> bubbles = new ArrayList<TipBubble>();
    /**
     * Holds -1 before the first bubble and bubbles.size() once the tutorial has run past the last
     * one.
     */
    private int currentStep;
    /**
     * Keyboard's top-left corner in its window, filled by start(); every bubble is positioned from
     * it.
     */
    private int[] location = new int[2];
    private View keyboardView;


    /**
     * Created without a Looper argument, so it delivers on the thread that built this tutorial.
     * Message 0 carries the TipBubble to show, which lets cancel() withdraw a pending step with
     * removeMessages(0).
     */
    Handler handler = new Handler() {
           public void handleMessage(Message msg) {
             switch (msg.what) {
             case 0:
               ((TipBubble) msg.obj).showAt(location[0], location[1]);
               break;
             }
           }
    };

    /**
     * All bubbles are built up front from the keyboard view's current size, so the view should
     * already be laid out. With a width of 720, xOffset is 36 px and each bubble is 648 px wide.
     */
    public KeyboardTutorial(LatinIME ime, LatinKeyboardView keyboardView) {
        Context context = keyboardView.getContext();
        this.ime = ime;

        int xOffset = keyboardView.getWidth() / 20;
        // setup tips collection
        bubbles.add(new TipBubble(context, keyboardView,
        		AppResources.ResDrawable.dialog_bubble_step02, xOffset, 0, AppResources.ResString.tip_to_open_keyboard, AppResources.ResString.touch_to_continue));
        bubbles.add(new TipBubble(context, keyboardView,
        		AppResources.ResDrawable.dialog_bubble_step02, xOffset, 0, AppResources.ResString.tip_to_view_accents, AppResources.ResString.touch_to_continue));
        bubbles.add(new TipBubble(context, keyboardView,
        		AppResources.ResDrawable.dialog_bubble_step07, xOffset, 0, AppResources.ResString.tip_to_open_symbols, AppResources.ResString.touch_to_continue));
        bubbles.add(new TipBubble(context, keyboardView,
        		AppResources.ResDrawable.dialog_bubble_step07, xOffset, 0, AppResources.ResString.tip_to_close_symbols, AppResources.ResString.touch_to_continue));
        bubbles.add(new TipBubble(context, keyboardView,
        		AppResources.ResDrawable.dialog_bubble_step07, xOffset, 0, AppResources.ResString.tip_to_launch_settings, AppResources.ResString.touch_to_continue));
        bubbles.add(new TipBubble(context, keyboardView, 
        		AppResources.ResDrawable.dialog_bubble_step02, xOffset, 0, AppResources.ResString.tip_to_start_typing, AppResources.ResString.touch_to_finish));
        this.keyboardView = keyboardView;
    }
    // Called to start the tutorial.
    void start()
    {
      // Calculate keyboard location
      keyboardView.getLocationInWindow(location);
      // Starting at -1 makes the first showNextBubble() call skip the hide check and go straight
      // to index 0.
      currentStep = -1;

      // Setup touch listening
      keyboardView.setOnTouchListener(this);

      // Show the first bubble
      showNextBubble();
    }
    // Called internally when we need to move to the next bubble.
    boolean showNextBubble()
    {
        // Advances only when the current bubble is on screen, or showAt() tried to show it and
        // failed. Touches during the 500 ms delay, or while showAt() declined to show the bubble,
        // leave the step unchanged.
        if (currentStep >= 0) {
            TipBubble currentBubble = bubbles.get(currentStep);
            if (!currentBubble.isShowing() && !currentBubble.wasShown)
                return true;
            // Hides every bubble up to the current one, not just the current one, so none stays on
            // screen.
            for (int i = 0; i <= currentStep; i++)
                bubbles.get(i).hide();
        }

      // Bump step in collection and show next one
      currentStep++;
      // Reached on the touch that follows the last bubble; the false result tells the caller that
      // no further bubble is queued.
      if (currentStep >= bubbles.size())
      {
        // Tutorial is complete
        keyboardView.setOnTouchListener(null);
        ime.sendDownUpKeyEvents(-1);
        ime.clearTutorial();
        return false;
      } 
      else
      {
          // toggle the symbol keyboard on the fourth and fifth steps
          if (currentStep == 3 || currentStep == 4 ) {
              // Index 3 is the close-symbols tip and index 4 the launch-settings tip;
              // resetKeyboard() runs as each is queued, before its bubble appears.
              ime.getKeyboardSwitcher().resetKeyboard();
          }

    	  // The bubble appears 500 ms from now; cancel() can still withdraw it until then.
    	  handler.sendMessageDelayed(handler.obtainMessage(0, bubbles.get(currentStep)), 500L);
        return true;
      }
    }

    // Called to hide all bubbles.
    void hideAll()
    {
      for (int i = 0; i < bubbles.size(); i++)
      {
        bubbles.get(i).hide();
      }
      // Queued bubble messages stay in place; cancel() removes them before calling this.
      keyboardView.setOnTouchListener(null);
    }
    
    
    // Called internally when we want to cancel the tutorial
    boolean cancel()
    {
      handler.removeMessages(0); // Cancel any pending bubble messages
      hideAll();
      return true;
    }

	// Called to handle touches
    public boolean onTouch(View view, MotionEvent event) {
      // Only ACTION_DOWN advances, so one tap moves one step even though it also delivers MOVE and
      // UP events.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        showNextBubble();
      }
      // Returning true consumes every event, so the keyboard itself gets no key presses while the
      // tutorial holds the listener.
      return true;
    }    

    /**
     * One popup tip: a TextView carrying the background drawable and the tip text plus a continue
     * or finish line, placed by showAt().
     */
    class TipBubble {
        CharSequence text;
        Drawable background;
        int gravity;
        int width;
        int offsetX;
        int offsetY;
        PopupWindow popup;
        boolean cancelable;
        View anchor;
        TextView textView;

        /**
         * Set once showAt() gets past the visibility check, even if the popup then fails to open;
         * showNextBubble() uses it to decide whether a touch may advance.
         */
        boolean wasShown;

        // Constructs a bubble.  Call showAt() to display it.
        TipBubble(Context context, View anchor, int backgroundResId, int offsetX, int offsetY, int stringId, int continueStringId) {
            this.background = context.getResources().getDrawable(backgroundResId);
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.width = (int)(anchor.getWidth() * .9);
            // Fixed to TOP|LEFT, so the BOTTOM and RIGHT adjustments in showAt() never run for
            // these bubbles.
            this.gravity = Gravity.TOP | Gravity.LEFT;
            this.text = (new SpannableStringBuilder()).append(context.getResources().getText(stringId)).append("\n").append(context.getResources().getText(continueStringId));
            this.cancelable = true;
            this.wasShown = false;
            this.anchor = anchor;

            // Create popup
            popup = new PopupWindow(context);
            // The drawable goes on the TextView instead, so the popup window itself draws no
            // background.
            popup.setBackgroundDrawable(null);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
            textView = (TextView)(inflater.inflate(AppResources.ResLayout.layout_bubble_text, null));
            textView.setBackgroundDrawable(background);
            textView.setText(text);
            popup.setContentView(textView);
            // Not focusable, so showing the bubble does not take focus; touchable, so taps reach
            // the listener set in showAt().
            popup.setFocusable(false);
            popup.setTouchable(true);
            popup.setOutsideTouchable(false);
        }

        /**
         * Wraps the text to the bubble width minus horizontal padding, sizes the popup to that
         * width and to the text height plus vertical padding, and returns the text height alone.
         * For example, a 120 px text block with 10 px top and bottom padding makes the popup 140
         * px tall and returns 120.
         */
        private int measureHeight(PopupWindow popup, View parent, CharSequence text, TextView view) {
            Layout layout;
            float max = 0;
            int paddingX = view.getPaddingLeft() + view.getPaddingRight();        
            int paddingY = view.getPaddingTop() + view.getPaddingBottom();

          // Measure text
          layout = new StaticLayout(text,
                  view.getPaint(),
                  width - paddingX,
                  Layout.Alignment.ALIGN_NORMAL, 1, (float)0.0, true);

          // Calc height/width
          for (int i = 0; i < layout.getLineCount(); i++) {
              max = Math.max(max, layout.getLineWidth(i));
          }

          // Set popup size
          popup.setWidth(width);
          popup.setHeight(layout.getHeight()+paddingY);

          return layout.getHeight();
        }

        // Shows the popup window
        void showAt(int x, int y) {
          int textHeight = measureHeight(popup, anchor, text, textView);
          // Lifts the bubble so its text sits above the keyboard's top edge: y 800, text height
          // 120 and top padding 10 give y 670.
          y -= textHeight + textView.getPaddingTop();

          // A hidden keyboard or window returns before wasShown is set, so touches cannot skip a
          // bubble that never had a chance to appear.
          if (anchor.getVisibility() != View.VISIBLE || anchor.getWindowVisibility() != View.VISIBLE) {
            return;
          }
          wasShown = true;
          try {
            if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
              y -= popup.getHeight();
            }
            if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
              x -= popup.getWidth();
            }
            
            // The bubble lies outside the keyboard's touch listener, so taps on it must advance
            // the tutorial too; hide() removes this listener.
            textView.setOnTouchListener(new View.OnTouchListener() {
               public boolean onTouch(View view, MotionEvent event) {
            	   showNextBubble();
            	   return true;
               }
            });
            // With the keyboard at x 0 and xOffset 36, the bubble's left edge lands at x 36.
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX + x, y + offsetY);
          } catch (Exception e) {
            // Failures to show the bubble are ignored; wasShown lets the next touch move on.
          }
        }

        void hide() {
            // Only a showing popup is dismissed, so hiding a bubble that never appeared, or is
            // already hidden, does nothing.
            if (popup.isShowing())
            {
              textView.setOnTouchListener(null);
              popup.dismiss();
            }
        }
        boolean isShowing()
        {
          return popup.isShowing();
        }
    }
}
