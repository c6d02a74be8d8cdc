/*
 * Binds a layout whose root is a ConstraintLayout and which exposes no child views, so bind only
 * wraps the root. inflate creates the view, attaches it when asked and passes it to bind.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.cydator.gorush.R;

public final class ContentEditProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentEditProfileBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below; attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.content_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentEditProfileBinding bind(@NonNull View rootView) {
    // With no children to look up, a null root is reported here explicitly. The cast below throws
    // ClassCastException for a root that is not a ConstraintLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ContentEditProfileBinding((ConstraintLayout) rootView);
  }
}
