/*
 * Tests the settings screen under Robolectric, reached from the home screen's "more" card or
 * started directly. Before each test, signIn creates and signs in an account and keeps its uid.
 * One test covers the profile view, picking an avatar from the seeded image collection, and
 * renaming. Another covers account deletion guarded by the phone number, and a third covers the
 * policy, fair-play and support links and logging out. Changes are checked on the Firestore
 * documents and the auth state rather than only on screen.
 */
package com.cydator.gorush.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydator.gorush.Host;
import com.cydator.gorush.MainActivity;
import com.cydator.gorush.R;
import com.cydator.gorush.SplashScreen;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {

    private static final String PHONE = "01712345678";
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private Application app;
    private String uid;

    @Before
    public void signIn() throws Exception {
        app = Host.boot();
        uid = GameServer.addAccount(app, PHONE, "secret12", "Rafi");
    }

    /** From the home screen's "more" card: the profile, a new avatar and a new name. */
    @Test
    public void homeOpensSettingsWhereAvatarAndNameChange() throws Exception {
        // Writes the games played and level straight onto the account, so the profile must show 7
        // and 2.
        Map<String, Object> account = db.readDocument("account/" + uid);
        account.put("gamePlay", 7L);
        account.put("level", 2L);
        db.writeDocument("account/" + uid, account);
        // avatar_1 moves to the end of the sort order
        Map<String, Object> last = db.readDocument("profile_image/avatar_1");
        // Sort 9 puts this avatar last, so it lands at adapter position 4 of 5.
        last.put("sort", 9L);
        db.writeDocument("profile_image/avatar_1", last);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(300);
        home.findViewById(R.id.more).performClick();
        Activity setting = Host.follow().get();
        Host.idle(300);
        assertTrue(Host.texts(setting).containsAll(Arrays.asList("Rafi", PHONE, "7", "2", "Version 1.0.0")));

        setting.findViewById(R.id.edit_profile).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView grid = sheet.findViewById(R.id.recycle_view);
        // The avatar grid loads after the sheet opens; once loaded, the grid shows and its loader
        // hides.
        Host.idle(1200);
        assertTrue(grid.isShown());
        assertFalse(sheet.findViewById(R.id.image_loading).isShown());
        // The grid has four columns and lists the five seeded avatars.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(5, grid.getAdapter().getItemCount());
        // Picking the last avatar saves its URL as the account image and closes the sheet.
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.img).performClick();
        Host.idle(300);
        assertEquals("http://127.0.0.1/avatar/1.png", db.readDocument("account/" + uid).get("image"));
        assertFalse(sheet.isShowing());

        setting.findViewById(R.id.edit_name).performClick();
        sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.profile_name)).setText("Rafi Khan");
        // Confirming writes the new name onto the account and adds one name_request document
        // holding the name and uid.
        sheet.findViewById(R.id.confirm).performClick();
        Host.idle(300);
        assertEquals("Rafi Khan", db.readDocument("account/" + uid).get("name"));
        List<String> requests = db.listDocumentIds("name_request");
        assertEquals(1, requests.size());
        Map<String, Object> request = db.readDocument("name_request/" + requests.get(0));
        assertEquals("Rafi Khan", request.get("name"));
        assertEquals(uid, request.get("uid"));
        assertFalse(sheet.isShowing());
        assertTrue(Host.texts(setting).contains("Rafi Khan"));
    }

    @Test
    public void deleteAccountNeedsTheAccountsNumber() throws Exception {
        // Opened directly, with no home screen underneath.
        app.startActivity(new Intent(app, Setting.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity setting = Host.follow().get();
        setting.findViewById(R.id.delete_ac).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText number = sheet.findViewById(R.id.phone_number);

        // Ten digits instead of eleven: rejected as not a mobile number before any comparison with
        // the account.
        number.setText("0171234567");
        sheet.findViewById(R.id.confirm).performClick();
        Host.idle(200);
        assertEquals("Please enter your MOBILE number", ShadowToast.getTextOfLatestToast());

        // A well-formed but different number is refused; the sign-in and the account document both
        // remain.
        number.setText("01899999999");
        sheet.findViewById(R.id.confirm).performClick();
        Host.idle(200);
        assertEquals("This number does not match your account.", ShadowToast.getTextOfLatestToast());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNotNull(db.readDocument("account/" + uid));

        // The account's own number deletes the account document, signs out and returns to the
        // splash screen.
        number.setText(PHONE);
        sheet.findViewById(R.id.confirm).performClick();
        Host.idle(200);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(db.readDocument("account/" + uid));
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void privacyFairPlaySupportAndLogOut() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(300);
        home.findViewById(R.id.more).performClick();
        Activity setting = Host.follow().get();

        setting.findViewById(R.id.privacy_policy).performClick();
        // The policy and fair-play screens each start an activity showing their string resources;
        // support opens an https link through ACTION_VIEW.
        assertTrue(Host.texts(Host.follow().get()).contains(app.getString(R.string.policy_text)));
        setting.findViewById(R.id.fair_play).performClick();
        assertTrue(Host.texts(Host.follow().get()).containsAll(Arrays.asList(
                app.getString(R.string.reson_one), app.getString(R.string.reson_bottom))));
        setting.findViewById(R.id.join_telegram).performClick();
        Intent support = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https", support.getData().getScheme());

        // Logging out signs out and finishes both the settings screen and the home screen that
        // opened it.
        setting.findViewById(R.id.log_out).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertTrue(home.isFinishing());
    }
}
