/*
 * Checks the channel grid of each menu section against the stub panel. A list is opened from the
 * menu with openList, which is given the grid names the test expects, and clickItem returns the
 * Intent that a row starts. The live TV test covers category switching, search and the extras
 * passed to the player. Favourites are added directly through DatabaseHandler and opened with
 * Config.WHICH_CAT set to FAV. The last test checks that catch-up, radio, movie and series rows
 * start their own screens with the right extras.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;


import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChannelListActivityTest extends WithPanel {

    @Test
    public void liveTvListsACategorysChannelsSearchesAndPlaysOne() throws Exception {
        // The first category is News, whose eight channels show in this order; Config.CAT_NAME
        // then holds News.
        ChannelListActivity list = openList(logIn(), R.id.btn_live_tv, "News One", "News Two", "City News", "Business",
                "Weather", "Parliament", "Documentary", "Local News");
        assertEquals("News", com.synolix.xciptv.Config.CAT_NAME);

        ((EditText) list.findViewById(R.id.edit_search)).setText("NEWS");
        // Search ignores case, so NEWS keeps the four channels that have News in their names.
        waitForGrid(list, "News One", "News Two", "City News", "Local News");

        // With the filter on, position 1 is News Two, stream 12, and c_array_filtered carries only
        // the four filtered channels.
        Intent play = clickItem(list, 1);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server + "/live/demo/secret/12.m3u8", play.getStringExtra("streamurl"));
        assertEquals("1", play.getStringExtra("position"));
        JSONArray filtered = new JSONArray(play.getStringExtra("c_array_filtered"));
        assertEquals(4, filtered.length());
        assertEquals("News Two", filtered.getJSONObject(1).getString("name"));

        ListView categories = list.findViewById(R.id.listview_cat);
        // Picking category 1 while NEWS is still in the search box leaves the four News matches
        // showing. Only clearing the search shows Sports One and Sports Two, and CAT_NAME then
        // reads Sports.
        categories.performItemClick(categories.getChildAt(1), 1, 0);
        waitForGrid(list, "News One", "News Two", "City News", "Local News");
        ((EditText) list.findViewById(R.id.edit_search)).setText("");
        waitForGrid(list, "Sports One", "Sports Two");
        assertEquals("Sports", com.synolix.xciptv.Config.CAT_NAME);
    }

    @Test
    public void favouritesPlayAndAreRemovedByALongPress() throws Exception {
        logIn();
        DatabaseHandler db = new DatabaseHandler(app());
        // The fourth argument is the stream id, 15 for Weather and 14 for Business; these checks
        // use only the name, the type and the stream id.
        db.AddFavourite("5", "Weather", "live", "15", "", "weather", "", "1", "", "0", "", "0");
        db.AddFavourite("4", "Business", "live", "14", "", "business", "", "1", "", "0", "", "0");
        com.synolix.xciptv.Config.WHICH_CAT = "FAV";
        ChannelListActivity list = open(ChannelListActivity.class, new Intent(app(), ChannelListActivity.class));
        // Favourites show sorted by name, so Business comes first even though it was added second.
        waitForGrid(list, "Business", "Weather");

        Intent play = clickItem(list, 0);
        // Position 0 plays stream 14, and the c_array extra lists both favourites, with Weather
        // second.
        assertEquals(server + "/live/demo/secret/14.m3u8", play.getStringExtra("streamurl"));
        assertEquals("Weather", new JSONArray(play.getStringExtra("c_array")).getJSONObject(1).getString("name"));
        PlayVideoActivity player = open(PlayVideoActivity.class, play);
        assertEquals(server + "/live/demo/secret/14.m3u8", playing(player));
        // Down in the player moves to the next favourite, stream 15.
        PlayVideoActivityTest.press(player, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(server + "/live/demo/secret/15.m3u8", playing(player));

        GridView grid = list.findViewById(R.id.grid_channels);
        // The long press on row 0, Business, opens the dialog whose yes button removes that
        // favourite.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // The grid binds another row while the dialog is open.
        grid.getAdapter().getView(1, null, grid);
        // Binding row 1 while the dialog is open must not change which favourite the dialog
        // removes: only 14 goes, and 15 stays.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Button) dialog.findViewById(R.id.button_yes)).performClick();

        waitForGrid(list, "Weather");
        // checkFav answers with the string yes or no for a stream id.
        assertEquals("no", db.checkFav("14"));
        assertEquals("yes", db.checkFav("15"));
    }

    @Test
    public void catchupRadioMovieAndSeriesRowsOpenTheirScreens() {
        MainActivity main = logIn();
        ChannelListActivity list = openList(main, R.id.btn_catchup, "News One", "Local News");
        // A catch-up row starts its screen with extras only; tv_archive_duration comes through as
        // the string 3.
        Bundle catchup = clickItem(list, 0).getExtras();
        assertEquals("News One", catchup.getString("name"));
        assertEquals("11", catchup.getString("stream_id"));
        assertEquals("3", catchup.getString("tv_archive_duration"));

        list = openList(main, R.id.btn_radio, "News Radio FM");
        Intent radio = clickItem(list, 0);
        assertEquals(RadioPlayerActivity.class.getName(), radio.getComponent().getClassName());
        // Radio uses the live path with m3u8, the format saved at login, and passes the URL under
        // the stream extra.
        assertEquals(server + "/live/demo/secret/19.m3u8", radio.getStringExtra("stream"));
        assertEquals("News Radio FM", radio.getStringExtra("radioname"));

        list = openList(main, R.id.btn_movies, "The Long Road", "Harbour Lights");
        Intent movie = clickItem(list, 0);
        assertEquals(MovieInfoActivity.class.getName(), movie.getComponent().getClassName());
        // Movies use the movie path and end in mkv, not the saved m3u8 format.
        assertEquals(server + "/movie/demo/secret/101.mkv", movie.getStringExtra("streamurl"));
        assertEquals("101", movie.getStringExtra("stream_id"));

        list = openList(main, R.id.btn_series, "Night Shift", "Cold Case");
        Intent series = clickItem(list, 1);
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        // Row 1 is Cold Case, series 302; its plot and release date are passed as extras.
        assertEquals("302", series.getStringExtra("series_id"));
        assertEquals("Old files, new eyes.", series.getStringExtra("plot"));
        assertEquals("2022-09-01", series.getStringExtra("releaseDate"));
    }
}
