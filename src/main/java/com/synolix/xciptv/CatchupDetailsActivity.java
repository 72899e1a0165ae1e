/*
 * Plays catch-up recordings of one live channel with ExoPlayer and lets the user pick a programme
 * or hour and seek within it. onCreate reads the channel from the intent extras, computes the
 * archive window, wires the buttons and seek bars, then starts GetEpgList, which fetches the
 * channel's EPG in the background. When the fetch ends, EPGSetupListview shows the fetched
 * programmes, or SetupListview first builds one-hour slots; either way it ends by selecting the
 * newest row and calling prepareURL. prepareURL turns the row start plus the seek-bar offset into
 * a timeshift URL, and PlayTVChannelsEXOPlayer tears down and rebuilds the player for it, so every
 * seek, skip or list pick starts a new stream rather than seeking inside the current one. Shared
 * fields such as start_time, seekbar_value, seekbar_max and current_position carry this state
 * between handlers, and Handler runnables hide the controls and volume bar and refresh the seek
 * bar.
 */
package com.synolix.xciptv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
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
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PlaybackPreparer, the control-view VisibilityListener and the activity-level onClick are all
 * implemented with empty bodies; each button gets its own listener in onCreate instead.
 */
public class CatchupDetailsActivity  extends Activity implements View.OnClickListener,PlaybackPreparer, PlayerControlView.VisibilityListener {

