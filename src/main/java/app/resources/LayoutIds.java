/*
 * Gives layout resources int fields: two hex literals named after their own values, then fields
 * copied from R.layout when the class is initialized. Each value is a layout resource ID of the
 * kind setContentView or LayoutInflater.inflate accepts, not a View. Inflating one builds a new
 * view tree on every call.
 */
package app.resources;

import com.dx.show.R;

public final class LayoutIds
{
  /**
   * Both literals follow the layout_ plus hex naming. A new literal should match its name to its
   * value the same way, as in layout_7f0b004b = 0x7f0b004b.
   */
  public static int layout_7f0b004b = 0x7f0b004b;
  public static int layout_7f0b004c = 0x7f0b004c;
  // Named resources
  public static int activityError = R.layout.activity_error;
  public static int activityIdentityVerification = R.layout.activity_identity_verification;
  public static int activityLifeServiceWebView = R.layout.activity_life_service_web_view;
  public static int activityLiveCreate = R.layout.activity_live_create;
  public static int activityLiveEnd = R.layout.activity_live_end;
  public static int activityLiveOrderDetail = R.layout.activity_live_order_detail;
  public static int activityLiveOrderList = R.layout.activity_live_order_list;
  public static int dialogGenderPicker = R.layout.dialog_gender_picker;
  /**
   * The fragment_ fields keep the resource name verbatim in snake case, while the later fragmentX
   * fields use camel case. Since fragment_base and fragmentContacts live side by side, search by
   * resource name when renaming.
   */
  public static int fragment_base = R.layout.fragment_base;
  public static int fragment_blocked_users = R.layout.fragment_blocked_users;
  public static int fragment_change_phone = R.layout.fragment_change_phone;
  public static int fragment_chat_container = R.layout.fragment_chat_container;
  public static int fragment_choose_friends = R.layout.fragment_choose_friends;
  public static int fragment_home_feed_list = R.layout.fragment_home_feed_list;
  public static int fragment_home_recommend_container = R.layout.fragment_home_recommend_container;
  public static int fragment_home_search = R.layout.fragment_home_search;
  public static int fragment_identity_verification = R.layout.fragment_identity_verification;
  public static int fragment_interaction_comment = R.layout.fragment_interaction_comment;
  public static int fragment_mine_history_live_tab = R.layout.fragment_mine_history_live_tab;
  public static int fragment_mine_history_short_video_tab = R.layout.fragment_mine_history_short_video_tab;
  public static int fragment_mine_history_social_tab = R.layout.fragment_mine_history_social_tab;
  public static int fragment_mine_info_tab = R.layout.fragment_mine_info_tab;
  public static int fragment_mine_profile_field_edit = R.layout.fragment_mine_profile_field_edit;
  public static int fragment_mine_profile_info = R.layout.fragment_mine_profile_info;
  public static int fragment_task_center = R.layout.fragment_task_center;
  /**
   * fragmentContactDetail and fragmentContacts read separate layouts, fragment_contact_detail and
   * fragment_contacts.
   */
  public static int fragmentContactDetail = R.layout.fragment_contact_detail;
  public static int fragmentContacts = R.layout.fragment_contacts;
  public static int fragmentConversationList = R.layout.fragment_conversation_list;
  public static int fragmentConversationLocationPicker = R.layout.fragment_conversation_location_picker;
  public static int fragmentLifeSpecialTourismDetail = R.layout.fragment_life_special_tourism_detail;
  public static int fragmentMediaSelector = R.layout.fragment_media_selector;
  public static int fragmentMediaSelectorPreview = R.layout.fragment_media_selector_preview;
  public static int fragmentMergedForwardRecord = R.layout.fragment_merged_forward_record;
  public static int fragmentNearbyPeople = R.layout.fragment_nearby_people;
  public static int fragmentNewContacts = R.layout.fragment_new_contacts;
  public static int fragmentPasswordSettings = R.layout.fragment_password_settings;
  public static int fragmentPhoneContacts = R.layout.fragment_phone_contacts;
  public static int fragmentPlatformMessageConversation = R.layout.fragment_platform_message_conversation;
  public static int fragmentSocialPostPublish = R.layout.fragment_social_post_publish;
  public static int fragmentStrangerMessage = R.layout.fragment_stranger_message;
  public static int fragmentTabPlaceholder = R.layout.fragment_tab_placeholder;
  /**
   * The item_ fields mix spellings the same way: item_feed_comment is snake case and
   * itemFeedLivePage is camel case, and both read R.layout entries.
   */
  public static int item_conversation_notification = R.layout.item_conversation_notification;
  public static int item_conversation_settings_member = R.layout.item_conversation_settings_member;
  public static int item_conversation_time = R.layout.item_conversation_time;
  public static int item_feed_comment = R.layout.item_feed_comment;
  public static int item_feed_comment_panel_page = R.layout.item_feed_comment_panel_page;
  public static int itemFeedLivePage = R.layout.item_feed_live_page;
  public static int itemFeedShare = R.layout.item_feed_share;
  public static int itemFeedViewUser = R.layout.item_feed_view_user;
  public static int itemForwardEntry = R.layout.item_forward_entry;
  public static int itemForwardSelectedAvatar = R.layout.item_forward_selected_avatar;
  public static int itemForwardSelectedOverflow = R.layout.item_forward_selected_overflow;
  public static int itemForwardSelectedTarget = R.layout.item_forward_selected_target;
  public static int itemForwardTarget = R.layout.item_forward_target;
  /**
   * fragmentForwardTarget sits among the item fields rather than with the other fragment layouts.
   * Its position has no effect, since no initializer depends on another field.
   */
  public static int fragmentForwardTarget = R.layout.fragment_forward_target;
  /**
   * mediaSelectorTitleBar drops the view_ prefix of its resource: it reads
   * R.layout.view_media_selector_title_bar.
   */
  public static int mediaSelectorTitleBar = R.layout.view_media_selector_title_bar;
}
