/*
 * Gathers the app's generated resource ids into nested holder classes by resource type, so the
 * code can name a string, view, layout, XML file, color, drawable, dimension, boolean, integer,
 * style or styleable attribute through one class. Each field holds the value of the R field of the
 * same name and type, so the values are whatever the build generated and can change when resources
 * are added or removed; they must not be stored across builds. A name shared by two R types, such
 * as LatinKeyboardBaseView under id, styleable and style, stands for distinct ids. Nothing here
 * reads a resource; callers pass these ids to Resources, Context or a view.
 */
package com.melbenex.mobi;

/**
 * Names of the app's resources as the code reaches them: each member is the R id of the same
 * name.
 */
public final class AppResources {

    /**
     * String resource ids. Pass one to Context.getString or Resources.getString to get the text,
     * since the int itself is only an id. All of these are R.string entries, so even the ones
     * named like counts, versions, app ids or web addresses come back as text, and any parsing or
     * formatting is left to the caller.
     */
    public static final class ResString {
        public static final int skate_is_still_loading = R.string.skate_is_still_loading;
        public static final int skate_is_currently_unavailable = R.string.skate_is_currently_unavailable;
        public static final int language_model_loading = R.string.language_model_loading;
        public static final int language_model_is_not_loaded_please_try_again = R.string.language_model_is_not_loaded_please_try_again;
        public static final int skate_is_not_available_for_this_language = R.string.skate_is_not_available_for_this_language;
        public static final int downloading = R.string.downloading;
        public static final int dictionary_installed = R.string.dictionary_installed;
        public static final int dictionary_download_failed = R.string.dictionary_download_failed;
        public static final int warning = R.string.warning;
        public static final int ok = R.string.ok;
        public static final int msg_error_last_language = R.string.msg_error_last_language;
        public static final int msg_error_maximum_languages_selected = R.string.msg_error_maximum_languages_selected;
        public static final int tip_to_open_keyboard = R.string.tip_to_open_keyboard;
        public static final int tip_to_view_accents = R.string.tip_to_view_accents;
        public static final int tip_to_open_symbols = R.string.tip_to_open_symbols;
        public static final int tip_to_close_symbols = R.string.tip_to_close_symbols;
        public static final int tip_to_launch_settings = R.string.tip_to_launch_settings;
        public static final int tip_to_start_typing = R.string.tip_to_start_typing;
        public static final int touch_to_continue = R.string.touch_to_continue;
        public static final int touch_to_finish = R.string.touch_to_finish;
        public static final int web_addr_visit_website = R.string.web_addr_visit_website;
        public static final int web_addr_find_us_in_facebook = R.string.web_addr_find_us_in_facebook;
        public static final int web_addr_follow_instagram = R.string.web_addr_follow_instagram;
        public static final int web_addr_find_us_in_google_plus = R.string.web_addr_find_us_in_google_plus;
        public static final int web_addr_find_us_in_twitter = R.string.web_addr_find_us_in_twitter;
        public static final int web_addr_watch_our_videos = R.string.web_addr_watch_our_videos;
        public static final int web_addr_terms_of_use = R.string.web_addr_terms_of_use;
        public static final int web_addr_support_help = R.string.web_addr_support_help;
        public static final int web_addr_send_feedback = R.string.web_addr_send_feedback;
        public static final int web_addr_rate_us_on_google_play = R.string.web_addr_rate_us_on_google_play;
        public static final int share_the_app_body = R.string.share_the_app_body;
        public static final int share_the_app = R.string.share_the_app;
        public static final int app_name = R.string.app_name;
        public static final int yahoo_reload_message_alert_dialog = R.string.yahoo_reload_message_alert_dialog;
        public static final int alert_dialog_title_message = R.string.alert_dialog_title_message;
        public static final int alert_dialog_message_for_input_methods = R.string.alert_dialog_message_for_input_methods;
        public static final int alert_dialog_positive_button_message = R.string.alert_dialog_positive_button_message;
        public static final int alert_dialog_negative_button_message = R.string.alert_dialog_negative_button_message;
        public static final int user_model_erased_successfully = R.string.user_model_erased_successfully;
        public static final int version = R.string.version;
        /**
         * A string resource despite its name, so a caller that wants a count must parse the text
         * getString returns; Integer.parseInt on a value that is not a plain number throws
         * NumberFormatException.
         */
        public static final int full_settings_key_count = R.string.full_settings_key_count;
        /**
         * Like the other ids named for outside services, this is a string resource read as text
         * with getString; the int held here is the resource id, not the service's id.
         */
        public static final int yahoo_search_app_id = R.string.yahoo_search_app_id;
        public static final int terms_of_use = R.string.terms_of_use;
        public static final int app_id_facebook = R.string.app_id_facebook;
        public static final int pushwoosh_app_id = R.string.pushwoosh_app_id;
        public static final int btn_text_inst_step_enable_keyboard = R.string.btn_text_inst_step_enable_keyboard;
        public static final int btn_text_inst_step_set_keyboard_as_default = R.string.btn_text_inst_step_set_keyboard_as_default;
        public static final int btn_text_inst_step_customize_and_finish = R.string.btn_text_inst_step_customize_and_finish;
        public static final int alert_dialog_install_keep_in_touch_title = R.string.alert_dialog_install_keep_in_touch_title;
        public static final int alert_dialog_install_keep_in_touch_message = R.string.alert_dialog_install_keep_in_touch_message;
        public static final int alert_dialog_install_keep_in_touch_negative_btn_text = R.string.alert_dialog_install_keep_in_touch_negative_btn_text;
        public static final int default_theme_brand = R.string.default_theme_brand;
        /**
         * The singular and plural banner texts are four separate string ids rather than one
         * plurals resource, so getQuantityString does not apply; the caller chooses between day
         * and days, or hour and hours, by itself.
         */
        public static final int expiration_banner_x_day_text = R.string.expiration_banner_x_day_text;
        public static final int expiration_banner_x_days_text = R.string.expiration_banner_x_days_text;
        public static final int expiration_banner_x_hour_text = R.string.expiration_banner_x_hour_text;
        public static final int expiration_banner_x_hours_text = R.string.expiration_banner_x_hours_text;
    }

