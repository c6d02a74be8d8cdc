/*
 * Drives the sign-in screens end to end against GameServer and the FirebaseAuth and Firestore
 * instances: phone entry and operator choice on Login, SMS code checks, password sign-in,
 * blocking, password reset, and profile completion on ProfileUpdate. Each test boots the app, acts
 * through view ids with the type, text and click helpers, then checks the screens, toasts, the
 * activities that follow and the documents written. Per-phone data lives under userData at an id
 * that encrypts the phone number under the MD5 signature info, the same path the userData helper
 * builds.
 */
package com.cydator.gorush.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydator.gorush.Host;
import com.cydator.gorush.MainActivity;
import com.cydator.gorush.R;
import com.cydator.gorush.api.ApiUrl;
import com.cydator.gorush.api.SimpleCrypto;
import com.cydator.gorush.common.Common;
import com.cydator.gorush.common.OpModel;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy drawing of the spinning progress dialog slows down frame by frame
public class LoginTest {

    @Test
    public void newUserSignsUpByPhoneFromTheHomeScreen() throws Exception {
        Application app = Host.boot();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(1100); // signed out: the home screen offers its login sheet
        // The sheet's confirm button opens Login, which Host.follow then hands back.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Login login = (Login) Host.follow().get();

        // The number is typed without its leading 0; the message checked below shows the app adds
        // it.
        type(login, R.id.phone_number, "1712345678");
        // The terms checkbox starts checked, which get_otp needs before it sends a code.
        assertTrue(((MaterialCheckBox) login.findViewById(R.id.checkbox)).isChecked());
        click(login, R.id.get_otp);
        assertTrue(Host.texts(login).contains("We sent a code by SMS to 01712345678"));

        Host.idle(1500); // the SMS arrives; SmsBrodcast fills in the code and verifies it
        // The filled-in code must be exactly the one GameServer last sent to that number.
        assertEquals(GameServer.lastSmsCode("01712345678"), text(login, R.id.otp_edit));
        Activity profile = Host.follow().get();
        assertTrue(profile instanceof ProfileUpdate);
        // Signing in finishes the home screen that led here, so back does not return to its
        // signed-out state.
        assertTrue(home.isFinishing());

        type(profile, R.id.profile_name, "Rahim");
        type(profile, R.id.password, "secret1");
        type(profile, R.id.confirm_password, "secret1");
        click(profile, R.id.update_profile);
        Activity main = Host.follow().get();
        assertTrue(main instanceof MainActivity);
        Host.idle(500);
        assertEquals("Rahim", text(main, R.id.user_name));

        Map<String, Object> account = FirebaseFirestore.getInstance().readDocument("account/" + FirebaseAuth.getInstance().getUid());
        assertEquals("01712345678", account.get("phone"));
        assertEquals("Rahim", account.get("name"));
        // operatorId "3" comes from the 017 prefix, which maps to gp with id 3, and prepaid is the
        // type a known number starts with.
        assertEquals("3", account.get("operatorId"));
        assertEquals("prepaid", account.get("operatorType"));
        Map<String, Object> user = FirebaseFirestore.getInstance().readDocument(userData(app, "01712345678"));
        assertEquals("yes", user.get("password_set"));
        // currentId ties the account to this device's id, which the session guard in the last
        // assertion accepts.
        assertEquals(Host.DEVICE_ID, user.get("currentId"));
        // hashKey is the password encrypted under the MD5 signature info, not the password itself.
        assertEquals(SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5", app), "secret1"), user.get("hashKey"));
        assertFalse(main.isFinishing()); // the session guard accepts the new account on this device
    }

    @Test
    public void numberPicksTheOperatorAndGatesGetOtp() throws Exception {
        // checkNumber accepts ten digits starting with 1 by prefixing 0, or eleven starting with
        // 01, and returns "error" otherwise: "2712345678" starts wrong, "11712345678" is eleven
        // digits without the 0, "017123456" has only nine.
        assertEquals("01712345678", Login.checkNumber("1712345678"));
        assertEquals("01712345678", Login.checkNumber("01712345678"));
        assertEquals("error", Login.checkNumber("2712345678"));
        assertEquals("error", Login.checkNumber("11712345678"));
        assertEquals("error", Login.checkNumber("017123456"));
        assertEquals("error", Login.checkNumber(""));
        // Each row is prefix, operator name and operator id; the prefix plus eight digits makes an
        // eleven-digit number for getOperator.
        String[][] operators = {{"017", "gp", "3"}, {"013", "gp", "3"}, {"019", "bl", "2"}, {"014", "bl", "2"},
                {"016", "airtel", "1"}, {"018", "robi", "4"}, {"015", "teletalk", "6"}};
        for (String[] op : operators) {
            OpModel model = Common.getOperator(op[0] + "12345678");
            assertEquals(op[0], op[1], model.getOpName());
            assertEquals(op[0], op[2], model.getOpId());
        }
        // 012 is not a known prefix, and a ten-digit number is rejected even with a known prefix.
        assertEquals("invalid", Common.getOperator("01212345678").getOpName());
        assertEquals("invalid", Common.getOperator("0171234567").getOpName());

        Host.boot();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View getOtp = login.findViewById(R.id.get_otp);
        // 01212345678 has a valid shape but no operator, so get_otp stays disabled and the
        // operator section hidden.
        type(login, R.id.phone_number, "1212345678");
        assertFalse(getOtp.isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.op_section).getVisibility());
        type(login, R.id.phone_number, "1312345678");
        assertTrue(getOtp.isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.op_section).getVisibility());
        // A number with a known operator starts as Prepaid.
        assertEquals("Prepaid", text(login, R.id.txt_type));