    Context context = this;
    SharedPreferences sf;
    SharedPreferences.Editor ed;
    TextView txt_desc_title,txt_start_time,txt_end_time;
    ProgressBar progressBar_cud;
    ImageButton btn_p_play,btn_p_forward,btn_p_rewind,btn_p_menu;
    FrameLayout layout_media_control,layout_player_top_layer,layout_list_cud,layout_seekbar_holder;
    User user;
    public String dataUrl;
    ListView listview_cud;
    /**
     * Minutes placed in the timeshift URL; prepareURL recomputes it as (seekbar_max -
     * seekbar_value) / 60 before building each URL.
     */
    public String duration = "60";
    public String start_time;
    public String end_time;
    public String name;
    public String stream_id;
    public String tv_archive_duration;
    /**
     * Set to YES or NO after the EPG fetch, according to which list builder ran.
     */
    public String epg_exist = "NO";
    /**
     * "1" while the programme list is slid into view and "0" while it is slid off to the left;
     * only showHideLeftList changes it.
     */
    public String side_menu_status = "0";
    DatabaseHandler db;
    SimpleDateFormat sdf;
    /**
     * Index of the list row being played; showHideLeftList selects it so the list opens on the
     * current row.
     */
    int current_position = 0;
    JSONObject result;
    JSONArray epgList;
    /**
     * Rows shown in the list view, with display-formatted times. list2 holds the matching rows by
     * index with raw times in the sdf pattern (plus the description for EPG rows), and those raw
     * times are what get parsed for playback.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    ArrayList<HashMap<String, String>> list2 = new ArrayList<>();
    public String[] epg_stop,epg_start,epg_title;
    private SimpleAdapter sa;
    public String streamurl;
    /**
     * Seek-bar scale in seconds: seekbar_value is the offset from the row start and seekbar_max
     * the slot length. Progress p maps to seekbar_min + seekbar_step * p, so with the defaults
     * progress 599 means 600 s, ten minutes in.
     */
    int seekbar_step = 1;
    int seekbar_max = 3600;
    int seekbar_min = 1;
    int seekbar_value = 1;
    SeekBar seekbar_video,seekbar_audio;
    /**
     * Last player position in milliseconds seen by the one-second updater; it is used only to
     * detect that playback has moved.
     */
    int player_position = 0;
    Runnable runnableSeekbar_video_handler;
    Handler seekbar_video_update;
    /**
     * Holds stopped, playing, paused or buffering; the play button and the updater branch on it.
     */
    public String PlayerStatus = "stopped";
    public String WhatBtnToFocus = "btn_p_play";
    Runnable runnableMediaControlHandler;
    Runnable runnableSeekbarHandler;
    Handler HideMediaControlHandler,HideSeekbarHandler;
    public float density;
    DisplayMetrics metrics;
    /**
     * Player volume in the 0.0 to 1.0 range while the D-pad adjusts it.
     */
    float currentvolume;
    AudioManager AudioMgr;
    int vol = 7;
    private GestureDetector mDetector;
    /**
     * Kept so the error handler can prepare the player again with the same source.
     */
    LoopingMediaSource loopingSource;

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory mediaDataSourceFactory;
    private PlayerView simpleExoPlayerView;
    String itemValue;
    /**
     * Passed to setPlayWhenReady; PlayTVChannelsEXOPlayer sets it to true before each start.
     */
    private boolean shouldAutoPlay;
    /**
     * One meter shared by every player built here, given both to the adaptive track selection and
     * to the default data source factory.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private Timeline.Window window;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole activity, since playback can run for a long time
        // without any input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_catchup_details);
        // Shared by most date parsing here; getNextDateTime and addSeconds set its time zone from
        // the timezone preference before they use it, which also affects later parses with it.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sf = context.getSharedPreferences("com.synolix.xciptv",Context.MODE_PRIVATE);
        db = new DatabaseHandler(CatchupDetailsActivity.this);
        user = db.GetUser();
        ed = sf.edit();
        mDetector = new GestureDetector(this, new MyGestureListener());

        // The extras must carry stream_id and tv_archive_duration. The latter is a day count that
        // getStartDateTime parses as an integer, so it has to be read before start_time is
        // computed.
        Bundle extras = getIntent().getExtras();
        name                = extras.getString("name");
        stream_id           = extras.getString("stream_id");
        tv_archive_duration = extras.getString("tv_archive_duration");
        start_time          = getStartDateTime();
        end_time            = getEndDateTime();

        progressBar_cud   = findViewById(R.id.progressBar_cud);
        listview_cud      = findViewById(R.id.listview_cud);
        layout_list_cud   = findViewById(R.id.layout_list_cud);
        layout_seekbar_holder   = findViewById(R.id.layout_seekbar_holder);
        // The volume bar and the media controls start hidden; D-pad keys and taps reveal them.
        layout_seekbar_holder.setVisibility(View.GONE);
        layout_media_control   = findViewById(R.id.layout_media_control);
        layout_media_control.setVisibility(View.GONE);
        layout_player_top_layer   = findViewById(R.id.layout_player_top_layer);
        // The top layer receives touches for the gesture detector and takes focus back whenever
        // the controls hide.
        layout_player_top_layer.setOnTouchListener(touchListener);
        layout_player_top_layer.setFocusable(true);
        txt_desc_title = findViewById(R.id.txt_desc_title);
        txt_start_time = findViewById(R.id.txt_start_time);
        txt_end_time   = findViewById(R.id.txt_end_time);
        btn_p_play     = findViewById(R.id.btn_p_play);
        btn_p_forward  = findViewById(R.id.btn_p_forward);
        btn_p_rewind   = findViewById(R.id.btn_p_rewind);
        btn_p_menu     = findViewById(R.id.btn_p_menu);
        seekbar_audio  = findViewById(R.id.seekbar_audio);
        seekbar_audio.setMax(100);
        seekbar_video = findViewById(R.id.seekbar_video);
        // With the defaults this is (3600 - 1) / 1 = 3599 steps, one per second of an hour. The
        // bar is kept out of focus; D-pad left and right are handled in onKeyUp as volume.
        seekbar_video.setMax((seekbar_max-seekbar_min)/seekbar_step);
        seekbar_video.setFocusable(false);

        // ExoPlayer code
        simpleExoPlayerView  = findViewById(R.id.player_view);
        // FILL stretches the video to the view without keeping its aspect ratio.
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = getResources().getDisplayMetrics().density;

        // A second DisplayMetrics is read here only to get the screen width used to size the list.
        DisplayMetrics  metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width  = metrics.widthPixels;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listview_cud.getLayoutParams();
        // The programme list takes a third of the screen width, for example 640 px on a display
        // 1920 px wide.
        layoutParams.width  = width / 3;
        layoutParams.setMargins(20, 30,0,0);
        listview_cud.setLayoutParams(layoutParams);

        btn_p_play.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Toggles on PlayerStatus. From paused it resumes
                                               // and restarts the 6 s auto-hide; otherwise it
                                               // pauses and cancels the auto-hide, so the controls
                                               // stay up while paused.
                                               if(PlayerStatus.equals("paused")){
                                                   startPlayer();
                                                   PlayerStatus = "playing";
                                                   btn_p_play.setBackgroundResource(R.drawable.btn_player_pause);
                                                   HideMediaControlView();
                                               }else{
                                                   pausePlayer();
                                                   PlayerStatus = "paused";
                                                   btn_p_play.setBackgroundResource(R.drawable.btn_player_play);
                                                   DisableHideMediaControlHandler();
                                               }
                                           }
                                       });

        btn_p_forward.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Skips 60 s ahead by moving the bar and rebuilding
                                               // the stream URL. seekbar_value is then read back
                                               // from the bar, which stops at its end, before
                                               // prepareURL reads it.
                                               seekbar_value = seekbar_value + 60;
                                               seekbar_video.setProgress(seekbar_value);
                                               seekbar_value = seekbar_min + (seekbar_step*seekbar_video.getProgress());
                                               prepareURL(start_time,0);
                                               HideMediaControlView();
                                           }
                                       });

        btn_p_rewind.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Mirrors the forward button with a 60 s step back.
                                               seekbar_value = seekbar_value - 60;
                                               seekbar_video.setProgress(seekbar_value);
                                               prepareURL(start_time,0);
                                               HideMediaControlView();
                                           }
                                       });

       btn_p_menu.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // If the list is open, it is closed and the
                                               // auto-hide restarts. If it is closed, the auto-hide
                                               // is cancelled first, because the hide runnable
                                               // would also close the list while the user browses
                                               // it.
                                               if(side_menu_status.equals("1")){
                                                   showHideLeftList();
                                                   HideMediaControlView();
                                               }else {
                                                   DisableHideMediaControlHandler();
                                                   showHideLeftList();
                                               }
                                           }
                                       });

        seekbar_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            double newVal;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Playback restarts only when the drag ends, so dragging does not rebuild the
                // player on every step.
                prepareURL(start_time,0);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Maps progress to seconds and shows the value live as the elapsed-time label.
                newVal = seekbar_min + (seekbar_step*progress);
                seekbar_value = (int)newVal;
                txt_start_time.setText(Config.ConvertSecondsToHourMinSeconds(seekbar_value));
                // A progress of 0 is pushed up to seekbar_min, which calls this listener again
                // with progress 1.
                if (progress < seekbar_min) {
                    seekBar.setProgress(seekbar_min);
                }
            }
        });

        seekbar_audio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {	}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                Log.d("XCIPTV_TAG", "----onStopTrackingTouch-onProgressChanged");
                // Key presses also call setProgress on this bar, so every volume change lands
                // here. The pending hide is cancelled and a fresh 3 s timer starts, which makes
                // the bar vanish 3 s after the last change.
                if(runnableSeekbarHandler != null) {
                    HideSeekbarHandler.removeCallbacks(runnableSeekbarHandler);
                }
                HideVolumeSeekbar();
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                Log.d("XCIPTV_TAG", "----onStopTrackingTouch");
                // Hides the volume bar as soon as a touch drag ends.
                layout_seekbar_holder.setVisibility(View.GONE);
            }
        });

        // The EPG fetch starts last, after every view it fills has been looked up.
        new GetEpgList().execute();
    }

    /**
     * str_time is the row start. Config.yyyyMMddHHmmss brings it to the sdf pattern so addSeconds
     * can offset it by seekbar_value seconds, and Config.yyyyMMddHHmm shortens it again for the
     * URL. With seekbar_max 3600 and seekbar_value 600, the duration is (3600 - 600) / 60 = 50
     * minutes. A curr_position of 0 leaves current_position as it was.
     */
    public void prepareURL(String str_time,int curr_position){
        String start_stream_date = addSeconds(Config.yyyyMMddHHmmss(str_time), seekbar_value);
        start_stream_date = Config.yyyyMMddHHmm(start_stream_date);
        duration = String.valueOf((seekbar_max-seekbar_value)/60);
        // The URL has the form server/timeshift/username/password/minutes/start/stream_id.ts, and
        // the .ts ending makes buildMediaSource choose the extractor source.
        streamurl = user.getServer()+"/timeshift/"+user.getUsername()+"/"+user.getPassword()+"/"+duration+"/"+start_stream_date+"/"+stream_id+".ts";
        if(curr_position != 0){
            current_position = curr_position;
        }
        // Every call replaces the current player, so seeking works by requesting a new stream that
        // begins at the offset.
        PlayTVChannelsEXOPlayer(streamurl,"0");
    }

