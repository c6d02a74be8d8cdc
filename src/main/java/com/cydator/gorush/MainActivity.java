/*
 * Runs the home screen of the game app. It shows the signed-in player's name, gems and lives, and
 * launches one of two games. In onCreate, two "game" documents decide whether each play card is
 * hidden or enabled. A tap on a card shows the shared spinner and calls loadAppData. That method
 * checks the settings document, the app version and the player's life count, then branches to
 * loadLudoGamePlay or loadFightGamePlay. checkUser keeps a live listener on the player's userData
 * document and can force a profile update, a sign-out or the block screen. popupDisplay offers one
 * more life through a rewarded ad or a server purchase, and each success runs giveReward to add
 * the life.
 */
package com.cydator.gorush;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cydator.gorush.api.ApiUrl;
import com.cydator.gorush.api.SimpleCrypto;
import com.cydator.gorush.authentication.BlockUser;
import com.cydator.gorush.authentication.Login;
import com.cydator.gorush.authentication.ProfileUpdate;
import com.cydator.gorush.common.Common;
import com.cydator.gorush.game.GameData;
import com.cydator.gorush.game.TwoPlayerSearch;
import com.cydator.gorush.giftbox.Redeem;
import com.cydator.gorush.model.GameModel;
import com.cydator.gorush.model.SettingModel;
import com.cydator.gorush.model.UserModel;
import com.cydator.gorush.setting.Setting;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.unity3d.player.UnityPlayerActivity;
import com.cydator.gorush.common.AdInfo;
import com.unity3d.player.tool.SearchInfoModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * View references bound once in onCreate; userInfo hides or shows lifeAddBtn depending on
     * whether life has reached its maximum.
     */
    ImageView lifeAddBtn,giftBox,userProfile,ludoImg,battleImg;
    CardView setting,fightSection,ludoPlay,fightPlay;
    TextView life,gems,name,lifeMax,ludoGems,fightGems;
    /**
     * Callable-functions client pinned to the "asia-south1" region; buyOneLife sends its request
     * through this instance.
     */
    private FirebaseFunctions mFunctions;
    /**
     * One spinner shared by the play path and the purchase path; each show and dismiss checks
     * isFinishing first, so the dialog is not touched once the activity starts finishing.
     */
    ProgressDialog progressDialog;
    // A play step that could not be done: the spinner goes and the home screen stays
    private final OnFailureListener tryAgain = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Used as the failure listener of the play path's Firestore reads, and also called
                // directly with a built exception when an expected document is missing, so every
                // such exit clears the spinner and shows the same toast.
                if (!MainActivity.this.isFinishing() && progressDialog != null)
                {
                    progressDialog.dismiss();
                }
                Toast.makeText(MainActivity.this,"Please try again.",Toast.LENGTH_SHORT).show();
            }
    };
    /**
     * Holds at most one loaded rewarded ad; null means none is ready. It is set in onAdLoaded and
     * cleared after dismissal, after a failure to show, and in giveReward after an ad reward.
     */
    private RewardedAd rewardedAd;
    /**
     * Snapshot listener on the player's userData document, created in checkUser; it is removed in
     * onDestroy and also when the account is found blocked.
     */
    ListenerRegistration registration;
    LinearLayout ludoSection;

    /**
     * Static handle to the most recently created instance; the device check in checkUser finishes
     * the home screen through it, and onDestroy clears it only when it still points at the
     * instance being destroyed.
     */
    public static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set before any listener is registered, so callbacks that finish the home screen through
        // the static handle reach this instance.
        mainActivity = this;

        // Built once here and reused for every spinner in this screen, rather than creating a new
        // dialog per tap.
        progressDialog = Common.progress(this);
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        lifeAddBtn = findViewById(R.id.add_life);
        life = findViewById(R.id.life);
        gems = findViewById(R.id.gems);
        userProfile = findViewById(R.id.profile);
        giftBox = findViewById(R.id.gift);
        setting = findViewById(R.id.more);
        name = findViewById(R.id.user_name);
        lifeMax = findViewById(R.id.life_max);

        // The settings, gift and add-life buttons share one rule: with a signed-in Firebase user
        // they open their screen or popup; without one they only show the login bottom sheet.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null){
                    startActivity(new Intent(MainActivity.this,Setting.class));
                }else {
                    openLoginBottom();
                }
            }
        });

        giftBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null){
                    startActivity(new Intent(MainActivity.this,Redeem.class));
                }else {
                    openLoginBottom();
                }

            }
        });

        // The banner loads as soon as the layout is set, independent of sign-in state.
        loadBannerAd();

        lifeAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null){
                    popupDisplay();
                }else {
                    openLoginBottom();
                }
            }
        });

        ludoSection = findViewById(R.id.ludo_main);
        fightSection = findViewById(R.id.fight_main);
        ludoGems = findViewById(R.id.ludo_gems);
        fightGems = findViewById(R.id.fight_gems);
        ludoImg = findViewById(R.id.ludo_img);
        battleImg = findViewById(R.id.battle_image);

        ludoPlay = findViewById(R.id.game_play);
        fightPlay = findViewById(R.id.fight_play);

        // Both play cards start disabled, so a tap before the game documents arrive does nothing;
        // each card is enabled only when its document exists and its status is not "disable".
        fightPlay.setEnabled(false);
        ludoPlay.setEnabled(false);

        // The ludo card is driven by the fields status, gems and image of this document; on tap
        // the whole snapshot is mapped to a GameModel and passed on.
        FirebaseFirestore.getInstance().collection("game").document("ludo_1624").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()){
                    // Only the exact text "disable" hides the section; any other status value
                    // enables the card. A missing document also hides it.
                    if (documentSnapshot.get("status").toString().equals("disable")){
                        ludoSection.setVisibility(View.GONE);
                    }else{
                        ludoPlay.setEnabled(true);
                        ludoGems.setText("Win "+ documentSnapshot.get("gems").toString() +" Gems");
                        // fit() with centerCrop() scales the remote image to the ImageView's
                        // measured size and crops the overflow, so the image fills the card.
                        Picasso.get().load(documentSnapshot.get("image").toString()).fit().centerCrop().into(ludoImg);
                        ludoPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (FirebaseAuth.getInstance().getCurrentUser() != null){

                                    if (!MainActivity.this.isFinishing() && progressDialog != null)
                                    {
                                        progressDialog.show();
                                    }

                                    // The ludo branch never reads tableId, so an empty string is
                                    // passed; the GameModel is mapped from the snapshot captured
                                    // when the document loaded, not re-read at tap time.
                                    loadAppData("",documentSnapshot.toObject(GameModel.class),true);
                                }else {
                                    openLoginBottom();
                                }
                            }
                        });
                    }
                }else {
                    ludoSection.setVisibility(View.GONE);

                }
            }
        });

        // The fight card uses the same status, gems and image fields, plus tableId, which names a
        // document in the "shootTable" collection that loadFightGamePlay reads.
        FirebaseFirestore.getInstance().collection("game").document("fight_game").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()){
                    if (documentSnapshot.get("status").toString().equals("disable")){
                        fightSection.setVisibility(View.GONE);
                    }else {
                        fightGems.setText("Win "+documentSnapshot.get("gems").toString()+" Gems");
                        Picasso.get().load(documentSnapshot.get("image").toString()).into(battleImg);
                        // tableId is read once when the document loads and captured by the click
                        // listener, so later changes to the game document take effect only after
                        // the activity is recreated.
                        String tableId = documentSnapshot.getString("tableId");
                        fightPlay.setEnabled(true);
                        fightPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (FirebaseAuth.getInstance().getCurrentUser() != null){
                                    if (!MainActivity.this.isFinishing() && progressDialog != null)
                                    {
                                        progressDialog.show();
                                    }
                                    // The fight branch ignores the GameModel argument, so an empty
                                    // instance is passed to satisfy the signature.
                                    loadAppData(tableId,new GameModel(),false);
                                }else {
                                    openLoginBottom();
                                }
                            }
                        });
                    }
                }else {
                    fightSection.setVisibility(View.GONE);
                }
            }
        });


        // checkUser needs a uid for its document paths, so it runs only when a user is signed in;
        // the signed-out case is handled by userInfo from onStart.
        if (FirebaseAuth.getInstance().getCurrentUser() != null){
            checkUser();
        }

        // The POST_NOTIFICATIONS runtime permission exists only from Android 13 (TIRAMISU); on
        // older versions no prompt is needed, so the block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // registerForActivityResult is called inside onCreate, before the activity reaches
            // STARTED, which the AndroidX result API requires; the prompt is launched only when
            // the permission is not yet granted.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // Already granted, nothing to request.
            } else {
                // Directly ask for the permission
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {

                }).launch(android.Manifest.permission.POST_NOTIFICATIONS);
            }
        }

    }

    /**
     * Second half of the fight path, reached only after loadAppData has confirmed settings,
     * version and a positive life count. It reads the table document, builds the search info for
     * the Unity player and starts UnityPlayerActivity.
     */
    private void loadFightGamePlay(String tableId, UserModel userModel){
        FirebaseFirestore.getInstance().collection("shootTable").document(tableId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                // The spinner is dismissed before the null check, so both the success path and the
                // missing-table path end with it closed.
                if (!MainActivity.this.isFinishing() && progressDialog != null)
                {
                    progressDialog.dismiss();
                }

                SearchInfoModel searchInfoModel = documentSnapshot.toObject(SearchInfoModel.class);

                // toObject returns null when the table document does not exist; that case goes to
                // tryAgain instead of starting the game with no table.
                if (searchInfoModel == null){
                    tryAgain.onFailure(new IllegalStateException("No table document"));
                    return;
                }

                // The new search info combines the player's name from the account document, the
                // table's id, player and time fields, and the hash key from the settings stored by
                // Common.currentSetting.
                SearchInfoModel newSearch = new SearchInfoModel(userModel.getName(),searchInfoModel.getTableId(),searchInfoModel.getPlayer(),searchInfoModel.getTime(),Common.currentSetting(MainActivity.this).getHashKey());

                // The search info and the battle shoot id are stored before UnityPlayerActivity is
                // started.
                GameData.setSearchInfo(MainActivity.this,newSearch);

                com.unity3d.player.Common.setBattleShootId(MainActivity.this,"default");
                startActivity(new Intent(MainActivity.this, UnityPlayerActivity.class));
            }
        }).addOnFailureListener(tryAgain);
    }

    /**
     * Second half of the ludo path: it closes the spinner, resets GameData.isLudoGamePlay to
     * false, saves the selected game through Common.saveGameInfo and opens TwoPlayerSearch.
     */
    private void loadLudoGamePlay(GameModel gameModel){
        if (!MainActivity.this.isFinishing() && progressDialog != null)
        {
            progressDialog.dismiss();
        }
        GameData.isLudoGamePlay = false;
        Common.saveGameInfo(MainActivity.this,gameModel);
        startActivity(new Intent(MainActivity.this, TwoPlayerSearch.class));
    }

    /**
     * Shared gate for both play cards, run after a tap. It reads the settings document whose id is
     * SimpleCrypto.encrypt of the first 32 characters of the app's SHA signing info, with "data"
     * as the second argument. A missing document, or any exception while building the id, goes to
     * tryAgain. When settings are off, the app is too old, or reading the model throws, the app
     * opens SplashScreen and finishes this screen. Otherwise it reads the account and continues
     * only if life is above zero.
     */
    private void loadAppData(String tableId, GameModel gameModel,boolean isLudoGame){
        try {
            // substring(0,32) throws if the signing string is shorter than 32 characters; that
            // exception is caught by the outer catch and reported through tryAgain.
            FirebaseFirestore.getInstance().collection("settings").document(
                    SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("SHA",this).substring(0,32),"data")).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {

                    if (documentSnapshot.exists())
                    {
                        SettingModel settingModel = documentSnapshot.toObject(SettingModel.class);

                        try {

                            // A false status sends the player back to SplashScreen and finishes
                            // this screen, the same as an outdated version.
                            if (settingModel.isStatus())
                            {
                                // Compares the installed version code with the settings version;
                                // for example, installed 12 against required 13 gives 12 < 13, so
                                // SplashScreen opens; installed 13 against 13 continues to the
                                // account read.
                                if (getVersionCode() < settingModel.getVersion()){

                                    startActivity(new Intent(MainActivity.this,SplashScreen.class));
                                    finish();
                                }else {
                                    // The account is read fresh on each tap rather than using the
                                    // values shown on screen, so the life check uses the server's
                                    // current count.
                                    FirebaseFirestore.getInstance().collection("account").
                                            document(FirebaseAuth.getInstance().getUid()).
                                            get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {

                                            UserModel userModel = documentSnapshot.toObject(UserModel.class);

                                            // Exactly zero lives blocks play; for example, life 1
                                            // continues into the chosen game, while life 0 closes
                                            // the spinner and shows the "You have 0 life" toast.
                                            if (userModel.getLife() > 0){

                                                if (isLudoGame){
                                                    loadLudoGamePlay(gameModel);
                                                }else {
                                                    loadFightGamePlay(tableId,userModel);
                                                }

                                            }else {
                                                if (!MainActivity.this.isFinishing() && progressDialog != null)
                                                {
                                                    progressDialog.dismiss();
                                                }
                                                Toast.makeText(MainActivity.this,"You have 0 life",Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    }).addOnFailureListener(tryAgain);

                                }
                            }else {

                                startActivity(new Intent(MainActivity.this,SplashScreen.class));
                                finish();
                            }
                        }catch (Exception e){
                            startActivity(new Intent(MainActivity.this,SplashScreen.class));
                            finish();
                        }

                    } else tryAgain.onFailure(new IllegalStateException("No settings document"));
                }
            }).addOnFailureListener(tryAgain);
        }catch (Exception e){
            e.printStackTrace();
            tryAgain.onFailure(e);
        }
    }

    /**
     * Returns the installed app's version code, or 0 if the package lookup fails; loadAppData
     * compares it with the required version, and checkUser stores it as appVersion.
     */
    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Refreshes the header from the account document and is called from onStart, after a reward
     * and after a purchase. When signed out, it opens the login sheet after a one-second delay
     * instead.
     */
    public void userInfo(){

        if (FirebaseAuth.getInstance().getCurrentUser() != null){
            // The add-life button is hidden before the read and shown again only if the fetched
            // data shows room for another life, so it never appears while the header is still
            // loading.
            lifeAddBtn.setVisibility(View.GONE);

            FirebaseFirestore.getInstance().collection("account").
                    document(FirebaseAuth.getInstance().getUid()).
                    get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {

                    UserModel userModel = documentSnapshot.toObject(UserModel.class);

                    name.setText(userModel.getName());
                    // Numbers are turned into text by appending "", because setText with a bare
                    // int would look it up as a string resource id.
                    gems.setText(userModel.getGems()+"");
                    life.setText(userModel.getLife()+"");
                    lifeMax.setText("Max. "+userModel.getLifeMax());

                    // Only exact equality hides the button; for example, life 3 with max 5 shows
                    // it, and life 5 with max 5 hides it.
                    if (userModel.getLifeMax() == userModel.getLife()){
                        lifeAddBtn.setVisibility(View.GONE);
                    }else {
                        lifeAddBtn.setVisibility(View.VISIBLE);
                    }

                    // The literal "default" marks an account with no custom picture; any other
                    // value is read from the image field and loaded with Picasso into the profile
                    // view.
                    if (!userModel.getImage().equals("default")){
                        Picasso.get().load(documentSnapshot.get("image").toString())
                                .into(userProfile, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // A failed image load is logged under the tag
                                        // "picasso_check_A", and the current profile image stays
                                        // in place.
                                        Log.d("picasso_check_A", e.getMessage());
                                    }
                                });
                    }
                }
            });

        }else {
           // The one-second delay lets the home screen show first, then the login sheet opens on
           // top of it.
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   openLoginBottom();

               }
           },1000);
        }

    }

    /**
     * Builds a non-cancelable dialog with two ways to get one life: watching a rewarded ad or
     * buying through the buyOneLife callable. The dialog shows a shimmer until the account read
     * completes. The ad card appears only once an ad is held. Both paths end in giveReward, which
     * reopens this popup when the life is added.
     */
    public void popupDisplay() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        ViewGroup viewGroup = findViewById(android.R.id.content);

        final View dialogView = LayoutInflater.from(this).inflate(R.layout.buy_game_popup, null);

        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);

        ShimmerFrameLayout main_loading = dialogView.findViewById(R.id.loading);
        LinearLayout mainPopupView = dialogView.findViewById(R.id.main_popup_view);
        ShimmerFrameLayout adLoading = dialogView.findViewById(R.id.ad_loader);
        TextView mslToken = dialogView.findViewById(R.id.msl_token);
        TextView mslLife = dialogView.findViewById(R.id.msl_life);
        TextView lifeMaxPopup = dialogView.findViewById(R.id.life_max_popup);
        TextView oneLifeCount = dialogView.findViewById(R.id.one_life_txt);
        ImageView cancel = dialogView.findViewById(R.id.cancel);
        CardView viewReward = dialogView.findViewById(R.id.view_reward);
        CardView buyLife = dialogView.findViewById(R.id.buy_life);


        // The ad shimmer starts visible and the reward card hidden; one of the three branches
        // below settles which one stays.
        adLoading.startShimmer();
        adLoading.setVisibility(View.VISIBLE);
        viewReward.setVisibility(View.GONE);

        // An ad held from an earlier popup is reused as is; a new load is requested only when none
        // is held and Common.isNeedLoad permits it, and giveReward calls Common.setAdLoadTime
        // after each ad reward.
        if (rewardedAd == null) {
            if (Common.isNeedLoad(MainActivity.this)) {

                // Every load request is counted before it is sent, so the request count can be
                // compared with the loaded and failed counts.
                AdInfo.countAd("rewardVideo", "request");

                RewardedAd.load(MainActivity.this, "ca-app-pub-0000000000000000/0000000000",
                        new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error.
                                rewardedAd = null;
                                viewReward.setVisibility(View.GONE);
                                adLoading.setVisibility(View.GONE);

                                AdInfo.countAd("rewardVideo", "loadFailed");

                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardedAd ad) {
                                rewardedAd = ad;
                                // Server-side verification options are attached to the ad right
                                // after it loads and before it can be shown, so the custom data
                                // travels with the reward callback.
                                ServerSideVerificationOptions options =
                                        new ServerSideVerificationOptions.Builder()
                                                .setCustomData("SAMPLE_CUSTOM_DATA_STRING")
                                                .build();
                                rewardedAd.setServerSideVerificationOptions(options);

                                // The reward card becomes tappable only here, after a successful
                                // load, so a tap always finds a non-null rewardedAd unless the ad
                                // has been used since.
                                viewReward.setVisibility(View.VISIBLE);
                                adLoading.setVisibility(View.GONE);

                            }
                        });

            } else {
                adLoading.setVisibility(View.GONE);
                viewReward.setVisibility(View.GONE);
            }
        } else {

            viewReward.setVisibility(View.VISIBLE);
            adLoading.setVisibility(View.GONE);
        }

        viewReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while no ad is held does nothing, for example after the ad was shown and
                // cleared in onAdDismissedFullScreenContent.
                if (rewardedAd != null) {

                    // The full-screen callback must be set before show() so that the impression,
                    // click, show and dismiss events of this showing are all counted.
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.

                            AdInfo.countAd("rewardVideo", "click");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            rewardedAd = null;

                            AdInfo.countAd("rewardVideo", "dismissed");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            rewardedAd = null;

                            AdInfo.countAd("rewardVideo", "failedShow");
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.

                            AdInfo.countAd("rewardVideo", "impression");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.

                            alertDialog.dismiss();

                            AdInfo.countAd("rewardVideo", "showedFull");
                        }
                    });

                    rewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Handle the reward.

                            AdInfo.countAd("rewardVideo", "rewardDone");

                            int rewardAmount = rewardItem.getAmount();
                            String rewardType = rewardItem.getType();
                            // The life is granted from the earned-reward callback rather than from
                            // dismissal, so closing the ad early without earning the reward adds
                            // nothing.
                            giveReward(true);


                        }
                    });
                }
            }
        });

        // The purchase path closes the popup and shows the spinner before calling the server; each
        // outcome closes the spinner again.
        buyLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (!MainActivity.this.isFinishing() && progressDialog != null)
                {
                    progressDialog.show();
                }

                buyOneLife().addOnSuccessListener(new OnSuccessListener<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> stringObjectMap) {

                        if (!MainActivity.this.isFinishing() && progressDialog != null)
                        {
                            progressDialog.dismiss();
                        }

                        String status = (String) stringObjectMap.get("status");
                        String message = (String) stringObjectMap.get("message");

                        // The server's map must contain a status; only the exact value "error" is
                        // treated as a refusal and shows the returned message, and any other
                        // status runs giveReward(false).
                        if (status.equals("error")){
                            Toast.makeText(MainActivity.this,message,Toast.LENGTH_SHORT).show();
                        }else {
                            giveReward(false);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        if (!MainActivity.this.isFinishing() && progressDialog != null)
                        {
                            progressDialog.dismiss();
                        }

                        Toast.makeText(MainActivity.this,"Please try again.",Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        // Fills the popup's gem, life and max-life counters from the account document; the swap
        // from shimmer to content waits one second after the read succeeds.
        FirebaseFirestore.getInstance().collection("account").document(FirebaseAuth.getInstance().getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        main_loading.setVisibility(View.GONE);
                        main_loading.stopShimmer();
                        mainPopupView.setVisibility(View.VISIBLE);
                    }
                },1000);

                UserModel userModel = documentSnapshot.toObject(UserModel.class);

                mslToken.setText(userModel.getGems()+"");
                mslLife.setText(userModel.getLife()+"");
                lifeMaxPopup.setText("Max. "+userModel.getLifeMax());
            }
        });


        // A price of 0 hides the cost text; otherwise, for example, 50 shows "With 50 " in front
        // of the layout's own text.
        if (Common.currentSetting(MainActivity.this).getBuyOneLife() == 0){
            oneLifeCount.setVisibility(View.GONE);
        }else {
            oneLifeCount.setText("With "+Common.currentSetting(MainActivity.this).getBuyOneLife()+" ");
        }

         // The dialog is sized to 80% of the screen width; for example, a 1080-pixel-wide display
         // gives (int) 864.0 = 864 pixels.
         final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }

        });

        alertDialog.show();
        // Window background and size are set after show(); the transparent background lets only
        // the inflated layout draw, the width is the computed 80% value and the height wraps the
        // content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    protected void onStart() {
        // Calling userInfo on every start refreshes lives and gems whenever the player returns
        // from another screen, such as a game or the gift screen.
        super.onStart();
        userInfo();
    }

    @Override
    protected void onDestroy() {
        // Removing the snapshot listener stops it from starting activities for a destroyed screen;
        // the static handle is cleared only if it still points here, so a newer instance that has
        // already replaced it keeps its reference.
        super.onDestroy();
        if (registration != null) registration.remove();
        if (mainActivity == this) mainActivity = null;
    }

    /**
     * Runs once per onCreate for a signed-in user. It reads the account for phone and name, then
     * listens to the userData document whose id is SimpleCrypto.encrypt of the MD5 signing info
     * and the phone. It also stores the device's messaging token and app version on the account.
     */
    private void checkUser(){

        try {
            FirebaseFirestore.getInstance().collection("account")
                    .document(Objects.requireNonNull(FirebaseAuth.getInstance().getUid())).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()) {

                                String phone = (String) documentSnapshot.get("phone");
                                String name = (String) documentSnapshot.get("name");

                                // The phone is stored in Common.phone before the id is derived,
                                // because the encrypt call reads it from there.
                                Common.phone = phone;

                                try {

                                    String hashPhoneId = SimpleCrypto.encrypt(
                                            ApiUrl.getSignInfoNew("MD5",MainActivity.this),
                                                    Common.phone
                                            );

                                    try {

                                                // The listener runs on the first snapshot and on
                                                // every later change, so a password reset, a login
                                                // from another device or a block takes effect while
                                                // this screen is open.
                                                registration = FirebaseFirestore.getInstance()
                                                         .collection("userData")
                                                         .document(hashPhoneId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                                                              @Override
                                                              public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                                                                       try {

                                                                           // Any exception inside this handler, for example
                                                                           // from a null snapshot or a missing field, is caught
                                                                           // and printed, and the snapshot that caused it is
                                                                           // skipped.
                                                                           String passwordSet = value.getString("password_set");

                                                                           // An account without password_set equal to "yes"
                                                                           // must finish its profile first; the method returns
                                                                           // here, so the device and block checks below do not
                                                                           // run for that snapshot.
                                                                           if (!passwordSet.equals("yes")){

                                                                               // An empty name sets Common.resetPassword to false,
                                                                               // and any other name sets it to true, before
                                                                               // ProfileUpdate opens.
                                                                               if (name.equals("")){
                                                                                   Common.resetPassword = false;
                                                                               }else {
                                                                                   Common.resetPassword = true;
                                                                               }

                                                                               startActivity(new Intent(MainActivity.this, ProfileUpdate.class));
                                                                               finish();
                                                                               return;
                                                                           }

                                                                           String androidId = Settings.Secure.getString(MainActivity.this.getContentResolver(),
                                                                                   Settings.Secure.ANDROID_ID);

                                                                           // The device check compares the stored currentId
                                                                           // with this device's ANDROID_ID; a different id or a
                                                                           // missing one both sign out, open SplashScreen and
                                                                           // finish the home screen through the static handle.
                                                                           if (value.getString("currentId") != null)
                                                                           {
                                                                               if (!Objects.equals(value.getString("currentId"), androidId))
                                                                               {

                                                                                   FirebaseAuth.getInstance().signOut();
                                                                                   startActivity(new Intent(MainActivity.this,SplashScreen.class));
                                                                                   if (MainActivity.mainActivity !=null){
                                                                                       MainActivity.mainActivity.finish();
                                                                                   }

                                                                               }
                                                                           }else {
                                                                               FirebaseAuth.getInstance().signOut();
                                                                               startActivity(new Intent(MainActivity.this, SplashScreen.class));
                                                                               if (MainActivity.mainActivity !=null){
                                                                                   MainActivity.mainActivity.finish();
                                                                               }
                                                                           }

                                                                           // The device checks above do not return, so the
                                                                           // block check still runs on the same snapshot; a
                                                                           // "block" status removes the listener before signing
                                                                           // out, so no later snapshot re-enters this handler.
                                                                           if (value.getString("status").equals("block")){
                                                                                   registration.remove();
                                                                                   FirebaseAuth.getInstance().signOut();
                                                                                   startActivity(new Intent(MainActivity.this,BlockUser.class));
                                                                               }

                                                                       }catch (Exception e){
                                                                           e.printStackTrace();
                                                                       }
                                                                  }
                                                              });
                                            }catch (Exception e){
                                                e.printStackTrace();

                                            }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // The messaging token and the current version code are written together on every run, so
        // the account always holds the latest token for this install.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {

                HashMap<String, Object> deviceToken = new HashMap<>();
                deviceToken.put("deviceToken", token);
                deviceToken.put("appVersion", getVersionCode());

                FirebaseFirestore.getInstance().collection("account").
                        document(FirebaseAuth.getInstance().getUid()).update(deviceToken);

                // When Common.isNeedSelfRequest allows it, a random number from 0 to 999999998 is
                // written to checkGift/data; a fresh number makes the write change the document
                // unless the same number is drawn twice in a row.
                if (Common.isNeedSelfRequest(MainActivity.this)){
                    Random generator = new Random();
                    int randomIndex = generator.nextInt(999999999);
                    HashMap<String, Object> requestStatus = new HashMap<>();
                    requestStatus.put("status",randomIndex);

                    FirebaseFirestore.getInstance().collection("account").
                            document(FirebaseAuth.getInstance().getUid()).collection("checkGift")
                            .document("data").update(requestStatus);
                }

            }
        });

    }

    /**
     * Loads the banner declared in the layout and counts each of its lifecycle events through
     * AdInfo.countAd under the "banner" key, one event name per callback.
     */
    public void loadBannerAd() {

        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

                AdInfo.countAd("banner", "click");

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                AdInfo.countAd("banner", "closed");

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                AdInfo.countAd("banner", "failedLoad");
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                AdInfo.countAd("banner", "impression");

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                AdInfo.countAd("banner", "loaded");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.

                AdInfo.countAd("banner", "opened");

            }
        });
    }

    /**
     * Adds one life with two separate writes. The account write uses FieldValue.increment, so the
     * server adds 1 to its current value; for example, 2 becomes 3 even if the local copy is
     * stale. The app_info total_info write counts the grant under "life" for an ad and "buyLife"
     * for a purchase. It is sent without waiting for the first write.
     */
    private void giveReward(boolean isAdView) {

        HashMap<String, Object> giveLife = new HashMap<>();
        giveLife.put("life", FieldValue.increment(1));
        FirebaseFirestore.getInstance().collection("account").document(FirebaseAuth.getInstance().getUid()).
                update(giveLife).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // For an ad reward, the used ad is dropped and the load time is recorded, so the
                // next popup asks Common.isNeedLoad again before requesting another ad.
                if (isAdView){
                    rewardedAd = null;
                    Common.setAdLoadTime(MainActivity.this);
                }
                // userInfo refreshes the header and popupDisplay reopens the dialog with the new
                // counts; this runs only after the account write succeeds.
                userInfo();
                popupDisplay();
            }
        });

        HashMap<String, Object> giveInfo = new HashMap<>();

        if (isAdView){
            giveInfo.put("life",FieldValue.increment(1));
        }else {
            giveInfo.put("buyLife",FieldValue.increment(1));
        }

        FirebaseFirestore.getInstance().collection("app_info").document("total_info").update(giveInfo);

    }

    /**
     * Calls the buyOneLife callable with the app's MD5 signing info and turns its result into a
     * plain map. If the call fails, getResult throws inside continueWith, so the returned task
     * fails and the buyLife failure listener handles it.
     */
    private Task<Map<String, Object>> buyOneLife() {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("apiMd5", ApiUrl.getSignInfoNew("MD5", this));


        return mFunctions
                .getHttpsCallable("buyOneLife")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task)
                            throws Exception {
                        // The cast assumes the function returns an object; the caller then reads
                        // status and message from it as strings.
                        return (Map<String, Object>) task.getResult().getData();
                    }
                });
    }

    /**
     * Opens a new login bottom sheet on each call; its confirm card starts the Login activity.
     */
    private void openLoginBottom(){
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.need_login_bottom_sheet);
        CardView confirm = bottomSheetDialog.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Login.class));
            }
        });

        if (!bottomSheetDialog.isShowing()){
            bottomSheetDialog.show();
        }

    }

}
