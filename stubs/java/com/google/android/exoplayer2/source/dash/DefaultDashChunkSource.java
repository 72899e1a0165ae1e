/* Stand-in for ExoPlayer 2.8's DefaultDashChunkSource.Factory. */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
    private DefaultDashChunkSource() {
    }

    public static final class Factory {
        /**
         * Ignored here; ExoPlayer fetches chunks with it.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
