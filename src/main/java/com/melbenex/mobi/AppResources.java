package com.melbenex.mobi;

/**
 * Names of the app's resources as the code reaches them: each member is the R id of the same
 * name.
 */
public final class AppResources {

    public static final class ResString {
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
        public static final int ok = R.string.ok;
        public static final int alert_dialog_title_message = R.string.alert_dialog_title_message;
        public static final int alert_dialog_message_for_input_methods = R.string.alert_dialog_message_for_input_methods;
        public static final int alert_dialog_positive_button_message = R.string.alert_dialog_positive_button_message;
        public static final int alert_dialog_negative_button_message = R.string.alert_dialog_negative_button_message;
        public static final int user_model_erased_successfully = R.string.user_model_erased_successfully;
        public static final int version = R.string.version;
        public static final int full_settings_key_count = R.string.full_settings_key_count;
    }

    public static final class ResId {
    }

    public static final class ResLayout {
    }

    public static final class ResXml {
        public static final int prefs = R.xml.prefs;
    }

    public static final class ResColor {
    }

    public static final class ResDrawable {
    }

    public static final class ResDimen {
    }

    /**
     * Flags read with getBoolean.
     */
    public static final class ResInteger {
        public static final int config_brand_support_install_step_keep_in_touch = R.bool.config_brand_support_install_step_keep_in_touch;
        public static final int enable_widget = R.bool.enable_widget;
        public static final int enable_widget43 = R.bool.enable_widget43;
    }

    public static final class Dimens {
    }

    /**
     * Key codes.
     */
    public static final class Integers {
    }

    public static final class Styleable {
    }

    public static final class Styles {
    }

    public static final class Attrs {
    }
}