    /**
     * View ids declared in layouts, found with findViewById on the view or activity whose layout
     * contains them; looking one up in a view tree that does not contain it returns null.
     * LatinKeyboardBaseView here is the view id, a different number from the styleable array and
     * the style of the same name below.
     */
    public static final class ResId {
        public static final int LatinKeyboardBaseView = R.id.LatinKeyboardBaseView;
        public static final int loll_input_popup = R.id.loll_input_popup;
        public static final int chkLanguageEnable = R.id.chkLanguageEnable;
        public static final int btn_retry = R.id.btn_retry;
        /**
         * Three separate ids for the candidate buttons, so code that walks them has to name each
         * one; R does not promise that their numbers are consecutive.
         */
        public static final int btnCandidate1 = R.id.btnCandidate1;
        public static final int btnCandidate2 = R.id.btnCandidate2;
        public static final int btnCandidate3 = R.id.btnCandidate3;
        public static final int ll_all_candidate_buttons = R.id.ll_all_candidate_buttons;
        public static final int ll_start_app_native_add = R.id.ll_start_app_native_add;
        public static final int btn_startapp_ad_application_link = R.id.btn_startapp_ad_application_link;
        public static final int AdViewGif = R.id.AdViewGif;
        public static final int viewCandidateDividerLeft = R.id.viewCandidateDividerLeft;
        public static final int viewCandidateDividerRight = R.id.viewCandidateDividerRight;
        public static final int loRlInstStepsTermOfUse = R.id.loRlInstStepsTermOfUse;
        public static final int loRlInstMain = R.id.loRlInstMain;
        public static final int install_layer_step_settings_rl = R.id.install_layer_step_settings_rl;
        public static final int loRlInstStepKeepInTouch = R.id.loRlInstStepKeepInTouch;
        public static final int svwInstallStepSettings = R.id.svwInstallStepSettings;
        public static final int install_btn_accept_step_start = R.id.install_btn_accept_step_start;
        public static final int install_btn_decline_step_start = R.id.install_btn_decline_step_start;
        public static final int lbtn2InstallMainEnableKeyboard = R.id.lbtn2InstallMainEnableKeyboard;
        public static final int lbtn2InstallMainSelectKeyboard = R.id.lbtn2InstallMainSelectKeyboard;
        public static final int lbtn2InstallMainCustomize = R.id.lbtn2InstallMainCustomize;
        public static final int txtBut2Title = R.id.txtBut2Title;
        public static final int imgBut2ImageStatus = R.id.imgBut2ImageStatus;
        public static final int imgBut2ImageStepNumber = R.id.imgBut2ImageStepNumber;
        public static final int installKeepInTouchEmailTv = R.id.installKeepInTouchEmailTv;
        public static final int installKeepInTouchDoneBtn = R.id.installKeepInTouchDoneBtn;
        public static final int installKeepInTouchSkipTv = R.id.installKeepInTouchSkipTv;
        public static final int installKeepInTouchPrivacyPolicyTv = R.id.installKeepInTouchPrivacyPolicyTv;
        public static final int cbInstallKeepInTouchPrivacy = R.id.cbInstallKeepInTouchPrivacy;
        public static final int install_btn_step_settings_settings = R.id.install_btn_step_settings_settings;
        public static final int install_btn_step_settings_how_to_use = R.id.install_btn_step_settings_how_to_use;
        public static final int install_btn_step_settings_faq = R.id.install_btn_step_settings_faq;
        public static final int install_btn_step_settings_support = R.id.install_btn_step_settings_support;
        public static final int install_btn_step_settings_done = R.id.install_btn_step_settings_done;
        public static final int install_tutorial_kibo_official_brand_image = R.id.install_tutorial_kibo_official_brand_image;
        public static final int install_tutorial_kibo_official_brand_text = R.id.install_tutorial_kibo_official_brand_text;
        public static final int install_tutorial_text_kibo_official_brand_powered_by = R.id.install_tutorial_text_kibo_official_brand_powered_by;
        public static final int install_page_text_view_step_start = R.id.install_page_text_view_step_start;
        public static final int lolinInstBottom = R.id.lolinInstBottom;
        public static final int loLiNonTransparentImagePosBottom = R.id.loLiNonTransparentImagePosBottom;
    }

