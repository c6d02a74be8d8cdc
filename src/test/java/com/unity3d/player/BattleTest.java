/*
 * Tests the battle flow: UnityPlayerActivity talks to the engine through messages recorded in
 * UnityPlayer.messages, and the test plays the engine's part by calling the activity's callbacks.
 * The main test makes a room, lets the seeded server rows start and end a match, checks the life
 * spent, the kill counters and the wake lock, and then checks the ordered result screen. A second
 * test reaches the result screen directly when the ad fails, and a third pins down the rules that
 * build a player's engine name.
 */
package com.unity3d.player;

import static com.cydator.gorush.Host.fields;
import static com.cydator.gorush.Host.resultRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.cydator.gorush.Host;
import com.cydator.gorush.MainActivity;
import com.google.android.gms.ads.FullScreenAd;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import gameserver.GameServer;

/** The battle game: UnityPlayerActivity with the engine's part played here, and its result screen. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {

    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.boot();
        // UnityPlayer.messages is static and outlives a single test, so it is cleared to keep
        // lastMessage about this test only.
        UnityPlayer.messages.clear();
    }

    @Test
    public void aRoomIsMadeTheMatchStartsAndTheResultIsListed() throws Exception {
        // The opponent is created first; the assertions treat the later account, me, as the one
        // playing.
        String other = GameServer.addAccount(app, "01711000002", "secret22", "Mita");
        String me = GameServer.addAccount(app, "01711000001", "secret11", "Rana");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(500);
        home.findViewById(com.cydator.gorush.R.id.fight_play).performClick();
        Host.idle(500);
        ActivityController<? extends Activity> run = Host.follow();
        UnityPlayerActivity battle = (UnityPlayerActivity) run.get();

        // the engine starts, then searches: no room for table_1 yet, so it makes one
        battle.startInit("init");
        // The start message carries the player name built by playerName, the uid and "new".
        assertEquals("Lobby.start_gamne(Rana_" + me.substring(0, 7) + "," + me + ",new)", lastMessage());
        battle.startInit("search");
        Host.idle(100);
        String id = lastMessage().replaceAll("^Lobby\\.android_noRoom\\((\\w+),4,120\\)$", "$1");
        assertEquals(20, id.length());
        // Creating the room writes the search document plus stage, gameView and result
        // subdocuments, all in the create state for table_1.
        battle.createNewRoom(id);
        Host.idle(100);
        Map<String, Object> room = db.readDocument("shootSearch/" + id);
        assertEquals(Arrays.asList("table_1", id, "blank", 1L, me),
                Arrays.asList(room.get("tableId"), room.get("roomId"), room.get("status"), room.get("join"), room.get("createdBy")));
        assertEquals("create", db.readDocument("shootSearch/" + id + "/stage/data").get("status"));
        assertEquals("create", db.readDocument("shootSearch/" + id + "/gameView/data").get("status"));
        assertEquals(fields("status", "create", "tableId", "table_1"), db.readDocument("shootSearch/" + id + "/result/data"));
        // a search of the same table now finds the open room
        battle.startInit("search");
        Host.idle(100);
        assertEquals("Lobby.android_joinRoom(" + id + ")", lastMessage());

        // the server starts the match: a life is taken and the engine told to start
        db.writeDocument("shootGamePlay/" + id + me.substring(0, 7), resultRow(id, me, "Rana", 0L, "0"));
        db.writeDocument("shootGamePlay/" + id + other.substring(0, 7), resultRow(id, other, "Mita", 0L, "0"));
        // Switching gameView to gamePlay starts the match: the engine is told to start, one life
        // is taken leaving 2, and the global lifeSpend count becomes 1.
        db.writeDocument("shootSearch/" + id + "/gameView/data", fields("status", "gamePlay"));
        Host.idle(100);
        assertEquals("WaitingRoom.MasterStartTheGame()", lastMessage());
        assertEquals(2L, db.readDocument("account/" + me).get("life"));
        assertEquals(1L, db.readDocument("app_info/total_info").get("lifeSpend"));

        // the engine counts on the player's row
        battle.killCount("");
        battle.killCount("");
        battle.deathCount("");
        battle.headShotCount("");
        Host.idle(100);
        Map<String, Object> mine = db.readDocument("shootGamePlay/" + id + me.substring(0, 7));
        assertEquals(Arrays.asList(2L, 1L, 1L), Arrays.asList(mine.get("kill"), mine.get("death"), mine.get("headShot")));

        // the server ranks the players and ends the match: the result screen lists them by position
        mine.putAll(fields("position", 1L, "amount", "40"));
        db.writeDocument("shootGamePlay/" + id + me.substring(0, 7), mine);
        db.writeDocument("shootGamePlay/" + id + other.substring(0, 7), resultRow(id, other, "Mita", 2L, "0"));
        // The done status finishes the battle activity and opens the result screen.
        db.writeDocument("shootSearch/" + id + "/gameView/data", fields("status", "done"));
        Host.idle(100);
        assertTrue(battle.isFinishing());
        // Running the activity through its teardown must release the wake lock.
        run.pause().stop().destroy();
        assertFalse(battle.mWakeLock.isHeld());
        Activity result = Host.follow().get();
        Host.idle(500);
        // The header shows the player's position and reward, then each row lists position, name
        // and amount in position order.
        assertEquals(Arrays.asList("Battle Result", "1", "Congratulations", "You Won 40 Gems",
                "1", "Rana", "40", "2", "Mita", "0", "Home"), Host.texts(result));
    }

    @Test
    public void theResultIsListedWhenTheAdFailsToShow() throws Exception {
        String me = GameServer.addAccount(app, "01711000001", "secret11", "Rana");
        // A fresh room id with no search document; the result screen finds the battle through
        // Common.
        String id = db.collection("shootSearch").document().getId();
        Common.setBattleShootId(app, id);
        db.writeDocument("shootGamePlay/" + id + me.substring(0, 7), resultRow(id, me, "Rana", 1L, "40"));
        db.writeDocument("shootSearch/" + id + "/gameView/data", fields("status", "done"));
        // The stub ad fails to show; the result must still be listed.
        FullScreenAd.failToShow = true;
        Activity result = Robolectric.buildActivity(GameResult.class).setup().get();
        // Makes the window report itself as visible before the results load.
        result.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        Host.idle(500);
        assertEquals(Arrays.asList("Battle Result", "1", "Congratulations", "You Won 40 Gems", "1", "Rana", "40", "Home"),
                Host.texts(result));
    }

    @Test
    public void playerNameRules() throws Exception {
        String uid = GameServer.addAccount(app, "01711000001", "secret11", "Rana");
        UnityPlayerActivity battle = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        String pid = uid.substring(0, 7);
        // latin letters and digits: the name, spaces as "_", cut to 8 characters, then "_" and 7 uid characters
        assertEquals("Rana_" + pid, battle.playerName("Rana"));
        assertEquals("RANA_2_" + pid, battle.playerName("RANA 2"));
        // Runs of spaces collapse first, so "Big  Red Fox" becomes "Big_Red_Fox", is cut to
        // "Big_Red_", and gets "_" plus the uid prefix.
        assertEquals("Big_Red__" + pid, battle.playerName("Big  Red Fox"));
        // any other character, a comma too: the first 15 uid characters
        assertEquals(uid.substring(0, 15), battle.playerName("রানা"));
        assertEquals(uid.substring(0, 15), battle.playerName("Rana!"));
        assertEquals(uid.substring(0, 15), battle.playerName("Rana, Mita"));
    }

    /**
     * Returns the most recent engine message; throws if none was recorded.
     */
    private static String lastMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).toString();
    }
}
