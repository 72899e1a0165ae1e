/*
 * Keeps the app's favourite streams and its saved login in a local SQLite database with two
 * tables, Favourites and User, where every column is stored as text. The login is read from the
 * User row with id "1". UserDB checks for that row and otherwise seeds a placeholder row with id
 * "0", which UpdateUserDetails turns into the saved login by writing id "1" into it. A favourite
 * is inserted only after checkFav finds no row with the same stream_id, and favourites are read
 * back sorted by name into one list that the handler reuses. Each method gets its own database
 * handle, and the insert, update and delete paths close it after writing.
 */
package com.synolix.xciptv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Opens the xciptv.db file at the version given by Config.DATABASE_VERSION; SQLiteOpenHelper calls
 * onCreate on first open and onUpgrade when that version changes.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String KEY_NUM = "num";
    private static final String KEY_NAME = "name";
    private static final String KEY_STREAM_TYPE = "stream_type";
    private static final String KEY_STREAM_ID = "stream_id";
    private static final String KEY_STREAM_ICON = "stream_icon";
    private static final String KEY_EPG_CHANNEL_ID = "epg_channel_id";
    private static final String KEY_ADDED = "added";
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_CUSTOM_SID = "custom_sid";
    private static final String KEY_TV_ARCHIVE = "tv_archive";
    private static final String KEY_DIRECT_SOURCE = "direct_source";
    private static final String KEY_TV_ARCHIVE_DURATION = "tv_archive_duration";
    private static final String KEY_ID = "id";
    private static final String KEY_SERVER = "server";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    /**
     * One list instance shared by every GetFavourites call, so a list returned earlier is cleared
     * and refilled by the next call.
     */
    private final ArrayList<Favourite> favourites_list = new ArrayList<>();

    public DatabaseHandler(Context context) {
        super(context, "xciptv.db", null, Config.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table has a key or unique constraint, so duplicate favourites are kept out only
        // by the checkFav test in AddFavourite; the column order here fixes the indexes 0 to 11
        // read in GetFavourites.
        String createFavourites = "CREATE TABLE Favourites(" + KEY_NUM + " TEXT," + KEY_NAME + " TEXT," + KEY_STREAM_TYPE + " TEXT," +
                KEY_STREAM_ID + " TEXT," + KEY_STREAM_ICON + " TEXT," + KEY_EPG_CHANNEL_ID + " TEXT," +
                KEY_ADDED + " TEXT," + KEY_CATEGORY_ID + " TEXT," + KEY_CUSTOM_SID + " TEXT," +
                KEY_TV_ARCHIVE + " TEXT," + KEY_DIRECT_SOURCE + " TEXT," + KEY_TV_ARCHIVE_DURATION + " TEXT" + ")";

        // The column order id, username, password, server is what GetUser relies on when it reads
        // indexes 0 to 3.
        String createUser = "CREATE TABLE User(" + KEY_ID + " TEXT," + KEY_USERNAME + " TEXT," + KEY_PASSWORD + " TEXT," +
                KEY_SERVER + " TEXT)";

        db.execSQL(createFavourites);
        db.execSQL(createUser);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty, so saved favourites and
        // the login are lost.
        db.execSQL("DROP TABLE IF EXISTS Favourites");
        db.execSQL("DROP TABLE IF EXISTS User");
        onCreate(db);
    }

    /**
     * The string "0" works as a "leave unchanged" marker: username "0" skips the id, username and
     * password columns, and server "0" skips the server column.
     */
    public void UpdateUserDetails(String username, String password, String server) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        if(!username.equals("0")) {
            values.put(KEY_ID, "1");
            values.put(KEY_USERNAME, username);
            values.put(KEY_PASSWORD, password);
        }

        if(!server.equals("0")) {
            values.put(KEY_SERVER, server);
        }

        // UserDB inserts the id "0" placeholder when no saved user exists, so the id "0" update
        // below always has a row to match. Inserting it closes the database, which is opened
        // again for the update.
        if(UserDB().equals("yes")) {
            db.update("User", values, KEY_ID + " = ?", new String[]{"1"});
        } else {
            db = this.getWritableDatabase();
            db.update("User", values, KEY_ID + " = ?", new String[]{"0"});
        }
        db.close();
    }

    User GetUser() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("User", null, KEY_ID+"=?",
                new String[] {"1"}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Reads the columns by position in table order and passes them to User in that order.
        User user = new User(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
        cursor.close();
        return user;
    }

    public String UserDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT " + KEY_USERNAME + " FROM User WHERE id=1";
        Cursor cursor = db.rawQuery(countQuery, null);

        // Any row with id 1 counts as a saved login, whatever its username holds.
        if (cursor.getCount() > 0){
            cursor.close();
            return "yes";
        }

        countQuery = "SELECT " + KEY_USERNAME + " FROM User WHERE id=0";

        // Create the placeholder row when no user has been stored yet
        Cursor placeholder = db.rawQuery(countQuery, null);
        // The placeholder is inserted only when no id "0" row exists yet, so repeated calls do not
        // add more placeholders.
        if (placeholder.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, "0");
            values.put(KEY_USERNAME, "noname");
            values.put(KEY_PASSWORD, "nopass");
            values.put(KEY_SERVER, "noserver");
            db.insert("User", null, values);
            db.close();
        }

        placeholder.close();
        cursor.close();
        // Returns "no" both when the placeholder was just inserted and when it was already there.
        return "no";
    }

    public void AddFavourite(String num, String name, String stream_type, String stream_id, String stream_icon, String epg_channel_id,
                      String added, String category_id, String custom_sid, String tv_archive , String direct_source,
                      String tv_archive_duration) {

        // Duplicates are judged by stream_id alone, so a second call with the same stream_id but
        // different other fields changes nothing.
        if(!checkFav(stream_id).equals("yes")) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_NUM, num);
            values.put(KEY_NAME, name);
            values.put(KEY_STREAM_TYPE, stream_type);
            values.put(KEY_STREAM_ID, stream_id);
            values.put(KEY_STREAM_ICON, stream_icon);
            values.put(KEY_EPG_CHANNEL_ID, epg_channel_id);
            values.put(KEY_ADDED, added);
            values.put(KEY_CATEGORY_ID, category_id);
            values.put(KEY_CUSTOM_SID, custom_sid);
            values.put(KEY_TV_ARCHIVE, tv_archive);
            values.put(KEY_DIRECT_SOURCE, direct_source);
            values.put(KEY_TV_ARCHIVE_DURATION, tv_archive_duration);
            db.insert("Favourites", null, values);
            db.close();
        }

    }

    public void DeleteFavourite ( String stream_id ){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every favourite row with this stream_id.
        db.delete("Favourites", KEY_STREAM_ID + " = ?", new String[]{stream_id});
        db.close();
    }

    public ArrayList<Favourite> GetFavourites() {
        try {
            favourites_list.clear();
            SQLiteDatabase db = this.getWritableDatabase();
            // Rows come back sorted by the name column, and each column is then read by its index
            // in the table.
            String selectQuery = "SELECT * FROM Favourites ORDER BY name ASC";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    Favourite favourite = new Favourite();
                    favourite.setNum(cursor.getString(0));
                    favourite.setName(cursor.getString(1));
                    favourite.setStream_type(cursor.getString(2));
                    favourite.setStream_id(cursor.getString(3));
                    favourite.setStream_icon(cursor.getString(4));
                    favourite.setEpg_channel_id(cursor.getString(5));
                    favourite.setAdded(cursor.getString(6));
                    favourite.setCategory_id(cursor.getString(7));
                    favourite.setCustom_sid(cursor.getString(8));
                    favourite.setTv_archive(cursor.getString(9));
                    favourite.setDirect_source(cursor.getString(10));
                    favourite.setTv_archive_duration(cursor.getString(11));
                    favourites_list.add(favourite);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return favourites_list;
        }catch (Exception e){
            Log.e("XCIPTV_TAG", e+"");
            return favourites_list;
        }
    }

    public String checkFav(String fav_channel) {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT " + KEY_STREAM_ID + " FROM Favourites WHERE stream_id=?";
        // String.valueOf turns a null argument into the text "null", which is then matched as a
        // stream_id.
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(fav_channel)});

        if (cursor.getCount() > 0){
            cursor.close();
            return "yes";
        }
        cursor.close();
        return "no";
    }

    public void DeleteAll (){
        SQLiteDatabase db = this.getWritableDatabase();
        // Both tables keep their schema, and the next UserDB call seeds a new placeholder user
        // row.
        db.delete("Favourites", null, null);
        db.delete("User", null, null);
        db.close();
    }

}