        // The operator sheet: six operators, prepaid or postpaid (Skitto shares gp's prefixes).
        click(login, R.id.change_op);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int id : new int[]{R.id.gp, R.id.robi, R.id.airtel, R.id.banglalink, R.id.teletalk, R.id.skitto}) {
            assertTrue(sheet.findViewById(id).isShown());
        }
        sheet.findViewById(R.id.skitto).performClick();
        sheet.findViewById(R.id.postpaid).performClick();
        sheet.findViewById(R.id.confirm).performClick();
        // Skitto is chosen on the sheet, not from the prefix, and gets id 5 although its numbers
        // carry gp's prefixes.
        assertEquals("5", Common.opInfo.getOpId());
        assertEquals("Postpaid", text(login, R.id.txt_type));

        // The button's own checks, behind its enabled state.
        type(login, R.id.phone_number, "");
        assertFalse(getOtp.isEnabled());
        // performClick runs the click listener even on a disabled view, which is how the handler's
        // own empty-number check is reached.
        getOtp.performClick();
        assertEquals("Enter phone number.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_number, "1312345678");
        // Unchecking the box is enough to block the request: no SMS code is recorded for the
        // number.
        login.findViewById(R.id.checkbox).performClick();
        click(login, R.id.get_otp);
        assertEquals("Please select check box.", ShadowToast.getTextOfLatestToast());
        assertNull(GameServer.lastSmsCode("01312345678"));
    }

    @Test
    public void otpIsCheckedByTheServer() throws Exception {
        Host.boot();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.phone_number, "1912345678");
        click(login, R.id.get_otp);
        click(login, R.id.verify_otp);
        assertEquals("Please enter otp", ShadowToast.getTextOfLatestToast());
        String sent = GameServer.lastSmsCode("01912345678");
        // The typed code is picked to differ from the sent one whatever it is, so this attempt is
        // wrong by construction.
        type(login, R.id.otp_edit, sent.equals("123456") ? "654321" : "123456");
        click(login, R.id.verify_otp);
        assertEquals("Wrong OTP. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner is gone: the code can be typed again
        // A wrong code must not sign anyone in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        type(login, R.id.otp_edit, sent);
        click(login, R.id.verify_otp);
        assertTrue(Host.follow().get() instanceof ProfileUpdate);
    }

    @Test
    public void knownPhoneSignsInWithItsPasswordAndBlockedOneSeesBlockUser() throws Exception {
        Application app = Host.boot();
        // addAccount returns the uid of the account it creates; this one is kept to check who ends
        // up signed in.
        String uid = GameServer.addAccount(app, "01812345678", "secret7", "Karim");
        GameServer.addAccount(app, "01612345678", "secret8", "Blocked");
        Map<String, Object> blocked = FirebaseFirestore.getInstance().readDocument(userData(app, "01612345678"));
        blocked.put("status", "block");
        // Marking the user data blocked is what sends this number to BlockUser instead of the
        // password form.
        FirebaseFirestore.getInstance().writeDocument(userData(app, "01612345678"), blocked);
        FirebaseAuth.getInstance().signOut();
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        type(login, R.id.phone_number, "1612345678");
        click(login, R.id.get_otp);
        Activity block = Host.follow().get();
        assertTrue(block instanceof BlockUser);
        assertTrue(Host.texts(block).contains("Your account has been blocked"));
        assertEquals("Account blocked", ((BlockUser) block).getSupportActionBar().getTitle().toString());

        // The same Login activity is used again for the second number after BlockUser opened.
        type(login, R.id.phone_number, "1812345678");
        click(login, R.id.get_otp);
        // A number that already has an account gets the password form, not an SMS code.
        assertTrue(Host.texts(login).contains("Signing in as 01812345678"));
        type(login, R.id.password, "wrong12");
        click(login, R.id.password_login);
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.password, "secret7");
        click(login, R.id.password_login);
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        assertTrue(Host.follow().get() instanceof MainActivity);
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOneThroughProfileUpdateChecks() throws Exception {
        Application app = Host.boot();
        GameServer.addAccount(app, "01512345678", "secret9", "Salma");
        FirebaseAuth.getInstance().signOut();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Here the number is typed with its leading 0, which checkNumber keeps as it is.
        type(login, R.id.phone_number, "01512345678");
        click(login, R.id.get_otp);
        click(login, R.id.forgot_password);
        assertTrue(Host.texts(login).contains("We sent a code by SMS to 01512345678"));
        Host.idle(1500); // the SMS signs the user in with the stored password and asks for a new one

        Activity profile = Host.follow().get();
        assertTrue(Host.texts(profile).contains("Reset your password"));
        // A reset only changes the password, so the name section is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.name_section).getVisibility());
        type(profile, R.id.password, "newpass1");
        type(profile, R.id.confirm_password, "newpass2");
        click(profile, R.id.update_profile);
        // A mismatch is reported first; then "short", five characters, fails the six-character
        // minimum.
        assertEquals("Password not match.", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.password, "short");
        type(profile, R.id.confirm_password, "short");
        click(profile, R.id.update_profile);
        assertEquals("Password requires 6 characters minimum.", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        type(profile, R.id.password, "newpass1");
        type(profile, R.id.confirm_password, "newpass1");
        click(profile, R.id.update_profile);
        assertTrue(Host.follow().get() instanceof MainActivity);
        assertEquals(SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5", app), "newpass1"), FirebaseFirestore.getInstance().readDocument(userData(app, "01512345678")).get("hashKey"));
        // The name set when the account was created survives the reset.
        assertEquals("Salma", FirebaseFirestore.getInstance().readDocument("account/" + FirebaseAuth.getInstance().getUid()).get("name"));
    }

    /**
     * Path of a phone's user data document, built with the same id scheme the app uses.
     */
    private static String userData(Application app, String phone) throws Exception {
        return "userData/" + SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("MD5", app), phone);
    }

    private static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        // Inputs may be Material TextInputLayout wrappers, whose inner EditText holds the text;
        // any other view is cast directly and must be an EditText.
        EditText edit = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        edit.setText(text);
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Same unwrapping as type, but plain TextViews are allowed since the value is only read.
        TextView textView = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (TextView) view;
        return textView.getText().toString();
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // The 200 ms of idling after each click gives work the handler starts time to finish
        // before the caller asserts.
        Host.idle(200);
    }
}
