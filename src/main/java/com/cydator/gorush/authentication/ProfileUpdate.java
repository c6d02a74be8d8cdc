/*
 * Screen for setting a new password and, in normal mode, a display name, with a shared flag
 * choosing between reset mode and profile mode. A tap validates the two password fields and
 * changes the password on the signed-in Firebase user. Only after that succeeds does it call the
 * accountPasswordUpdate Cloud Function, with the phone number and password each run through
 * SimpleCrypto.encrypt along with the app's MD5 certificate digest. A "done" status opens
 * MainActivity, while an auth failure signs the user out and restarts at SplashScreen. Separately,
 * each creation writes the device's build and carrier details to Firestore.
 */
package com.cydator.gorush.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.gorush.MainActivity;
import com.cydator.gorush.R;
import com.cydator.gorush.SplashScreen;
import com.cydator.gorush.api.ApiUrl;
import com.cydator.gorush.api.SimpleCrypto;
import com.cydator.gorush.common.Common;

import java.util.HashMap;
import java.util.Map;

public class ProfileUpdate extends AppCompatActivity {
    EditText profileName, password, confirmPassword;
    LinearLayout nameSection;
    CardView updateProfile;
    TextView updateProfileTitle;
    /**
     * Bound to the asia-south1 region in onCreate, so callable names are resolved in that region.
     */
    private FirebaseFunctions mFunctions;
    /**
     * Shown at the start of each tap; every exit path of the click handler dismisses it.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);
        progressDialog = Common.progress(ProfileUpdate.this);
        profileName = findViewById(R.id.profile_name);
        nameSection = findViewById(R.id.name_section);
        updateProfile = findViewById(R.id.update_profile);
        updateProfileTitle = findViewById(R.id.update_profile_title);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.confirm_password);
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        // Common.resetPassword hides the name row, so reset mode asks only for the password.
        if(Common.resetPassword){
            updateProfileTitle.setText("Reset your password");
            nameSection.setVisibility(View.GONE);
        } else {
            updateProfileTitle.setText("Update your information");
            nameSection.setVisibility(View.VISIBLE);
        }

        updateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                // Checks run in order: the two fields match, the password has at least 6
                // characters, then the name is non-empty outside reset mode; only then is Firebase
                // contacted.
                if(password.getText().toString().equals(confirmPassword.getText().toString())){
                    if(password.getText().toString().length()<6){
                        progressDialog.dismiss();
                        Toast.makeText(ProfileUpdate.this, "Password requires 6 characters minimum.",Toast.LENGTH_SHORT).show();
                    } else {

                        String finalUserName;
                        if(!Common.resetPassword){
                            if(profileName.getText().toString().equals("")){
                                progressDialog.dismiss();
                                // An empty name ends the tap silently, with no message shown to
                                // the user.
                                return;
                            }
                            finalUserName = profileName.getText().toString();
                        } else {
                            // Reset mode sends this fixed value as userName instead of reading the
                            // hidden field.
                            finalUserName = "msl_not_set";
                        }
                        // The Firebase password change goes first, and the server call runs only
                        // if it succeeds, so a rejected change never reaches the function.
                        FirebaseAuth.getInstance().getCurrentUser().updatePassword(password.getText().toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The password is read from the field again here, so it is
                                // whatever the field holds when the Firebase change completes.
                                updateData(password.getText().toString(),finalUserName).addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Map<String, Object>> task) {
                                        // Guarded because the activity may already be finishing
                                        // when the asynchronous result arrives.
                                        if (progressDialog != null && !isFinishing()){
                                            progressDialog.dismiss();
                                        }
                                        if (!task.isSuccessful()){
                                            Toast.makeText(ProfileUpdate.this, "Please try again.",Toast.LENGTH_SHORT).show();
                                        } else {
                                            Map<String,Object> result = task.getResult();
                                            // Any status other than "done" counts as a failure and
                                            // shows the errorMessage the function returned.
                                            String status = (String) result.get("status");
                                            String errorMessage = (String) result.get("errorMessage");
                                            if(status.equals("done")){
                                                // Marks in shared state that the password
                                                // requirement is now met before leaving this screen.
                                                Common.mustSetPassword = false;
                                                startActivity(new Intent(ProfileUpdate.this,MainActivity.class));
                                                finish();
                                            } else {
                                                Toast.makeText(ProfileUpdate.this, errorMessage,Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            // Any failure of the Firebase password change, such as one that needs
                            // a recent sign-in, is treated as an expired session: the user is
                            // signed out and sent back to SplashScreen.
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (progressDialog != null && !isFinishing()){
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(ProfileUpdate.this, "Please login first",Toast.LENGTH_SHORT).show();
                                FirebaseAuth.getInstance().signOut();
                                Intent intent = new Intent(ProfileUpdate.this, SplashScreen.class);
                                startActivity(intent);
                                // The static MainActivity reference is finished too, so no older
                                // main screen stays behind the splash screen.
                                if (MainActivity.mainActivity!=null){
                                    MainActivity.mainActivity.finish();
                                }
                                finish();
                            }
                        });
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(ProfileUpdate.this, "Password not match.",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs on every creation of the screen, independent of the button.
        sendRegistrationToServer();
    }
    /**
     * Builds the callable payload and unwraps the function's response data into a map; the
     * returned task fails when the call fails.
     */
    private Task<Map<String, Object>> updateData(String password, String userName) {
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String, Object> data = new HashMap<>();
        // The MD5 certificate digest is sent as is, and the same value is also passed to each
        // SimpleCrypto.encrypt call below.
        data.put("apiMd5", ApiUrl.getSignInfoNew("MD5",ProfileUpdate.this));
        data.put("deviceId", deviceId);
        // If encryption throws, the literal string "null" is sent for any value not yet set; an
        // exception on the phone number also skips the password.
        String phoneEn = "null";
        String userPassword = "null";
        try {
            phoneEn = SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5",ProfileUpdate.this),Common.phone);
            userPassword = SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5",ProfileUpdate.this),password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.put("phoneEn", phoneEn);
        data.put("userPassword", userPassword);
        data.put("userName", userName);
        return mFunctions
                .getHttpsCallable("accountPasswordUpdate")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // getResult throws when the call failed, which fails the continuation
                        // task, so onComplete sees it as unsuccessful.
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();
                        return result;
                    }
                });
    }
    /**
     * Records device details in the Firestore deviceInfo collection, one document per ANDROID_ID;
     * set replaces any earlier document for the same device.
     */
    private void sendRegistrationToServer() {
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String Manufacturer = Build.MANUFACTURER;
        String Model = Build.MODEL;
        int Version = Build.VERSION.SDK_INT;
        String Hardware = Build.HARDWARE;
        String Brand = Build.BRAND;

        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // The network operator name can be empty, for example when the device has no SIM or no
        // network.
        String operatorName = telephonyManager.getNetworkOperatorName();
        Map<String, Object> data = new HashMap<>();
        data.put("brand",Brand);
        data.put("carrier",operatorName);
        data.put( "deviceId",deviceId);
        data.put( "hardware",Hardware);
        data.put( "manufacturer",Manufacturer);
        data.put("model",Model);
        data.put( "version",Version);
        // The completion listener is empty, so the outcome of the write is never checked.
        FirebaseFirestore.getInstance().collection("deviceInfo").document(deviceId).set(data).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

            }
        });
    }
}
