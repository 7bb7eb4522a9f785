// Stand-in for ExoPlayer 2.9's Timeline: the number of windows of the prepared source.
package com.google.android.exoplayer2;

public final class Timeline {
    private final int windowCount;

    public Timeline(int windowCount) {
        this.windowCount = windowCount;
    }

    public int getWindowCount() {
        return windowCount;
    }
}
