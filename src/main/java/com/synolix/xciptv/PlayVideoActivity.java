package com.synolix.xciptv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the player, the channel list and every timer handler as fields, so the key, touch and
 * network callbacks below all act on the same state; PlayTVChannelsEXOPlayer releases the old
 * player before it makes a new one, so only one SimpleExoPlayer exists at a time.
 */
public class PlayVideoActivity extends Activity {
    Context context;
    SimpleDateFormat dateFormat;
    ListView listview_ch;
    /**
     * Upper-cased display labels, one per entry of channelsList at the same index, so a position
     * in the side list maps straight to a JSON entry.
     */
    public String[] values;
    public String lang;
    /**
     * streamurl and name describe the entry now playing; streamurl is rebuilt on every channel
     * change and is what onResume plays again.
     */
    public String name, streamurl, epg_id, start, end, title, description, id, start_timestamp, stop_timestamp, grid_end, grid_start, channel_id;
    public String stream_id;
    /**
     * Set to "yes" when the entry's own direct_source URL is played and to "no" when the URL is
     * built from the user's server.
     */
    public String direct_source;
    DatabaseHandler db;
    VideoView vidView;
    User user;
    JSONArray channelsList, epgList;
    JSONObject result, msg, news;
    String itemValue;
    /**
     * Index of the playing entry in channelsList and in the side list; it starts from the intent's
     * position extra and the DPAD handlers keep it within 0 to length minus 1.
     */
    int current_position;
    Button btn_add_fav_player, btn_cancel_fav_player, btn_epg_player;
    FrameLayout layout_add_fav_player, layout_side_list_player, layout_ch_list_item_holder, layout_ann_player, layout_seekbar_holder,
            layout_seekbar_holder_video, layout_player_top_layer;
    int display_width, display_height;
    /**
     * news_interval and news_disappear are whole minutes held as strings and are multiplied by
     * INTERVAL when scheduling; msg_id is sent back by GetMessageAcknowledge.
     */
    public String news_success, news_announcement, news_status, news_exp, news_interval, news_disappear, msg_success, msg_txt, msg_id;
    /**
     * "1" while the side channel list is slid in and "0" while it is hidden; showHideLeftList sets
     * it and the key handlers read it.
     */
    public String side_menu_status;
    /**
     * GetAnnouncementHandler, AnnouncementHandler and HideSeekbarHandler are replaced by a new
     * Handler each time their timer is scheduled; the other two are made once in onCreate.
     */
    Handler CheckAnnouncementHandler, CheckPlayerHandler, GetAnnouncementHandler, AnnouncementHandler, HideSeekbarHandler;
    Runnable runnableCheckAnnouncementHandler;
    Runnable runnablePlayerHandler;
    Runnable runnableGetAnnouncementHandler;
    Runnable runnableAnnouncementHandler;
    Runnable runnableSeekbarHandler;
    TextView txt_cat_name_player, txt_announce_player;
    ProgressBar progress_bar;
    SeekBar seekBar, seekBar_video_volume;
    SharedPreferences sf;
    SharedPreferences.Editor ed;
    /**
     * One minute in milliseconds, 60000; every timer delay below is this times a count of minutes.
     */
    private static final int INTERVAL = 1000 * 60;
    public String playerStartTime;
    private AudioManager mAudioManager;
    private GestureDetector mDetector;
    int seekbar_step = 10;
    int seekbar_min = 0;
    /**
     * Both seek bars run 0 to 100, the same scale as the stored last_volume percentage, so a
     * player volume of 0.4 shows as progress 40.
     */
    int seekbar_max = 100;
    AudioManager audio;
    private TextView resolutionTextView;
    float currentvolume;
    DefaultHttpDataSourceFactory httpDataSourceFactory;

    private Handler mainHandler;
    private SimpleExoPlayer player;
    private PlayerView simpleExoPlayerView;
    DefaultRenderersFactory renderersFactory;
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultTrackSelector trackSelector;
    /**
     * Passed to setPlayWhenReady; PlayTVChannelsEXOPlayer sets it true before each new player, so
     * playback begins as soon as the player is ready.
     */
    private boolean shouldAutoPlay;
    private Timeline.Window window;
    /**
     * Static, so one bandwidth estimate carries over from one player instance to the next;
     * AdaptiveTrackSelection reads it to choose the video track.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    TrackSelection.Factory videoTrackSelectionFactory;
    DisplayMetrics metrics;
    public float density;
    SimpleDateFormat df_epg;
    /**
     * The last prepared source, kept so onPlayerError can prepare it again.
     */
    LoopingMediaSource loopingSource;

