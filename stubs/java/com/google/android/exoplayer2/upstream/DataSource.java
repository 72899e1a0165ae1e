/* Stand-in for ExoPlayer 2.8's DataSource.Factory: no data is read here. */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
