package com.melbenex.mobi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melbenex.mobi.score.GaConstants;
import com.melbenex.mobi.activities.ActStore;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.flavor.FlavorConfig;
import com.melbenex.mobi.prefs.Defaults;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.score.AnalyticsLabel;
import com.melbenex.mobi.score.AnalyticsTracker;
import com.melbenex.mobi.utils.EventParams;
import com.melbenex.mobi.utils.SystemUtils;

import java.util.ArrayList;

/**
 * Hit-tests touches against the rectangles in frames. A tap that starts and ends on the menu frame
 * calls openStore, and one on the indicator frame calls openKiboApp.
 */
public class BrandKeyboardFrameLayoutTouch extends FrameLayout {

    public BrandKeyboardFrameLayoutTouch(Context context) {
        super(context);
        this.context = context;
        initAnalyticsTracker();
        initPaint();
        initSwipeThreshold();
    }

    public BrandKeyboardFrameLayoutTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAnalyticsTracker();
        initPaint();
        initSwipeThreshold();
    }

    public BrandKeyboardFrameLayoutTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAnalyticsTracker();
        initPaint();
        initSwipeThreshold();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandKeyboardFrameLayoutTouch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initAnalyticsTracker();
        initPaint();
        initSwipeThreshold();
    }

    /**
     * Returns the live list, not a copy. Adding TouchFrames to it is how hit targets get
     * registered.
     */
    public ArrayList<TouchFrame> getArrFrames() {
        return frames;
    }

    private ArrayList<TouchFrame> frames = new ArrayList<>();
    private Paint framePaint = new Paint();
    private Context context;
    private AnalyticsTracker analyticsTracker;
    /**
     * Position of the last ACTION_DOWN, kept so onTouchUp can measure how far the finger
     * travelled.
     */
    float downX ;
    float downY ;

    TouchFrame pressedFrame;
    private float swipeThreshold;

    private final float touchScale = 10;

    private void initPaint() {
        framePaint.setColor(Color.MAGENTA);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(context.getResources().getDimension(
                R.dimen.demo_stroke_width));
    }

    private void initSwipeThreshold() {
        if (context != null) {
            // One tenth of the screen width. On a 1080 px wide screen that is 108 px; a release
            // closer than this to the press counts as a tap.
            swipeThreshold = context.getResources().getDisplayMetrics().widthPixels / touchScale;
        }
    }

    private void initAnalyticsTracker() {
        if (context != null) {
            analyticsTracker = AnalyticsTracker.getInstance(context);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);
                break;

            case MotionEvent.ACTION_CANCEL:
                Log.d("AAA_scroll", "Frame CANCEL" + " x = " + event.getX() + ",y = " + event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(x,y);
                break;

            case MotionEvent.ACTION_UP:
                onTouchUp(x,y);

                // Lets ancestors intercept touches again once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);

                break;

        }
        // Consuming every action, including DOWN, keeps MOVE and UP coming to this view.
        return true;
    }

    private void onTouchDown(float x, float y) {
        downX = x;
        downY = y;
        // Stays null when the press lands outside every frame, so the matching release triggers
        // nothing.
        pressedFrame = findFrameAt(downX, downY);
        Log.d("AAA_scroll", "Frame DOWN mXDownPoint = " + downX + ",mYDownPoint = " + downY);
    }

    private void onTouchMove(float x, float y) {
        Log.d("AAA_scroll", "Frame MOVE" + " x = " + x + ",y = " + y);
    }

    private void onTouchUp(float x, float y) {
        // Straight-line travel between press and release. A press at (0,0) released at (30,40)
        // gives 50.
        float distance = (float) Math.hypot(downX - x, downY - y);
        Log.d("AAA_scroll", "Frame UP" + " aXUP = " + x + ",aYUP = " + y);
        TouchFrame curFrame = findFrameAt(x, y);
        if (pressedFrame == null || curFrame == null){
            return;
        }
        // A tap (press and release on the same frame without moving far) triggers the frame's action
        if (pressedFrame.equals(curFrame) && pressedFrame.equals(frameMenu)
                && distance < swipeThreshold) {
            openStore();
        } else if (pressedFrame.equals(curFrame) && pressedFrame.equals(frameIndicator)
                && distance < swipeThreshold) {
            openKiboApp();
        }else if (distance >= swipeThreshold) {
         }


    }

    private TouchFrame findFrameAt(float x, float y) {
        int size = frames.size();
        TouchFrame foundFrame = null;
        for (int i = 0; i < size; i++) {
            TouchFrame f = frames.get(i);
            // Coordinates are truncated to int. There is no break, so when frames overlap, the
            // last matching one in the list wins.
            if (f.bounds.contains((int) x, (int) y)) {
                foundFrame = frames.get(i);
            }
        }
        return foundFrame;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here means child views never receive touches. This layout handles every
        // gesture itself.
        return onTouchEvent(ev);
    }

    /**
     * Matched with equals against the frame returned by findFrameAt. It has to correspond to an
     * entry in frames, or a tap on it never fires.
     */
    private TouchFrame frameMenu;

    public TouchFrame getFrameMenu() {
        return frameMenu;
    }

    public void setFrameMenu(TouchFrame frameMenu) {
        this.frameMenu = frameMenu;
    }

    private TouchFrame frameIndicator;

    public TouchFrame getFrameIndicator() {
        return frameIndicator;
    }

    public void setFrameIndicator(TouchFrame frameIndicator) {
        this.frameIndicator = frameIndicator;
    }

    private TouchFrame frameTitle;

    public TouchFrame getFrameTitle() {
        return frameTitle;
    }

    public void setFrameTitle(TouchFrame frameTitle) {
        this.frameTitle = frameTitle;
    }


    private void openKiboApp() {
        if (analyticsTracker != null){
            analyticsTracker.trackEvent(GaConstants.AnalyticsCategory.GA_CAT_KEYBOARD,
                    GaConstants.AnalyticsAction.GA_ACT_KEYBOARD_SCRAF_BAR_ITEM_CLICK, EventParams.create("Item","openKiboApp"),
                    EventParams.fromLabel(AnalyticsLabel.SCORE_KEYBOARD_ITEM_OPEN_LIST_FEED)
            );
        }
        // NEW_TASK is required because the start comes from the application context, not an
        // Activity.
        Intent intent=new Intent(AppContext.getContext(),FlavorConfig.getMainActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("show_brand_operation", true);
        intent.putExtra("openedFrom", "fromKeyboardScarfBar");
        intent.putExtra("show_view_news_indicator",false);
        AppContext.getContext().startActivity(intent);
    }

    private void openStore() {
        if ("feed".equals("lite")){
            boolean enableStore = Preferences.INSTANCE.getBoolean("enableStore",Defaults.DEFAULT_ENABLE_STORE);
            if (SystemUtils.isInTestList()) {//internal users
                enableStore = true;
            }
            if (enableStore){
                Intent intent = new Intent(AppContext.getContext(),ActStore.class);
                Bundle bundle = new Bundle();
                bundle.putString("storeOpenFrom", "fromBrandView");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }else {
            ((LatinIME)context).toggleKeyboardMenu();
        }
    }
}
