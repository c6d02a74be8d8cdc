/*
 * Inflates or wraps the activity_facebook_ad layout and keeps typed references to its
 * banner_container LinearLayout and its check Button. Both inflate overloads end in bind, which
 * finds each child once and fails fast if one is absent. As a result the public fields are never
 * null on a built instance.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydator.gorush.R;

public final class ActivityFacebookAdBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bannerContainer;

  @NonNull
  public final Button check;

  private ActivityFacebookAdBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bannerContainer, @NonNull Button check) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.check = check;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFacebookAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFacebookAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root get layout params from it.
    // attachToParent true needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_facebook_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFacebookAdBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its resource name can be reported.
    int id;
    // banner_container is checked before check. When both are missing, the exception names
    // banner_container, in the form package:id/banner_container.
    missingId: {
      id = R.id.banner_container;
      LinearLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.check;
      Button check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      // The root is cast, not checked, so a root other than a RelativeLayout throws
      // ClassCastException here.
      return new ActivityFacebookAdBinding((RelativeLayout) rootView, bannerContainer, check);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
