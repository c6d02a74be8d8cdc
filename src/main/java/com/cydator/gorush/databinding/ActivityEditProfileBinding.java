/*
 * Inflates or wraps the activity_edit_profile layout, whose only bound view is its RelativeLayout
 * root, returned by getRoot. Both inflate overloads lead to bind, which wraps the root without
 * looking up any child views.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cydator.gorush.R;

public final class ActivityEditProfileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ActivityEditProfileBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here and attaching happens on the next lines, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditProfileBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityEditProfileBinding((RelativeLayout) rootView);
  }
}
