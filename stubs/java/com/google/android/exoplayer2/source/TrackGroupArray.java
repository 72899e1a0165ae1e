/* Stand-in for ExoPlayer 2.8's TrackGroupArray. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
