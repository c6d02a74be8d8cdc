/*
 * Shows a finished battle's leaderboard after an interstitial ad. onCreate shows the progress
 * dialog and starts loading an ad. When the ad is dismissed, fails to show or fails to load,
 * ResultShow listens to the game's status document. Once that status reads "done", loadLeaderBoard
 * fetches the players ordered by position, fills the list and the user's own rank, picture and
 * winnings, then reveals the main view and hides the dialog. Both Firestore paths use the game id
 * saved in Common, and the status listener stays active until onDestroy removes it.
 */
package com.unity3d.player;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.Picasso;
import com.cydator.gorush.common.AdInfo;
import com.unity3d.player.tool.BattleRoyaleResultAdapter;
import com.unity3d.player.tool.UserModelBattle;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GameResult extends AppCompatActivity
{
    RecyclerView leaderList;
    TextView rank;
    CircleImageView ownImage;
    TextView message,messageWithMoney;
    /**
     * Kept so onDestroy can remove the status listener; otherwise snapshots would keep arriving
     * after the screen is gone.
     */
    ListenerRegistration gameStartListener;
    /**
     * Built already dismissed by Common.progress; shown here and hidden when the leaderboard query
     * finishes either way.
     */
    ProgressDialog progressDialog;
    LinearLayout goHome,mainView;
    private InterstitialAd mInterstitialAd;
    String TAG = "check_add";

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_test);

        progressDialog= Common.progress(this);
        leaderList=findViewById(R.id.leader_list);
        rank=findViewById(R.id.rank);
        ownImage=findViewById(R.id.own_image);
        message=findViewById(R.id.message);
        messageWithMoney=findViewById(R.id.message_with_money);
        goHome=findViewById(R.id.go_home);
        mainView=findViewById(R.id.main_view);
        // Hidden until loadLeaderBoard succeeds, so only the dialog shows while the ad and the
        // results are pending.
        mainView.setVisibility(View.GONE);
        goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // System.exit ends the whole app process after finish, not just this activity.
                System.exit(0);
            }
        });
        // Skips showing the dialog when the activity is already finishing, because there is no
        // live window to attach it to.
        if (!isFinishing())
        {
            if (progressDialog!=null)
            {
                progressDialog.show();
            }
        }
        AdRequest adRequest = new AdRequest.Builder().build();

        // Results are requested only after the ad is dismissed or fails to show or load. The
        // dialog stays up until then.
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
            {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                // Results are requested only from the dismissal and show-failure callbacks below,
                // so nothing loads while the ad is on screen.
                if (mInterstitialAd != null)
                {
                    // The ad is shown before its content callback is attached.
                    mInterstitialAd.show(GameResult.this);

                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                    {
                        @Override
                        public void onAdClicked()
                        {
                            AdInfo.countAd("fightEnd","click");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent()
                        {
                            // Cleared because an interstitial can only be shown once.
                            mInterstitialAd = null;
                            AdInfo.countAd("fightEnd","dismissed");
                            ResultShow();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError)
                        {
                            // A show failure still leads to the results, so the user is not left
                            // on the dialog.
                            mInterstitialAd = null;
                            AdInfo.countAd("fightEnd","failedShow");
                            ResultShow();
                        }

                        @Override
                        public void onAdImpression()
                        {
                            AdInfo.countAd("fightEnd","impression");
                        }

                        @Override
                        public void onAdShowedFullScreenContent()
                        {
                            AdInfo.countAd("fightEnd","showedFull");
                        }
                    });
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                // A failed load goes straight to the results; the count is recorded after the
                // listener is registered.
                ResultShow();
                AdInfo.countAd("fightEnd","loadFailed");
            }
        });
    }

    public void ResultShow()
    {
        try
        {
            // Uses the id from Common.getBattleShootId; if none was saved, it listens to the
            // document under "default".
            gameStartListener = FirebaseFirestore.getInstance().collection("shootSearch")
                    .document(Common.getBattleShootId(this)).collection("gameView").document("data").addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error)
                        {
                            if (value!=null&&value.exists())
                            {
                                // Any other status is ignored until the next snapshot. Because the
                                // listener stays registered, every later snapshot that still reads
                                // "done" runs loadLeaderBoard again.
                                if (((String) value.get("status")).equals("done"))
                                {
                                    loadLeaderBoard();
                                }
                            }
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadLeaderBoard()
    {
        try
        {
            // Sorting by ascending position makes list index i match the player's finishing place.
            FirebaseFirestore.getInstance().collection("shootGamePlay").whereEqualTo("gameId",Common.getBattleShootId(GameResult.this))
                    .orderBy("position", Query.Direction.ASCENDING).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots)
                {
                    mainView.setVisibility(View.VISIBLE);

                    // Same finishing guard as in onCreate, since this callback can arrive after
                    // the user has left.
                    if (!isFinishing())
                    {
                        if (progressDialog!=null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                    List<UserModelBattle> userModelList =new ArrayList<>();
                    for (QueryDocumentSnapshot doc:queryDocumentSnapshots)
                    {
                        // Each document is mapped onto UserModelBattle by matching field names.
                        userModelList.add(doc.toObject(UserModelBattle.class));
                    }
                    leaderList.setLayoutManager(new LinearLayoutManager(GameResult.this));
                    leaderList.setAdapter(new BattleRoyaleResultAdapter(userModelList,GameResult.this));

                    // Scans for the signed-in user and stops at the first match. If the user is
                    // not in the list, the rank, picture and messages keep their layout defaults.
                    for (int i=0;i<userModelList.size();i++)
                    {
                        if (userModelList.get(i).getUid().equals(FirebaseAuth.getInstance().getUid()))
                        {
                            // The literal "default" marks a player without an uploaded picture;
                            // the bundled avatar is shown instead.
                            if (!userModelList.get(i).getImage().equals("default"))
                            {
                                Picasso.get().load(userModelList.get(i).getImage()).centerCrop().fit().into(ownImage);
                            }
                            else
                            {
                                Picasso.get().load(R.drawable.default_avater).into(ownImage);
                            }
                            // Rank is the index plus one; for example, the third document in
                            // position order shows "3".
                            rank.setText((i+1)+"");

                            // An amount whose text is "0" leaves the layout's default message; an
                            // amount of 25 shows "Congratulations" and "You Won 25 Gems".
                            if (!String.valueOf(userModelList.get(i).getAmount()).equals("0"))
                            {
                                message.setText("Congratulations");
                                messageWithMoney.setText("You Won "+userModelList.get(i).getAmount()+ " Gems");
                            }
                            break;
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e)
                {
                    // On failure only the dialog is hidden; mainView stays GONE, so the user sees
                    // an empty screen with no results.
                    if (!isFinishing())
                    {
                        if (progressDialog!=null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Null when the activity ends before any ad callback has registered the status listener.
        if (gameStartListener!=null)
        {
            gameStartListener.remove();
        }
        // Common.player is shared static state, so leaving this screen ends the player for every
        // other user of Common.
        if (Common.player!=null)
        {
            Common.player.destroy();
        }
    }
}
