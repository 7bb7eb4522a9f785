// Stand-in for ExoPlayer 2.9's TimelineQueueNavigator: keeps its session; for the connector, publishes the
// description of each of the player's windows as the session's queue and the current one as its metadata.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.List;

public abstract class TimelineQueueNavigator {
    private final MediaSessionCompat mediaSession;

    public TimelineQueueNavigator(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public abstract MediaDescriptionCompat getMediaDescription(Player player, int windowIndex);

    void publish(Player player) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        // Every window is queued here, whereas ExoPlayer's navigator publishes at most its maximum
        // queue size, 10 by default, of windows around the current one.
        for (int i = 0; i < player.getCurrentTimeline().getWindowCount(); i++) {
            queue.add(new MediaSessionCompat.QueueItem(getMediaDescription(player, i), i));
        }
        mediaSession.setQueue(queue);
        int current = player.getCurrentWindowIndex();
        if (current >= queue.size()) return;
        MediaDescriptionCompat description = queue.get(current).getDescription();
        CharSequence title = description.getTitle();
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.getMediaId())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title == null ? null : title.toString())
                .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description.getDescription())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, description.getIconBitmap())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Math.max(player.getDuration(), -1))
                .build());
    }
}
