// Stand-in for ExoPlayer 2.9's MediaSessionConnector: keeps the session, player and queue navigator, and while
// it has a player publishes the player's play state and the navigator's queue and current item to the session.
// Media buttons and transport controls are not connected.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

public final class MediaSessionConnector {
    public interface PlaybackPreparer {
    }

    private final MediaSessionCompat mediaSession;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            update();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            update();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            update();
        }
    };
    private Player player;
    private PlaybackPreparer playbackPreparer;
    private TimelineQueueNavigator queueNavigator;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void setQueueNavigator(TimelineQueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
        update();
    }

    public void setPlayer(Player player, PlaybackPreparer playbackPreparer) {
        if (this.player != null) this.player.removeListener(playerListener);
        this.player = player;
        this.playbackPreparer = playbackPreparer;
        if (player != null) player.addListener(playerListener);
        update();
    }

    private void update() {
        if (player == null) return;
        int state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING: state = PlaybackStateCompat.STATE_BUFFERING; break;
            case Player.STATE_READY: state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED; break;
            case Player.STATE_ENDED: state = PlaybackStateCompat.STATE_STOPPED; break;
            default: state = PlaybackStateCompat.STATE_NONE;
        }
        // Speed is fixed at 1 and no supported actions are set, whereas ExoPlayer's connector
        // reports the player's speed and the actions it can handle.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, player.getCurrentPosition(), 1f)
                .setActiveQueueItemId(player.getCurrentWindowIndex())
                .build());
        if (queueNavigator != null) queueNavigator.publish(player);
    }
}
