/* Stand-in for ExoPlayer 2.8's DefaultHttpDataSourceFactory: nothing is fetched here. */
package com.google.android.exoplayer2.upstream;

/**
 * Ignores all arguments, which ExoPlayer's factory keeps.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
    }

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener, int connectTimeoutMillis,
            int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    }
}
