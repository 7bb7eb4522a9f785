// Stand-in for ExoPlayer 2.9's Player: the playback calls and the listener the app uses.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * In ExoPlayer these are IntDef annotations listing the allowed values. Here they list none,
     * so lint checks nothing passed under them.
     */
    @Retention(RetentionPolicy.SOURCE) @interface State {}
    @Retention(RetentionPolicy.SOURCE) @interface TimelineChangeReason {}
    @Retention(RetentionPolicy.SOURCE) @interface DiscontinuityReason {}
    @Retention(RetentionPolicy.SOURCE) @interface RepeatMode {}

    interface EventListener {
        default void onTimelineChanged(Timeline timeline, Object manifest, @TimelineChangeReason int reason) {}

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

        default void onLoadingChanged(boolean isLoading) {}

        default void onPlayerStateChanged(boolean playWhenReady, @State int playbackState) {}

        default void onRepeatModeChanged(@RepeatMode int repeatMode) {}

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

        default void onPlayerError(ExoPlaybackException error) {}

        default void onPositionDiscontinuity(@DiscontinuityReason int reason) {}

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

        default void onSeekProcessed() {}
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    void stop();

    void release();

    int getCurrentWindowIndex();

    int getNextWindowIndex();

    int getPreviousWindowIndex();

    long getCurrentPosition();

    long getDuration();

    Timeline getCurrentTimeline();
}
