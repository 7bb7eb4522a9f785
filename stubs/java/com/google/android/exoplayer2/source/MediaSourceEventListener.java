// Stand-in for ExoPlayer 2.9's MediaSourceEventListener: only named by HlsMediaSource's constructor.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
