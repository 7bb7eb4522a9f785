// Stand-in for ExoPlayer 2.9's ExoPlaybackException: a load error of the stand-in player.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
