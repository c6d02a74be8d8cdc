/*
 * Turns each incoming data message into a high-priority notification and, when its "sound" value
 * is "high", plays the default notification tone on the music stream at full volume.
 * onMessageReceived first calls sendNotification, which builds and posts the notification
 * synchronously, including any blocking image download, and only then handles the audio. The
 * payload map, the audio manager and the volume from before the raise are captured by the
 * completion listener and the catch block, so either one can put the volume back once the tone
 * ends or fails. The payload keys read are "title", "message", "image" and "sound", and any of
 * them may be absent.
 */
package com.cydator.gorush.notificationSystem;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydator.gorush.MainActivity;
import com.cydator.gorush.R;

import java.net.URL;
import java.util.Map;

public class MyFirebaseMessaging extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // getData() holds only the data payload. A key that was not sent comes back as null, and
        // the code below checks for that only on "sound" and "image".
        final Map<String,String>maps = remoteMessage.getData();

        // Runs before the audio work, so a slow image download delays the tone as well.
        sendNotification(maps);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Read before any change, so the listener and the catch block can restore this exact
        // level. It must stay final to be captured by the anonymous listener.
        final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Only the exact, case-sensitive value "high" raises the volume. A missing key or any
        // other value leaves the stream as it is.
        if(maps.get("sound") != null && maps.get("sound").equals("high")){
            // Skips the call when the stream is already at its maximum.
            if (currentVolume < maxVolume) {
                // The flags value 0 changes the level without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            }
        }

        try {
            // The same default notification tone that sendNotification sets on the notification
            // itself.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RingtoneManager.getRingtone(getApplicationContext(), notification);
            MediaPlayer mMediaPlayer = new MediaPlayer();

            mMediaPlayer.setDataSource(MyFirebaseMessaging.this, notification);
            // Fires only after start(), so it only ever runs on the "high" path.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // Restore the volume that was raised for a "high" sound message
                    if(maps.get("sound") != null && maps.get("sound").equals("high")){
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    }
                    // Frees the player once playback has finished.
                    mp.release();
                }
            });

            // prepare() is synchronous and throws on a bad source. The catch below logs it and puts
            // the volume back; the notification is already posted by then.
            mMediaPlayer.prepare();

            // The player is prepared for every message but started only for "high" sound; an
            // unstarted one is released at once.
            if(maps.get("sound") != null && maps.get("sound").equals("high")){
                mMediaPlayer.start();
            } else mMediaPlayer.release();

        } catch (Exception e) {
            // Catches any failure from setDataSource, prepare or start.
            e.printStackTrace();
            // No tone plays, so the raised volume is put back now.
            if(maps.get("sound") != null && maps.get("sound").equals("high")){
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        }
    }

    /**
     * Every call posts under the fixed id 1, so a new message replaces the previous notification
     * rather than adding another one. Tapping it opens MainActivity.
     */
    private void sendNotification(final Map<String,String>maps) {

            Intent intent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists from API 23 onward, which is why older releases get
            // FLAG_UPDATE_CURRENT alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The request code is always 0 and the intent is the same, so each call updates a
                // single shared PendingIntent.
                pendingIntent =
                        PendingIntent.getActivity(this, 0 /* request code */,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0 /* request code */,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The channel id comes from a resource and must match the channel created below. With
            // setAutoCancel(false), tapping the notification does not remove it. On API 26 and
            // later the channel, not these builder settings, decides the sound, vibration, lights
            // and importance.
            final NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                            .setContentTitle(maps.get("title"))
                            .setContentText(maps.get("message"))
                            .setAutoCancel(false)
                            .setContentIntent(pendingIntent)
                            .setLargeIcon(BitmapFactory.decodeResource(MyFirebaseMessaging.this.getResources(), R.mipmap.ic_launcher))
                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                            .setLights(Color.RED, 1000, 300)
                            .setSound(soundUri)
                            .setDefaults(Notification.DEFAULT_VIBRATE)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setColor(getResources().getColor(R.color.colorPrimaryDark))
                            .setSmallIcon(R.mipmap.ic_launcher);

        try {
            String imageUrl = maps.get("image");
            // An empty string is treated the same as a missing key, so no download is attempted.
            if (imageUrl!=null&&!"".equals(imageUrl)) {
                URL url             =   new URL(imageUrl);
                // A blocking network read on the thread delivering the message.
                java.io.InputStream in = url.openConnection().getInputStream();
                Bitmap image = BitmapFactory.decodeStream(in);
                // The stream is closed only after decoding.
                in.close();

                // The downloaded bitmap appears as the expanded picture, with the fixed summary
                // text "MSL".
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(image)
                        .setSummaryText("MSL"));

            }
        } catch(java.io.IOException e) {
            // Only IOException is caught here. The notification is still posted, just without the
            // big picture.
            e.printStackTrace();
        }

        NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Creating a channel whose id already exists does not reset it, so after the first
            // message any settings the user has changed on it are kept. IMPORTANCE_HIGH lets the
            // notification make sound and pop up.
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id),
                  "MSL", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            channel.setDescription("MSL");

            channel.setShowBadge(true);
            // With no braces, this condition guards only the enableLights call below.
            // setShowBadge(true) just above makes it true.
            if (channel.canShowBadge())

                channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

            notificationManager.createNotificationChannel(channel);
        }

        // Uses the fixed id 1; see sendNotification.
        notificationManager.notify(1, notificationBuilder.build());

    }
}
