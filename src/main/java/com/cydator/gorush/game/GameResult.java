/*
 * Shows the final standings of a ludo match once it ends. onCreate hides the main content, shows a
 * progress dialog and starts loading an interstitial ad; the leaderboard is fetched only after the
 * ad is dismissed, fails to show or fails to load, so the ad comes before the results. The
 * standings are read from Firestore for the game id saved by GameData, listed through
 * LudoResultAdapter, and the signed-in player's entry supplies the rank, avatar and any prize
 * message at the top. A static field exposes the running instance to other code.
 */
package com.cydator.gorush.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.cydator.gorush.R;
import com.cydator.gorush.common.Common;
import com.cydator.gorush.game.model.UserModelLudo;
import com.squareup.picasso.Picasso;
import com.cydator.gorush.common.AdInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GameResult extends AppCompatActivity {


    RecyclerView leaderList;
    TextView rank, message, messageWithMoney;
    CircleImageView ownImage;
    ProgressDialog progressDialog;
    LinearLayout goHome, mainView;
    /**
     * Set in onCreate so code outside this class can reach the running activity; cleared when
     * it is destroyed.
     */
    public static Activity gameResultActivity;
    private InterstitialAd mInterstitialAd;
    String TAG = "check_add";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_result);
        gameResultActivity = this;

        progressDialog = Common.progress(this);

        leaderList = findViewById(R.id.leader_list);
        rank = findViewById(R.id.rank);
        ownImage = findViewById(R.id.own_image);
        message = findViewById(R.id.message);
        messageWithMoney = findViewById(R.id.message_with_money);
        goHome = findViewById(R.id.go_home);
        mainView = findViewById(R.id.main_view);

        // Hidden until the success callback in loadLeaderBoard makes it visible, so no empty
        // standings appear while the ad and the query are running.
        mainView.setVisibility(View.GONE);

        goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Showing or dismissing a dialog while the activity is finishing can raise a window error,
        // hence this check here and before each dismiss.
        if (!GameResult.this.isFinishing() && progressDialog != null) {
            progressDialog.show();
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // In this path the leaderboard loads only from the callback's dismissed or
                        // failed-to-show events; each ad event is also counted through AdInfo
                        // under the ludoEnd label.
                        mInterstitialAd = interstitialAd;
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(GameResult.this);
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    mInterstitialAd = null;
                                    loadLeaderBoard();
                                    AdInfo.countAd("ludoEnd","dismissed");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    mInterstitialAd = null;
                                    loadLeaderBoard();
                                    AdInfo.countAd("ludoEnd","failedShow");
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    AdInfo.countAd("ludoEnd","impression");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    AdInfo.countAd("ludoEnd","showedFull");
                                }

                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    AdInfo.countAd("ludoEnd","click");
                                }


                            });
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Without an ad the leaderboard is loaded straight away, so the result
                        // screen still appears.
                        loadLeaderBoard();
                        AdInfo.countAd("ludoEnd","loadFailed");
                    }
                });
    }

    private void loadLeaderBoard() {
        // Reads every ludoGamePlay document whose gameId matches the one saved by
        // GameData.saveLudoInfo, sorted by position ascending, so list index 0 is the first-placed
        // player; if no game was saved, the query uses the text default.
        FirebaseFirestore.getInstance().collection("ludoGamePlay").whereEqualTo("gameId", GameData.getLudoData(this).getGameId()).orderBy("position", Query.Direction.ASCENDING).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                if (!GameResult.this.isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                mainView.setVisibility(View.VISIBLE);
                List<UserModelLudo> userModelList = new ArrayList<>();
                for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                    // Each document is mapped onto UserModelLudo by field name, keeping the
                    // query's order.
                    userModelList.add(doc.toObject(UserModelLudo.class));
                }
                //------ Recycle Adapter ------
                leaderList.setLayoutManager(new LinearLayoutManager(GameResult.this));
                LudoResultAdapter leaderAdapter = new LudoResultAdapter(userModelList, GameResult.this);
                leaderList.setAdapter(leaderAdapter);
                //------ Recycle Adapter ------

                for (int i = 0; i < userModelList.size(); i++) {
                    // Finds the signed-in player by uid and stops at the first match; if the
                    // player is not in the list, the rank, image and messages keep their layout
                    // defaults.
                    if (userModelList.get(i).getUid().equals(FirebaseAuth.getInstance().getUid())) {
                        // An image value of default means there is no uploaded photo, so the
                        // bundled avatar is loaded instead of an address.
                        if (!userModelList.get(i).getImage().equals("default")) {
                            Picasso.get().load(userModelList.get(i).getImage()).centerCrop().fit().into(ownImage);
                        } else {
                            Picasso.get().load(R.drawable.default_avater).into(ownImage);
                        }

                        //----- Message Show And Rank Show -----
                        rank.setText(i + 1 + "");
                        // Rank is the list index plus one, e.g. the third document gives rank 3.
                        // The prize text is set only when the amount's text form is not 0;
                        // otherwise the layout's own messages stay.
                        if (!String.valueOf(userModelList.get(i).getAmount()).equals("0")) {
                            message.setText("Congratulations");
                            messageWithMoney.setText("You Won " + userModelList.get(i).getAmount() + " Gems");
                        }

                        break;
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the dialog goes away and a message asks to try again; mainView stays
                // hidden.
                if (!GameResult.this.isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(GameResult.this, "Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only while it still points here, so a newer GameResult that
        // has already replaced it is not wiped when this one is destroyed.
        if (gameResultActivity == this) {
            gameResultActivity = null;
        }
    }
}
