/*
 * Binds the buy game popup layout: a CardView root holding two ShimmerFrameLayouts, two CardView
 * actions, a cancel ImageView, a LinearLayout and four TextViews. The inflate overloads inflate
 * the layout and pass the root to bind. bind checks all ten children by id, in field order, before
 * constructing the binding. The first id that resolves to null aborts with a NullPointerException
 * naming it, so every public field of a returned binding is non-null.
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cydator.gorush.R;

public final class BuyGamePopupBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind requires the inflated root itself to be a
   * CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ShimmerFrameLayout adLoader;

  @NonNull
  public final CardView buyLife;

  @NonNull
  public final ImageView cancel;

  @NonNull
  public final TextView lifeMaxPopup;

  @NonNull
  public final ShimmerFrameLayout loading;

  @NonNull
  public final LinearLayout mainPopupView;

  @NonNull
  public final TextView mslLife;

  @NonNull
  public final TextView mslToken;

  @NonNull
  public final TextView oneLifeTxt;

  @NonNull
  public final CardView viewReward;

  private BuyGamePopupBinding(@NonNull CardView rootView, @NonNull ShimmerFrameLayout adLoader,
      @NonNull CardView buyLife, @NonNull ImageView cancel, @NonNull TextView lifeMaxPopup,
      @NonNull ShimmerFrameLayout loading, @NonNull LinearLayout mainPopupView,
      @NonNull TextView mslLife, @NonNull TextView mslToken, @NonNull TextView oneLifeTxt,
      @NonNull CardView viewReward) {
    this.rootView = rootView;
    this.adLoader = adLoader;
    this.buyLife = buyLife;
    this.cancel = cancel;
    this.lifeMaxPopup = lifeMaxPopup;
    this.loading = loading;
    this.mainPopupView = mainPopupView;
    this.mslLife = mslLife;
    this.mslToken = mslToken;
    this.oneLifeTxt = oneLifeTxt;
    this.viewReward = viewReward;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BuyGamePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, leaving the caller to add getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuyGamePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView separately means the same bind path
    // runs whether or not the view is attached. A null parent with attachToParent true throws at
    // addView.
    View root = inflater.inflate(R.layout.buy_game_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuyGamePopupBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Every failed check jumps past the constructor to the throw, with id still set to the view
    // that failed. For example, if ad_loader and buy_life resolve but cancel does not, the
    // exception names cancel and no later ids are checked.
    missingId: {
      id = R.id.ad_loader;
      ShimmerFrameLayout adLoader = ViewBindings.findChildViewById(rootView, id);
      if (adLoader == null) {
        break missingId;
      }

      id = R.id.buy_life;
      CardView buyLife = ViewBindings.findChildViewById(rootView, id);
      if (buyLife == null) {
        break missingId;
      }

      id = R.id.cancel;
      ImageView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.life_max_popup;
      TextView lifeMaxPopup = ViewBindings.findChildViewById(rootView, id);
      if (lifeMaxPopup == null) {
        break missingId;
      }

      id = R.id.loading;
      ShimmerFrameLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.main_popup_view;
      LinearLayout mainPopupView = ViewBindings.findChildViewById(rootView, id);
      if (mainPopupView == null) {
        break missingId;
      }

      id = R.id.msl_life;
      TextView mslLife = ViewBindings.findChildViewById(rootView, id);
      if (mslLife == null) {
        break missingId;
      }

      id = R.id.msl_token;
      TextView mslToken = ViewBindings.findChildViewById(rootView, id);
      if (mslToken == null) {
        break missingId;
      }

      id = R.id.one_life_txt;
      TextView oneLifeTxt = ViewBindings.findChildViewById(rootView, id);
      if (oneLifeTxt == null) {
        break missingId;
      }

      id = R.id.view_reward;
      CardView viewReward = ViewBindings.findChildViewById(rootView, id);
      if (viewReward == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. The cast throws ClassCastException if the
      // layout root is not a CardView.
      return new BuyGamePopupBinding((CardView) rootView, adLoader, buyLife, cancel, lifeMaxPopup,
          loading, mainPopupView, mslLife, mslToken, oneLifeTxt, viewReward);
    }
    // id is definitely assigned here because every break comes after an assignment, so the message
    // names the failing resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
