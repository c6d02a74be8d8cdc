/*
 * Binds the ludo exit popup: a CardView root with two CardView children under the ids no and yes.
 * inflate creates the layout and passes its root to bind. bind resolves no, then yes, and throws
 * NullPointerException naming whichever is missing first.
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

import com.cydator.gorush.R;

public final class LudoExitPopupBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView no;

  @NonNull
  public final CardView yes;

  private LudoExitPopupBinding(@NonNull CardView rootView, @NonNull CardView no,
      @NonNull CardView yes) {
    this.rootView = rootView;
    this.no = no;
    this.yes = yes;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LudoExitPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root carries no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LudoExitPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ludo_exit_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LudoExitPopupBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // If no is absent, the exception names it even when yes is also absent, because the break
    // skips the second lookup.
    missingId: {
      id = R.id.no;
      CardView no = ViewBindings.findChildViewById(rootView, id);
      if (no == null) {
        break missingId;
      }

      id = R.id.yes;
      CardView yes = ViewBindings.findChildViewById(rootView, id);
      if (yes == null) {
        break missingId;
      }

      // The root cast requires a CardView; the two children are separate CardViews inside it.
      return new LudoExitPopupBinding((CardView) rootView, no, yes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
