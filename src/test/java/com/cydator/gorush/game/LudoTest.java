/*
 * Runs the two-player Ludo screens against the Firestore and realtime database instances, with
 * GameServer creating accounts and the tests writing the server's side of each game by hand. setUp
 * loads the settings document into Common, because the board encrypts dice values under a key
 * built from the game id and the settings' hashKey. Search tests go through startSearch, which
 * stores the Ludo game entry in Common first; board and result tests instead save a LudoModel with
 * GameData.saveLudoInfo and write the documents a running game would have. Every activity here is
 * started through start, which waits and marks its window visible before the test acts.
 */
package com.cydator.gorush.game;

import static com.cydator.gorush.Host.fields;
import static com.cydator.gorush.Host.resultRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.cydator.gorush.Host;
import com.cydator.gorush.R;
import com.cydator.gorush.api.ApiUrl;
import com.cydator.gorush.api.SimpleCrypto;
import com.cydator.gorush.common.Common;
import com.cydator.gorush.game.model.LudoModel;
import com.cydator.gorush.model.GameModel;
import com.cydator.gorush.model.SettingModel;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

/** Ludo: match-making (TwoPlayerSearch), the board (GameView) and the result (GameResult). */
@RunWith(RobolectricTestRunner.class)
public class LudoTest {

