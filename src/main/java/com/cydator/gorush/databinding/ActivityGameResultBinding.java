/*
 * Inflates or wraps the activity_game_result layout and exposes typed references to nine children,
 * among them a RecyclerView, a CircleImageView from the circleimageview library, TextViews and
 * LinearLayouts. Both inflate overloads finish in bind, which resolves every child once in a fixed
 * order and throws on the first one absent, so a built binding never holds a null reference.
 * Nothing here fills text, images or the list; callers read or set the views directly through the
 * public fields.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydator.gorush.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityGameResultBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout goHome;

  /**
   * Only the view is bound: no adapter or layout manager is set in this class, so the caller has
   * to attach both before the list can show rows.
   */
  @NonNull
  public final RecyclerView leaderList;

  @NonNull
  public final LinearLayout mainView;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView messageWithMoney;

  @NonNull
  public final CircleImageView ownImage;

  @NonNull
  public final TextView rank;

  @NonNull
  public final LinearLayout rankLayout;

  @NonNull
  public final TextView titleSec;

  private ActivityGameResultBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout goHome,
      @NonNull RecyclerView leaderList, @NonNull LinearLayout mainView, @NonNull TextView message,
      @NonNull TextView messageWithMoney, @NonNull CircleImageView ownImage,
      @NonNull TextView rank, @NonNull LinearLayout rankLayout, @NonNull TextView titleSec) {
    this.rootView = rootView;
    this.goHome = goHome;
    this.leaderList = leaderList;
    this.mainView = mainView;
    this.message = message;
    this.messageWithMoney = messageWithMoney;
    this.ownImage = ownImage;
    this.rank = rank;
    this.rankLayout = rankLayout;
    this.titleSec = titleSec;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameResultBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root
    // element's layout attributes in the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_game_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameResultBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its resource name can be reported.
    int id;
    // The nine lookups run in declaration order, go_home first and title_sec last. id is
    // reassigned before each one, so after a break it still holds the failing id; for example, a
    // tree lacking both own_image and rank reports own_image.
    missingId: {
      id = R.id.go_home;
      LinearLayout goHome = ViewBindings.findChildViewById(rootView, id);
      if (goHome == null) {
        break missingId;
      }

      id = R.id.leader_list;
      RecyclerView leaderList = ViewBindings.findChildViewById(rootView, id);
      if (leaderList == null) {
        break missingId;
      }

      id = R.id.main_view;
      LinearLayout mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.message_with_money;
      TextView messageWithMoney = ViewBindings.findChildViewById(rootView, id);
      if (messageWithMoney == null) {
        break missingId;
      }

      id = R.id.own_image;
      CircleImageView ownImage = ViewBindings.findChildViewById(rootView, id);
      if (ownImage == null) {
        break missingId;
      }

      id = R.id.rank;
      TextView rank = ViewBindings.findChildViewById(rootView, id);
      if (rank == null) {
        break missingId;
      }

      id = R.id.rank_layout;
      LinearLayout rankLayout = ViewBindings.findChildViewById(rootView, id);
      if (rankLayout == null) {
        break missingId;
      }

      id = R.id.title_sec;
      TextView titleSec = ViewBindings.findChildViewById(rootView, id);
      if (titleSec == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null. The root cast throws
      // ClassCastException if the layout root is not a RelativeLayout.
      return new ActivityGameResultBinding((RelativeLayout) rootView, goHome, leaderList, mainView,
          message, messageWithMoney, ownImage, rank, rankLayout, titleSec);
    }
    // Only the first missing id is reported, so fixing it and retrying may reveal the next one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
