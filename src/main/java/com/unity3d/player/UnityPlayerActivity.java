/*
 * Hosts the Unity player in a full-screen activity and runs Firestore-backed matchmaking and match
 * bookkeeping around it. A search looks in the shootSearch collection for an open room on the
 * current table; if it finds none, it hands Unity a fresh document id, and Unity is told which
 * room to open or join via UnitySendMessage. gameStart then watches the room's gameView/data
 * document: "gamePlay" charges a life, marks the match started and starts the countdown, and
 * "done" leaves. The fields gameId, startGame, allJoin and timeLeft are shared by every method, so
 * most calls assume gameStart or searchGameRoom has already set gameId. Lifecycle and input
 * callbacks are forwarded to the Unity player.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Locale;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer mUnityPlayer;
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Id of the current room document in shootSearch; stays empty until a search or rejoin assigns
     * it, and later writes use it as a document path.
     */
    String gameId = "";
    ListenerRegistration stageListener;
    ListenerRegistration gameStartListener;
    CountDownTimer countDownTimer;
    /**
     * startGame becomes true once gameView reports "gamePlay" and changes how startInit,
     * joinRoomFailed and quitPlayer behave; allJoin stops updateJoinedPlayer from writing after
     * allPlayerJoin ran.
     */
    boolean startGame = false,isPrivate = false,allJoin = false;
    /**
     * Seconds left in the match, taken from the search info in onCreate and then overwritten on
     * each countdown tick.
     */
    long timeLeft = 0;

    /**
     * Hook that returns the command line unchanged here; a subclass can override it to alter the
     * arguments before Unity reads the "unity" extra.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature has to be requested before the window gets content, so this runs before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The dim wake lock keeps the screen from going off during play; it is held for the
        // activity's whole life and released in onDestroy.
        mWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        mWakeLock.acquire();

        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        // A player left in Common by quitPlayer or onDestroy is destroyed before the new one is
        // created.
        if (Common.player !=null){
            Common.player.destroy();
        }


        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Resets the stored leave time and join timeout flag, so a fresh activity starts with no
        // pending rejoin window.
        Common.setLastLeaveGameTime(this,0);
        Common.setJoinTimeUp(this,false);

        timeLeft = Common.getSearchInfo(this).getTime();





    }


    ///_______________all system_________________

    public void startInit(String data){

      // "init" only announces the player to the Lobby as "name,uid,old" if a match is already
      // running, else "name,uid,new"; any other value either rejoins or starts a new search.
      if(data.equals("init")){
          String pName = playerName(Common.getSearchInfo(this).getName());
          if (startGame){
              UnityPlayer.UnitySendMessage("Lobby","start_gamne", pName + "," + FirebaseAuth.getInstance().getUid()+",old");


          }else {
              UnityPlayer.UnitySendMessage("Lobby","start_gamne", pName + "," + FirebaseAuth.getInstance().getUid()+",new");

          }

      }else{
          if (startGame){

              if (Common.getLastLeaveGameTime(this) !=0){
                  // Rejoins only when the stored leave time minus the current seconds left is
                  // under 90; e.g. stored 300 and timeLeft 250 gives 50, so the room is rejoined,
                  // while 300 and 200 gives 100, which sets the timeout flag and quits.
                  if (Common.getLastLeaveGameTime(this) - timeLeft < 90){
                      UnityPlayer.UnitySendMessage("Lobby", "android_joinRoom", gameId);


                  }else{
                      Common.setJoinTimeUp(this,true);
                      quitPlayer("quit");
                  }
              }else{
                  // A stored leave time of zero means no earlier leave was recorded, so the room
                  // is rejoined without a time check.
                  UnityPlayer.UnitySendMessage("Lobby", "android_joinRoom", gameId);

              }
          }else{
              searchGameRoom("");
          }

      }
    }


    public void searchGameRoom(String data) {
        try {
            CollectionReference shootSearch = FirebaseFirestore.getInstance().collection("shootSearch");
            Query query;


            // Matches open ("blank") rooms on this table that still have fewer joined players than
            // the configured count, orders by join descending and keeps one, so the fullest room
            // that still has space wins.
            query = shootSearch.whereEqualTo("status", "blank").whereEqualTo("tableId", Common.getSearchInfo(this).getTableId()).whereLessThan("join", Long.valueOf(Common.getSearchInfo(this).getPlayer())).orderBy("join", Query.Direction.DESCENDING).limit(1);

            query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    int count = queryDocumentSnapshots.size();
                    if (count == 0) {

                        // The result can arrive after the activity began finishing; skipping then
                        // avoids messaging Unity and registering a listener for a closing screen.
                        if (!isFinishing()) {
                            // document() only generates a new random id locally and writes
                            // nothing; Unity gets it as "id,playerCount,time" and the room
                            // document is written only if createNewRoom is called with that id.
                            String docId = FirebaseFirestore.getInstance().collection("shootSearch").document().getId();
                            UnityPlayer.UnitySendMessage("Lobby", "android_noRoom", docId +","+ Common.getSearchInfo(UnityPlayerActivity.this).getPlayer() + "," + Common.getSearchInfo(UnityPlayerActivity.this).getTime());
                            gameId = docId;
                            gameStart();

                        }


                    } else {
                        // The room id is read from the document's roomId field, which
                        // createNewRoom sets equal to the document id.
                        String roomId = (String) queryDocumentSnapshots.getDocuments().get(0).get("roomId");

                        UnityPlayer.UnitySendMessage("Lobby", "android_joinRoom", roomId);
                        gameId = roomId;
                        gameStart();


                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Once the match has started a failed join just leaves; before that, error 32758 first marks
     * the current room "left" so the search query no longer matches it, then searches again.
     */
    public void joinRoomFailed(short err){
        if (startGame){
            quitPlayer("quit");
        }else{
            if (err == 32758){

                HashMap<String, Object> info = new HashMap<>();
                info.put("status", "left");
                try {
                    FirebaseFirestore.getInstance().collection("shootSearch").document(gameId).update(info)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {

                                    // The new search waits until the status write succeeds; if the
                                    // update fails no new search is started.
                                    searchGameRoom("");

                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else{
                searchGameRoom("");
            }
        }

    }

    public void createNewRoom(String data) {

        // Writes the room with status "blank" and join 1 so it matches other players' search
        // query; date uses the server clock, and getCurrentUser must be non-null here.
        final String roomId = data;
        HashMap<String, Object> info = new HashMap<>();
        info.put("tableId", Common.getSearchInfo(UnityPlayerActivity.this).getTableId());
        info.put("roomId", roomId);
        info.put("status", "blank");
        info.put("join", 1);
        info.put("date", FieldValue.serverTimestamp());
        info.put("createdBy", FirebaseAuth.getInstance().getCurrentUser().getUid());

        FirebaseFirestore.getInstance().collection("shootSearch").document(roomId).set(info).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                HashMap<String, Object> info = new HashMap<>();
                info.put("status", "create");

                // The stage, gameView and result subdocuments are created only after the room
                // document was stored; gameView/data is the document gameStart listens to.
                FirebaseFirestore.getInstance().collection("shootSearch").document(roomId).collection("stage").document("data").set(info);
                FirebaseFirestore.getInstance().collection("shootSearch").document(roomId).collection("gameView").document("data").set(info);

                HashMap<String, Object> resultInfo = new HashMap<>();
                resultInfo.put("status", "create");
                resultInfo.put("tableId", Common.getSearchInfo(UnityPlayerActivity.this).getTableId());
                FirebaseFirestore.getInstance().collection("shootSearch").document(roomId).collection("result").document("data").set(resultInfo);



            }
        });

    }

    public void leftPlayerLocal(String data) {
        // Records the seconds remaining at the moment of leaving; startInit later compares this
        // with the current timeLeft to decide whether rejoining is still allowed.
        Common.setLastLeaveGameTime(this,timeLeft);
    }

    public void joinPlayer(String data) {

        try {
            HashMap<String, Object> info = new HashMap<>();
            info.put("leftStatus", 0);
            // Per-player documents are keyed by room id plus the first 7 characters of data; data
            // shorter than 7 characters makes substring throw, which the catch swallows, so no
            // write happens.
            FirebaseFirestore.getInstance().collection("shootGamePlay").document(gameId + data.substring(0, 7)).update(info);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void leftPlayer(String data) {

        try {
            HashMap<String, Object> info = new HashMap<>();
            info.put("leftStatus", -1);

            FirebaseFirestore.getInstance().collection("shootGamePlay").document(gameId + data.substring(0, 7)).update(info);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void updateJoinedPlayer(String data) {
        HashMap<String, Object> info = new HashMap<>();
        // data must parse as a decimal int; the parse is outside the try, so a bad value throws to
        // the caller.
        info.put("join", Integer.parseInt(data));

        // After allPlayerJoin has written the final count, later join counts are ignored.
        if (!allJoin) {
            FirebaseFirestore.getInstance().collection("shootSearch").document(gameId).update(info)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });
        }

    }


    public void allPlayerJoin(String data) {
        allJoin = true;
        // Each comma-separated entry becomes p1, p2, and so on in order; e.g. "a,b,c" stores p1=a,
        // p2=b, p3=c.
        String[] array = data.split(",");
        HashMap<String, Object> info = new HashMap<>();
        for (int i = 0; i < array.length; i++) {
            info.put("p" + (i + 1), array[i]);
        }


        info.put("status", "joined");
        // The room's join count is set to the configured player count, so the search query (join
        // less than that count) no longer returns this room.
        info.put("join", Common.getSearchInfo(this).getPlayer());

        try {
            FirebaseFirestore.getInstance().collection("shootSearch").document(gameId).update(info)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            try {

                                HashMap<String, Object> info = new HashMap<>();
                                info.put("status", "join");


                                // The stage document is switched to "join" only after the room
                                // update succeeded.
                                FirebaseFirestore.getInstance().collection("shootSearch").document(gameId).collection("stage").document("data").update(info);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gameStart() {
        // Cancels any earlier timer and gameView listener first, so repeated searches do not stack
        // listeners on old rooms.
        cancelAllSystem();
        Common.setBattleShootId(this,gameId);

        try {


            // Snapshots arrive for the current state and for every later change; events with a
            // missing document or an error leave the state unchanged.
            gameStartListener = FirebaseFirestore.getInstance().collection("shootSearch").document(gameId).collection("gameView").document("data").addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@androidx.annotation.Nullable DocumentSnapshot snapshot, @androidx.annotation.Nullable FirebaseFirestoreException e) {
                    if (snapshot != null && snapshot.exists()) {
                        String status = (String) snapshot.get("status");
                        if (status.equals("gamePlay")) {


                            // Every "gamePlay" snapshot charges a life and starts a new countdown
                            // of the configured time in seconds, converted to milliseconds.
                            buyGame();
                            startGame = true;



                            UnityPlayer.UnitySendMessage("WaitingRoom", "MasterStartTheGame", "");

                            timerSet(Common.getSearchInfo(UnityPlayerActivity.this).getTime()*1000L);

                        }else if (status.equals("done")){
                            quitPlayer("quit");
                        }

                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void killCount(String data) {
        try {

            HashMap<String, Object> info = new HashMap<>();
            info.put("kill", FieldValue.increment(1));
            // Counters use server-side increments, so concurrent updates from several devices add
            // up instead of overwriting; the key is the room id plus the first 7 characters of
            // this user's uid, matching joinPlayer's format.
            FirebaseFirestore.getInstance().collection("shootGamePlay").document(gameId + FirebaseAuth.getInstance().getUid().substring(0, 7)).update(info);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deathCount(String data) {
        try {
            HashMap<String, Object> info = new HashMap<>();
            info.put("death", FieldValue.increment(1));
            FirebaseFirestore.getInstance().collection("shootGamePlay").document(gameId +FirebaseAuth.getInstance().getUid().substring(0,7)).update(info);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void headShotCount(String data) {
        try {
            HashMap<String, Object> info = new HashMap<>();
            info.put("headShot", FieldValue.increment(1));
            FirebaseFirestore.getInstance().collection("shootGamePlay").document(gameId + FirebaseAuth.getInstance().getUid().substring(0, 7)).update(info);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void timeUp(String data){

        try {


            HashMap<String, Object> info = new HashMap<>();
            info.put("status", "check");

            // Setting result/data to "check" is the only effect; what happens next is driven
            // elsewhere through Firestore.
            FirebaseFirestore.getInstance().collection("shootSearch").document(gameId).collection("result").document("data").update(info);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void quitPlayer(String data) {

        // Handing the player to Common before finishing lets the next onCreate destroy it; the
        // result screen opens only if a match actually started.
        Common.player = mUnityPlayer;
        if (startGame) {

            startActivity(new Intent(this, GameResult.class));

        }
        finish();

    }

    public void timerSet(long data) {


        countDownTimer = new CountDownTimer(data, 1000) {
            public void onTick(long millisUntilFinished) {

                // Integer division rounds down, so 59500 ms left becomes 59 seconds.
                timeLeft = millisUntilFinished / 1000;


            }

            public void onFinish() {
                // When the countdown ends, timeLeft is zeroed and the round is marked for result
                // checking.
                timeLeft = 0;

                timeUp("");

            }
        }.start();

    }

    private void buyGame(){
        HashMap<String,Object> info = new HashMap<>();
        // Two independent updates: the user's account loses one life and the global total_info
        // counter gains one; either can succeed without the other.
        info.put("life",FieldValue.increment(-1));
        FirebaseFirestore.getInstance().collection("account").document(FirebaseAuth.getInstance().getUid()).update(info);

        HashMap<String,Object> totalInfo = new HashMap<>();
        totalInfo.put("lifeSpend",FieldValue.increment(1));
        FirebaseFirestore.getInstance().collection("app_info").document("total_info").update(totalInfo);

    }

    public boolean isEnglish(String data){
        FirebaseAuth.getInstance().getUid().substring(0,7);

        Locale locale = Locale.forLanguageTag("en");
        // Splitting on whitespace yields an empty first part for leading spaces, which the isEmpty
        // check skips; an empty or all-space name therefore counts as English.
        String[] nameParts = data.split("\\s+");
        for (String part : nameParts) {
            // every non-empty word must consist of latin letters and digits only
            if (!part.isEmpty() && !part.toLowerCase(locale).matches("[a-z0-9]+")) {
                return false;
            }
        }
        return true;

    }

    public String playerName(String pname){
        String pid = FirebaseAuth.getInstance().getUid().substring(0,7);
        String name;

        if (isEnglish(pname)){

            // Runs of commas and whitespace become one underscore, and the result keeps at most 8
            // characters before the uid suffix; e.g. "Alexander Smith" becomes "Alexande_"
            // followed by the first 7 uid characters.
            name = pname.replaceAll("[,\\s]+","_");
            if (name.length()>8){
                name = name.substring(0,8);
            }

            return name +"_"+pid;
        }else{

            // Names that fail the check are replaced by the first 15 characters of the uid, which
            // also keeps commas out of the comma-separated message sent to Unity.
            return FirebaseAuth.getInstance().getUid().substring(0,15);
        }

    }

    public void cancelAllSystem(){
        // Either resource may not exist yet, so each is checked for null before it is stopped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (gameStartListener !=null){
            gameStartListener.remove();
        }


    }

    @Override
    public void onUnityPlayerUnloaded() {
        // Unloading Unity sends the task to the background instead of finishing the activity.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // To support deep linking, we need to make sure that the client can get access to
        // the last sent intent. The clients access this through a JNI api that allows them
        // to get the intent set on launch. To update that after launch we have to manually
        // replace the intent with the one caught here.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    @Override
    protected void onDestroy() {


        // The player is paused and parked in Common, so the next onCreate can destroy it; the wake
        // lock taken in onCreate is released here.
        mUnityPlayer.pause();
        Common.player = mUnityPlayer;
        cancelAllSystem();
        mWakeLock.release();
        super.onDestroy();


    }

    // When resizable windows are allowed, onStart()/onStop() decide when to pause and resume.
    @Override
    protected void onStop() {
        super.onStop();
        // With resizable windows, pausing follows visibility (stop/start) rather than focus;
        // otherwise onPause and onResume handle it.
        if (!MultiWindowSupport.getAllowResizableWindow(this)) {
            return;
        }
        mUnityPlayer.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!MultiWindowSupport.getAllowResizableWindow(this)) {
            return;
        }
        mUnityPlayer.resume();
    }

    // to pause the game.
    @Override
    protected void onPause() {
        super.onPause();
        MultiWindowSupport.saveMultiWindowMode(this);
        // Without resizable windows, pausing happens here; the multi-window state is saved first
        // so onResume can see whether it changed.
        if (MultiWindowSupport.getAllowResizableWindow(this)) {
            return;
        }
        mUnityPlayer.pause();
    }

    // Resume here unless resizable windows are allowed and multi-window mode was not just entered.
    @Override
    protected void onResume() {
        super.onResume();
        if (!MultiWindowSupport.getAllowResizableWindow(this)
                || MultiWindowSupport.isMultiWindowModeChangedToTrue(this)) {
            mUnityPlayer.resume();
        }
    }

    // low memory warning should pass to Unity. Low memeory may affect app stability.
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    // Trim memory should pass to Unity.
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only the critical running level is forwarded as low memory; other trim levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go straight to Unity; single key presses take normal
        // dispatch and reach onKeyDown and onKeyUp, which inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
}
