// Stand-in for saschpe's exoplayer2-ext-icy IcyHttpDataSource: an HTTP data source that asks for ICY metadata
// (Icy-MetaData: 1), reports the icy-* response headers, and takes the metadata block (length: first byte * 16)
// out of the stream after every icy-metaint audio bytes, handing a block's StreamTitle='...'; to the listener when
// it differs from the last one. Listeners are called on the main Looper.
package saschpe.exoplayer2.ext.icy;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyHttpDataSource extends DefaultHttpDataSource {
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    public static final class IcyHeaders {
        public final String name;
        public final String genre;
        public final String url;
        public final int bitRate;
        public final int metadataInterval;

        IcyHeaders(String name, String genre, String url, int bitRate, int metadataInterval) {
            this.name = name;
            this.genre = genre;
            this.url = url;
            this.bitRate = bitRate;
            this.metadataInterval = metadataInterval;
        }
    }

    public static final class IcyMetadata {
        public final String streamTitle;

        IcyMetadata(String streamTitle) {
            this.streamTitle = streamTitle;
        }
    }

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IcyHeadersListener icyHeadersListener;
    private final IcyMetadataListener icyMetadataListener;
    private int metadataInterval;
    private int audioBytesLeft;
    private String streamTitle;

    public IcyHttpDataSource(String userAgent, IcyHeadersListener icyHeadersListener,
            IcyMetadataListener icyMetadataListener) {
        super(userAgent);
        this.icyHeadersListener = icyHeadersListener;
        this.icyMetadataListener = icyMetadataListener;
        setRequestProperty("Icy-MetaData", "1");
    }

    @Override
    public long open(Uri uri) throws IOException {
        long length = super.open(uri);
        Map<String, List<String>> headers = getResponseHeaders();
        String metaInt = header(headers, "icy-metaint");
        String bitRate = header(headers, "icy-br");
        metadataInterval = metaInt == null ? 0 : Integer.parseInt(metaInt.trim());
        audioBytesLeft = metadataInterval;
        IcyHeaders icyHeaders = new IcyHeaders(header(headers, "icy-name"), header(headers, "icy-genre"),
                header(headers, "icy-url"), bitRate == null ? 0 : Integer.parseInt(bitRate.trim()), metadataInterval);
        boolean any = false;
        for (String key : headers.keySet()) any |= key != null && key.toLowerCase().startsWith("icy-");
        if (any && icyHeadersListener != null) mainHandler.post(() -> icyHeadersListener.onIcyHeaders(icyHeaders));
        return metadataInterval > 0 ? C.LENGTH_UNSET : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (metadataInterval == 0) return super.read(buffer, offset, length);
        if (audioBytesLeft == 0) {
            if (!readMetadata()) return C.RESULT_END_OF_INPUT;
            audioBytesLeft = metadataInterval;
        }
        int n = super.read(buffer, offset, Math.min(length, audioBytesLeft));
        if (n > 0) audioBytesLeft -= n;
        return n;
    }

    private boolean readMetadata() throws IOException {
        byte[] block = new byte[16 * 255];
        if (readFully(block, 1) < 1) return false;
        int size = (block[0] & 0xFF) * 16;
        if (readFully(block, size) < size) return false;
        Matcher matcher = STREAM_TITLE.matcher(new String(block, 0, size, StandardCharsets.UTF_8));
        if (size > 0 && matcher.find() && !matcher.group(1).equals(streamTitle) && icyMetadataListener != null) {
            streamTitle = matcher.group(1);
            IcyMetadata icyMetadata = new IcyMetadata(streamTitle);
            mainHandler.post(() -> icyMetadataListener.onIcyMetaData(icyMetadata));
        }
        return true;
    }

    private int readFully(byte[] buffer, int length) throws IOException {
        int total = 0;
        for (int n; total < length && (n = super.read(buffer, total, length - total)) != C.RESULT_END_OF_INPUT; ) total += n;
        return total;
    }

    private static String header(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey()) && !e.getValue().isEmpty()) return e.getValue().get(0);
        }
        return null;
    }
}
