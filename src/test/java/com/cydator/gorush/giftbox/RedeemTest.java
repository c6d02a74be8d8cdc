/*
 * Tests the gift redemption screen under Robolectric against the in-process game server. Before
 * each test, signIn creates an account with five games played and fills app and uid, which every
 * test and helper relies on. Each test seeds Firestore documents, opens Redeem (from the home
 * screen's gift icon or through open) and then checks three things: the rendered texts, the
 * dialogs the screen raises, and the documents a claim writes or changes. The helpers build
 * own-gift documents and pending claim rows, and find the sheet the screen shows when it opens.
 */
package com.cydator.gorush.giftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydator.gorush.Host;
import com.cydator.gorush.MainActivity;
import com.cydator.gorush.R;
import com.cydator.gorush.SplashScreen;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

    private static final String PHONE = "01712345678";
    /**
     * Expiry time in epoch milliseconds for the seeded own gift; the first test expects the screen
     * to render it as the "Expiry Date" text it checks.
     */
    private static final long EXPIRY = 4076395200000L; // 5 March 2099, 12:00 UTC
    /**
     * The shared Firestore instance; tests write seed documents and read results straight through
     * it, without going through the screens.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private Application app;
    private String uid;
    /**
     * Set by open or by following the activity that a click starts; the assertions read its views
     * only after Host.idle has let the loads finish.
     */
    private Activity redeem;

    @Before
    public void signIn() throws Exception {
        app = Host.boot();
        uid = GameServer.addAccount(app, PHONE, "secret12", "Rafi");
        // Five games is below the 20 battles the third shared gift asks for, so that gift shows
        // its unlock hint instead of a gem check.
        Host.set("account/" + uid, "gamePlay", 5L);
    }

    /** From the home screen's gift icon: both lists, then a shared gift claimed with gems. */
    @Test
    public void homeOpensTheGiftBoxAndASharedGiftIsClaimedWithGems() throws Exception {
        // An enabled own gift that costs nothing; it must be listed under "Your gifts" together
        // with its formatted expiry.
        db.writeDocument("account/" + uid + "/giftBox/own_1", gift("Free 20 Taka Recharge", "enable"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home screen's asynchronous loads settle, so the gift icon's click handler is
        // ready.
        Host.idle(300);
        home.findViewById(R.id.gift).performClick();
        // Host.follow builds the activity that the click started, so redeem is the live Redeem
        // screen.
        redeem = Host.follow().get();
        Host.idle(1500);
        List<String> texts = Host.texts(redeem);
        // The account holds 100 gems (claimErrors shows the balance unchanged at 100). The 250-gem
        // gift therefore shows a shortfall of 250 − 100 = 150, while the 50-gem gift is claimable.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "Your gifts", "Free 20 Taka Recharge", "Expiry Date: 05 Mar, 99",
                "Gift box", "10 Taka Mobile Recharge", "You can claim this gift",
                "50 Taka Mobile Recharge", "You need 150 gems",
                "100 Taka Mobile Recharge", "Play 20 Battle to Unlock")));
        // This seeded gift must not appear in the shared list.
        assertFalse(texts.contains("1 GB Internet Pack"));

        RecyclerView shared = redeem.findViewById(R.id.all_gift);
        // Position 0 is the 50-gem gift; its claim button opens the confirm sheet.
        shared.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.claim).performClick();
        // Captured before the status dialog opens, so the two dialogs can be told apart later.
        Dialog sheet = ShadowDialog.getLatestDialog();
        Host.idle(1100);
        // The sheet fills in after a delayed load: the cost, a label, the account's phone number
        // and the confirm button.
        assertTrue(Host.texts(redeem).containsAll(Arrays.asList("50 Gems", "Initiative", PHONE, "Confirm")));
        assertTrue(sheet.findViewById(R.id.confirm).isEnabled());
        sheet.findViewById(R.id.confirm).performClick();
        Host.idle(1500);

        // Confirming closes the sheet and opens a separate status dialog. That dialog is locked in
        // a pending state, and the gem balance drops from 100 to 50.
        Dialog status = ShadowDialog.getLatestDialog();
        assertFalse(sheet.isShowing());
        assertTrue(status.isShowing());
        assertEquals("Pending", text(status, R.id.status));
        assertEquals("Please wait...", text(status, R.id.confirm_txt));
        assertFalse(status.findViewById(R.id.confirm).isEnabled());
        assertEquals(50L, db.readDocument("account/" + uid).get("gems"));
        // Exactly one claim document is written; it ties this account and the claimed gift id to a
        // pending state, and the dialog shows its transaction id.
        List<String> claims = db.listDocumentIds("userGift");
        assertEquals(1, claims.size());
        Map<String, Object> claim = db.readDocument("userGift/" + claims.get(0));
        assertEquals(uid, claim.get("uid"));
        assertEquals("gift_1", claim.get("claimId"));
        assertEquals("pending", claim.get("userStatus"));
        assertEquals("TrnxId: " + claim.get("transactionId"), text(status, R.id.transaction_id));
    }

    @Test
    public void listWithNoEnabledGiftStaysHidden() throws Exception {
        // The only own gift is disabled, so the own list has nothing to show; its header stays
        // hidden and its loader must be gone, not left spinning.
        db.writeDocument("account/" + uid + "/giftBox/own_1", gift("Free 20 Taka Recharge", "disable"));
        open();
        List<String> texts = Host.texts(redeem);
        assertFalse(texts.contains("Your gifts"));
        assertFalse(texts.contains("Free 20 Taka Recharge"));
        assertEquals(View.GONE, redeem.findViewById(R.id.own_gift_loading).getVisibility());
        assertTrue(texts.containsAll(Arrays.asList("Gift box", "10 Taka Mobile Recharge")));
    }

    @Test
    public void claimErrors() throws Exception {
        // No own gift is seeded here, so only the shared list is populated.
        open();
        RecyclerView shared = redeem.findViewById(R.id.all_gift);

        // 250 gems wanted, 100 held: the server's message
        shared.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.claim).performClick();
        Host.idle(1100);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Host.idle(1500);
        // The refusal text comes back from the server; nothing is deducted and no claim document
        // is written.
        assertEquals("You do not have enough gems.", ShadowToast.getTextOfLatestToast());
        assertEquals(100L, db.readDocument("account/" + uid).get("gems"));
        assertTrue(db.listDocumentIds("userGift").isEmpty());

        // the server is switched off: back to the splash screen
        Host.set("settings/" + db.listDocumentIds("settings").get(0), "status", false);
        shared.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.claim).performClick();
        Host.idle(1100);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Host.idle(1500);
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(redeem.isFinishing());

        // a row of an unlocked gift, scrolled round onto the locked one: no claim from it
        RecyclerView.ViewHolder row = shared.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) shared.getAdapter()).bindViewHolder(row, 2);
        assertFalse(row.itemView.findViewById(R.id.claim).isEnabled());
    }

    @Test
    public void pendingClaimSheetOnEntry() throws Exception {
        // Complete: marked done
        Dialog sheet = pendingSheet("c1", "Complete");
        assertEquals("Complete", text(sheet, R.id.confirm_txt));
        assertEquals("TrnxId: 0012345678", text(sheet, R.id.transaction_id));
        assertEquals("10 Taka Mobile Recharge", text(sheet, R.id.title));
        sheet.findViewById(R.id.confirm).performClick();
        Host.idle(200);
        assertEquals("done", db.readDocument("userGift/c1").get("userStatus"));
        assertFalse(sheet.isShowing());

        // Failed: reported to the admin, then marked done
        sheet = pendingSheet("c2", "Failed");
        assertEquals("Report To Admin", text(sheet, R.id.confirm_txt));
        sheet.findViewById(R.id.confirm).performClick();
        Host.idle(200);
        Map<String, Object> report = db.readDocument("topup/report/data/c2");
        assertEquals(uid, report.get("uid"));
        assertEquals("c2", report.get("rewardId"));
        assertEquals("done", db.readDocument("userGift/c2").get("userStatus"));
        assertFalse(sheet.isShowing());

        // any other status: back to the home screen, still pending
        sheet = pendingSheet("c3", "Processing");
        assertEquals("Back To Home", text(sheet, R.id.confirm_txt));
        sheet.findViewById(R.id.confirm).performClick();
        Host.idle(300);
        assertFalse(sheet.isShowing());
        assertTrue(redeem.isFinishing());
        assertEquals("pending", db.readDocument("userGift/c3").get("userStatus"));
    }

    /**
     * Seeds a pending claim for this account with the given processing status, opens Redeem and
     * returns the dialog shown on entry. It fails if the status that dialog displays differs from
     * the seeded one.
     */
    private Dialog pendingSheet(String id, String status) throws Exception {
        Map<String, Object> claim = new HashMap<>();
        claim.put("uid", uid);
        claim.put("userStatus", "pending");
        claim.put("status", status);
        claim.put("transactionId", "0012345678");
        claim.put("title", "10 Taka Mobile Recharge");
        claim.put("gems", 50L);
        db.writeDocument("userGift/" + id, claim);
        open();
        // the only dialog showing (the lists' adapters have made their progress dialogs since)
        Dialog sheet = null;
        // The last dialog that is still showing wins. If none is showing, sheet stays null and the
        // text call below throws.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) {
                sheet = shown;
            }
        }
        assertEquals(status, text(sheet, R.id.status));
        return sheet;
    }

    /**
     * Starts Redeem from the application context, which Android only allows with
     * FLAG_ACTIVITY_NEW_TASK. The 1500 ms idle covers both list loads and any entry sheet.
     */
    private void open() throws Exception {
        app.startActivity(new Intent(app, Redeem.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        redeem = Host.follow().get();
        Host.idle(1500);
    }

    /**
     * Every own gift gets the fixed id own_1, zero gem and game cost, the shared expiry and sort
     * 1; only the title and status vary.
     */
    private static Map<String, Object> gift(String title, String status) {
        Map<String, Object> gift = new HashMap<>();
        gift.put("id", "own_1");
        gift.put("title", title);
        gift.put("gems", 0L);
        gift.put("gamePlay", 0L);
        gift.put("time", EXPIRY);
        gift.put("status", status);
        gift.put("sort", 1L);
        return gift;
    }

    /**
     * Throws if the id is missing from the dialog or is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
