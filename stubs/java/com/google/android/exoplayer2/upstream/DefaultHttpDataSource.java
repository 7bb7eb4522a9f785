// Stand-in for ExoPlayer 2.9's DefaultHttpDataSource: a GET through HttpURLConnection (redirects followed).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultHttpDataSource implements DataSource {
    private final String userAgent;
    private final Map<String, String> requestProperties = new HashMap<>();
    private volatile HttpURLConnection connection;
    private InputStream inputStream;

    public DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    public Map<String, List<String>> getResponseHeaders() {
        HttpURLConnection c = connection;
        return c == null ? null : c.getHeaderFields();
    }

    @Override
    public long open(Uri uri) throws IOException {
        // No connect or read timeout is set, so HttpURLConnection's defaults apply; ExoPlayer's
        // class uses 8 seconds for each.
        HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection = c;
        c.setRequestProperty("User-Agent", userAgent);
        for (Map.Entry<String, String> e : requestProperties.entrySet()) {
            c.setRequestProperty(e.getKey(), e.getValue());
        }
        int code = c.getResponseCode();
        // A code outside 2xx gives a plain IOException here, where ExoPlayer throws
        // InvalidResponseCodeException.
        if (code < 200 || code > 299) {
            close();
            throw new IOException("HTTP " + code + " for " + uri);
        }
        inputStream = c.getInputStream();
        long length = c.getContentLengthLong();
        return length < 0 ? C.LENGTH_UNSET : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = inputStream.read(buffer, offset, length);
        return n < 0 ? C.RESULT_END_OF_INPUT : n;
    }

    @Override
    public void close() {
        HttpURLConnection c = connection;
        connection = null;
        if (c != null) {
            c.disconnect();
        }
    }
}
