// Stand-in for saschpe's exoplayer2-ext-icy IcyHttpDataSourceFactory: makes IcyHttpDataSources with the user
// agent and listeners given to its Builder.
package saschpe.exoplayer2.ext.icy;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Builds a new IcyHttpDataSource on each createDataSource call, all sharing the user agent and the
 * two listeners fixed on the Builder; a listener left unset is passed as null.
 */
public final class IcyHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final IcyHttpDataSource.IcyHeadersListener icyHeadersListener;
    private final IcyHttpDataSource.IcyMetadataListener icyMetadataListener;

    private IcyHttpDataSourceFactory(Builder builder) {
        userAgent = builder.userAgent;
        icyHeadersListener = builder.icyHeadersListener;
        icyMetadataListener = builder.icyMetadataListener;
    }

    @Override
    public DataSource createDataSource() {
        return new IcyHttpDataSource(userAgent, icyHeadersListener, icyMetadataListener);
    }

    public static final class Builder {
        private final String userAgent;
        private IcyHttpDataSource.IcyHeadersListener icyHeadersListener;
        private IcyHttpDataSource.IcyMetadataListener icyMetadataListener;

        public Builder(String userAgent) {
            this.userAgent = userAgent;
        }

        public Builder setIcyHeadersListener(IcyHttpDataSource.IcyHeadersListener icyHeadersListener) {
            this.icyHeadersListener = icyHeadersListener;
            return this;
        }

        public Builder setIcyMetadataChangeListener(IcyHttpDataSource.IcyMetadataListener icyMetadataListener) {
            this.icyMetadataListener = icyMetadataListener;
            return this;
        }

        public IcyHttpDataSourceFactory build() {
            return new IcyHttpDataSourceFactory(this);
        }
    }
}
