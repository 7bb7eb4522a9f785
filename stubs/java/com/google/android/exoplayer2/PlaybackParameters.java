// Stand-in for ExoPlayer 2.9's PlaybackParameters: only named by listener signatures (speed 1).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
