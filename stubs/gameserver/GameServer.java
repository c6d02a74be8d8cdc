// Stand-in for the game's server: its callable functions (reached through the FirebaseFunctions
// stand-in) and its starting data (seed.json, loaded into the Firestore stand-in). The callables
// answer from their inputs and the stored documents. Values the app sends encrypted are read
// with the app's own SimpleCrypto under the apiMd5 key it sends; a password is kept as the app
// sends it (SimpleCrypto hex under that key), in userData/{phoneEn}.hashKey. The "SMS" with a
// code goes out as the phone's SMS retriever delivers it: an SMS_RETRIEVED_ACTION broadcast.
package gameserver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.cydator.gorush.api.ApiUrl;
import com.cydator.gorush.api.SimpleCrypto;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

public class GameServer {

    private static final String EMAIL_HOST = "@login-host.example";
    private static final SecureRandom random = new SecureRandom();

    private static final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, purpose}
    private static final Map<String, String> lastSms = new HashMap<>(); // phone -> last code sent
    private static final Map<String, String> newPasswords = new HashMap<>(); // phone -> hashKey
    private static final Map<String, String> requestKeys = new HashMap<>(); // phone -> requestKey
    private static String settingsId;
    private static Map<String, Object> newAccount;

    private static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    // ---- stand-in-only calls for the start and the tests ----

    /** Writes seed.json's documents into the Firestore stand-in (again each time: a reset). */
    public static void loadSeed(Context context) throws Exception {
        InputStream in = GameServer.class.getClassLoader().getResourceAsStream("gameserver/seed.json");
        JSONObject seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        // The settings document's id is what the app computes from its installed signature.
        settingsId = SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("SHA", context).substring(0, 32), "data");
        db().writeDocument("settings/" + settingsId, map(seed.getJSONObject("settings")));
        newAccount = map(seed.getJSONObject("newAccount"));
        JSONObject documents = seed.getJSONObject("documents");
        for (Iterator<String> paths = documents.keys(); paths.hasNext(); ) {
            String path = paths.next();
            db().writeDocument(path, map(documents.getJSONObject(path)));
        }
    }

    /** Forgets codes and pending sign-ups, and empties Firestore, Auth and the Realtime Database. */
    public static void reset() {
        codes.clear();
        lastSms.clear();
        newPasswords.clear();
        requestKeys.clear();
        db().clear();
        FirebaseAuth.getInstance().clear();
        FirebaseDatabase.getInstance().clear();
    }

    /** The last code sent by SMS to this phone (11 digits, "01..."), or null. */
    public static String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /**
     * A registered user with its password set on this device, signed in, as after sign-up and
     * ProfileUpdate: Auth account, account/{uid}, userData/{phoneEn}. Returns the uid.
     */
    public static String addAccount(Context context, String phone, String password, String name) throws Exception {
        String key = ApiUrl.getSignInfoNew("MD5", context);
        String uid = FirebaseAuth.getInstance().addUser(phone + EMAIL_HOST, password).getUid();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        createAccount(uid, phone, SimpleCrypto.encrypt(key, phone), SimpleCrypto.encrypt(key, password), deviceId, "yes");
        update("account/" + uid, "name", name);
        return uid;
    }

    // ---- the callables ----

    @SuppressWarnings("unchecked")
    public static Object call(String name, Object data) throws Exception {
        Map<String, Object> in = (Map<String, Object>) data;
        switch (name) {
            case "signUpPhoneCheck": return signUpPhoneCheck(in);
            case "signUpOtpCheck": return signUpOtpCheck(in);
            case "signUpPasswordCheck": return signUpPasswordCheck(in);
            case "signUpCreateAccount": return signUpCreateAccount(in);
            case "accountPasswordUpdate": return accountPasswordUpdate(in);
            case "buyOneLife": return buyOneLife();
            case "deleteAccount": return deleteAccount(in);
            case "requestClaim": return requestClaim(in);
            // An unknown name fails the returned Task with this IllegalArgumentException
            // (MainThread.answer passes it to setException), unlike the Firebase Functions SDK,
            // which fails a call to a missing function with a FirebaseFunctionsException.
            default: throw new IllegalArgumentException("No callable named " + name);
        }
    }

    // method "init": known phone -> old (or block); new phone -> otp by SMS. "forgot": SMS to a known phone.
    private static Map<String, Object> signUpPhoneCheck(Map<String, Object> in) {
        String phone = (String) in.get("phone");
        Map<String, Object> user = db().readDocument("userData/" + in.get("phoneEn"));
        if ("forgot".equals(in.get("method"))) {
            if (user == null) return error("errorMessage", "This number is not registered.");
            sendSms(phone, "forgot");
            return fields("status", "done");
        }
        if (user != null) return fields("status", "done", "type", "block".equals(user.get("status")) ? "block" : "old");
        newPasswords.put(phone, (String) in.get("userHashKey"));
        sendSms(phone, "signup");
        return fields("status", "done", "type", "otp");
    }

    private static Map<String, Object> signUpOtpCheck(Map<String, Object> in) throws Exception {
        String userPath = "userData/" + in.get("phoneEn");
        String phone = SimpleCrypto.decrypt((String) in.get("apiMd5"), (String) in.get("phoneEn"));
        String[] sent = codes.get(phone);
        if (sent == null || !sent[0].equals(in.get("otp"))) return error("errorMessage", "Wrong OTP. Please try again.");
        codes.remove(phone);
        if (sent[1].equals("signup")) {
            requestKeys.put(phone, newKey());
            return fields("status", "done", "reason", "ac_otp", "requestKey", requestKeys.get(phone), "hashKey", newPasswords.get(phone));
        }
        update(userPath, "currentId", in.get("deviceId"));
        Object hashKey = db().readDocument(userPath).get("hashKey");
        if (sent[1].equals("forgot")) {
            requestKeys.put(phone, newKey());
            return fields("status", "done", "reason", "ac_otp", "requestKey", requestKeys.get(phone), "hashKey", hashKey);
        }
        return fields("status", "done", "reason", "new_device", "hashKey", hashKey);
    }

    private static Map<String, Object> signUpPasswordCheck(Map<String, Object> in) {
        Map<String, Object> user = db().readDocument("userData/" + in.get("phoneEn"));
        if (user == null) return error("errorMessage", "This number is not registered.");
        // Both are SimpleCrypto hex under the same key, so equal passwords give equal hex.
        if (!Objects.equals(user.get("hashKey"), in.get("userPassword"))) return error("errorMessage", "Wrong password.");
        if (Objects.equals(user.get("currentId"), in.get("deviceId"))) {
            return fields("status", "done", "type", "verified", "hashKey", user.get("hashKey"));
        }
        sendSms((String) in.get("phone"), "device");
        return fields("status", "done", "type", "new_device");
    }

    private static Map<String, Object> signUpCreateAccount(Map<String, Object> in) {
        String phone = (String) in.get("phone");
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid == null || !Objects.equals(requestKeys.get(phone), in.get("requestKey"))) {
            return error("message", "Your request has expired. Please try again.");
        }
        if (db().readDocument("userData/" + in.get("phoneEn")) != null) return error("message", "This number is already registered.");
        requestKeys.remove(phone);
        createAccount(uid, phone, (String) in.get("phoneEn"), newPasswords.remove(phone), in.get("deviceId"), "no");
        Map<String, Object> account = db().readDocument("account/" + uid);
        account.put("referredBy", in.get("referredBy"));
        account.put("operatorId", in.get("operatorId"));
        account.put("operatorType", in.get("operatorType"));
        db().writeDocument("account/" + uid, account);
        return fields("status", "done", "message", "Account created.");
    }

    private static Map<String, Object> accountPasswordUpdate(Map<String, Object> in) {
        String userPath = "userData/" + in.get("phoneEn");
        String uid = FirebaseAuth.getInstance().getUid();
        Map<String, Object> user = db().readDocument(userPath);
        if (user == null || uid == null || !uid.equals(user.get("uid"))) return error("errorMessage", "Please login first.");
        user.put("hashKey", in.get("userPassword"));
        user.put("password_set", "yes");
        db().writeDocument(userPath, user);
        // ProfileUpdate sends "msl_not_set" when only the password is reset.
        if (!"msl_not_set".equals(in.get("userName"))) update("account/" + uid, "name", in.get("userName"));
        return fields("status", "done");
    }

    // Takes the settings' price from the gems; the app then adds the life itself.
    private static Map<String, Object> buyOneLife() {
        String path = "account/" + FirebaseAuth.getInstance().getUid();
        Map<String, Object> account = db().readDocument(path);
        long price = number(db().readDocument("settings/" + settingsId).get("buyOneLife"));
        if (number(account.get("gems")) < price) return error("message", "You need " + price + " gems to buy a life.");
        account.put("gems", number(account.get("gems")) - price);
        db().writeDocument(path, account);
        return fields("status", "done", "message", "You bought one life.");
    }

    private static Map<String, Object> deleteAccount(Map<String, Object> in) {
        String uid = FirebaseAuth.getInstance().getUid();
        Map<String, Object> account = db().readDocument("account/" + uid);
        if (account == null || !Objects.equals(account.get("phone"), in.get("phone"))) {
            return error("message", "This number does not match your account.");
        }
        db().deleteDocument("account/" + uid);
        db().deleteDocument("userData/" + in.get("phoneEn"));
        FirebaseAuth.getInstance().deleteUser(uid);
        return fields("status", "done", "message", "Your account is deleted.");
    }

    // Checks the gift against the user's games played (and gems, for a shared gift), takes the
    // gems and writes the claim to userGift/{docId}.
    private static Map<String, Object> requestClaim(Map<String, Object> in) {
        if (!Boolean.TRUE.equals(db().readDocument("settings/" + settingsId).get("status"))) return error("message", "server_down");
        String uid = FirebaseAuth.getInstance().getUid();
        boolean own = "own".equals(in.get("claimType"));
        String giftPath = (own ? "account/" + uid + "/giftBox/" : "giftBox/") + in.get("claimId");
        Map<String, Object> gift = db().readDocument(giftPath);
        Map<String, Object> account = db().readDocument("account/" + uid);
        String docId = (String) in.get("docId");
        if (gift == null || !"enable".equals(gift.get("status"))) return error("message", "This gift is not available.");
        if (docId.isEmpty() || db().readDocument("userGift/" + docId) != null) return error("message", "This claim is already sent.");
        if (number(account.get("gamePlay")) < number(gift.get("gamePlay"))) {
            return error("message", "Play " + number(gift.get("gamePlay")) + " Battle to Unlock");
        }
        if (own) {
            if (number(gift.get("time")) < System.currentTimeMillis()) return error("message", "This gift has expired.");
            update(giftPath, "status", "claimed");
        } else {
            if (number(account.get("gems")) < number(gift.get("gems"))) return error("message", "You do not have enough gems.");
            update("account/" + uid, "gems", number(account.get("gems")) - number(gift.get("gems")));
        }
        Map<String, Object> claim = fields("uid", uid, "claimId", in.get("claimId"), "claimType", in.get("claimType"),
                "transactionId", in.get("transactionId"), "title", gift.get("title"), "gems", number(gift.get("gems")),
                "status", "Pending", "userStatus", "pending", "time", System.currentTimeMillis());
        db().writeDocument("userGift/" + docId, claim);
        return fields("status", "Pending", "message", "Your claim is being processed.");
    }

    // ---- helpers ----

    private static void createAccount(String uid, String phone, String phoneEn, String hashKey, Object deviceId, String passwordSet) {
        Map<String, Object> account = new HashMap<>(newAccount);
        account.put("uid", uid);
        account.put("phone", phone);
        db().writeDocument("account/" + uid, account);
        db().writeDocument("account/" + uid + "/checkGift/data", fields("status", 0L));
        db().writeDocument("userData/" + phoneEn, fields("uid", uid, "phone", phone, "hashKey", hashKey,
                "password_set", passwordSet, "currentId", deviceId, "status", "active"));
    }

    private static void sendSms(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, purpose});
        lastSms.put(phone, code);
        final Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your verification code is " + code);
        final Context context = FirebaseApp.getInstance().getApplicationContext();
        // An SMS takes a moment to arrive.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // This broadcast goes out whether or not the app has started the SMS retriever,
                // unlike Play services, which delivers SMS_RETRIEVED_ACTION only after the app
                // starts its SmsRetriever client and only within that client's five-minute wait.
                context.sendBroadcast(sms);
            }
        }, 1000);
    }

    private static void update(String path, String field, Object value) {
        Map<String, Object> doc = db().readDocument(path);
        doc.put(field, value);
        db().writeDocument(path, doc);
    }

    private static String newKey() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static long number(Object value) {
        return value == null ? 0 : ((Number) value).longValue();
    }

    private static Map<String, Object> error(String messageKey, String message) {
        return fields("status", "error", messageKey, message);
    }

    private static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    // org.json values as Firestore values: objects as maps, arrays as lists, whole numbers as Long.
    private static Map<String, Object> map(JSONObject json) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, value(json.get(key)));
        }
        return map;
    }

    private static Object value(Object json) throws Exception {
        if (json instanceof JSONObject) return map((JSONObject) json);
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(value(((JSONArray) json).get(i)));
            return list;
        }
        if (json instanceof Integer) return ((Integer) json).longValue();
        return json == JSONObject.NULL ? null : json;
    }
}