    /**
     * One Firestore instance shared by the tests and the app, so documents written here are the
     * ones the screens read.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.boot();
        // frames come as the clock advances (Host.idle), not by advancing it while animations run
        ShadowChoreographer.setPaused(true);
        // the settings as the start (SplashScreen) saves them: their hashKey keys the game's values
        String settingsId = SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("SHA", app).substring(0, 32), "data");
        // The read completes only as the clock advances, so its result is taken after
        // Host.idle(50).
        Task<DocumentSnapshot> settings = db.collection("settings").document(settingsId).get();
        Host.idle(50);
        // Without saved settings there is no hashKey, and the hotKey derivations below would fail.
        Common.saveSetting(app, settings.getResult().toObject(SettingModel.class));
    }

    @Test
    public void searchMakesARoomAndASecondPlayerTakesItsOtherSeat() throws Exception {
        String first = GameServer.addAccount(app, "01711000001", "secret11", "Rana");
        Activity search = openSearch();
        // GameData.getLudoId gives the room id the search stored; exactly one search room exists
        // after the first search.
        String id = GameData.getLudoId(app);
        assertEquals(Arrays.asList(id), db.listDocumentIds("ludoSearch"));
        Map<String, Object> room = db.readDocument("ludoSearch/" + id);
        // A new room starts with one player joined, the searcher in first, an empty second seat,
        // status "blank" and the two-player type.
        assertEquals(Arrays.asList(1L, first, "", "blank", "two"),
                Arrays.asList(room.get("join"), room.get("first"), room.get("second"), room.get("status"), room.get("player")));
        // joinResult counts confirmations and is zero until a second player arrives.
        assertEquals(0L, db.readDocument("ludoSearch/" + id + "/check/joinResult").get("join"));
        assertEquals("blank", db.readDocument("ludo/" + id).get("status"));
        // ludoGamePlay rows are keyed by game id plus the first four characters of the player's
        // uid, so one game holds a row per player.
        Map<String, Object> play = db.readDocument("ludoGamePlay/" + id + first.substring(0, 4));
        assertEquals(Arrays.asList(id, first, "Rana", "0", 0L),
                Arrays.asList(play.get("gameId"), play.get("uid"), play.get("name"), play.get("amount"), play.get("position")));
        assertTrue(Host.texts(search).containsAll(Arrays.asList("Rana", "Searching for opponent...")));

        // another phone: a second player searching the same table takes the second seat
        String second = GameServer.addAccount(app, "01711000002", "secret22", "Mita");
        Activity other = openSearch();
        // The second search joins the existing room instead of creating one: still one room, and
        // join is now 2.
        assertEquals(Arrays.asList(id), db.listDocumentIds("ludoSearch"));
        room = db.readDocument("ludoSearch/" + id);
        assertEquals(Arrays.asList(2L, first, second), Arrays.asList(room.get("join"), room.get("first"), room.get("second")));
        assertEquals("Mita", db.readDocument("ludoGamePlay/" + id + second.substring(0, 4)).get("name"));

        // back leaves the search and tells the opponent
        other.onBackPressed();
        Host.idle(100);
        assertTrue(other.isFinishing());
        // The leave is written to the realtime database under the game id and the leaver's uid.
        assertEquals("left", realtime("ludo/" + id + "/" + second));
    }

    @Test
    public void theGameStartsAfterTheCountdownWithThePlayerNotMarkedLeft() throws Exception {
        String op = GameServer.addAccount(app, "01711000002", "secret22", "Mita");
        String me = GameServer.addAccount(app, "01711000001", "secret11", "Rana");
        ActivityController<TwoPlayerSearch> search = startSearch();
        String id = GameData.getLudoId(app);
        // the opponent has joined and the server starts the game
        db.writeDocument("ludo/" + id + "/" + op + "/data", fields("name", "Mita", "image", "default"));
        // These writes stand for the server: the opponent's profile, both seats and a play status.
        Host.set("ludo/" + id, "first", me, "second", op);
        db.writeDocument("ludo/" + id + "/gameStatus/data", fields("status", "play"));
        // 5500 ms covers the countdown before GameView opens.
        Host.idle(5500);
        assertEquals(GameView.class.getName(), Host.nextActivity().getComponent().getClassName());
        assertTrue(search.get().isFinishing());
        // Destroying the search after the game started must leave no leave mark for this player.
        search.pause().stop().destroy();
        assertNull(realtime("ludo/" + id + "/" + me));
    }

    @Test
    public void aSearchWhoseOpponentNeverConfirmsStartsAgain() throws Exception {
        GameServer.addAccount(app, "01711000001", "secret11", "Rana");
        // the ad fails to show: the search goes on all the same
        FullScreenAd.failToShow = true;
        ActivityController<TwoPlayerSearch> run = startSearch();
        TwoPlayerSearch search = run.get();
        String id = GameData.getLudoId(app);
        assertEquals(Arrays.asList(id), db.listDocumentIds("ludoSearch"));
        // The failed ad leaves no dialog up over the search.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a second player takes the other seat, but only one of the two confirms
        Host.set("ludoSearch/" + id, "join", 2L);
        // join is 2 but only one confirmation arrived, so the search waits rather than starting.
        db.writeDocument("ludoSearch/" + id + "/check/joinResult", fields("join", 1L));
        Host.idle(100);
        assertTrue(Host.texts(search).contains("Prepare for battle, Please wait.."));
        // 20 seconds on the room is still blank: the search starts again, in a new room
        Host.idle(21000);
        assertTrue(Host.texts(search).contains("Searching for opponent..."));
        // The old room stays and a second one is created, so two rooms exist.
        assertEquals(2, db.listDocumentIds("ludoSearch").size());

        // left and gone, the search stops turning the opponent's avatar
        search.onBackPressed();
        run.pause().stop().destroy();
        // The same drawable instance after a further second shows the avatar stopped turning along
        // with the activity.
        ImageView avatar = search.findViewById(R.id.second_user_image);
        Drawable shown = avatar.getDrawable();
        Host.idle(1000);
        assertSame(shown, avatar.getDrawable());
    }

    @Test
    public void onOnesTurnTheDiceRollsAndHandsTheTurnOn() throws Exception {
        String op = GameServer.addAccount(app, "01711000002", "secret22", "Mita");
        String me = GameServer.addAccount(app, "01711000001", "secret11", "Rana");
        // A fresh auto id for a game set up by hand, without a search.
        String id = db.collection("ludo").document().getId();
        String game = "ludo/" + id + "/currentUid/data";
        // The saved game info is what tells GameView which game and players to load.
        GameData.saveLudoInfo(app, new LudoModel(id, "two", me, "uid", op, "uid"));
        // what the join and the server leave for a game: players, counters and whose turn it is
        db.writeDocument("ludo/" + id + "/" + me + "/data", fields("name", "Rana", "image", "default"));
        db.writeDocument("ludo/" + id + "/" + op + "/data", fields("name", "Mita", "image", "default"));
        // gamePlay counts this player's rolls and starts at 0.
        db.writeDocument("ludo/" + id + "/currentUid/" + me, fields("gamePlay", 0L));
        // The currentUid document names whose turn it is; it starts with this player.
        db.writeDocument(game, fields("uid", me, "random", "007"));
        ActivityController<GameView> run = start(GameView.class);
        GameView board = run.get();
        Host.idle(300);
        ImageView dice = board.findViewById(R.id.player_one_dice);
        // The dice must be both shown and enabled for this player to roll.
        assertTrue(dice.isShown() && dice.isEnabled());

        // A 32-character key: the game id, then as many leading characters of hashKey as fill it,
        // so a 20-character auto id takes 12 of them; substring throws if hashKey is too short.
        String hotKey = id + Common.currentSetting(app).getHashKey().substring(0, 32 - id.length());
        for (int roll = 1; roll <= 2; roll++) {
            dice.performClick();
            // The dice stays disabled from the click until the roll has been handled.
            assertFalse(dice.isEnabled());
            // Waits up to 100 rounds, each 50 ms of Host.idle plus 20 ms of real sleep, for the
            // turn to reach the opponent, so the wait passes in real time as well as clock time.
            for (int i = 0; i < 100 && !op.equals(db.readDocument(game).get("uid")); i++) {
                Host.idle(50);
                Thread.sleep(20);
            }
            // no token can move (their values are hidden), so the rolled number hands the turn on
            assertEquals(op, db.readDocument(game).get("uid"));
            // The opponent's dice, on the player three seat, shows and this player's hides.
            assertTrue(board.findViewById(R.id.player_three_dice).isShown() && !dice.isShown());
            // currentDice holds the roll encrypted under hotKey, so only decrypting it gives the
            // number.
            int number = Integer.parseInt(SimpleCrypto.decrypt(hotKey, (String) db.readDocument(game).get("currentDice")));
            assertTrue(number >= 1 && number <= 6);
            // The dice image must be the drawable named after the rolled number, such as dice_4
            // for a 4.
            assertEquals(drawable("dice_" + number), shadowOf(dice.getDrawable()).getCreatedFromResId());
            // gamePlay counts rolls: 1 after the first, 2 after the second.
            assertEquals((long) roll, db.readDocument("ludo/" + id + "/currentUid/" + me).get("gamePlay"));
            assertTrue(dice.isEnabled());
            // Hands the turn back, as the server would, for the next round.
            db.writeDocument(game, fields("uid", me, "random", "007"));
            Host.idle(100);
        }
        // the second roll charges a life
        assertEquals(2L, db.readDocument("account/" + me).get("life"));
        // The charge is also counted once in the app-wide total.
        assertEquals(1L, db.readDocument("app_info/total_info").get("lifeSpend"));

        ImageView sound = board.findViewById(R.id.sound_img);
        ImageView vibration = board.findViewById(R.id.vibrator_img);
        // Each toggle swaps its icon; a second tap on sound switches back to the volume icon.
        board.findViewById(R.id.sound_setting).performClick();
        board.findViewById(R.id.vibrator).performClick();
        assertEquals(R.drawable.mute, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.vibrate_off, shadowOf(vibration.getDrawable()).getCreatedFromResId());
        board.findViewById(R.id.sound_setting).performClick();
        assertEquals(R.drawable.volume, shadowOf(sound.getDrawable()).getCreatedFromResId());

        board.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing() && Host.texts(board).contains("Exit game?"));
        // Answering no closes the dialog and keeps the board open.
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(board.isFinishing());

        // the server ends the game, then marks the result done: the result screen opens
        db.writeDocument("ludo/" + id + "/result/data", fields("status", "gameOver"));
        Host.idle(100);
        // gameOver alone shows a progress dialog while the final result is awaited.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        db.writeDocument("ludo/" + id + "/result/data", fields("status", "gameOver", "finalStatus", "done"));
        Host.idle(100);
        assertEquals(GameResult.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        assertTrue(board.isFinishing());
        // the finished board, once gone, marks no exit and shows no more of the opponent's emojis
        run.pause().stop().destroy();
        assertNotEquals("destroy", realtime("ludo/" + id + "/" + me));
        assertNull(db.readDocument("ludo/" + id + "/result/data").get("left_status"));
        db.writeDocument("ludo/" + id + "/" + op + "/data/emoji/data", fields("emoji_type", "hi", "random", 1L));
        Host.idle(100);
        assertEquals(View.GONE, board.findViewById(R.id.shop_emoji).getVisibility());
    }

    @Test
    public void resultListsThePlayersByPositionWithOwnRankAndWin() throws Exception {
        String op = GameServer.addAccount(app, "01711000002", "secret22", "Mita");
        String me = GameServer.addAccount(app, "01711000001", "secret11", "Rana");
        String id = db.collection("ludo").document().getId();
        GameData.saveLudoInfo(app, new LudoModel(id, "two", me, "uid", op, "uid"));
        // Rows for this game: the opponent at position 2 with 0, this player at position 1 with
        // 18.
        db.writeDocument("ludoGamePlay/" + id + op.substring(0, 4), resultRow(id, op, "Mita", 2L, "0"));
        db.writeDocument("ludoGamePlay/" + id + me.substring(0, 4), resultRow(id, me, "Rana", 1L, "18"));
        // A row of another game for the same player must not be listed.
        db.writeDocument("ludoGamePlay/other" + me.substring(0, 4), resultRow("other", me, "Rana", 2L, "0"));
        Activity result = open(GameResult.class);
        Host.idle(500);
        List<String> texts = Host.texts(result);
        // The header gives this player's rank and win from their own row, then the rows follow in
        // position order, each as rank, name and amount.
        assertEquals(Arrays.asList("Ludo Result", "1", "Congratulations", "You Won 18 Gems", "1", "Rana", "18", "2", "Mita", "0", "Home"), texts);
        result.findViewById(R.id.go_home).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void checkNumberRules() throws Exception {
        String me = GameServer.addAccount(app, "01711000001", "secret11", "Rana");
        String id = db.collection("ludo").document().getId();
        GameData.saveLudoInfo(app, new LudoModel(id, "two", me, "uid", "opponent", "uid"));
        GameView board = open(GameView.class);
        String hotKey = id + Common.currentSetting(app).getHashKey().substring(0, 32 - id.length());

        // the roll comes back encrypted under the game's key and is remembered
        String dice = board.checkNumber();
        // last_20_dice must hold exactly this one roll, as a plain number.
        assertEquals(board.last_20_dice, Arrays.asList(Integer.parseInt(SimpleCrypto.decrypt(hotKey, dice))));
        // no six on the first roll of a game
        for (int i = 0; i < 50; i++) {
            // Clearing the history makes every roll in this loop the game's first.
            board.last_20_dice.clear();
            // Repeating 50 times gives a six that slipped through a chance to appear.
            board.checkNumber();
            assertNotEquals(6, (int) board.last_20_dice.get(0));
        }
        // after two sixes the next roll is no six, and the sixes start again from none
        for (int i = 0; i < 50; i++) {
            // Two sixes in a row stand as two entries in diceData.
            board.diceData.add(true);
            board.diceData.add(true);
            board.checkNumber();
            assertNotEquals(6, (int) last(board.last_20_dice));
            // After the forced non-six, diceData is empty again.
            assertTrue(board.diceData.isEmpty());
        }
        // later rolls may be six: a six counts in diceData and clears allDice, any other number counts in allDice
        boolean six = false;
        // These 200 rolls follow 51 kept ones, 251 in all, so the history must be trimmed to its
        // 20 most recent by the end.
        for (int i = 0; i < 200; i++) {
            // Sizes taken before the roll, so its effect shows as the difference.
            int sixes = board.diceData.size(), others = board.allDice.size();
            board.checkNumber();
            if (last(board.last_20_dice) == 6) {
                six = true;
                assertEquals(sixes + 1, board.diceData.size());
                assertTrue(board.allDice.isEmpty());
            } else {
                assertEquals(others + 1, board.allDice.size());
            }
        }
        // At least one of the 200 rolls must have been a six for the branch above to have been
        // checked.
        assertTrue(six);
        // only the last 20 rolls are kept
        assertEquals(20, board.last_20_dice.size());
    }

    private Activity openSearch() throws Exception {
        return startSearch().get();
    }

    private ActivityController<TwoPlayerSearch> startSearch() throws Exception {
        // as the home screen's Ludo card does
        Task<DocumentSnapshot> ludo = db.collection("game").document("ludo_1624").get();
        Host.idle(50);
        GameData.isLudoGamePlay = false;
        Common.saveGameInfo(app, ludo.getResult().toObject(GameModel.class));
        ActivityController<TwoPlayerSearch> search = start(TwoPlayerSearch.class);
        // 500 ms lets the search create or join its room before callers check Firestore.
        Host.idle(500);
        return search;
    }

    private static <T extends Activity> T open(Class<T> type) throws Exception {
        return start(type).get();
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        Host.idle(50);
        // Reports the window as visible to the app, so views count as shown as they would after a
        // real launch.
        controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return controller;
    }

    private Object realtime(String path) throws Exception {
        // Reads the value once; getValue is null where nothing is stored, which the tests read as
        // no mark.
        Task<DataSnapshot> value = FirebaseDatabase.getInstance().getReference(path).get();
        Host.idle(50);
        return value.getResult().getValue();
    }

    private int drawable(String name) {
        // getIdentifier returns 0 for an unknown name, which would fail the comparison it is used
        // in.
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    private static int last(List<Integer> list) {
        // Last element of the list; throws on an empty list.
        return list.get(list.size() - 1);
    }
}
