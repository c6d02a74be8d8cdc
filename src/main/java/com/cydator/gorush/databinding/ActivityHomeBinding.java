/*
 * Inflates or wraps the activity_home layout and keeps typed references to a Google Mobile Ads
 * AdView, the fl_adplaceholder FrameLayout and the show Button. Both inflate overloads lead to
 * bind, which looks each view up once and throws if any is absent. Nothing here loads an ad or
 * sets a click listener; the caller does that through the public fields.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.cydator.gorush.R;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound as it appears in the layout; it shows nothing until the caller issues a load request on
   * it.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final FrameLayout flAdplaceholder;

  @NonNull
  public final Button show;

  private ActivityHomeBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull FrameLayout flAdplaceholder, @NonNull Button show) {
    this.rootView = rootView;
    this.adView = adView;
    this.flAdplaceholder = flAdplaceholder;
    this.show = show;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its resource name can be reported.
    int id;
    // adView is checked first, then fl_adplaceholder, then show. When several are missing, only
    // the earliest in that order appears in the message.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.fl_adplaceholder;
      FrameLayout flAdplaceholder = ViewBindings.findChildViewById(rootView, id);
      if (flAdplaceholder == null) {
        break missingId;
      }

      id = R.id.show;
      Button show = ViewBindings.findChildViewById(rootView, id);
      if (show == null) {
        break missingId;
      }

      return new ActivityHomeBinding((RelativeLayout) rootView, adView, flAdplaceholder, show);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
