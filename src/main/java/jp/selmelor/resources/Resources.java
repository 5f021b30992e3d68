/*
 * Defines integer resource identifiers as named constants grouped in a nested holder class that
 * cannot be instantiated, so other code refers to each resource by name instead of by number.
 */
package jp.selmelor.resources;

public final class Resources {

    /**
     * Holder for the identifiers; being static, it is referenced as Resources.ResourceIds.name
     * without any outer instance.
     */
    public static final class ResourceIds {
        /**
         * Each field is a static final int initialized with a literal, so the Java compiler copies
         * its value into every class that reads it; after a value changes, callers must be
         * recompiled or they keep the old number.
         */
        public static final int common_google_play_services_enable_button = 2131689537;
        public static final int common_google_play_services_enable_text = 2131689538;
        public static final int common_google_play_services_enable_title = 2131689539;
        public static final int common_google_play_services_install_button = 2131689540;
        public static final int common_google_play_services_install_text = 2131689541;
        public static final int common_google_play_services_install_title = 2131689542;
        public static final int common_google_play_services_notification_channel_name = 2131689543;
        public static final int common_google_play_services_notification_ticker = 2131689544;
        public static final int common_google_play_services_unknown_issue = 2131689545;
        public static final int common_google_play_services_unsupported_text = 2131689546;
        public static final int common_google_play_services_update_button = 2131689547;
        public static final int common_google_play_services_update_text = 2131689548;
        public static final int common_google_play_services_update_title = 2131689549;
        public static final int common_google_play_services_updating_text = 2131689550;
        public static final int common_google_play_services_wear_update_text = 2131689551;
        public static final int common_open_on_phone = 2131689552;
        public static final int common_signin_button_text = 2131689553;
        public static final int common_signin_button_text_long = 2131689554;
        public static final int s1 = 2131689866;
        public static final int s2 = 2131689867;
        public static final int s3 = 2131689868;
        public static final int s4 = 2131689869;
        public static final int s5 = 2131689870;
        public static final int s6 = 2131689871;
        public static final int s7 = 2131689872;
        public static final int status_bar_notification_info_overflow = 2131689905;

        /**
         * Private constructor blocks instantiation, since the class only carries constants.
         */
        private ResourceIds() {}
    }
}
