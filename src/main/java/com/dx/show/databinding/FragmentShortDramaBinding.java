/*
 * Binds the short drama layout, whose root is a HomePagerGestureLayout, to fifteen typed fields.
 * These are the root itself plus fourteen child views, among them a search input, four icons,
 * three containers, a tab strip and a ViewPager2. Inflating leads into bind. bind casts the root
 * first, then checks each child lookup in order and throws with the resource name of the first id
 * that is not found. Several fields are read from ids whose names differ from the field names, so
 * error messages use the id names.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dx.show.ui.widgets.HomePagerGestureLayout;

public final class FragmentShortDramaBinding implements ViewBinding {
  /**
   * getRoot returns this as a HomePagerGestureLayout, so callers can use the gesture layout's own
   * methods without a cast.
   */
  @NonNull
  public final HomePagerGestureLayout rootView;

  /**
   * This holds the same object as rootView, because bind fills both from the one root view.
   */
  @NonNull
  public final HomePagerGestureLayout gestureLayout;

  @NonNull
  public final ImageView fourthIcon;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ConstraintLayout firstContainer;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final ConstraintLayout secondContainer;

  @NonNull
  public final AppCompatEditText searchInput;

  @NonNull
  public final LinearLayout tabLayout;

  @NonNull
  public final HorizontalScrollView tabScrollView;

  @NonNull
  public final ConstraintLayout thirdContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout topFrame;

  /**
   * Parameters follow bind's lookup order, with gestureLayout right after the root. Any new view
   * must be added here, in the field list and in bind, in matching positions.
   */
  public FragmentShortDramaBinding(@NonNull HomePagerGestureLayout rootView,
      @NonNull HomePagerGestureLayout gestureLayout, @NonNull AppCompatEditText searchInput,
      @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon,
      @NonNull ImageView fourthIcon, @NonNull ConstraintLayout firstContainer,
      @NonNull FrameLayout topFrame, @NonNull ConstraintLayout secondContainer,
      @NonNull ConstraintLayout thirdContainer, @NonNull LinearLayout tabLayout,
      @NonNull HorizontalScrollView tabScrollView, @NonNull TextView titleText,
      @NonNull View divider, @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.gestureLayout = gestureLayout;
    this.fourthIcon = fourthIcon;
    this.firstIcon = firstIcon;
    this.firstContainer = firstContainer;
    this.divider = divider;
    this.thirdIcon = thirdIcon;
    this.pager = pager;
    this.secondIcon = secondIcon;
    this.secondContainer = secondContainer;
    this.searchInput = searchInput;
    this.tabLayout = tabLayout;
    this.tabScrollView = tabScrollView;
    this.thirdContainer = thirdContainer;
    this.titleText = titleText;
    this.topFrame = topFrame;
  }

  @Override
  @NonNull
  public HomePagerGestureLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShortDramaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root carries no container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShortDramaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives the inflater a source for layout parameters. It must be non-null when
    // attachToParent is true, since addView is called on it.
    View root = inflater.inflate(LayoutIds2.fragmentShortDrama, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShortDramaBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // This cast runs before any lookup. A root that is not a HomePagerGestureLayout throws a
      // ClassCastException at once, never reaching the missing-view message.
      HomePagerGestureLayout gestureLayout = (HomePagerGestureLayout) rootView;

      // From here, each null lookup breaks out with id naming the missing view. If searchInput and
      // pager were both missing, searchInput would be reported, because it is checked first.
      id = ResourceIds.searchInput;
      AppCompatEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ResourceIds.firstIcon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      // secondIcon is found under the rightIcon id, so a missing second icon is reported as
      // rightIcon.
      id = ResourceIds.rightIcon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = ResourceIds.thirdIcon;
      ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = ResourceIds.fourthIcon;
      ImageView fourthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fourthIcon == null) {
        break missingId;
      }

      id = ResourceIds.firstContainer;
      ConstraintLayout firstContainer = ViewBindings.findChildViewById(rootView, id);
      if (firstContainer == null) {
        break missingId;
      }

      // topFrame is looked up under the motionLayout id and typed as FrameLayout. The message for
      // a missing view here names motionLayout.
      id = ResourceIds.motionLayout;
      FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
      if (topFrame == null) {
        break missingId;
      }

      id = ResourceIds.secondContainer;
      ConstraintLayout secondContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondContainer == null) {
        break missingId;
      }

      id = ResourceIds.thirdContainer;
      ConstraintLayout thirdContainer = ViewBindings.findChildViewById(rootView, id);
      if (thirdContainer == null) {
        break missingId;
      }

      id = ResourceIds.tabLayout;
      LinearLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = ResourceIds.tabScrollView;
      HorizontalScrollView tabScrollView = ViewBindings.findChildViewById(rootView, id);
      if (tabScrollView == null) {
        break missingId;
      }

      // titleText comes from the headerTitle id, and that is the name reported if it is absent.
      id = ResourceIds.headerTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      // divider is typed as a plain View, so any view class found under this id is accepted.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // Both rootView and gestureLayout receive the same root object, which was already cast once
      // before the lookups began.
      return new FragmentShortDramaBinding((HomePagerGestureLayout) rootView, gestureLayout,
          searchInput, firstIcon, secondIcon, thirdIcon, fourthIcon, firstContainer, topFrame,
          secondContainer, thirdContainer, tabLayout, tabScrollView, titleText, divider, pager);
    }
    // getResourceName converts the id left by the failed lookup into its full resource name for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
