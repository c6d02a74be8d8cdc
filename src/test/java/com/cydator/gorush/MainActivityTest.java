/*
 * Robolectric tests that drive the home screen end to end against the data GameServer loads. setUp
 * boots the host; a test then optionally creates an account with signIn and launches SplashScreen
 * through home, so the stored settings are read and MainActivity opens. It then clicks views and
 * checks the texts shown, dialogs, toasts, the next activity requested and the stored fields.
 * Host.idle after each action lets the looper and other threads finish before the checks. Covered
 * are lives and gems, the login sheet when signed out, ad and self-request timing in Common, the
 * session guard on userData, and missing or outdated tables and settings.
 */
package com.cydator.gorush;

import static com.cydator.gorush.Host.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.cydator.gorush.authentication.BlockUser;
import com.cydator.gorush.authentication.Login;
import com.cydator.gorush.authentication.ProfileUpdate;
import com.cydator.gorush.common.Common;
import com.cydator.gorush.game.TwoPlayerSearch;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

/**
 * The Robolectric runner gives each test a fresh application, so setUp boots the host again every
 * time.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Phone number of the account signIn creates; its password and name are fixed in signIn.
     */
    private static final String PHONE = "01712345678";
    /**
     * Used to read and change documents directly, next to what the app itself does.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test: installs the signed package and loads the server's seed, so every
        // test starts from the same documents and settings.
        app = Host.boot();
    }

    /** Launches SplashScreen, which loads and saves the settings and opens the home screen. */
    private ActivityController<? extends Activity> home() throws Exception {
        // The choreographer runs unpaused during launch, so each idle advances the splash, its
        // settings read and the start of MainActivity.
        ShadowChoreographer.setPaused(false);
        Robolectric.buildActivity(SplashScreen.class).setup();
        Host.idle(300);
        // The activity the splash asked for, normally MainActivity; null when the settings kept
        // the splash showing.
        ActivityController<? extends Activity> main = Host.follow();
        // from here frames come as the clock advances, not by advancing it while the popup's shimmer runs
        ShadowChoreographer.setPaused(true);
        // This second idle, with frames paused, gives MainActivity time to load the account before
        // the test looks.
        Host.idle(300);
        return main;
    }

    /**
     * Creates the account with a fixed phone, password and name, then overwrites the given fields
     * on its account document; for example, signIn("life", 5L) starts with 5 lives. Returns the
     * uid.
     */
    private String signIn(Object... accountFields) throws Exception {
        String uid = GameServer.addAccount(app, PHONE, "pass1234", "Rahim");
        set("account/" + uid, accountFields);
        return uid;
    }

    /**
     * Reads one stored field straight from the store; counters come back as Long, which is why the
     * checks compare with 4L, 25L and so on.
     */
    private Object field(String path, String field) {
        return db.readDocument(path).get(field);
    }

    /** The next screen the app asked for (system screens such as the permission request skipped). */
    private Class<?> nextScreen() throws Exception {
        // Each call takes the next started activity off the queue, so a later call sees only newer
        // requests; null means nothing was requested.
        Intent next = Host.nextActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    /**
     * The 300 ms idle lets the click's data work and any dialog or screen it opens finish before
     * the test looks.
     */
    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Host.idle(300);
    }

    /**
     * The seeded account shows as Rahim with 100 gems, 3 lives, Max. 5 and the two reward labels.
     */
    @Test
    public void homeShowsTheAccountAndBuysALifeWithGems() throws Exception {
        String uid = signIn();
        MainActivity main = (MainActivity) home().get();

        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Rahim", "100", "3", "Max. 5", "Win 10 Gems", "Win 20 Gems")));
        // the token Play services gave, the manifest's versionCode, and the first self-request of the hour
        assertEquals(Host.messagingToken, field("account/" + uid, "deviceToken"));
        assertEquals(1L, ((Number) field("account/" + uid, "appVersion")).longValue());
        assertNotEquals(0L, field("account/" + uid + "/checkGift/data", "status")); // the seed's 0 replaced
        assertFalse(Common.isNeedSelfRequest(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_life).getVisibility());
        // The home banner is counted once as loaded and once as shown in the app-wide ad counters.
        Map<?, ?> banner = (Map<?, ?>) field("app_info/ad_info", "banner");
        assertEquals(1L, banner.get("loaded"));
        assertEquals(1L, banner.get("impression"));

        // add_life opens the life sheet, showing the current gems and lives and the 75-gem price.
        click(main, R.id.add_life);
        Host.idle(1000);
        texts = Host.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Get more lives", "100", "3", "Max. 5", "With 75 ")));

        ShadowDialog.getLatestDialog().findViewById(R.id.buy_life).performClick();
        Host.idle(300);
        // Buying costs 75 gems: 100 - 75 = 25 gems and 3 + 1 = 4 lives. The app-wide buyLife
        // counter goes from 0 to 1, and the home screen then shows 25 and 4.
        assertEquals(4L, field("account/" + uid, "life"));
        assertEquals(25L, field("account/" + uid, "gems"));
        assertEquals(1L, field("app_info/total_info", "buyLife"));
        assertTrue(Host.texts(main).containsAll(Arrays.asList("25", "4")));
    }

    /**
     * When signed out, home shows a login prompt, and each of the five actions opens a bottom
     * sheet instead of a screen; only the sheet's confirm button leads to Login.
     */
    @Test
    public void signedOutEveryActionOpensTheLoginSheet() throws Exception {
        Activity main = home().get();
        // No login sheet shows right after launch; the "Login needed" text appears only after
        // further idling.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        Host.idle(1000);
        assertTrue(Host.texts(main).contains("Login needed"));

        for (int id : new int[]{R.id.more, R.id.gift, R.id.add_life, R.id.game_play, R.id.fight_play}) {
            // Dismissing the previous dialog first lets the identity check below prove that the
            // click created a new sheet.
            Dialog before = ShadowDialog.getLatestDialog();
            before.dismiss();
            click(main, id);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet != before && sheet instanceof BottomSheetDialog && sheet.isShowing());
        }
        // Up to here no screen was requested; confirm is what opens Login.
        assertNull(nextScreen());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(Login.class, nextScreen());
    }

    /**
     * Works on the adShowTime preferences directly: time is the last load, count the loads so far,
     * and interval is read back as 0 once a load is due.
     */
    @Test
    public void adLoadTimeCycleAndSelfRequestFollowTheStoredTimes() throws Exception {
        home(); // saves the server's settings: timeInterval 60000, timeIntervalOne 300000, timeIntervalTwo 600000
        SharedPreferences ad = app.getSharedPreferences("adShowTime", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();

        Common.setAdLoadTime(app);
        assertFalse(Common.isNeedLoad(app));
        // With timeInterval 60000, a load 61000 ms ago is due again.
        ad.edit().putLong("time", now - 61000).commit();
        assertTrue(Common.isNeedLoad(app));

        // the 6th load adds timeIntervalOne, the 11th timeIntervalTwo and restarts the count
        long[][] cycle = {{5, 6, 300000}, {10, 0, 600000}};
        // Count 5 becomes 6 and the wait becomes 300000 ms: a load 299000 ms ago is not due, one
        // 301000 ms ago is. Count 10 becomes 0 and the wait becomes 600000 ms.
        for (long[] step : cycle) {
            ad.edit().putInt("count", (int) step[0]).commit();
            Common.setAdLoadTime(app);
            assertEquals(step[1], Common.getAdCount(app));
            ad.edit().putLong("time", now - step[2] + 1000).commit();
            assertFalse(Common.isNeedLoad(app));
            ad.edit().putLong("time", now - step[2] - 1000).commit();
            assertTrue(Common.isNeedLoad(app));
            assertEquals(0L, ad.getLong("interval", -1));
        }

        // The first check passes and records the time, so an immediate second check fails; a
        // stored time 3600001 ms ago, just over an hour, makes it pass again.
        assertTrue(Common.isNeedSelfRequest(app));
        assertFalse(Common.isNeedSelfRequest(app));
        app.getSharedPreferences("selfCheckTime", Context.MODE_PRIVATE).edit().putLong("time", now - 3600001).commit();
        assertTrue(Common.isNeedSelfRequest(app));
    }

    /**
     * With 5 lives add_life is hidden and play opens TwoPlayerSearch; with 0 lives, play shows a
     * toast, and buying fails because 10 gems is under the 75-gem price, so life stays 0.
     */
    @Test
    public void livesDecideAddLifeAndPlay() throws Exception {
        String uid = signIn("life", 5L);
        Activity main = home().get();
        assertEquals(View.GONE, main.findViewById(R.id.add_life).getVisibility());
        click(main, R.id.game_play);
        assertEquals(TwoPlayerSearch.class, nextScreen());
        // Play leaves the chosen game in Common, where getGameInfo reads back ludo_1624.
        assertEquals("ludo_1624", Common.getGameInfo(main).getId());

        set("account/" + uid, "life", 0L, "gems", 10L);
        // Home is launched again so it reads the new life and gem values.
        main = home().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_life).getVisibility());
        click(main, R.id.game_play);
        assertEquals("You have 0 life", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());

        click(main, R.id.add_life);
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_life).performClick();
        Host.idle(300);
        assertEquals("You need 75 gems to buy a life.", ShadowToast.getTextOfLatestToast());
        assertEquals(0L, field("account/" + uid, "life"));
    }

    /**
     * The watch option is offered because no ad has loaded yet. One rewarded ad raises life from 3
     * to 4 and brings the app-wide life count, rewardDone and Common's ad count to 1; after
     * idling, the option is gone.
     */
    @Test
    public void watchingTheRewardedAdAddsALifeAndRestartsTheWait() throws Exception {
        String uid = signIn();
        Activity main = home().get();

        click(main, R.id.add_life); // no ad seen yet: Common.isNeedLoad lets it load
        assertTrue(Host.texts(main).contains("Watch an ad for 1 life"));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_reward).performClick();
        Host.idle(300);

        assertEquals(4L, field("account/" + uid, "life"));
        assertEquals(1L, field("app_info/total_info", "life"));
        assertEquals(1, Common.getAdCount(main));
        Map<?, ?> counts = (Map<?, ?>) field("app_info/ad_info", "rewardVideo");
        assertEquals(1L, counts.get("rewardDone"));
        Host.idle(1000);
        assertFalse(Host.texts(main).contains("Watch an ad for 1 life"));
        assertTrue(Host.texts(main).contains("4"));
    }

    /**
     * Each case changes one userData field while home is open. password_set "no" opens
     * ProfileUpdate and keeps the user signed in; a different currentId signs out and returns to
     * SplashScreen. status "block" signs out and opens BlockUser, and only in this case home does
     * not finish.
     */
    @Test
    public void sessionGuardActsOnTheUserData() throws Exception {
        // field, value, the screen opened, still signed in, home closed
        Object[][] cases = {
                {"password_set", "no", ProfileUpdate.class, true, true},
                {"currentId", "another-device", SplashScreen.class, false, true},
                {"status", "block", BlockUser.class, false, false},
        };
        // Cleared first, so the last assertion shows that the password_set case set it.
        Common.resetPassword = false;
        for (Object[] c : cases) {
            // Fresh seed and a new account for each case, so an earlier case's sign-out or block
            // does not carry over.
            GameServer.reset();
            GameServer.loadSeed(app);
            signIn();
            // The test takes the first userData document as the signed-in account's.
            String userData = "userData/" + db.listDocumentIds("userData").get(0);
            Activity main = home().get();
            assertNull(nextScreen());

            set(userData, c[0], c[1]);
            Host.idle(100);
            assertEquals(c[2], nextScreen());
            assertEquals(c[3], FirebaseAuth.getInstance().getCurrentUser() != null);
            assertEquals(c[4], main.isFinishing());
        }
        assertTrue(Common.resetPassword);
    }

    /**
     * Once home is paused, stopped and destroyed, a currentId change neither opens a screen nor
     * signs out, so home's listener must be removed when it is destroyed.
     */
    @Test
    public void aClosedHomeNoLongerActsOnTheUserData() throws Exception {
        signIn();
        String userData = "userData/" + db.listDocumentIds("userData").get(0);
        home().pause().stop().destroy();
        set(userData, "currentId", "another-device");
        Host.idle(100);
        assertNull(nextScreen());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * The table id is read from game/fight_game before deleting. Without the shootTable or the
     * settings document, the matching play button closes its spinner again, shows "Please try
     * again." and opens no screen.
     */
    @Test
    public void playWithoutItsTableOrSettingsStaysHomeWithoutTheSpinner() throws Exception {
        signIn();
        Activity main = home().get();
        Object[][] cases = {
                {"shootTable/" + field("game/fight_game", "tableId"), R.id.fight_play},
                {"settings/" + db.listDocumentIds("settings").get(0), R.id.game_play},
        };
        for (Object[] c : cases) {
            // Deletions persist, so the second case runs with the table already gone.
            db.deleteDocument((String) c[0]);
            click(main, (int) c[1]);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
            assertNull(nextScreen());
        }
    }

    @Test
    public void playWithOffOrOutdatedSettingsGoesBackToSplash() throws Exception {
        signIn();
        String settings = "settings/" + db.listDocumentIds("settings").get(0);
        // Settings are reset to version 1 and status true before each launch so the splash lets
        // the app in. Then version 99, above the installed 1, or status false makes fight_play
        // send the user back to SplashScreen and finish home.
        Object[][] changes = {{"version", 99L}, {"status", false}};
        for (Object[] change : changes) {
            set(settings, "version", 1L, "status", true);
            Activity main = home().get();
            set(settings, change);
            click(main, R.id.fight_play);
            assertEquals(SplashScreen.class, nextScreen());
            assertTrue(main.isFinishing());
        }
    }
}
