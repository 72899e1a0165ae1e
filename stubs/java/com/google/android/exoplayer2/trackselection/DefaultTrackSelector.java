/* Stand-in for ExoPlayer 2.8's DefaultTrackSelector: no tracks are selected here. */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
