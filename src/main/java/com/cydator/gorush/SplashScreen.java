/*
 * Decides at launch whether the app may be used, while a bundled logo video plays. It reads one
 * Firestore document from the settings collection and saves it through Common. It then either
 * opens MainActivity and finishes, or replaces the loading section with a message. The document id
 * comes from the app's own signing info, so it stays the same across launches of a build with that
 * signature. If the document does not exist, nothing further happens and the splash keeps showing.
 */
package com.cydator.gorush;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.cydator.gorush.api.ApiUrl;
import com.cydator.gorush.api.SimpleCrypto;
import com.cydator.gorush.common.Common;
import com.cydator.gorush.databinding.ActivitySplashScreenBinding;
import com.cydator.gorush.model.SettingModel;

/**
 * Launcher. Reads the settings document, saves it, and opens the home screen when the service is
 * on and this build is not older than the settings' version; otherwise it stays and shows why.
 */
public class SplashScreen extends AppCompatActivity {

    /**
     * Kept as a field because showMessage runs later, from the Firestore callback, and swaps the
     * contents of binding.loadingSection.
     */
    ActivitySplashScreenBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySplashScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Plays the raw logo_video resource through an android.resource URI built from the package
        // name, so it runs while the settings read is in flight.
        binding.videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.logo_video));
        binding.videoView.start();

        // The try covers only building the document id and starting the read; an exception there
        // is printed and the splash stays up with no message. The callback runs later, outside
        // this try.
        try {
            // The first 32 characters of the SHA signing info are the SimpleCrypto key and the
            // fixed text "data" is the clear text. The result is the upper-case hex id.
            // substring(0,32) throws if the signing info is shorter, and the catch below takes it.
            FirebaseFirestore.getInstance().collection("settings").document(
                    SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("SHA",this).substring(0,32),"data")).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {

                    if (documentSnapshot.exists())
                    {
                        // Saved before any check, so the stored settings are updated even when
                        // this screen then blocks the app.
                        SettingModel settingModel = documentSnapshot.toObject(SettingModel.class);
                        Common.saveSetting(SplashScreen.this, settingModel);

                        // A switched-off service wins over the version check. For example, with
                        // status true, settings version 3 and installed versionCode 2, 3 > 2 shows
                        // updateMessage; with versionCode 3 the home screen opens.
                        if (!settingModel.isStatus()){
                            showMessage(settingModel.getMessage());
                        }else if (settingModel.getVersion() > getVersionCode()){
                            showMessage(settingModel.getUpdateMessage());
                        }else {
                            // finish takes the splash off the back stack, so Back from the home
                            // screen does not return here.
                            startActivity(new Intent(SplashScreen.this, MainActivity.class));
                            finish();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops the loading views and puts a single plain TextView with the message in their place.
     */
    private void showMessage(String message){
        TextView text = new TextView(this);
        text.setText(message);
        binding.loadingSection.removeAllViews();
        binding.loadingSection.addView(text);
    }

    /**
     * If the package lookup fails, the exception is ignored and 0 is returned, so any positive
     * settings version counts as newer and shows the update message.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }
}
