/*
 * Binds a conversation-settings screen's layout to typed fields so callers can reach its views
 * without their own lookups. The inflate methods build the view tree from the layout resource and
 * pass its root to bind. bind finds each required child by id, wraps the three custom-field
 * children in their own bindings, and hands everything to the constructor. If a required view is
 * absent, bind resolves the id's resource name and throws instead of returning a partial binding.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.SlideSwitchView;

/**
 * Holds one final reference per required view, set once in the constructor. Instances are normally
 * obtained from bind or inflate, which guarantee every reference is non-null.
 */
public final class FragmentConversationSettingsBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; bind casts the passed-in root to ConstraintLayout,
   * so a root of another type fails at that cast.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final FrameLayout badgeFrame;

  @NonNull
  public final LinearLayout sectionOne;

  @NonNull
  public final LinearLayout sectionTwo;

  @NonNull
  public final LinearLayout sectionThree;

  /**
   * Holds a nested binding, not a plain view: bind looks up the child view by id and passes it to
   * ItemConversationFriendCustomFieldBinding.bind, so its inner views are reached through this
   * object.
   */
  @NonNull
  public final ItemConversationFriendCustomFieldBinding customFieldOne;

  /**
   * Unlike the customField fields, this one is a plain LinearLayout reference with no nested
   * binding.
   */
  @NonNull
  public final LinearLayout customFieldLayoutOne;

  @NonNull
  public final ItemConversationFriendCustomFieldBinding customFieldTwo;

  @NonNull
  public final LinearLayout customFieldLayoutTwo;

  @NonNull
  public final ItemConversationFriendCustomFieldBinding customFieldThree;

  /**
   * Seven item rows looked up one after another in bind, from item_row_one to item_row_seven.
   */
  @NonNull
  public final LinearLayout itemRowOne;

  @NonNull
  public final LinearLayout itemRowTwo;

  @NonNull
  public final LinearLayout itemRowThree;

  @NonNull
  public final LinearLayout itemRowFour;

  @NonNull
  public final LinearLayout itemRowFive;

  @NonNull
  public final LinearLayout itemRowSix;

  @NonNull
  public final LinearLayout itemRowSeven;

  @NonNull
  public final FrameLayout itemFrame;

  /**
   * Five option rows, each required; a missing one stops bind and names that row's id in the
   * exception.
   */
  @NonNull
  public final LinearLayout optionRowOne;

  @NonNull
  public final LinearLayout optionRowTwo;

  @NonNull
  public final LinearLayout optionRowThree;

  @NonNull
  public final LinearLayout optionRowFour;

  @NonNull
  public final LinearLayout optionRowFive;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final AvatarView avatarView;

  /**
   * Five SlideSwitchView fields, all found by id in bind and checked only for presence, not for
   * any state.
   */
  @NonNull
  public final SlideSwitchView notificationSwitch;

  @NonNull
  public final SlideSwitchView topSwitch;

  @NonNull
  public final SlideSwitchView blockSwitch;

  @NonNull
  public final SlideSwitchView muteSwitch;

  @NonNull
  public final SlideSwitchView optionSwitch;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelFive;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView labelSix;

  /**
   * The seven divider fields are typed as plain View, so bind accepts any view class under those
   * ids.
   */
  @NonNull
  public final View dividerOne;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final View dividerThree;

  @NonNull
  public final View dividerFour;

  @NonNull
  public final View dividerFive;

  @NonNull
  public final View dividerSix;

  @NonNull
  public final View dividerSeven;

  /**
   * Stores each argument in the field of the same name. Callers outside bind must supply views
   * from the same inflated tree, because nothing here checks that they belong together.
   */
  public FragmentConversationSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView headerText, @NonNull FrameLayout badgeFrame,
      @NonNull LinearLayout sectionOne, @NonNull LinearLayout sectionTwo,
      @NonNull LinearLayout sectionThree,
      @NonNull ItemConversationFriendCustomFieldBinding customFieldOne,
      @NonNull LinearLayout customFieldLayoutOne,
      @NonNull ItemConversationFriendCustomFieldBinding customFieldTwo,
      @NonNull LinearLayout customFieldLayoutTwo,
      @NonNull ItemConversationFriendCustomFieldBinding customFieldThree,
      @NonNull LinearLayout itemRowOne, @NonNull LinearLayout itemRowTwo,
      @NonNull LinearLayout itemRowThree, @NonNull LinearLayout itemRowFour,
      @NonNull LinearLayout itemRowFive, @NonNull LinearLayout itemRowSix,
      @NonNull LinearLayout itemRowSeven, @NonNull FrameLayout itemFrame,
      @NonNull LinearLayout optionRowOne, @NonNull LinearLayout optionRowTwo,
      @NonNull LinearLayout optionRowThree, @NonNull LinearLayout optionRowFour,
      @NonNull LinearLayout optionRowFive, @NonNull RecyclerView listView,
      @NonNull NestedScrollView scrollView, @NonNull AvatarView avatarView,
      @NonNull SlideSwitchView notificationSwitch, @NonNull SlideSwitchView topSwitch,
      @NonNull SlideSwitchView blockSwitch, @NonNull SlideSwitchView muteSwitch,
      @NonNull SlideSwitchView optionSwitch, @NonNull TextView labelOne,
      @NonNull TextView labelTwo, @NonNull TextView labelThree, @NonNull TextView labelFour,
      @NonNull TextView labelFive, @NonNull TextView valueText, @NonNull TextView hintText,
      @NonNull TextView labelSix, @NonNull View dividerOne, @NonNull View dividerTwo,
      @NonNull View dividerThree, @NonNull View dividerFour, @NonNull View dividerFive,
      @NonNull View dividerSix, @NonNull View dividerSeven) {
    // Assignments match by name, so their order here does not matter; only the argument order in
    // bind's call must match the parameter list.
    this.rootView = rootView;
    this.headerText = headerText;
    this.badgeFrame = badgeFrame;
    this.sectionOne = sectionOne;
    this.sectionTwo = sectionTwo;
    this.sectionThree = sectionThree;
    this.customFieldOne = customFieldOne;
    this.customFieldLayoutOne = customFieldLayoutOne;
    this.customFieldTwo = customFieldTwo;
    this.customFieldLayoutTwo = customFieldLayoutTwo;
    this.customFieldThree = customFieldThree;
    this.itemRowOne = itemRowOne;
    this.itemRowTwo = itemRowTwo;
    this.itemRowThree = itemRowThree;
    this.itemRowFour = itemRowFour;
    this.itemRowFive = itemRowFive;
    this.itemRowSix = itemRowSix;
    this.itemRowSeven = itemRowSeven;
    this.itemFrame = itemFrame;
    this.optionRowOne = optionRowOne;
    this.optionRowTwo = optionRowTwo;
    this.optionRowThree = optionRowThree;
    this.optionRowFour = optionRowFour;
    this.optionRowFive = optionRowFive;
    this.listView = listView;
    this.scrollView = scrollView;
    this.avatarView = avatarView;
    this.notificationSwitch = notificationSwitch;
    this.topSwitch = topSwitch;
    this.blockSwitch = blockSwitch;
    this.muteSwitch = muteSwitch;
    this.optionSwitch = optionSwitch;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.valueText = valueText;
    this.hintText = hintText;
    this.labelSix = labelSix;
    this.dividerOne = dividerOne;
    this.dividerTwo = dividerTwo;
    this.dividerThree = dividerThree;
    this.dividerFour = dividerFour;
    this.dividerFive = dividerFive;
    this.dividerSix = dividerSix;
    this.dividerSeven = dividerSeven;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConversationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConversationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params from parent
    // while leaving the actual adding to the next step.
    View root = inflater.inflate(LayoutIds2.fragment_conversation_settings, parent, false);
    if (attachToParent) {
      // Adds the root itself instead of letting the inflater attach it, so the returned view is
      // the layout's own root and not parent.
      parent.addView(root);
    }
    // Binding runs after any attaching, so a missing view throws after the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentConversationSettingsBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one ends the search.
    int id;
    // A break out of this labelled block skips the return and falls through to the error path with
    // id still set. The label shares its name with the String local below, which Java allows
    // because labels and variables are in separate namespaces.
    missingId: {
      // id is assigned before each lookup, so the value left in it after a break is exactly the id
      // that was not found.
      id = ResourceIds.header_text;
      // ViewBindings.findChildViewById searches the children of rootView and returns null when no
      // view carries the id.
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = ResourceIds.badge_frame;
      FrameLayout badgeFrame = ViewBindings.findChildViewById(rootView, id);
      if (badgeFrame == null) {
        break missingId;
      }

      id = ResourceIds.section_one;
      LinearLayout sectionOne = ViewBindings.findChildViewById(rootView, id);
      if (sectionOne == null) {
        break missingId;
      }

      id = ResourceIds.section_two;
      LinearLayout sectionTwo = ViewBindings.findChildViewById(rootView, id);
      if (sectionTwo == null) {
        break missingId;
      }

      id = ResourceIds.section_three;
      LinearLayout sectionThree = ViewBindings.findChildViewById(rootView, id);
      if (sectionThree == null) {
        break missingId;
      }

      id = ResourceIds.custom_field_one;
      View customFieldOne = ViewBindings.findChildViewById(rootView, id);
      if (customFieldOne == null) {
        break missingId;
      }
      // The nested binding is created only after the null check, so
      // ItemConversationFriendCustomFieldBinding.bind always receives a found view.
      ItemConversationFriendCustomFieldBinding customFieldOneBinding =
          ItemConversationFriendCustomFieldBinding.bind(customFieldOne);

      id = ResourceIds.custom_field_layout_one;
      LinearLayout customFieldLayoutOne = ViewBindings.findChildViewById(rootView, id);
      if (customFieldLayoutOne == null) {
        break missingId;
      }

      id = ResourceIds.custom_field_two;
      View customFieldTwo = ViewBindings.findChildViewById(rootView, id);
      if (customFieldTwo == null) {
        break missingId;
      }
      ItemConversationFriendCustomFieldBinding customFieldTwoBinding =
          ItemConversationFriendCustomFieldBinding.bind(customFieldTwo);

      id = ResourceIds.custom_field_layout_two;
      LinearLayout customFieldLayoutTwo = ViewBindings.findChildViewById(rootView, id);
      if (customFieldLayoutTwo == null) {
        break missingId;
      }

      id = ResourceIds.custom_field_three;
      View customFieldThree = ViewBindings.findChildViewById(rootView, id);
      if (customFieldThree == null) {
        break missingId;
      }
      // The third and last nested binding; after it, every lookup below yields a plain view
      // reference again.
      ItemConversationFriendCustomFieldBinding customFieldThreeBinding =
          ItemConversationFriendCustomFieldBinding.bind(customFieldThree);

      id = ResourceIds.item_row_one;
      LinearLayout itemRowOne = ViewBindings.findChildViewById(rootView, id);
      if (itemRowOne == null) {
        break missingId;
      }

      id = ResourceIds.item_row_two;
      LinearLayout itemRowTwo = ViewBindings.findChildViewById(rootView, id);
      if (itemRowTwo == null) {
        break missingId;
      }

      id = ResourceIds.item_row_three;
      LinearLayout itemRowThree = ViewBindings.findChildViewById(rootView, id);
      if (itemRowThree == null) {
        break missingId;
      }

      id = ResourceIds.item_row_four;
      LinearLayout itemRowFour = ViewBindings.findChildViewById(rootView, id);
      if (itemRowFour == null) {
        break missingId;
      }

      id = ResourceIds.item_row_five;
      LinearLayout itemRowFive = ViewBindings.findChildViewById(rootView, id);
      if (itemRowFive == null) {
        break missingId;
      }

      id = ResourceIds.item_row_six;
      LinearLayout itemRowSix = ViewBindings.findChildViewById(rootView, id);
      if (itemRowSix == null) {
        break missingId;
      }

      id = ResourceIds.item_row_seven;
      LinearLayout itemRowSeven = ViewBindings.findChildViewById(rootView, id);
      if (itemRowSeven == null) {
        break missingId;
      }

      id = ResourceIds.item_frame;
      FrameLayout itemFrame = ViewBindings.findChildViewById(rootView, id);
      if (itemFrame == null) {
        break missingId;
      }

      id = ResourceIds.option_row_one;
      LinearLayout optionRowOne = ViewBindings.findChildViewById(rootView, id);
      if (optionRowOne == null) {
        break missingId;
      }

      id = ResourceIds.option_row_two;
      LinearLayout optionRowTwo = ViewBindings.findChildViewById(rootView, id);
      if (optionRowTwo == null) {
        break missingId;
      }

      id = ResourceIds.option_row_three;
      LinearLayout optionRowThree = ViewBindings.findChildViewById(rootView, id);
      if (optionRowThree == null) {
        break missingId;
      }

      id = ResourceIds.option_row_four;
      LinearLayout optionRowFour = ViewBindings.findChildViewById(rootView, id);
      if (optionRowFour == null) {
        break missingId;
      }

      id = ResourceIds.option_row_five;
      LinearLayout optionRowFive = ViewBindings.findChildViewById(rootView, id);
      if (optionRowFive == null) {
        break missingId;
      }

      // A RecyclerView is found like any other child. Adapters and layout managers are not set
      // here, so the caller must attach them.
      id = ResourceIds.list_view;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = ResourceIds.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.avatar_view;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      // The switch lookups run from notification_switch to option_switch, and that order sets
      // which switch id is reported if several are missing.
      id = ResourceIds.notification_switch;
      SlideSwitchView notificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwitch == null) {
        break missingId;
      }

      id = ResourceIds.top_switch;
      SlideSwitchView topSwitch = ViewBindings.findChildViewById(rootView, id);
      if (topSwitch == null) {
        break missingId;
      }

      id = ResourceIds.block_switch;
      SlideSwitchView blockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (blockSwitch == null) {
        break missingId;
      }

      id = ResourceIds.mute_switch;
      SlideSwitchView muteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (muteSwitch == null) {
        break missingId;
      }

      id = ResourceIds.option_switch;
      SlideSwitchView optionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (optionSwitch == null) {
        break missingId;
      }

      id = ResourceIds.label_one;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = ResourceIds.label_two;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = ResourceIds.label_three;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = ResourceIds.label_four;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = ResourceIds.label_five;
      TextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = ResourceIds.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ResourceIds.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ResourceIds.label_six;
      TextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      id = ResourceIds.divider_one;
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = ResourceIds.divider_two;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = ResourceIds.divider_three;
      View dividerThree = ViewBindings.findChildViewById(rootView, id);
      if (dividerThree == null) {
        break missingId;
      }

      id = ResourceIds.divider_four;
      View dividerFour = ViewBindings.findChildViewById(rootView, id);
      if (dividerFour == null) {
        break missingId;
      }

      id = ResourceIds.divider_five;
      View dividerFive = ViewBindings.findChildViewById(rootView, id);
      if (dividerFive == null) {
        break missingId;
      }

      id = ResourceIds.divider_six;
      View dividerSix = ViewBindings.findChildViewById(rootView, id);
      if (dividerSix == null) {
        break missingId;
      }

      // The final check; reaching the return below means all required ids were found under
      // rootView.
      id = ResourceIds.divider_seven;
      View dividerSeven = ViewBindings.findChildViewById(rootView, id);
      if (dividerSeven == null) {
        break missingId;
      }

      // Argument order follows the constructor's parameter list, and the three custom-field slots
      // receive the nested bindings rather than the raw views.
      return new FragmentConversationSettingsBinding((ConstraintLayout) rootView, headerText,
          badgeFrame, sectionOne, sectionTwo, sectionThree, customFieldOneBinding,
          customFieldLayoutOne, customFieldTwoBinding, customFieldLayoutTwo,
          customFieldThreeBinding, itemRowOne, itemRowTwo, itemRowThree, itemRowFour,
          itemRowFive, itemRowSix, itemRowSeven, itemFrame, optionRowOne, optionRowTwo,
          optionRowThree, optionRowFour, optionRowFive, listView, scrollView, avatarView,
          notificationSwitch, topSwitch, blockSwitch, muteSwitch, optionSwitch, labelOne,
          labelTwo, labelThree, labelFour, labelFive, valueText, hintText, labelSix, dividerOne,
          dividerTwo, dividerThree, dividerFour, dividerFive, dividerSix, dividerSeven);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name
    // for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException carrying the resource name, not as a
    // null return, so callers never receive a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
