/*
 * Logs in, opens the first of two series and checks its three-row episode list, then clicks the
 * third episode and checks the intent that starts PlayVideoActivity and what that player plays.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

public class SeriesActivityTest extends WithPanel {

    @Test
    public void aSeriesListsTheEpisodesOfEachSeasonAndPlaysOne() throws Exception {
        MainActivity main = logIn();
        ChannelListActivity list = openList(main, R.id.btn_series, "Night Shift", "Cold Case");
        SeriesActivity series = open(SeriesActivity.class, clickItem(list, 0));

        assertEquals("Night Shift", ((TextView) series.findViewById(R.id.txt_series_name)).getText().toString());
        ListView episodes = series.findViewById(R.id.listview_episode);
        // Episodes arrive from the panel after setup, so the looper runs until three rows are
        // shown.
        waitFor("the episodes", () -> episodes.getChildCount() == 3);
        assertEquals("Night Shift S01E01", texts(episodes.getChildAt(0)).get(0));
        assertEquals("SEASON: 2", texts(episodes.getChildAt(2)).get(2));

        episodes.performItemClick(episodes.getChildAt(2), 2, 0);
        Intent play = nextStarted(series);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server + "/series/demo/secret/3021.mkv", play.getStringExtra("streamurl"));
        // c_array carries the episode list as JSON, and its entry 2 is the episode clicked, the
        // first of season 2.
        assertEquals("Night Shift S02E01", new JSONArray(play.getStringExtra("c_array")).getJSONObject(2).getString("title"));

        PlayVideoActivity player = open(PlayVideoActivity.class, play);
        assertEquals(server + "/series/demo/secret/3021.mkv", playing(player));
    }
}
