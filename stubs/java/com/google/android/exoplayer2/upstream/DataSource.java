// Stand-in for ExoPlayer 2.9's DataSource: a byte stream opened on a URI, and the factory making one.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    /** Returns the stream's length, or C.LENGTH_UNSET. */
    long open(Uri uri) throws IOException;

    /** Returns the count read, or C.RESULT_END_OF_INPUT. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close();

    interface Factory {
        DataSource createDataSource();
    }
}