    /**
     * Layout ids, passed to LayoutInflater.inflate or setContentView. The int names an XML file
     * under res/layout, not a view, so it cannot be passed to findViewById.
     */
    public static final class ResLayout {
        public static final int preference_widget_sync_toggle = R.layout.preference_widget_sync_toggle;
        public static final int layout_bubble_text = R.layout.layout_bubble_text;
        public static final int lo_candidate = R.layout.lo_candidate;
        public static final int lo_act_install_manager = R.layout.lo_act_install_manager;
    }

    /**
     * Ids of files under res/xml. Resources.getXml opens them as parsers, which is the same call
     * Keyboard.parse makes for keyboard layouts.
     */
    public static final class ResXml {
        public static final int language_prefs = R.xml.language_prefs;
        public static final int prefs = R.xml.prefs;
    }

    /**
     * Color resource ids. Resources.getColor turns one into the ARGB int that a Paint or a view
     * expects. Passing the id itself where a color is expected would draw with the id's bits read
     * as a color.
     */
    public static final class ResColor {
        public static final int emojicons_popup_window_bottom_bar_background_solid_color = R.color.emojicons_popup_window_bottom_bar_background_solid_color;
        public static final int emojicons_popup_window_top_bar_background_solid_color = R.color.emojicons_popup_window_top_bar_background_solid_color;
        public static final int emojicons_popup_window_emojis_pager_background_solid_color = R.color.emojicons_popup_window_emojis_pager_background_solid_color;
        public static final int emojicons_popup_window_emojis_pager_button_color = R.color.emojicons_popup_window_emojis_pager_button_color;
        public static final int install_main_btn_normal_text_color = R.color.install_main_btn_normal_text_color;
        public static final int install_main_btn_disabled_text_color = R.color.install_main_btn_disabled_text_color;
        public static final int install_keep_in_touch_privacy_policy_button_inactive_color = R.color.install_keep_in_touch_privacy_policy_button_inactive_color;
        public static final int install_main_btn_next_background_color_gradient_start_color = R.color.install_main_btn_next_background_color_gradient_start_color;
    }

    /**
     * Drawable ids, loaded with Resources.getDrawable or set with setImageResource or
     * setBackgroundResource. Each enable and disable pair is two separate ids, so a caller
     * switches the image by choosing which id to pass.
     */
    public static final class ResDrawable {
        public static final int information_48 = R.drawable.information_48;
        public static final int dialog_bubble_step02 = R.drawable.dialog_bubble_step02;
        public static final int dialog_bubble_step07 = R.drawable.dialog_bubble_step07;
        public static final int spinner_startapp_ad = R.drawable.spinner_startapp_ad;
        public static final int btn_install_main_state_active_background = R.drawable.btn_install_main_state_active_background;
        public static final int btn_install_main_state_disabled_background = R.drawable.btn_install_main_state_disabled_background;
        public static final int icon_install_main_arrow_right_enable = R.drawable.icon_install_main_arrow_right_enable;
        public static final int icon_install_main_arrow_right_disable = R.drawable.icon_install_main_arrow_right_disable;
        public static final int icon_install_main_check = R.drawable.icon_install_main_check;
        public static final int icon_install_main_one_enable = R.drawable.icon_install_main_one_enable;
        public static final int icon_install_main_one_disable = R.drawable.icon_install_main_one_disable;
        public static final int icon_install_main_two_enable = R.drawable.icon_install_main_two_enable;
        public static final int icon_install_main_two_disable = R.drawable.icon_install_main_two_disable;
        public static final int icon_install_main_three_enable = R.drawable.icon_install_main_three_enable;
        public static final int icon_install_main_three_disable = R.drawable.icon_install_main_three_disable;
    }

