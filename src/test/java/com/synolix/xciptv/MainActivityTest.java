/*
 * Checks the login and menu screen. A login the stub panel accepts is saved along with the player
 * preferences; an empty, wrong or unanswered login saves nothing. A saved login opens on the menu,
 * and logging out empties the store. Each menu button starts its screen with Config.WHICH_CAT set,
 * and the player-settings spinners show and save preference values.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends WithPanel {

    /**
     * The app's private preferences file, named after the package, where timezone, streamFormat,
     * video_resize and last_volume are read.
     */
    private SharedPreferences prefs() {
        return app().getSharedPreferences("com.synolix.xciptv", Context.MODE_PRIVATE);
    }

    @Test
    public void aLoginThatThePanelAcceptsIsSavedWithThePlayersPreferences() {
        MainActivity main = logIn();

        User user = new DatabaseHandler(app()).GetUser();
        assertEquals(server, user.getServer());
        assertEquals(USERNAME, user.getUsername());
        assertEquals(PASSWORD, user.getPassword());
        // After login, timezone reads UTC.
        assertEquals("UTC", prefs().getString("timezone", null));
        // The first of the panel's allowed_output_formats.
        assertEquals("m3u8", prefs().getString("streamFormat", null));
        assertEquals(View.GONE, main.findViewById(R.id.layout_login).getVisibility());
    }

    @Test
    public void anEmptyFieldAWrongPasswordOrNoAnswerSavesNoLogin() {
        MainActivity main = open(MainActivity.class, null);
        // Each row is server, username and password: an empty password, a wrong one, and the right
        // login sent to port 9 on the local host.
        String[][] tries = {{server, USERNAME, ""}, {server, USERNAME, "wrong"}, {"http://127.0.0.1:9", USERNAME, PASSWORD}};
        for (String[] fields : tries) {
            // The toast record is cleared so that each try waits for its own message.
            ShadowToast.reset();
            ((EditText) main.findViewById(R.id.edit_server)).setText(fields[0]);
            ((EditText) main.findViewById(R.id.edit_username)).setText(fields[1]);
            ((EditText) main.findViewById(R.id.edit_password)).setText(fields[2]);
            main.findViewById(R.id.btn_login).performClick();
            waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
            waitFor("the form again", () -> main.findViewById(R.id.btn_login).isEnabled());
            // Each failed try leaves UserDB at no and the login layout still shown.
            assertEquals("no", new DatabaseHandler(app()).UserDB());
            assertEquals(View.VISIBLE, main.findViewById(R.id.layout_login).getVisibility());
        }
    }


    @Test
    public void aSavedLoginOpensOnTheMenuAndLogOutEmptiesTheStore() {
        logIn();
        // A favourite is added so that the logout check covers favourites as well as the login.
        new DatabaseHandler(app()).AddFavourite("1", "News One", "live", "11", "", "news.one", "", "1", "", "1", "", "3");

        // A fresh MainActivity finds the saved login and shows the menu instead of the form.
        MainActivity main = open(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_menu).getVisibility());

        main.findViewById(R.id.btn_logout).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_login).getVisibility());
        DatabaseHandler db = new DatabaseHandler(app());
        assertEquals("no", db.UserDB());
        assertTrue(db.GetFavourites().isEmpty());
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        MainActivity main = logIn();
        // The two arrays pair up by index. WHICH_CAT is reset to none before each click, so the
        // check sees the value that click set. The guide button, last, also sets TV and is the
        // only one that opens EPGActivity.
        int[] buttons = {R.id.btn_live_tv, R.id.btn_favourites, R.id.btn_catchup, R.id.btn_radio, R.id.btn_movies, R.id.btn_series, R.id.btn_tv_guide};
        String[] whichCat = {"TV", "FAV", "CATCHUP", "RADIO", "MOVIE", "SERIES", "TV"};
        for (int i = 0; i < buttons.length; i++) {
            com.synolix.xciptv.Config.WHICH_CAT = "none";
            main.findViewById(buttons[i]).performClick();
            Intent started = nextStarted(main);
            Class<?> screen = i == buttons.length - 1 ? EPGActivity.class : ChannelListActivity.class;
            assertEquals(screen.getName(), started.getComponent().getClassName());
            assertEquals(whichCat[i], com.synolix.xciptv.Config.WHICH_CAT);
        }
    }

    @Test
    public void thePlayerSettingsShowAndSaveTheirValues() {
        MainActivity main = logIn();
        Spinner format = main.findViewById(R.id.spinner_stream_format);
        Spinner resize = main.findViewById(R.id.spinner_video_resize);
        // The spinners have no selection until they are laid out, so the test waits before reading
        // one.
        waitFor("the settings laid out", () -> format.getSelectedItem() != null);
        // The format saved at login shows, and showing it does not overwrite it.
        assertEquals("m3u8", format.getSelectedItem());
        assertEquals("m3u8", prefs().getString("streamFormat", null));

        // Index 0 of the format spinner saves ts, and index 4 of the resize spinner saves
        // RESIZE_MODE_ZOOM.
        format.setSelection(0);
        resize.setSelection(4);
        waitFor("the settings saved", () -> "RESIZE_MODE_ZOOM".equals(prefs().getString("video_resize", null)));
        assertEquals("ts", prefs().getString("streamFormat", null));
    }
}
