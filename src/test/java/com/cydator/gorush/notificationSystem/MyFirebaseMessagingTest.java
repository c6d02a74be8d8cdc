/*
 * Tests the push-message service from end to end under Robolectric. A first data message carries
 * an image URL and a high sound flag. It must post a high-importance notification with the
 * downloaded picture, raise the music stream to its maximum while the tone plays, restore the
 * volume when the tone ends, and open the home screen when tapped. A second, plain message must
 * replace the first under the same notification id. A loopback HTTP server supplies the image, and
 * the default notification tone is given a fake half-second length so playback can finish while
 * the looper idles.
 */
package com.cydator.gorush.notificationSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.provider.Settings;

import com.cydator.gorush.Host;
import com.cydator.gorush.MainActivity;
import com.cydator.gorush.R;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingTest {

    @Test
    public void eachMessagePostsNotificationOneThatOpensHome() throws Exception {
        Application app = Host.boot();
        // The picture's host, on the loopback interface.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40×20 RGB PNG gives the service a real image to decode into the notification
        // picture.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port; the message URL reads it back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/promo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        // The device's default notification tone, half a second long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Settings.System.DEFAULT_NOTIFICATION_URI.toString()),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = app.getSystemService(AudioManager.class);
        // A starting volume of 3 lets the later checks tell a raised volume from a restored one.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every media player created, so the last check can count the
        // released ones.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MyFirebaseMessaging service = Robolectric.buildService(MyFirebaseMessaging.class).create().get();

        try {
            service.onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("title", "Weekend cup")
                    .addData("message", "Win double gems").addData("sound", "high")
                    .addData("image", "http://127.0.0.1:" + server.getAddress().getPort() + "/promo.png").build());
        } finally {
            // The server stops once the call returns, so the picture must be fetched within
            // onMessageReceived.
            server.stop(0);
        }
        // The service posts under notification id 1.
        Notification first = shadowOf(notifications).getNotification(1);
        NotificationChannel channel = notifications.getNotificationChannel(first.getChannelId());
        assertEquals(app.getString(R.string.notification_channel_id), channel.getId());
        assertEquals("MSL", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("Weekend cup", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Win double gems", first.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(first.extras.getParcelable(Notification.EXTRA_PICTURE));
        // While the tone plays, the music stream sits at its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 600 ms goes past the 500 ms tone, so its completion runs and puts the volume back to 3.
        Host.idle(600);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        first.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        service.onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("title", "Daily gift")
                .addData("message", "Open the gift box").build());
        // Still one notification: the second message reused id 1 and replaced the first.
        assertEquals(1, shadowOf(notifications).size());
        Notification second = shadowOf(notifications).getNotification(1);
        assertEquals("Daily gift", second.extras.getString(Notification.EXTRA_TITLE));
        assertNull(second.extras.getParcelable(Notification.EXTRA_PICTURE));
        // Without a sound key, the volume is left at 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // the app's tone players (the looked-up Ringtone makes its own): the played one is let go
        // when it ends, the unplayed one at once
        assertEquals(2, players.stream().filter(player -> player.getState() == ShadowMediaPlayer.State.END).count());
    }
}
