/* Stand-in for ExoPlayer 2.8's Timeline and its Window. */
package com.google.android.exoplayer2;

public abstract class Timeline {
    public static final class Window {
    }
}
