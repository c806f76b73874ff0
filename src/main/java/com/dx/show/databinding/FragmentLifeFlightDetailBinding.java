/*
 * Binds the fragment_life_flight_detail layout's views, 34 fields in all, to typed final fields.
 * The inflate overloads create the tree and pass its root to bind. bind resolves each child by id
 * in a fixed order, stops at the first one absent and throws with that id's name; otherwise it
 * passes every view to the constructor in one call. Field names do not always follow the ids:
 * ivTitleArrow comes from first_image, layoutHeader from first_constraint_layout, and the fourteen
 * TextViews from first_text through fourteenth_text in order. One field is the root itself rather
 * than a looked-up child.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentLifeFlightDetailBinding implements ViewBinding {
  @NonNull
  public final RecyclerView rvCabins;

  /**
   * rootView and secondConstraintLayout end up as the same object, both set from the view passed
   * to bind.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * ivTitleArrow and ivAirlineLogo come from first_image and second_image respectively.
   */
  @NonNull
  public final ImageView ivTitleArrow;

  @NonNull
  public final ImageView ivAirlineLogo;

  /**
   * Bound from first_linear_layout, while layoutBusinessCabin comes from second_linear_layout, so
   * the economy and business pairing rests on those ids, not on anything this class checks.
   */
  @NonNull
  public final LinearLayout layoutEconomyCabin;

  /**
   * layoutBack is one of five FrameLayouts, and the other four come from second_frame through
   * fifth_frame.
   */
  @NonNull
  public final FrameLayout layoutBack;

  @NonNull
  public final FrameLayout secondFrame;

  @NonNull
  public final FrameLayout thirdFrame;

  @NonNull
  public final LinearLayout layoutBusinessCabin;

  @NonNull
  public final FrameLayout fourthFrame;

  @NonNull
  public final LinearLayout thirdLinearLayout;

  @NonNull
  public final FrameLayout fifthFrame;

  /**
   * layoutHeader is bound to first_constraint_layout, a child, while layoutFlightContent uses
   * content_layout.
   */
  @NonNull
  public final ConstraintLayout layoutHeader;

  @NonNull
  public final LinearLayout fourthLinearLayout;

  /**
   * fifthLinearLayout is filled from right_container, which this layout must declare as a
   * LinearLayout, while the interaction bindings read the same id as a FrameLayout.
   */
  @NonNull
  public final LinearLayout fifthLinearLayout;

  @NonNull
  public final ConstraintLayout secondConstraintLayout;

  @NonNull
  public final LinearLayout sixthLinearLayout;

  @NonNull
  public final LinearLayout seventhLinearLayout;

  @NonNull
  public final ConstraintLayout layoutFlightContent;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final TextView tvDepartureTitle;

  @NonNull
  public final TextView tvArrivalTitle;

  @NonNull
  public final TextView tvTripType;

  @NonNull
  public final TextView tvFlightName;

  @NonNull
  public final TextView tvDepartureTime;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvArrivalTime;

  @NonNull
  public final TextView tvDepartureAirport;

  @NonNull
  public final TextView tvArrivalAirport;

  @NonNull
  public final TextView tvFlightInfo;

  @NonNull
  public final TextView tvEconomyCabin;

  @NonNull
  public final TextView tvBusinessCabin;

  @NonNull
  public final TextView tvCabinState;

  @NonNull
  public final TextView tvState;

  /**
   * Takes the 34 views in the same order bind passes them. With this many parameters of the same
   * type, swapping two TextView or LinearLayout arguments still compiles, so keep the order
   * matched to bind's call.
   */
  public FragmentLifeFlightDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivTitleArrow, @NonNull ImageView ivAirlineLogo,
      @NonNull LinearLayout layoutEconomyCabin, @NonNull FrameLayout layoutBack,
      @NonNull FrameLayout secondFrame, @NonNull FrameLayout thirdFrame,
      @NonNull LinearLayout layoutBusinessCabin, @NonNull FrameLayout fourthFrame,
      @NonNull LinearLayout thirdLinearLayout, @NonNull FrameLayout fifthFrame,
      @NonNull ConstraintLayout layoutHeader, @NonNull LinearLayout fourthLinearLayout,
      @NonNull LinearLayout fifthLinearLayout, @NonNull ConstraintLayout secondConstraintLayout,
      @NonNull LinearLayout sixthLinearLayout, @NonNull LinearLayout seventhLinearLayout,
      @NonNull ConstraintLayout layoutFlightContent, @NonNull ProgressBar progressLoading,
      @NonNull RecyclerView rvCabins, @NonNull TextView tvDepartureTitle, @NonNull TextView tvArrivalTitle,
      @NonNull TextView tvTripType, @NonNull TextView tvFlightName, @NonNull TextView tvDepartureTime,
      @NonNull TextView tvDuration, @NonNull TextView tvArrivalTime, @NonNull TextView tvDepartureAirport,
      @NonNull TextView tvArrivalAirport, @NonNull TextView tvFlightInfo, @NonNull TextView tvEconomyCabin,
      @NonNull TextView tvBusinessCabin, @NonNull TextView tvCabinState,
      @NonNull TextView tvState) {
    this.rootView = rootView;
    this.ivTitleArrow = ivTitleArrow;
    this.ivAirlineLogo = ivAirlineLogo;
    this.layoutEconomyCabin = layoutEconomyCabin;
    this.layoutBack = layoutBack;
    this.secondFrame = secondFrame;
    this.thirdFrame = thirdFrame;
    this.layoutBusinessCabin = layoutBusinessCabin;
    this.fourthFrame = fourthFrame;
    this.thirdLinearLayout = thirdLinearLayout;
    this.fifthFrame = fifthFrame;
    this.layoutHeader = layoutHeader;
    this.fourthLinearLayout = fourthLinearLayout;
    this.fifthLinearLayout = fifthLinearLayout;
    this.secondConstraintLayout = secondConstraintLayout;
    this.sixthLinearLayout = sixthLinearLayout;
    this.seventhLinearLayout = seventhLinearLayout;
    this.layoutFlightContent = layoutFlightContent;
    this.progressLoading = progressLoading;
    this.rvCabins = rvCabins;
    this.tvDepartureTitle = tvDepartureTitle;
    this.tvArrivalTitle = tvArrivalTitle;
    this.tvTripType = tvTripType;
    this.tvFlightName = tvFlightName;
    this.tvDepartureTime = tvDepartureTime;
    this.tvDuration = tvDuration;
    this.tvArrivalTime = tvArrivalTime;
    this.tvDepartureAirport = tvDepartureAirport;
    this.tvArrivalAirport = tvArrivalAirport;
    this.tvFlightInfo = tvFlightInfo;
    this.tvEconomyCabin = tvEconomyCabin;
    this.tvBusinessCabin = tvBusinessCabin;
    this.tvCabinState = tvCabinState;
    this.tvState = tvState;
  }

  /**
   * Returns the same object as secondConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifeFlightDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller attaches getRoot(), and the root's layout_
    // attributes are not applied at inflate time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifeFlightDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true calls addView on parent below, so parent must then be non-null, and the
    // inflate call itself never attaches.
    View root = inflater.inflate(LayoutIds2.fragment_life_flight_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifeFlightDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup. A break from this block leaves it on the first
    // missing id, so one absent view hides any later ones.
    missingId: {
      id = ResourceIds.first_image;
      ImageView ivTitleArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleArrow == null) {
        break missingId;
      }

      // A wrong view class under an id shows up as ClassCastException at the assignment, not as
      // the missing-view exception, because findChildViewById casts unchecked.
      id = ResourceIds.second_image;
      ImageView ivAirlineLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivAirlineLogo == null) {
        break missingId;
      }

      id = ResourceIds.first_linear_layout;
      LinearLayout layoutEconomyCabin = ViewBindings.findChildViewById(rootView, id);
      if (layoutEconomyCabin == null) {
        break missingId;
      }

      id = ResourceIds.left_frame;
      // layoutBack is looked up under left_frame, the id the interaction layouts use for
      // leftFrame.
      FrameLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      // second_frame to fifth_frame are interleaved with the linear layouts rather than grouped,
      // matching the constructor's parameter order.
      id = ResourceIds.second_frame;
      FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondFrame == null) {
        break missingId;
      }

      id = ResourceIds.third_frame;
      FrameLayout thirdFrame = ViewBindings.findChildViewById(rootView, id);
      if (thirdFrame == null) {
        break missingId;
      }

      id = ResourceIds.second_linear_layout;
      LinearLayout layoutBusinessCabin = ViewBindings.findChildViewById(rootView, id);
      if (layoutBusinessCabin == null) {
        break missingId;
      }

      id = ResourceIds.fourth_frame;
      FrameLayout fourthFrame = ViewBindings.findChildViewById(rootView, id);
      if (fourthFrame == null) {
        break missingId;
      }

      id = ResourceIds.third_linear_layout;
      LinearLayout thirdLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.fifth_frame;
      FrameLayout fifthFrame = ViewBindings.findChildViewById(rootView, id);
      if (fifthFrame == null) {
        break missingId;
      }

      id = ResourceIds.first_constraint_layout;
      ConstraintLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      // fourth_linear_layout and the sixth and seventh ones keep generic names, and only the first
      // two linear layouts carry cabin names.
      id = ResourceIds.fourth_linear_layout;
      LinearLayout fourthLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (fourthLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.right_container;
      LinearLayout fifthLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (fifthLinearLayout == null) {
        break missingId;
      }

      // No lookup and no null check: the root is reused directly, and the cast throws
      // ClassCastException when the layout root is not a ConstraintLayout. It needs no id
      // assignment since it cannot be missing.
      ConstraintLayout secondConstraintLayout = (ConstraintLayout) rootView;

      id = ResourceIds.sixth_linear_layout;
      LinearLayout sixthLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (sixthLinearLayout == null) {
        break missingId;
      }

      // seventh_linear_layout is the last of seven LinearLayout lookups, one of which reads
      // right_container.
      id = ResourceIds.seventh_linear_layout;
      LinearLayout seventhLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (seventhLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.content_layout;
      // layoutFlightContent is looked up under content_layout, the same id the message layout
      // binds to contentLayout.
      ConstraintLayout layoutFlightContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutFlightContent == null) {
        break missingId;
      }

      // progressLoading needs only the ProgressBar class at progress_bar, and its visibility is
      // not set here.
      id = ResourceIds.progress_bar;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = ResourceIds.list_view;
      // rvCabins is a RecyclerView despite its name. A view of another class under list_view fails
      // at this assignment.
      RecyclerView rvCabins = ViewBindings.findChildViewById(rootView, id);
      if (rvCabins == null) {
        break missingId;
      }

      // The fourteen TextViews are bound from first_text to fourteenth_text in ordinal order. A
      // text view added to the layout without extending this chain is left unbound but does not
      // fail.
      id = ResourceIds.first_text;
      TextView tvDepartureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDepartureTitle == null) {
        break missingId;
      }

      // second_text goes to tvArrivalTitle, and the pairing of each ordinal id to its meaning is
      // fixed only by this code.
      id = ResourceIds.second_text;
      TextView tvArrivalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvArrivalTitle == null) {
        break missingId;
      }

      id = ResourceIds.third_text;
      TextView tvTripType = ViewBindings.findChildViewById(rootView, id);
      if (tvTripType == null) {
        break missingId;
      }

      id = ResourceIds.fourth_text;
      TextView tvFlightName = ViewBindings.findChildViewById(rootView, id);
      if (tvFlightName == null) {
        break missingId;
      }

      id = ResourceIds.fifth_text;
      TextView tvDepartureTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDepartureTime == null) {
        break missingId;
      }

      id = ResourceIds.sixth_text;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      // fifth_text, sixth_text and seventh_text feed tvDepartureTime, tvDuration and
      // tvArrivalTime, so the three time fields sit on consecutive ids.
      id = ResourceIds.seventh_text;
      TextView tvArrivalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvArrivalTime == null) {
        break missingId;
      }

      id = ResourceIds.eighth_text;
      TextView tvDepartureAirport = ViewBindings.findChildViewById(rootView, id);
      if (tvDepartureAirport == null) {
        break missingId;
      }

      id = ResourceIds.ninth_text;
      TextView tvArrivalAirport = ViewBindings.findChildViewById(rootView, id);
      if (tvArrivalAirport == null) {
        break missingId;
      }

      id = ResourceIds.tenth_text;
      TextView tvFlightInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvFlightInfo == null) {
        break missingId;
      }

      // eleventh_text and twelfth_text feed tvEconomyCabin and tvBusinessCabin, parallel to the
      // first and second linear layouts.
      id = ResourceIds.eleventh_text;
      TextView tvEconomyCabin = ViewBindings.findChildViewById(rootView, id);
      if (tvEconomyCabin == null) {
        break missingId;
      }

      id = ResourceIds.twelfth_text;
      TextView tvBusinessCabin = ViewBindings.findChildViewById(rootView, id);
      if (tvBusinessCabin == null) {
        break missingId;
      }

      id = ResourceIds.thirteenth_text;
      TextView tvCabinState = ViewBindings.findChildViewById(rootView, id);
      if (tvCabinState == null) {
        break missingId;
      }

      // tvState is the last check, and the constructor is reached only if all lookups before it
      // succeed.
      id = ResourceIds.fourteenth_text;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // The cast repeats the one done for secondConstraintLayout, so both constructor arguments
      // are the same root object.
      return new FragmentLifeFlightDetailBinding((ConstraintLayout) rootView, ivTitleArrow, ivAirlineLogo,
          layoutEconomyCabin, layoutBack, secondFrame, thirdFrame, layoutBusinessCabin, fourthFrame,
          thirdLinearLayout, fifthFrame, layoutHeader, fourthLinearLayout,
          fifthLinearLayout, secondConstraintLayout, sixthLinearLayout, seventhLinearLayout,
          layoutFlightContent, progressLoading, rvCabins, tvDepartureTitle, tvArrivalTitle, tvTripType, tvFlightName,
          tvDepartureTime, tvDuration, tvArrivalTime, tvDepartureAirport, tvArrivalAirport, tvFlightInfo, tvEconomyCabin,
          tvBusinessCabin, tvCabinState, tvState);
    }
    // For a tree lacking, say, third_frame, every lookup up to second_frame succeeds and the
    // message carries third_frame's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is the type thrown for any missing view, so callers wanting to recover
    // must catch that, not a resource exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
