/* Stand-in for ExoPlayer 2.8's PlayerControlView.VisibilityListener. */
package com.google.android.exoplayer2.ui;

/**
 * Cannot be built, unlike ExoPlayer's view.
 */
public final class PlayerControlView {
    private PlayerControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
