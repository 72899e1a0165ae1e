/* Stand-in for ExoPlayer 2.8's TransferListener. */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
