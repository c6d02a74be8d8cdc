/*
 * Gives typed access to the two child views of the xp_progress layout, a background view and a
 * progress view under a RelativeLayout root. The inflate overloads create the tree and pass its
 * root to bind, which looks up both children by id and throws a NullPointerException naming the
 * first one missing.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydator.gorush.R;

public final class XpProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final View progressView;

  private XpProgressBinding(@NonNull RelativeLayout rootView, @NonNull View backgroundView,
      @NonNull View progressView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.progressView = progressView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XpProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XpProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand afterwards, so with attachToParent true the parent
    // must not be null.
    View root = inflater.inflate(R.layout.xp_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XpProgressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is updated before each lookup, so after a break it identifies the missing view;
    // backgroundView is checked first, then progressView.
    missingId: {
      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.progressView;
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so bind expects the layout's top-level view and fails
      // with a ClassCastException on any other type.
      return new XpProgressBinding((RelativeLayout) rootView, backgroundView, progressView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
