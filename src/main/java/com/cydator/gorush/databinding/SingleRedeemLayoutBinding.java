/*
 * Wraps the views of the single_redeem_layout layout so callers reach each child through a typed
 * field instead of separate lookups. Either inflate overload builds the view tree and hands its
 * root to bind, which finds every required child by id and only then calls the private
 * constructor. bind can also be called on a tree that is already inflated. If a required child is
 * absent, no binding is made and a NullPointerException naming the missing id is thrown.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydator.gorush.R;

public final class SingleRedeemLayoutBinding implements ViewBinding {
  /**
   * Holds the same view that getRoot returns; every public field is a child found beneath it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView claim;

  @NonNull
  public final ImageView claimLock;

  @NonNull
  public final LinearLayout claimSection;

  @NonNull
  public final TextView claimTxt;

  @NonNull
  public final TextView gems;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  private SingleRedeemLayoutBinding(@NonNull CardView rootView, @NonNull CardView claim,
      @NonNull ImageView claimLock, @NonNull LinearLayout claimSection,
      @NonNull TextView claimTxt, @NonNull TextView gems, @NonNull ImageView image,
      @NonNull TextView time, @NonNull TextView title) {
    this.rootView = rootView;
    this.claim = claim;
    this.claimLock = claimLock;
    this.claimSection = claimSection;
    this.claimTxt = claimTxt;
    this.gems = gems;
    this.image = image;
    this.time = time;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleRedeemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters from the XML are not applied and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleRedeemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated unattached and attached by hand below, so passing attachToParent
    // as true needs a non-null parent.
    View root = inflater.inflate(R.layout.single_redeem_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleRedeemLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the id before its lookup, so when a break leaves the block, id holds the
    // first child that was not found; no lookups run after that first miss.
    missingId: {
      id = R.id.claim;
      CardView claim = ViewBindings.findChildViewById(rootView, id);
      if (claim == null) {
        break missingId;
      }

      id = R.id.claim_lock;
      ImageView claimLock = ViewBindings.findChildViewById(rootView, id);
      if (claimLock == null) {
        break missingId;
      }

      id = R.id.claim_section;
      LinearLayout claimSection = ViewBindings.findChildViewById(rootView, id);
      if (claimSection == null) {
        break missingId;
      }

      id = R.id.claim_txt;
      TextView claimTxt = ViewBindings.findChildViewById(rootView, id);
      if (claimTxt == null) {
        break missingId;
      }

      id = R.id.gems;
      TextView gems = ViewBindings.findChildViewById(rootView, id);
      if (gems == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all eight children were found; the root is cast to CardView, so calling
      // bind on a root of any other type fails with a ClassCastException.
      return new SingleRedeemLayoutBinding((CardView) rootView, claim, claimLock, claimSection,
          claimTxt, gems, image, time, title);
    }
    // getResourceName turns the numeric id into its resource name, so a missing claim_txt gives a
    // message ending in that entry's name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
