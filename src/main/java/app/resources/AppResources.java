/*
 * Collects Android resource identifiers from the generated R class into static int fields, grouped
 * into nested classes for colors, dimensions, drawables, styles and mixed ids, so callers can
 * refer to one place instead of R. Each field is copied from R when its class is first
 * initialized. The fields are not final, so they are not compile-time constants and cannot be used
 * as switch case labels. Some names recur: defaultAvatar appears here and in DrawableIds with the
 * same drawable, and the nested StyleRes has the same simple name as app.resources.StyleRes, so
 * code inside this class that writes StyleRes gets the nested one.
 */
package app.resources;

import com.dx.show.R;

/** Resource identifiers grouped by kind. */
public final class AppResources {
    /**
     * Most top-level fields are string ids for error and status messages, and Context.getString
     * turns one into text. A few entries here are other kinds: defaultAvatar, errorBackground and
     * liveRoom.
     */
    public static int aliyun_auth_empty_token = R.string.aliyun_auth_empty_token;
    public static int aliyun_auth_failed = R.string.aliyun_auth_failed;
    public static int aliyun_auth_page_aborted = R.string.aliyun_auth_page_aborted;
    public static int aliyun_auth_parse_failed = R.string.aliyun_auth_parse_failed;
    public static int aliyun_auth_switch_method = R.string.aliyun_auth_switch_method;
    /**
     * These three burn-message fields use camelCase names for snake_case resources, unlike the
     * snake_case fields around them, so search by the resource name when renaming.
     */
    public static int burnMessageReadFailed = R.string.burn_message_read_failed;
    public static int burnMessageScreenshotFailed = R.string.burn_message_screenshot_failed;
    public static int burnMessageSendFailed = R.string.burn_message_send_failed;
    /**
     * This is a drawable, not a string, and it has the same id as DrawableIds.defaultAvatar, so
     * changing only one of the two fields leaves them pointing at different images.
     */
    public static int defaultAvatar = R.drawable.default_avatar;
    public static int emojiPanelSendText = R.string.emoji_panel_send_text;
    public static int errorBackground = R.drawable.error_background;
    public static int human_verification_failed = R.string.human_verification_failed;
    /**
     * This is a view id (R.id), not a string like its neighbours.
     */
    public static int liveRoom = R.id.liveRoom;
    public static int login_failed = R.string.login_failed;
    public static int login_session_invalid = R.string.login_session_invalid;
    public static int logout_failed = R.string.logout_failed;
    public static int media_limit_reached = R.string.media_limit_reached;
    public static int media_type_conflict = R.string.media_type_conflict;
    public static int password_encrypt_failed = R.string.password_encrypt_failed;
    public static int scan_add_friend_qr_permission = R.string.scan_add_friend_qr_permission;
    public static int sms_code_send_failed = R.string.sms_code_send_failed;
    public static int user_info_request_failed = R.string.user_info_request_failed;
    public static int wechat_login_response_invalid = R.string.wechat_login_response_invalid;

    /**
     * These are color resource ids, and ContextCompat.getColor or Resources.getColor resolves one
     * to its ARGB value. The field itself is only the id.
     */
    public static final class ColorIds {
        public static int chatLeftBubble = R.color.chat_left_bubble;
        public static int chatRightBubble = R.color.chat_right_bubble;
        public static int colorUpperF = R.color.color_upper_f;
        public static int defaultBackground = R.color.default_background;
        public static int titleNormal = R.color.title_normal;
        public static int titleSelected = R.color.title_selected;
    }

    /**
     * These are dimension resource ids. Resources.getDimensionPixelSize or getDimension converts
     * one to pixels for the current density, and the raw int is not a size.
     */
    public static final class DimenIds {
        public static int cardTopPadding = R.dimen.card_top_padding;
        public static int chatArrowHeight = R.dimen.chat_arrow_height;
        public static int chatArrowWidth = R.dimen.chat_arrow_width;
        public static int commentInputPaddingEnd = R.dimen.comment_input_padding_end;
        public static int commentInputPaddingEndWithVoice = R.dimen.comment_input_padding_end_with_voice;
        public static int dialogActionHeight = R.dimen.dialog_action_height;
        public static int dialogContentPadding = R.dimen.dialog_content_padding;
        public static int dialogMessageSpacing = R.dimen.dialog_message_spacing;
        public static int dialogTitleTopPadding = R.dimen.dialog_title_top_padding;
        public static int dimenLowerG = R.dimen.dimen_lower_g;
        public static int dimenLowerM = R.dimen.dimen_lower_m;
        public static int inputCornerRadius = R.dimen.input_corner_radius;
        public static int logDialogHorizontalPadding = R.dimen.log_dialog_horizontal_padding;
        public static int logDialogTitleTextSize = R.dimen.log_dialog_title_text_size;
        public static int logDialogVerticalPadding = R.dimen.log_dialog_vertical_padding;
        public static int screenHorizontalPadding = R.dimen.screen_horizontal_padding;
        public static int toastDialogWidth = R.dimen.toast_dialog_width;
    }

