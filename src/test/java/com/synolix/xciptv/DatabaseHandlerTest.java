/*
 * Exercises DatabaseHandler's two tables on the Robolectric application: the saved login, read
 * back through GetUser, and favourites, which are added, listed, checked and deleted by stream id.
 * UserDB answers yes or no for whether a login is saved, and DeleteAll clears both tables.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    private void addFavourite(String name, String streamId) {
        // Only the name and the stream id change between calls, so two favourites with one stream
        // id differ only in name.
        db.AddFavourite("1", name, "live", streamId, "", "null", "0", "1", "", "0", "", "0");
    }

    @Test
    public void aLoginSavedThroughUserDBAndUpdateUserDetailsReadsBack() {
        assertEquals("no", db.UserDB());
        // Saving a login turns UserDB to yes, and each field reads back unchanged.
        db.UpdateUserDetails("demo", "secret", "http://panel.example:8080");
        assertEquals("yes", db.UserDB());
        User user = db.GetUser();
        assertEquals("demo", user.getUsername());
        assertEquals("secret", user.getPassword());
        assertEquals("http://panel.example:8080", user.getServer());

        // "0" leaves a field as it is.
        db.UpdateUserDetails("0", "", "http://other.example");
        assertEquals("demo", db.GetUser().getUsername());
        assertEquals("http://other.example", db.GetUser().getServer());
    }

    @Test
    public void aLoginIsSavedWhenNoPlaceholderRowExistsYet() {
        // Nothing calls UserDB first here, so the save has to work on an empty table.
        db.UpdateUserDetails("demo", "secret", "http://panel.example:8080");
        assertEquals("yes", db.UserDB());
        assertEquals("demo", db.GetUser().getUsername());
    }

    @Test
    public void favouritesAreKeptOncePerStreamAndSortedByName() {
        addFavourite("Weather", "15");
        addFavourite("Business", "14");
        // The second favourite for stream 15 is dropped, and the first name, Weather, is kept.
        addFavourite("Weather again", "15");

        List<String> names = new ArrayList<>();
        for (Favourite favourite : db.GetFavourites()) {
            names.add(favourite.getName());
        }
        // Names come back sorted, Business before Weather, whatever the order of insertion.
        assertEquals(List.of("Business", "Weather"), names);
        Favourite business = db.GetFavourites().get(0);
        assertEquals("14", business.getStream_id());
        assertEquals("live", business.getStream_type());
    }

    @Test
    public void deleteFavouriteAndCheckFav() {
        addFavourite("Business", "14");
        addFavourite("Weather", "15");
        assertEquals("yes", db.checkFav("14"));

        // Deleting by stream id leaves the favourites of other streams in place.
        db.DeleteFavourite("14");
        assertEquals("no", db.checkFav("14"));
        assertEquals("yes", db.checkFav("15"));
    }

    @Test
    public void deleteAllEmptiesBothTables() {
        // UserDB runs first, and then a login and a favourite are saved, so DeleteAll meets both
        // tables filled.
        db.UserDB();
        db.UpdateUserDetails("demo", "secret", "http://panel.example");
        addFavourite("Weather", "15");

        db.DeleteAll();
        assertTrue(db.GetFavourites().isEmpty());
        assertEquals("no", db.UserDB());
    }
}
