// Stand-in for ExoPlayer 2.9's PlayerNotificationManager: while it has a player, posts a media notification on
// its channel from the MediaDescriptionAdapter (title, text, content intent, large icon) and posts it again when
// the player's state or window changes; setPlayer(null) cancels it. No playback actions are shown.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

public class PlayerNotificationManager {
    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        PendingIntent createCurrentContentIntent(Player player);

        String getCurrentContentText(Player player);

        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    public interface NotificationListener {
        default void onNotificationStarted(int notificationId, Notification notification) {}

        default void onNotificationCancelled(int notificationId) {}
    }

    /** Takes a large icon that the adapter loads later; ignored once the notification moved on. */
    public final class BitmapCallback {
        private final int notificationTag;

        private BitmapCallback(int notificationTag) {
            this.notificationTag = notificationTag;
        }

        public void onBitmap(Bitmap bitmap) {
            if (bitmap != null && player != null && notificationTag == postCount) {
                startOrUpdateNotification(bitmap);
            }
        }
    }

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private final NotificationManagerCompat notificationManager;
    private final Player.EventListener playerListener = new Player.EventListener() {
        // Every state callback posts the notification again here, while ExoPlayer's class updates
        // it only when the playback state or the play-when-ready flag has changed since the last
        // callback.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            startOrUpdateNotification(null);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            startOrUpdateNotification(null);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            startOrUpdateNotification(null);
        }
    };
    private NotificationListener notificationListener;
    private Player player;
    private MediaSessionCompat.Token mediaSessionToken;
    private boolean ongoing = true;
    private boolean started;
    private int postCount;

    private PlayerNotificationManager(Context context, String channelId, int notificationId,
            MediaDescriptionAdapter mediaDescriptionAdapter) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
        notificationManager = NotificationManagerCompat.from(this.context);
    }

    public static PlayerNotificationManager createWithNotificationChannel(Context context, String channelId,
            int channelName, int notificationId, MediaDescriptionAdapter mediaDescriptionAdapter) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(channelName),
                    NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return new PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter);
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public void setPlayer(Player player) {
        if (this.player == player) return;
        if (this.player != null) {
            this.player.removeListener(playerListener);
            stopNotification();
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
            startOrUpdateNotification(null);
        }
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        if (player != null) startOrUpdateNotification(null);
    }

    public void setMediaSessionToken(MediaSessionCompat.Token token) {
        mediaSessionToken = token;
        if (player != null) startOrUpdateNotification(null);
    }

    private void startOrUpdateNotification(Bitmap largeIcon) {
        if (player == null) return;
        postCount++;
        if (largeIcon == null) largeIcon = mediaDescriptionAdapter.getCurrentLargeIcon(player, new BitmapCallback(postCount));
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        if (mediaSessionToken != null) style.setMediaSession(mediaSessionToken);
        // The small icon is always the platform's play icon and no time is ever shown; ExoPlayer's
        // class uses its own notification icon and, with its chronometer on and content playing,
        // shows the elapsed time.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(mediaDescriptionAdapter.getCurrentContentTitle(player))
                .setContentText(mediaDescriptionAdapter.getCurrentContentText(player))
                .setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
                .setLargeIcon(largeIcon)
                .setOngoing(ongoing)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(style)
                .build();
        notificationManager.notify(notificationId, notification);
        if (!started) {
            started = true;
            if (notificationListener != null) notificationListener.onNotificationStarted(notificationId, notification);
        }
    }

    private void stopNotification() {
        if (!started) return;
        started = false;
        notificationManager.cancel(notificationId);
        if (notificationListener != null) notificationListener.onNotificationCancelled(notificationId);
    }
}
