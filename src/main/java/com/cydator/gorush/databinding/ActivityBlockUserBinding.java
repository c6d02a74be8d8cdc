/*
 * Inflates or wraps the activity_block_user layout and holds typed references to its app bar, its
 * fair_play LinearLayout and its toolbar. Both inflate overloads end in bind, so every instance
 * has passed the same lookups. bind can also be called on a view tree that was inflated elsewhere.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.cydator.gorush.R;

public final class ActivityBlockUserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout fairPlay;

  @NonNull
  public final Toolbar toolbar;

  private ActivityBlockUserBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull LinearLayout fairPlay, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.fairPlay = fairPlay;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlockUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlockUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root. Attaching is done by hand below, so
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_block_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlockUserBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its resource name can be reported.
    int id;
    // Lookups run appbar, fair_play, toolbar, and id holds the last one tried. A tree lacking both
    // appbar and toolbar is therefore reported as missing appbar.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.fair_play;
      LinearLayout fairPlay = ViewBindings.findChildViewById(rootView, id);
      if (fairPlay == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException at this cast.
      return new ActivityBlockUserBinding((RelativeLayout) rootView, appbar, fairPlay, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
