/*
 * Drives the catch-up screen against the stub panel: each test logs in, opens the catch-up list of
 * News One and Local News, opens one archive, and checks its programme rows and the timeshift URL
 * given to the player. Where rows are checked, the expected starts are rebuilt from the current
 * UTC hour and compared as TIME-formatted strings. timeshift composes the expected URL, and each
 * pick, skip button or seek is followed by a playing check. Other tests rewrite the panel's guide,
 * hold back the background fetch, or step the activity lifecycle through its controller.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CatchupDetailsActivityTest extends WithPanel {

    /**
     * Matches the "start" and "end" strings stored in list2, so expected times compare as plain
     * strings.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Logs in, opens the catch-up grid, which must show News One and Local News, and opens the row
     * at position (0 is News One, 1 is Local News). It returns only once streamurl is non-null, so
     * callers get a screen that has already picked what to play.
     */
    CatchupDetailsActivity openArchive(int position) {
        MainActivity main = logIn();
        ChannelListActivity list = openList(main, R.id.btn_catchup, "News One", "Local News");
        CatchupDetailsActivity archive = open(CatchupDetailsActivity.class, clickItem(list, position));
        waitFor("the archive", () -> archive.streamurl != null);
        return archive;
    }

    /** The timeshift URL of a programme starting at this "yyyy-MM-dd HH:mm:ss" time, plus whole minutes. */
    String timeshift(String minutes, String start, int plusMinutes) {
        // The URL's time segment is the start plus the offset, with seconds dropped: a start of
        // 06:00:00 with plusMinutes 10 gives a time part of 06-10.
        String at = LocalDateTime.parse(start, TIME).plusMinutes(plusMinutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm"));
        // Uses the stub login demo/secret and stream 11, which is News One; minutes is the
        // duration segment that comes before the time.
        return server + "/timeshift/demo/secret/" + minutes + "/" + at + "/11.ts";
    }

    @Test
    public void theArchiveListsItsProgrammesPlaysTheNewestAndPicksSkipsAndSeeks() {
        CatchupDetailsActivity archive = openArchive(0);
        // Uses UTC, the timezone the stub login saves, and truncates to the hour so that expected
        // starts fall on whole hours.
        LocalDateTime hour = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        // The newest six-hour programme that ends before the archive's end, two hours back.
        LocalDateTime last = hour.minusHours(8).minusSeconds(1);
        // The archive ends two hours before the current hour, so a six-hour block that ends before
        // that must start at or before eight hours back. Taking one second off excludes a block
        // that ends exactly at the archive's end. With hour 14:00, last is 05:59:59, 5 / 6 * 6 is
        // 0, and the newest start is 00:00 that day.
        String newest = last.truncatedTo(ChronoUnit.DAYS).plusHours(last.getHour() / 6 * 6).format(TIME);
        // The newest programme is the last entry of list2, so the test expects list2 in ascending
        // start order.
        assertEquals(newest, archive.list2.get(archive.list2.size() - 1).get("start"));
        // The screen opens on that newest programme and plays 59 minutes from its start.
        assertEquals(timeshift("59", newest, 0), archive.streamurl);
        assertEquals(archive.streamurl, playing(archive));
        for (HashMap<String, String> row : archive.list) {
            assertTrue(row.get("title"), row.get("title").startsWith("News One "));
        }

        ListView programmes = archive.findViewById(R.id.listview_cud);
        waitFor("the list", () -> programmes.getChildCount() > 0);
        // Row 0 is the oldest programme; picking it plays from its start for the full 59 minutes.
        programmes.performItemClick(programmes.getChildAt(0), 0, 0);
        String first = archive.list2.get(0).get("start");
        assertEquals(timeshift("59", first, 0), playing(archive));

        // Forward moves the start one minute later and cuts the duration by one, to 58; rewind
        // brings back the earlier URL.
        archive.findViewById(R.id.btn_p_forward).performClick();
        assertEquals(timeshift("58", first, 1), playing(archive));
        archive.findViewById(R.id.btn_p_rewind).performClick();
        assertEquals(timeshift("59", first, 0), playing(archive));

        // A seek to ten minutes in plays from there, for the rest of the hour.
        SeekBar seekbar = archive.findViewById(R.id.seekbar_video);
        seekbar.setProgress(599);
        // The test calls onStopTrackingTouch itself through the shadow, because the new URL is
        // expected only when the drag ends.
        shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
        assertEquals(timeshift("50", first, 10), playing(archive));

        // Another programme picked after the seek plays from its start, for the whole hour.
        programmes.performItemClick(programmes.getChildAt(1), 1, 0);
        assertEquals(timeshift("59", archive.list2.get(1).get("start"), 0), playing(archive));
    }

    @Test
    public void aChannelWithoutProgrammesGetsConsecutiveHourSlots() {
        // Position 1 is Local News, which has no programmes in the stub, so its archive is filled
        // with hour-long slots.
        CatchupDetailsActivity archive = openArchive(1);
        LocalDateTime hour = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        // A one-day archive: from 23 hours back to 2 hours back.
        assertEquals(21, archive.list2.size());
        // Slot i runs from 23 - i to 22 - i hours back, so slot 0 covers 23 to 22 hours back and
        // slot 20 covers 3 to 2 hours back; list shows the same start after
        // Config.convertDateFormat.
        for (int i = 0; i < 21; i++) {
            String start = hour.minusHours(23 - i).format(TIME);
            assertEquals(start, archive.list2.get(i).get("start"));
            assertEquals(hour.minusHours(22 - i).format(TIME), archive.list2.get(i).get("end"));
            assertEquals(Config.convertDateFormat(start), archive.list.get(i).get("start"));
        }
        // The slot chosen to play is the last one, which starts three hours back, on stream 18,
        // Local News.
        assertTrue(archive.streamurl.contains("/" + hour.minusHours(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")) + "/18.ts"));
    }

    @Test
    public void leftAndRightSetTheVolume() {
        CatchupDetailsActivity archive = openArchive(0);
        // onKeyUp is called directly. Right raises the saved volume from 50 to 60 and left brings
        // it back to 50, each stored as a string under last_volume.
        archive.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("60", app().getSharedPreferences("com.synolix.xciptv", Context.MODE_PRIVATE).getString("last_volume", null));
        archive.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("50", app().getSharedPreferences("com.synolix.xciptv", Context.MODE_PRIVATE).getString("last_volume", null));
    }

    @Test
    public void programmesThatAllLieOutsideTheArchiveWindowGiveHourSlots() throws Exception {
        // Local News gets a guide whose one programme in its day of archive ended within the last
        // two hours, after the window's end.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/panel.json")), StandardCharsets.UTF_8));
        LocalDateTime hour = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        // Two entries under a new guide key, one starting an hour back and one half an hour back,
        // each written as [HH:mm start, title, empty].
        data.getJSONObject("epg").put("recent", new JSONArray()
                .put(new JSONArray().put(hour.minusHours(1).format(hhmm)).put("Recent").put(""))
                .put(new JSONArray().put(hour.minusMinutes(30).format(hhmm)).put("Long").put("")));
        // Entry 7 of live_streams takes that key as its guide channel.
        data.getJSONArray("live_streams").getJSONObject(7).put("epg_channel_id", "recent");
        // The rewritten JSON goes to a temporary file, deleted when the JVM exits, and runPanel is
        // given its path.
        File file = File.createTempFile("panel", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        runPanel(file.getPath());

        CatchupDetailsActivity archive = openArchive(1);
        assertEquals(21, archive.list2.size());
        // There are still 21 slots, and the last one, from three to two hours back, carries No
        // Title rather than a programme name.
        assertEquals("No Title", archive.list2.get(20).get("title"));
    }

    @Test
    public void keysAndLeavingBeforeTheProgrammesComeBuildNoPlayer() {
        ChannelListActivity list = openList(logIn(), R.id.btn_catchup, "News One", "Local News");
        Intent intent = clickItem(list, 0);
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTask work is queued in fetches instead of being run, so the screen is set up, sent
        // a key and destroyed before any programme data arrives.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ActivityController<CatchupDetailsActivity> controller = Robolectric.buildActivity(CatchupDetailsActivity.class, intent).setup();
        CatchupDetailsActivity archive = controller.get();
        archive.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        controller.pause().stop().destroy();

        // The programmes come after the screen has gone.
        fetches.forEach(Runnable::run);
        settle();
        // Running the queued fetches after destroy must leave streamurl null, so the destroyed
        // screen never picks a URL.
        assertNull(archive.streamurl);
    }

    @Test
    public void playbackPausesWhileTheScreenIsAwayUnlessTheUserPausedIt() throws Exception {
        CatchupDetailsActivity archive = openArchive(0);
        ActivityController<?> controller = controllers.get(controllers.size() - 1);
        // player is a private field, so the test reads it by reflection to check playWhenReady
        // directly.
        Field field = CatchupDetailsActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        SimpleExoPlayer player = (SimpleExoPlayer) field.get(archive);

        // Leaving the screen clears playWhenReady, and coming back sets it again.
        controller.pause().stop();
        assertFalse(player.getPlayWhenReady());
        controller.restart().resume();
        assertTrue(player.getPlayWhenReady());

        // Once btn_p_play has been clicked during playback, a full leave-and-return cycle keeps
        // playWhenReady false, so returning does not override the user's pause.
        archive.findViewById(R.id.btn_p_play).performClick();
        controller.pause().stop().restart().resume();
        assertFalse(player.getPlayWhenReady());
    }
}