    /**
     * Schedules the volume bar to hide 3000 ms from now. Each call makes a new Handler and
     * runnable, so callers cancel the previous runnable first.
     */
    private void HideVolumeSeekbar(){
        int mediacontrolshowtime = 3000;
        HideSeekbarHandler = new Handler();
        runnableSeekbarHandler = new Runnable() {
            @Override
            public void run() {
                Log.d("XCIPTV_TAG", "Disapear Volume Seekbar.....");
                layout_seekbar_holder.setVisibility(View.GONE);
            }
        };
        HideSeekbarHandler.postDelayed(runnableSeekbarHandler, mediacontrolshowtime);
    }

    /**
     * Restarts a 6 s timer. When it fires, the controls hide, the list closes if it is open, and
     * focus returns to the top layer so it does not stay on a hidden button. Cancelling first
     * keeps only one timer pending.
     */
    private void HideMediaControlView(){
        DisableHideMediaControlHandler();
        int mediacontrolshowtime = 6000;// milliseconds
        HideMediaControlHandler = new Handler();
        runnableMediaControlHandler = new Runnable() {
            @Override
            public void run() {
                Log.d("XCIPTV_TAG", "Disapear Media Conrol view.....");
                layout_media_control.setVisibility(View.GONE);
                if(side_menu_status.equals("1")){
                    showHideLeftList();
                }
                layout_player_top_layer.requestFocus();
            }
        };
        HideMediaControlHandler.postDelayed(runnableMediaControlHandler, mediacontrolshowtime);
    }