    /**
     * Dimension resource ids. getDimension returns the size in pixels as a float after unit
     * scaling. getDimensionPixelSize returns it rounded to a whole number of pixels, at least one
     * for a nonzero size.
     */
    public static final class ResDimen {
        public static final int emojicons_popup_window_bottom_bar_alpha_dimen = R.dimen.emojicons_popup_window_bottom_bar_alpha_dimen;
        public static final int emojicons_popup_window_top_bar_alpha_dimen = R.dimen.emojicons_popup_window_top_bar_alpha_dimen;
        public static final int emojicons_popup_window_top_bar_layout_height_dimen = R.dimen.emojicons_popup_window_top_bar_layout_height_dimen;
        public static final int emojicons_popup_window_bottom_bar_layout_height_dimen = R.dimen.emojicons_popup_window_bottom_bar_layout_height_dimen;
        public static final int btn_startapp_ad_application_width = R.dimen.btn_startapp_ad_application_width;
    }

    /**
     * Flags read with getBoolean.
     */
    public static final class ResBool {
        /**
         * Read with Resources.getBoolean. The value can differ by resource qualifiers, so the same
         * id can give a different answer on another configuration.
         */
        public static final int config_brand_support_install_step_keep_in_touch = R.bool.config_brand_support_install_step_keep_in_touch;
        public static final int enable_widget = R.bool.enable_widget;
        public static final int enable_widget43 = R.bool.enable_widget43;
    }

    /**
     * A second holder of R.dimen ids, apart from ResDimen. Its members are read in the same way as
     * ResDimen's.
     */
    public static final class Dimens {
        /**
         * An id, not a distance: the allowance in pixels comes from calling getDimension or
         * getDimensionPixelSize on it.
         */
        public static final int mini_keyboard_slide_allowance = R.dimen.mini_keyboard_slide_allowance;
    }

    /**
     * Key codes.
     */
    public static final class Integers {
        /**
         * Each member is the id of an integer resource, not the key code itself.
         * Resources.getInteger on the id gives the value to compare with a Key's codes, such as
         * getPrimaryCode; comparing the id directly would compare against the id's own number.
         */
        public static final int key_symbol = R.integer.key_symbol;
        public static final int key_smileys = R.integer.key_smileys;
        public static final int key_return = R.integer.key_return;
        public static final int key_space = R.integer.key_space;
        public static final int key_delete = R.integer.key_delete;
        public static final int key_caps_lock = R.integer.key_caps_lock;
        public static final int key_shift = R.integer.key_shift;
        public static final int key_number0 = R.integer.key_number0;
        public static final int key_number1 = R.integer.key_number1;
        public static final int key_number2 = R.integer.key_number2;
        public static final int key_number3 = R.integer.key_number3;
        public static final int key_number4 = R.integer.key_number4;
        public static final int key_number5 = R.integer.key_number5;
        public static final int key_number6 = R.integer.key_number6;
        public static final int key_number7 = R.integer.key_number7;
        public static final int key_number8 = R.integer.key_number8;
        public static final int key_number9 = R.integer.key_number9;
        public static final int key_pound = R.integer.key_pound;
        public static final int key_star = R.integer.key_star;
    }

