/*
 * Matches the signed-in user with one opponent at a two-player ludo table and opens GameView once
 * both players are confirmed. After the interstitial ad is dismissed, fails to show or fails to
 * load, gone() shows the user's own avatar and cycles placeholder faces for the opponent, and
 * searchBattle() looks in ludoSearch for an open room on the same table, creating one through
 * newRoom() when none exists. joinInGame() claims a slot in a transaction, setupJoinInfo() writes
 * this player's game documents in one batch, and gameStatus() with onPageCheck() then listens for
 * the opponent, the check/joinResult counter and the "play" status. The four Firestore listener
 * registrations and countDownTimer are shared fields that allListenerRemove() tears down before
 * every new search and on leaving. While a room id is stored, a Realtime Database node
 * ludo/<id>/<uid> marks the player as left, written by onDisconnect or directly on back and
 * destroy.
 */
package com.cydator.gorush.game;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.OnDisconnect;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;
import com.cydator.gorush.R;
import com.cydator.gorush.api.SimpleCrypto;
import com.cydator.gorush.common.Common;
import com.cydator.gorush.game.model.BattleUser;
import com.cydator.gorush.game.model.LudoModel;
import com.cydator.gorush.game.model.LudoSearchModel;
import com.squareup.picasso.Picasso;
import com.cydator.gorush.common.AdInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * All matchmaking state lives in this activity's fields, because every step runs in an
 * asynchronous Firebase callback that needs to reach the views, the listener registrations and the
 * timers.
 */
public class TwoPlayerSearch extends AppCompatActivity {

