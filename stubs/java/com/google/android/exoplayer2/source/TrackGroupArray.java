// Stand-in for ExoPlayer 2.9's TrackGroupArray: only named by listener signatures.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
