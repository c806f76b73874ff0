/*
 * Gives color resources int fields. The first block holds fixed hex literals, each named after its
 * own value. The second block copies R.color entries once, when the class is first initialized.
 * Every field is a resource ID, not an ARGB value, so it must be resolved through Resources or a
 * Context before drawing. Passing a field straight to a setter that wants a color int compiles,
 * because both are ints, but paints the ID's bits as a color.
 */
package app.resources;

import com.dx.show.R;

public final class ColorIds
{
  /**
   * A literal keeps its number however R is regenerated, while the named fields below follow
   * whatever R.color holds at build time. When adding one, keep the hex in the name equal to the
   * value; for example, color_7f060093 holds 0x7f060093.
   */
  public static int color_7f060093 = 0x7f060093;
  public static int color_7f060094 = 0x7f060094;
  public static int color_7f060095 = 0x7f060095;
  public static int color_7f060097 = 0x7f060097;
  public static int color_7f06009d = 0x7f06009d;
  public static int color_7f06009f = 0x7f06009f;
  /**
   * The literals are not in numeric order. This one jumps from 0x7f06009f to 0x7f0604f8, so look a
   * value up by search rather than by position.
   */
  public static int color_7f0604f8 = 0x7f0604f8;
  public static int color_7f060504 = 0x7f060504;
  public static int color_7f060558 = 0x7f060558;
  public static int color_7f060559 = 0x7f060559;
  /**
   * Every literal here starts with 0x7f and is below 0x80000000, so each value is a positive int.
   */
  public static int color_7f06057e = 0x7f06057e;
  public static int color_7f06057f = 0x7f06057f;
  public static int color_7f060581 = 0x7f060581;
  public static int color_7f0605f1 = 0x7f0605f1;
  public static int color_7f0605f2 = 0x7f0605f2;
  public static int color_7f0605f3 = 0x7f0605f3;
  public static int color_7f0605f5 = 0x7f0605f5;
  public static int color_7f0605f8 = 0x7f0605f8;
  public static int color_7f060600 = 0x7f060600;
  /**
   * Here the sequence drops back from 0x7f060600 to 0x7f060023 and climbs again to 0x7f060092. The
   * order has no effect, since no field initializer reads another field.
   */
  public static int color_7f060023 = 0x7f060023;
  public static int color_7f06003c = 0x7f06003c;
  public static int color_7f06006d = 0x7f06006d;
  public static int color_7f06006e = 0x7f06006e;
  public static int color_7f060072 = 0x7f060072;
  public static int color_7f060073 = 0x7f060073;
  public static int color_7f060075 = 0x7f060075;
  public static int color_7f060077 = 0x7f060077;
  public static int color_7f060078 = 0x7f060078;
  public static int color_7f060079 = 0x7f060079;
  public static int color_7f06007a = 0x7f06007a;
  public static int color_7f06007c = 0x7f06007c;
  public static int color_7f060080 = 0x7f060080;
  public static int color_7f060081 = 0x7f060081;
  public static int color_7f060082 = 0x7f060082;
  public static int color_7f060084 = 0x7f060084;
  public static int color_7f060086 = 0x7f060086;
  public static int color_7f060087 = 0x7f060087;
  public static int color_7f060088 = 0x7f060088;
  public static int color_7f06008a = 0x7f06008a;
  public static int color_7f06008b = 0x7f06008b;
  public static int color_7f06008d = 0x7f06008d;
  public static int color_7f06008e = 0x7f06008e;
  public static int color_7f06008f = 0x7f06008f;
  public static int color_7f060091 = 0x7f060091;
  public static int color_7f060092 = 0x7f060092;
  // Named resources
  public static int accent = R.color.accent;
  /**
   * Field names mostly camel-case the resource name; for example, actionCancelText reads
   * R.color.action_cancel_text.
   */
  public static int actionCancelText = R.color.action_cancel_text;
  public static int actionText = R.color.action_text;
  public static int actionTextDisabled = R.color.action_text_disabled;
  /**
   * agreedTextColor and agreeTextColor differ by one letter and read separate entries,
   * agreed_text_color and agree_text_color, so pick by resource name.
   */
  public static int agreedTextColor = R.color.agreed_text_color;
  public static int agreeTextColor = R.color.agree_text_color;
  public static int background = R.color.background;
  public static int cabinTabNormal = R.color.cabin_tab_normal;
  public static int cabinTabSelected = R.color.cabin_tab_selected;
  public static int colorBackground = R.color.color_background;
  public static int colorBubbleBackground = R.color.color_bubble_background;
  /**
   * The color* group reads entries whose names keep a color_ prefix, so colorError resolves to
   * R.color.color_error, not to an entry named error.
   */
  public static int colorError = R.color.color_error;
  public static int colorErrorContainer = R.color.color_error_container;
  public static int colorInversePrimary = R.color.color_inverse_primary;
  public static int colorOnErrorContainer = R.color.color_on_error_container;
  public static int colorOnPrimary = R.color.color_on_primary;
  public static int colorOnPrimaryContainer = R.color.color_on_primary_container;
  public static int colorOnSurfaceVariant = R.color.color_on_surface_variant;
  public static int colorOutline = R.color.color_outline;
  public static int colorOutlineVariant = R.color.color_outline_variant;
  public static int colorPopupOverlay = R.color.color_popup_overlay;
  public static int colorPrimary = R.color.color_primary;
  public static int colorPrimaryContainer = R.color.color_primary_container;
  public static int colorScrim = R.color.color_scrim;
  public static int colorSecondary = R.color.color_secondary;
  public static int colorSecondaryContainer = R.color.color_secondary_container;
  public static int colorSpinnerEnd = R.color.color_spinner_end;
  public static int colorSpinnerStart = R.color.color_spinner_start;
  public static int colorSurfaceVariant = R.color.color_surface_variant;
  public static int colorTertiary = R.color.color_tertiary;
  public static int colorTertiaryContainer = R.color.color_tertiary_container;
  public static int content = R.color.content;
  public static int dayText = R.color.day_text;
  public static int defaultActionTextColor = R.color.default_action_text_color;
  public static int disabledDayText = R.color.disabled_day_text;
  /**
   * divider and dividerColor are distinct entries, R.color.divider and R.color.divider_color.
   * Changing one resource leaves the other field's color as it was.
   */
  public static int divider = R.color.divider;
  public static int dividerColor = R.color.divider_color;
  public static int episodeNormal = R.color.episode_normal;
  public static int episodeSelected = R.color.episode_selected;
  public static int fileIcon = R.color.file_icon;
  /**
   * The follow group has many near-twins: followText, followTextColor, followButtonText and
   * followActionTextColor each read their own R.color entry. Editing follow_text changes only
   * followText.
   */
  public static int followActionTextColor = R.color.follow_action_text_color;
  public static int followButtonText = R.color.follow_button_text;
  public static int followedActionTextColor = R.color.followed_action_text_color;
  public static int followedBackground = R.color.followed_background;
  public static int followedText = R.color.followed_text;
  public static int followingBackground = R.color.following_background;
  public static int followingText = R.color.following_text;
  public static int followingTextColor = R.color.following_text_color;
  public static int followText = R.color.follow_text;
  public static int followTextColor = R.color.follow_text_color;
  public static int friendMomentItemBackground = R.color.friend_moment_item_background;
  public static int groupAvatarBackground = R.color.group_avatar_background;
  public static int lightText = R.color.light_text;
  /**
   * The like* and liked* fields likewise map one-to-one to separate resources; for example,
   * likeText reads like_text and likedText reads liked_text.
   */
  public static int likeActive = R.color.like_active;
  public static int likedColor = R.color.liked_color;
  public static int likedText = R.color.liked_text;
  public static int likeInactive = R.color.like_inactive;
  public static int likeText = R.color.like_text;
  public static int likeTextActive = R.color.like_text_active;
  public static int loadingTint = R.color.loading_tint;
  public static int mutualButtonText = R.color.mutual_button_text;
  public static int mutualButtonTint = R.color.mutual_button_tint;
  public static int navigationBarBackground = R.color.navigation_bar_background;
  public static int navigationContainer = R.color.navigation_container;
  public static int onSelfBubble = R.color.on_self_bubble;
  public static int orderStatusNormal = R.color.order_status_normal;
  public static int orderStatusWaitPay = R.color.order_status_wait_pay;
  public static int recordItemBackground = R.color.record_item_background;
  public static int regionTabBackground = R.color.region_tab_background;
  public static int regionTabSelected = R.color.region_tab_selected;
  public static int regionTabTextNormal = R.color.region_tab_text_normal;
  public static int regionTabTextSelected = R.color.region_tab_text_selected;
  public static int replySender = R.color.reply_sender;
  public static int screenBackground = R.color.screen_background;
  public static int searchIconTint = R.color.search_icon_tint;
  public static int selectedDayText = R.color.selected_day_text;
  public static int shimmerHighlight = R.color.shimmer_highlight;
  public static int socialDivider = R.color.social_divider;
  /**
   * tabNormalText and tabTextNormal swap word order and name different resources, tab_normal_text
   * and tab_text_normal. tabSelectedText and tabTextSelected do the same.
   */
  public static int tabNormalText = R.color.tab_normal_text;
  public static int tabPriceText = R.color.tab_price_text;
  public static int tabSelected = R.color.tab_selected;
  public static int tabSelectedText = R.color.tab_selected_text;
  public static int tabTextNormal = R.color.tab_text_normal;
  public static int tabTextSelected = R.color.tab_text_selected;
  public static int tabUnselected = R.color.tab_unselected;
  public static int textNormal = R.color.text_normal;
  public static int textPrimary = R.color.text_primary;
  public static int textSecondary = R.color.text_secondary;
  public static int textSelected = R.color.text_selected;
  public static int textWarning = R.color.text_warning;
  public static int topicHighlight = R.color.topic_highlight;
  /**
   * unlikedText and unlikedTextColor again point at separate entries, unliked_text and
   * unliked_text_color.
   */
  public static int unlikedIconTint = R.color.unliked_icon_tint;
  public static int unlikedText = R.color.unliked_text;
  public static int unlikedTextColor = R.color.unliked_text_color;
  public static int wheelTextColor = R.color.wheel_text_color;
  /**
   * WHITE uses constant-style capitals but is declared like every other field here, and it reads
   * R.color.white.
   */
  public static int WHITE = R.color.white;
}
