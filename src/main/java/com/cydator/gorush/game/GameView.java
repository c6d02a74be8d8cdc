/*
 * Runs one online Ludo match screen. It sizes the board from the screen width, puts sixteen tokens
 * in their rooms and keeps local token state in step with Firestore documents. A shared turn
 * document drives play: its listener starts the turn timer, animates each new roll and highlights
 * the tokens that can move. A tap writes new move counts, and each token's own listener animates
 * the move square by square, resolves captures and passes the turn. Moves, places and dice are
 * stored encrypted with a key built from the game id. Timers, connection listeners and status
 * listeners end the match through a shared result document.
 */
package com.cydator.gorush.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Transaction;
import com.cydator.gorush.R;
import com.cydator.gorush.api.SimpleCrypto;
import com.cydator.gorush.common.AdInfo;
import com.cydator.gorush.common.Common;
import com.cydator.gorush.game.model.BattleUser;
import com.cydator.gorush.game.model.LudoModel;
import com.cydator.gorush.game.model.TokenModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity's fields are the shared state of the whole match. tokenList holds the sixteen
 * tokens in room order: indices 0 to 3 are player one, 4 to 7 player two, 8 to 11 player three and
 * 12 to 15 player four. countZone is indexed the same way and holds each token's animated board
 * counter.
 */
public class GameView extends AppCompatActivity {

    RelativeLayout topPlayerInfo, redToken1, redToken2, redToken3, redToken4, yellowToken1, yellowToken2, yellowToken3, yellowToken4, middleImage, greenToken1, greenToken2, greenToken3, greenToken4, blueToken1, blueToken2, blueToken3, blueToken4, mainView;
    ImageView dice_picture, playerOneDice, playerTwoDice, playerThreeDice, playerFourDice, red1, red2, red3, red4, yellow1, yellow2, yellow3, yellow4, green1, green2, green3, green4, blue1, blue2, blue3, blue4, volume_img, vibrator_img;

    ProgressBar playerOneProgress, playerTwoProgress, playerThreeProgress, playerFourProgress;
    CircleImageView playerTwoImage, playerOneImage, playerThreeImage, playerFourImage;
    CardView playerOneRoom1, playerOneRoom2, playerOneRoom3, playerOneRoom4, playerTwoRoom1, playerTwoRoom2, playerTwoRoom3, playerTwoRoom4, playerThreeRoom1, playerThreeRoom2, playerThreeRoom3, playerThreeRoom4, playerFourRoom1, playerFourRoom2, playerFourRoom3, playerFourRoom4, volume, vibrate;
    RipplePulseLayout redWave1, redWave2, redWave3, redWave4, yellowWave1, yellowWave2, yellowWave3, yellowWave4, greenWave1, greenWave2, greenWave3, greenWave4, blueWave1, blueWave2, blueWave3, blueWave4;
    /**
     * These are id prefixes for the layout. With a suffix 1 to 5 they name the home-column cells,
     * and with 6 the cell a token goes to when its path is complete. With _room, _subroom and
     * _room_container they name the room views. The array index is the room number minus one.
     */
    String[] roomName = {"player_one_home", "player_two_home", "player_three_home", "player_four_home"};

    /**
     * Holds one counter per tokenList index: the start place plus the number of squares animated
     * so far. tokenMoves increments it at each step and compares it with start plus actual place
     * to know when to stop. Zero makes tokenClick send the leave-room step instead of the roll.
     */
    int[] countZone = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Gets one entry per six that checkNumber returns in a row. Once it holds two entries, the
     * next roll excludes 6 and the list is cleared. nextPlayer, tokenEligibility and the capture
     * branch of the token listener also clear it.
     */
    ArrayList<Boolean> diceData = new ArrayList<>();
    /**
     * Gets one entry per non-six roll since the last six. checkNumber compares its size with a
     * shuffled 4, 5 or 6 to decide when only a six is left as a candidate.
     */
    ArrayList<Boolean> allDice = new ArrayList<>();
    /**
     * Holds own rolls, oldest first, capped at 20 by dropping the oldest. check_20_dice reads it
     * newest first, and 6 becomes a candidate in checkNumber only once this list is not empty.
     */
    ArrayList<Integer> last_20_dice = new ArrayList<>(20);
    /**
     * Holds encrypted dice values seen in the own-turn branch of the turn listener, capped at 20
     * the same way.
     */
    ArrayList<String> last_20_opponent = new ArrayList<>(20);
    /**
     * Set from each new own roll: true when the decrypted value equals a configured constant.
     * While it is true, nextPlayer keeps the turn instead of handing it over.
     */
    boolean isDiceAvailable = true;
    /**
     * These hold the last 'random' value seen in the turn document, one for the opponent branch
     * and one for the own branch. "007" is what nextPlayerUpdate writes on a turn change, so it
     * never counts as a roll; any other value that differs from the stored one starts a dice
     * animation.
     */
    String newDiceData = "007";
    String ownRandom = "007";
    String ownLockCode;
    LinearLayout gameMainZone;
    HorizontalScrollView emojiLayout;
    /**
     * Holds encrypted board squares where a token cannot be captured. They are compared with the
     * encrypted landing square, so every entry must be in hot-key form.
     */
    ArrayList<String> safeZone = new ArrayList<>(8);
    /**
     * Counts own rolls sent from this activity instance; buyGame runs when it reaches exactly 2,
     * so once per instance.
     */
    int diceCount = 0;
    boolean soundSetting = true, vibratorSetting = true;
    int margin;
    LottieAnimationView emoji;
    /**
     * column is the pixel side of one board square, sized so that 15 squares plus the margins fill
     * the width. density converts dp values into pixels.
     */
    float column, density;
    ProgressDialog progressDialog;
    /**
     * life holds three missed-turn allowances that the own turn timer removes. netLife holds four
     * entries, and one is removed each time the connection flag turns false.
     */
    ArrayList<Boolean> netLife, life;
    private ValueEventListener mListener;
    /**
     * These Firestore registrations are kept so that allListenerRemove can detach them.
     * tokenListeners gets one entry per watched token document.
     */
    ListenerRegistration playerChangeListener, ownDiceListener, opponentDiceListener, registration, killerData, emojiListener;
    ArrayList<ListenerRegistration> tokenListeners = new ArrayList<>();
    private ValueEventListener threePlayerListener;

    private final long timeCountInMilliSeconds = 10 * 1000;

    /**
     * These timers are static, so they belong to the class rather than to one screen. Turn
     * changes, game over and onDestroy cancel them. killer and killerTwo run the opponent
     * inactivity check in validity.
     */
    private static CountDownTimer countDownTimer, countDownTimerPlayerTwo, killer, killerTwo;
    ObjectAnimator animation, animTranslateY, animTranslateX;
    /**
     * These deliver the delayed dice result for own and opponent rolls. onDestroy cancels both,
     * and a cancelled Timer cannot schedule again.
     */
    Timer timer = new Timer();
    Timer timerTwo = new Timer();
    ArrayList<TokenModel> tokenList = new ArrayList<>();
    LottieAnimationView ownAnimation;

    TextView turnMissed;
    boolean diceRolling = false;
    MediaPlayer mp;
    /**
     * Holds the encrypted value of the latest roll, own or opponent. The dice handlers read it,
     * tokenClick and autoToken use it to size a move, and tokenMoves uses it to re-enable the
     * dice.
     */
    String userDice;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseDatabase realTime = FirebaseDatabase.getInstance();
    /**
     * The realtime database's connection flag; disconnect listens to it, and mListener is removed
     * from it on game over, exit and destroy.
     */
    DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
    LottieAnimationView showEmoji, animationHi, animationCry, animationSmart, animationHandMouth, animationAngry, animationHaha;

    /**
     * isGameOver stops repeated game-over handling and suppresses the leave writes in onDestroy.
     * veryFastMoves switches on once both sides are near the end and then caps own dice values for
     * the rest of the match.
     */
    boolean isGameOver = false, noDiceData = false, veryFastMoves = false;

    /**
     * Encrypted start squares for rooms one to four. They are set in onCreate before allHomeSetup
     * copies them into each TokenModel.
     */
    String PLAYER_ONE_START, PLAYER_TWO_START, PLAYER_THREE_START, PLAYER_FOUR_START;

