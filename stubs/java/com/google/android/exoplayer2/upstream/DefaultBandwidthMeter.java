// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter: measures nothing; only passed to constructors.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
