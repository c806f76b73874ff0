/*
 * Holds typed references to the views of one inflated layout so callers can reach them without
 * searching again. inflate builds the view tree from LayoutIds2.g2 and passes it to bind. bind
 * looks up each required child by id in a fixed order, then either builds the binding or throws as
 * soon as one lookup fails. The constructor only stores what bind found, and the object keeps no
 * other state. getRoot hands back the top FrameLayout that every lookup searched beneath, and all
 * fields are final, so a binding reflects the tree it was bound to for its whole life.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

/**
 * Meets the ViewBinding contract by returning the stored top view from getRoot; the views are
 * public final fields, so callers read them directly rather than through getters.
 */
public final class FragmentUserDetailBinding implements ViewBinding {
  /**
   * The top of the inflated tree. bind fills it by casting its argument to FrameLayout, and
   * getRoot returns it.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final ImageView editIcon;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final LinearLayout tagLayout;

  @NonNull
  public final FrameLayout bannerLayout;

  @NonNull
  public final LinearLayout statsLayout;

  @NonNull
  public final LinearLayout followLayout;

  @NonNull
  public final LinearLayout fansLayout;

  @NonNull
  public final LinearLayout likesLayout;

  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView postList;

  @NonNull
  public final RecyclerView likeList;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final FrameLayout placeholderLayout;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final FrameLayout errorLayout;

  @NonNull
  public final DefaultEmptyStateView emptyStateView;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView idText;

  @NonNull
  public final TextView bioText;

  @NonNull
  public final TextView ageText;

  @NonNull
  public final TextView genderText;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView followCountText;

  @NonNull
  public final TextView fansCountText;

  @NonNull
  public final TextView likeCountText;

  @NonNull
  public final TextView postCountText;

  @NonNull
  public final TextView visitCountText;

  @NonNull
  public final TextView scoreText;

  /**
   * The three dividers are typed as plain View, so bind only checks that a view with each id
   * exists, not what class it is.
   */
  @NonNull
  public final View dividerA;

  @NonNull
  public final View dividerB;

  @NonNull
  public final View dividerC;

  /**
   * Stores each argument unchanged. bind, the only caller shown, passes views it has already
   * checked for null, so nothing is checked again here.
   */
  public FragmentUserDetailBinding(@NonNull FrameLayout rootView, @NonNull AvatarView avatarView,
      @NonNull ImageView coverImage, @NonNull ImageView backImage, @NonNull ImageView shareIcon,
      @NonNull ImageView editIcon, @NonNull LinearLayout infoLayout,
      @NonNull LinearLayout tagLayout, @NonNull FrameLayout bannerLayout,
      @NonNull LinearLayout statsLayout, @NonNull LinearLayout followLayout,
      @NonNull LinearLayout fansLayout, @NonNull LinearLayout likesLayout,
      @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView postList,
      @NonNull RecyclerView likeList, @NonNull NestedScrollView scrollContainer,
      @NonNull FrameLayout placeholderLayout, @NonNull FrameLayout loadingLayout,
      @NonNull FrameLayout errorLayout, @NonNull DefaultEmptyStateView emptyStateView,
      @NonNull TextView nameText, @NonNull TextView idText, @NonNull TextView bioText,
      @NonNull TextView ageText, @NonNull TextView genderText, @NonNull TextView locationText,
      @NonNull TextView followCountText, @NonNull TextView fansCountText,
      @NonNull TextView likeCountText, @NonNull TextView postCountText,
      @NonNull TextView visitCountText, @NonNull TextView scoreText, @NonNull View dividerA,
      @NonNull View dividerB, @NonNull View dividerC) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.coverImage = coverImage;
    this.backImage = backImage;
    this.shareIcon = shareIcon;
    this.editIcon = editIcon;
    this.infoLayout = infoLayout;
    this.tagLayout = tagLayout;
    this.bannerLayout = bannerLayout;
    this.statsLayout = statsLayout;
    this.followLayout = followLayout;
    this.fansLayout = fansLayout;
    this.likesLayout = likesLayout;
    this.refreshLayout = refreshLayout;
    this.postList = postList;
    this.likeList = likeList;
    this.scrollContainer = scrollContainer;
    this.placeholderLayout = placeholderLayout;
    this.loadingLayout = loadingLayout;
    this.errorLayout = errorLayout;
    this.emptyStateView = emptyStateView;
    this.nameText = nameText;
    this.idText = idText;
    this.bioText = bioText;
    this.ageText = ageText;
    this.genderText = genderText;
    this.locationText = locationText;
    this.followCountText = followCountText;
    this.fansCountText = fansCountText;
    this.likeCountText = likeCountText;
    this.postCountText = postCountText;
    this.visitCountText = visitCountText;
    this.scoreText = scoreText;
    this.dividerA = dividerA;
    this.dividerB = dividerB;
    this.dividerC = dividerC;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, so callers get the concrete root without a
   * cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams and
   * the view is left detached; the caller must add it to a hierarchy.
   */
  @NonNull
  public static FragmentUserDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed while attaching is turned off. This lets the inflater build
    // LayoutParams that suit parent from the root's attributes, and the return value is the
    // inflated view rather than the parent. Attaching is then done by hand below.
    View root = inflater.inflate(LayoutIds2.g2, parent, false);
    // Passing attachToParent as true with a null parent throws NullPointerException at addView, so
    // a parent is required whenever attaching is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so if bind throws, the root has already been added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentUserDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup writes its id into id before searching. For example, if the avatar and cover
    // views are found but the back image is not, id still holds ResourceIds.E4 when control
    // reaches the throw.
    missingId: {
      id = ResourceIds.J3;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when nothing matches. The result is cast to the local variable's type, so a view with this
      // id but the wrong class fails with ClassCastException rather than the missing-view message.
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ResourceIds.K3;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ResourceIds.E4;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = ResourceIds.Z5;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = ResourceIds.a6;
      ImageView editIcon = ViewBindings.findChildViewById(rootView, id);
      if (editIcon == null) {
        break missingId;
      }

      // Lookup order decides which id is reported when several views are missing. Only the first
      // null leaves the block, so later missing views are never named in the same exception.
      id = ResourceIds.l8;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = ResourceIds.L9;
      LinearLayout tagLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagLayout == null) {
        break missingId;
      }