    /**
     * http_d_s_factory has to run before the first PlayTVChannelsEXOPlayer call, because the
     * player's data source wraps httpDataSourceFactory.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the inflated layout already uses the forced font scale.
        adjustFontScale(this.getResources().getConfiguration());
        setContentView(R.layout.activity_play_video);

        context = PlayVideoActivity.this;
        // streamFormat, video_resize, appid, customerid and last_volume are all read from these
        // preferences.
        sf = context.getSharedPreferences("com.synolix.xciptv", Context.MODE_PRIVATE);
        ed = sf.edit();
        db = new DatabaseHandler(this);
        user = db.GetUser();

        //GET DISPLAY SIZE
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        display_height = displaymetrics.heightPixels;
        // The pixel size is used below to make the side list one third of the screen wide and full
        // height.
        display_width = displaymetrics.widthPixels;

        side_menu_status = "0";
        current_position = 0;
        mainHandler = new Handler();
        news_interval = "1"; //setting it as 1 minute by default
        news_disappear = "1"; // the banner hides after 1 minute until the server says otherwise
        audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Touches on the top layer reach this detector through touchListener.
        mDetector = new GestureDetector(this, new MyGestureListener());

        // A 24-hour pattern. The same formatter both writes and parses playerStartTime.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // density turns the 450dp slide distance of the side list into pixels.
        density = getResources().getDisplayMetrics().density;


        txt_cat_name_player = findViewById(R.id.txt_cat_name_player);
        txt_cat_name_player.setText(Config.CAT_NAME.toUpperCase());

        progress_bar = findViewById(R.id.progress_bar);
        // Stays hidden until the player reports STATE_BUFFERING.
        progress_bar.setVisibility(View.INVISIBLE);

        seekBar = findViewById(R.id.seekBar);
        seekBar.setMax(seekbar_max);
        seekBar_video_volume = findViewById(R.id.seekBar_video_volume);
        seekBar_video_volume.setMax(seekbar_max);


        btn_add_fav_player = findViewById(R.id.btn_add_fav_player);
        btn_epg_player = findViewById(R.id.btn_epg_player);
        btn_add_fav_player.setFocusable(true);
        btn_cancel_fav_player = findViewById(R.id.btn_cancel_fav_player);
        layout_add_fav_player = findViewById(R.id.layout_add_fav_player);
        // Starts GONE so isShown() is false; several handlers test isShown() to know that the
        // favourites panel is closed.
        layout_add_fav_player.setVisibility(View.GONE);
        layout_side_list_player = findViewById(R.id.layout_side_list_player);
        layout_player_top_layer = findViewById(R.id.layout_player_top_layer);
        // The top layer sits over the video for live content and receives the touches;
        // PlayTVChannelsEXOPlayer hides it for MOVIE and SERIES.
        layout_player_top_layer.setOnTouchListener(touchListener);
        layout_player_top_layer.setFocusable(true);

        layout_ann_player = findViewById(R.id.layout_ann_player);
        layout_seekbar_holder = findViewById(R.id.layout_seekbar_holder);
        layout_seekbar_holder.setVisibility(View.GONE);
        layout_seekbar_holder_video = findViewById(R.id.layout_seekbar_holder_video);
        layout_seekbar_holder_video.setVisibility(View.GONE);
        txt_announce_player = findViewById(R.id.txt_announce_player);
        // A marquee TextView scrolls only while selected, so the banner text can move.
        txt_announce_player.setSelected(true);

        listview_ch = findViewById(R.id.listview_ch);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout_side_list_player.getLayoutParams();
        params.height = display_height;
        // Example: on a 1920x1080 screen the panel becomes 640 pixels wide and 1080 high.
        params.width = (display_width / 3);
        params.setMargins(0, 0, 0, 0);
        layout_side_list_player.setLayoutParams(params);

        // Used when video_resize has never been stored.
        String playerResizeMode = "RESIZE_MODE_FILL";


        if (sf.contains("video_resize")) {
            playerResizeMode = sf.getString("video_resize", null);
        }

        simpleExoPlayerView = findViewById(R.id.player_view);

        // Maps the stored name to its AspectRatioFrameLayout constant; any name that is not
        // recognised falls back to FILL.
        if (playerResizeMode.equals("RESIZE_MODE_FILL")) {
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        } else if (playerResizeMode.equals("RESIZE_MODE_FIT")) {
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        } else if (playerResizeMode.equals("RESIZE_MODE_FIXED_WIDTH")) {
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        } else if (playerResizeMode.equals("RESIZE_MODE_FIXED_HEIGHT")) {
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        } else if (playerResizeMode.equals("RESIZE_MODE_ZOOM")) {
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        } else {
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        }


        //GET VALUES FROM PREV ACTIVITY
        Bundle bundle = getIntent().getExtras();
        // These extras describe the entry to play first; position arrives as a string and is
        // parsed to an int.
        name = bundle.getString("name");
        streamurl = bundle.getString("streamurl");
        stream_id = bundle.getString("stream_id");
        direct_source = bundle.getString("direct_source");
        current_position = Integer.parseInt(bundle.getString("position"));

        http_d_s_factory();
        PlayTVChannelsEXOPlayer(streamurl, "0");


        Intent activity_intent = getIntent();
        String c_array;
        // Live TV reads the c_array_filtered extra and every other category reads c_array.
        if (Config.WHICH_CAT.equals("TV")) {
            c_array = activity_intent.getStringExtra("c_array_filtered");
        } else {
            c_array = activity_intent.getStringExtra("c_array");
        }
        // Series entries carry their label under title and all others under name; either way
        // values[i] holds the upper-cased label for entry i, and an entry that fails to parse
        // leaves its slot null.
        if (Config.WHICH_CAT.equals("SERIES")) {
            try {
                channelsList = new JSONArray(c_array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            values = new String[channelsList.length()];
            for (int i = 0; i < channelsList.length(); i++) {
                try {
                    JSONObject resultObj = channelsList.getJSONObject(i);
                    values[i] = resultObj.getString("title").toUpperCase();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                channelsList = new JSONArray(c_array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            values = new String[channelsList.length()];
            for (int i = 0; i < channelsList.length(); i++) {
                try {
                    JSONObject resultObj = channelsList.getJSONObject(i);
                    values[i] = resultObj.getString("name").toUpperCase();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        // The adapter shows values in the side list, so a list position equals a channelsList
        // index.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.activity_channel_item_player, R.id.txt_ch_name_player, values);
        listview_ch.setAdapter(adapter);
        layout_ch_list_item_holder = findViewById(R.id.layout_ch_list_item_holder);

        listview_ch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // itemValue is used only in the Loading toast.
                itemValue = (String) listview_ch.getItemAtPosition(position);

                try {
                    // A click on the entry already playing only closes the list, and it does
                    // nothing while the favourites panel is open.
                    if (current_position == position) {
                        if (!layout_add_fav_player.isShown()) {
                            //hide the main and focus here again
                            showHideLeftList();
                        }
                    } else {

                        stream_id = channelsList.getJSONObject(position).getString("stream_id");
                        // An empty direct_source means the stream lives on the user's server, and
                        // the URL becomes server/live/username/password/stream_id.format; for
                        // example stream_id 123 with streamFormat ts ends in /123.ts. Any other
                        // value is played as the URL itself.
                        if (channelsList.getJSONObject(position).getString("direct_source").equals("")) {
                            streamurl = user.getServer() + "/live/" + user.getUsername() + "/" + user.getPassword() + "/" + stream_id + "." + sf.getString("streamFormat", null);
                            direct_source = "no";
                        } else {
                            streamurl = channelsList.getJSONObject(position).getString("direct_source");
                            direct_source = "yes";

                        }
                        name = channelsList.getJSONObject(position).getString("name");
                        // current_position changes before playback starts, so later DPAD steps
                        // count from the new entry.
                        current_position = position;
                        PlayTVChannelsEXOPlayer(streamurl, "1");
                        showHideLeftList();
                        Toast.makeText(getApplicationContext(), "Loading -" + itemValue, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        seekBar.setFocusable(true);

        // Both seek bars only show the level: moving one does not set the player volume, it only
        // restarts the five-second hide timer.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("XCIPTV_TAG", "----onStopTrackingTouch");
                // Letting go of a dragged bar hides its holder at once instead of waiting for the
                // timer.
                layout_seekbar_holder.setVisibility(View.GONE);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("XCIPTV_TAG", "----onStopTrackingTouch-onProgressChanged");
                // Removes the pending hide from the current HideSeekbarHandler before
                // HideVolumeSeekbar replaces that field, so each progress change restarts the
                // five-second countdown instead of stacking timers.
                if (runnableSeekbarHandler != null) {
                    HideSeekbarHandler.removeCallbacks(runnableSeekbarHandler);

                }
                HideVolumeSeekbar();


            }
        });


        // Same handling as the live-TV bar, applied to the bar used by MOVIE and SERIES.
        seekBar_video_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("XCIPTV_TAG", "----onStopTrackingTouch");
                layout_seekbar_holder_video.setVisibility(View.GONE);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("XCIPTV_TAG", "----onStopTrackingTouch-onProgressChanged");
                if (runnableSeekbarHandler != null) {
                    HideSeekbarHandler.removeCallbacks(runnableSeekbarHandler);

                }
                HideVolumeSeekbar();


            }
        });


        // The favourites panel was set GONE above, so this check always passes and the side list
        // is toggled once at start-up.
        if (!layout_add_fav_player.isShown()) {
            //hide the main and focus here again
            showHideLeftList();
        }

        //Trigger and display Announcement
        layout_ann_player.setAlpha(0.0f);
        CheckAnnouncementHandler = new Handler();
        runnableCheckAnnouncementHandler = new Runnable() {
            @Override
            public void run() {
                Log.d("XCIPTV_TAG", "Announcement Checking...");
                new GetNews().execute();

            }
        };

        // The first fetch comes after INTERVAL times the default news_interval of 1, which is
        // 60000 ms; after that GetNews schedules the next fetches itself.
        CheckAnnouncementHandler.postDelayed(runnableCheckAnnouncementHandler, INTERVAL * Integer.parseInt(news_interval));


        //Periodically check whether the player should go to sleep
        CheckPlayerHandler = new Handler();
        runnablePlayerHandler = new Runnable() {
            @Override
            public void run() {
                // Reposting before PlayerSleepAlert runs keeps the five-minute loop going whatever
                // the check does; the first run comes one minute after onCreate.
                CheckPlayerHandler.postDelayed(runnablePlayerHandler, INTERVAL * 5); //default 5 minutes is set.
                Log.d("XCIPTV_TAG", "CheckPlayerHander Checking...");
                PlayerSleepAlert();
            }
        };

        CheckPlayerHandler.postDelayed(runnablePlayerHandler, INTERVAL);


        btn_add_fav_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Copies the 12 fields of the playing entry into the favourites table; the
                    // panel is closed afterwards even when a missing field threw before the insert
                    // was made.
                    name = channelsList.getJSONObject(current_position).getString("name");
                    db.AddFavourite(channelsList.getJSONObject(current_position).getString("num"),
                            channelsList.getJSONObject(current_position).getString("name"),
                            channelsList.getJSONObject(current_position).getString("stream_type"),
                            channelsList.getJSONObject(current_position).getString("stream_id"),
                            channelsList.getJSONObject(current_position).getString("stream_icon"),
                            channelsList.getJSONObject(current_position).getString("epg_channel_id"),
                            channelsList.getJSONObject(current_position).getString("added"),
                            channelsList.getJSONObject(current_position).getString("category_id"),
                            channelsList.getJSONObject(current_position).getString("custom_sid"),
                            channelsList.getJSONObject(current_position).getString("tv_archive"),
                            channelsList.getJSONObject(current_position).getString("direct_source"),
                            channelsList.getJSONObject(current_position).getString("tv_archive_duration"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showHideFavView();
            }
        });

        btn_epg_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Config.WHICH_CAT is a shared static, so it stays "TV" for whatever screen reads
                // it next.
                Config.WHICH_CAT = "TV";
                Intent intent = new Intent(PlayVideoActivity.this, EPGActivity.class);
                // The guide is started once, with CLEAR_TOP.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing this screen runs onPause, which releases the player before the guide
                // takes over.
                finish();
            }
        });

        btn_cancel_fav_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHideFavView();
            }
        });


        // The message check runs once per player screen; unlike the announcement it does not
        // repeat.
        new GetMessage().execute();
    }


    /**
     * Schedules both volume bars to hide five seconds from now and moves focus back to the top
     * layer, away from the seek bar. The DPAD volume keys reach this only indirectly: their
     * setProgress calls fire onProgressChanged, which calls here. Each call stores a new Handler
     * and Runnable, so only the latest pair can be cancelled.
     */
    private void HideVolumeSeekbar() {

        HideSeekbarHandler = new Handler();
        runnableSeekbarHandler = new Runnable() {
            @Override
            public void run() {
                Log.d("XCIPTV_TAG", "Disapear Volume Seekbar.....");
                layout_seekbar_holder.setVisibility(View.GONE);
                layout_seekbar_holder_video.setVisibility(View.GONE);


            }
        };

        HideSeekbarHandler.postDelayed(runnableSeekbarHandler, 1000 * 5);

        layout_player_top_layer.requestFocus();
    }

