/*
 * Binds the claim bottom sheet layout: a MaterialCardView root with a confirm CardView, a
 * ShimmerFrameLayout, a LinearLayout, a TextInputLayout and five TextViews. Callers inflate
 * through either inflate overload or hand an existing root to bind, which looks up the nine
 * children by id in field order. A missing child stops binding with a NullPointerException naming
 * its id. Otherwise the constructor stores each view in a public final field.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.cydator.gorush.R;

public final class ClaimBottomSheetBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final CardView confirm;

  @NonNull
  public final TextView confirmTxt;

  @NonNull
  public final TextView gems;

  @NonNull
  public final ShimmerFrameLayout loading;

  @NonNull
  public final LinearLayout mainView;

  /**
   * The wrapper TextInputLayout rather than an inner edit field.
   */
  @NonNull
  public final TextInputLayout phoneNumber;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView transactionId;

  private ClaimBottomSheetBinding(@NonNull MaterialCardView rootView, @NonNull CardView confirm,
      @NonNull TextView confirmTxt, @NonNull TextView gems, @NonNull ShimmerFrameLayout loading,
      @NonNull LinearLayout mainView, @NonNull TextInputLayout phoneNumber,
      @NonNull TextView status, @NonNull TextView title, @NonNull TextView transactionId) {
    this.rootView = rootView;
    this.confirm = confirm;
    this.confirmTxt = confirmTxt;
    this.gems = gems;
    this.loading = loading;
    this.mainView = mainView;
    this.phoneNumber = phoneNumber;
    this.status = status;
    this.title = title;
    this.transactionId = transactionId;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ClaimBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the caller must place getRoot() in a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClaimBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false, so the optional addView below is the single place attachment happens. It
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.claim_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClaimBottomSheetBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Each lookup sets id before searching, so on a break id names the failed view. For example,
    // if confirm, confirm_txt and gems resolve but loading is absent, the exception reports
    // loading and the lookups from main_view onward are skipped.
    missingId: {
      id = R.id.confirm;
      CardView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.confirm_txt;
      TextView confirmTxt = ViewBindings.findChildViewById(rootView, id);
      if (confirmTxt == null) {
        break missingId;
      }

      id = R.id.gems;
      TextView gems = ViewBindings.findChildViewById(rootView, id);
      if (gems == null) {
        break missingId;
      }

      id = R.id.loading;
      ShimmerFrameLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.main_view;
      LinearLayout mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.phone_number;
      // findChildViewById returns the view cast to TextInputLayout, so a view with this id of
      // another type throws ClassCastException rather than breaking out.
      TextInputLayout phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.transaction_id;
      TextView transactionId = ViewBindings.findChildViewById(rootView, id);
      if (transactionId == null) {
        break missingId;
      }

      // The cast requires a MaterialCardView root; another root type throws ClassCastException.
      return new ClaimBottomSheetBinding((MaterialCardView) rootView, confirm, confirmTxt, gems,
          loading, mainView, phoneNumber, status, title, transactionId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