    /**
     * These are drawable ids. defaultAvatar repeats the top-level AppResources.defaultAvatar.
     */
    public static final class DrawableIds {
        public static int defaultAvatar = R.drawable.default_avatar;
        public static int defaultCover = R.drawable.default_cover;
        public static int drawableLowerL1 = R.drawable.drawable_lower_l1;
        public static int drawableLowerU0 = R.drawable.drawable_lower_u0;
        public static int icOptionChecked = R.drawable.ic_option_checked;
        public static int icOptionUnchecked = R.drawable.ic_option_unchecked;
    }

    /**
     * View ids (R.id) and string ids (R.string) share this class, so a field's kind is known only
     * from the R reference it copies. The view ids come in left/right pairs with matching names.
     */
    public static final class ResourceIds {
        public static int avatarBadge = R.id.avatarBadge;
        public static int cancel = R.string.cancel;
        public static int clearCacheDialogMessage = R.string.clear_cache_dialog_message;
        public static int clearCacheDialogTitle = R.string.clear_cache_dialog_title;
        public static int confirm = R.string.confirm;
        public static int contentExtra = R.id.contentExtra;
        public static int contentMain = R.id.contentMain;
        public static int leftAvatar = R.id.leftAvatar;
        public static int leftBubble = R.id.leftBubble;
        public static int leftContentFooter = R.id.leftContentFooter;
        public static int leftContentHeader = R.id.leftContentHeader;
        public static int leftContentMiddle = R.id.leftContentMiddle;
        public static int logout = R.string.logout;
        public static int logUploadDialogTitle = R.string.log_upload_dialog_title;
        public static int refundProgressFragment = R.id.refundProgressFragment;
        public static int resourceLowerA4 = R.string.resource_lower_a4;
        public static int resourceLowerB4 = R.string.resource_lower_b4;
        public static int resourceLowerC4 = R.string.resource_lower_c4;
        public static int resourceLowerD4 = R.string.resource_lower_d4;
        public static int resourceLowerE4 = R.string.resource_lower_e4;
        public static int resourceLowerF4 = R.string.resource_lower_f4;
        public static int resourceLowerG4 = R.string.resource_lower_g4;
        public static int resourceLowerH4 = R.string.resource_lower_h4;
        public static int resourceLowerI4 = R.string.resource_lower_i4;
        public static int resourceLowerJ4 = R.string.resource_lower_j4;
        public static int resourceUpperO3 = R.string.resource_upper_o3;
        public static int resourceUpperP3 = R.string.resource_upper_p3;
        public static int resourceUpperQ3 = R.string.resource_upper_q3;
        public static int resourceUpperR3 = R.string.resource_upper_r3;
        public static int resourceUpperS3 = R.string.resource_upper_s3;
        public static int resourceUpperT3 = R.string.resource_upper_t3;
        public static int resourceUpperU3 = R.string.resource_upper_u3;
        public static int resourceUpperV3 = R.string.resource_upper_v3;
        public static int resourceUpperW3 = R.string.resource_upper_w3;
        public static int resourceUpperX3 = R.string.resource_upper_x3;
        public static int resourceUpperY3 = R.string.resource_upper_y3;
        public static int resourceUpperZ3 = R.string.resource_upper_z3;
        public static int rightAvatar = R.id.rightAvatar;
        public static int rightBubble = R.id.rightBubble;
        public static int rightContentFooter = R.id.rightContentFooter;
        public static int rightContentHeader = R.id.rightContentHeader;
        public static int rightContentMiddle = R.id.rightContentMiddle;
        public static int settingsTitle = R.string.settings_title;
        public static int tabIndicator = R.id.tabIndicator;
    }

    /**
     * These are string ids for relative time labels, from seconds up to last week, plus one
     * further string.
     */
    public static final class ResourceIds2 {
        public static int relativeTimeDays = R.string.relative_time_days;
        public static int relativeTimeHours = R.string.relative_time_hours;
        public static int relativeTimeJustNow = R.string.relative_time_just_now;
        public static int relativeTimeLastWeek = R.string.relative_time_last_week;
        public static int relativeTimeMinutes = R.string.relative_time_minutes;
        public static int relativeTimeSeconds = R.string.relative_time_seconds;
        public static int resourceUpperMd = R.string.resource_upper_md;
    }

    /**
     * These are default text strings. resource_share_type_success keeps the resource's snake_case
     * name.
     */
    public static final class StringIds {
        public static int defaultFlightText = R.string.default_flight_text;
        public static int defaultPassengerName = R.string.default_passenger_name;
        public static int defaultServiceText = R.string.default_service_text;
        public static int resource_share_type_success = R.string.resource_share_type_success;
    }

    /**
     * This class has the same simple name as the top-level app.resources.StyleRes but holds
     * different fields. Importing the wrong one therefore fails to compile on the field name
     * instead of silently swapping styles.
     */
    public static final class StyleRes {
        /**
         * This is the animation style for the toast dialog window, paired with toastDialogTheme
         * below.
         */
        public static int toastDialogAnimation = R.style.Animation_Dxshow_ToastDialog;
        public static int toastDialogTheme = R.style.Theme_Dxshow_ToastDialog;
    }
}
