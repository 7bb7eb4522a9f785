// Stand-in for ExoPlayer 2.9's MediaSource: what the stand-in player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
