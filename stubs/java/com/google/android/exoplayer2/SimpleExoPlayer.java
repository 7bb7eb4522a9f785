// Stand-in for ExoPlayer 2.9's SimpleExoPlayer: decodes and renders nothing. The prepared source's windows
// (one per source of a ConcatenatingMediaSource) play on SystemClock.elapsedRealtime. The current window's
// ExtractorMediaSource is read through its DataSource on a background thread, bytes dropped, until stop,
// release or another window or source; the player is READY once its first bytes came (other sources at
// once). A constant-bitrate MP3 of known length gives the window a duration. Listeners run on the main Looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SimpleExoPlayer implements ExoPlayer {
    private static final int TIMELINE_CHANGE_REASON_PREPARED = 0;
    private static final int TIMELINE_CHANGE_REASON_DYNAMIC = 2;
    private static final int DISCONTINUITY_REASON_SEEK = 1;
    private static final int[] MPEG1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};

    /**
     * Every event is posted to the main Looper here, whereas ExoPlayer delivers events on the
     * Looper of the thread that created the player.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<MediaSource> windows = new ArrayList<>();
    private long[] durations = new long[0];
    private int windowIndex;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long clockStartMs = -1;
    private Loader loader;

    SimpleExoPlayer() {}

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public synchronized void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        pauseClock();
        windows.clear();
        addWindows(mediaSource);
        durations = new long[windows.size()];
        Arrays.fill(durations, C.TIME_UNSET);
        if (resetPosition || windowIndex >= windows.size()) {
            windowIndex = 0;
            positionMs = 0;
        }
        int count = windows.size();
        post(l -> l.onTimelineChanged(new Timeline(count), null, TIMELINE_CHANGE_REASON_PREPARED));
        enterWindow();
    }

    @Override
    public synchronized int getPlaybackState() {
        return state;
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == this.playWhenReady) return;
        pauseClock();
        this.playWhenReady = playWhenReady;
        resumeClock();
        postState();
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public synchronized void seekTo(int windowIndex, long positionMs) {
        // An out-of-range window is silently ignored here, whereas ExoPlayer throws
        // IllegalSeekPositionException for it.
        if (windowIndex < 0 || (!windows.isEmpty() && windowIndex >= windows.size())) return;
        pauseClock();
        boolean newWindow = windowIndex != this.windowIndex;
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        resumeClock();
        post(l -> l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
        if (newWindow && state != STATE_IDLE) enterWindow();
        post(EventListener::onSeekProcessed);
    }

    @Override
    public synchronized void stop() {
        cancelLoader();
        setState(STATE_IDLE);
    }

    @Override
    public synchronized void release() {
        listeners.clear();
        stop();
    }

    @Override
    public synchronized int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public synchronized int getNextWindowIndex() {
        return windowIndex + 1 < windows.size() ? windowIndex + 1 : C.INDEX_UNSET;
    }

    @Override
    public synchronized int getPreviousWindowIndex() {
        return windowIndex > 0 ? windowIndex - 1 : C.INDEX_UNSET;
    }

    @Override
    public synchronized long getCurrentPosition() {
        long position = clockStartMs < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - clockStartMs;
        long duration = getDuration();
        // Position stops at the duration, but nothing here moves on to the next window or to
        // STATE_ENDED when a window runs out, unlike ExoPlayer. ENDED comes only from a window
        // index past the last source.
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    @Override
    public synchronized long getDuration() {
        return windowIndex < durations.length ? durations[windowIndex] : C.TIME_UNSET;
    }

    @Override
    public synchronized Timeline getCurrentTimeline() {
        return new Timeline(windows.size());
    }

    private void addWindows(MediaSource source) {
        if (source instanceof ConcatenatingMediaSource) {
            ConcatenatingMediaSource concatenating = (ConcatenatingMediaSource) source;
            for (int i = 0; i < concatenating.getSize(); i++) addWindows(concatenating.getMediaSource(i));
        } else {
            windows.add(source);
        }
    }

    /** Starts loading the current window and reports its tracks and state. */
    private void enterWindow() {
        cancelLoader();
        MediaSource source = windowIndex < windows.size() ? windows.get(windowIndex) : null;
        if (source instanceof ExtractorMediaSource) {
            loader = new Loader((ExtractorMediaSource) source, windowIndex);
            loader.start();
        }
        // Tracks are always reported as empty arrays, whereas ExoPlayer reports the tracks it
        // found in the media.
        post(l -> l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
        setState(source == null ? STATE_ENDED : loader != null ? STATE_BUFFERING : STATE_READY);
    }

    private void cancelLoader() {
        if (loader != null) {
            loader.canceled = true;
            loader.dataSource.close();
            loader = null;
        }
    }

    private void setState(int state) {
        if (state == this.state) return;
        pauseClock();
        this.state = state;
        resumeClock();
        postState();
    }

    private void pauseClock() {
        positionMs = getCurrentPosition();
        clockStartMs = -1;
    }

    private void resumeClock() {
        if (playWhenReady && state == STATE_READY) clockStartMs = SystemClock.elapsedRealtime();
    }

    private void postState() {
        boolean playWhenReady = this.playWhenReady;
        int state = this.state;
        post(l -> l.onPlayerStateChanged(playWhenReady, state));
    }

    private void post(Consumer<EventListener> event) {
        mainHandler.post(() -> {
            for (EventListener listener : listeners) event.accept(listener);
        });
    }

    private synchronized void onLoaded(Loader from, long durationMs) {
        if (from != loader) return;
        durations[from.window] = durationMs;
        if (durationMs != C.TIME_UNSET) {
            int count = windows.size();
            post(l -> l.onTimelineChanged(new Timeline(count), null, TIMELINE_CHANGE_REASON_DYNAMIC));
        }
        setState(STATE_READY);
    }

    private synchronized void onLoadError(Loader from, IOException e) {
        if (from != loader) return;
        loader = null;
        post(l -> l.onPlayerError(new ExoPlaybackException(e)));
        setState(STATE_IDLE);
    }

    /** Duration of a constant-bitrate MPEG audio layer III stream from its first frame header. */
    private static long mp3DurationMs(byte[] header, long audioBytes) {
        if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xE0) != 0xE0 || (header[1] & 0x06) != 0x02) return C.TIME_UNSET;
        int kbps = (((header[1] >> 3) & 3) == 3 ? MPEG1_L3_KBPS : MPEG2_L3_KBPS)[(header[2] >> 4) & 0x0F];
        // kbps equals bits per millisecond: 960000 audio bytes at 128 kbps give 960000 * 8 / 128 =
        // 60000 ms. Only the first frame's bitrate is used, so a variable-bitrate file gets no
        // Xing or VBRI duration as ExoPlayer's MP3 extractor would give.
        return kbps == 0 ? C.TIME_UNSET : audioBytes * 8 / kbps;
    }

    private final class Loader extends Thread {
        final ExtractorMediaSource source;
        final int window;
        final DataSource dataSource;
        volatile boolean canceled;

        Loader(ExtractorMediaSource source, int window) {
            super("ExoPlayer stand-in loader");
            setDaemon(true);
            this.source = source;
            this.window = window;
            dataSource = source.dataSourceFactory.createDataSource();
        }

        @Override
        public void run() {
            try {
                long length = dataSource.open(source.uri);
                byte[] buffer = new byte[8192];
                long audioStart = 0;
                int n = readFully(buffer, 10);
                if (n == 10 && buffer[0] == 'I' && buffer[1] == 'D' && buffer[2] == '3') {
                    audioStart = 10 + ((buffer[6] & 0x7F) << 21 | (buffer[7] & 0x7F) << 14 | (buffer[8] & 0x7F) << 7 | buffer[9] & 0x7F);
                    for (long left = audioStart - 10; left > 0 && n > 0; left -= n) {
                        n = dataSource.read(buffer, 0, (int) Math.min(left, buffer.length));
                    }
                    n = readFully(buffer, 4);
                }
                onLoaded(this, n >= 4 && length != C.LENGTH_UNSET ? mp3DurationMs(buffer, length - audioStart) : C.TIME_UNSET);
                while (!canceled && dataSource.read(buffer, 0, buffer.length) != C.RESULT_END_OF_INPUT) {}
            } catch (IOException e) {
                if (!canceled) onLoadError(this, e);
            } finally {
                dataSource.close();
            }
        }

        private int readFully(byte[] buffer, int length) throws IOException {
            int total = 0;
            for (int n; total < length && (n = dataSource.read(buffer, total, length - total)) != C.RESULT_END_OF_INPUT; ) total += n;
            return total;
        }
    }
}