    /**
     * Firestore instance used by the join transaction and the setup batch; the other calls fetch
     * the same default instance again through getInstance().
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Realtime Database, used only for the ludo/<id>/<uid> presence node that marks a player as
     * left.
     */
    FirebaseDatabase realTime = FirebaseDatabase.getInstance();
    /**
     * permissionCheck and resultCheck are set in onPageCheck, while registration and
     * gameStatusListener are set in gameStatus; allListenerRemove() removes all four together.
     */
    ListenerRegistration permissionCheck,resultCheck,registration,gameStatusListener;
    CircleImageView firstUserImage,secondUserImage;
    TextView firstUserName,secondUserName,searchStatus;
    ImageView gameImage;
    /**
     * Kept so the pending disconnect write can be cancelled when the battle starts, the search
     * restarts or the user backs out.
     */
    OnDisconnect onDisconnectRef;
    /**
     * Set to true only after the setup batch commits; from then on onStop no longer removes the
     * listeners, so the match can still complete while the page is in the background.
     */
    boolean isJoin = false;
    /**
     * The 20 second wait that starts when the joinResult count reaches 1; it is cancelled when the
     * count reaches 2 and in allListenerRemove().
     */
    CountDownTimer countDownTimer;
    /**
     * The task that cycles placeholder avatars, rescheduled every 500 ms on the handler until
     * removeCallbacks stops it.
     */
    Runnable runnable;
    /**
     * Index 0 ends up holding this player's uid and index 1 the opponent's once the room listener
     * in gameStatus has run.
     */
    ArrayList<String> userUid;
    Handler handler;
    ProgressDialog progressDialog;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_player_search);
        progressDialog = Common.progress(this);
        gameImage = findViewById(R.id.game_image);
        searchStatus = findViewById(R.id.search_status);
        firstUserImage = findViewById(R.id.first_user_image);
        firstUserName = findViewById(R.id.first_user_name);
        secondUserImage = findViewById(R.id.second_user_image);
        secondUserName = findViewById(R.id.second_user_name);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        // avatar size in pixels: a third of the screen width after the margins
        float margin = 20*2*2;
        // The 80 dp margin is converted to pixels through density before it is subtracted; for
        // example, with a 1080 px width and density 3 this gives (1080 - 240) / 3 = 280 px per
        // avatar.
        float size = (displayMetrics.widthPixels - displayMetrics.density * margin)/3;
        // Width and height both get the same rounded size, so the circular avatars stay square.
        ViewGroup.LayoutParams lp = firstUserImage.getLayoutParams();
        lp.width = Math.round(size);
        lp.height = Math.round(size);
        firstUserImage.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = secondUserImage.getLayoutParams();
        lp2.width = Math.round(size);
        lp2.height = Math.round(size);
        secondUserImage.setLayoutParams(lp2);

        // Created on the UI thread in onCreate, so the avatar-cycling runnable posted to it can
        // touch views directly.
        handler = new Handler();

        // Pre-filling two entries lets gameStatus call set(0) and set(1) without an
        // IndexOutOfBoundsException; "blank" is also the placeholder that newRoom writes into the
        // ludo document.
        userUid = new ArrayList<>();
        userUid.add("blank");
        userUid.add("blank");

        Picasso.get().load(Common.getGameInfo(this).getImage()).into(gameImage);

        // The dialog stays up until the ad outcome is known, and it is only shown while the
        // activity is not already finishing.
        if (!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        // The search is deferred until the ad resolves: onAdDismissedFullScreenContent,
        // onAdFailedToShowFullScreenContent and onAdFailedToLoad each dismiss the dialog, then
        // call gone() and searchBattle().
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;

                // The ad is shown as soon as it loads, and the callback set next decides when the
                // search begins.
                mInterstitialAd.show(TwoPlayerSearch.this);
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    // The ad event callbacks report to AdInfo.countAd under the "ludoStart" key
                    // with an event name, for example "click" or "impression".
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.

                        AdInfo.countAd("ludoStart","click");

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.

                        if (!isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        // The opponent placeholder animation starts before the query, so the
                        // screen is already animating while the room lookup is in flight.
                        gone();
                        searchBattle();

                        mInterstitialAd = null;
                        // Set the ad reference to null so you don't show the ad a second time.

                        AdInfo.countAd("ludoStart","dismissed");

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.

                        if (!isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        gone();
                        searchBattle();

                        mInterstitialAd = null;
                        // Set the ad reference to null so you don't show the ad a second time.

                        AdInfo.countAd("ludoStart","failedShow");
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.

                        AdInfo.countAd("ludoStart","impression");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.

                        AdInfo.countAd("ludoStart","showedFull");
                    }
                });


            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                mInterstitialAd = null;
                // On a load failure the search starts straight away, with the same dialog
                // dismissal and the same two calls as after a dismissed ad.
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                gone();
                searchBattle();

                AdInfo.countAd("ludoStart","loadFailed");
            }
        });
    }

    /**
     * Clears every previous listener first, so callbacks from an abandoned room cannot fire into
     * the new search. The query wants an unclaimed room on this table with fewer than two players;
     * ordering by join in descending order with limit 1 means a room that already has one player
     * waiting (join 1) is chosen over an empty one (join 0).
     */
    private void searchBattle() {
        allListenerRemove();
        try {
            FirebaseFirestore
                    .getInstance()
                    .collection("ludoSearch")
                    .whereEqualTo("status", "blank")
                    .whereEqualTo("tableId", GameData.getTableId(TwoPlayerSearch.this))
                    .whereEqualTo("player", "two")
                    .whereLessThan("join", 2)
                    .orderBy("join", Query.Direction.DESCENDING)
                    .limit(1)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                            // With no candidate room, one is created; newRoom() calls
                            // searchBattle() again once its writes finish, and that call will
                            // usually find the new room with join 0.
                            if (queryDocumentSnapshots.size() == 0) {
                                if (!isFinishing()){
                                    newRoom();
                                }


                            } else {

                                String first = (String) queryDocumentSnapshots.getDocuments().get(0).get("first");
                                String second = (String) queryDocumentSnapshots.getDocuments().get(0).get("second");
                                // join is read as a long because Firestore stores whole numbers as
                                // 64-bit integers.
                                long join = (long) queryDocumentSnapshots.getDocuments().get(0).get("join");
                                String id = queryDocumentSnapshots.getDocuments().get(0).getId();


                                // One player is already waiting, so the code first checks whether
                                // that player has left before joining them.
                                if (join == 1){
                                    String opUid;
                                    Log.d("data_check_1",first);
                                    // The waiting player is whichever slot is filled; for example,
                                    // first "" and second "abc" give opUid "abc".
                                    if (first.equals("")){
                                        opUid = second;
                                    }else {
                                        opUid = first;
                                    }
                                    // The node ludo/<id>/<opUid> exists only after that player
                                    // wrote "left", either through the onDisconnect in gameStatus
                                    // or through onBackPressed/onDestroy.
                                    FirebaseDatabase
                                            .getInstance()
                                            .getReference()
                                            .child("ludo")
                                            .child(id)
                                            .child(opUid)
                                            .get()
                                            .addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
                                                @Override
                                                public void onSuccess(DataSnapshot dataSnapshot) {
                                                    Log.d("data_check_1","step44");
                                                    // The opponent has gone, so the room's status is
                                                    // changed to "left", which drops it from the status
                                                    // == "blank" query, and the search is run again.
                                                    if (dataSnapshot.exists()){
                                                        Log.d("data_check_1","step1");
                                                        try {
                                                            HashMap<String, Object> joinResult = new HashMap<>();
                                                            joinResult.put("status", "left");

                                                            FirebaseFirestore
                                                                    .getInstance()
                                                                    .collection("ludoSearch")
                                                                    .document(id)
                                                                    .update(joinResult);

                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }
                                                        if (!isFinishing()){
                                                            searchBattle();
                                                        }
                                                    }else {
                                                        Log.d("data_check_1","step2");
                                                        // The opponent is still present, so this player
                                                        // claims the empty slot; if neither slot is empty
                                                        // even though join is 1, the search is repeated.
                                                        if (first.equals("")){
                                                            joinInGame(id,"first");
                                                        }else if (second.equals("")){
                                                            joinInGame(id,"second");
                                                        }else {
                                                            if (!isFinishing()){
                                                                searchBattle();
                                                            }
                                                        }
                                                    }
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.d("data_check_1",e.getMessage());
                                                }
                                            });
                                }else {
                                    // An empty room is always claimed through the "first" slot.
                                    joinInGame(id,"first");
                                }

                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // A failed query only logs and shows a toast; nothing retries
                            // automatically.
                            Log.d("data_check",e.getMessage());
                            Toast.makeText(TwoPlayerSearch.this, "Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ludo_search",e.getMessage());
        }
    }

    /**
     * The id is generated on the client so the same value can key the ludoSearch document, its
     * check/joinResult counter and the ludo game document. An empty string in first and second is
     * the free-slot marker that joinInGame tests; the ludo document uses "blank" instead, which
     * the room listener in gameStatus treats as no player yet.
     */
    private void newRoom() {

        String finalId = FirebaseFirestore.getInstance().collection("ludoSearch").document().getId();
        Map<String, Object> gameSearch = new HashMap<>();
        gameSearch.put("join", 0);
        gameSearch.put("player", "two");
        gameSearch.put("status", "blank");
        gameSearch.put("tableId", GameData.getTableId(TwoPlayerSearch.this));
        gameSearch.put("first", "");
        gameSearch.put("second", "");
        gameSearch.put("date", FieldValue.serverTimestamp());
        // This needs a signed-in user; getCurrentUser() returning null would throw a
        // NullPointerException here.
        gameSearch.put("createdBy", FirebaseAuth.getInstance().getCurrentUser().getUid());

        try {
            FirebaseFirestore.getInstance().collection("ludoSearch").document(finalId).set(gameSearch).addOnCompleteListener(new OnCompleteListener<Void>() {
                // onComplete runs on success and on failure alike, so the following writes and the
                // new search go ahead even if the set failed.
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Starts the per-room counter at 0; each player's device later adds 1 in
                    // onPageCheck once it receives its "done" check document.
                    HashMap<String, Object> joinResult = new HashMap<>();
                    joinResult.put("join", 0);

                    try {
                        FirebaseFirestore.getInstance()
                                .collection("ludoSearch")
                                .document(finalId)
                                .collection("check")
                                .document("joinResult")
                                .set(joinResult);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    HashMap<String, Object> ludoInfo = new HashMap<>();
                    ludoInfo.put("first", "blank");
                    ludoInfo.put("second", "blank");
                    ludoInfo.put("status", "blank");
                    ludoInfo.put("date", FieldValue.serverTimestamp());
                    try {
                        // The search is repeated only after the ludo document exists, so a player
                        // who joins through it can update that document in setupJoinInfo.
                        FirebaseFirestore.getInstance().collection("ludo").document(finalId).set(ludoInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!isFinishing()) {
                                    searchBattle();
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The transaction re-reads the room, increments join and writes this uid into the slot, but
     * only if the slot is still "" and the new count stays below 3; otherwise it writes nothing
     * yet still succeeds. That is why the success path re-reads the room and compares the slot
     * with the current uid to learn whether the claim won.
     */
    private void joinInGame(String id, String whichOne) {
        try {
            DocumentReference roomRef = db.collection("ludoSearch").document(id);
            db.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                    DocumentSnapshot snapshot = transaction.get(roomRef);

                    long newJoin;
                    // For example, a room read with join 1 gives newJoin 2, which passes the < 3
                    // check.
                    newJoin = snapshot.getLong("join") + 1;

                    String currentUid = snapshot.getString(whichOne);
                    if (currentUid.equals("") && newJoin < 3){
                        transaction.update(roomRef, "join", newJoin,whichOne,FirebaseAuth.getInstance().getCurrentUser().getUid());
                        // The room id is stored locally from inside the transaction body, which
                        // Firestore may run more than once when it retries.
                        GameData.setLudoId(TwoPlayerSearch.this,id);
                    }

                    // Success
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                   roomRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                       @Override
                       public void onSuccess(DocumentSnapshot documentSnapshot) {

                           // Example of a lost race: devices A and B both try "first" on a join 0
                           // room; A commits first=A, B's retried transaction sees first=A and
                           // writes nothing, so B reads first=A here and searches again.
                           String uid = documentSnapshot.getString(whichOne);
                           // The model is read after the transaction, so its join count tells
                           // setupJoinInfo whether this player completed the pair.
                           LudoSearchModel ludoSearchModel = documentSnapshot.toObject(LudoSearchModel.class);

                           if (!uid.equals(FirebaseAuth.getInstance().getUid())){
                               if (!isFinishing()) {
                                   searchBattle();
                               }
                           }else {
                               setupJoinInfo(id,whichOne,ludoSearchModel);
                           }
                       }
                   });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    Log.d("data_check_1",e.getMessage());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads this player's profile, writes a ludoGamePlay record, and then commits all per-room
     * documents in one batch. The ludoGamePlay document id is the room id followed by the first
     * four characters of the uid; for example, id "abc" with uid "XYZW9..." gives "abcXYZW".
     */
    private void setupJoinInfo(String id,String whichOne,LudoSearchModel ludoSearchModel) {
        FirebaseFirestore
                .getInstance()
                .collection("account")
                .document(Objects.requireNonNull(FirebaseAuth.getInstance().getUid()))
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        BattleUser battleUser = documentSnapshot.toObject(BattleUser.class);

                        HashMap<String, Object> ludoGamePlay = new HashMap<>();
                        // The amount is stored as the string "0" and the position as the number 0.
                        ludoGamePlay.put("amount", "0");
                        ludoGamePlay.put("date", FieldValue.serverTimestamp());
                        ludoGamePlay.put("gameId", id);
                        ludoGamePlay.put("name", battleUser.getName());
                        ludoGamePlay.put("image", battleUser.getImage());
                        ludoGamePlay.put("position", 0);
                        ludoGamePlay.put("uid", FirebaseAuth.getInstance().getUid());
                        FirebaseFirestore
                                .getInstance()
                                .collection("ludoGamePlay")
                                .document(id + FirebaseAuth.getInstance().getUid().substring(0, 4))
                                .set(ludoGamePlay).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Collecting the writes in a batch means they are committed
                                // together; the commit is attempted even if building the batch
                                // threw partway, and then only the writes added before the
                                // exception are sent.
                                WriteBatch batch = FirebaseFirestore.getInstance().batch();
                                try {
                                    HashMap<String, Object> tokenInfo = new HashMap<>();
                                    // moves and actualPlace both hold the same value: a fixed
                                    // string decrypted with coldKey() and re-encrypted with
                                    // hotKey(id), so it differs for each room.
                                    tokenInfo.put("moves", SimpleCrypto.encrypt(hotKey(id), SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")));
                                    tokenInfo.put("actualPlace", SimpleCrypto.encrypt(hotKey(id), SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")));
                                    // Four token documents are written under a collection named by
                                    // the uid, and each document id is "token1" to "token4"
                                    // encrypted with sweetKey(id, uid); all four share the same
                                    // tokenInfo map.
                                    batch.set(db.collection("ludo").document(id).collection(FirebaseAuth.getInstance().getCurrentUser().getUid()).document(SimpleCrypto.encrypt(sweetKey(id, FirebaseAuth.getInstance().getUid()), "token1")), tokenInfo);
                                    batch.set(db.collection("ludo").document(id).collection(FirebaseAuth.getInstance().getCurrentUser().getUid()).document(SimpleCrypto.encrypt(sweetKey(id, FirebaseAuth.getInstance().getUid()), "token2")), tokenInfo);
                                    batch.set(db.collection("ludo").document(id).collection(FirebaseAuth.getInstance().getCurrentUser().getUid()).document(SimpleCrypto.encrypt(sweetKey(id, FirebaseAuth.getInstance().getUid()), "token3")), tokenInfo);
                                    batch.set(db.collection("ludo").document(id).collection(FirebaseAuth.getInstance().getCurrentUser().getUid()).document(SimpleCrypto.encrypt(sweetKey(id, FirebaseAuth.getInstance().getUid()), "token4")), tokenInfo);
                                    HashMap<String, Object> userInfo = new HashMap<>();
                                    userInfo.put("name", battleUser.getName());
                                    userInfo.put("image", battleUser.getImage());
                                    // This data document holds the name and image that
                                    // opponentInfo reads on the other player's device.
                                    batch.set(db.collection("ludo").document(id).collection(FirebaseAuth.getInstance().getCurrentUser().getUid()).document("data"), userInfo);
                                    HashMap<String, Object> gameKillerInfo = new HashMap<>();
                                    gameKillerInfo.put("key", "online");
                                    batch.set(db.collection("ludo").document(id).collection("killer").document(FirebaseAuth.getInstance().getCurrentUser().getUid()), gameKillerInfo);

                                    HashMap<String, Object> ludoLastPlay = new HashMap<>();
                                    ludoLastPlay.put("gamePlay", 0);
                                    // Each player starts in the currentUid collection with a
                                    // gamePlay count of 0.
                                    batch.set(db.collection("ludo").document(id).collection("currentUid").document(FirebaseAuth.getInstance().getCurrentUser().getUid()), ludoLastPlay);

                                    Map<String, Object> ludoInfo = new HashMap<>();
                                    ludoInfo.put(whichOne, FirebaseAuth.getInstance().getUid());
                                    // Writing the uid into the ludo document's slot is what
                                    // triggers the room listener in gameStatus on both devices,
                                    // where "blank" is replaced by a real uid.
                                    batch.update(db.collection("ludo").document(id), ludoInfo);

                                    // Only the device whose post-transaction read saw join 2
                                    // writes the "done" check documents, one under each player's
                                    // uid; each device's permissionCheck listener then reacts to
                                    // its own document.
                                    if (ludoSearchModel.getJoin() == 2) {
                                        HashMap<String, Object> ready = new HashMap<>();
                                        ready.put("status", "done");
                                        batch.set(db.collection("ludoSearch").document(id).collection("check").document(ludoSearchModel.getFirst()), ready);
                                        batch.set(db.collection("ludoSearch").document(id).collection("check").document(ludoSearchModel.getSecond()), ready);
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // Atomically commit the batch
                                batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // The flag is set before listening starts, so onStop will
                                        // no longer tear down the listeners from here on.
                                        isJoin = true;
                                        gameStatus(id);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(TwoPlayerSearch.this, "Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
                    }
                });
    }

    /**
     * Registers a server-side onDisconnect write of an encrypted "left" at ludo/<id>/<uid>, the
     * same node that searchBattle checks with exists(), and keeps the handle so it can be
     * cancelled. The method then starts the check listeners and two document listeners, one for
     * the opponent's identity and one for the start signal.
     */
    private void gameStatus(final String id) {

        OnDisconnect disconnect = realTime.getReference("ludo").child(id).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).onDisconnect();
        onDisconnectRef = disconnect;
        try {
            // The encryption key is the same settings hash key that coldKey() returns.
            disconnect.setValue(SimpleCrypto.encrypt(Common.currentSetting(this).getHashKey(),"left"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        onPageCheck(id);

        try {
            // Keeps userUid ordered as this player first and the opponent second, whichever slot
            // each one holds.
            registration = FirebaseFirestore.getInstance().collection("ludo").document(id)
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {

                            String first = (String) documentSnapshot.get("first");
                            String second = (String) documentSnapshot.get("second");

                            userUid.set(0,first);
                            userUid.set(1,second);

                            if (first != null){
                                if (first.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                                    userUid.set(0,first);
                                }
                            }

                            if (second != null){
                                if (second.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                                    // When this player holds the second slot, the entries swap;
                                    // for example, first=A and second=B with current user B give
                                    // [B, A].
                                    userUid.set(0,second);
                                    userUid.set(1,first);
                                }
                            }

                            // Until the opponent's slot holds a real uid instead of "blank", the
                            // placeholder animation keeps running; after that it stops and the
                            // opponent's stored profile is loaded.
                            if (userUid.get(1) != null){
                                if (!userUid.get(1).equals("blank")) {

                                    handler.removeCallbacks(runnable);
                                    opponentInfo(id, userUid.get(1));

                                    searchStatus.setText("Player found, please wait..");
                                }
                            }

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
        // The "play" status is written outside this class; when it arrives, the room is re-read so
        // that only a listed participant proceeds.
        gameStatusListener = FirebaseFirestore.getInstance().collection("ludo").document(id)
                .collection("gameStatus").document("data")
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {

                        String mainStatus = (String) documentSnapshot.get("status");
                        if (mainStatus != null) {
                            if (mainStatus.equals("play")) {
                                FirebaseFirestore.getInstance().collection("ludo").document(id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                                        String first = (String) documentSnapshot.get("first");
                                        String second = (String) documentSnapshot.get("second");
                                        String currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                                        if (currentUid.equals(first) || currentUid.equals(second)) {
                                            String me = "";
                                            String opponent = "";

                                            // me and opponent are resolved again from the fresh
                                            // read, not taken from userUid.
                                            if (first.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                                                me = first;
                                                opponent = second;
                                            }else {
                                                me = second;
                                                opponent = first;
                                            }

                                            // The two "uid" arguments are passed as fixed strings,
                                            // while me and opponent carry the actual uids.
                                            final LudoModel ludoModel = new LudoModel(id,"two",me,"uid",opponent,"uid");
                                            GameData.saveLudoInfo(TwoPlayerSearch.this,ludoModel);

                                            // A five second countdown with one second ticks,
                                            // showing the remaining whole seconds in the status
                                            // text.
                                            CountDownTimer timer = new CountDownTimer(5000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    searchStatus.setText("Battle start  " + millisUntilFinished / 1000 + "s");
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // Cancelling the onDisconnect and resetting the
                                                    // stored id to "default" means neither the server
                                                    // nor onDestroy marks this player as left when the
                                                    // page closes to open GameView.
                                                    onDisconnectRef.cancel();
                                                    allListenerRemove();
                                                    // Setting isLudoGamePlay to true also stops
                                                    // onPageCheck from registering its permissionCheck
                                                    // listener on any later search.
                                                    GameData.isLudoGamePlay = true;
                                                    if (!isFinishing()) {
                                                        GameData.setLudoId(TwoPlayerSearch.this,"default");
                                                        Intent intent = new Intent(TwoPlayerSearch.this, GameView.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                }
                                            }.start();

                                        }
                                    }
                                });
                            }
                        }
                    }
                });

    }

    /**
     * Shows the current user's avatar, using the bundled default drawable when the stored image is
     * "default", and starts cycling four placeholder faces in the opponent slot every 500 ms.
     */
    private void gone() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseFirestore.getInstance().collection("account").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    BattleUser user = documentSnapshot.toObject(BattleUser.class);

                    if (!user.getImage().equals("default")){
                        Picasso.get().load(user.getImage()).into(firstUserImage);
                    }else {
                        Picasso.get().load(R.drawable.default_avater).into(firstUserImage);
                    }

                    firstUserName.setText(user.getName());
                }
            });
        }
        int[] imageArray = {R.drawable.avater_female_2,R.drawable.avater_default,R.drawable.avatar_default_female,R.drawable.avater_male};
        // Removing any earlier runnable first prevents a repeat call, for example from
        // showAgainSearch, from running two cycles at the same time.
        handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            int i = 0;

            @Override
            public void run() {
                secondUserImage.setImageDrawable(getResources().getDrawable(imageArray[i]));
                i++;
                // The index wraps around, so it runs 0, 1, 2, 3 and then back to 0.
                if (i>imageArray.length-1){
                    i = 0;
                }

                // The runnable reposts itself, so only handler.removeCallbacks(runnable) stops it:
                // in the room listener, in opponentInfo and in onDestroy.
                handler.postDelayed(this,500);
            }
        };

        handler.postDelayed(runnable,500);
    }

    /**
     * Reads the name and image that the opponent's setupJoinInfo batch stored under
     * ludo/<gameId>/<uid>/data.
     */
    private void opponentInfo(String gameId, String uid) {
        try {
            FirebaseFirestore
                    .getInstance()
                    .collection("ludo")
                    .document(gameId)
                    .collection(uid)
                    .document("data")
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {

                            BattleUser op = documentSnapshot.toObject(BattleUser.class);

                            // The cycle is stopped before the real image loads, so a later tick
                            // cannot overwrite the opponent's picture.
                            handler.removeCallbacks(runnable);
                            if (!op.getImage().equals("default")){
                                Picasso.get().load(op.getImage()).into(secondUserImage);
                            }else {
                                Picasso.get().load(R.drawable.default_avater).into(secondUserImage);
                            }
                            secondUserName.setText(op.getName());


                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both listeners use the Activity overload of addSnapshotListener, which detaches them when
     * the activity stops. The counter goes 0 to 1 to 2 as each device sees its own "done" check
     * document; 2 confirms the pair, 1 starts a 20 second wait, and more than 2 restarts the
     * search.
     */
    private void onPageCheck(String id) {

        try {
            if (!GameData.isLudoGamePlay) {
                // This listener watches this player's own check document, which the second
                // joiner's batch fills with status "done".
                permissionCheck = FirebaseFirestore.getInstance().collection("ludoSearch").document(id).collection("check").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                                try {
                                    String me = documentSnapshot.get("status", String.class);
                                    if (me != null) {

                                        HashMap<String, Object> join = new HashMap<>();
                                        // The increment is applied on the server, so two devices
                                        // updating at the same time both count and the value
                                        // reaches 2.
                                        join.put("join", FieldValue.increment(1));

                                        try {
                                            FirebaseFirestore
                                                    .getInstance()
                                                    .collection("ludoSearch")
                                                    .document(id)
                                                    .collection("check")
                                                    .document("joinResult")
                                                    .update(join);
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }

                                        // The listener removes itself after one increment, so each
                                        // device adds at most 1.
                                        if (permissionCheck != null) {
                                            permissionCheck.remove();
                                        }

                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            resultCheck = FirebaseFirestore.getInstance().collection("ludoSearch").document(id).collection("check").document("joinResult")
                    .addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                            try {
                                if (documentSnapshot.get("join", Long.class) != null) {

                                    try {
                                        // Both players confirmed: joinStatus/data is set to
                                        // "join", the counter listener is removed and the wait
                                        // timer is cancelled.
                                        if (documentSnapshot.get("join", Long.class) == 2) {
                                            HashMap<String, Object> result = new HashMap<>();
                                            result.put("status", "join");

                                            try {
                                                FirebaseFirestore.getInstance()
                                                        .collection("ludoSearch")
                                                        .document(id).collection("joinStatus")
                                                        .document("data")
                                                        .set(result);
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }

                                            if (resultCheck != null) {
                                                resultCheck.remove();
                                            }
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                            }
                                        } else if (documentSnapshot.get("join", Long.class) == 1) {
                                            searchStatus.setText("Prepare for battle, Please wait..");
                                            countDownTimer = new CountDownTimer(20000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {

                                                }

                                                @Override
                                                public void onFinish() {
                                                    try {
                                                        FirebaseFirestore
                                                                .getInstance()
                                                                .collection("ludoSearch")
                                                                .document(id)
                                                                .get()
                                                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                                    @Override
                                                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                                        if (documentSnapshot.exists()) {
                                                                            String status = (String) documentSnapshot.get("status");
                                                                            // A status other than "blank" after the wait leaves
                                                                            // the current search untouched.
                                                                            if (status.equals("blank")) {
                                                                                if (!isFinishing()) {
                                                                                    showAgainSearch();
                                                                                }
                                                                            }
                                                                        }

                                                                    }
                                                                });
                                                    } catch (Exception exception) {
                                                        exception.printStackTrace();
                                                    }

                                                }
                                            }.start();
                                        } else if (documentSnapshot.get("join", Long.class) > 2) {

                                            if (!isFinishing()) {
                                                showAgainSearch();
                                            }

                                        }

                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }

                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the stored room's counter to 0, clears the listeners, starts a new search, and resets
     * the opponent area and the stored id. searchBattle() only starts an asynchronous query, so
     * setting the id to "default" at the end still happens before any new joinInGame stores the
     * next room id.
     */
    public void showAgainSearch() {
        searchStatus.setText("Searching for opponent...");

        HashMap<String, Object> join = new HashMap<>();
        join.put("join", 0);

        try {
            FirebaseFirestore
                    .getInstance()
                    .collection("ludoSearch")
                    .document(GameData.getLudoId(TwoPlayerSearch.this))
                    .collection("check")
                    .document("joinResult")
                    .update(join);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        allListenerRemove();

        if (!isFinishing()) {
            searchBattle();
        }

        // Cancelled so that a later disconnect does not mark this player as left in the room that
        // was just abandoned.
        if (onDisconnectRef != null) {
            onDisconnectRef.cancel();
        }
        Picasso.get().load(R.drawable.default_avater).into(secondUserImage);
        secondUserName.setText("name");
        gone();

        GameData.setLudoId(TwoPlayerSearch.this,"default");
    }

    /**
     * Covers the four Firestore registrations and the 20 second wait timer only; the avatar
     * runnable and the five second start timer are not stopped here.
     */
    private void allListenerRemove(){
        if (permissionCheck != null){
            permissionCheck.remove();
        }
        if (resultCheck != null){
            resultCheck.remove();
        }
        if (registration != null){
            registration.remove();
        }
        if (gameStatusListener != null){
            gameStatusListener.remove();
        }
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    /**
     * While a room id is stored, the pending onDisconnect is cancelled and a plain "left" is
     * written at once; searchBattle only tests whether that node exists, so the plain and
     * encrypted forms both count as left.
     */
    @Override
    public void onBackPressed() {
        if (!GameData.getLudoId(TwoPlayerSearch.this).equals("default")) {
            DatabaseReference ref = FirebaseDatabase
                    .getInstance()
                    .getReference("ludo")
                    .child(GameData.getLudoId(TwoPlayerSearch.this))
                    .child(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser().getUid()));

            try {
                if (onDisconnectRef != null) {
                    onDisconnectRef.cancel();
                }
                ref.setValue("left");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        allListenerRemove();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Before a successful join, leaving the screen drops all listeners; after joining they
        // stay active so the start signal can still arrive.
        if (!isJoin){
            allListenerRemove();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow goes through the same leave path as the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Also marks the player as left when the activity is destroyed any other way, unless the
        // countdown in gameStatus has already reset the id to "default".
        if (!GameData.getLudoId(TwoPlayerSearch.this).equals("default")) {
            DatabaseReference ref = FirebaseDatabase
                    .getInstance()
                    .getReference("ludo")
                    .child(GameData.getLudoId(TwoPlayerSearch.this))
                    .child(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser().getUid()));

            try {
                ref.setValue("left");
                if (onDisconnectRef != null) {
                    onDisconnectRef.cancel();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        allListenerRemove();
        // Stops the avatar loop so it does not keep setting drawables after destruction.
        handler.removeCallbacks(runnable);
    }

    /**
     * Builds a 32-character key: the room id cut to 32 characters, or padded with the leading
     * characters of coldKey(). For example, a 20-character id gets the first 12 characters of
     * coldKey() appended; this needs coldKey() to be long enough, or substring throws.
     */
    private String hotKey(String ludoId) {
        String cold = coldKey();
        if (ludoId.length() >= 32){
            return ludoId.substring(0,32);
        }else {
            return ludoId+cold.substring(0,32-ludoId.length());
        }
    }

    /**
     * The settings hash key, also used to encrypt the onDisconnect "left" value.
     */
    private String coldKey(){
        return Common.currentSetting(this).getHashKey();
    }

    /**
     * Same 32-character rule as hotKey, but pads with the uid; for example, a 20-character id
     * takes the uid's first 12 characters.
     */
    private String sweetKey(String ludoId, String uid){

        if (ludoId.length() >= 32){
            return ludoId.substring(0,32);
        }else {
            return ludoId+uid.substring(0,32-ludoId.length());
        }
    }

}