    /**
     * Acts on remote keys when they are released; each handled case returns true so no default
     * handling follows, and any other key goes to super. For live TV and favourites, up and down
     * switch channels and left and right change volume; for MOVIE and SERIES, up and down change
     * volume.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i("XCIPTV_TAG", "Keycode: " + keyCode);
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                Log.d("XCIPTV_TAG", "BACK button pressed");
                // BACK first closes an open side list, and only a BACK with the list closed
                // releases the player and leaves.
                if (side_menu_status.equals("1")) {
                    showHideLeftList();
                } else {
                    releasePlayer();
                    finish();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                Log.d("Current Position: ", String.valueOf(current_position));
                if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
                    // Switching is blocked while the side list is open and stops at the last
                    // entry: with 10 entries, index 9 does not advance.
                    if (current_position < channelsList.length() - 1 && side_menu_status.equals("0")) {
                        current_position += 1;

                        try {
                            // Same URL rule as a list click: an empty direct_source builds a
                            // server URL, otherwise the entry's own URL is used.
                            name = channelsList.getJSONObject(current_position).getString("name");
                            stream_id = channelsList.getJSONObject(current_position).getString("stream_id");
                            if (channelsList.getJSONObject(current_position).getString("direct_source").equals("")) {
                                direct_source = "no";
                                streamurl = user.getServer() + "/live/" + user.getUsername() + "/" + user.getPassword() + "/" + stream_id + "." + sf.getString("streamFormat", null);
                            } else {
                                direct_source = "yes";
                                streamurl = channelsList.getJSONObject(current_position).getString("direct_source");
                            }

                            PlayTVChannelsEXOPlayer(streamurl, "1");
                            Toast.makeText(getApplicationContext(), "Loading - " + name, -1).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (Config.WHICH_CAT.equals("MOVIE") || Config.WHICH_CAT.equals("SERIES")) {

                    // Reads the live player volume rather than the stored value, so the bar starts
                    // from the level actually in use.
                    currentvolume = player.getVolume();
                    seekBar_video_volume.setProgress((int) (currentvolume * 100));
                    // Showing the holder is enough; the setProgress calls fire onProgressChanged,
                    // which starts the five-second hide.
                    layout_seekbar_holder_video.setVisibility(View.VISIBLE);
                    // The step is applied only when above 0 or below 1.0, and a step down stops at
                    // 0.
                    if (currentvolume > 0) {

                        currentvolume = Math.max(0.0f, currentvolume - 0.1f);
                        player.setVolume(currentvolume);
                        seekBar_video_volume.setProgress((int) (currentvolume * 100));
                        // Saved as a whole percentage, e.g. 0.5 stepped down to about 0.4 is
                        // stored as "40", and commit writes it before returning, so the next
                        // player built by PlayTVChannelsEXOPlayer starts at that level.
                        ed.putString("last_volume", String.valueOf((int) (currentvolume * 100)));
                        ed.commit();


                    }
                    Log.d("XCIPTV_TAG", String.valueOf(currentvolume));
                }
                Log.d("XCIPTV_TAG", "DOWN button pressed");
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.d("XCIPTV_TAG", String.valueOf(current_position));
                if (Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) {
                    // Stops at index 0 and, like DOWN, does nothing while the side list is open.
                    if (current_position > 0 && side_menu_status.equals("0")) {
                        current_position -= 1;

                        try {
                            name = channelsList.getJSONObject(current_position).getString("name");
                            stream_id = channelsList.getJSONObject(current_position).getString("stream_id");
                            if (channelsList.getJSONObject(current_position).getString("direct_source").equals("")) {
                                direct_source = "no";
                                streamurl = user.getServer() + "/live/" + user.getUsername() + "/" + user.getPassword() + "/" + stream_id + "." + sf.getString("streamFormat", null);
                            } else {
                                direct_source = "yes";
                                streamurl = channelsList.getJSONObject(current_position).getString("direct_source");
                            }

                            PlayTVChannelsEXOPlayer(streamurl, "1");
                            Toast.makeText(getApplicationContext(), "Loading - " + name, -1).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else if (Config.WHICH_CAT.equals("MOVIE") || Config.WHICH_CAT.equals("SERIES")) {


                    currentvolume = player.getVolume();
                    seekBar_video_volume.setProgress((int) (currentvolume * 100));
                    layout_seekbar_holder_video.setVisibility(View.VISIBLE);
                    // Raises the level by 0.1 only while it is below 1.0, e.g. 0.5 becomes about
                    // 0.6 and is stored as its percentage.
                    if (currentvolume < 1.0) {

                        currentvolume = currentvolume + 0.1f;
                        player.setVolume(currentvolume);
                        seekBar_video_volume.setProgress((int) (currentvolume * 100));
                        ed.putString("last_volume", String.valueOf((int) (currentvolume * 100)));
                        ed.commit();

                    }
                    Log.d("XCIPTV_TAG", String.valueOf(currentvolume));
                }
                Log.d("XCIPTV_TAG", "UP button pressed");
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.d("XCIPTV_TAG", "LEFT button pressed");
                // Left and right change volume only for live TV and favourites and only when
                // neither the favourites panel nor the side list is open; the key is consumed
                // either way.
                if ((Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) && (!layout_add_fav_player.isShown()) && (side_menu_status.equals("0"))) {
                    currentvolume = player.getVolume();
                    // This branch drives seekBar, the live-TV bar, while up and down for MOVIE and
                    // SERIES drive seekBar_video_volume.
                    seekBar.setProgress((int) (currentvolume * 100));
                    layout_seekbar_holder.setVisibility(View.VISIBLE);
                    if (currentvolume > 0) {

                        currentvolume = Math.max(0.0f, currentvolume - 0.1f);
                        player.setVolume(currentvolume);
                        seekBar.setProgress((int) (currentvolume * 100));
                        ed.putString("last_volume", String.valueOf((int) (currentvolume * 100)));
                        ed.commit();


                    }
                    Log.d("XCIPTV_TAG", String.valueOf(currentvolume));
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Log.d("XCIPTV_TAG", "RIGHT button pressed");
                if ((Config.WHICH_CAT.equals("TV") || Config.WHICH_CAT.equals("FAV")) && (!layout_add_fav_player.isShown()) && (side_menu_status.equals("0"))) {
                    currentvolume = player.getVolume();
                    seekBar.setProgress((int) (currentvolume * 100));
                    layout_seekbar_holder.setVisibility(View.VISIBLE);
                    if (currentvolume < 1.0) {
                        currentvolume = currentvolume + 0.1f;
                        player.setVolume(currentvolume);
                        seekBar.setProgress((int) (currentvolume * 100));

                        ed.putString("last_volume", String.valueOf((int) (currentvolume * 100)));
                        ed.commit();
                    }
                    Log.d("XCIPTV_TAG", String.valueOf(currentvolume));
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                Log.i("XCIPTV_TAG", "KEYCODE_DPAD_CENTER Pressed ---  ");
                // Centre opens or closes the side list for live TV unless the favourites panel is
                // up, and for MOVIE and SERIES it brings the player controller back; FAV has no
                // centre action here.
                if (Config.WHICH_CAT.equals("TV") && !layout_add_fav_player.isShown()) {
                    showHideLeftList();
                } else if (Config.WHICH_CAT.equals("MOVIE") || Config.WHICH_CAT.equals("SERIES")) {
                    simpleExoPlayerView.setUseController(true);
                }
                return true;

            default: {
                return super.onKeyUp(keyCode, event);
            }
        }
    }


    /**
     * Catches a long press of the centre key on its key-down, before onKeyUp runs. Live TV shows
     * the add button and toggles the favourites panel; FAV hides the add button, focuses cancel
     * and toggles the panel. Every other event goes through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && action == KeyEvent.ACTION_DOWN) {
            if (event.isLongPress()) {
                Log.d("XCIPTV_TAG", "LOng pres Down time is" + String.valueOf(event.getDownTime()));
                Log.d("XCIPTV_TAG", "Inside long press of Dpad center event");
                if (Config.WHICH_CAT.equals("TV")) {

                    btn_add_fav_player.setVisibility(View.VISIBLE);
                    showHideFavView();

                }

                if (Config.WHICH_CAT.equals("FAV")) {
                    btn_cancel_fav_player.requestFocus();
                    btn_add_fav_player.setVisibility(View.GONE);
                    showHideFavView();
                }

                // The key-up that ends the long press still reaches onKeyUp; with the panel now
                // open, its centre case skips the side-list toggle for live TV.
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    /**
     * Replaces any running player with a new one for streamUrl: it releases the old one, restarts
     * the sleep timer's reference time, builds the track selector and renderers, prepares a
     * looping media source and restores the saved volume.
     */
    public void PlayTVChannelsEXOPlayer(String streamUrl, String restrict) {
        Log.d("XCIPTV_TAG", "PlayTVChannelsEXOPlayer");

        releasePlayer();
        // Resetting the start time on every build means the three-hour sleep prompt counts from
        // the last channel change or resume.
        playerStartTime = dateFormat.format(new Date());
        shouldAutoPlay = true;

        // mediaDataSourceFactory must be set before buildMediaSource runs below, because all four
        // source types load media through it; it wraps httpDataSourceFactory from
        // http_d_s_factory.
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, BANDWIDTH_METER, httpDataSourceFactory);
        window = new Timeline.Window();
        videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // PREFER gives extension renderers, where they are present, priority over the platform
        // decoders.
        renderersFactory =  new DefaultRenderersFactory(this,
                DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);

