/*
 * Runs a phone-number sign-in screen with three input sections (number, OTP, password), where only
 * one is shown at a time depending on the server's reply. Each request goes through a helper that
 * adds the device id and an encrypted copy of the normalized number, calls a named Firebase
 * callable function, and unwraps its reply into a map of status fields. Replies choose between
 * showing the OTP or password section and signing in to Firebase Auth with an email built from the
 * number. A new account goes to ProfileUpdate and a returning one to MainActivity. One progress
 * dialog is shared by every request, and static fields in Common (opInfo, opType, phone and the
 * two password flags) carry state between this screen, the operator sheet and later screens. An
 * SMS receiver registered in onCreate fills in the OTP and submits it without a tap.
 */
package com.cydator.gorush.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.gorush.MainActivity;
import com.cydator.gorush.R;
import com.cydator.gorush.api.ApiUrl;
import com.cydator.gorush.api.SimpleCrypto;
import com.cydator.gorush.common.Common;
import com.cydator.gorush.common.OpModel;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Login extends AppCompatActivity {
    private boolean isRegDevice =false;
    /**
     * Shared by all requests: each click shows it, and whichever callback ends that path dismisses
     * it, so a path that returns without dismissing leaves the spinner on screen.
     */
    ProgressDialog progress;
    TextInputLayout phone,otpInput,password;
    LinearLayout phoneNumberSection,otpSection,passwordSection;
    /**
     * opSelectSection is the card that shows the detected operator; it stays hidden until the
     * number field maps to an operator.
     */
    CardView btnNumberVerify,btnOtpVerify,btnPasswordLogin,opSelectSection;
    TextView changeNumber,forgotPassword,txtLoginNumberOtpSec,txtLoginNumberPassSec,changeOp,opType;
    MaterialCheckBox termsCheck,checkbox;
    ImageView opImage;
    private FirebaseFunctions mFunctions;
    FirebaseAuth mAuth;
    /**
     * Set only inside getReferCode. It is reset to "" on every run and stays "" unless the
     * launching dynamic link carries a usable uuid query parameter.
     */
    String referrerCode;
    CountDownTimer countDownTimer;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches this
     * activity's.
     */
    SmsBrodcast smsBrodcast;
    // A call that failed: the spinner goes so that the user can try again
    private final OnFailureListener tryAgain = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            // isFinishing is checked so the dialog is not touched while the activity is closing.
            if (progress != null && !Login.this.isFinishing()) progress.dismiss();
            Toast.makeText(Login.this, "Please try again.", Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The callable function names used below are looked up in this region, so the functions
        // must be deployed there.
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();


        // Built once and reused by every request on this screen.
        progress = Common.progress(this);

        // Starts the Play services SMS listener; the matching message arrives as an
        // SMS_RETRIEVED_ACTION broadcast, which the receiver below picks up.
        startSMSRetrieverClient();

        smsBrodcast = new SmsBrodcast();

        // Must stay paired with unregisterReceiver in onDestroy, or the receiver outlives the
        // activity.
        registerReceiver(smsBrodcast,new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));

        checkbox = findViewById(R.id.checkbox);

        phone = findViewById(R.id.phone_number);
        otpInput = findViewById(R.id.otp_edit);
        password = findViewById(R.id.password);

        btnNumberVerify = findViewById(R.id.get_otp);
        btnOtpVerify = findViewById(R.id.verify_otp);
        btnPasswordLogin = findViewById(R.id.password_login);

        // Same view id as checkbox, so both fields point at one view; the click handlers below
        // read it through checkbox.
        termsCheck = findViewById(R.id.checkbox);

        phoneNumberSection = findViewById(R.id.phone_number_section);
        otpSection = findViewById(R.id.otp_section);
        passwordSection = findViewById(R.id.password_section);

        changeNumber = findViewById(R.id.change_number);
        forgotPassword = findViewById(R.id.forgot_password);
        txtLoginNumberPassSec = findViewById(R.id.login_number_pass);
        txtLoginNumberOtpSec = findViewById(R.id.login_number_txt);

        opImage = findViewById(R.id.op_image);
        changeOp = findViewById(R.id.change_op);
        opType = findViewById(R.id.txt_type);
        opSelectSection = findViewById(R.id.op_section);

        opSelectSection.setVisibility(View.GONE);

        // Stays disabled until the text watcher finds an operator, so phoneCheck only runs once
        // the number looks valid.
        btnNumberVerify.setEnabled(false);

        // Starts checked; the number button refuses to continue if the user unchecks it.
        checkbox.setChecked(true);
        checkbox.setText(Html.fromHtml("I have read and agree to the <a style=\"color:white;\" href='https://login-host.example/privacy.html'> TERMS AND CONDITIONS</a>"));
        checkbox.setMovementMethod(LinkMovementMethod.getInstance());

        Objects.requireNonNull(phone.getEditText()).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every keystroke. Partial input such as "017" normalizes to "error", and
                // typing "1712345678" gives "01712345678" before the operator lookup.
                OpModel operator = Common.getOperator(checkNumber(s.toString()));

                // An "invalid" operator hides the card and disables the button again, so deleting
                // digits after a match undoes the match.
                if(operator.getOpName().equals("invalid")){
                    opSelectSection.setVisibility(View.GONE);
                    btnNumberVerify.setEnabled(false);
                } else {
                    btnNumberVerify.setEnabled(true);
                    // Shows the matched operator's logo; the label next to it comes from
                    // Common.opType, not from this operator.
                    setOpType(operator);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        changeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both secret fields are cleared but the number is kept, so the user edits it in
                // place rather than retyping it.
                Objects.requireNonNull(otpInput.getEditText()).setText("");
                Objects.requireNonNull(password.getEditText()).setText("");

                phoneNumberSection.setVisibility(View.VISIBLE);
                otpSection.setVisibility(View.GONE);
                passwordSection.setVisibility(View.GONE);
            }
        });

        changeOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBottomSheet();
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progress.show();

                // Both flags are set before the request and whatever its result; afterVerify later
                // overwrites them once an OTP is accepted.
                Common.resetPassword = true;
                Common.mustSetPassword = true;

                String number = checkNumber(Objects.requireNonNull(phone.getEditText()).getText().toString());

                // The number is checked here as well as inside the helpers, so a malformed number
                // never starts a "forgot" request.
                if(!number.equals("error")){
                    requestForgotPassword(checkNumber(Objects.requireNonNull(phone.getEditText()).getText().toString()));
                } else {
                    progress.dismiss();
                    Toast.makeText(Login.this, "Enter valid number.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnNumberVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order of checks: terms box first, then an empty field, then format inside
                // phoneCheck. Each failure shows its own toast.
                if(checkbox.isChecked()) {

                    if (!Objects.requireNonNull(phone.getEditText()).getText().toString().equals("")) {
                        hideKeyboard();
                        // The raw text is passed; phoneCheck and the request helper both normalize
                        // it.
                        phoneCheck(phone.getEditText().getText().toString());
                    } else Toast.makeText(Login.this, "Enter phone number.", Toast.LENGTH_SHORT).show();

                } else Toast.makeText(Login.this, "Please select check box.", Toast.LENGTH_SHORT).show();

            }
        });
        
        btnOtpVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (otpInput.getEditText().getText().toString().equals("")) {
                    Toast.makeText(Login.this, "Please enter otp", Toast.LENGTH_SHORT).show();
                } else {

                    // The spinner is dismissed by otpCheck's callbacks or, after a successful
                    // sign-in, by the Firebase Auth callback.
                    if (!Login.this.isFinishing()) progress.show();

                    otpCheck(checkNumber(Objects.requireNonNull(phone.getEditText()).getText().toString()), otpInput.getEditText().getText().toString());

                }
            }
        });

        btnPasswordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (password.getEditText().getText().toString().equals("")) {
                    Toast.makeText(Login.this, "Please enter password", Toast.LENGTH_SHORT).show();
                } else {

                    progress.show();

                    verifyUserPassword(checkNumber(Objects.requireNonNull(phone.getEditText()).getText().toString()), password.getEditText().getText().toString());

                }
            }
        });

        smsBrodcast.init(new SmsBrodcast.OTPReceiveListener() {
            @Override
            public void onOTPReceived(String otp) {
                // Writing the OTP into the field first means the value sent below is read back
                // from the same field the manual button uses.
                Objects.requireNonNull(otpInput.getEditText()).setText(otp);

                if (!Login.this.isFinishing()) progress.show();

                String number = Login.checkNumber(phone.getEditText().getText().toString());

                // An automatic submit happens only when the number field still holds a valid
                // number.
                if(!number.equals("error")) {
                    otpCheck(checkNumber(Objects.requireNonNull(phone.getEditText()).getText().toString()), otpInput.getEditText().getText().toString());
                }
            }

            // Nothing happens on timeout; the user can still type the OTP and press the button.
            @Override
            public void onOTPTimeOut() {

            }
        });

    }
    
    /**
     * Overridden without calling super, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(smsBrodcast);
    }

    /**
     * Sends the number with method "init". A "done" reply picks the next step by type: "otp" opens
     * the OTP section, "old" opens the password section, "block" opens BlockUser, and any other
     * type shows errorMessage. A reply that is not "done" also shows errorMessage.
     */
    private void phoneCheck(String number){

        progress.show();


        // An "error" result stops here with a toast, before any request is built.
        if(!checkNumber(number).equals("error")) {

            try{
                // The spinner is dismissed first in both callbacks, so every branch below runs
                // with it closed.
                checkStateFunction(number, "init").addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {

                        if (progress != null && !Login.this.isFinishing()) {
                            progress.dismiss();
                        }

                        String status = (String) result.get("status");

                        String type = (String) result.get("type");

                        String errorMessage = (String) result.get("errorMessage");

                        if(status.equals("done")){

                            switch (type){
                                case "otp":

                                    otpSection.setVisibility(View.VISIBLE);
                                    phoneNumberSection.setVisibility(View.GONE);
                                    passwordSection.setVisibility(View.GONE);

                                    // The label is the resource text followed by the normalized
                                    // number, e.g. "1712345678" typed shows "...01712345678".
                                    txtLoginNumberOtpSec.setText(getResources().getString(R.string.sms_sent_to) + checkNumber(number));

                                    break;
                                case "old":

                                    txtLoginNumberPassSec.setText(getResources().getString(R.string.sub_account) + checkNumber(number));

                                    otpSection.setVisibility(View.GONE);
                                    phoneNumberSection.setVisibility(View.GONE);
                                    passwordSection.setVisibility(View.VISIBLE);

                                    break;
                                case "block":
                                    // BlockUser is started on top without finishing this screen.
                                    startActivity(new Intent(Login.this, BlockUser.class));
                                    break;
                                default:
                                    Toast.makeText(Login.this, errorMessage, Toast.LENGTH_SHORT).show();
                                    break;
                            }

                        } else Toast.makeText(Login.this, errorMessage, Toast.LENGTH_SHORT).show();

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        if (progress != null && !Login.this.isFinishing()) {
                            progress.dismiss();
                        }

                        // A failed call only writes to the log; the user sees the spinner close
                        // and no toast.
                        Log.d("check_A", e.getMessage());

                    }
                });
            } catch (Exception ex){
                // Catches exceptions thrown while the request is being built, before any task
                // exists, so the spinner still closes.
                progress.dismiss();
            }

        } else {
            progress.dismiss();
            Toast.makeText(this, "Enter valid number.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Checks the password with the server. A "done" reply with type "new_device" asks for an OTP
     * first. Type "verified" carries an encrypted hashKey that becomes the Firebase Auth password.
     * The caller shows the spinner, and the "verified" path leaves it for hashKeyLogin's callback
     * to dismiss.
     */
    public void verifyUserPassword(final String phone, final String userPass){

        checkPasswordFunction(phone,userPass).addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {

                String status = (String) result.get("status");

                String type = (String) result.get("type");

                String hashKey = (String) result.get("hashKey");

                String errorMessage = (String) result.get("errorMessage");

                if(status.equals("done")){
                    if(type.equals("new_device")){
                        // new device so go for otp verification
                        if (progress != null && !Login.this.isFinishing()) {
                            progress.dismiss();
                        }

                        // From here the OTP button runs otpCheck, whose reply reason decides
                        // whether hashKeyLogin or afterVerify follows.
                        otpSection.setVisibility(View.VISIBLE);
                        phoneNumberSection.setVisibility(View.GONE);
                        passwordSection.setVisibility(View.GONE);

                        txtLoginNumberOtpSec.setText(getResources().getString(R.string.sms_sent_to) + checkNumber(phone));

                    } else if(type.equals("verified")){
                        try {
                            // The hashKey is decrypted with the same signature value the request
                            // helpers use to encrypt, so client and server must share that key.
                            hashKeyLogin(phone, SimpleCrypto.decrypt(ApiUrl.getSignInfoNew("MD5", Login.this), hashKey));
                        } catch (Exception e) {
                            // A decrypt failure only closes the spinner and prints the trace; no
                            // toast is shown.
                            if (progress != null && !Login.this.isFinishing()) {
                                progress.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (progress != null && !Login.this.isFinishing()) {
                        progress.dismiss();
                    }

                    Toast.makeText(Login.this, errorMessage, Toast.LENGTH_SHORT).show();

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (progress != null && !Login.this.isFinishing()) {
                    progress.dismiss();
                }

            }
        });

    }

    /**
     * Sends the number with method "forgot". onComplete handles success and failure in one
     * callback, and the spinner is dismissed before either branch. A "done" reply opens the OTP
     * section, and the OTP then goes through otpCheck as usual.
     */
    public void requestForgotPassword(final String phone){

        checkStateFunction(phone, "forgot").addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
            @Override
            public void onComplete(@NonNull Task<Map<String, Object>> task) {

                if (progress != null && !Login.this.isFinishing()) {
                    progress.dismiss();
                }

                if(!task.isSuccessful()){

                    Toast.makeText(Login.this, "Please try again.", Toast.LENGTH_SHORT).show();

                } else {

                    Map<String, Object> result = task.getResult();

                    // Only status and errorMessage are read here; type is not consulted for this
                    // method.
                    String status = (String) result.get("status");

                    String errorMessage = (String) result.get("errorMessage");

                    if(status.equals("done")){

                        otpSection.setVisibility(View.VISIBLE);
                        phoneNumberSection.setVisibility(View.GONE);
                        passwordSection.setVisibility(View.GONE);

                        txtLoginNumberOtpSec.setText(getResources().getString(R.string.sms_sent_to) + checkNumber(phone));

                    } else Toast.makeText(Login.this, errorMessage, Toast.LENGTH_SHORT).show();

                }

            }
        });

    }

    /**
     * Sends the OTP and acts on a "done" reply's reason. "new_device" signs in directly with the
     * decrypted hashKey. "ac_otp" goes through afterVerify with that hashKey as the password plus
     * the server's requestKey. Any other reason does nothing further.
     */
    public void otpCheck(final String phone, String otp){

        try{
            checkOtpFunction(phone, otp).addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {

                    String status = (String) result.get("status");
                    String reason = (String) result.get("reason");

                    String hashKey = (String) result.get("hashKey");
                    String requestKey = (String) result.get("requestKey");

                    String errorMessage = (String) result.get("errorMessage");

                    if(status.equals("done")){
                        switch (reason){
                            case "new_device":

                                try {

                                    // A decrypt failure here only prints the trace, so the spinner
                                    // shown by the caller stays on screen.
                                    hashKeyLogin(phone, SimpleCrypto.decrypt(ApiUrl.getSignInfoNew("MD5", Login.this), hashKey));

                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                                break;
                            case "ac_otp":
                                try {
                                    afterVerify(phone, SimpleCrypto.decrypt(ApiUrl.getSignInfoNew("MD5", Login.this), hashKey), requestKey);
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                                break;
                        }
                    } else {
                        if (progress != null && !Login.this.isFinishing()) progress.dismiss();
                        Toast.makeText(Login.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                }
            }).addOnFailureListener(tryAgain);
        } catch (Exception e){

            if (progress != null) {
                progress.dismiss();
            }

        }

    }

    /**
     * Maps the phone to a Firebase Auth email (number plus a fixed domain). If the email has no
     * sign-in methods, a user is created and registered through getReferCode. Otherwise the user
     * signs in with the same password. Both branches end in profileUpdate(true).
     */
    public void afterVerify(final String phone, final String password, final String requestKey) {

        mAuth.fetchSignInMethodsForEmail(phone + "@login-host.example")
                .addOnSuccessListener(new OnSuccessListener<SignInMethodQueryResult>() {
                    @Override
                    public void onSuccess(SignInMethodQueryResult signInMethodQueryResult) {
                        // An empty method list is the only signal used to tell a new user from an
                        // existing one.
                        if (signInMethodQueryResult.getSignInMethods().isEmpty()) {
                            // Email not found on Firebase

                            // Create an email, and store credentials
                            mAuth.createUserWithEmailAndPassword(phone + "@login-host.example", password)
                                    .addOnCompleteListener(Login.this, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {

                                            if (task.isSuccessful()) {

                                                // New accounts must set a password but are not in
                                                // reset mode. The spinner stays up until
                                                // getReferCode's request completes.
                                                Common.mustSetPassword = true;
                                                Common.resetPassword = false;

                                                getReferCode(phone, requestKey);

                                            } else {

                                                if (!Login.this.isFinishing())
                                                    if (progress != null) progress.dismiss();

                                                Toast.makeText(Login.this, "Please try again.", Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    });
                        } else {
                            // Email registered previously
                            // Login User if credentials match
                            mAuth.signInWithEmailAndPassword(phone + "@login-host.example", password)
                                    .addOnCompleteListener(Login.this, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {

                                            if (!Login.this.isFinishing()) if (progress != null) progress.dismiss();

                                            if (task.isSuccessful()) {

                                                // An existing account after OTP is treated as a
                                                // reset: both flags are true and the phone is stored
                                                // for later screens.
                                                Common.mustSetPassword = true;
                                                Common.resetPassword = true;
                                                Common.phone = phone;

                                                profileUpdate(true);

                                            } else {

                                                Toast.makeText(Login.this, "Please try again", Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    });
                        }
                    }
                }).addOnFailureListener(tryAgain);
    }

    /**
     * Reads any pending dynamic link from the launching intent to find a referrer, then calls
     * createAccount. A failed link lookup still creates the account, with an empty referrer.
     */
    public void getReferCode(final String phone, final String requestKey){

        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
                    @Override
                    public void onComplete(@NonNull Task<PendingDynamicLinkData> task) {

                        referrerCode = "";

                        if (task.isSuccessful() && task.getResult() != null) {
                            Uri deepLink = task.getResult().getLink();

                            // getBooleanQueryParameter is false when uuid is absent or is "false"
                            // or "0". So a link ending "?uuid=ab12" gives referrerCode "ab12",
                            // while "?uuid=0" leaves it "".
                            if (deepLink != null && deepLink.getBooleanQueryParameter("uuid", false)) {
                                referrerCode = deepLink.getQueryParameter("uuid");
                            }
                        } else referrerCode = "";

                        createAccount(requestKey, phone, referrerCode)
                                .addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                                    @Override
                                    public void onSuccess(Map<String, Object> result) {

                                        if (progress != null && !Login.this.isFinishing()) {
                                            progress.dismiss();
                                        }

                                        String status = (String) result.get("status");
                                        String message = (String) result.get("message");

                                        // This reply carries its error text under "message", not
                                        // "errorMessage" as the other functions do.
                                        if (status.equals("done")) {

                                            Common.phone = phone;

                                            profileUpdate(true);
                                        } else {
                                            Toast.makeText(Login.this, message, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                                // A failed account call only closes the spinner, with no toast,
                                // even though the Firebase Auth user was already created.
                                if (!Login.this.isFinishing())
                                    if (progress != null) progress.dismiss();

                            }
                        });

                    }
                });

    }

    /**
     * Signs in with the phone-derived email and the decrypted hashKey as password. Success always
     * opens MainActivity through profileUpdate(false).
     */
    private void hashKeyLogin(String phone, String hashKey) {

        mAuth.signInWithEmailAndPassword(phone + "@login-host.example",  hashKey)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (!Login.this.isFinishing()) if (progress != null) progress.dismiss();

                        if (task.isSuccessful()) {

                            profileUpdate(false);

                        } else {
                            Toast.makeText(Login.this, "Please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void profileUpdate(boolean newUser) {

        // Closes any MainActivity instance still held in the static field, so the one started next
        // is the only one.
        if(MainActivity.mainActivity != null) MainActivity.mainActivity.finish();

        if(newUser) startActivity(new Intent(this, ProfileUpdate.class));
        else startActivity(new Intent(this, MainActivity.class));

        // Finishing here means back from the next screen does not return to sign-in.
        finish();
    }

    /**
     * Only length and first character are checked, not whether the characters are digits.
     * "01712345678" (11 chars, leading 0) comes back unchanged, "1712345678" (10 chars, leading 1)
     * becomes "01712345678", and anything else, including "", becomes "error".
     */
    public static String checkNumber(String number) {
        if (number.length() > 0) {
            String firstDigi = number.charAt(0) + "";
            if (number.length() == 11) {
                if (firstDigi.equals("0")) {
                    return number;
                } else {
                    return "error";
                }
            } else if (number.length() == 10) {
                if (firstDigi.equals("1")) {
                    return "0" + number;
                } else {
                    return "error";
                }
            } else return "error";
        } else return "error";
    }

    /**
     * Picks each character from 36 symbols (10 digits and 26 lowercase letters), so a call with 8
     * gives 8 mixed characters. The builder's capacity of 6 is only an initial size and grows as
     * needed.
     */
    public static String getRandomNumberString(int noOfDigits) {
        String AlphaNumericString = "0123456789"
                + "abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(6);
        // SecureRandom is used for each pick.
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < noOfDigits; i++) {
            int index = random.nextInt(AlphaNumericString.length());

            sb.append(AlphaNumericString.charAt(index));
        }

        return sb.toString();
    }

    public void hideKeyboard() {

        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();

        // When nothing has focus, a new unattached View stands in, so getWindowToken is never
        // called on null.
        if (view == null) {
            view = new View(this);
        }
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Starts the SMS retriever. Both listeners are empty, so whether it started is not tracked,
     * and an auto-filled OTP simply never arrives if it failed.
     */
    private void startSMSRetrieverClient() {

        SmsRetrieverClient client = SmsRetriever.getClient(this);

        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void o) {

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Builds the "signUpPhoneCheck" request. It sends the method name ("init" or "forgot"), the
     * device's ANDROID_ID, the normalized phone in plain and encrypted form, and an 8-character
     * random key encrypted with the same signature value. If encryption throws, the encrypted
     * fields keep the text "null" and the call still goes out.
     */
    private Task<Map<String, Object>> checkStateFunction(String phone, String method) {

        Map<String, Object> data = new HashMap<>();
        String deviceId = Settings.Secure.getString( getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String phoneEncrypt = "null";
        String hashKeyEncrypt = "null";

        try {

            phoneEncrypt = SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5", this) , checkNumber(phone));

            // A fresh random key is made on every call and is not kept on this side.
            hashKeyEncrypt = SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5", this) , getRandomNumberString(8));


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create the arguments to the callable function.
        data.put("apiMd5", ApiUrl.getSignInfoNew("MD5", this));
        data.put("deviceId", deviceId);
        data.put("method", method);
        data.put("phoneEn", phoneEncrypt);
        data.put("phone", checkNumber(phone));
        data.put("userHashKey", hashKeyEncrypt);

        // continueWith unwraps the callable result; getResult rethrows when the call failed, so
        // the failure reaches the caller's failure listener.
        return mFunctions.getHttpsCallable("signUpPhoneCheck")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // Unchecked cast: the function must reply with a map, or the task fails
                        // with a ClassCastException.
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();
                        return result;
                    }
                });
    }

    /**
     * Builds the "signUpOtpCheck" request. Unlike the other helpers it sends the phone only in
     * encrypted form, next to the device id and the OTP as typed.
     */
    private Task<Map<String, Object>> checkOtpFunction(String phone, String otp) {

        Map<String, Object> data = new HashMap<>();

        String deviceId = Settings.Secure.getString( getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String phoneEncrypt = "null";

        try {

            phoneEncrypt = SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5", this) , checkNumber(phone));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create the arguments to the callable function.
        data.put("apiMd5", ApiUrl.getSignInfoNew("MD5", this));
        data.put("deviceId", deviceId);
        data.put("phoneEn", phoneEncrypt);
        data.put("otp", otp);


        return mFunctions.getHttpsCallable("signUpOtpCheck")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();
                        return result;
                    }
                });
    }

    /**
     * Builds the "signUpPasswordCheck" request. Phone and password are each encrypted with the
     * signature value, the plain normalized phone is sent too, and an encryption failure again
     * leaves the text "null".
     */
    private Task<Map<String, Object>> checkPasswordFunction(String phone, String password) {

        Map<String, Object> data = new HashMap<>();

        String deviceId = Settings.Secure.getString( getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String passwordEncrypt = "null";
        String phoneEncrypt = "null";

        try {

            phoneEncrypt = SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5", this) , checkNumber(phone));

            passwordEncrypt = SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5", this) , password);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create the arguments to the callable function.
        data.put("apiMd5", ApiUrl.getSignInfoNew("MD5", this));
        data.put("deviceId", deviceId);
        data.put("phoneEn", phoneEncrypt);
        data.put("phone", checkNumber(phone));
        data.put("userPassword", passwordEncrypt);


        return mFunctions.getHttpsCallable("signUpPasswordCheck")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();
                        return result;
                    }
                });
    }

    /**
     * Builds the "signUpCreateAccount" request with the server's requestKey and the referrer. It
     * also reads Common.opInfo and Common.opType, so both must already be set when an account is
     * created.
     */
    private Task<Map<String, Object>> createAccount(String requestKey, String phone, String referredBy) {

        Map<String, Object> data = new HashMap<>();

        String deviceId = Settings.Secure.getString( getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String phoneEncrypt = "null";

        try {

            phoneEncrypt = SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5", this) , checkNumber(phone));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create the arguments to the callable function.
        data.put("apiMd5", ApiUrl.getSignInfoNew("MD5", this));
        data.put("deviceId", deviceId);
        data.put("requestKey", requestKey);
        data.put("phone", checkNumber(phone));
        data.put("phoneEn", phoneEncrypt);
        data.put("referredBy", referredBy);
        data.put("operatorId", Common.opInfo.getOpId());
        // Lowercased for the server, e.g. "Prepaid" becomes "prepaid".
        data.put("operatorType", Common.opType.toLowerCase());

        return mFunctions.getHttpsCallable("signUpCreateAccount")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();
                        return result;
                    }
                });
    }

    /**
     * Opens the operator picker. Each of the six rows is handed to Common.getOperator with an id
     * from "1" to "6", a key and the list of all six check images. Confirm then takes whatever
     * that left in Common.opInfo together with the chosen prepaid/postpaid type.
     */
    private void showBottomSheet(){

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.select_operator_bottom_sheet);

        CardView btnConfirm = bottomSheetDialog.findViewById(R.id.confirm);

        RelativeLayout airtel = bottomSheetDialog.findViewById(R.id.airtel);
        RelativeLayout gp = bottomSheetDialog.findViewById(R.id.gp);
        RelativeLayout bl = bottomSheetDialog.findViewById(R.id.banglalink);
        RelativeLayout robi = bottomSheetDialog.findViewById(R.id.robi);
        RelativeLayout skitto = bottomSheetDialog.findViewById(R.id.skitto);
        RelativeLayout teletalk = bottomSheetDialog.findViewById(R.id.teletalk);

        ImageView airtelSelect = bottomSheetDialog.findViewById(R.id.airtel_select);
        ImageView gpSelect = bottomSheetDialog.findViewById(R.id.gp_select);
        ImageView blSelect = bottomSheetDialog.findViewById(R.id.banglalink_select);
        ImageView skittoSelect = bottomSheetDialog.findViewById(R.id.skitto_select);
        ImageView robiSelect = bottomSheetDialog.findViewById(R.id.robi_select);
        ImageView teletalkSelect = bottomSheetDialog.findViewById(R.id.teletalk_select);

        ArrayList<ImageView> operators = new ArrayList<>();
        operators.add(airtelSelect);
        operators.add(gpSelect);
        operators.add(blSelect);
        operators.add(skittoSelect);
        operators.add(robiSelect);
        operators.add(teletalkSelect);

        Common.getOperator(airtel, airtelSelect, "1", "airtel", operators);
        Common.getOperator(bl, blSelect, "2", "bl", operators);
        Common.getOperator(gp, gpSelect, "3", "gp", operators);
        Common.getOperator(robi, robiSelect, "4", "robi", operators);
        Common.getOperator(skitto, skittoSelect, "5", "skitto", operators);
        Common.getOperator(teletalk, teletalkSelect, "6", "teletalk", operators);

        RadioGroup radioGroup = bottomSheetDialog.findViewById(R.id.type_group);
        // This runs before the listener is attached, so the default check does not fire it and
        // Common.opType is not changed here.
        radioGroup.check(R.id.prepaid);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                if(checkedId == R.id.prepaid){
                    Common.opType = "Prepaid";
                } else if(checkedId == R.id.postpaid){
                    Common.opType = "Postpaid";
                }

            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no operator name in Common.opInfo, confirm does nothing and the sheet stays
                // open.
                if(Common.opInfo.getOpName() != null) {

                    // Re-reading the checked button here stores "Prepaid" even when the user never
                    // touched the radio group.
                    int id = radioGroup.getCheckedRadioButtonId();

                    if (id != -1) {

                        if(id == R.id.prepaid){
                            Common.opType = "Prepaid";
                        } else if(id == R.id.postpaid){
                            Common.opType = "Postpaid";
                        }

                    }

                    setOpType(Common.opInfo);

                    // cancel closes the sheet only after the card on the main screen has been
                    // updated.
                    bottomSheetDialog.cancel();

                }

            }
        });

        bottomSheetDialog.show();

    }

    /**
     * Shows the operator card, loads the logo for the model's name with Picasso and labels it with
     * Common.opType. The caller must set Common.opType for the label to match.
     */
    private void setOpType(OpModel model){
        opSelectSection.setVisibility(View.VISIBLE);
        Picasso.get().load(Common.getOperatorImg(model.getOpName())).into(opImage);
        opType.setText(Common.opType);
    }

}
