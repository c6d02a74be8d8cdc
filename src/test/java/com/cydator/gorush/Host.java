package com.cydator.gorush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.FullScreenAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import gameserver.GameServer;

/** The host's part of a run: what a device does for the app and Robolectric does not. */
public class Host {

    public static final String DEVICE_ID = "a1b2c3d4e5f60718";

    /** The messaging token that Play services gave the app at the last boot. */
    public static String messagingToken;

    /** Starts the manifest's providers, installs the package signed, loads the server's data. */
    public static Application boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.cydator.gorush.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cydator.gorush.com.squareup.picasso");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        try (InputStream in = Host.class.getResourceAsStream("/host/signing-cert.der")) {
            info.signatures = new Signature[]{new Signature(in.readAllBytes())};
        }
        info.applicationInfo.sourceDir = "/data/app/com.cydator.gorush/base.apk";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Play services issue the messaging token; the library keeps it in its own token store.
        messagingToken = UUID.randomUUID() + ":host";
        Class<?> storeType = Class.forName("com.google.firebase.messaging.Store");
        Constructor<?> newStore = storeType.getDeclaredConstructor(Context.class);
        Method saveToken = storeType.getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class);
        Field store = FirebaseMessaging.class.getDeclaredField("store");
        newStore.setAccessible(true);
        saveToken.setAccessible(true);
        store.setAccessible(true);
        store.set(null, newStore.newInstance(app));
        saveToken.invoke(store.get(null), "", FirebaseApp.getInstance().getOptions().getGcmSenderId(), messagingToken, String.valueOf(info.versionCode));
        FullScreenAd.failToShow = false;
        GameServer.reset();
        GameServer.loadSeed(app);
        idle(100);
        return app;
    }

    /** Runs the main looper for this much clock time, in small steps, letting other threads work. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    /** The next activity the app asked for (or null), system screens skipped. */
    public static Intent nextActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            // a system screen, such as the permission request: the host answers nothing
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /** Opens the activity the app asked for last (or null), as the system would. */
    public static ActivityController<? extends Activity> follow() throws Exception {
        Intent next = nextActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return controller;
    }

    /** The texts a person sees: the activity's shown views, then each dialog that is showing. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Changes these fields (key, value pairs) of a stored document. */
    public static void set(String path, Object... fieldsAndValues) {
        Map<String, Object> doc = FirebaseFirestore.getInstance().readDocument(path);
        doc.putAll(fields(fieldsAndValues));
        FirebaseFirestore.getInstance().writeDocument(path, doc);
    }

    /** A document's fields from key, value pairs. */
    public static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A player's row of a game's result, as the game server writes it (ludoGamePlay, shootGamePlay). */
    public static Map<String, Object> resultRow(String gameId, String uid, String name, long position, String amount) {
        return fields("gameId", gameId, "uid", uid, "name", name, "image", "default", "position", position, "amount", amount);
    }
}
