/*
 * Gives the profile info screen typed, non-null access to its views after inflation. inflate
 * creates the layout tree and calls bind. bind resolves thirteen child ids one by one and returns
 * a binding only when every lookup succeeds, throwing on the first failure. Several of those ids
 * are read by other bindings in this package too, so an id change reaches more than this screen.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

/**
 * Binding for the profile info screen. The root LinearLayout contains an avatar, two frames (avatar row,
 * back), five rows (nickname, header, show id, signature, gender), a NestedScrollView and four value texts,
 * all required.
 */
public final class FragmentMineProfileInfoBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AvatarView ivAvatar;

  @NonNull
  public final FrameLayout layoutAvatar;

  @NonNull
  public final FrameLayout layoutBack;

  /**
   * The five row fields map in order to profileFirstRow through profileFifthRow: layoutNickname is
   * the first row and layoutGender the fifth.
   */
  @NonNull
  public final LinearLayout layoutNickname;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final LinearLayout layoutShowId;

  @NonNull
  public final LinearLayout layoutSignature;

  @NonNull
  public final LinearLayout layoutGender;

  /**
   * Although named like the row layouts, this is a NestedScrollView resolved from
   * profileScrollView.
   */
  @NonNull
  public final NestedScrollView layoutContent;

  /**
   * The text fields do not follow row order: tvShowIdValue, tvGenderValue, tvNicknameValue and
   * tvSignatureValue come from profileFirstText through profileFourthText respectively.
   */
  @NonNull
  public final TextView tvShowIdValue;

  @NonNull
  public final TextView tvGenderValue;

  @NonNull
  public final TextView tvNicknameValue;

  @NonNull
  public final TextView tvSignatureValue;

  public FragmentMineProfileInfoBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarView ivAvatar, @NonNull FrameLayout layoutAvatar,
      @NonNull FrameLayout layoutBack, @NonNull LinearLayout layoutNickname,
      @NonNull LinearLayout layoutHeader, @NonNull LinearLayout layoutShowId,
      @NonNull LinearLayout layoutSignature, @NonNull LinearLayout layoutGender,
      @NonNull NestedScrollView layoutContent, @NonNull TextView tvShowIdValue,
      @NonNull TextView tvGenderValue, @NonNull TextView tvNicknameValue,
      @NonNull TextView tvSignatureValue) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.layoutAvatar = layoutAvatar;
    this.layoutBack = layoutBack;
    this.layoutNickname = layoutNickname;
    this.layoutHeader = layoutHeader;
    this.layoutShowId = layoutShowId;
    this.layoutSignature = layoutSignature;
    this.layoutGender = layoutGender;
    this.layoutContent = layoutContent;
    this.tvShowIdValue = tvShowIdValue;
    this.tvGenderValue = tvGenderValue;
    this.tvNicknameValue = tvNicknameValue;
    this.tvSignatureValue = tvSignatureValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineProfileInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineProfileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends only layout params during inflation. Attaching is done separately, and
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(LayoutIds.fragment_mine_profile_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineProfileInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the same order as the constructor parameters. Each step sets id first, so a
      // failed lookup leaves it pointing at the missing view.
      id = ResourceIds.profileAvatar;
      AvatarView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.profileFirstFrame;
      FrameLayout layoutAvatar = ViewBindings.findChildViewById(rootView, id);
      if (layoutAvatar == null) {
        break missingId;
      }

      // profileSecondFrame is also bound in FragmentMineProfileFieldEditBinding, as frameLayout.
      id = ResourceIds.profileSecondFrame;
      FrameLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = ResourceIds.profileFirstRow;
      LinearLayout layoutNickname = ViewBindings.findChildViewById(rootView, id);
      if (layoutNickname == null) {
        break missingId;
      }

      // profileSecondRow is likewise bound in FragmentMineProfileFieldEditBinding, as
      // firstLinearLayout.
      id = ResourceIds.profileSecondRow;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = ResourceIds.profileThirdRow;
      LinearLayout layoutShowId = ViewBindings.findChildViewById(rootView, id);
      if (layoutShowId == null) {
        break missingId;
      }

      id = ResourceIds.profileFourthRow;
      LinearLayout layoutSignature = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignature == null) {
        break missingId;
      }

      id = ResourceIds.profileFifthRow;
      LinearLayout layoutGender = ViewBindings.findChildViewById(rootView, id);
      if (layoutGender == null) {
        break missingId;
      }

      id = ResourceIds.profileScrollView;
      NestedScrollView layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      // These four text ids are shared with FragmentMineInfoTabBinding. There they fill
      // tvGenderValue through fifthTextView, here tvShowIdValue through tvSignatureValue.
      id = ResourceIds.profileFirstText;
      TextView tvShowIdValue = ViewBindings.findChildViewById(rootView, id);
      if (tvShowIdValue == null) {
        break missingId;
      }

      id = ResourceIds.profileSecondText;
      TextView tvGenderValue = ViewBindings.findChildViewById(rootView, id);
      if (tvGenderValue == null) {
        break missingId;
      }

      id = ResourceIds.profileThirdText;
      TextView tvNicknameValue = ViewBindings.findChildViewById(rootView, id);
      if (tvNicknameValue == null) {
        break missingId;
      }

      id = ResourceIds.profileFourthText;
      TextView tvSignatureValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSignatureValue == null) {
        break missingId;
      }

      // The root cast comes last and is unchecked, so a root that is not a LinearLayout throws
      // ClassCastException even after all thirteen children are found.
      return new FragmentMineProfileInfoBinding((LinearLayout) rootView, ivAvatar,
          layoutAvatar, layoutBack, layoutNickname, layoutHeader,
          layoutShowId, layoutSignature, layoutGender, layoutContent, tvShowIdValue,
          tvGenderValue, tvNicknameValue, tvSignatureValue);
    }
    // Example: if profileFourthRow is missing, the first six checks pass and the seventh breaks
    // out. The message names profileFourthRow, and the six later ids are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
