/* Stand-in for ExoPlayer 2.8's ExoPlaybackException. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
