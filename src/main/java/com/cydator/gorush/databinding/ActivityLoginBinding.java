/*
 * Inflates or wraps the activity_login layout and holds typed references to its eighteen named
 * children. These include three TextInputLayouts (phone_number, password, otp_edit) and their
 * LinearLayout sections, several CardViews and TextViews, a MaterialCheckBox and an ImageView.
 * Both inflate overloads finish in bind, which resolves every child once in a fixed order and
 * throws on the first absent one, so all eighteen public fields are non-null on a built binding.
 * The binding only holds the views; showing or hiding sections, reading input and handling clicks
 * are left to the caller.
 */
package com.cydator.gorush.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;
import com.cydator.gorush.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView changeNumber;

  @NonNull
  public final TextView changeOp;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final CardView getOtp;

  @NonNull
  public final TextView loginNumberPass;

  @NonNull
  public final TextView loginNumberTxt;

  @NonNull
  public final ImageView opImage;

  @NonNull
  public final CardView opSection;

  /**
   * A TextInputLayout, not the text field itself. The typed text is reached through its
   * getEditText(), which returns null if the layout holds no EditText; phoneNumber works the same
   * way.
   */
  @NonNull
  public final TextInputLayout otpEdit;

  @NonNull
  public final LinearLayout otpSection;

  /**
   * Also a TextInputLayout wrapper, so its value is read through getEditText() rather than from
   * this reference directly.
   */
  @NonNull
  public final TextInputLayout password;

  @NonNull
  public final CardView passwordLogin;

  @NonNull
  public final LinearLayout passwordSection;

  @NonNull
  public final TextInputLayout phoneNumber;

  @NonNull
  public final LinearLayout phoneNumberSection;

  @NonNull
  public final TextView txtType;

  @NonNull
  public final CardView verifyOtp;

  /**
   * Private: instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ActivityLoginBinding(@NonNull RelativeLayout rootView, @NonNull TextView changeNumber,
      @NonNull TextView changeOp, @NonNull MaterialCheckBox checkbox,
      @NonNull TextView forgotPassword, @NonNull CardView getOtp,
      @NonNull TextView loginNumberPass, @NonNull TextView loginNumberTxt,
      @NonNull ImageView opImage, @NonNull CardView opSection, @NonNull TextInputLayout otpEdit,
      @NonNull LinearLayout otpSection, @NonNull TextInputLayout password,
      @NonNull CardView passwordLogin, @NonNull LinearLayout passwordSection,
      @NonNull TextInputLayout phoneNumber, @NonNull LinearLayout phoneNumberSection,
      @NonNull TextView txtType, @NonNull CardView verifyOtp) {
    this.rootView = rootView;
    this.changeNumber = changeNumber;
    this.changeOp = changeOp;
    this.checkbox = checkbox;
    this.forgotPassword = forgotPassword;
    this.getOtp = getOtp;
    this.loginNumberPass = loginNumberPass;
    this.loginNumberTxt = loginNumberTxt;
    this.opImage = opImage;
    this.opSection = opSection;
    this.otpEdit = otpEdit;
    this.otpSection = otpSection;
    this.password = password;
    this.passwordLogin = passwordLogin;
    this.passwordSection = passwordSection;
    this.phoneNumber = phoneNumber;
    this.phoneNumberSection = phoneNumberSection;
    this.txtType = txtType;
    this.verifyOtp = verifyOtp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the bound root typed as RelativeLayout, narrowing the View return type declared by
    // ViewBinding.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the returned root is detached and its XML layout params are not
    // applied. It can be handed to setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params and is never attached to here unless
    // attachToParent is true. In that case a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its resource name can be reported.
    int id;
    // The eighteen lookups follow the constructor's argument order, change_number first and
    // verify_otp last, and id is updated before each so that after a break it names the view that
    // failed. For example, a layout lacking both otp_edit and password is reported as missing
    // otp_edit, since otp_edit is checked first.
    missingId: {
      id = R.id.change_number;
      TextView changeNumber = ViewBindings.findChildViewById(rootView, id);
      if (changeNumber == null) {
        break missingId;
      }

      id = R.id.change_op;
      TextView changeOp = ViewBindings.findChildViewById(rootView, id);
      if (changeOp == null) {
        break missingId;
      }

      id = R.id.checkbox;
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.forgot_password;
      TextView forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.get_otp;
      CardView getOtp = ViewBindings.findChildViewById(rootView, id);
      if (getOtp == null) {
        break missingId;
      }

      id = R.id.login_number_pass;
      TextView loginNumberPass = ViewBindings.findChildViewById(rootView, id);
      if (loginNumberPass == null) {
        break missingId;
      }

      id = R.id.login_number_txt;
      TextView loginNumberTxt = ViewBindings.findChildViewById(rootView, id);
      if (loginNumberTxt == null) {
        break missingId;
      }

      id = R.id.op_image;
      ImageView opImage = ViewBindings.findChildViewById(rootView, id);
      if (opImage == null) {
        break missingId;
      }

      id = R.id.op_section;
      CardView opSection = ViewBindings.findChildViewById(rootView, id);
      if (opSection == null) {
        break missingId;
      }

      id = R.id.otp_edit;
      TextInputLayout otpEdit = ViewBindings.findChildViewById(rootView, id);
      if (otpEdit == null) {
        break missingId;
      }

      id = R.id.otp_section;
      LinearLayout otpSection = ViewBindings.findChildViewById(rootView, id);
      if (otpSection == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputLayout password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_login;
      CardView passwordLogin = ViewBindings.findChildViewById(rootView, id);
      if (passwordLogin == null) {
        break missingId;
      }

      id = R.id.password_section;
      LinearLayout passwordSection = ViewBindings.findChildViewById(rootView, id);
      if (passwordSection == null) {
        break missingId;
      }

      id = R.id.phone_number;
      TextInputLayout phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.phone_number_section;
      LinearLayout phoneNumberSection = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberSection == null) {
        break missingId;
      }

      id = R.id.txt_type;
      TextView txtType = ViewBindings.findChildViewById(rootView, id);
      if (txtType == null) {
        break missingId;
      }

      id = R.id.verify_otp;
      CardView verifyOtp = ViewBindings.findChildViewById(rootView, id);
      if (verifyOtp == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups succeeded. Arguments must stay in the order of the
      // constructor's parameters, because several neighbours share a type (changeNumber and
      // changeOp are both TextViews) and a swap would still compile.
      return new ActivityLoginBinding((RelativeLayout) rootView, changeNumber, changeOp, checkbox,
          forgotPassword, getOtp, loginNumberPass, loginNumberTxt, opImage, opSection, otpEdit,
          otpSection, password, passwordLogin, passwordSection, phoneNumber, phoneNumberSection,
          txtType, verifyOtp);
    }
    // The message uses the package:id/entry name, so a missing verify_otp reads as Missing
    // required view with ID: package:id/verify_otp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
