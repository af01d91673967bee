/*
 * Shows up to three word suggestions as buttons in a themed strip, with an optional ad image
 * beside them. Construction inflates the layout, finds the views, applies the theme from Config
 * and attaches the click listeners. setCandidates or setSuggestionList then fills the shared
 * suggestions list and copies its first three entries onto the buttons. A button click reports an
 * analytics event and hands the matching entry to the LatinIME given through setService. The ad is
 * driven by preferences and by the running LatinIME's text tracker: applyTheme shows the image and
 * reserves room for it, and clicking it shows a spinner and asks the tracker to open the ad.
 */
package com.melbenex.mobi.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.melbenex.mobi.AppResources;
import com.melbenex.mobi.LatinIME;
import com.melbenex.mobi.PlayGifView;
import com.melbenex.mobi.score.AnalyticsLabel;
import com.melbenex.mobi.score.AnalyticsTracker;
import com.melbenex.mobi.analytics.event.AnalyticsCategory;
import com.melbenex.mobi.analytics.event.KeyboardAnalyticsAction;
import com.melbenex.mobi.core.AppContext;
import com.melbenex.mobi.prefs.Preferences;
import com.melbenex.mobi.theme.Config;
import com.melbenex.mobi.utils.EventParams;
import com.melbenex.mobi.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ViewCandidatesNew extends LinearLayout
{
    private Context context;
    /**
     * Must be set through setService before any candidate is clicked, because the click handlers
     * call it without a null check.
     */
    private LatinIME service;
    /**
     * Set only after the theme is first applied. It is read only by the click handlers, which skip
     * tracking while it is null.
     */
    private AnalyticsTracker analytics;
    private AppContext app;
    private Button candidateButton1;
    private Button candidateButton2;
    private Button candidateButton3;
    private ImageView startAppLinkImage;
    private PlayGifView adViewGif;
    private LinearLayout startAppNativeLayout;
    private LinearLayout allCandidateButtons;
    private View dividerLeft;
    private View dividerRight;
    /**
     * Backs the three buttons by index: 0 is the left button, 1 the middle and 2 the right. It is
     * empty until the first setCandidates or setSuggestionList call, and holds at least three
     * entries after either.
     */
    private final ArrayList<CharSequence> suggestions = new ArrayList<>();

    public ViewCandidatesNew(Context context) {
        super(context);
        init(context);
    }

    public ViewCandidatesNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewCandidatesNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * Every constructor calls this method. The application context must be an AppContext, or the
     * cast throws. By the time it runs, the listener field initializers have already executed, so
     * setListeners finds them non-null.
     */
    private void init(Context context) {
        this.context = context;
        app = (AppContext) context.getApplicationContext();
        inflateViews();
    }
    private void inflateViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater nothing is inflated, and every view field stays null.
        if (inflater != null) {
            // Inflating with this as the root attaches the layout's views as children, which
            // findViews then searches.
            inflater.inflate(AppResources.ResLayout.lo_candidate, this);
            // findViews must come first, because setListeners needs the buttons and ad image it
            // looks up.
            findViews();
            setListeners();
            initAnalytics();
        }
    }
    private void initAnalytics() {
        analytics = AnalyticsTracker.getInstance(context);
    }
    /**
     * Reads every look from Config, then sets the ad state. It first runs during construction from
     * findViews and can be called again; each call overwrites the layout params it touches.
     */
    public void applyTheme() {
        if ((Boolean) Config.getValue("config_candidate_view_is_image")) {
            ViewUtils.setBackground(this, Config.getDrawable("candidate_background_image_img.png"));
        } else {
            ViewUtils.setBackground(this, Config.getDrawable("candidate_view_background.xml"));
        }

        ViewGroup.LayoutParams dividerLeftLp = dividerLeft.getLayoutParams();

        // The Config dimensions are truncated to int pixels.
        dividerLeftLp.height = (int) Config.getDimension("candidate_divider_height");
        dividerLeftLp.width = (int) Config.getDimension("candidate_divider_width");

        dividerLeft.setLayoutParams(dividerLeftLp);

        ViewGroup.LayoutParams dividerRightLp = dividerRight.getLayoutParams();

        dividerRightLp.height = (int) Config.getDimension("candidate_divider_height");
        dividerRightLp.width = (int) Config.getDimension("candidate_divider_width");

        dividerRight.setLayoutParams(dividerRightLp);

        Drawable btn1Background = Config.getDrawable("btn_candidate1_background.xml");
        Drawable btn2Background = Config.getDrawable("btn_candidate2_background.xml");
        Drawable btn3Background = Config.getDrawable("btn_candidate3_background.xml");

        int colorCandidate1 = Config.getColor("btn_candidate1_text_color");
        int colorCandidate2 = Config.getColor("btn_candidate2_text_color");
        int colorCandidate3 = Config.getColor("btn_candidate3_text_color");

        // A button keeps its layout background when Config returns no drawable for it.
        if (btn1Background != null) {
            ViewUtils.setBackground(candidateButton1, btn1Background);
        }

        if (btn2Background != null) {
            ViewUtils.setBackground(candidateButton2, btn2Background);
        }

        if (btn3Background != null) {
            ViewUtils.setBackground(candidateButton3, btn3Background);
        }

        candidateButton1.setTextColor(colorCandidate1);
        candidateButton2.setTextColor(colorCandidate2);
        candidateButton3.setTextColor(colorCandidate3);

        // set typefaces

        Typeface typefaceOfTextCandidates = Config.getTypeface("type_face_candidates");
        candidateButton1.setTypeface(typefaceOfTextCandidates);
        candidateButton2.setTypeface(typefaceOfTextCandidates);
        candidateButton3.setTypeface(typefaceOfTextCandidates);

        // The cast requires the buttons' layout params to be MarginLayoutParams.
        ViewGroup.LayoutParams candidateOneLp = candidateButton1.getLayoutParams();
        ((MarginLayoutParams) candidateOneLp).bottomMargin = (int) Config.getDimension("btn_candidate1_margin_bottom_dimension");
        ((MarginLayoutParams) candidateOneLp).leftMargin = (int) Config.getDimension("btn_candidate1_margin_left_dimension");
        ((MarginLayoutParams) candidateOneLp).rightMargin = (int) Config.getDimension("btn_candidate1_margin_right_dimension");
        ((MarginLayoutParams) candidateOneLp).topMargin = (int) Config.getDimension("btn_candidate1_margin_top_dimension");
        candidateButton1.setLayoutParams(candidateOneLp);

        Drawable drbBtnCandidate1 = Config.getDrawable("btn_candidate1_background.xml");
        if (drbBtnCandidate1 != null) {
            ViewUtils.setBackground(candidateButton1, drbBtnCandidate1);
        }
        candidateButton1.setTextColor(Config.getColor("btn_candidate1_text_color"));

        ViewGroup.LayoutParams candidateTwoLp = candidateButton2.getLayoutParams();
        ((MarginLayoutParams) candidateTwoLp).bottomMargin = (int) Config.getDimension("btn_candidate2_margin_bottom_dimension");
        ((MarginLayoutParams) candidateTwoLp).leftMargin = (int) Config.getDimension("btn_candidate2_margin_left_dimension");
        ((MarginLayoutParams) candidateTwoLp).rightMargin = (int) Config.getDimension("btn_candidate2_margin_right_dimension");
        ((MarginLayoutParams) candidateTwoLp).topMargin = (int) Config.getDimension("btn_candidate2_margin_top_dimension");
        candidateButton2.setLayoutParams(candidateTwoLp);

        Drawable drbBtnCandidate2 = Config.getDrawable("btn_candidate2_background.xml");
        if (drbBtnCandidate2 != null) {
            ViewUtils.setBackground(candidateButton2, drbBtnCandidate2);
        }
        candidateButton2.setTextColor(Config.getColor("btn_candidate2_text_color"));

        ViewGroup.LayoutParams candidateThreeLp = candidateButton3.getLayoutParams();
        ((MarginLayoutParams) candidateThreeLp).bottomMargin = (int) Config.getDimension("btn_candidate3_margin_bottom_dimension");
        ((MarginLayoutParams) candidateThreeLp).leftMargin = (int) Config.getDimension("btn_candidate3_margin_left_dimension");
        ((MarginLayoutParams) candidateThreeLp).rightMargin = (int) Config.getDimension("btn_candidate3_margin_right_dimension");
        ((MarginLayoutParams) candidateThreeLp).topMargin = (int) Config.getDimension("btn_candidate3_margin_top_dimension");
        candidateButton3.setLayoutParams(candidateThreeLp);

        Drawable drbBtnCandidate3 = Config.getDrawable("btn_candidate3_background.xml");
        if (drbBtnCandidate3 != null) {
            ViewUtils.setBackground(candidateButton3, drbBtnCandidate3);
        }
        candidateButton3.setTextColor(Config.getColor("btn_candidate3_text_color"));

        // Both dividers always get the same drawable.
        if ((Boolean) Config.getValue("config_candidate_view_divider_is_image")) {
            ViewUtils.setBackground(dividerLeft,Config.getDrawable("candidate_view_divider_image_img.png"));
            ViewUtils.setBackground(dividerRight,Config.getDrawable("candidate_view_divider_image_img.png"));
        } else {
            ViewUtils.setBackground(dividerLeft, Config.getDrawable("candidate_view_divider_shape.xml"));
            ViewUtils.setBackground(dividerRight, Config.getDrawable("candidate_view_divider_shape.xml"));
        }

        // The tracker check runs only when the preference is true, and it then needs
        // LatinIME.getInstance() to be non-null.
        if (Preferences.INSTANCE.getBoolean("stratappCandidateAdVisibility",false) && LatinIME.getInstance().getTextTracker() != null) {
            ViewGroup.LayoutParams dividerLeftLpForAdStrap = dividerLeft.getLayoutParams();
            // The int cast applies before the division, so the truncated value is divided as an
            // int: a height of 31.5 becomes 31 and then 10, and a width of 2 becomes 0.
            dividerLeftLpForAdStrap.height = (int) Config.getDimension("candidate_divider_height") / 3;
            dividerLeftLpForAdStrap.width = (int) Config.getDimension("candidate_divider_width") / 3;

            dividerLeft.setLayoutParams(dividerLeftLpForAdStrap);

            ViewGroup.LayoutParams dividerRightLpForAdStrap = dividerRight.getLayoutParams();
            dividerRightLpForAdStrap.height = (int) Config.getDimension("candidate_divider_height") / 3;
            dividerRightLpForAdStrap.width = (int) Config.getDimension("candidate_divider_width") / 3;

            dividerRight.setLayoutParams(dividerRightLpForAdStrap);

            String adImageUrl = LatinIME.getInstance().getTextTracker().getAdImageUrl();
            // Without a URL, the image visibility and the margin keep their previous values.
            if (adImageUrl != null) {
                startAppLinkImage.setVisibility(View.VISIBLE);
                // The margin equals the ad image width, so the button row leaves exactly that much
                // room on the ad side.
                int widthAdImage = (int) context.getResources().getDimension(AppResources.ResDimen.btn_startapp_ad_application_width);
                setAdMargin(widthAdImage);
                // skipMemoryCache(true) keeps Glide from serving this image from, or storing it
                // in, its memory cache.
                Glide.with(context).load(adImageUrl).fitCenter().skipMemoryCache(true).into(startAppLinkImage);
            }
        } else {
            // Without the ad, the image is hidden and the button row gets its full width back.
            if (startAppLinkImage != null) {
                startAppLinkImage.setVisibility(GONE);
            }
            setAdMargin(0);
        }
    }
    private void findViews() {
        candidateButton1 = (Button) findViewById(AppResources.ResId.btnCandidate1);
        candidateButton2 = (Button) findViewById(AppResources.ResId.btnCandidate2);
        candidateButton3 = (Button) findViewById(AppResources.ResId.btnCandidate3);
        allCandidateButtons = (LinearLayout) findViewById(AppResources.ResId.ll_all_candidate_buttons);
        startAppNativeLayout = (LinearLayout) findViewById(AppResources.ResId.ll_start_app_native_add);
        startAppLinkImage = (ImageView) findViewById(AppResources.ResId.btn_startapp_ad_application_link);
        adViewGif = (PlayGifView) findViewById(AppResources.ResId.AdViewGif);
        // Runs before the dividers are found; setAdMargin needs only the two layouts looked up
        // above.
        setAdMargin(0);
        dividerLeft = findViewById(AppResources.ResId.viewCandidateDividerLeft);
        dividerRight = findViewById(AppResources.ResId.viewCandidateDividerRight);

        // applyTheme reads the buttons, dividers and ad image, so it is called after all of them
        // are found.
        applyTheme();
    }
    /**
     * Puts the margin on one side of the button row and pins the native ad layout to that same
     * side. With margin 120 and stratappAdDirectionLeft set, the row gets a left margin of 120 and
     * the layout gets gravity START; otherwise the row gets a right margin of 120 and gravity END.
     * A margin of 0 clears all four row margins, and both views must have
     * FrameLayout.LayoutParams.
     */
    private void setAdMargin(int margin) {
        FrameLayout.LayoutParams allCandidateButtonsLp = (FrameLayout.LayoutParams)allCandidateButtons.getLayoutParams();
        FrameLayout.LayoutParams startAppNativeLayoutLp = (FrameLayout.LayoutParams)startAppNativeLayout.getLayoutParams();
        if (Preferences.INSTANCE.getBoolean("stratappAdDirectionLeft",false)) {
            allCandidateButtonsLp.setMargins(margin, 0, 0, 0);
            startAppNativeLayoutLp.gravity = Gravity.START;
        } else {
            allCandidateButtonsLp.setMargins(0, 0, margin, 0);
            startAppNativeLayoutLp.gravity = Gravity.END;
        }
        allCandidateButtons.setLayoutParams(allCandidateButtonsLp);
        startAppNativeLayout.setLayoutParams(startAppNativeLayoutLp);
    }
    private void setListeners() {
        candidateButton1.setOnClickListener(candidate1Listener);
        candidateButton2.setOnClickListener(candidate2Listener);
        candidateButton3.setOnClickListener(candidate3Listener);
        startAppLinkImage.setOnClickListener(adListener);
    }

    public LatinIME getService() {
        return service;
    }

    public void setService(LatinIME service) {
        this.service = service;
    }
    
    /**
     * Each listener forwards to its own handler, so buttons 1 to 3 map to suggestion indexes 0 to
     * 2.
     */
    private OnClickListener candidate1Listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onCandidate1Clicked();
        }
    };
    private OnClickListener candidate2Listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onCandidate2Clicked();
        }
    };
    private OnClickListener candidate3Listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onCandidate3Clicked();
        }
    };
    private OnClickListener adListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onAdClicked();
        }
    };

    /**
     * The analytics event is sent even when there is no suggestion to pick.
     */
    private void onCandidate1Clicked() {
        if (analytics != null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_KEYBOARD, KeyboardAnalyticsAction.GA_ACT_CANDIDATE_SELECTED,
                    EventParams.of("Item", "1"),
                    EventParams.of(AnalyticsLabel.SCORE_KEYBOARD_CANDIDATE_SELECTED_1)
            );
        }
        // Guards only the index, so an empty-string entry left by padding is still passed to
        // pickSuggestion.
        if (suggestions.size() > 0) {
            service.pickSuggestion(suggestions.get(0));
        }
    }
    private void onCandidate2Clicked() {
        if (analytics != null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_KEYBOARD, KeyboardAnalyticsAction.GA_ACT_CANDIDATE_SELECTED,
                    EventParams.of("Item", "2"),
                    EventParams.of(AnalyticsLabel.SCORE_KEYBOARD_CANDIDATE_SELECTED_2)
            );
        }
        if (suggestions.size() > 1) {
            service.pickSuggestion(suggestions.get(1));
        }
    }
    private void onCandidate3Clicked() {
        if (analytics != null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_KEYBOARD, KeyboardAnalyticsAction.GA_ACT_CANDIDATE_SELECTED,
                    EventParams.of("Item", "3"),
                    EventParams.of(AnalyticsLabel.SCORE_KEYBOARD_CANDIDATE_SELECTED_3)
            );
        }
        if (suggestions.size() > 2) {
            service.pickSuggestion(suggestions.get(2));
        }
    }
    /**
     * Swaps the ad image for a spinner gif, then asks the text tracker to open the ad; this method
     * does not hide the spinner again. It needs a running LatinIME with a text tracker.
     */
    private void onAdClicked() {
        if (analytics != null) {
            analytics.trackEvent(AnalyticsCategory.GA_CAT_KEYBOARD, KeyboardAnalyticsAction.GA_ACT_KEYBOARD_SCRAF_BAR_ITEM_CLICK,
                    EventParams.of("Item", "startAppAdApplication", "action", "clicked"),
                    EventParams.of(AnalyticsLabel.SCORE_KEYBOARD_START_APP_AD_APPLICATION_CLICKED)
            );
        }
        startAppLinkImage.setVisibility(View.GONE);
        adViewGif.setVisibility(View.VISIBLE);
        adViewGif.setImageResource(AppResources.ResDrawable.spinner_startapp_ad);
        LatinIME.getInstance().getTextTracker().openAd();
    }

    /**
     * Puts the top word in the middle button. With words a, b, c, centerWord true gives left c,
     * middle a, right b, and false gives left b, middle a, right c. Missing words become empty
     * strings, words past the third are ignored, and a null vector leaves all three buttons blank.
     */
    public void setCandidates(Vector<String> words, boolean centerWord) {
        // The list is cleared and padded first, so indexes 0 to 2 always exist for the set calls
        // below.
        suggestions.clear();
        while (suggestions.size() < 3) {
            suggestions.add("");
        }
        if (words != null) {
            suggestions.set(1, words.size() > 0 ? words.get(0) : "");
            if (centerWord) {
                suggestions.set(0, words.size() > 2 ? words.get(2) : "");
                suggestions.set(2, words.size() > 1 ? words.get(1) : "");
            } else {
                suggestions.set(0, words.size() > 1 ? words.get(1) : "");
                suggestions.set(2, words.size() > 2 ? words.get(2) : "");
            }
        }
        updateButtonTexts();
    }
    /**
     * Copies the list in order, so the first entry goes to the left button, unlike setCandidates.
     * A null list keeps the previous suggestions. A short list is padded, so ["hi"] becomes "hi",
     * "", ""; entries past the third are kept but not shown.
     */
    public void setSuggestionList(List<CharSequence> suggestionList, boolean centerSuggestion, boolean reverseContentOnPunctuation, boolean shouldValidate) {
        if (suggestionList != null) {
            suggestions.clear();
            for (CharSequence item : suggestionList) {
                suggestions.add(item);
            }
        }
        // Padding keeps updateButtonTexts within bounds for an empty list, and for a null list on
        // the first call.
        while (suggestions.size() < 3) {
            suggestions.add("");
        }
        updateButtonTexts();
    }

    /**
     * Returns the backing list itself, not a copy. Changes made through it alter what the click
     * handlers pick, but the buttons keep their text until the next update.
     */
    public ArrayList<CharSequence> getSuggestions() {
        return suggestions;
    }
    /**
     * Needs at least three entries; both callers pad the list before calling.
     */
    private void updateButtonTexts() {
        // the count alone: the suggestions come from what the user types
        Log.d("ViewCandidatesNew", "suggestions: " + suggestions.size());
        candidateButton1.setText(suggestions.get(0));
        candidateButton2.setText(suggestions.get(1));
        candidateButton3.setText(suggestions.get(2));
    }
}