    /**
     * Attribute data for the LatinKeyboardBaseView styleable. The array lists the attribute ids to
     * pass to obtainStyledAttributes. Each int after it is an index into the TypedArray that call
     * returns, not an attribute id, so it only has meaning together with that array.
     */
    public static final class Styleable {
        /**
         * The same array object as in R, not a copy, so every user of it shares one instance.
         */
        public static final int[] LatinKeyboardBaseView = R.styleable.LatinKeyboardBaseView;
        public static final int LatinKeyboardBaseView_keyBackground = R.styleable.LatinKeyboardBaseView_keyBackground;
        public static final int LatinKeyboardBaseView_keyHysteresisDistance = R.styleable.LatinKeyboardBaseView_keyHysteresisDistance;
        public static final int LatinKeyboardBaseView_verticalCorrection = R.styleable.LatinKeyboardBaseView_verticalCorrection;
        public static final int LatinKeyboardBaseView_keyTextSize = R.styleable.LatinKeyboardBaseView_keyTextSize;
        public static final int LatinKeyboardBaseView_keyTextColor = R.styleable.LatinKeyboardBaseView_keyTextColor;
        public static final int LatinKeyboardBaseView_popupKeyTextColor = R.styleable.LatinKeyboardBaseView_popupKeyTextColor;
        public static final int LatinKeyboardBaseView_keyHintColor = R.styleable.LatinKeyboardBaseView_keyHintColor;
        public static final int LatinKeyboardBaseView_keyCursorColor = R.styleable.LatinKeyboardBaseView_keyCursorColor;
        public static final int LatinKeyboardBaseView_recolorSymbols = R.styleable.LatinKeyboardBaseView_recolorSymbols;
        public static final int LatinKeyboardBaseView_labelTextSize = R.styleable.LatinKeyboardBaseView_labelTextSize;
        public static final int LatinKeyboardBaseView_shadowColor = R.styleable.LatinKeyboardBaseView_shadowColor;
        public static final int LatinKeyboardBaseView_shadowRadius = R.styleable.LatinKeyboardBaseView_shadowRadius;
        public static final int LatinKeyboardBaseView_textToSuperscriptShrinkRatio = R.styleable.LatinKeyboardBaseView_textToSuperscriptShrinkRatio;
        public static final int LatinKeyboardBaseView_backgroundDimAmount = R.styleable.LatinKeyboardBaseView_backgroundDimAmount;
        public static final int LatinKeyboardBaseView_backgroundAlpha = R.styleable.LatinKeyboardBaseView_backgroundAlpha;
        public static final int LatinKeyboardBaseView_keyTextStyle = R.styleable.LatinKeyboardBaseView_keyTextStyle;
        public static final int LatinKeyboardBaseView_symbolColorScheme = R.styleable.LatinKeyboardBaseView_symbolColorScheme;
        public static final int LatinKeyboardBaseView_keySpecialKeySymbolColor = R.styleable.LatinKeyboardBaseView_keySpecialKeySymbolColor;
        public static final int LatinKeyboardBaseView_keySpecialKeyShiftCapsSymbolColor = R.styleable.LatinKeyboardBaseView_keySpecialKeyShiftCapsSymbolColor;
        public static final int LatinKeyboardBaseView_keyTextSpecialKeyTextColor = R.styleable.LatinKeyboardBaseView_keyTextSpecialKeyTextColor;
        public static final int LatinKeyboardBaseView_keySpecialKeySymbolShadowColor = R.styleable.LatinKeyboardBaseView_keySpecialKeySymbolShadowColor;
        public static final int LatinKeyboardBaseView_keyHintPaddingFromCorner = R.styleable.LatinKeyboardBaseView_keyHintPaddingFromCorner;
        public static final int LatinKeyboardBaseView_keySpecialKeyBackgroundShape = R.styleable.LatinKeyboardBaseView_keySpecialKeyBackgroundShape;
        public static final int LatinKeyboardBaseView_keySpecialKeySymbolPaddingFromCorner = R.styleable.LatinKeyboardBaseView_keySpecialKeySymbolPaddingFromCorner;
        public static final int LatinKeyboardBaseView_btnKeyboardFeedbackKeyTextColor = R.styleable.LatinKeyboardBaseView_btnKeyboardFeedbackKeyTextColor;
        public static final int LatinKeyboardBaseView_keySpaceBackground = R.styleable.LatinKeyboardBaseView_keySpaceBackground;
    }

    /**
     * A style id that can be passed as the defStyleRes argument of obtainStyledAttributes along
     * with the Styleable array. It supplies defaults for attributes that neither the XML nor the
     * theme sets.
     */
    public static final class Styles {
        public static final int LatinKeyboardBaseView = R.style.LatinKeyboardBaseView;
    }

    /**
     * A theme attribute id that can be passed as defStyleAttr. obtainStyledAttributes looks it up
     * in the current theme to find a style holding the view's defaults, and uses that in place of
     * defStyleRes when the theme sets it.
     */
    public static final class Attrs {
        public static final int keyboardViewStyle = R.attr.keyboardViewStyle;
    }
}
