/*
 * Inflates or wraps the activity_image_check layout, whose ConstraintLayout root is the only view
 * it holds and the one getRoot returns. Both inflate overloads end in bind, which looks up no
 * children.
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

public final class ActivityImageCheckBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityImageCheckBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_image_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageCheckBinding bind(@NonNull View rootView) {
    // The explicit check turns a null argument into a NullPointerException with the message
    // rootView. A root that is not a ConstraintLayout fails at the cast below with
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityImageCheckBinding((ConstraintLayout) rootView);
  }
}
