/*
 * Binds the delete account bottom sheet: a MaterialCardView root with a confirm CardView and a
 * TextInputEditText. The inflate overloads produce the root and call bind, which finds both
 * children by id and throws NullPointerException naming the first missing one.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.cydator.gorush.R;

public final class DeleteAccountBottomSheetBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final CardView confirm;

  /**
   * Unlike phoneNumber in the claim sheet binding, this is the edit field itself rather than a
   * TextInputLayout wrapper.
   */
  @NonNull
  public final TextInputEditText phoneNumber;

  private DeleteAccountBottomSheetBinding(@NonNull MaterialCardView rootView,
      @NonNull CardView confirm, @NonNull TextInputEditText phoneNumber) {
    this.rootView = rootView;
    this.confirm = confirm;
    this.phoneNumber = phoneNumber;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteAccountBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteAccountBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach here. Attaching is done by addView below, which throws if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.delete_account_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteAccountBottomSheetBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // confirm is checked first, so a layout missing both views reports confirm. phone_number is
    // reported only when confirm resolves.
    missingId: {
      id = R.id.confirm;
      CardView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.phone_number;
      TextInputEditText phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      // Requires a MaterialCardView root; other types throw ClassCastException.
      return new DeleteAccountBottomSheetBinding((MaterialCardView) rootView, confirm, phoneNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
