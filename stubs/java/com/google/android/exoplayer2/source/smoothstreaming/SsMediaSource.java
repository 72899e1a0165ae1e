/* Stand-in for ExoPlayer 2.8's SsMediaSource (SmoothStreaming): the five-argument constructor and the Factory. */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends BaseMediaSource {
    /** The event handler and listener are not used by this stand-in. */
    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler, Object eventListener) {
        super(manifestUri);
    }

    public static final class Factory {
        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        }

        public SsMediaSource createMediaSource(Uri manifestUri) {
            return new SsMediaSource(manifestUri, null, null, null, null);
        }
    }
}
