/*
 * Opens the first movie, The Long Road, from the movie grid, checks its name and info text, then
 * checks that the play button starts PlayVideoActivity with the movie URL at position 0.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class MovieInfoActivityTest extends WithPanel {

    @Test
    public void aMovieShowsItsInfoAndPlays() {
        MainActivity main = logIn();
        ChannelListActivity list = openList(main, R.id.btn_movies, "The Long Road", "Harbour Lights");
        MovieInfoActivity movie = open(MovieInfoActivity.class, clickItem(list, 0));

        TextView info = movie.findViewById(R.id.txt_movie_info);
        // The info text fills in later than the name, so the test waits until it is non-empty.
        waitFor("the movie's info", () -> info.getText().length() > 0);
        assertEquals("The Long Road", ((TextView) movie.findViewById(R.id.txt_movie_name)).getText().toString());
        // Four lines, each a label, a value and a newline, the last line included.
        assertEquals("Plot: A driver crosses the country to return a letter.\nGenre: Drama\n"
                + "Release date: 2019-04-12\nRating: 7.1\n", info.getText().toString());

        movie.findViewById(R.id.btn_movie_play).performClick();
        Intent play = nextStarted(movie);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server + "/movie/demo/secret/101.mkv", play.getStringExtra("streamurl"));
        assertEquals("0", play.getStringExtra("position"));
    }
}
