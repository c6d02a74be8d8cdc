/*
 * Binds the name edit bottom sheet: a MaterialCardView root with a confirm CardView and a
 * TextInputEditText for the profile name. Either inflate overload creates the root and calls bind.
 * bind finds both children by id and throws NullPointerException naming the first missing one, so
 * a returned binding has both fields set.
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

public final class NameEditBottomSheetBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final CardView confirm;

  @NonNull
  public final TextInputEditText profileName;

  private NameEditBottomSheetBinding(@NonNull MaterialCardView rootView, @NonNull CardView confirm,
      @NonNull TextInputEditText profileName) {
    this.rootView = rootView;
    this.confirm = confirm;
    this.profileName = profileName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NameEditBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NameEditBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false plus the addView below makes attaching optional. A null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.name_edit_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NameEditBottomSheetBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // id tracks the lookup in progress. If profile_name is missing after confirm resolved, id
    // still holds profile_name when the throw runs.
    missingId: {
      id = R.id.confirm;
      CardView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.profile_name;
      TextInputEditText profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      // The root must be a MaterialCardView or this cast throws ClassCastException.
      return new NameEditBottomSheetBinding((MaterialCardView) rootView, confirm, profileName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
