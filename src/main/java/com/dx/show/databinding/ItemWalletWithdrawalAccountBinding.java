/*
 * Binds the item_wallet_withdrawal_account layout: a LinearLayout root holding a CheckBox, an
 * ImageView and title and subtitle TextViews. inflate produces the root detached, optionally adds
 * it to the given parent, and delegates to bind. bind resolves the four children by id in a fixed
 * order and throws NullPointerException naming the first id it cannot find.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemWalletWithdrawalAccountBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  public ItemWalletWithdrawalAccountBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkBox, @NonNull ImageView icon, @NonNull TextView title,
      @NonNull TextView subtitle) {
    this.root = rootView;
    this.checkBox = checkBox;
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemWalletWithdrawalAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWalletWithdrawalAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root so bind can cast it.
    // parent is only used for layout params unless attachToParent is true, in which case it must
    // not be null.
    View root = inflater.inflate(LayoutIds2.item_wallet_withdrawal_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWalletWithdrawalAccountBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Lookup order is check box, icon, title, subtitle. Since id is assigned before each search, a
    // missing icon, for instance, leaves id at withdrawal_account_icon and the later lookups are
    // skipped.
    missingId: {
      id = ResourceIds.withdrawal_account_check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ResourceIds.withdrawal_account_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.withdrawal_account_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ResourceIds.withdrawal_account_subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      return new ItemWalletWithdrawalAccountBinding((LinearLayout) rootView, checkBox, icon, title,
          subtitle);
    }
    // The message is built from the resource name of id, so it reads as the layout's id name
    // rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
