/* Stand-in for ExoPlayer 2.8's PlayerView. It draws no video: it shows, as text, the Uri that its
 * player plays (nothing once the player stops), so that a screenshot tells what plays, and keeps
 * the resize mode that it is given. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private final TextView uriText;
    private int resizeMode;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        uriText = new TextView(context);
        uriText.setTextColor(Color.WHITE);
        uriText.setGravity(Gravity.CENTER);
        addView(uriText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(final SimpleExoPlayer player) {
        showUri(player, player.getPlaybackState());
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                showUri(player, playbackState);
            }
        });
    }

    /** A stopped or released player shows nothing. */
    private void showUri(SimpleExoPlayer player, int playbackState) {
        uriText.setText(playbackState == Player.STATE_IDLE ? "" : player.getUri().toString());
    }

    /** There is no controller in this stand-in. */
    public void setUseController(boolean useController) {
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }
}
