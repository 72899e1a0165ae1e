/* Stand-in for ExoPlayer 2.8's LoopingMediaSource: it plays the source that it wraps. */
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource extends BaseMediaSource {
    public LoopingMediaSource(MediaSource childSource) {
        super(childSource.getUri());
    }
}
