/*
 * Inflates or wraps the activity_fair_play layout and holds typed references to four children: the
 * aaa RelativeLayout, the app bar, the shield ImageView and the toolbar. Each inflate overload
 * routes through bind, so a binding exists only once all four lookups have succeeded. bind also
 * accepts a tree inflated elsewhere, as long as its root is a RelativeLayout.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.cydator.gorush.R;

public final class ActivityFairPlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout aaa;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageView shield;

  @NonNull
  public final Toolbar toolbar;

  private ActivityFairPlayBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout aaa,
      @NonNull AppBarLayout appbar, @NonNull ImageView shield, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.aaa = aaa;
    this.appbar = appbar;
    this.shield = shield;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFairPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFairPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The one-argument overload reaches this with a null parent, in which case the inflater has no
    // container to build layout params from, so the root element's layout attributes are not
    // applied.
    View root = inflater.inflate(R.layout.activity_fair_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFairPlayBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its resource name can be reported.
    int id;
    // Checks run aaa, appbar, shield, toolbar, and the first null stops the search while id still
    // names it. A tree lacking both shield and toolbar is therefore reported as missing shield.
    missingId: {
      id = R.id.aaa;
      RelativeLayout aaa = ViewBindings.findChildViewById(rootView, id);
      if (aaa == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.shield;
      ImageView shield = ViewBindings.findChildViewById(rootView, id);
      if (shield == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityFairPlayBinding((RelativeLayout) rootView, aaa, appbar, shield, toolbar);
    }
    // getResourceName gives the package:type/entry form, for example package:id/shield, and throws
    // Resources.NotFoundException if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