    /**
     * Does nothing before the first timer exists; the handler and runnable fields are always
     * assigned together.
     */
    private void DisableHideMediaControlHandler(){
        if(runnableMediaControlHandler != null) {
            HideMediaControlHandler.removeCallbacks(runnableMediaControlHandler);
        }
    }

    /**
     * Toggles the controls. A single tap uses it directly, so a tap does not start the auto-hide
     * timer.
     */
    private void showHideMediaControls(){
        if(layout_media_control.isShown()){
            layout_media_control.setVisibility(View.GONE);
        }else{
            layout_media_control.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides by where the list sits: a visible rect whose left edge is 0 is taken as the list
     * being open, so it slides left off screen; otherwise it slides back to 0. The status string
     * changes before the 600 ms animation runs, so callers see the new state at once. The current
     * row is selected first so the list opens on it.
     */
    private void showHideLeftList(){
        listview_cud.setSelection(current_position);
        Rect rectf = new Rect();
        layout_list_cud.getLocalVisibleRect(rectf);
        Log.d("XCIPTV_TAG",String.valueOf(rectf.left));
        if(rectf.left == 0){
            side_menu_status = "0";
            // 350 dp converted to pixels, for example 700 px at density 2.
            layout_list_cud.animate().translationX(-1*350*density).alpha(1.0f)
                    .setDuration(600)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
        }else{
            side_menu_status = "1";
            layout_list_cud.animate().translationX(0).alpha(1.0f)
                    .setDuration(600)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        android.util.Log.i("XCIPTV_TAG", "Keycode: " + keyCode);
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.d("XCIPTV_TAG","UP button pressed");
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                Log.d("XCIPTV_TAG","DOWN button pressed");
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.d("XCIPTV_TAG","LEFT button pressed");
                // Left and right change the volume only while the controls are hidden and a player
                // exists. The bar is shown first with the current level.
                if(!layout_media_control.isShown() && player != null){
                    currentvolume = player.getVolume();
                    seekbar_audio.setProgress((int)(currentvolume*100));
                    layout_seekbar_holder.setVisibility(View.VISIBLE);
                    // Steps 0.1 down, to 0 at the least, and saves the percent, truncated to an
                    // int, in last_volume, which PlayTVChannelsEXOPlayer restores on the next
                    // start. A volume of 0.5 becomes about 0.4 and is stored as roughly 40.
                    if (currentvolume > 0.0f) {
                        currentvolume = Math.max(0.0f, currentvolume - 0.1f);
                        player.setVolume(currentvolume);
                        seekbar_audio.setProgress((int)(currentvolume*100));
                        ed.putString("last_volume",String.valueOf((int)(currentvolume*100)));
                        ed.commit();
                    }
                }
                Log.d("XCIPTV_TAG",String.valueOf(currentvolume));
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Log.d("XCIPTV_TAG","RIGHT button pressed");
                if(!layout_media_control.isShown() && player != null){
                    currentvolume = player.getVolume();
                    seekbar_audio.setProgress((int)(currentvolume*100));
                    layout_seekbar_holder.setVisibility(View.VISIBLE);

                   // Each press adds 0.1 while the volume is below 1.0, and the same percent is
                   // saved as for the left key.
                   if(currentvolume < 1.0f){
                        currentvolume += 0.1f;
                        player.setVolume(currentvolume);
                        seekbar_audio.setProgress((int)(currentvolume*100));
                        ed.putString("last_volume",String.valueOf((int)(currentvolume*100)));
                        ed.commit();
                    }
                }
                Log.d("XCIPTV_TAG",String.valueOf(currentvolume));
                return true;
            case KeyEvent.KEYCODE_BACK:
                Log.d("XCIPTV_TAG","BACK button pressed");
                // Back closes the innermost layer first: the open list, then the visible controls.
                // Only when neither is up does it finish the activity.
                if(side_menu_status.equals("1")){
                    showHideLeftList();
                }else if(layout_media_control.isShown()){
                    layout_media_control.setVisibility(View.GONE);
                    layout_player_top_layer.requestFocus();
                }else{
                    finish();
                }

                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                android.util.Log.i("XCIPTV_TAG","KEYCODE_DPAD_CENTER Pressed ---  ");
                // Center shows the controls, moves focus to play and starts the 6 s auto-hide;
                // when the controls are already up, this handler does nothing more.
                if(!layout_media_control.isShown()){
                    showHideMediaControls();
                    btn_p_play.requestFocus();
                    HideMediaControlView();
                }
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Starts a runnable that reposts itself every 1000 ms until releasePlayer or onDestroy removes
     * it. When the player position has moved, it redraws the bar and the elapsed label from
     * seekbar_value. While playing, it stops the player once seekbar_value equals seekbar_max.
     */
    private void SeekBarVideoUpdate(){
        seekbar_video_update = new Handler();
        runnableSeekbar_video_handler = new Runnable() {
            @Override
            public void run() {
                long currentPosition  = player.getCurrentPosition();
                if ((int) currentPosition != player_position) {
                    seekbar_video.setProgress(seekbar_value);
                    txt_start_time.setText(Config.ConvertSecondsToHourMinSeconds(seekbar_value));
                    player_position = (int)currentPosition;
                }
                if(PlayerStatus.equals("playing")){
                    if(seekbar_value == seekbar_max){
                        player.stop();
                    }
                }

                seekbar_video_update.postDelayed(this, 1000);
            }
        };
        // A delay of 0 runs the first pass on the next turn of the main loop.
        seekbar_video_update.postDelayed(runnableSeekbar_video_handler, 0);
    }

    /**
     * Pause and resume only flip playWhenReady; the player keeps its buffer and position.
     */
    private void pausePlayer(){
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    private void startPlayer(){
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    // Without EPG data the archive is split into one-hour slots
    private void SetupListview(){
        // Resets start_time and end_time to the archive window and divides their minute difference
        // by 60 to get whole hours. A 3-day archive spans 71 h back to 2 h back, so 69 rows; if
        // parsing fails the count stays 0 and no rows are added.
        int countHours = 0;
        String str_starttime= "0";
        start_time = getStartDateTime();
        end_time = getEndDateTime();
        str_starttime = start_time;
        try {
            int diff = Config.MinDiff(sdf.parse(start_time), sdf.parse(end_time), sdf);
            countHours = diff / 60;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("XCIPTV_TAG","Number of hours----- "+String.valueOf(countHours));
        // Each pass adds a display row to list and a raw sdf-pattern row to list2 for the same
        // slot, advancing start_time through getNextDateTime. str_starttime carries the cursor
        // from the archive's start into each pass.
        for (int i=0; i<countHours; i++){
            HashMap<String, String> map = new HashMap<>();
            map.put("title", "No Title");
            if(str_starttime.equals("0")){
                map.put("start", Config.convertDateFormat(start_time));
                start_time = getNextDateTime(start_time);
            }else{
                map.put("start", Config.convertDateFormat(str_starttime));
                start_time = getNextDateTime(str_starttime);
            }

            map.put("end", Config.convertDateFormat(start_time));
            list.add(map);

            HashMap<String, String> map2 = new HashMap<>();
            map2.put("title", "No Title");
            if(str_starttime.equals("0")){
                map2.put("start", start_time);
                start_time = getNextDateTime(start_time);
            }else{
                map2.put("start", str_starttime);
                start_time = getNextDateTime(str_starttime);
            }
            map2.put("end", start_time);
            str_starttime = start_time;
            list2.add(map2);
        }
        // The hourly rows then go through the same adapter and auto-play path as EPG rows.
        EPGSetupListview();
    }

    /**
     * Binds list to the row layout and installs the click handler. It then takes the last row of
     * list2 as the default, sizes the slot to one hour from its start and starts playback with the
     * list opened. list2 must hold at least one row here.
     */
    private void EPGSetupListview() {

        // Creating simple adapter
        sa = new SimpleAdapter(CatchupDetailsActivity.this, list, R.layout.activity_catchup_details_item, new String[]{"title","start","end"}, new int[]{R.id.txt_title_cud, R.id.txt_time_start, R.id.txt_time_stop});
        listview_cud.setAdapter(sa);

        listview_cud.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    duration = String.valueOf(Config.MinDiff(sdf.parse(list2.get(pos).get("start")), sdf.parse(list2.get(pos).get("end")), sdf));
                }catch (ParseException e) {
                    e.printStackTrace();
                }
                // The header shows the title with both raw times passed through
                // Config.convertDateFormat.
                txt_desc_title.setText(list.get(pos).get("title")+" ("+Config.convertDateFormat(list2.get(pos).get("start"))+" - "+Config.convertDateFormat(list2.get(pos).get("end"))+ ")");
                // start_time is stored through Config.yyyyMMddHHmm, the same form prepareURL
                // receives from the forward, rewind and seek handlers.
                start_time = Config.yyyyMMddHHmm(list2.get(pos).get("start"));
                seekbar_video.setProgress(seekbar_min);
                current_position = pos;
                prepareURL(start_time,pos);
                HideMediaControlView();
            }
        });

        // The newest row is the default selection.
        start_time = Config.yyyyMMddHHmm(list2.get(list2.size()-1).get("start"));
        current_position = list2.size()-1;
        String sttime = Config.yyyyMMddHHmmss(start_time);
        String nexttime = getNextDateTime(Config.yyyyMMddHHmmss(start_time));
        try {
            // The slot length in seconds is the minute difference to one hour later times 60, so
            // 60 * 60 = 3600. It is one hour whatever the row's own length.
            seekbar_max = Config.MinDiff(sdf.parse(sttime), sdf.parse(nexttime), sdf)*60;
        }catch (ParseException e) {
            e.printStackTrace();
        }
        // Rewinds the bar to seekbar_min before the first play.
        seekbar_video.setProgress(seekbar_min);
        prepareURL(start_time,current_position);
        showHideLeftList();
    }

    /**
     * Adds one hour to a time in the sdf pattern, parsing and formatting it in the time zone named
     * by the timezone preference.
     */
    private String getNextDateTime(String startdatetime){
        sdf.setTimeZone(TimeZone.getTimeZone(sf.getString("timezone",null)));
        Date date;
        try {
            date = sdf.parse(startdatetime);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR,1);
        return sdf.format(cal.getTime());
    }

    /**
     * Works like getNextDateTime but adds a count of seconds, which may be negative; 12:00:00 plus
     * 600 gives 12:10:00.
     */
    private String addSeconds(String startdatetime, int seconds){
        sdf.setTimeZone(TimeZone.getTimeZone(sf.getString("timezone",null)));
        Date date;
        try {
            date = sdf.parse(startdatetime);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND,seconds);
        return sdf.format(cal.getTime());
    }

    /**
     * Archive start: the top of the current hour in the preference time zone, moved back days * 24
     * - 1 hours. With tv_archive_duration 3 that is 71 hours before the top of the current hour.
     */
    private String getStartDateTime(){
        Calendar refCurrentTime  = Calendar.getInstance();
        SimpleDateFormat sdf_temp = new SimpleDateFormat("yyyy-MM-dd HH");
        sdf_temp.setTimeZone(TimeZone.getTimeZone(sf.getString("timezone",null)));
        // Before send start date get the Hour to 2 digit and add 00:00 to get the Exact beginning of the hour of the channel
        String start_time = sdf_temp.format(refCurrentTime.getTime())+":00:00";
        Date cur_date;
        try {
            cur_date = sdf.parse(start_time);
        } catch (ParseException e) {
            e.printStackTrace();
            cur_date = null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(cur_date);
        // Integer.valueOf throws if tv_archive_duration is null or not a number.
        int temp_hours = (Integer.valueOf(tv_archive_duration)*24)-1;
        cal.add(Calendar.HOUR,-temp_hours);
        Log.d("XCIPTV_TAG","--------Start Time for Archive-------------"+sdf.format(cal.getTime()));
        return sdf.format(cal.getTime());
    }

    /**
     * Archive end: the top of the current hour minus two hours, for example 15:00 when the clock
     * reads 17:20. The local sdf here, with the default zone, is used for parsing and formatting.
     */
    private String getEndDateTime(){
        Calendar refCurrentTime  = Calendar.getInstance();
        SimpleDateFormat sdf_temp = new SimpleDateFormat("yyyy-MM-dd HH");
        sdf_temp.setTimeZone(TimeZone.getTimeZone(sf.getString("timezone",null)));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Before send start date get the Hour to 2 digit and add 00:00 to get the Exact beginning of the hour of the channel
        String end_time = sdf_temp.format(refCurrentTime.getTime())+":00:00";

        Date cur_date;
        try {
            cur_date = sdf.parse(end_time);
        } catch (ParseException e) {
            e.printStackTrace();
            cur_date = null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(cur_date);
        cal.add(Calendar.HOUR,-2);
        Log.d("XCIPTV_TAG","--------End Time for Archive-------------"+sdf.format(cal.getTime()));
        return sdf.format(cal.getTime());
    }

    /**
     * Releases any existing player and builds a new one for URL_STR with adaptive track selection.
     * The built-in controller is turned off, since the layout's own buttons drive playback. The
     * source is looped, the saved volume is applied and playback starts at once.
     */
    public void PlayTVChannelsEXOPlayer(String URL_STR, String tvOrVod) {
        Log.d("XCIPTV_TAG","PlayTVChannelsEXOPlayer stream_id="+stream_id);
        Log.d("XCIPTV_TAG","Total Time------------------"+Config.ConvertSecondsToHourMinSeconds(seekbar_max));

        btn_p_play.setBackgroundResource(R.drawable.btn_player_pause);
        // The end label always shows seekbar_max, the slot length.
        txt_end_time.setText(Config.ConvertSecondsToHourMinSeconds(seekbar_max));
        releasePlayer();
        shouldAutoPlay = true;
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "XCIPTV"), BANDWIDTH_METER);
        window = new Timeline.Window();
        AdaptiveTrackSelection.Factory adaptiveTrackSelection = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
        trackSelector = new DefaultTrackSelector(adaptiveTrackSelection);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        simpleExoPlayerView.setUseController(false);

        Player.EventListener eventListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.v("XCIPTV_TAG","Listener-onTimelineChanged...");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
                Log.v("XCIPTV_TAG","Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v("XCIPTV_TAG","Listener-onLoadingChanged...isLoading:"+isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Every state other than buffering, including idle and ended, is recorded as
                // playing.
                if(playbackState == Player.STATE_BUFFERING){
                    progressBar_cud.setVisibility(View.VISIBLE);
                    PlayerStatus = "buffering";
                }else{
                    progressBar_cud.setVisibility(View.INVISIBLE);
                    PlayerStatus = "playing";
                }
                Log.v("XCIPTV_TAG","Listener-onPlayerStateChanged..." + playbackState);
            }

            @Override
            public void onRepeatModeChanged(int i) {
                Log.v("XCIPTV_TAG","Listener-onRepeatModeChanged...");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v("XCIPTV_TAG","Listener-onPlayerError...");
                // On an error, the same looping source is prepared again and played; this repeats
                // each time an error arrives.
                player.stop();
                player.prepare(loopingSource);
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPositionDiscontinuity(int i) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v("XCIPTV_TAG","Listener-onPlaybackParametersChanged...");
            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {

            }

        };
        player.addListener(eventListener);

        simpleExoPlayerView.setPlayer(player);
        Uri uri = Uri.parse(URL_STR);
        MediaSource mediaSource = buildMediaSource(uri);
        // LoopingMediaSource repeats the stream from its start when it ends.
        loopingSource = new LoopingMediaSource(mediaSource);
        player.prepare(loopingSource);
        // Get Volume last set
        int volume = 50;
        float streamVolume  = 0.5f;
        String lastVolume_ = sf.getString("last_volume",null);
        // With no saved volume, 50 percent is used; otherwise the stored percent is divided by
        // 100, so "40" gives 0.4.
        if(sf.getString("last_volume",null) == null){
            volume = 50;
            streamVolume  = 0.5f;
        }else{
            volume = Integer.parseInt(lastVolume_);
            streamVolume  = (float) volume/100;

        }
        Log.d("XCIPTV_TAG","----Last Volume--"+lastVolume_);
        Log.d("XCIPTV_TAG","----Last Volume Integer--"+String.valueOf(volume));
        player.setVolume(streamVolume);
        seekbar_audio.setProgress(volume);
        player.setPlayWhenReady(shouldAutoPlay);
        // The updater starts only for a positive slot length; releasePlayer removes it before the
        // next player is built.
        if(seekbar_max > 0){
            SeekBarVideoUpdate();
        }
    }

    /**
     * Releases and clears the player and stops the one-second updater, whose runnable reads player
     * and would otherwise run against a released or null instance. Does nothing when no player
     * exists.
     */
    private void releasePlayer() {
        if (player != null) {
            Log.d("XCIPTV_TAG", "Release Player");
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
            seekbar_video_update.removeCallbacks(runnableSeekbar_video_handler);
        }
    }

    /**
     * Util.inferContentType picks the type from the last path segment. The .ts URLs built by
     * prepareURL fall to TYPE_OTHER and get the progressive extractor source.
     */
    private MediaSource buildMediaSource(Uri uri) {
        @C.ContentType int type = Util.inferContentType(uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                // DASH and SmoothStreaming load their manifests through a factory without the
                // bandwidth meter, and their chunks through mediaDataSourceFactory.
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), null, null);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), null, null);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Fetches the channel's EPG table off the main thread and fills list and list2 there.
     * onPostExecute runs on the main thread and chooses how the list is built.
     */
    private class GetEpgList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            epgList = null;
            // An empty array is set before the request, so a failed or unparsable response leaves
            // no rows and sends onPostExecute to the hourly fallback.
            epgList = new JSONArray();
            dataUrl = user.getServer()+"/player_api.php?username="+user.getUsername()+"&password="+user.getPassword()+"&action=get_simple_data_table&stream_id="+stream_id;
            Log.d("XCIPTV_TAG","get_simple_data_table stream_id="+stream_id);
            // Creating service handler class instance
            WebServiceAdapter sh = new WebServiceAdapter();
            // Making a request to url and getting response
            String jsonStr = sh.getJSONFromUrl(dataUrl);
            init(jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A screen left before the programmes came builds no player.
            if (isDestroyed()) {
                return;
            }
            // setup list view if programmes lie in the archive window, otherwise hourly slots
            if(epgList != null && list2.size() > 0){
                Log.d("XCIPTV_TAG", "EPG Length not empty");
                EPGSetupListview();
                epg_exist = "YES";
            }else{
                Log.d("XCIPTV_TAG", "EPG Length  empty");
                SetupListview();
                epg_exist = "NO";
            }
        }

        /**
         * Parses epg_listings and keeps only the listings inside the archive window, as judged by
         * Config.DateCompare against start_time and end_time. A malformed entry is logged and
         * skipped; a malformed response stops parsing and keeps the rows added so far.
         */
        protected void init(String response) {
            try {
                result = new JSONObject(response);
                epgList = new JSONArray(result.getString("epg_listings"));
                epg_title = new String[epgList.length()];
                for (int i = 0; i < epgList.length(); i++) {
                    try {
                        JSONObject p = epgList.getJSONObject(i);
                        // creating new HashMap
                        if(Config.DateCompare(start_time,p.getString("start"),sdf).equals("smaller") && Config.DateCompare(end_time,p.getString("end"),sdf).equals("larger")){
                            HashMap<String, String> map = new HashMap<>();
                            // Titles and descriptions arrive Base64-encoded and go through
                            // Config.decodeBase64. list gets display times, while list2 keeps the
                            // raw times that sdf parses later.
                            map.put("title", Config.decodeBase64(p.getString("title")));
                            map.put("start", Config.convertDateFormat(p.getString("start")));
                            map.put("end", Config.convertDateFormat(p.getString("end")));
                            list.add(map);

                            // creating new HashMap2
                            HashMap<String, String> map2 = new HashMap<>();
                            map2.put("title", Config.decodeBase64(p.getString("title")));
                            map2.put("start", p.getString("start"));
                            map2.put("end", p.getString("end"));
                            map2.put("description", Config.decodeBase64(p.getString("description")));
                            list2.add(map2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * These overloads choose whether the shared bandwidth meter is attached; false passes null.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * HTTP requests carry the XCIPTV user agent built by Util.getUserAgent.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "XCIPTV"), bandwidthMeter);
    }

    @Override
    public void preparePlayback() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("XCIPTV_TAG","onStop()...");
        // Nothing plays in the background; onStart plays on unless the user paused.
        if (player != null) {
            pausePlayer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("XCIPTV_TAG","onStart()...");
        if (player != null && !PlayerStatus.equals("paused")) {
            startPlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("XCIPTV_TAG","onResume()...");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("XCIPTV_TAG","onPause()...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("XCIPTV_TAG","onDestroy()...");
        // releasePlayer does nothing when the screen is left before the programmes came.
        releasePlayer();
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }


    /**
     * Routes every touch on the top layer through the gesture detector, whose result decides
     * whether the touch is consumed. mDetector is read at touch time, after onCreate has created
     * it.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mDetector.onTouchEvent(event);
        }
    };

    /**
     * Returning true from onDown lets the detector follow the gesture and later report a confirmed
     * single tap, which toggles the controls. Double taps, scrolls and flings are consumed and
     * only logged.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "XCIPTV_TAG";

        @Override
        public boolean onDown(MotionEvent event) {
            Log.d(DEBUG_TAG,"onDown: ");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Log.i(DEBUG_TAG, "onSingleTapConfirmed: ");
            showHideMediaControls();
            return true;
        }
        @Override
        public void onLongPress(MotionEvent event) {
            Log.i(DEBUG_TAG, "onLongPress-----: ");
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Log.i(DEBUG_TAG, "onDoubleTap: ");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            Log.i(DEBUG_TAG, "onScroll: ");
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            Log.d(DEBUG_TAG, "onFling: ");
            return true;
        }
    }

}
