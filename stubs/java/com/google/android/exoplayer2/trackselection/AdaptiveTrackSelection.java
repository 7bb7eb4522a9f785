// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection: the stand-in player has no tracks to adapt.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {}

    public static final class Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {}
    }
}
