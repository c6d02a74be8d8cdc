/*
 * Runs the settings screen for the signed-in user: it shows profile fields read from that user's
 * document in the Firestore "account" collection and offers picking a profile image, renaming,
 * account deletion, logout and several links. The profile views are static fields assigned in
 * onCreate, which lets the static profileInfo refresh them, so onCreate must run before
 * profileInfo. Renaming updates the account document and then records a request in "name_request".
 * Deletion calls the "deleteAccount" callable function and, unless the function reports an error,
 * signs out the same way logout does. One progress dialog covers both the rename and the delete
 * calls, and each show or dismiss of it is skipped once the activity is finishing.
 */
package com.cydator.gorush.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.gorush.MainActivity;
import com.cydator.gorush.R;
import com.cydator.gorush.SplashScreen;
import com.cydator.gorush.api.ApiUrl;
import com.cydator.gorush.api.SimpleCrypto;
import com.cydator.gorush.common.Common;
import com.cydator.gorush.model.UserModel;
import com.cydator.gorush.setting.tool.ImageModel;
import com.cydator.gorush.setting.tool.ProfileAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Setting extends AppCompatActivity {

    /**
     * These are static so that profileInfo can reach them without an instance. Each onCreate
     * overwrites them with the newest Setting's views.
     */
    static TextView name,phoneNumber,battleCount,level;
    static CircleImageView profileImg;
    CardView editProfile,logout;
    ImageView editName;
    LinearLayout userSupport, privacy, fairplay, delete;
    TextView version;
    private FirebaseFunctions mFunctions;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The callable must be deployed in this region, or deleteAccount calls will not reach it.
        mFunctions = FirebaseFunctions.getInstance("asia-south1");

        // This one dialog is shared by the rename and delete flows.
        progressDialog = Common.progress(Setting.this);

        name = findViewById(R.id.name);
        phoneNumber = findViewById(R.id.phone_number);
        battleCount = findViewById(R.id.battle_count);
        level = findViewById(R.id.level);
        profileImg = findViewById(R.id.profile_image);
        editProfile = findViewById(R.id.edit_profile);
        editName = findViewById(R.id.edit_name);
        userSupport = findViewById(R.id.join_telegram);
        privacy = findViewById(R.id.privacy_policy);
        delete = findViewById(R.id.delete_ac);
        fairplay = findViewById(R.id.fair_play);
        logout = findViewById(R.id.log_out);
        version = findViewById(R.id.version);

        try {
            // Queries this app's own package, so the label shows the installed version name. If
            // the lookup fails, the label keeps its layout text.
            PackageInfo pInfo = Setting.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            version.setText("Version "+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Signs out and opens SplashScreen. It then finishes MainActivity through its static
        // reference, if one is set, and finishes this screen too, so Back cannot return to screens
        // of the signed-out user.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAuth.getInstance().signOut();
                startActivity(new Intent(Setting.this, SplashScreen.class));
                if(MainActivity.mainActivity != null){
                    MainActivity.mainActivity.finish();
                }
                Setting.this.finish();
            }
        });

        userSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the link to whichever installed app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"));
                startActivity(intent);
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Setting.this,Privacy.class));
            }
        });

        fairplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivity(new Intent(Setting.this,FairPlay.class));
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openAccountDelete();
            }
        });

        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNameEdit();
            }
        });

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });

        profileInfo();
    }

    /**
     * Does a single get() instead of attaching a listener, so the views only change when this is
     * called again, as openNameEdit does after a rename. Nothing happens when no user is signed
     * in.
     */
    public static void profileInfo(){
        if (FirebaseAuth.getInstance().getCurrentUser()!= null) {
            FirebaseFirestore.getInstance().collection("account").document(FirebaseAuth.getInstance().getUid()).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                UserModel model = documentSnapshot.toObject(UserModel.class);
                                name.setText(model.getName());
                                phoneNumber.setText(model.getPhone());
                                // Appending "" turns the numeric values into text for setText.
                                battleCount.setText(model.getGamePlay()+"");
                                level.setText(model.getLevel()+"");
                                // The value "default" keeps the layout's placeholder image. Any
                                // other value is treated as an image URL, read again from the
                                // snapshot's "image" field, and loaded by Picasso.
                                if(!model.getImage().equals("default")) Picasso.get().load(documentSnapshot.get("image").toString()).into(profileImg);
                        }
                    });
        }
    }

    /**
     * Sends the phone number in plain form, together with a copy encrypted using the app's MD5
     * signing info as the key, plus that MD5 value itself. The returned task fails whenever the
     * call fails, because getResult() throws inside the continuation, so the caller's failure
     * listener handles network and function errors.
     */
    private Task<Map<String, Object>> deleteAccount(String phone) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();

        data.put("apiMd5", ApiUrl.getSignInfoNew("MD5",this));

        // Sent as the literal text "null" if encryption throws.
        String enId = "null";
        try {
            enId = SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5",Setting.this), phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        data.put("phoneEn",enId);
        data.put("phone",phone);
        return mFunctions
                .getHttpsCallable("deleteAccount")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // The function's JSON object arrives as a Map, and the caller reads its
                        // "status" and "message" entries.
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();
                        return result;
                    }
                });
    }

    /**
     * Shows a four-column grid of the documents in "profile_image", ordered by their "sort" field.
     * A shimmer placeholder covers the grid until the query succeeds; if it fails, the shimmer
     * keeps running.
     */
    private void showBottomSheet() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.profile_edit_bottom_sheet);

        final ShimmerFrameLayout shimmerFrameLayout = bottomSheetDialog.findViewById(R.id.image_loading);
        shimmerFrameLayout.startShimmer();

        final RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.recycle_view);
        // Kept hidden until the delayed swap below, so the grid never shows beside the shimmer.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));

        FirebaseFirestore.getInstance().collection("profile_image").orderBy("sort").get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        List<ImageModel> models = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            models.add(doc.toObject(ImageModel.class));
                        }

                        // The adapter is given the dialog as well as the list and this activity.
                        ProfileAdapter profileAdapter = new ProfileAdapter(models,Setting.this,bottomSheetDialog);
                        recyclerView.setAdapter(profileAdapter);

                        // Waits a fixed 1000 ms after the data arrives before swapping the shimmer
                        // for the grid. A no-argument Handler posts to the current thread's
                        // looper, which here is the main thread that Firestore uses for success
                        // listeners.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shimmerFrameLayout.setVisibility(View.GONE);
                                shimmerFrameLayout.stopShimmer();
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        },1000);
                    }
                });

        bottomSheetDialog.show();
    }

    /**
     * Writes only the "name" field of the account document, as typed. The sheet stays open, with a
     * toast, if the write fails.
     */
    private void openNameEdit() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.name_edit_bottom_sheet);

        final EditText profileName = bottomSheetDialog.findViewById(R.id.profile_name);

        CardView cardView = bottomSheetDialog.findViewById(R.id.confirm);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touching the dialog after the activity has begun finishing is skipped, so no
                // show or dismiss is attempted on a window that is going away.
                if (!Setting.this.isFinishing() && progressDialog != null){
                    progressDialog.show();
                }
                final HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("name",profileName.getText().toString());
                FirebaseFirestore.getInstance().collection("account").document(FirebaseAuth.getInstance().getUid()).update(hashMap)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                if (!Setting.this.isFinishing() && progressDialog != null){
                                    progressDialog.dismiss();
                                }
                                // The same map, already used for the update, gets the uid and the
                                // time in epoch milliseconds, then is added as a new auto-id
                                // document in "name_request". That write's result is not observed.
                                hashMap.put("uid", FirebaseAuth.getInstance().getUid());
                                hashMap.put("time", System.currentTimeMillis());
                                FirebaseFirestore.getInstance().collection("name_request").add(hashMap);
                                bottomSheetDialog.dismiss();
                                // Re-reads the account document so the screen shows the new name.
                                profileInfo();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (!Setting.this.isFinishing() && progressDialog != null){
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(Setting.this, "Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Deletion is requested only when the input is exactly 11 characters long. For example,
     * "12345678901" (11) goes to the function, while a 14-character "+" form gets the prompt toast
     * instead. Every character counts toward the length, not just digits.
     */
    private void openAccountDelete(){
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.delete_account_bottom_sheet);

        final EditText phoneInput = bottomSheetDialog.findViewById(R.id.phone_number);

        CardView cardView = bottomSheetDialog.findViewById(R.id.confirm);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Setting.this.isFinishing() && progressDialog != null){
                    // Shown before the length check, so the else branch must dismiss it again.
                    progressDialog.show();
                }
                if (phoneInput.getText().toString().length() == 11){
                        deleteAccount(phoneInput.getText().toString())
                                .addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                                    @Override
                                    public void onSuccess(Map<String, Object> result) {
                                        if (!Setting.this.isFinishing() && progressDialog != null){
                                            progressDialog.dismiss();
                                        }
                                        String status = (String) result.get("status");
                                        String message = (String) result.get("message");
                                        // Only a status of "error" keeps the user here, with the
                                        // function's message shown. Any other status counts as
                                        // success.
                                        if (status.equals("error")) {
                                            Toast.makeText(Setting.this, message, Toast.LENGTH_SHORT).show();
                                        }else {
                                            // Mirrors the logout handler: sign out, open
                                            // SplashScreen, finish MainActivity if it is known,
                                            // then finish this screen.
                                            FirebaseAuth.getInstance().signOut();
                                            startActivity(new Intent(Setting.this, SplashScreen.class));
                                            if(MainActivity.mainActivity != null){
                                                MainActivity.mainActivity.finish();
                                            }
                                            Setting.this.finish();
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (!Setting.this.isFinishing() && progressDialog != null){
                                    progressDialog.dismiss();
                                }
                                // Reached on network errors or a failed function call, both passed
                                // on by deleteAccount's continuation.
                                Toast.makeText(Setting.this, "We can't process your request", Toast.LENGTH_SHORT).show();
                            }
                        });
                }else {
                    if (!Setting.this.isFinishing() && progressDialog != null){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(Setting.this, "Please enter your MOBILE number",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        bottomSheetDialog.show();
    }
}
