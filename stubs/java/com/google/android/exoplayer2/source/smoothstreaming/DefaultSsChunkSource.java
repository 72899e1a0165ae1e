/* Stand-in for ExoPlayer 2.8's DefaultSsChunkSource.Factory. */
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {
    private DefaultSsChunkSource() {
    }

    public static final class Factory {
        /**
         * Ignored here; ExoPlayer fetches chunks with it.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
