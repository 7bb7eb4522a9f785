// Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory: the app reads http(s) URIs only, so its sources are
// those of the base factory (by default a DefaultHttpDataSource with the user agent).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, userAgent, null);
    }

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this(context, listener, () -> new DefaultHttpDataSource(userAgent));
    }

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseFactory) {
        this.baseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {
        return baseFactory.createDataSource();
    }
}
