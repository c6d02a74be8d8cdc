/*
 * Checks the start screen against the settings document it reads from Firestore. When the document
 * allows it, the screen stores the settings and hands over to MainActivity; when the document
 * marks the app off or asks for an update, it stays and shows the document's own text. Each test
 * boots the app with Host.boot and uses the path built in setUp, so the tests read and change the
 * same document the screen reads.
 */
package com.cydator.gorush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cydator.gorush.api.ApiUrl;
import com.cydator.gorush.api.SimpleCrypto;
import com.cydator.gorush.common.Common;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Application app;
    private String settingsPath;

    @Before
    public void setUp() throws Exception {
        app = Host.boot();
        // The document id is "data" encrypted under the first 32 characters of the app's SHA
        // signature info, so the id follows the signing key rather than being fixed in the test;
        // substring throws if that info is shorter than 32 characters.
        settingsPath = "settings/" + SimpleCrypto.encrypt(ApiUrl.getSignInfoNew("SHA", app).substring(0, 32), "data");
    }

    @Test
    public void savesTheSettingsAndGoesHome() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The screen's read and its hand-over are asynchronous, so the assertions below only hold
        // after this wait.
        Host.idle(500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Common.currentSetting must now hold what the document holds, compared field by field for
        // three of its fields.
        Map<String, Object> settings = FirebaseFirestore.getInstance().readDocument(settingsPath);
        assertEquals(settings.get("hashKey"), Common.currentSetting(app).getHashKey());
        assertEquals(settings.get("buyOneLife"), Common.currentSetting(app).getBuyOneLife());
        assertEquals(settings.get("updateMessage"), Common.currentSetting(app).getUpdateMessage());
    }

    @Test
    public void anUpdateThatMovedThePackageStillGoesHome() throws Exception {
        // the package's path as cached before an update moved it
        app.getSharedPreferences("rootLink", Context.MODE_PRIVATE).edit().putString("link", "/data/app/com.cydator.gorush-1/base.apk").commit();
        // The stored link no longer matches where the package lives, and the screen must still
        // reach MainActivity rather than stopping on it.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Host.idle(500);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staysAndSaysWhyWhenOffOrOutdated() throws Exception {
        Map<String, Object> settings = FirebaseFirestore.getInstance().readDocument(settingsPath);
        // With status false the screen starts nothing and shows the document's message.
        settings.put("status", false);
        FirebaseFirestore.getInstance().writeDocument(settingsPath, settings);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Host.idle(500);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertTrue(Host.texts(splash).contains(settings.get("message")));

        settings.put("status", true);
        // Status is back to true here, so only the version value of 2 keeps the screen from going
        // on, and the update message is what it shows.
        settings.put("version", 2L);
        FirebaseFirestore.getInstance().writeDocument(settingsPath, settings);
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Host.idle(500);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertTrue(Host.texts(splash).contains(settings.get("updateMessage")));
    }
}