    SoundPool move_sound, dice_sound, kill_sound;
    int move_sound_id, sound_id, kill_sound_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_game_view);
        // Views must be bound before sizing, because allView reads gameMainZone and every board
        // cell.
        allView_set();

        calculateScreenData();
        allView();
        loadBannerAd();

        try {
            // Each room's start square is decrypted with the cold key and encrypted again with the
            // hot key, the form every token field uses, so the values can be mixed in later
            // arithmetic after one decrypt.
            PLAYER_FOUR_START = SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "B5D3C4B7BB7194B615FEB365DD331030"));
            PLAYER_ONE_START = SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "B86BA084511B5923F6AC268F63BE7860"));
            PLAYER_THREE_START = SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "79E317B6D0CFC9633AFBEED1C5C71993"));
            PLAYER_TWO_START = SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "19C548EA8A368A62ED2D32E02CD87BA5"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Built here and shown by resultCheck when the match ends.
        progressDialog = new ProgressDialog(GameView.this);


        calculateScreenData();
        allView();


        // Stays hidden until the own turn timer records a missed turn.
        turnMissed.setVisibility(View.GONE);


        try {
            // All four start-square constants used above appear in this list next to four other
            // squares, so every room's start square counts as safe.
            safeZone.add(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "B86BA084511B5923F6AC268F63BE7860")));
            safeZone.add(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "2161753328980CF1352F05A8740EEA61")));
            safeZone.add(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "19C548EA8A368A62ED2D32E02CD87BA5")));
            safeZone.add(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "517FD0F6FFD65AF5CD7615C81C273E90")));
            safeZone.add(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "79E317B6D0CFC9633AFBEED1C5C71993")));
            safeZone.add(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "AC6915A6858DB2ABB7AD50F9B6056114")));
            safeZone.add(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "B5D3C4B7BB7194B615FEB365DD331030")));
            safeZone.add(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "DC41532F93F3DC1C2F8E63154C64173C")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        life = new ArrayList<>();
        life.add(true);
        life.add(true);
        life.add(true);
        netLife = new ArrayList<>();
        netLife.add(true);
        netLife.add(true);
        netLife.add(true);
        netLife.add(true);

        // Holds two entries.
        playerTwoLife = new ArrayList<>();
        playerTwoLife.add(true);
        playerTwoLife.add(true);

        mp = MediaPlayer.create(this, R.raw.token_move);


        // In two-player matches the panels and tokens of players two and four are hidden. Their
        // TokenModels are still created below, so tokenList keeps sixteen entries and the fixed
        // indices stay valid.
        if (GameData.getLudoData(GameView.this).getType().equals("two")) {
            playerSetup(true);
        } else {
            playerSetup(false);
        }
        // allHomeSetup fills tokenList, so it must run before the token listeners below, which
        // index tokenList by position. allTokenDisable then leaves every token untappable and
        // every ripple off.
        allHomeSetup();
        allTokenDisable();
        // Publishes this user's first presence deadline, 20 seconds ahead, before any turn starts.
        timeUpdate();
        try {
            // Each call subscribes one token document. The position and token number come from
            // decrypted constants and must match the tokenList index that home() gave that token;
            // otherwise the listener would update and animate a different token.
            getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerOne(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "8F43688402BE9A8D96F3413435A4A44B")), redToken1);
            getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerOne(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "8F43688402BE9A8D96F3413435A4A44B")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "B86BA084511B5923F6AC268F63BE7860")), redToken2);
            getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerOne(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "B86BA084511B5923F6AC268F63BE7860")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "5568BA5E6A3291D844751C09EDDCCDC9")), redToken3);
            getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerOne(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "5568BA5E6A3291D844751C09EDDCCDC9")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "9FF9D9C302FC724708F0B3C870F0FC37")), redToken4);

            // Green and blue token documents are watched only in four-player matches.
            if (GameData.getLudoData(GameView.this).getType().equals("four")) {

                getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerTwo(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "9FF9D9C302FC724708F0B3C870F0FC37")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "8F43688402BE9A8D96F3413435A4A44B")), greenToken1);
                getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerTwo(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "51764EA60E86C9ED230086940D32B478")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "B86BA084511B5923F6AC268F63BE7860")), greenToken2);
                getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerTwo(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "69441A2E8E53A77B1D225A0386B64456")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "5568BA5E6A3291D844751C09EDDCCDC9")), greenToken3);
                getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerTwo(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "347C0C48C4F687DB0392C7DB18E1D12A")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "9FF9D9C302FC724708F0B3C870F0FC37")), greenToken4);

                getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerFour(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "B4A5C338D6F24AD00CAE91C936F3B0C1")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "8F43688402BE9A8D96F3413435A4A44B")), blueToken1);
                getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerFour(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "4289AF59ED8A586739B779F266E5C06C")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "B86BA084511B5923F6AC268F63BE7860")), blueToken2);
                getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerFour(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "A55CDA04D2955FBA7D17489B3B3602B8")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "5568BA5E6A3291D844751C09EDDCCDC9")), blueToken3);
                getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerFour(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "19C548EA8A368A62ED2D32E02CD87BA5")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "9FF9D9C302FC724708F0B3C870F0FC37")), blueToken4);
            }
            getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerThree(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "B3D983DBA012DDA8FD77BB376626F60A")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "8F43688402BE9A8D96F3413435A4A44B")), yellowToken1);
            getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerThree(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "131AC545D58D00DBC54C2BABFE26D2EF")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "B86BA084511B5923F6AC268F63BE7860")), yellowToken2);
            getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerThree(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "2161753328980CF1352F05A8740EEA61")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "5568BA5E6A3291D844751C09EDDCCDC9")), yellowToken3);
            getSingleTokenData(GameData.getLudoData(GameView.this).getPlayerThree(), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "3131F8FD660113B170ACA0F67BCD1444")), Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "9FF9D9C302FC724708F0B3C870F0FC37")), yellowToken4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        InitSound();
        InitMoveSound();
        InitKillSound();
        dice_picture = findViewById(R.id.player_one_dice);
        dice_picture.setOnClickListener(new HandleClick());
        // The handlers are created here on the main thread. The Roll and RollTwo tasks run on
        // Timer threads and post their dice results back through them.
        handler = new Handler(callback);
        handlerTwo = new Handler(userTwoCallback);
        allTokenClick();


        try {
            // Every change to the shared turn document comes through here. All highlights, dice
            // panels and pending timers are reset first, and then the branch for whoever holds the
            // turn sets them up again. Player one is the local player; the player-three branch is
            // the opponent in two-player mode.
            playerChangeListener = FirebaseFirestore.getInstance().collection("ludo")
                    .document(GameData.getLudoData(GameView.this).getGameId())
                    .collection("currentUid")
                    .document("data")
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                            LudoModel model = GameData.getLudoData(GameView.this);
                            String uid = (String) snapshot.get("uid");
                            String currentDice = (String) snapshot.get("currentDice");
                            String random = (String) snapshot.get("random");

                            allTokenDisable();
                            allDiceHide();
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            if (killer != null) {
                                killer.cancel();
                            }
                            if (killerTwo != null) {
                                killerTwo.cancel();
                            }
                            // On the own turn the countdown starts each time the document changes
                            // while the uid is ours, including the change that carries our own
                            // roll.
                            if (model.getPlayerOne().equals(uid)) {

                                // own turn

                                if (vibratorSetting) {
                                    vibrator();
                                }
                                startCountDownTimerOwn(playerOneProgress);
                                playerOneProgress.setVisibility(View.VISIBLE);
                                playerOneDice.setVisibility(View.VISIBLE);
                                // A roll counts as new only when random differs from the last
                                // value seen and is not the 007 turn-change marker. Repeated
                                // snapshots with the same random are ignored.
                                if (!(random.equals(ownRandom)) && !(random.equals("007"))) {
                                    ownRandom = random;
                                    try {
                                        // The decrypted value is compared with a configured
                                        // constant, and nextPlayer later reads the result to
                                        // decide whether this roll keeps the turn.
                                        int number = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), currentDice));
                                        if (number == Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "69441A2E8E53A77B1D225A0386B64456"))) {
                                            isDiceAvailable = true;
                                        } else {
                                            isDiceAvailable = false;
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    if (last_20_opponent.size() == 20) {
                                        last_20_opponent.remove(0);
                                    }
                                    last_20_opponent.add(currentDice);

                                    // diceRolling stays true until a token is moved. The own timer
                                    // uses it to choose between moving a token and rolling
                                    // automatically.
                                    diceRolling = true;
                                    userDice = currentDice;
                                    ownDiceRolling();
                                }


                            } else if (model.getPlayerTwo().equals(uid)) {
                                playerTwoProgress.setVisibility(View.VISIBLE);
                                playerTwoDice.setVisibility(View.VISIBLE);
                            } else if (model.getPlayerThree().equals(uid)) {
                                // On the opponent's turn, validity starts the 90-second inactivity
                                // check and diceRolling is cleared. The progress bar runs without
                                // a timeout of our own.
                                validity();
                                diceRolling = false;
                                dice_picture.setEnabled(true);
                                startCountDownTimer(playerThreeProgress);
                                playerThreeProgress.setVisibility(View.VISIBLE);
                                playerThreeDice.setVisibility(View.VISIBLE);
                                // A new opponent roll is animated on their panel and then passed
                                // through tokenEligibility, which only highlights their tokens.
                                if (!(random.equals(newDiceData)) && !(random.equals("007"))) {
                                    newDiceData = random;
                                    userDice = currentDice;
                                    playerTwoDiceRolling();
                                }
                            } else {
                                playerFourProgress.setVisibility(View.VISIBLE);
                                playerFourDice.setVisibility(View.VISIBLE);
                            }


                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Starts the remaining listeners: connection status, opponent leave status, the result
        // document and our own inactivity answer. Then the settings icons are drawn and wired.
        disconnect();
        checkUserConnectionLeft();
        resultCheck();
        checkValidity();
        settingImage();
        settingClick();
    }

    /**
     * Answers the opponent's inactivity check. This user's killer document is watched, and
     * whenever its key turns offline it is set back to online; validity on the checking side waits
     * 20 seconds for that answer. The listener is registered with the activity, so Firestore
     * detaches it when the activity stops.
     */
    private void checkValidity() {
        try {
            killerData = FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId())
                    .collection("killer").document(Objects.requireNonNull(FirebaseAuth.getInstance().getUid()))
                    .addSnapshotListener(GameView.this, new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                            try {
                                // A missing key or document lands in the catch and is ignored.
                                String key = snapshot.get("key").toString();
                                if (key.equals("offline")) {
                                    FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId())
                                            .collection("killer").document(FirebaseAuth.getInstance().getUid()).update("key", "online");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the inactivity check for the opponent's turn. After 90 seconds in the same turn, the
     * opponent's killer key is set to offline in a transaction. Any turn change cancels killer in
     * the turn listener. Twenty seconds later the document is read again: online stops both
     * timers, anything else ends the match through resultCheckForTwo with reason killer. A failed
     * transaction or an unreadable key only stops the timers.
     */
    private void validity() {
        // Cancelling first makes each opponent turn restart the 90-second wait instead of stacking
        // timers.
        if (killer != null) {
            killer.cancel();
        }
        killer = new CountDownTimer(90 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("key", "offline");
                    String uid = GameData.getLudoData(GameView.this).getPlayerThree();
                    // The check targets player three's document, the two-player opponent.
                    final DocumentReference killerRef = FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId()).collection("killer").document(uid);
                    FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                        @Override
                        public Void apply(Transaction transaction) throws FirebaseFirestoreException {

                            transaction.update(killerRef, map);

                            return null;
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            if (killerTwo != null) {
                                killerTwo.cancel();
                            }
                            killerTwo = new CountDownTimer(20 * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    try {
                                        FirebaseFirestore.getInstance().collection("ludo")
                                                .document(GameData.getLudoData(GameView.this).getGameId()).collection("killer")
                                                .document(GameData.getLudoData(GameView.this).getPlayerThree())
                                                .get()
                                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onSuccess(DocumentSnapshot snapshot) {

                                                        try {
                                                            String key = snapshot.get("key").toString();
                                                            if (key.equals("online")) {
                                                                if (killer != null) {
                                                                    killer.cancel();
                                                                }
                                                                if (killerTwo != null) {
                                                                    killerTwo.cancel();
                                                                }
                                                            } else {
                                                                resultCheckForTwo(true, "killer");
                                                            }
                                                        } catch (Exception ex) {
                                                            if (killer != null) {
                                                                killer.cancel();
                                                            }
                                                            if (killerTwo != null) {
                                                                killerTwo.cancel();
                                                            }
                                                        }
                                                    }
                                                });
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            }.start();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (killer != null) {
                                killer.cancel();
                            }
                            if (killerTwo != null) {
                                killerTwo.cancel();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Listens to the realtime database's .info/connected flag. Each false value shows a toast and
     * removes one netLife entry until the list is empty. The listener is kept in mListener so that
     * game over, exit and onDestroy can remove it.
     */
    private void disconnect() {
        mListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                if (!connected) {
                    Toast.makeText(GameView.this, "Network problem!!!", Toast.LENGTH_SHORT).show();
                    if (netLife.size() > 0) {
                        netLife.remove(0);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Flips the in-memory sound and vibration flags on each tap, and settingImage redraws both
     * icons to match.
     */
    private void settingClick() {
        volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundSetting) {
                    soundSetting = false;
                } else {
                    soundSetting = true;
                }
                settingImage();
            }
        });
        vibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vibratorSetting) {
                    vibratorSetting = false;
                } else {
                    vibratorSetting = true;
                }
                settingImage();
            }
        });
    }

    private void settingImage() {
        if (soundSetting) {
            volume_img.setImageDrawable(ContextCompat.getDrawable(GameView.this, R.drawable.volume));
        } else {
            volume_img.setImageDrawable(ContextCompat.getDrawable(GameView.this, R.drawable.mute));
        }


        if (vibratorSetting) {
            vibrator_img.setImageDrawable(ContextCompat.getDrawable(GameView.this, R.drawable.vibrate));
        } else {
            vibrator_img.setImageDrawable(ContextCompat.getDrawable(GameView.this, R.drawable.vibrate_off));
        }
    }


    /**
     * Splits the screen width, less 30 px and a margin of about 10 dp, into 15 columns. The
     * fractional remainder, times 15, is then added to the margin so that column comes out whole.
     * Example: width 720 px and density 2 give iMargin 20 and 670/15 = 44.67. The fraction 0.67
     * times 15 rounds to 10, so margin becomes 30 and column is 660/15 = 44.0.
     */
    private void calculateScreenData() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        int screenWidth = dm.widthPixels;


        float fMargin = 10 * density;
        int iMargin = Math.round(fMargin);
        float value = (screenWidth - 30 - iMargin) / 15.0f;
        float fractionMargin = value - (int) value;
        fractionMargin = fractionMargin * 15;
        iMargin = iMargin + Math.round(fractionMargin);
        margin = iMargin;

        column = (screenWidth - 30 - iMargin) / 15.0f;

    }

    /**
     * Applies the computed sizes to the layout. The board gets the left margin; the 52 path cells
     * place1 to place52 and each room's five home-column cells get one column; each room gets 6
     * columns plus 10 px; and the centre gets 3 columns. Ids are looked up by name, so every one
     * of these names must exist in the layout.
     */
    private void allView() {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gameMainZone.getLayoutParams();
        params.setMargins(margin, 0, 0, 0);
        gameMainZone.setLayoutParams(params);

        for (int i = 1; i < 53; i++) {

            int id = getResources().getIdentifier("place" + i, "id", getPackageName());
            ViewGroup.LayoutParams placeParams = ((CardView) findViewById(id)).getLayoutParams();
            placeParams.width = Math.round(column);
            placeParams.height = Math.round(column);
            ((CardView) findViewById(id)).setLayoutParams(placeParams);


        }


        for (int i = 0; i < 4; i++) {


            for (int j = 1; j < 6; j++) {
                int id = getResources().getIdentifier(roomName[i] + j, "id", getPackageName());
                ViewGroup.LayoutParams homeParams = ((CardView) findViewById(id)).getLayoutParams();
                homeParams.width = Math.round(column);
                homeParams.height = Math.round(column);
                ((CardView) findViewById(id)).setLayoutParams(homeParams);
            }

            int id = getResources().getIdentifier(roomName[i] + "_room", "id", getPackageName());
            ViewGroup.LayoutParams roomParams = ((RelativeLayout) findViewById(id)).getLayoutParams();
            float side = (6 * column) + 10;
            Log.d("a_tun", side + "");
            int sideInt = (int) side;
            roomParams.width = Math.round(sideInt);
            roomParams.height = Math.round(sideInt);
            ((RelativeLayout) findViewById(id)).setLayoutParams(roomParams);


            String[] roomCardName = {"player_one_room", "player_two_room", "player_three_room", "player_four_room"};
            String[] tokenName = {"red_", "green_", "yellow_", "blue_"};
            for (int j = 1; j < 5; j++) {
                int roomCardId = getResources().getIdentifier(roomCardName[i] + j, "id", getPackageName());
                ViewGroup.LayoutParams roomCardParams = ((CardView) findViewById(roomCardId)).getLayoutParams();
                // Room cards and token images are 5 dp larger than a path square. tokenMoves
                // shrinks a token to one column when it moves, and playToHome enlarges it again.
                roomCardParams.width = Math.round(column + (5 * density));
                roomCardParams.height = Math.round(column + (5 * density));
                ((CardView) findViewById(roomCardId)).setLayoutParams(roomCardParams);

                int tokenId = getResources().getIdentifier(tokenName[i] + j, "id", getPackageName());
                ViewGroup.LayoutParams paramToken = ((ImageView) findViewById(tokenId)).getLayoutParams();
                paramToken.width = Math.round(column + (5 * density));
                paramToken.height = Math.round(column + (5 * density));
                ((ImageView) findViewById(tokenId)).setLayoutParams(paramToken);

            }

            int subroomId = getResources().getIdentifier(roomName[i] + "_subroom", "id", getPackageName());
            ViewGroup.MarginLayoutParams subroomParams = (RelativeLayout.LayoutParams) findViewById(subroomId).getLayoutParams();
            // The sub-room is inset by two thirds of a column on every side, and the room
            // container by one column.
            int subMargin = Math.round(column / 1.5f);
            subroomParams.setMargins(subMargin, subMargin, subMargin, subMargin);
            findViewById(subroomId).setLayoutParams(subroomParams);

            int containerId = getResources().getIdentifier(roomName[i] + "_room_container", "id", getPackageName());
            ViewGroup.MarginLayoutParams containerParams = (LinearLayout.LayoutParams) findViewById(containerId).getLayoutParams();
            int containerMargin = Math.round(column);
            containerParams.setMargins(Math.round(column), containerMargin, containerMargin, containerMargin);
            findViewById(containerId).setLayoutParams(containerParams);
        }

        ViewGroup.LayoutParams paramMiddle = middleImage.getLayoutParams();
        // The centre image spans three columns plus 4 px.
        float sideMiddle = (3 * column) + 4;
        paramMiddle.width = Math.round(sideMiddle);
        paramMiddle.height = Math.round(sideMiddle);
        middleImage.setLayoutParams(paramMiddle);

    }

    /**
     * Handles the own dice tap. The dice is disabled at once, so a second tap cannot send another
     * roll. checkNumber then picks the value and diceUpdate publishes it; the animation starts
     * only when the turn listener sees the new random.
     */
    private class HandleClick implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            dice_picture.setEnabled(false);
            String dice = checkNumber();
            diceUpdate(dice);

        }
    }

    /**
     * Rolls for the player after a turn timeout with no roll. Only 1 to 5 are offered. Every
     * distance below 7 between two own tokens, where the first of the pair is not safe, is
     * removed, as in checkNumber. Example: tokens at 4 and 9 moves remove 5. If nothing is left,
     * the turn passes to player three without a roll.
     */
    private void autoDice() {
        String dice = "";

        diceRolling = true;

        dice_picture.setEnabled(false);


        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(3);
        list.add(4);
        list.add(5);

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                try {
                    if (i != j) {
                        if (!tokenList.get(i).isSafe()) {
                            int moves_0 = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(i).getMoves()));
                            int moves_1 = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(j).getMoves()));
                            int gap = Math.abs(moves_0 - moves_1);

                            if (gap < 7) {
                                // new Integer(gap) selects remove(Object), so the value itself is
                                // removed, not the element at that index.
                                list.remove(new Integer(gap));

                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (list.size() > 0) {
            Collections.shuffle(list);
            try {
                dice = SimpleCrypto.encrypt(hotKey(), list.get(0) + "");
            } catch (Exception e) {
                e.printStackTrace();
            }


            int availableToken = 0;
            for (TokenModel token : tokenList) {

                try {
                    int mov = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), token.getMoves()));
                    int availableMove = 56 - mov;
                    int number = 0;
                    number = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), dice));

                    if (token.getUid().equals(GameData.getLudoData(GameView.this).getPlayerOne())) {
                        if (availableMove >= number && !token.isHome()) {
                            availableToken++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (availableToken == 0) {
                diceUpdate(dice);
            } else {

                diceUpdate(dice);

            }
        } else {

            nextPlayerUpdate(GameData.getLudoData(GameView.this).getPlayerThree());

        }


    }

    /**
     * Moves a random own token after a timeout when a roll was made but no token moved. A token
     * qualifies when a configured constant minus its moves is at least the rolled number and it is
     * not flagged home; the list holds tokenList indices of player one's tokens. If none qualify,
     * the turn passes to player three.
     */
    private void autoToken(String number) {


        diceRolling = false;

        ArrayList<Integer> list = new ArrayList<>();

        int j = 0;
        for (TokenModel token : tokenList) {

            try {
                if (token.getUid().equals(GameData.getLudoData(GameView.this).getPlayerOne())) {

                    if (Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "208E3045F72AB84A4CF2213689ED0E91")) - Integer.parseInt(SimpleCrypto.decrypt(hotKey(), token.getMoves())) >= Integer.parseInt(SimpleCrypto.decrypt(hotKey(), number))) {
                        if (!token.isHome()) {
                            list.add(j);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            j++;

        }

        if (list.size() > 0) {

            Collections.shuffle(list);
            int selectedNumber = list.get(0);
            updateTokenData(GameData.getLudoData(GameView.this).getPlayerOne(), tokenList.get(selectedNumber).getTokenNumber(), number, selectedNumber);
        } else {

            nextPlayerUpdate(GameData.getLudoData(GameView.this).getPlayerThree());

        }

    }

    /**
     * Detaches the opponent-status listener set in checkUserConnectionLeft, so threePlayerListener
     * must already be assigned.
     */
    private void allUserValueEventListenerCancel() {
        FirebaseDatabase.getInstance().getReference("ludo")
                .child(GameData.getLudoData(GameView.this)
                        .getGameId())
                .child(GameData.getLudoData(GameView.this).getPlayerThree())
                .removeEventListener(threePlayerListener);

    }

    /**
     * Watches the opponent's realtime node, which holds either a deadline from timeUpdate or a
     * status word. left starts a 40-second grace timer that ends a two-player match with reason
     * user_left. force, destroy, nonet or exit end it at once with reason exit. Any other value,
     * such as a fresh deadline, cancels a pending grace timer.
     */
    private void checkUserConnectionLeft() {

        // one player exit condition
        threePlayerListener = FirebaseDatabase.getInstance().getReference("ludo")
                .child(GameData.getLudoData(GameView.this).getGameId())
                .child(GameData.getLudoData(GameView.this).getPlayerThree())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            try {
                                String condition = snapshot.getValue(String.class);
                                if (condition.equals("left")) {
                                    countDownTimerPlayerTwo = new CountDownTimer(40 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            // Both ending paths first set threeS to false in
                                            // GameData.
                                            GameData.updateInfo(GameView.this, "threeS", false);
                                            if (GameData.getLudoData(GameView.this).getType().equals("two")) {
                                                resultCheckForTwo(true, "user_left");
                                            }

                                        }
                                    }.start();
                                } else if (condition.equals("force") || condition.equals("destroy") || condition.equals("nonet") || condition.equals("exit")) {

                                    if (countDownTimerPlayerTwo != null) {
                                        countDownTimerPlayerTwo.cancel();
                                    }
                                    GameData.updateInfo(GameView.this, "threeS", false);
                                    if (GameData.getLudoData(GameView.this).getType().equals("two")) {
                                        resultCheckForTwo(true, "exit");
                                    }

                                } else {
                                    if (countDownTimerPlayerTwo != null) {
                                        countDownTimerPlayerTwo.cancel();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (countDownTimerPlayerTwo != null) {
                                    countDownTimerPlayerTwo.cancel();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Writes now plus 20 seconds, as a string, under this user's key in the game's realtime node.
     * The same key receives force, destroy and exit. On the opponent's side a timestamp there
     * falls through to the branch that cancels a pending leave timer.
     */
    private void timeUpdate() {
        HashMap<String, Object> timleLimit = new HashMap<>();

        try {
            timleLimit.put(Objects.requireNonNull(FirebaseAuth.getInstance().getUid()), System.currentTimeMillis() + 20 * 1000 + "");
            FirebaseDatabase.getInstance().getReference("ludo").child(GameData.getLudoData(GameView.this).getGameId()).updateChildren(timleLimit);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every turn change before the current player's panel is shown again.
     */
    private void allDiceHide() {
        playerOneProgress.setVisibility(View.GONE);
        playerOneDice.setVisibility(View.GONE);
        playerTwoProgress.setVisibility(View.GONE);
        playerTwoDice.setVisibility(View.GONE);
        playerThreeProgress.setVisibility(View.GONE);
        playerThreeDice.setVisibility(View.GONE);
        playerFourProgress.setVisibility(View.GONE);
        playerFourDice.setVisibility(View.GONE);
    }

    /**
     * Follows the shared result document. The first gameOver status freezes play: timers are
     * cancelled, the connection listener is removed and a non-cancelable progress dialog is shown.
     * A later snapshot with finalStatus done closes the screen, with a cancelled toast when refund
     * is done and GameResult otherwise. Because of the else-if, finalStatus is acted on only in a
     * snapshot where the gameOver branch does not run.
     */
    private void resultCheck() {


        try {
            registration = FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId())
                    .collection("result").document("data").addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {

                            if (!isGameOver && Objects.equals(snapshot.get("status"), "gameOver")) {

                                isGameOver = true;
                                connectedRef.removeEventListener(mListener);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                if (killer != null) {
                                    killer.cancel();
                                }
                                if (killerTwo != null) {
                                    killerTwo.cancel();
                                }
                                // A dialog shown on a finishing activity throws, so both show and
                                // dismiss are guarded by isFinishing.
                                if (!isFinishing()) {
                                    progressDialog.show();
                                    progressDialog.setContentView(R.layout.progress_bar);
                                    progressDialog.setCancelable(false);
                                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                }
                            } else if ((!(snapshot.get("finalStatus") == null)) && (Objects.equals(snapshot.get("finalStatus"), "done"))) {

                                if (!isFinishing()) {
                                    progressDialog.dismiss();
                                }

                                if (Objects.equals(snapshot.get("refund"), "done")) {
                                    Toast.makeText(GameView.this, "Game cancelled", Toast.LENGTH_SHORT).show();
                                } else {
                                    startActivity(new Intent(GameView.this, GameResult.class));
                                }
                                allListenerRemove();
                                finish();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when exactly four tokens of uid have moves or actual place equal to 56,
     * meaning all have finished, and true otherwise; callers read true as play goes on. It reads
     * all sixteen entries, so tokenList must be full.
     */
    private boolean checkTokenResult(String uid) {
        int check = 0;
        for (int i = 0; i < 16; i++) {
            try {
                if (Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(i).getMoves())) == 56 || Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(i).getActualPlace())) == 56) {
                    if (tokenList.get(i).getUid().equals(uid)) {
                        check++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (check == 4) {
            return false;
        } else {
            return true;
        }


    }

    /**
     * Writes the end-of-match record. isTwoPlayer true skips the count and writes at once; false
     * writes only when all four own tokens, indices 0 to 3, have 56 moves. Timers are cancelled in
     * every case. The record carries status gameOver, which resultCheck reacts to. Returns false
     * when written and true when play goes on.
     */
    private boolean resultCheckForTwo(boolean isTwoPlayer, String reason) {

        if (killer != null) {
            killer.cancel();
        }
        if (killerTwo != null) {
            killerTwo.cancel();
        }
        int check = 0;

        if (isTwoPlayer) {
            check = 4;
        } else {
            for (int i = 0; i < 4; i++) {
                try {
                    if (Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(i).getMoves())) == 56) {
                        check++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        if (check == 4) {
            int firstMoves = 0, secondMoves = 0;
            try {
                // The sums use fixed indices: 8 to 11 are player three's tokens and 0 to 3 ours. A
                // decrypt failure leaves that sum at 0.
                secondMoves = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(8).getMoves())) +
                        Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(9).getMoves())) +
                        Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(10).getMoves())) +
                        Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(11).getMoves()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                firstMoves = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(0).getMoves())) +
                        Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(1).getMoves())) +
                        Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(2).getMoves())) +
                        Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(3).getMoves()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("firstMoves", firstMoves);
            map.put("secondMoves", secondMoves);
            // The signed-in user is recorded as first and player three as second for every reason,
            // including timeouts and leaving.
            map.put("first", FirebaseAuth.getInstance().getUid());
            map.put("second", GameData.getLudoData(GameView.this).getPlayerThree());
            map.put("tableId", GameData.getTableId(GameView.this));
            map.put("status", "gameOver");
            map.put("reason", reason);

            try {
                FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId())
                        .collection("result").document("data").set(map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;

        } else {
            return true;
        }


    }

    /**
     * Publishes a move of one own token. The turn timer and highlights are stopped first. Then
     * moves becomes old moves plus steps and actualPlace becomes old actual place plus place, for
     * example moves 10 and a roll of 4 give 14. Nothing moves locally here: the token's listener
     * animates the move when the write comes back.
     */
    private void updateTokenData(String uid, int tokenNumber, String steps, int tokenPosition) {
        diceRolling = false;
        stopCountDownTimer();
        allTokenDisable();

        String removableToken = "token" + tokenNumber;
        LudoModel data = GameData.getLudoData(GameView.this);

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        try {

            // the actual place advances by a different step when the token leaves home
            String place = steps;
            if (steps.equals(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")))) {
                place = SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "B86BA084511B5923F6AC268F63BE7860"));
            }


            // The document id is the token name encrypted with sweetKey of the game id and the
            // signed-in uid, the same id the owner's listener computes.
            firebaseFirestore.collection("ludo").document(data.getGameId()).collection(uid)
                    .document(SimpleCrypto.encrypt(sweetKey(data.getGameId(), FirebaseAuth.getInstance().getUid()), removableToken))
                    .update("moves", SimpleCrypto.encrypt(hotKey(), Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getMoves()))
                            + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), steps)) + ""), "actualPlace", SimpleCrypto.encrypt(hotKey(), (Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getActualPlace())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), place))) + ""))
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {


                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Subscribes to one token document and turns each remote change into local state and
     * animation. A change is handled only when the remote actual place differs from the local one.
     * It updates moves, the safe and home flags and countZone. Then it animates forward along the
     * path or home column or, when the actual place is 0, sends the token back to its room. The
     * same listener serves own and opponent tokens.
     */
    private void getSingleTokenData(String uid, int tokenPosition, int tokenNumber, RelativeLayout token) {

        try {
            tokenListeners.add(db.collection("ludo").document(GameData.getLudoData(GameView.this).getGameId()).collection(uid)
                    .document(SimpleCrypto.encrypt(sweetKey(GameData.getLudoData(GameView.this).getGameId(), uid), "token" + tokenNumber))
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                            int preCount;
                            try {
                                // preCount is the actual place before this update; a parse failure
                                // counts as 0.
                                preCount = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getActualPlace()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                preCount = 0;
                            }
                            try {
                                String actualMoves = ((String) snapshot.get("actualPlace")).toString();
                                if (preCount != Integer.parseInt(SimpleCrypto.decrypt(hotKey(), actualMoves))) {
                                    String rollMoves = ((String) snapshot.get("moves")).toString();
                                    try {

                                        // A jump in moves above a configured constant, or values
                                        // that fail to decrypt, writes a data_set record naming
                                        // the token owner, the game and the local user. The move
                                        // is still applied below.
                                        if (Integer.parseInt(SimpleCrypto.decrypt(hotKey(), rollMoves)) - Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getMoves())) > Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "69441A2E8E53A77B1D225A0386B64456"))) {
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("re_user", uid);
                                            map.put("re_id", GameData.getLudoData(GameView.this).getGameId());
                                            map.put("re_own_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                            FirebaseFirestore.getInstance().collection("data_set").document(GameData.getLudoData(GameView.this).getGameId()).set(map);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("re_user", uid);
                                        map.put("re_id", GameData.getLudoData(GameView.this).getGameId());
                                        map.put("re_own_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                        FirebaseFirestore.getInstance().collection("data_set").document(GameData.getLudoData(GameView.this).getGameId()).set(map);
                                    }
                                    tokenList.get(tokenPosition).setMoves(rollMoves);
                                    try {
                                        // The token is safe when its landing square, start plus
                                        // moves wrapped by nextMove and encrypted again, is in
                                        // safeZone.
                                        if (safeZone.contains(SimpleCrypto.encrypt(hotKey(), nextMove(Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getStartPlace())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), rollMoves))) + ""))) {
                                            tokenList.get(tokenPosition).setSafe(true);
                                        } else {
                                            tokenList.get(tokenPosition).setSafe(false);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    try {
                                        // More than 50 moves puts the token in its home column,
                                        // where it is flagged safe and homeSafe. resizeToken uses
                                        // homeSafe to tell home-column tokens from path tokens.
                                        if (Integer.parseInt(SimpleCrypto.decrypt(hotKey(), rollMoves)) > 50) {
                                            tokenList.get(tokenPosition).setSafe(true);
                                            tokenList.get(tokenPosition).setHome(true);
                                            tokenList.get(tokenPosition).setHomeSafe(true);
                                        } else {
                                            tokenList.get(tokenPosition).setHomeSafe(false);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    int add;
                                    // With zero moves, countZone is set from the old place and
                                    // nothing is added. Otherwise countZone is set from the old
                                    // actual place before the new one is stored, and add = 1 makes
                                    // the first step target the next square. Example: start S and
                                    // old actual 3 give countZone S+3 and a first target of
                                    // nextMove(S+4).
                                    if (Integer.parseInt(SimpleCrypto.decrypt(hotKey(), rollMoves)) == 0) {
                                        try {
                                            countZone[tokenPosition] = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getActualPlace())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getStartPlace()));
                                        } catch (Exception err) {
                                            err.printStackTrace();
                                        }

                                        tokenList.get(tokenPosition).setHome(false);
                                        add = 0;
                                    } else {
                                        try {

                                            // When remote moves and actual place disagree, fixBugs
                                            // overwrites both with moves and a poor-connection
                                            // toast is shown.
                                            if (Integer.parseInt(SimpleCrypto.decrypt(hotKey(), actualMoves)) != Integer.parseInt(SimpleCrypto.decrypt(hotKey(), rollMoves))) {
                                                fixBugs(uid, tokenNumber, Integer.parseInt(SimpleCrypto.decrypt(hotKey(), rollMoves)));
                                                Toast.makeText(GameView.this, "Poor Connection!!!", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        tokenList.get(tokenPosition).setHome(false);
                                        try {
                                            countZone[tokenPosition] = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getActualPlace())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getStartPlace()));
                                        } catch (Exception err) {
                                            err.printStackTrace();
                                        }

                                        tokenList.get(tokenPosition).setActualPlace(actualMoves);
                                        add = 1;

                                    }

                                    try {
                                        if (Integer.parseInt(SimpleCrypto.decrypt(hotKey(), actualMoves)) != 0) {


                                            // The old actual place chooses the animation. Below 50
                                            // the token steps to the next path square; at 55 it
                                            // goes straight to the finish cell and a win is
                                            // checked; otherwise it steps to the next home-column
                                            // cell. resizeToken then re-spreads any tokens left on
                                            // the cell being vacated.
                                            if (preCount + 1 < 51) {
                                                tokenMoves(token, "place" + nextMove(countZone[tokenPosition] + add), tokenPosition, uid);
                                                try {
                                                    int place = nextMove(Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getStartPlace())) + preCount);
                                                    resizeToken(place, "place", false, tokenList.get(tokenPosition).getRoom());
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            } else {
                                                if (preCount + 1 == 56) {
                                                    resizeHomeToken(roomName[tokenList.get(tokenPosition).getRoom() - 1] + "6", uid, tokenPosition);
                                                    resultCheckForTwo(false, "token_moves_final");
                                                } else {
                                                    tokenMoves(token, roomName[tokenList.get(tokenPosition).getRoom() - 1] + ((preCount - 50) + 1), tokenPosition, uid);
                                                }
                                                resizeToken(preCount - 50, roomName[tokenList.get(tokenPosition).getRoom() - 1], true, tokenList.get(tokenPosition).getRoom());
                                                if (preCount == 50) {
                                                    try {
                                                        int place = nextMove(Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getStartPlace())) + preCount);
                                                        resizeToken(place, "place", false, tokenList.get(tokenPosition).getRoom());
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            }
                                        } else {
                                            // An actual place of 0 means the token was captured.
                                            // Local state returns to the room values, countZone to
                                            // 0, and the token slides back to its room card.
                                            diceData.clear();

                                            tokenList.get(tokenPosition).setHome(true);
                                            tokenList.get(tokenPosition).setHomeSafe(false);
                                            tokenList.get(tokenPosition).setSafe(false);

                                            tokenList.get(tokenPosition).setMoves(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")));
                                            tokenList.get(tokenPosition).setActualPlace(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")));
                                            countZone[tokenPosition] = 0;

                                            playToHome(tokenList.get(tokenPosition).getRoomLayout(), tokenList.get(tokenPosition).getToken(), tokenPosition);
                                            if (soundSetting) {
                                                kill_sound.play(kill_sound_id, 1, 1, 0, 0, 1);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets moves and actualPlace of a token document to the same value. It is called when remote
     * moves and actual place disagree, and when checkNumber finds an own token at 0 moves with an
     * actual place above 2.
     */
    private void fixBugs(String uid, int number, int moves) {
        try {

            FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId())
                    .collection(uid).document(SimpleCrypto.encrypt(sweetKey(GameData.getLudoData(GameView.this).getGameId(), uid), "token" + number))
                    .update("moves", SimpleCrypto.encrypt(hotKey(), moves + ""), "actualPlace", SimpleCrypto.encrypt(hotKey(), moves + ""))
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {


                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates a token one square at a time and recurses until countZone reaches start plus actual
     * place. Each step takes 150 ms. Example: start S, old place 0 and new actual place 3.
     * countZone goes S+1, S+2 and S+3, and the move stops after the third step.
     */
    private void tokenMoves(RelativeLayout view, String place, int tokenPosition, String uid) {


        int location[] = new int[2];
        int id = getResources().getIdentifier(place, "id", getPackageName());
        ((CardView) this.findViewById(id)).getLocationOnScreen(location);
        // 32 dp less half a column is subtracted from the cell's screen position, the same offset
        // resizeToken uses for path squares.
        float middle = (32 * density) - (column / 2);
        float translateX = location[0] - middle;
        float translateY = location[1] - middle;


        int[] viewCoords = new int[2];
        // mainView's window position is subtracted so the translation is measured from the same
        // origin for every target.
        mainView.getLocationInWindow(viewCoords);
        float x = viewCoords[0];
        float y = viewCoords[1];


        animTranslateY = ObjectAnimator.ofFloat(view, "translationY", translateY - y);
        animTranslateY.setDuration(150);
        animTranslateX = ObjectAnimator.ofFloat(view, "translationX", translateX - x);
        animTranslateX.setDuration(150);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                if (soundSetting) {
                    move_sound.play(move_sound_id, 1, 1, 100, 0, 1);
                }
                // The counter is advanced at the start rather than the end, so onAnimationEnd
                // already compares against the square just reached.
                countZone[tokenPosition]++;
                ViewGroup.LayoutParams params = tokenList.get(tokenPosition).getImageLayout().getLayoutParams();
                params.width = Math.round(column);
                params.height = Math.round(column);

                tokenList.get(tokenPosition).getImageLayout().setLayoutParams(params);
            }

            @Override
            public void onAnimationEnd(Animator animation) {


                int moves = 0;
                try {
                    moves = countZone[tokenPosition] - Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getStartPlace()));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    if (countZone[tokenPosition] < Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getStartPlace())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getActualPlace()))) {

                        // moves counts from the start square. Below 50 the token goes to the next
                        // path square, at exactly 55 to the finish cell, and otherwise to
                        // home-column cell moves minus 49, which is 1 to 5.
                        if (moves < 50) {
                            tokenMoves(view, "place" + nextMove(countZone[tokenPosition] + 1), tokenPosition, uid);
                        } else if (moves == 55) {
                            resizeHomeToken(roomName[tokenList.get(tokenPosition).getRoom() - 1] + "6", uid, tokenPosition);
                        } else {
                            tokenMoves(view, roomName[tokenList.get(tokenPosition).getRoom() - 1] + ((moves - 49)), tokenPosition, uid);
                        }
                    } else {

                        // When an opponent's move finishes, any highlights are cleared.
                        if (!uid.equals(FirebaseAuth.getInstance().getUid())) {
                            allTokenDisable();
                        }

                        int selectedToken = -1;
                        // Only landings on a path square are checked for an opponent token to
                        // capture; a token in the home column captures nothing.
                        if (moves < 51) {

                            try {
                                selectedToken = tokenIdByPlace(nextMove(Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getMoves())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getStartPlace()))), tokenList.get(tokenPosition).getUid());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A capture by our own move re-enables the dice and resets the captured
                        // token's document, and its listener turns that into the slide home.
                        // nextPlayer is not called on this path.
                        if (selectedToken != -1) {
                            if (uid.equals(FirebaseAuth.getInstance().getUid())) {
                                dice_picture.setEnabled(true);
                                homeDataUpdate(tokenList.get(selectedToken).getUid(), tokenList.get(selectedToken).getTokenNumber());
                            }
                        } else {


                            // With no capture, the tokens sharing the landing cell are spread out;
                            // the finish cell is arranged by resizeHomeToken instead. The turn is
                            // then handed on if the roll does not keep it, and the dice is
                            // re-enabled when the roll equals the configured constant.
                            if (moves < 51) {
                                try {
                                    int place = nextMove(Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getActualPlace())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getStartPlace())));
                                    resizeToken(place, "place", false, tokenList.get(tokenPosition).getRoom());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (moves != 55) {
                                try {
                                    int place = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(tokenPosition).getActualPlace())) - 50;
                                    resizeToken(place, roomName[tokenList.get(tokenPosition).getRoom() - 1], true, tokenList.get(tokenPosition).getRoom());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (uid.equals(FirebaseAuth.getInstance().getUid())) {
                                nextPlayer(uid);
                            }

                            try {
                                if (Integer.parseInt(SimpleCrypto.decrypt(hotKey(), userDice)) == Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "69441A2E8E53A77B1D225A0386B64456"))) {
                                    dice_picture.setEnabled(true);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.play(animTranslateX);
        animatorSet.play(animTranslateY);

        animatorSet.start();
    }

    /**
     * Passes the turn only when the last own roll does not keep it, the uid is ours and the match
     * is two-player. Play goes to player three while any own token is unfinished; otherwise the
     * match ends with reason all_token_final. The six streak is cleared either way.
     */
    private void nextPlayer(String uid) {
        if (!isDiceAvailable) {
            if (uid.equals(FirebaseAuth.getInstance().getUid())) {
                diceData.clear();
                if (GameData.getLudoData(GameView.this).getType().equals("two")) {
                    boolean available = checkTokenResult(uid);
                    if (available) {
                        nextPlayerUpdate(GameData.getLudoData(GameView.this).getPlayerThree());
                    } else {
                        resultCheckForTwo(false, "all_token_final");
                    }
                }
            }
        }
    }

    /**
     * Hands the turn to currentId. It refreshes our realtime deadline, sets uid, resets random to
     * the 007 marker so no roll is replayed, and sets a 20-second deadline in the shared document.
     */
    private void nextPlayerUpdate(String currentId) {


        timeUpdate();
        try {
            FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId()).collection("currentUid").document("data")
                    .update("uid", currentId, "random", "007", "time", System.currentTimeMillis() + 20 * 1000)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes our roll: currentDice plus a new random number from 0 to 99999 in the shared turn
     * document, so the turn listener sees a new roll. It also increments gamePlay in this user's
     * document under currentUid.
     */
    private void diceUpdate(String dice) {

        DocumentReference adResult = null;
        DocumentReference userResult = null;
        try {
            adResult = FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId()).collection("currentUid").document("data");
            userResult = FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId()).collection("currentUid").document(FirebaseAuth.getInstance().getCurrentUser().getUid());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The random field, not the dice value, marks a roll as new, so rolling the same number
        // twice still arrives as a new roll.
        adResult.update("currentDice", dice, "random", new Random().nextInt(100000) + "")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });


        diceCount++;
        Objects.requireNonNull(userResult).update("gamePlay", FieldValue.increment(1));
        // diceCount is compared with exactly 2, so buyGame runs once per activity instance.
        if (diceCount == 2) {
            buyGame();
        }

    }

    private void animationViewInit() {


        animationAngry = findViewById(R.id.angry);
        animationCry = findViewById(R.id.cry);
        animationHaha = findViewById(R.id.haha);
        animationHandMouth = findViewById(R.id.hand_mouth);
        animationHi = findViewById(R.id.hi);
        animationSmart = findViewById(R.id.smart);
        ownAnimation = findViewById(R.id.emoji_show);


        allAnimationClick();


    }

    /**
     * The type string passed here is both the value written for the opponent and the key the
     * receiving switch matches on.
     */
    private void allAnimationClick() {
        setAnimationClick(animationAngry, "angry");
        setAnimationClick(animationCry, "cry");
        setAnimationClick(animationHaha, "haha");
        setAnimationClick(animationHandMouth, "hand_mouth");
        setAnimationClick(animationHi, "hi");
        setAnimationClick(animationSmart, "smart");


    }

    /**
     * Sends an emoji to the opponent by writing its type to player one's emoji document, next to a
     * random seven-digit number, so sending the same emoji twice still changes the document. The
     * picker is toggled and the emoji plays on our own view. The one-shot listener hides the view
     * and removes itself when the animation ends.
     */
    private void setAnimationClick(LottieAnimationView animation, String type) {
        animation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Math.random() lies in [0, 1), so this gives 1000000 to 9999999.
                int random = (int) (Math.random() * 9000000 + 1000000);

                HashMap<String, Object> map = new HashMap<>();
                map.put("emoji_type", type);
                map.put("random", random);
                try {

                    FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId()).collection(GameData.getLudoData(GameView.this).getPlayerOne())
                            .document("data").collection("emoji").document("data")
                            .set(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                } else {
                    emojiLayout.setVisibility(View.VISIBLE);
                }

                ownAnimation.setVisibility(View.VISIBLE);
                switch (type) {
                    case "angry":
                        ownAnimation.setAnimation(R.raw.angry);
                        ownAnimation.playAnimation();
                        break;

                    case "cry":
                        ownAnimation.setAnimation(R.raw.cry);
                        ownAnimation.playAnimation();
                        break;

                    case "haha":
                        ownAnimation.setAnimation(R.raw.haha);
                        ownAnimation.playAnimation();
                        break;

                    case "hand_mouth":
                        ownAnimation.setAnimation(R.raw.hand_mouth_smile);
                        ownAnimation.playAnimation();
                        break;

                    case "hi":
                        ownAnimation.setAnimation(R.raw.hi);
                        ownAnimation.playAnimation();
                        break;

                    case "smart":
                        ownAnimation.setAnimation(R.raw.smart);
                        ownAnimation.playAnimation();
                        break;
                }

                ownAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ownAnimation.setVisibility(View.GONE);
                        ownAnimation.removeAnimatorListener(this);
                    }
                });
            }


        });


    }

    /**
     * Plays a received emoji. Its listener removes itself at the end, so repeated emojis do not
     * stack listeners.
     */
    private void showAnimation(int animation) {
        try {
            showEmoji.setVisibility(View.VISIBLE);
            showEmoji.setAnimation(animation);
            showEmoji.playAnimation();
            showEmoji.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showEmoji.setVisibility(View.GONE);
                    showEmoji.removeAnimatorListener(this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates all sixteen TokenModels in room order through home(), which fixes each token's
     * tokenList index: red 0 to 3, green 4 to 7, yellow 8 to 11, blue 12 to 15. It then loads the
     * avatars of players one and three, wires the emoji picker and listens for the opponent's
     * emojis.
     */
    private void allHomeSetup() {

        String playerOneUid = GameData.getLudoData(GameView.this).getPlayerOne();
        String playerTwoUid = GameData.getLudoData(GameView.this).getPlayerTwo();
        String playerThreeUid = GameData.getLudoData(GameView.this).getPlayerThree();
        String playerFourUid = GameData.getLudoData(GameView.this).getPlayerFour();

        home(playerOneRoom1, redToken1, red1, 1, PLAYER_ONE_START, 1, playerOneUid);
        home(playerOneRoom2, redToken2, red2, 1, PLAYER_ONE_START, 2, playerOneUid);
        home(playerOneRoom3, redToken3, red3, 1, PLAYER_ONE_START, 3, playerOneUid);
        home(playerOneRoom4, redToken4, red4, 1, PLAYER_ONE_START, 4, playerOneUid);
        home(playerTwoRoom1, greenToken1, green1, 2, PLAYER_TWO_START, 1, playerTwoUid);
        home(playerTwoRoom2, greenToken2, green2, 2, PLAYER_TWO_START, 2, playerTwoUid);
        home(playerTwoRoom3, greenToken3, green3, 2, PLAYER_TWO_START, 3, playerTwoUid);
        home(playerTwoRoom4, greenToken4, green4, 2, PLAYER_TWO_START, 4, playerTwoUid);
        home(playerThreeRoom1, yellowToken1, yellow1, 3, PLAYER_THREE_START, 1, playerThreeUid);
        home(playerThreeRoom2, yellowToken2, yellow2, 3, PLAYER_THREE_START, 2, playerThreeUid);
        home(playerThreeRoom3, yellowToken3, yellow3, 3, PLAYER_THREE_START, 3, playerThreeUid);
        home(playerThreeRoom4, yellowToken4, yellow4, 3, PLAYER_THREE_START, 4, playerThreeUid);
        home(playerFourRoom1, blueToken1, blue1, 4, PLAYER_FOUR_START, 1, playerFourUid);
        home(playerFourRoom2, blueToken2, blue2, 4, PLAYER_FOUR_START, 2, playerFourUid);
        home(playerFourRoom3, blueToken3, blue3, 4, PLAYER_FOUR_START, 3, playerFourUid);
        home(playerFourRoom4, blueToken4, blue4, 4, PLAYER_FOUR_START, 4, playerFourUid);


        try {
            FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId()).collection(playerOneUid)
                    .document("data").get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot snapshot) {
                            if (snapshot.exists()) {
                                BattleUser userData = snapshot.toObject(BattleUser.class);
                                // A stored image of "default" loads the bundled avatar instead of
                                // a URL.
                                if (!userData.getImage().equals("default")) {
                                    Picasso.get().load(userData.getImage()).into(playerOneImage);
                                } else {
                                    Picasso.get().load(R.drawable.default_avater).into(playerOneImage);
                                }

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId()).collection(playerThreeUid)
                    .document("data").get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot snapshot) {
                            if (snapshot.exists()) {
                                BattleUser userData = snapshot.toObject(BattleUser.class);
                                if (!userData.getImage().equals("default")) {
                                    Picasso.get().load(userData.getImage()).into(playerThreeImage);
                                } else {
                                    Picasso.get().load(R.drawable.default_avater).into(playerThreeImage);
                                }

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                } else {
                    emojiLayout.setVisibility(View.VISIBLE);
                }


            }
        });

        animationViewInit();

        try {
            // Plays whatever type player three writes. Firestore also delivers the current
            // document when a listener attaches, so an emoji sent before this screen opened plays
            // once on entry.
            emojiListener = FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId()).collection(GameData.getLudoData(GameView.this).getPlayerThree())
                    .document("data").collection("emoji").document("data").addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException error) {
                    try {
                        if (snapshot.getString("emoji_type") != null) {
                            try {
                                String type = snapshot.getString("emoji_type").toString();
                                switch (type) {
                                    case "angry":
                                        showAnimation(R.raw.angry);
                                        break;

                                    case "cry":
                                        showAnimation(R.raw.cry);
                                        break;

                                    case "haha":
                                        showAnimation(R.raw.haha);
                                        break;

                                    case "hand_mouth":
                                        showAnimation(R.raw.hand_mouth_smile);
                                        break;

                                    case "hi":
                                        showAnimation(R.raw.hi);
                                        break;

                                    case "smart":
                                        showAnimation(R.raw.smart);
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one token to tokenList with the room values for moves and actual place, then moves the
     * token view onto its room card once that card has been laid out. The global layout listener
     * removes itself on its first call, since screen positions are only valid after layout.
     */
    private void home(CardView view, RelativeLayout token, ImageView image, int room, String startPlace, int tokenNumber, String uid) {


        try {
            // Moves and actual place both start from the same room constant, encrypted again with
            // the hot key. The flags and owner uid go to TokenModel as given.
            tokenList.add(new TokenModel(token, view, image, startPlace, SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")), SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")), room, tokenNumber, false, true, false, uid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int location[] = new int[2];
                view.getLocationOnScreen(location);


                int[] viewCoords = new int[2];
                mainView.getLocationInWindow(viewCoords);
                int x = viewCoords[0];
                int y = viewCoords[1];

                // The offset is 32 dp less half the enlarged token size (column plus 5 dp), the
                // same offset playToHome uses.
                float weight = (32 * density) - (column + (5 * density)) / 2;

                float translateX = location[0] - weight;
                float translateY = location[1] - weight;

                getResources().getDisplayMetrics();

                animTranslateY = ObjectAnimator.ofFloat(token, "translationY", translateY - y);
                animTranslateY.setDuration(200);
                animTranslateX = ObjectAnimator.ofFloat(token, "translationX", translateX - x);
                animTranslateX.setDuration(200);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                animatorSet.play(animTranslateX);
                animatorSet.play(animTranslateY);
                animatorSet.start();
            }
        });
    }

    /**
     * Only the two-player layout changes anything here; four-player keeps every panel visible.
     */
    private void playerSetup(boolean two) {
        if (two) {
            greenToken1.setVisibility(View.GONE);
            greenToken2.setVisibility(View.GONE);
            greenToken3.setVisibility(View.GONE);
            greenToken4.setVisibility(View.GONE);

            playerTwoImage.setVisibility(View.GONE);
            playerTwoDice.setVisibility(View.GONE);
            playerTwoProgress.setVisibility(View.GONE);

            blueToken1.setVisibility(View.GONE);
            blueToken2.setVisibility(View.GONE);
            blueToken3.setVisibility(View.GONE);
            blueToken4.setVisibility(View.GONE);

            playerFourImage.setVisibility(View.GONE);
            playerFourDice.setVisibility(View.GONE);
            playerFourProgress.setVisibility(View.GONE);

        }
    }

    /**
     * Only player one's red tokens get click handlers. index is the tokenList position and number
     * is the token number 1 to 4.
     */
    private void allTokenClick() {

        tokenClick(red1, GameData.getLudoData(GameView.this).getPlayerOne(), 0, 1);
        tokenClick(red2, GameData.getLudoData(GameView.this).getPlayerOne(), 1, 2);
        tokenClick(red3, GameData.getLudoData(GameView.this).getPlayerOne(), 2, 3);
        tokenClick(red4, GameData.getLudoData(GameView.this).getPlayerOne(), 3, 4);

    }

    /**
     * While countZone is 0 the token has not left its room on this device, so a tap sends the
     * configured leave-room step and marks countZone as 1. Otherwise the tap sends the current
     * roll.
     */
    private void tokenClick(ImageView image, String uid, int index, int number) {


        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (countZone[index] == 0) {
                    try {
                        updateTokenData(uid, number, SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")), index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    countZone[index] = 1;
                } else {

                    updateTokenData(uid, number, userDice, index);
                }
            }
        });


    }

    /**
     * Wraps a path counter once: values above the configured block size have it subtracted, so
     * with block size B, B+3 becomes 3. If the constant cannot be decrypted, it returns -11.
     */
    private int nextMove(int move) {

        int blockSize;
        try {
            blockSize = Integer.parseInt(SimpleCrypto.decrypt(coldKey(), "756519520C13304721F89A0DBA4D31A6"));
            if (move > blockSize) {
                move = move - blockSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
            move = -11;
        }

        return move;
    }

    /**
     * Finds a capture target: the first token in tokenList order whose wrapped start plus moves
     * equals place, that belongs to another uid and is neither home nor safe. Returns its index,
     * or -1 if there is none.
     */
    private int tokenIdByPlace(int place, String uid) {
        int number = 0;

        for (TokenModel token : tokenList) {
            try {
                if (nextMove(Integer.parseInt(SimpleCrypto.decrypt(hotKey(), token.getMoves())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), token.getStartPlace()))) == place) {
                    if (!token.getUid().equals(uid)) {
                        if (!token.isHome() && !token.isSafe()) {
                            return number;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            number++;
        }

        return -1;
    }

    /**
     * Resets a captured token's document to the room values. The owner's uid serves as the
     * collection and as part of the id key, matching the owner's listener, which sees the change
     * and runs its capture branch.
     */
    private void homeDataUpdate(String uid, int number) {

        try {

            FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId())
                    .collection(uid)
                    .document(SimpleCrypto.encrypt(sweetKey(GameData.getLudoData(GameView.this).getGameId(), uid), "token" + number))
                    .update("moves", SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")), "actualPlace", SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")))
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("bug_check_home", e.getMessage());
        }

    }

    /**
     * Slides a captured token back to its room card over 200 ms and restores the enlarged image
     * size used in rooms.
     */
    private void playToHome(CardView view, RelativeLayout token, int number) {


        int location[] = new int[2];
        view.getLocationOnScreen(location);

        float weight = (32 * density) - (column + (5 * density)) / 2;

        float translateX = location[0] - weight;
        float translateY = location[1] - weight;


        int[] viewCoords = new int[2];
        mainView.getLocationInWindow(viewCoords);
        int x = viewCoords[0];
        int y = viewCoords[1];

        ObjectAnimator animTranslateY = ObjectAnimator.ofFloat(token, "translationY", translateY - y);
        animTranslateY.setDuration(200);

        ObjectAnimator animTranslateX = ObjectAnimator.ofFloat(token, "translationX", translateX - x);
        animTranslateX.setDuration(200);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ViewGroup.LayoutParams params = tokenList.get(number).getImageLayout().getLayoutParams();
                params.width = Math.round(column + (5 * density));
                params.height = Math.round(column + (5 * density));
                tokenList.get(number).getImageLayout().setLayoutParams(params);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.play(animTranslateX);
        animatorSet.play(animTranslateY);
        animatorSet.start();


    }

    /**
     * Highlights the tokens of playerUid that can use a roll: those out of the room with at least
     * dice squares left before 56, and room tokens when the roll is 6. Example: a token at 53
     * moves has 3 left, so it qualifies for 1 to 3 but not 4. Only our own tokens become tappable.
     * If none qualify on our roll, the turn is marked as not kept and nextPlayer runs after 200
     * ms.
     */
    private void tokenEligibility(int dice, String playerUid) {

        boolean mine = false;
        if (FirebaseAuth.getInstance().getUid().equals(playerUid)) {
            mine = true;
        }
        allTokenDisable();
        int available = 0;

        for (TokenModel token : tokenList) {

            try {
                if (token.getUid().equals(playerUid)) {
                    int pointer = 56 - Integer.parseInt(SimpleCrypto.decrypt(hotKey(), token.getMoves()));

                    if (pointer >= dice) {
                        if (!token.isHome()) {
                            available++;
                            selectAnimation(token.getRoom(), token.getTokenNumber(), mine);
                        } else {
                            if (dice == 6) {
                                selectAnimation(token.getRoom(), token.getTokenNumber(), mine);
                                available++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        if (available == 0) {
            if (mine) {
                isDiceAvailable = false;
                diceData.clear();
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextPlayer(playerUid);
                    }
                }, 200);

            }

        }


    }

    /**
     * Maps room and token number to a ripple view. For room one it also enables the tap target and
     * brings the token in front of others on the same square.
     */
    private void selectAnimation(int room, int tokenNumber, boolean mine) {


        if (room == 1) {
            if (tokenNumber == 1) {
                if (mine) {
                    red1.setEnabled(true);
                    redToken1.bringToFront();
                }

                redWave1.startRippleAnimation();
            } else if (tokenNumber == 2) {
                if (mine) {
                    red2.setEnabled(true);
                    redToken2.bringToFront();
                }
                redWave2.startRippleAnimation();
            } else if (tokenNumber == 3) {
                if (mine) {
                    red3.setEnabled(true);
                    redToken3.bringToFront();
                }
                redWave3.startRippleAnimation();
            } else if (tokenNumber == 4) {
                if (mine) {
                    red4.setEnabled(true);
                    redToken4.bringToFront();
                }
                redWave4.startRippleAnimation();
            }
        } else if (room == 2) {
            if (tokenNumber == 1) {
                greenWave1.startRippleAnimation();
            } else if (tokenNumber == 2) {
                greenWave2.startRippleAnimation();
            } else if (tokenNumber == 3) {
                greenWave3.startRippleAnimation();
            } else if (tokenNumber == 4) {
                greenWave4.startRippleAnimation();
            }
        } else if (room == 3) {
            if (tokenNumber == 1) {
                yellowWave1.startRippleAnimation();
            } else if (tokenNumber == 2) {
                yellowWave2.startRippleAnimation();
            } else if (tokenNumber == 3) {
                yellowWave3.startRippleAnimation();
            } else if (tokenNumber == 4) {
                yellowWave4.startRippleAnimation();
            }
        } else {
            if (tokenNumber == 1) {
                blueWave1.startRippleAnimation();
            } else if (tokenNumber == 2) {
                blueWave2.startRippleAnimation();
            } else if (tokenNumber == 3) {
                blueWave3.startRippleAnimation();
            } else if (tokenNumber == 4) {
                blueWave4.startRippleAnimation();
            }
        }
    }

    /**
     * Clears every tap target and ripple. It runs at each turn change and before any move is sent.
     */
    private void allTokenDisable() {
        red1.setEnabled(false);
        red2.setEnabled(false);
        red3.setEnabled(false);
        red4.setEnabled(false);

        green1.setEnabled(false);
        green2.setEnabled(false);
        green3.setEnabled(false);
        green4.setEnabled(false);

        yellow1.setEnabled(false);
        yellow2.setEnabled(false);
        yellow3.setEnabled(false);
        yellow4.setEnabled(false);

        blue1.setEnabled(false);
        blue2.setEnabled(false);
        blue3.setEnabled(false);
        blue4.setEnabled(false);

        redWave1.stopRippleAnimation();
        redWave2.stopRippleAnimation();
        redWave3.stopRippleAnimation();
        redWave4.stopRippleAnimation();

        greenWave1.stopRippleAnimation();
        greenWave2.stopRippleAnimation();
        greenWave3.stopRippleAnimation();
        greenWave4.stopRippleAnimation();

        yellowWave1.stopRippleAnimation();
        yellowWave2.stopRippleAnimation();
        yellowWave3.stopRippleAnimation();
        yellowWave4.stopRippleAnimation();


        blueWave1.stopRippleAnimation();
        blueWave2.stopRippleAnimation();
        blueWave3.stopRippleAnimation();
        blueWave4.stopRippleAnimation();

    }

    /**
     * Re-arranges all tokens on one cell so each stays visible. place is a path square, or with
     * home set a home-column cell of room, and text is the id prefix. In the home column, CURRENT
     * shifts the wrapped place by the room's start minus 2, which is zero for room one. Sizes
     * shrink with the count: two tokens take a column less 3.5 dp, three less 6 dp, four or more
     * less 7 dp.
     */
    private void resizeToken(int place, String text, boolean home, int room) {
        int CURRENT = 0;
        if (home) {
            try {
                if (room == 2) {
                    CURRENT = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), PLAYER_TWO_START)) - 2;

                } else if (room == 3) {
                    CURRENT = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), PLAYER_THREE_START)) - 2;
                } else if (room == 4) {
                    CURRENT = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), PLAYER_FOUR_START)) - 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example at density 3 with two tokens: minusIntX gives 18 and -12, so the first token
        // sits 18 px left and the second 12 px right of the centred spot. Indices 2 and 3 shift 14
        // px down and up, and later entries add no offset.
        int[] plusIntX = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] minusIntX = {Math.round(density * 6), -Math.round(density * 4), 0, 0, 0, 0, 0, 0};
        int[] plusIntY = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] minusIntY = {0, 0, -Math.round(density * 4.6f), Math.round(density * 4.6f), 0, 0, 0, 0};

        ArrayList<Integer> listInt = new ArrayList<Integer>();

        int number = 0;
        for (TokenModel token : tokenList) {
            try {
                int currentPlace = nextMove(Integer.parseInt(SimpleCrypto.decrypt(hotKey(), token.getActualPlace())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), token.getStartPlace()))) - CURRENT;
                if (home) {
                    if (currentPlace == place) {
                        if (token.isHomeSafe()) {
                            if (token.getRoom() == room) {
                                listInt.add(number);
                            }

                        }
                    }
                } else {
                    if (currentPlace == place) {
                        if (!token.isHome()) {
                            if (!token.isHomeSafe()) {

                                listInt.add(number);
                            }
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            number++;
        }


        // Each token on the cell is sized and animated on its own over 300 ms.
        for (int i = 0; i < listInt.size(); i++) {
            int segmentSize = Math.round(column);
            int gapSize;
            if (listInt.size() == 3) {
                gapSize = Math.round(column - (6 * density));
                segmentSize = gapSize;
            } else if (listInt.size() == 2) {
                gapSize = Math.round(column - (3.5f * density));
                segmentSize = gapSize;
            } else if (listInt.size() >= 4) {
                gapSize = Math.round(column - (7 * density));
                segmentSize = gapSize;
            }

            ViewGroup.LayoutParams params = tokenList.get(listInt.get(i)).getImageLayout().getLayoutParams();
            params.width = segmentSize;
            params.height = segmentSize;

            tokenList.get(listInt.get(i)).getImageLayout().setLayoutParams(params);


            int location[] = new int[2];
            int id = getResources().getIdentifier(text + place, "id", getPackageName());
            ((CardView) this.findViewById(id)).getLocationOnScreen(location);

            int[] viewCoords = new int[2];
            mainView.getLocationInWindow(viewCoords);
            int y = viewCoords[1];
            int x = viewCoords[0];
            float weight = (32 * density) - (column / 2);
            float translateX;
            translateX = location[0] - weight - plusIntX[i] - minusIntX[i];


            float translateY;
            translateY = location[1] - weight - plusIntY[i] - minusIntY[i];


            // A lone token ignores the offsets and sits on the centred spot.
            if (listInt.size() == 1) {
                translateX = location[0] - weight;
                translateY = location[1] - weight;
            }


            animTranslateY = ObjectAnimator.ofFloat(tokenList.get(listInt.get(i)).getToken(), "translationY", translateY - y);
            animTranslateY.setDuration(300);
            animTranslateX = ObjectAnimator.ofFloat(tokenList.get(listInt.get(i)).getToken(), "translationX", translateX - x);
            animTranslateX.setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animTranslateX);
            animatorSet.play(animTranslateY);
            animatorSet.start();

        }
    }

    /**
     * Arranges all of uid's tokens whose actual place is 56 on the finish cell tag and re-enables
     * the dice. number, the tokenList index of the arriving token, selects one of four offset
     * groups for indices 0 to 3, 4 to 7, 8 to 11 and 12 to 15; each group shifts the tokens by
     * half or a whole column in a different direction. For our own tokens, every placement checks
     * whether all four have finished and, if so, ends the match with reason home_final.
     */
    private void resizeHomeToken(String tag, String uid, int number) {

        dice_picture.setEnabled(true);

        int[] plusIntX = {0, 0, 0, 0};
        int[] minusIntX = {Math.round(6 * density), -Math.round(density * 4), 0, 0};
        int[] plusIntY = {0, 0, 0, 0};
        int[] minusIntY = {0, 0, -Math.round(density * 4.6f), Math.round(density * 4.6f),};


        ArrayList<Integer> listInt = new ArrayList<Integer>();

        int position = 0;
        int location[] = new int[2];
        int id = getResources().getIdentifier(tag, "id", getPackageName());


        for (TokenModel item : tokenList) {
            try {
                if (Integer.parseInt(SimpleCrypto.decrypt(hotKey(), item.getActualPlace())) == 56) {
                    if (item.getUid().equals(uid)) {
                        listInt.add(position);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            position++;
        }


        for (int i = 0; i < listInt.size(); i++) {
            int segmentSize = Math.round(column);
            int gapSize;
            if (listInt.size() == 3) {
                gapSize = Math.round(column - (4 * density));
                segmentSize = gapSize;
            } else if (listInt.size() == 2) {
                gapSize = Math.round(column - (3 * density));
                segmentSize = gapSize;
            } else if (listInt.size() >= 4) {
                gapSize = Math.round(column - (7 * density));
                segmentSize = gapSize;
            }

            ViewGroup.LayoutParams params = tokenList.get(listInt.get(i)).getImageLayout().getLayoutParams();
            params.width = segmentSize;
            params.height = segmentSize;

            tokenList.get(listInt.get(i)).getImageLayout().setLayoutParams(params);


            ((CardView) this.findViewById(id)).getLocationOnScreen(location);

            int[] viewCoords = new int[2];
            mainView.getLocationInWindow(viewCoords);
            int y = viewCoords[1];
            int x = viewCoords[0];
            float weight = (32 * density) - (column / 2);
            float translateX;
            if (number == 0 || number == 1 || number == 2 || number == 3) {
                translateX = location[0] - weight - plusIntX[i] - minusIntX[i] - column / 2;
                float translateY = location[1] - weight - plusIntY[i] - minusIntY[i] - column;
                if (listInt.size() == 1) {
                    translateX = location[0] - column / 2 - weight;
                    translateY = location[1] - column - weight;
                }
                animTranslateY = ObjectAnimator.ofFloat(tokenList.get(listInt.get(i)).getToken(), "translationY", translateY - y);
                animTranslateY.setDuration(300);

                animTranslateX = ObjectAnimator.ofFloat(tokenList.get(listInt.get(i)).getToken(), "translationX", translateX - x);
                animTranslateX.setDuration(300);
            } else if (number == 4 || number == 5 || number == 6 || number == 7) {
                int XInt[] = {0, 0, -Math.round(density * 4), Math.round(density * 4)};
                int YInt[] = {Math.round(6 * density), -Math.round(density * 4), 0, 0};
                translateX = location[0] - weight - XInt[i];
                float translateY = location[1] - weight - YInt[i] - column / 2;

                if (listInt.size() == 1) {
                    translateX = location[0] - weight;
                    translateY = location[1] - weight - column / 2;
                }
                animTranslateY = ObjectAnimator.ofFloat(tokenList.get(listInt.get(i)).getToken(), "translationY", translateY - y);
                animTranslateY.setDuration(300);

                animTranslateX = ObjectAnimator.ofFloat(tokenList.get(listInt.get(i)).getToken(), "translationX", translateX - x);
                animTranslateX.setDuration(300);

            } else if (number == 8 || number == 9 || number == 10 || number == 11) {

                int XInt[] = {Math.round(6 * density), -Math.round(density * 4), 0, 0,};
                int YInt[] = {0, 0, -Math.round(density * 4.6f), Math.round(density * 4.6f)};
                translateX = location[0] - weight - XInt[i] - column / 2;
                float translateY = location[1] - weight - YInt[i];

                if (listInt.size() == 1) {
                    translateX = location[0] - weight - column / 2;
                    translateY = location[1] - weight;
                }

                animTranslateY = ObjectAnimator.ofFloat(tokenList.get(listInt.get(i)).getToken(), "translationY", translateY - y);
                animTranslateY.setDuration(300);

                animTranslateX = ObjectAnimator.ofFloat(tokenList.get(listInt.get(i)).getToken(), "translationX", translateX - x);
                animTranslateX.setDuration(300);

            } else {

                int XInt[] = {0, 0, -Math.round(density * 4.6f), Math.round(density * 4.6f),};
                int YInt[] = {Math.round(6 * density), -7, 0, 0};
                translateX = location[0] - weight - XInt[i] - column;
                float translateY = location[1] - weight - YInt[i] - column / 2;


                if (listInt.size() == 1) {
                    translateX = location[0] - column - weight;
                    translateY = location[1] - column / 2 - weight;
                }
                animTranslateY = ObjectAnimator.ofFloat(tokenList.get(listInt.get(i)).getToken(), "translationY", translateY - y);
                animTranslateY.setDuration(300);

                animTranslateX = ObjectAnimator.ofFloat(tokenList.get(listInt.get(i)).getToken(), "translationX", translateX - x);
                animTranslateX.setDuration(300);
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animTranslateX);
            animatorSet.play(animTranslateY);
            animatorSet.start();

            if (FirebaseAuth.getInstance().getUid().equals(uid)) {
                boolean available = checkTokenResult(uid);

                if (!available) {
                    resultCheckForTwo(false, "home_final");
                }
            }


        }
    }


    /**
     * Chooses our next roll from a candidate list rather than uniformly. It starts from 1 to 5,
     * adds 6 once history holds a roll, and then narrows the list by the rules below. A random
     * remaining value is taken, recorded in the streak counters and history, and returned
     * encrypted; if encryption fails, the string "0" is returned.
     */
    public String checkNumber() {

        ArrayList<Integer> list = new ArrayList<>();
        ArrayList<Integer> diceList = new ArrayList<>();
        int randomNumber;

        // One of 4, 5 or 6 is chosen at random per call as the number of non-six rolls after which
        // only a six is left as a candidate.
        diceList.add(4);
        diceList.add(5);
        diceList.add(6);

        Collections.shuffle(diceList);

        // Before any sums are taken, own tokens with 0 moves but an actual place above 2 are
        // reset, both locally and in Firestore.
        for (int i = 0; i < 4; i++) {
            try {
                int actual = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(i).getMoves()));
                int actualPlace = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(i).getActualPlace()));
                if (actual == 0 && actualPlace > 2) {
                    tokenList.get(i).setActualPlace(SimpleCrypto.encrypt(hotKey(), SimpleCrypto.decrypt(coldKey(), "90036ECE2C82F1B3A015DF4B4E2CCF78")));
                    fixBugs(FirebaseAuth.getInstance().getUid(), tokenList.get(i).getTokenNumber(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ArrayList<Integer> listAll = new ArrayList<>();
        listAll.add(1);
        listAll.add(2);
        listAll.add(3);
        listAll.add(4);
        listAll.add(5);
        listAll.add(6);


        list.add(1);
        list.add(2);
        list.add(3);
        list.add(4);
        list.add(5);

        if (last_20_dice.size() > 0) {
            list.add(6);
        }
        // Two sixes in a row remove 6 from this roll and restart the streak.
        if (diceData.size() == 2) {
            list.remove(new Integer(6));
            diceData.clear();
        }

        // p_0 mixes token 0's actual place with the moves of tokens 1 to 3, and 0 means no own
        // token has left its room. In that case only the threshold rule applies: more non-six
        // rolls than the threshold remove 1 to 5, leaving 6 if it is a candidate.
        int p_0 = 0, p_0_actual = 0;
        try {
            p_0 = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(0).getActualPlace())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(1).getMoves())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(2).getMoves())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(3).getMoves()));
            if (p_0 == 0) {
                try {
                    if (allDice.size() > diceList.get(0)) {
                        list.remove(new Integer(1));
                        list.remove(new Integer(2));
                        list.remove(new Integer(3));
                        list.remove(new Integer(4));
                        list.remove(new Integer(5));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int p_1 = 0;
                try {
                    p_1 = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(8).getMoves())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(9).getMoves())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(10).getMoves())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(11).getMoves()));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    p_0_actual = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(0).getMoves())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(1).getMoves())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(2).getMoves())) + Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(3).getMoves()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Once own moves total more than 218 and player three's more than 193,
                // veryFastMoves stays on. It removes 6 and every value from 2 to 5 larger than 224
                // minus own moves. Example: an own total of 220 leaves a room of 4, so 5 goes and
                // 1 to 4 stay.
                if (p_0_actual > 218 && !veryFastMoves && p_1 > 193) {
                    veryFastMoves = true;
                }


                if (veryFastMoves) {
                    int p_4 = 228 - 4 - p_0_actual;
                    list.remove(new Integer(6));
                    for (int i = 2; i < 6; i++) {
                        if (i > p_4) {
                            list.remove(new Integer(i));
                        }
                    }
                } else {
                    // Otherwise check_20_dice decides. True lets the threshold rule leave only 6;
                    // false removes 6.
                    if (check_20_dice()) {
                        try {
                            if (allDice.size() > diceList.get(0)) {
                                list.remove(new Integer(1));
                                list.remove(new Integer(2));
                                list.remove(new Integer(3));
                                list.remove(new Integer(4));
                                list.remove(new Integer(5));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        list.remove(new Integer(6));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Removes every distance below 7 between two own tokens, where the first of the pair is
        // not safe, from both lists. Example: tokens at 12 and 15 moves remove 3.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                try {
                    if (i != j) {
                        if (!tokenList.get(i).isSafe()) {
                            int moves_0 = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(i).getMoves()));
                            int moves_1 = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), tokenList.get(j).getMoves()));
                            int gap = Math.abs(moves_0 - moves_1);

                            if (gap < 7) {
                                list.remove(new Integer(gap));
                                listAll.remove(new Integer(gap));

                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // If the rules removed every value, the roll falls back to 1 to 6 minus those distances.
        if (list.size() == 0) {
            for (int i = 0; i < listAll.size(); i++) {
                list.add(listAll.get(i));
            }
        }


        Collections.shuffle(list);
        // A six extends the streak and resets the non-six count; any other value adds to that
        // count.
        if (list.get(0) == 6) {
            diceData.add(true);
            allDice.clear();
        } else {
            allDice.add(true);
        }

        if (last_20_dice.size() == 20) {

            last_20_dice.remove(0);

        }
        last_20_dice.add(list.get(0));


        try {
            randomNumber = list.get(0);
            return SimpleCrypto.encrypt(hotKey(), randomNumber + "");
        } catch (Exception e) {
            e.printStackTrace();
            randomNumber = 0;
        }

        return randomNumber + "";
    }

    /**
     * Decides from the history, newest first, whether a six may come now. With no six in the
     * history it returns true, and errors also return true. After a double six, one is allowed
     * only after more than four later rolls. After a single six, one is allowed after more than
     * two later rolls; when the latest roll was itself a six, only once the history holds 20.
     * Example: newest first 1, 3, 2, 6, 4 finds the six at index 3 with no six before it, so it
     * returns true.
     */
    private boolean check_20_dice() {
        try {
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = last_20_dice.size() - 1; i > -1; i--) {
                list.add(last_20_dice.get(i));
            }

            int number = list.indexOf(6);
            if (number != -1) {
                if (number + 1 < list.size() && list.get(number + 1).equals(6)) {

                    if (number == 0) {
                        return false;
                    } else if (number > 4) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    if (number == 0) {
                        if (last_20_dice.size() < 20) {
                            return false;
                        }
                        return true;
                    } else if (number > 2) {
                        return true;
                    } else {
                        return false;
                    }

                }


            }
        } catch (Exception e) {
        }

        return true;
    }


    /**
     * Runs on the main thread after the own-roll delay. It highlights the signed-in user's tokens
     * for the roll and shows the face on our dice. A value outside 1 to 6, including 0 after a
     * decrypt failure, leaves the image unchanged.
     */
    Handler handler;
    Handler.Callback callback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            try {
                tokenEligibility(Integer.parseInt(SimpleCrypto.decrypt(hotKey() , userDice)), FirebaseAuth.getInstance().getUid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            int number = 0;

            try {
                number = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), userDice));
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (number) {
                case 1:
                    dice_picture.setImageResource(R.drawable.dice_1);
                    break;
                case 2:
                    dice_picture.setImageResource(R.drawable.dice_2);
                    break;
                case 3:
                    dice_picture.setImageResource(R.drawable.dice_3);
                    break;
                case 4:
                    dice_picture.setImageResource(R.drawable.dice_4);
                    break;
                case 5:
                    dice_picture.setImageResource(R.drawable.dice_5);
                    break;
                case 6:
                    dice_picture.setImageResource(R.drawable.dice_6);
                    break;
            }

            return true;
        }
    };


    /**
     * Does the same for the opponent's roll: it highlights player three's tokens without making
     * them tappable and shows the face on their dice.
     */
    Handler handlerTwo;
    Handler.Callback userTwoCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            try {
                tokenEligibility(Integer.parseInt(SimpleCrypto.decrypt(hotKey(), userDice)), GameData.getLudoData(GameView.this).getPlayerThree());
            } catch (Exception e) {
                e.printStackTrace();
            }
            int number = 0;
            try {
                number = Integer.parseInt(SimpleCrypto.decrypt(hotKey(), userDice));
            } catch (Exception e) {
                e.printStackTrace();
            }


            switch (number) {
                case 1:
                    playerThreeDice.setImageResource(R.drawable.dice_1);

                    break;
                case 2:
                    playerThreeDice.setImageResource(R.drawable.dice_2);

                    break;
                case 3:
                    playerThreeDice.setImageResource(R.drawable.dice_3);

                    break;
                case 4:
                    playerThreeDice.setImageResource(R.drawable.dice_4);

                    break;
                case 5:
                    playerThreeDice.setImageResource(R.drawable.dice_5);

                    break;
                case 6:

                    playerThreeDice.setImageResource(R.drawable.dice_6);

                    break;
            }

            return true;
        }
    };

    /**
     * Timer tasks run off the main thread, so they only post an empty message to the matching
     * handler.
     */
    class Roll extends TimerTask {
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    class RollTwo extends TimerTask {
        public void run() {
            handlerTwo.sendEmptyMessage(0);
        }
    }

    /**
     * Animates a progress bar from 100 to 10000 over 10 seconds with deceleration. This version
     * only draws; no timeout action follows it.
     */
    private void startCountDownTimer(ProgressBar p) {

        p.setMax(10000);
        p.setProgress(100);
        animation = ObjectAnimator.ofInt(p, "progress", p.getProgress(), 10000);
        animation.setDuration(10000);
        animation.setAutoCancel(true);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

    }

    ArrayList<Boolean> playerTwoLife;

    /**
     * Draws the same bar and adds our own 10-second timeout. On expiry with allowances left, one
     * is spent: after a roll a random token is moved and the missed count is shown, for example
     * 1/3 after the first; before a roll one is rolled. With none left, the dice is disabled and
     * force is written to our realtime node, which the opponent's listener treats as an exit.
     */
    private void startCountDownTimerOwn(ProgressBar p) {
        p.setMax(10000);
        p.setProgress(100);
        animation = ObjectAnimator.ofInt(p, "progress", p.getProgress(), 10000);
        animation.setDuration(10000);
        animation.setAutoCancel(true);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                if (life.size() > 0) {
                    if (diceRolling) {
                        life.remove(0);
                        autoToken(userDice);
                        turnMissed.setVisibility(View.VISIBLE);
                        turnMissed.setText("You have missed " + (3 - life.size()) + "/3 turn");
                    } else {
                        life.remove(0);
                        autoDice();
                    }
                } else {
                    turnMissed.setVisibility(View.VISIBLE);
                    turnMissed.setText("You have missed " + (3 - life.size()) + "/3 turn");

                    dice_picture.setEnabled(false);

                    try {

                        FirebaseDatabase.getInstance().getReference("ludo").child(GameData.getLudoData(GameView.this).getGameId()).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue("force");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }.start();
    }

    /**
     * Ends our countdown and bar and pushes both deadlines 20 seconds ahead: the realtime one
     * through timeUpdate and the time field of the shared turn document.
     */
    private void stopCountDownTimer() {

        if (animation != null) {
            animation.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timeUpdate();
        try {
            FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId()).collection("currentUid").document("data")
                    .update("time", System.currentTimeMillis() + 20 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every 30 ms the next of six frames is shown over 700 ms. The image grows by elapsed/8 px
     * over a 30 dp base, then shrinks by remaining/3.2 px in the last 200 ms. Example at density
     * 3: a 90 px base, 140 px at 400 ms and 121 px at 600 ms. The handler sets the result image at
     * 750 ms.
     */
    private void diceRoll(ImageView imageView) {
        final int[] imageArray = {R.drawable.dice_load_2,
                R.drawable.dice_load_1, R.drawable.dice_load_4,
                R.drawable.dice_load_5, R.drawable.dice_load_3,
                R.drawable.dice_load_6};
        long start = System.currentTimeMillis();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            int i = 0;

            @Override
            public void run() {

                imageView.setImageResource(imageArray[i]);
                i++;
                if (i > imageArray.length - 1) {
                    i = 0;
                }
                if ((System.currentTimeMillis() - start) < (700)) {
                    long time = (700) - (System.currentTimeMillis() - start);
                    long during = (System.currentTimeMillis() - start);
                    int width;
                    int height;
                    if (time > 200) {
                        width = (int) (30 * density) + (int) (during / 8);
                        height = (int) (30 * density) + (int) (during / 8);
                    } else {
                        width = (int) (30 * density) + (int) (time / (3.2));
                        height = (int) (30 * density) + (int) (time / (3.2));
                    }


                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    imageView.setLayoutParams(params);
                    handler.postDelayed(this, 30);
                }
            }
        }, 50);
    }

    /**
     * Starts the opponent's dice animation and schedules RollTwo for 750 ms, just after the 700 ms
     * animation, to show the value and highlight their tokens.
     */
    private void playerTwoDiceRolling() {
        playerThreeDice.setImageResource(R.drawable.dice_home);
        if (soundSetting) {
            dice_sound.play(sound_id, 1, 1, 0, 0, 1);
        }

        timerTwo.schedule(new RollTwo(), 750);
        diceRoll(playerThreeDice);
    }


    /**
     * Starts our dice animation the same way. It first stops the countdown that the turn listener
     * started for this same snapshot and pushes both deadlines.
     */
    private void ownDiceRolling() {
        stopCountDownTimer();
        dice_picture.setImageResource(R.drawable.dice_home);
        if (soundSetting) {
            dice_sound.play(sound_id, 1, 1, 0, 0, 1);
        }

        timer.schedule(new Roll(), 750);
        diceRoll(dice_picture);
    }

    /**
     * Each sound gets its own SoundPool. Loading is asynchronous, so a play call made before
     * loading finishes produces no sound.
     */
    private void InitKillSound() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

        kill_sound = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
        kill_sound_id = kill_sound.load(this, R.raw.kill_alter, 1);
    }

    private void InitSound() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

        dice_sound = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
        sound_id = dice_sound.load(this, R.raw.dice_roll, 1);
    }

    private void InitMoveSound() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();


        move_sound = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
        move_sound_id = move_sound.load(this, R.raw.token_move, 1);
    }

    /**
     * Gives a 100 ms buzz at the start of our turn. API 26 and above take a VibrationEffect; older
     * versions use the plain duration call.
     */
    private void vibrator() {
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    /**
     * Only the dice pool is paused and resumed; the move and kill pools are left running.
     */
    @Override
    public void onPause() {
        super.onPause();
        dice_sound.autoPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        dice_sound.autoResume();
    }

    /**
     * Removes every listener, stops the timers and frees the audio. Unless the game is over or the
     * activity is only being recreated for a configuration change, it writes destroy to our
     * realtime node, which the opponent's listener treats as an exit. It then sets left_status to
     * force_exit in the result document.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        connectedRef.removeEventListener(mListener);
        allListenerRemove();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (killer != null) {
            killer.cancel();
        }
        if (killerTwo != null) {
            killerTwo.cancel();
        }
        // Timer.cancel is final, so these timers cannot schedule anything afterwards.
        timer.cancel();
        timerTwo.cancel();
        if (mp != null) {
            mp.release();
        }
        move_sound.release();
        dice_sound.release();
        kill_sound.release();
        if (!isGameOver && !isChangingConfigurations()) {
            try {
                FirebaseDatabase.getInstance().getReference("ludo").child(GameData.getLudoData(GameView.this).getGameId()).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue("destroy");
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateForceLeftGame("force_exit");
        }

    }

    /**
     * Back asks for confirmation instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        showExitPopup();
    }

    /**
     * Records who left and how in the result document. A Firestore update fails if that document
     * does not exist yet.
     */
    private void updateForceLeftGame(String status) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("left_status", status);
        map.put("left_status_uid", FirebaseAuth.getInstance().getUid());
        try {
            FirebaseFirestore.getInstance().collection("ludo").document(GameData.getLudoData(GameView.this).getGameId())
                    .collection("result")
                    .document("data").update(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A confirmed exit removes the listeners, writes exit to our realtime node and drops the
     * connection listener once that write succeeds. It then records popup_left and finishes.
     * Finishing runs onDestroy, where isGameOver is still false, so destroy and force_exit are
     * written as well.
     */
    private void showExitPopup() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(GameView.this);

        View v = getLayoutInflater().inflate(R.layout.ludo_exit_popup, null);

        builder.setCancelable(false);
        builder.setView(v);

        AlertDialog dialog = builder.create();
        CardView yes, no;
        yes = v.findViewById(R.id.yes);
        no = v.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allListenerRemove();
                try {
                    FirebaseDatabase.getInstance().getReference("ludo").child(GameData.getLudoData(GameView.this).getGameId()).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue("exit").addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            connectedRef.removeEventListener(mListener);
                        }
                    });
                    updateForceLeftGame("popup_left");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isFinishing()) {
                    dialog.dismiss();
                }

                finish();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Each registration is null-checked, since some may never have been created; every token
     * listener is removed, and then the realtime opponent-status listener.
     */
    private void allListenerRemove() {
        if (registration != null) {
            registration.remove();
        }
        if (playerChangeListener != null) {
            playerChangeListener.remove();
        }
        if (ownDiceListener != null) {
            ownDiceListener.remove();
        }
        if (opponentDiceListener != null) {
            opponentDiceListener.remove();
        }
        if (killerData != null) {
            killerData.remove();
        }
        if (emojiListener != null) {
            emojiListener.remove();
        }
        for (ListenerRegistration tokenListener : tokenListeners) {
            tokenListener.remove();
        }

        allUserValueEventListenerCancel();
    }

    /**
     * Builds the 32-character key for token document ids: the first 32 characters of the game id,
     * or the id padded with the start of uid. Example: a 20-character id takes the first 12
     * characters of uid. Because the owner's uid is part of the key, a token's id depends on its
     * owner.
     */
    private String sweetKey(String ludoId, String uid) {
        if (ludoId.length() >= 32) {
            return ludoId.substring(0, 32);
        } else {
            return (ludoId + uid.substring(0, 32 - ludoId.length()));
        }
    }


    /**
     * Uses the same length rule, padded from the cold key instead. Every move, place and dice
     * value is encrypted with this key, so players in a game read each other's values only while
     * they share the cold key.
     */
    private String hotKey() {
        String ludoId = GameData.getLudoData(GameView.this).getGameId(), hashKey = coldKey();

        if (ludoId.length() >= 32) {
            return ludoId.substring(0, 32);
        } else {
            return (ludoId + hashKey.substring(0, 32 - ludoId.length()));
        }
    }

    /**
     * Returns the hash key from the current app settings. It decrypts the built-in constants and
     * pads the hot key.
     */
    private String coldKey() {
        return Common.currentSetting(GameView.this).getHashKey();
    }

    /**
     * Spends one life on the user's account and adds one to the app-wide lifeSpend counter. Both
     * are atomic server-side increments, so concurrent writers do not lose counts.
     */
    private void buyGame() {
        HashMap<String, Object> map_ = new HashMap<>();
        map_.put("life", FieldValue.increment(-1));
        FirebaseFirestore.getInstance().collection("account").document(FirebaseAuth.getInstance().getUid()).update(map_);

        HashMap<String, Object> map = new HashMap<>();
        map.put("lifeSpend", FieldValue.increment(1));

        FirebaseFirestore.getInstance().collection("app_info").document("total_info").update(map);
    }


    /**
     * Binds every view field. It must run before any of them is touched, which is why onCreate
     * calls it first.
     */
    public void allView_set() {
        topPlayerInfo = findViewById(R.id.top_player_info);
        playerTwoImage = findViewById(R.id.player_two_image);
        playerTwoProgress = findViewById(R.id.player_two_progress);
        playerTwoDice = findViewById(R.id.player_two_dice);
        playerTwoImage = findViewById(R.id.player_two_image);
        playerTwoProgress = findViewById(R.id.player_two_progress);
        playerTwoDice = findViewById(R.id.player_two_dice);
        playerThreeProgress = findViewById(R.id.player_three_progress);
        playerThreeDice = findViewById(R.id.player_three_dice);
        playerThreeImage = findViewById(R.id.player_three_image);

        // player one
        playerOneImage = findViewById(R.id.player_one_image);
        playerOneProgress = findViewById(R.id.player_one_progress);
        playerOneDice = findViewById(R.id.player_one_dice);

        // player four
        playerFourProgress = findViewById(R.id.player_four_progress);
        playerFourDice = findViewById(R.id.player_four_dice);
        playerFourImage = findViewById(R.id.player_four_image);


        playerTwoRoom1 = findViewById(R.id.player_two_room1);
        playerTwoRoom2 = findViewById(R.id.player_two_room2);
        playerTwoRoom3 = findViewById(R.id.player_two_room3);
        playerTwoRoom4 = findViewById(R.id.player_two_room4);
        playerThreeRoom1 = findViewById(R.id.player_three_room1);
        playerThreeRoom2 = findViewById(R.id.player_three_room2);
        playerThreeRoom3 = findViewById(R.id.player_three_room3);
        playerThreeRoom4 = findViewById(R.id.player_three_room4);
        playerOneRoom1 = findViewById(R.id.player_one_room1);
        playerOneRoom2 = findViewById(R.id.player_one_room2);
        playerOneRoom3 = findViewById(R.id.player_one_room3);
        playerOneRoom4 = findViewById(R.id.player_one_room4);
        playerFourRoom1 = findViewById(R.id.player_four_room1);
        playerFourRoom2 = findViewById(R.id.player_four_room2);
        playerFourRoom3 = findViewById(R.id.player_four_room3);
        playerFourRoom4 = findViewById(R.id.player_four_room4);
        gameMainZone = findViewById(R.id.game_main_zone);

        red1 = findViewById(R.id.red_1);
        redWave1 = findViewById(R.id.red_wave_1);
        redToken1 = findViewById(R.id.red_token_1);
        red2 = findViewById(R.id.red_2);
        redWave2 = findViewById(R.id.red_wave_2);
        redToken2 = findViewById(R.id.red_token_2);
        red3 = findViewById(R.id.red_3);
        redWave3 = findViewById(R.id.red_wave_3);
        redToken3 = findViewById(R.id.red_token_3);
        red4 = findViewById(R.id.red_4);
        redToken4 = findViewById(R.id.red_token_4);
        redWave4 = findViewById(R.id.red_wave_4);
        yellow1 = findViewById(R.id.yellow_1);
        yellowWave1 = findViewById(R.id.yellow_wave_1);
        yellowToken1 = findViewById(R.id.yellow_token_1);

        yellow2 = findViewById(R.id.yellow_2);
        yellowWave2 = findViewById(R.id.yellow_wave_2);
        yellowToken2 = findViewById(R.id.yellow_token_2);
        yellow3 = findViewById(R.id.yellow_3);
        yellowWave3 = findViewById(R.id.yellow_wave_3);
        yellowToken3 = findViewById(R.id.yellow_token_3);
        yellow4 = findViewById(R.id.yellow_4);
        yellowWave4 = findViewById(R.id.yellow_wave_4);
        yellowToken4 = findViewById(R.id.yellow_token_4);
        green1 = findViewById(R.id.green_1);
        greenWave1 = findViewById(R.id.green_wave_1);
        greenToken1 = findViewById(R.id.green_token_1);

        green2 = findViewById(R.id.green_2);
        greenWave2 = findViewById(R.id.green_wave_2);
        greenToken2 = findViewById(R.id.green_token_2);
        green3 = findViewById(R.id.green_3);
        greenWave3 = findViewById(R.id.green_wave_3);
        greenToken3 = findViewById(R.id.green_token_3);
        green4 = findViewById(R.id.green_4);
        greenWave4 = findViewById(R.id.green_wave_4);
        greenToken4 = findViewById(R.id.green_token_4);
        blue1 = findViewById(R.id.blue_1);
        blueWave1 = findViewById(R.id.blue_wave_1);
        blueToken1 = findViewById(R.id.blue_token_1);

        blue2 = findViewById(R.id.blue_2);
        blueWave2 = findViewById(R.id.blue_wave_2);
        blueToken2 = findViewById(R.id.blue_token_2);
        blue3 = findViewById(R.id.blue_3);
        blueWave3 = findViewById(R.id.blue_wave_3);
        blueToken3 = findViewById(R.id.blue_token_3);
        blue4 = findViewById(R.id.blue_4);
        blueWave4 = findViewById(R.id.blue_wave_4);
        blueToken4 = findViewById(R.id.blue_token_4);


        mainView = findViewById(R.id.main_view);
        middleImage = findViewById(R.id.middle_image);
        volume = findViewById(R.id.sound_setting);
        vibrate = findViewById(R.id.vibrator);
        volume_img = findViewById(R.id.sound_img);
        vibrator_img = findViewById(R.id.vibrator_img);

        turnMissed = findViewById(R.id.turn_missed);

        showEmoji = findViewById(R.id.shop_emoji);
        emoji = findViewById(R.id.emoji);
        emojiLayout = findViewById(R.id.show_emoji_layout);

    }

    /**
     * Loads the banner and reports each ad event under banner_ludo through AdInfo.countAd.
     */
    public void loadBannerAd() {
        AdView mAdView = findViewById(R.id.adView_ludo);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                AdInfo.countAd("banner_ludo", "click");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                AdInfo.countAd("banner_ludo", "closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                AdInfo.countAd("banner_ludo", "failedLoad");
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                AdInfo.countAd("banner_ludo", "impression");
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                AdInfo.countAd("banner_ludo", "loaded");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                AdInfo.countAd("banner_ludo", "opened");
            }
        });
    }
}