        // Live content gets no on-screen controller; MOVIE and SERIES hide the touch layer, which
        // also stops the tap gestures, and hand focus to the player view with its controller.
        if(!Config.WHICH_CAT.equals("MOVIE") && !Config.WHICH_CAT.equals("SERIES")) {
            simpleExoPlayerView.setUseController(false);

        }else {
            layout_player_top_layer.setVisibility(View.GONE);
            simpleExoPlayerView.setUseController(true);
            simpleExoPlayerView.requestFocus();
        }


        // A listener is attached to each new player; only the buffering state and errors cause
        // actions, and the other callbacks only log or do nothing.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                Log.v("XCIPTV_TAG", "Listener-onTimelineChanged...");

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v("XCIPTV_TAG", "Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v("XCIPTV_TAG", "Listener-onLoadingChanged...isLoading:"+isLoading);

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Show the progress bar while buffering
                if(playbackState==Player.STATE_BUFFERING){
                    progress_bar.setVisibility(View.VISIBLE);

                }else {
                    progress_bar.setVisibility(View.INVISIBLE);

                }
                Log.v("XCIPTV_TAG", "Listener-onPlayerStateChanged..." + playbackState);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v("XCIPTV_TAG", "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v("XCIPTV_TAG", "Listener-onPlayerError...");
                // Any playback error stops the player and prepares the same looping source again,
                // so playback restarts from the same URL without leaving the screen.
                player.stop();
                player.prepare(loopingSource);
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v("XCIPTV_TAG", "Listener-onPlaybackParametersChanged...");
            }

            @Override
            public void onSeekProcessed() {

            }

        });

        simpleExoPlayerView.setPlayer(player);
        MediaSource mediaSource = buildMediaSource(Uri.parse(streamUrl));
        // Looping makes a finite file start over when it ends instead of stopping.
        loopingSource = new LoopingMediaSource(mediaSource);
        player.prepare(loopingSource);
        int last_volume= 0;
        float volume;
        // With no stored level the player starts at half volume, 0.5 with bar 50; otherwise a
        // stored "40" becomes 0.4f with bar 40.
        if(sf.getString("last_volume",null)==null){
            volume=0.50f;
            last_volume=50;
        }else {
            last_volume=Integer.parseInt(sf.getString("last_volume",null));
            volume=last_volume/100.0f;
        }

        player.setVolume(volume);
        // Only the live-TV bar is set here; the MOVIE and SERIES bar is set when a volume key is
        // pressed.
        seekBar.setProgress(last_volume);
        player.setPlayWhenReady(shouldAutoPlay);
    }

    /**
     * Does nothing when no player exists, so onPause, onDestroy, BACK and PlayTVChannelsEXOPlayer
     * can each call it in any order. Clearing the references makes the next build create a fresh
     * selector and fresh factories.
     */
    private void releasePlayer() {
        if (player != null) {
            Log.d("XCIPTV_TAG", "Release Player");

            // Keeps the old player's play state, though PlayTVChannelsEXOPlayer sets
            // shouldAutoPlay back to true before it is used.
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
            mediaDataSourceFactory = null;
            videoTrackSelectionFactory = null;
            window = null;
            renderersFactory = null;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.v("XCIPTV_TAG", "onStop()...");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("XCIPTV_TAG", "onStart()...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new player is built on every resume, including the first one right after onCreate;
        // onPause releases it, so nothing plays in the background.
        PlayTVChannelsEXOPlayer(streamurl, "1");
        Log.v("XCIPTV_TAG", "onResume()...");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("XCIPTV_TAG", "onPause()...");
        releasePlayer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("XCIPTV_TAG", "onDestroy()...");

        // Each removal is guarded because some of these runnables exist only after the first
        // announcement fetch has finished; without the removals, pending timers would still fire
        // after the screen is gone.
        if(runnablePlayerHandler!=null){
            CheckPlayerHandler.removeCallbacks(runnablePlayerHandler);
        }

        if(runnableCheckAnnouncementHandler!=null){
            CheckAnnouncementHandler.removeCallbacks(runnableCheckAnnouncementHandler);
        }

        if(runnableAnnouncementHandler!=null){
            AnnouncementHandler.removeCallbacks(runnableAnnouncementHandler);
        }

        if(runnableGetAnnouncementHandler!=null){
            GetAnnouncementHandler.removeCallbacks(runnableGetAnnouncementHandler);
        }
        releasePlayer();

    }


    /**
     * Toggles the side channel list by sliding it: if its visible rectangle starts at x 0 it is on
     * screen and moves 450dp to the left, otherwise it slides back to x 0. side_menu_status
     * records the new state, and either way the list scrolls to the playing entry and takes focus.
     */
    private void showHideLeftList() {

        listview_ch.setSelection(current_position);
        Rect localVisibleRect = new Rect();
        layout_side_list_player.getLocalVisibleRect(localVisibleRect);
        Log.d("XCIPTV_TAG", String.valueOf(localVisibleRect.left));
        if (localVisibleRect.left == 0) {

            side_menu_status = "0";
            // On a density-2 screen the shift is 900 pixels, more than the 640-pixel panel of a
            // 1920-wide display, so the panel leaves the screen completely.
            layout_side_list_player.animate()
                    .translationX(-(450 * density))
                    .alpha(1.0f)
                    .setDuration(600)
                    .setListener(new AnimatorListenerAdapter() {
                        // The end listener only calls super, so nothing waits for the animation;
                        // side_menu_status has already changed when it starts.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
            listview_ch.requestFocus();


        } else {

            side_menu_status = "1";
            layout_side_list_player.animate()
                    .translationX(0)
                    .alpha(1.0f)
                    .setDuration(600)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
            listview_ch.requestFocus();

        }


    }


    /**
     * Opens or closes the favourites panel and moves focus with it: to the add button when opening
     * and back to the side list when closing. Callers rely on isShown() to reflect this state.
     */
    private void showHideFavView() {
        if (layout_add_fav_player.isShown()) {
            layout_add_fav_player.setVisibility(View.GONE);
            listview_ch.requestFocus();
        } else {
            layout_add_fav_player.setVisibility(View.VISIBLE);
            btn_add_fav_player.requestFocus();

        }
    }


    /**
     * Schedules one more GetNews after news_interval minutes, e.g. an interval of "3" gives 180000
     * ms; GetNews calls this again each time it finishes, which makes the repeating poll.
     */
    private void LoadAnnouncementWithInterval() {
        GetAnnouncementHandler = new Handler();
        runnableGetAnnouncementHandler = new Runnable() {
            @Override
            public void run() {
                new GetNews().execute();

            }
        };

        GetAnnouncementHandler.postDelayed(runnableGetAnnouncementHandler, INTERVAL * Integer.parseInt(news_interval));
    }


    /**
     * Hides the banner news_disappear minutes after a fetch by setting its alpha back to 0; with
     * the default "1" that is 60000 ms.
     */
    private void DismissAnnouncementView() {
        AnnouncementHandler = new Handler();
        runnableAnnouncementHandler = new Runnable() {
            @Override
            public void run() {
                layout_ann_player.setAlpha(0.0f);

            }
        };

        AnnouncementHandler.postDelayed(runnableAnnouncementHandler, INTERVAL * Integer.parseInt(news_disappear));
    }


    /**
     * Measures the time since playerStartTime with the shared formatter and, once three whole
     * hours have passed, shows a prompt that cannot be dismissed by back or outside touch. CANCEL
     * resets the start time; if the prompt is still up 10 seconds later, the sleep loop is stopped
     * and the screen closes.
     */
    private void PlayerSleepAlert() {

        String currentTime = dateFormat.format(new Date()); // Current date and time

        try {
            Date startDate = dateFormat.parse(playerStartTime);
            Date currentDate = dateFormat.parse(currentTime);
            // Example: a start of 10:00:00 and a current time of 13:05:00 give 11100000 ms, which
            // splits into 0 days, 3 hours and 5 minutes, so the prompt appears.
            long difference = currentDate.getTime() - startDate.getTime();

            if (difference<0)
            {
                Date dateMax = dateFormat.parse("24:00");
                Date dateMin = dateFormat.parse("00:00");
                difference=(dateMax.getTime() -startDate.getTime() )+(currentDate.getTime()-dateMin.getTime());

            }
            // hours is what remains after whole days are removed, so it runs from 0 to 23.
            int days = (int) (difference / (1000*60*60*24));
            int hours = (int) ((difference - (1000*60*60*24*days)) / (1000*60*60));
            int min = (int) (difference - (1000*60*60*24*days) - (1000*60*60*hours)) / (1000*60);
            Log.i("XCIPTV_TAG", "Hours: " + hours + ", Mins: " + min);


            if (hours >= 3) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Sleep")
                        .setMessage("XCIPTVgoing to sleep. Press CANCEL to continue.").setCancelable(false)
                        .setCancelable(false)

                        .setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                playerStartTime = dateFormat.format(new Date());
                                dialog.cancel();
                            }
                        });

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                            // Stops the five-minute check before finishing, so no further prompt
                            // is posted for this screen.
                            CheckPlayerHandler.removeCallbacks(runnablePlayerHandler);
                            finish();
                        }
                    }
                }, 10000);

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


    }


    /**
     * Fetches the announcement on a background thread and stores its fields, then on the main
     * thread shows the banner and schedules both the next fetch and the banner's hide.
     */
    private class GetNews extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            news = new JSONObject();
            // The query carries tag=ann plus the appid and customerid preferences.
            String news_url = Config.ANNOUNCEMENT_API + "?tag=ann&aid=" + sf.getString("appid", null) + "&cid=" + sf.getString("customerid", null);
            Log.d("XCIPTV_TAG", news_url);
            WebServiceAdapter wsa = new WebServiceAdapter();
            String jsonStr = wsa.getJSONFromUrl(news_url);
            Log.d("XCIPTV_TAG", jsonStr);
            try {
                news = null;
                news = new JSONObject(jsonStr);
                news_success = news.getString("success"); //0,1
                // Only a success of "1" carries announcement fields; otherwise the next poll comes
                // after 2 minutes with a 1-minute hide. If the body is not valid JSON, the
                // previous values stay in place.
                if (news_success.equals("1")) {
                    news_announcement = news.getString("announcement");
                    news_status = news.getString("status"); //ACTIVE, INACTIVE
                    news_exp = news.getString("expire");
                    news_interval = news.getString("interval");
                    news_disappear = news.getString("disappear");

                } else {
                    news_interval = "2";
                    news_disappear = "1";
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A fetch that ends after onDestroy schedules nothing more.
            if (isDestroyed()) {
                return;
            }
            // The banner is shown only when the server sets success to "1" and status to "ACTIVE".
            // Any other status, or a failed request, leaves the banner's alpha unchanged.
            if ("1".equals(news_success) && "ACTIVE".equals(news_status)) {
                //set values here for announcement Status = ACTIVE
                txt_announce_player.setSelected(true);
                txt_announce_player.setText("");
                txt_announce_player.setText(news_announcement);
                layout_ann_player.setAlpha(1.0f);
            }


            // Every fetch that finishes before onDestroy schedules the next fetch and a hide of the
            // banner. This creates a self-sustaining loop whose period comes from the server's
            // interval value, or 2 minutes when the server reports no announcement.
            LoadAnnouncementWithInterval();
            DismissAnnouncementView();

        }

    }


    ///////////////////////////////////////////////////////Message Acknowledge///////////////////
    private class GetMessageAcknowledge extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            msg = new JSONObject();
            String msg_url = Config.ANNOUNCEMENT_API + "?tag=msg_conf&msgid=" + msg_id + "&userid=" + user.getUsername();

            Log.d("XCIPTV_TAG", msg_url);
            WebServiceAdapter wsa = new WebServiceAdapter();
            wsa.getJSONFromUrl(msg_url);

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }


    /////////////////////////////////////////Alert Message here////////////////////////////////

    private class GetMessage extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            msg = new JSONObject();
            // tag=msg with the appid preference and the username selects whose messages are
            // returned.
            String msg_url = Config.ANNOUNCEMENT_API + "?tag=msg&aid=" + sf.getString("appid", null) + "&userid=" + user.getUsername();

            Log.d("XCIPTV_TAG", msg_url);
            WebServiceAdapter wsa = new WebServiceAdapter();
            String jsonStr = wsa.getJSONFromUrl(msg_url);

            try {
                msg = null;
                msg = new JSONObject(jsonStr);
                msg_success = msg.getString("success");

                msg_txt = msg.getString("message");
                msg_id = msg.getString("msgid");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A closed screen can show no dialog.
            if (isDestroyed()) {
                return;
            }
            // The message dialog is shown only when success is "1", not after a failed request.
            // Pressing OK sends an acknowledgement carrying msg_id, so msg_id must be set by the
            // same response.
            if ("1".equals(msg_success)) {
                //announcement here
                View promptView = LayoutInflater.from(context).inflate(R.layout.xcip_dialog_single_btn, null);
                final AlertDialog myAlertDialog = new AlertDialog.Builder(context).create();
                myAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
                myAlertDialog.setView(promptView);

                //set the text for message here
                TextView txt_title_xd = promptView.findViewById(R.id.txt_title_xd);
                // The fixed heading is put before the server text, separated by a newline.
                txt_title_xd.setText("Important Announcement!" + "\n" + msg_txt);

                Button btn_yes_xd = promptView.findViewById(R.id.button_yes);
                btn_yes_xd.setText("OK");
                btn_yes_xd.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        myAlertDialog.dismiss();
                        //Acknowledged the Message

                        new GetMessageAcknowledge().execute();

                    }
                });


                myAlertDialog.show();
            }


        }

    }

    /**
     * Turns touches on the top layer into the same actions as the centre key: a confirmed single
     * tap toggles the side list and a long press toggles the favourites panel for live TV.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true from onDown lets GestureDetector go on to report taps and long presses
         * for this gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("XCIPTV_TAG", "onDown: ");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("XCIPTV_TAG", "onSingleTapConfirmed: ");
            if (!layout_add_fav_player.isShown()) {
                //hide the main and focus here again
                showHideLeftList();
            }

            return true;
        }


        @Override
        public void onLongPress(MotionEvent e) {
            Log.i("XCIPTV_TAG", "onLongPress-----: ");
            // A long press does nothing for FAV here, unlike the long centre key, which also
            // handles FAV.
            if (Config.WHICH_CAT.equals("TV")) {
                showHideFavView();

            }


        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("XCIPTV_TAG", "onDoubleTap: ");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i("XCIPTV_TAG", "onScroll: ");
            return true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("XCIPTV_TAG", "onFling: ");
            return true;
        }
    }

    /**
     * This field initialiser runs before onCreate, but mDetector is read only when a touch
     * arrives, and by then onCreate has set it.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return mDetector.onTouchEvent(event);
        }
    };



    /**
     * Chooses the source type from the extension of the URL's last path segment: .m3u8 gives HLS,
     * .mpd gives DASH, .ism gives SmoothStreaming, and anything else goes to ExtractorMediaSource.
     * A built URL ending in 123.ts therefore plays through the extractor, while 123.m3u8 plays as
     * HLS.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_SS:
                Log.d("XCIPTV_TAG", "------------------------TYPE_SS");
                // Manifest loads use buildDataSourceFactory(false), which has no bandwidth meter,
                // while chunk loads go through mediaDataSourceFactory, which reports to
                // BANDWIDTH_METER.
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false))
                        .createMediaSource(uri);
            case C.TYPE_DASH:
                Log.d("XCIPTV_TAG", "------------------------TYPE_DASH");
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false))
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                Log.d("XCIPTV_TAG", "------------------------TYPE_HLS");
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                Log.d("XCIPTV_TAG", "------------------------TYPE_OTHER");
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Passes the shared meter or null on to the factory builder below.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Util.getUserAgent combines the "XCIPTV" name with the app version and Android release;
        // media loads through httpDataSourceFactory send plain "XCIPTV" instead.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "XCIPTV"), bandwidthMeter);
    }

    /**
     * Forces a font scale of 1.0 so the system font size setting does not enlarge text;
     * scaledDensity is set equal to density, e.g. 2.0 and 2.0, and the result is pushed into the
     * base context's resources.
     */
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }


    /**
     * Creates the HTTP factory for media loads with user agent "XCIPTV", no transfer listener, the
     * library's default connect and read timeouts, and cross-protocol redirects allowed, so a
     * stream that redirects between http and https still loads. onCreate calls it once, and every
     * later player reuses the result.
     */
    public void http_d_s_factory(){
        httpDataSourceFactory = null;
        httpDataSourceFactory = new DefaultHttpDataSourceFactory("XCIPTV",
                null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true
        );
    }

}
