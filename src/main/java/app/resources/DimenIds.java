/*
 * Gives dimension resources int fields. First comes a block of hex literals, each named after its
 * own value, then fields copied from R.dimen during class initialization. Each field is a resource
 * ID, and the size itself comes from Resources: getDimensionPixelSize gives a pixel int and
 * getDimension gives a float, both scaled for the device density. Using a field directly as a
 * pixel count compiles, since both are ints, but yields a huge number rather than a size.
 */
package app.resources;

import com.dx.show.R;

public final class DimenIds
{
  /**
   * The literals alternate between two ranges, one near 0x7f0700d7 and one near 0x7f070635, so
   * consecutive lines are not numerically adjacent. Each name still spells out its own value.
   */
  public static int dimen_7f0700d7 = 0x7f0700d7;
  public static int dimen_7f070635 = 0x7f070635;
  public static int dimen_7f0700d8 = 0x7f0700d8;
  public static int dimen_7f070636 = 0x7f070636;
  public static int dimen_7f0700dc = 0x7f0700dc;
  public static int dimen_7f070637 = 0x7f070637;
  public static int dimen_7f0700de = 0x7f0700de;
  public static int dimen_7f070638 = 0x7f070638;
  public static int dimen_7f0700e2 = 0x7f0700e2;
  public static int dimen_7f0706a3 = 0x7f0706a3;
  public static int dimen_7f0700e3 = 0x7f0700e3;
  public static int dimen_7f0706a4 = 0x7f0706a4;
  public static int dimen_7f0700e4 = 0x7f0700e4;
  public static int dimen_7f0700e6 = 0x7f0700e6;
  public static int dimen_7f0700e8 = 0x7f0700e8;
  public static int dimen_7f0700ec = 0x7f0700ec;
  public static int dimen_7f0700ed = 0x7f0700ed;
  public static int dimen_7f0700f2 = 0x7f0700f2;
  public static int dimen_7f0700f3 = 0x7f0700f3;
  public static int dimen_7f0700f9 = 0x7f0700f9;
  public static int dimen_7f0700fc = 0x7f0700fc;
  public static int dimen_7f0700ff = 0x7f0700ff;
  public static int dimen_7f070105 = 0x7f070105;
  public static int dimen_7f070110 = 0x7f070110;
  public static int dimen_7f070111 = 0x7f070111;
  public static int dimen_7f07011a = 0x7f07011a;
  /**
   * From here the order drifts: 0x7f07015f, 0x7f07022c and 0x7f070234 follow. The pairs then
   * resume, with a low value such as 0x7f070051 next to a high one such as 0x7f0704f4.
   */
  public static int dimen_7f07015f = 0x7f07015f;
  public static int dimen_7f07022c = 0x7f07022c;
  public static int dimen_7f070234 = 0x7f070234;
  public static int dimen_7f070235 = 0x7f070235;
  public static int dimen_7f0704eb = 0x7f0704eb;
  public static int dimen_7f0704ec = 0x7f0704ec;
  /**
   * No initializer reads another field, so the textual order in which Java runs static
   * initializers has no effect on any value. Lines can be regrouped or sorted freely.
   */
  public static int dimen_7f070051 = 0x7f070051;
  public static int dimen_7f0704f4 = 0x7f0704f4;
  public static int dimen_7f070052 = 0x7f070052;
  public static int dimen_7f0704fa = 0x7f0704fa;
  public static int dimen_7f070053 = 0x7f070053;
  public static int dimen_7f0705cf = 0x7f0705cf;
  public static int dimen_7f07006e = 0x7f07006e;
  public static int dimen_7f0705d0 = 0x7f0705d0;
  public static int dimen_7f07006f = 0x7f07006f;
  public static int dimen_7f0705d4 = 0x7f0705d4;
  public static int dimen_7f070070 = 0x7f070070;
  public static int dimen_7f0705d5 = 0x7f0705d5;
  public static int dimen_7f070076 = 0x7f070076;
  public static int dimen_7f0705d6 = 0x7f0705d6;
  public static int dimen_7f07007d = 0x7f07007d;
  public static int dimen_7f0705d7 = 0x7f0705d7;
  public static int dimen_7f070086 = 0x7f070086;
  public static int dimen_7f0705d8 = 0x7f0705d8;
  public static int dimen_7f07008e = 0x7f07008e;
  public static int dimen_7f0705da = 0x7f0705da;
  public static int dimen_7f07009b = 0x7f07009b;
  public static int dimen_7f0705db = 0x7f0705db;
  public static int dimen_7f07009c = 0x7f07009c;
  public static int dimen_7f0705e5 = 0x7f0705e5;
  public static int dimen_7f0700a4 = 0x7f0700a4;
  public static int dimen_7f0705e6 = 0x7f0705e6;
  public static int dimen_7f0700ad = 0x7f0700ad;
  public static int dimen_7f0705e7 = 0x7f0705e7;
  public static int dimen_7f0700ae = 0x7f0700ae;
  public static int dimen_7f0705e8 = 0x7f0705e8;
  public static int dimen_7f0700b7 = 0x7f0700b7;
  public static int dimen_7f0705e9 = 0x7f0705e9;
  public static int dimen_7f0700b8 = 0x7f0700b8;
  public static int dimen_7f0705ea = 0x7f0705ea;
  public static int dimen_7f0700b9 = 0x7f0700b9;
  public static int dimen_7f0705eb = 0x7f0705eb;
  public static int dimen_7f0700c0 = 0x7f0700c0;
  public static int dimen_7f0705ec = 0x7f0705ec;
  public static int dimen_7f0700c7 = 0x7f0700c7;
  public static int dimen_7f0705ed = 0x7f0705ed;
  public static int dimen_7f0700c9 = 0x7f0700c9;
  public static int dimen_7f0705ee = 0x7f0705ee;
  public static int dimen_7f0700ca = 0x7f0700ca;
  public static int dimen_7f0705fb = 0x7f0705fb;
  public static int dimen_7f0700cd = 0x7f0700cd;
  public static int dimen_7f07060b = 0x7f07060b;
  public static int dimen_7f0700ce = 0x7f0700ce;
  public static int dimen_7f070632 = 0x7f070632;
  public static int dimen_7f0700d3 = 0x7f0700d3;
  public static int dimen_7f070633 = 0x7f070633;
  public static int dimen_7f0700d6 = 0x7f0700d6;
  /**
   * When adding a literal, keep the same pattern: dimen_ plus the lowercase hex digits, with the
   * matching 0x value, as in dimen_7f070634 = 0x7f070634.
   */
  public static int dimen_7f070634 = 0x7f070634;
  // Named resources
  public static int actionButtonSpacing = R.dimen.action_button_spacing;
  /**
   * arrowHeight and dimenArrowHeight are separate entries, arrow_height and dimen_arrow_height.
   * The dimen* group below keeps the dimen_ prefix of its resource names.
   */
  public static int arrowHeight = R.dimen.arrow_height;
  public static int avatarCornerSize = R.dimen.avatar_corner_size;
  public static int avatarTextMargin = R.dimen.avatar_text_margin;
  public static int bottomMargin = R.dimen.bottom_margin;
  public static int bulletGap = R.dimen.bullet_gap;
  public static int buttonVerticalPadding = R.dimen.button_vertical_padding;
  /**
   * The calendar day width, height and text size come from three separate resources:
   * calendar_day_width, calendar_day_height and calendar_day_text_size.
   */
  public static int calendarDayHeight = R.dimen.calendar_day_height;
  public static int calendarDayTextSize = R.dimen.calendar_day_text_size;
  public static int calendarDayWidth = R.dimen.calendar_day_width;
  public static int calendarLabelBottomMargin = R.dimen.calendar_label_bottom_margin;
  public static int calendarLabelTextSize = R.dimen.calendar_label_text_size;
  public static int checkInItemWidth = R.dimen.check_in_item_width;
  public static int commentItemSpacing = R.dimen.comment_item_spacing;
  /**
   * Corner sizes come in four named steps: cornerExtraSmall, cornerSmall, cornerLarge and
   * cornerExtraLarge. No field named cornerMedium exists in this class.
   */
  public static int cornerExtraLarge = R.dimen.corner_extra_large;
  public static int cornerExtraSmall = R.dimen.corner_extra_small;
  public static int cornerLarge = R.dimen.corner_large;
  public static int cornerSmall = R.dimen.corner_small;
  public static int dateTabWidth = R.dimen.date_tab_width;
  public static int dialogButtonRowHeight = R.dimen.dialog_button_row_height;
  public static int dimenArrowCorner = R.dimen.dimen_arrow_corner;
  public static int dimenArrowEdgeInset = R.dimen.dimen_arrow_edge_inset;
  public static int dimenArrowHeight = R.dimen.dimen_arrow_height;
  public static int dimenSpinnerBlur = R.dimen.dimen_spinner_blur;
  public static int dimenSpinnerShadowPadding = R.dimen.dimen_spinner_shadow_padding;
  public static int dimenSpinnerStroke = R.dimen.dimen_spinner_stroke;
  public static int dividerThickness = R.dimen.divider_thickness;
  public static int endInset = R.dimen.end_inset;
  public static int endPadding = R.dimen.end_padding;
  public static int floatingWindowHeight = R.dimen.floating_window_height;
  public static int floatingWindowWidth = R.dimen.floating_window_width;
  public static int forwardTargetItemSpacing = R.dimen.forward_target_item_spacing;
  public static int forwardTargetItemWidth = R.dimen.forward_target_item_width;
  public static int homeLiveHeaderHeight = R.dimen.home_live_header_height;
  public static int horizontalPadding = R.dimen.horizontal_padding;
  public static int iconGap = R.dimen.icon_gap;
  /**
   * iconSize, iconWidth and iconHeight are three independent entries. A square sized from iconSize
   * does not follow changes to icon_width or icon_height.
   */
  public static int iconHeight = R.dimen.icon_height;
  public static int iconSize = R.dimen.icon_size;
  public static int iconWidth = R.dimen.icon_width;
  public static int imageGridCornerRadius = R.dimen.image_grid_corner_radius;
  public static int imageGridCountTextSize = R.dimen.image_grid_count_text_size;
  public static int imageGridIconSize = R.dimen.image_grid_icon_size;
  /**
   * imageGridSpacing and imageGridSpacingDense are two separate spacings, image_grid_spacing and
   * image_grid_spacing_dense.
   */
  public static int imageGridSpacing = R.dimen.image_grid_spacing;
  public static int imageGridSpacingDense = R.dimen.image_grid_spacing_dense;
  public static int imageGridTopMargin = R.dimen.image_grid_top_margin;
  public static int liveAudienceSheetHeight = R.dimen.live_audience_sheet_height;
  public static int loadMoreCommentsTopMargin = R.dimen.load_more_comments_top_margin;
  public static int mediaTopMargin = R.dimen.media_top_margin;
  public static int monthCardTopGap = R.dimen.month_card_top_gap;
  public static int panelHeight = R.dimen.panel_height;
  /**
   * These two fields break the camel-case pattern and keep the snake-case resource spelling, so
   * code must refer to them by exactly these names.
   */
  public static int qr_scan_hint_margin = R.dimen.qr_scan_hint_margin;
  public static int qr_scan_top_bar_height = R.dimen.qr_scan_top_bar_height;
  public static int recordItemMinHeight = R.dimen.record_item_min_height;
  public static int refreshIndicatorElevation = R.dimen.refresh_indicator_elevation;
  public static int regionTabTextSize = R.dimen.region_tab_text_size;
  public static int rowHeight = R.dimen.row_height;
  public static int rowHorizontalPadding = R.dimen.row_horizontal_padding;
  public static int socialPostItemHeight = R.dimen.social_post_item_height;
  public static int startPadding = R.dimen.start_padding;
  /**
   * switchWidth and switchHeight resolve separately, so the switch's proportions are whatever the
   * two resources define.
   */
  public static int switchHeight = R.dimen.switch_height;
  public static int switchWidth = R.dimen.switch_width;
  public static int tabIconSize = R.dimen.tab_icon_size;
  public static int tabSpacing = R.dimen.tab_spacing;
  public static int tabTextSize = R.dimen.tab_text_size;
  /**
   * The textSize* fields hold IDs of text dimensions. Resolving one with getDimension returns
   * pixels, so passing the result to TextView.setTextSize needs the pixel unit rather than the
   * default sp.
   */
  public static int textSizeLarge = R.dimen.text_size_large;
  public static int textSizeMedium = R.dimen.text_size_medium;
  public static int textSizeSmall = R.dimen.text_size_small;
  public static int textSizeTitleLarge = R.dimen.text_size_title_large;
  public static int topBarButtonSize = R.dimen.top_bar_button_size;
  public static int topBarTitleHeight = R.dimen.top_bar_title_height;
  public static int topMargin = R.dimen.top_margin;
  /**
   * wheelItemHeight and wheelTextSize are separate from rowHeight and the textSize* fields, and
   * each resolves on its own.
   */
  public static int wheelItemHeight = R.dimen.wheel_item_height;
  public static int wheelTextSize = R.dimen.wheel_text_size;
}
