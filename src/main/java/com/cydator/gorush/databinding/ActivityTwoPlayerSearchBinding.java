/*
 * Binds the two-player search layout: a RelativeLayout root with a CircleImageView and TextView
 * pair for each of the first and second user, a game ImageView and a status TextView. inflate
 * creates the view tree and hands its root to bind. bind resolves each child by id in a fixed
 * order and builds the binding only when all six are present. A missing child ends binding with a
 * NullPointerException that names it, so callers never get a partly filled instance.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydator.gorush.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityTwoPlayerSearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView firstUserImage;

  @NonNull
  public final TextView firstUserName;

  @NonNull
  public final ImageView gameImage;

  @NonNull
  public final TextView searchStatus;

  @NonNull
  public final CircleImageView secondUserImage;

  @NonNull
  public final TextView secondUserName;

  private ActivityTwoPlayerSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull CircleImageView firstUserImage, @NonNull TextView firstUserName,
      @NonNull ImageView gameImage, @NonNull TextView searchStatus,
      @NonNull CircleImageView secondUserImage, @NonNull TextView secondUserName) {
    this.rootView = rootView;
    this.firstUserImage = firstUserImage;
    this.firstUserName = firstUserName;
    this.gameImage = gameImage;
    this.searchStatus = searchStatus;
    this.secondUserImage = secondUserImage;
    this.secondUserName = secondUserName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTwoPlayerSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root gets no parent-supplied layout
    // params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTwoPlayerSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here keeps the inflater from attaching. The addView below does it when asked, which
    // needs a non-null parent or it throws.
    View root = inflater.inflate(R.layout.activity_two_player_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTwoPlayerSearchBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Lookups run in declaration order, and the first null breaks out with id left at that lookup.
    // For example, a layout lacking both game_image and search_status reports game_image, since
    // search_status is never reached.
    missingId: {
      id = R.id.first_user_image;
      CircleImageView firstUserImage = ViewBindings.findChildViewById(rootView, id);
      if (firstUserImage == null) {
        break missingId;
      }

      id = R.id.first_user_name;
      TextView firstUserName = ViewBindings.findChildViewById(rootView, id);
      if (firstUserName == null) {
        break missingId;
      }

      id = R.id.game_image;
      ImageView gameImage = ViewBindings.findChildViewById(rootView, id);
      if (gameImage == null) {
        break missingId;
      }

      id = R.id.search_status;
      TextView searchStatus = ViewBindings.findChildViewById(rootView, id);
      if (searchStatus == null) {
        break missingId;
      }

      id = R.id.second_user_image;
      CircleImageView secondUserImage = ViewBindings.findChildViewById(rootView, id);
      if (secondUserImage == null) {
        break missingId;
      }

      id = R.id.second_user_name;
      TextView secondUserName = ViewBindings.findChildViewById(rootView, id);
      if (secondUserName == null) {
        break missingId;
      }

      return new ActivityTwoPlayerSearchBinding((RelativeLayout) rootView, firstUserImage,
          firstUserName, gameImage, searchStatus, secondUserImage, secondUserName);
    }
    // getResourceName gives the package:type/entry form of the id, so the message names the exact
    // view the layout lacked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