      id = ResourceIds.ub;
      FrameLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = ResourceIds.Kb;
      LinearLayout statsLayout = ViewBindings.findChildViewById(rootView, id);
      if (statsLayout == null) {
        break missingId;
      }

      id = ResourceIds.Jc;
      LinearLayout followLayout = ViewBindings.findChildViewById(rootView, id);
      if (followLayout == null) {
        break missingId;
      }

      id = ResourceIds.Kc;
      LinearLayout fansLayout = ViewBindings.findChildViewById(rootView, id);
      if (fansLayout == null) {
        break missingId;
      }

      id = ResourceIds.Nc;
      LinearLayout likesLayout = ViewBindings.findChildViewById(rootView, id);
      if (likesLayout == null) {
        break missingId;
      }

      id = ResourceIds.Jg;
      EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.Vh;
      RecyclerView postList = ViewBindings.findChildViewById(rootView, id);
      if (postList == null) {
        break missingId;
      }

      id = ResourceIds.ii;
      RecyclerView likeList = ViewBindings.findChildViewById(rootView, id);
      if (likeList == null) {
        break missingId;
      }

      id = ResourceIds.Ci;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = ResourceIds.Nj;
      FrameLayout placeholderLayout = ViewBindings.findChildViewById(rootView, id);
      if (placeholderLayout == null) {
        break missingId;
      }

      id = ResourceIds.Pj;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = ResourceIds.Qj;
      FrameLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = ResourceIds.Ym;
      DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateView == null) {
        break missingId;
      }

      id = ResourceIds.mn;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.wn;
      TextView idText = ViewBindings.findChildViewById(rootView, id);
      if (idText == null) {
        break missingId;
      }

      id = ResourceIds.xn;
      TextView bioText = ViewBindings.findChildViewById(rootView, id);
      if (bioText == null) {
        break missingId;
      }

      id = ResourceIds.Qn;
      TextView ageText = ViewBindings.findChildViewById(rootView, id);
      if (ageText == null) {
        break missingId;
      }

      id = ResourceIds.mo;
      TextView genderText = ViewBindings.findChildViewById(rootView, id);
      if (genderText == null) {
        break missingId;
      }

      id = ResourceIds.po;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = ResourceIds.qo;
      TextView followCountText = ViewBindings.findChildViewById(rootView, id);
      if (followCountText == null) {
        break missingId;
      }

      id = ResourceIds.Dp;
      TextView fansCountText = ViewBindings.findChildViewById(rootView, id);
      if (fansCountText == null) {
        break missingId;
      }

      id = ResourceIds.dt;
      TextView likeCountText = ViewBindings.findChildViewById(rootView, id);
      if (likeCountText == null) {
        break missingId;
      }

      id = ResourceIds.ft;
      TextView postCountText = ViewBindings.findChildViewById(rootView, id);
      if (postCountText == null) {
        break missingId;
      }

      id = ResourceIds.gt;
      TextView visitCountText = ViewBindings.findChildViewById(rootView, id);
      if (visitCountText == null) {
        break missingId;
      }

      id = ResourceIds.Qt;
      TextView scoreText = ViewBindings.findChildViewById(rootView, id);
      if (scoreText == null) {
        break missingId;
      }

      id = ResourceIds.qw;
      View dividerA = ViewBindings.findChildViewById(rootView, id);
      if (dividerA == null) {
        break missingId;
      }

      id = ResourceIds.sw;
      View dividerB = ViewBindings.findChildViewById(rootView, id);
      if (dividerB == null) {
        break missingId;
      }

      id = ResourceIds.tw;
      View dividerC = ViewBindings.findChildViewById(rootView, id);
      if (dividerC == null) {
        break missingId;
      }

      // Reached only when all 35 lookups succeeded. The cast of rootView to FrameLayout throws
      // ClassCastException if the bound view is of another type, and that failure comes after all
      // the searches.
      return new FragmentUserDetailBinding((FrameLayout) rootView, avatarView, coverImage,
          backImage, shareIcon, editIcon, infoLayout, tagLayout, bannerLayout, statsLayout,
          followLayout, fansLayout, likesLayout, refreshLayout, postList, likeList, scrollContainer,
          placeholderLayout, loadingLayout, errorLayout, emptyStateView, nameText, idText, bioText,
          ageText, genderText, locationText, followCountText, fansCountText, likeCountText,
          postCountText, visitCountText, scoreText, dividerA, dividerB, dividerC);
    }
    // getResourceName turns the int id into its full name in package:type/entry form, so the
    // message is readable. If the id is not in the resources, it throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
