/*
 * Plays a radio station through the same player classes as PlayVideoActivity, at the saved
 * last_volume, and shows the station's name and icon. Back releases the player and closes.
 */
package com.synolix.xciptv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.squareup.picasso.Picasso;

/**
 * onCreate shows the station's name and icon and then calls PlayRadio with the "stream" extra.
 * releasePlayer runs both on Back and in onDestroy, and its null check means the second call does
 * nothing.
 */
public class RadioPlayerActivity extends Activity {

    /**
     * Static, so every instance shares one meter; it is passed to both the data source and the
     * track selector.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    SharedPreferences sf;
    TextView txt_radio_name;
    ImageView img_radio;
    private SimpleExoPlayer player;
    private PlayerView simpleExoPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_player);
        // This activity opens the preferences file by its literal name here and reads last_volume
        // from it.
        sf = getSharedPreferences("com.synolix.xciptv", Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        txt_radio_name = findViewById(R.id.txt_radio_name);
        // The radioname extra must be present, since it is upper-cased straight away.
        txt_radio_name.setText(extras.getString("radioname").toUpperCase());
        img_radio = findViewById(R.id.img_radio);
        String icon = extras.getString("stream_icon");
        // A missing or empty icon loads the bundled drawable. error() also shows that drawable
        // when the icon URL fails to load.
        if (icon == null || icon.equals("")) {
            Picasso.with(this).load(R.drawable.xciptv_tv).fit().into(img_radio);
        } else {
            Picasso.with(this).load(icon).placeholder(R.drawable.xciptv_tv).error(R.drawable.xciptv_tv).fit().into(img_radio);
        }
        simpleExoPlayerView = findViewById(R.id.player_view);
        // The player view is only used to attach the player; its playback controls are hidden.
        simpleExoPlayerView.setUseController(false);

        PlayRadio(extras.getString("stream"));
    }

    private void PlayRadio(String streamUrl) {
        Log.d("XCIPTV_TAG", "PlayRadio");
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "XCIPTV"), BANDWIDTH_METER);
        player = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(BANDWIDTH_METER)));
        simpleExoPlayerView.setPlayer(player);
        Uri uri = Uri.parse(streamUrl);
        // A panel serves radio as .ts or .m3u8, the streamFormat preference.
        MediaSource mediaSource;
        // The type comes from the last path segment's extension: a path ending in "123.m3u8" gets
        // an HLS source, and "123.ts" gets the extractor source.
        if (Util.inferContentType(uri.getLastPathSegment()) == C.TYPE_HLS) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        // Looping makes the stream restart from the beginning when it ends, instead of stopping.
        player.prepare(new LoopingMediaSource(mediaSource));
        // The volume is kept as a percentage string; 50% when none is saved.
        player.setVolume(Integer.parseInt(sf.getString("last_volume", "50")) / 100.0f);
        player.setPlayWhenReady(true);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Back is handled when the key is released. Returning true consumes the event, so the default
     * handling does not run as well.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releasePlayer();
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
