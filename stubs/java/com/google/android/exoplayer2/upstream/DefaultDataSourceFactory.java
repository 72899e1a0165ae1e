/* Stand-in for ExoPlayer 2.8's DefaultDataSourceFactory: nothing is fetched here. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
    }

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
