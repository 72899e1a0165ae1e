/*
 * Checks the live player opened from the News grid: switching channels by key and by the side
 * list, the volume bar and its saved value, adding a favourite with a long centre press, the
 * resize preference and the guide button, the announcement banner and the start message, failed
 * requests, and the sleep prompt. Time-driven behaviour is stepped with idleFor rather than waited
 * out. ChannelListActivityTest also uses press.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayVideoActivityTest extends WithPanel {

    /** Opens live TV from the menu, plays the channel at this position of the News grid. */
    PlayVideoActivity playChannel(int position) {
        // Opens the News grid with its eight channels and plays the channel at position; 0 is News
        // One, stream 11.
        MainActivity main = logIn();
        ChannelListActivity list = openList(main, R.id.btn_live_tv, "News One", "News Two", "City News", "Business",
                "Weather", "Parliament", "Documentary", "Local News");
        return open(PlayVideoActivity.class, clickItem(list, position));
    }

    static void press(PlayVideoActivity player, int keyCode) {
        // Calls onKeyUp directly with a matching ACTION_UP event; no key-down is sent.
        player.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The message dialog comes at each start until it is acknowledged. */
    static AlertDialog messageDialog() {
        // Returns the newest dialog once one exists, which callers take to be the message shown at
        // start.
        waitFor("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aChannelPlaysUnderItsCategoryAndTheKeysAndSideListSwitchChannels() {
        PlayVideoActivity player = playChannel(0);
        assertEquals(server + "/live/demo/secret/11.m3u8", playing(player));
        assertEquals("NEWS", ((TextView) player.findViewById(R.id.txt_cat_name_player)).getText().toString());

        // Up on the first channel stays there; down then up steps to stream 12 and back to 11.
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(server + "/live/demo/secret/11.m3u8", playing(player));
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(server + "/live/demo/secret/12.m3u8", playing(player));
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(server + "/live/demo/secret/11.m3u8", playing(player));

        ListView side = player.findViewById(R.id.listview_ch);
        waitFor("the side list", () -> side.getChildCount() > 0);
        // Side item 7 is Local News, stream 18, the last channel, so down stays on it.
        side.performItemClick(side.getChildAt(7), 7, 0);
        assertEquals(server + "/live/demo/secret/18.m3u8", playing(player));
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(server + "/live/demo/secret/18.m3u8", playing(player));

        // Leaving the app releases the player; coming back plays the channel again.
        controllers.get(controllers.size() - 1).pause().stop();
        assertEquals("", playing(player));
        controllers.get(controllers.size() - 1).restart().resume();
        assertEquals(server + "/live/demo/secret/18.m3u8", playing(player));
    }

    @Test
    public void leftAndRightSetTheVolumeThatTheNextStartApplies() {
        PlayVideoActivity player = playChannel(0);
        SeekBar volume = player.findViewById(R.id.seekBar);
        // The bar starts at 50; two rights and a left give 50 + 10 + 10 - 10 = 60.
        assertEquals(50, volume.getProgress());
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The bar hides five seconds after the last change, not after the first.
        idleFor(Duration.ofSeconds(2));
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        // The left press at 2 seconds restarts the five-second hide: the bar still shows 4.5
        // seconds after that press and is gone at 5.5 seconds.
        idleFor(Duration.ofMillis(4500));
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_seekbar_holder).getVisibility());
        idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, player.findViewById(R.id.layout_seekbar_holder).getVisibility());
        assertEquals("60", app().getSharedPreferences("com.synolix.xciptv", Context.MODE_PRIVATE).getString("last_volume", null));

        // A new player opened with the same intent starts its bar at the saved 60.
        PlayVideoActivity next = open(PlayVideoActivity.class, player.getIntent());
        assertEquals(60, ((SeekBar) next.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void aLongPressOnCentreAddsTheChannelToFavourites() {
        PlayVideoActivity player = playChannel(3);
        messageDialog().dismiss();
        long now = android.os.SystemClock.uptimeMillis();
        // A single ACTION_DOWN with repeat 1 and FLAG_LONG_PRESS, sent through dispatchKeyEvent,
        // acts as holding centre and shows the add-favourite layout.
        player.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        assertTrue(player.findViewById(R.id.layout_add_fav_player).isShown());

        player.findViewById(R.id.btn_add_fav_player).performClick();
        assertFalse(player.findViewById(R.id.layout_add_fav_player).isShown());
        // Position 3 is Business, stream 14, and its epg_channel_id, business, is stored with it.
        Favourite favourite = new DatabaseHandler(app()).GetFavourites().get(0);
        assertEquals("Business", favourite.getName());
        assertEquals("14", favourite.getStream_id());
        assertEquals("business", favourite.getEpg_channel_id());
    }

    @Test
    public void theResizeSettingAndTheGuideButton() {
        // commit writes the preference synchronously, before the player is opened.
        app().getSharedPreferences("com.synolix.xciptv", Context.MODE_PRIVATE).edit().putString("video_resize", "RESIZE_MODE_ZOOM").commit();
        PlayVideoActivity player = playChannel(0);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, ((PlayerView) player.findViewById(R.id.player_view)).getResizeMode());

        player.findViewById(R.id.btn_epg_player).performClick();
        Intent guide = nextStarted(player);
        assertEquals(EPGActivity.class.getName(), guide.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked; the player starts just this one activity and is
        // finishing.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, guide.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertNull(nextStarted(player));
        assertTrue(player.isFinishing());
    }

    @Test
    public void theAnnouncementShowsInTheBannerAndTheMessageUntilAcknowledged() {
        PlayVideoActivity player = playChannel(0);
        AlertDialog message = messageDialog();
        // The dialog text is a title line and the message body joined by a newline.
        assertEquals("Important Announcement!\nYour subscription renews next week.",
                ((TextView) message.findViewById(R.id.txt_title_xd)).getText().toString());

        // The first announcement check comes a minute after the start.
        idleFor(Duration.ofMinutes(1));
        TextView banner = player.findViewById(R.id.txt_announce_player);
        waitFor("the announcement", () -> banner.getText().toString().equals("Maintenance tonight from 02:00 to 03:00."));
        assertEquals(1.0f, player.findViewById(R.id.layout_ann_player).getAlpha(), 0);

        ((Button) message.findViewById(R.id.button_yes)).performClick();
        // After yes, a new player's message check sets msg_success to 0, and the test waits until
        // that field is set.
        PlayVideoActivity next = open(PlayVideoActivity.class, player.getIntent());
        waitFor("the message check", () -> next.msg_success != null);
        assertEquals("0", next.msg_success);
    }

    @Test
    public void failedAnnouncementAndMessageRequestsShowNothing() {
        // ANNOUNCEMENT_API is replaced with a /none path on the stub for this test.
        com.synolix.xciptv.Config.ANNOUNCEMENT_API = server + "/none";
        PlayVideoActivity player = playChannel(0);
        settle();
        idleFor(Duration.ofMinutes(1));
        settle();
        // No dialog, a transparent banner layout and stream 11 still playing: the failed requests
        // show nothing and do not stop playback.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0.0f, player.findViewById(R.id.layout_ann_player).getAlpha(), 0);
        assertEquals(server + "/live/demo/secret/11.m3u8", playing(player));
    }

    @Test
    public void theSleepPromptComesThreeHoursAfterTheStartAndClosesThePlayer() throws Exception {
        PlayVideoActivity player = playChannel(0);
        messageDialog();
        // The start time reads back as it was written, afternoons too.
        Date afternoon = player.dateFormat.parse("12/18/2026 15:30:00");
        assertEquals(afternoon, player.dateFormat.parse(player.dateFormat.format(afternoon)));

        // Moving the start back 3 hours and 1 minute puts it past the three-hour limit, so the
        // next minute's check shows the Sleep prompt.
        player.playerStartTime = player.dateFormat.format(new Date(System.currentTimeMillis() - Duration.ofHours(3).plusMinutes(1).toMillis()));
        idleFor(Duration.ofMinutes(1));
        AlertDialog sleep = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sleep", org.robolectric.Shadows.shadowOf(sleep).getTitle().toString());
        assertTrue(sleep.isShowing());

        // Left unanswered for ten seconds, the prompt closes and the player finishes.
        idleFor(Duration.ofSeconds(10));
        assertFalse(sleep.isShowing());
        assertTrue(player.isFinishing());
    }
}
