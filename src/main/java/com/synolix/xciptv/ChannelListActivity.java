/*
 * The grid of one kind of item, chosen by Config.WHICH_CAT: live TV, catch-up and radio list the
 * live categories and each category's streams, movies the VOD categories and streams, series the
 * series categories and series, and favourites the rows of the Favourites table. The category list
 * sits beside the grid, like the guide's; the first category loads at start. The adapters read
 * gridView, channelList and channelList_filtered and the key constants below, whose values are the
 * panel's JSON field names.
 */
package com.synolix.xciptv;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills channelList in one of two ways and then draws it with SetupGrid. Favourites come straight
 * from the database in onCreate, and for every other kind GetCategoriesList runs and then
 * GetChannelsList for the first category. Each later category click and each search keystroke
 * rebuilds the grid from channelList.
 */
public class ChannelListActivity extends Activity {

    /**
     * Several keys share one field name: TV_NAME, VOD_NAME and SERIES_NAME are all "name", so
     * SetupGrid can filter on TV_NAME whatever kind is shown.
     */
    public static final String TV_NAME = "name";
    public static final String TV_STREAM_ID = "stream_id";
    public static final String TV_STREAM_ICON = "stream_icon";
    public static final String TV_DIRECT_SOURCE = "direct_source";
    public static final String TV_TV_ARCHIVE_DURATION = "tv_archive_duration";
    public static final String VOD_NAME = "name";
    public static final String VOD_STREAM_ID = "stream_id";
    public static final String VOD_DIRECT_SOURCE = "direct_source";
    public static final String VOD_CONTAINER_EXTENSION = "container_extension";
    public static final String SERIES_NAME = "name";
    public static final String SERIES_COVER = "cover";
    public static final String SERIES_SERIES_ID = "series_id";
    public static final String SERIES_PLOT = "plot";
    public static final String SERIES_CAST = "cast";
    public static final String SERIES_GENRE = "genre";
    public static final String SERIES_DIRECTOR = "director";
    public static final String SERIES_RELEASEDATE = "releaseDate";
    public static final String SERIES_RATING = "rating";
    public static final String SERIES_YOUTUBE_TRAILER = "youtube_trailer";

    // All items of the chosen category, and those that the search leaves in the grid.
    static GridView gridView;
    /**
     * Both lists are replaced with new arrays rather than cleared: channelList on each load,
     * channelList_filtered on each SetupGrid. Items are added to channelList_filtered and to the
     * adapter rows in the same loop, so grid position i is item i of channelList_filtered.
     */
    static JSONArray channelList, channelList_filtered;

    /**
     * Lets the inner tasks and listeners pass this activity as a Context.
     */
    Context context = this;
    ListView listview_cat;
    EditText edit_search;
    ProgressBar progress_bar_list;
    DatabaseHandler db;
    User user;
    /**
     * categoriesList and Ct_Values are parallel arrays: Ct_Values[i] is the category_name of
     * categoriesList item i. LoadCategory depends on this to map a list position back to its
     * category.
     */
    JSONArray categoriesList;
    String[] Ct_Values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);

        db = new DatabaseHandler(this);
        // The login is read once here, and every URL that ApiUrl builds uses it.
        user = db.GetUser();
        gridView = findViewById(R.id.grid_channels);
        listview_cat = findViewById(R.id.listview_cat);
        edit_search = findViewById(R.id.edit_search);
        progress_bar_list = findViewById(R.id.progress_bar_list);
        // Stays hidden until a task's onPreExecute shows it.
        progress_bar_list.setVisibility(View.INVISIBLE);
        // The lists are static and outlive earlier instances of this screen, so they start empty
        // here. A search typed before any load then draws an empty grid instead of a previous
        // screen's items.
        channelList = new JSONArray();
        channelList_filtered = new JSONArray();

        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the full channelList again, so deleting characters brings back
                // the items an earlier, longer search hid.
                SetupGrid();
            }
        });

        if (Config.WHICH_CAT.equals("FAV")) {
            // Favourites come from the store alone; there is no category to pick.
            listview_cat.setVisibility(View.GONE);
            Config.CAT_NAME = "Favourites";
            for (Favourite favourite : db.GetFavourites()) {
                try {
                    // Each favourite is rebuilt with the same keys a live stream has, so
                    // SetupGrid's filter and the RadioTV adapter (used for FAV) handle it like a
                    // panel item. Android's JSONObject.put drops the key when the value is null,
                    // and optString then reads an unset field as "".
                    JSONObject item = new JSONObject();
                    item.put("num", favourite.getNum());
                    item.put("name", favourite.getName());
                    item.put("stream_type", favourite.getStream_type());
                    item.put("stream_id", favourite.getStream_id());
                    item.put("stream_icon", favourite.getStream_icon());
                    item.put("epg_channel_id", favourite.getEpg_channel_id());
                    item.put("added", favourite.getAdded());
                    item.put("category_id", favourite.getCategory_id());
                    item.put("custom_sid", favourite.getCustom_sid());
                    item.put("tv_archive", favourite.getTv_archive());
                    item.put("direct_source", favourite.getDirect_source());
                    item.put("tv_archive_duration", favourite.getTv_archive_duration());
                    channelList.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Favourites need no network, so the grid is drawn at once.
            SetupGrid();
        } else {
            new GetCategoriesList().execute();
        }
    }

    // The panel's action for this kind of item: "categories" or "streams".
    private String Action(String what) {
        // Any argument other than "categories" gives the streams action; for example MOVIE with
        // "streams" gives "get_vod_streams". TV, RADIO, CATCHUP and anything else fall through to
        // the live actions.
        if (Config.WHICH_CAT.equals("MOVIE")) {
            return what.equals("categories") ? "get_vod_categories" : "get_vod_streams";
        } else if (Config.WHICH_CAT.equals("SERIES")) {
            return what.equals("categories") ? "get_series_categories" : "get_series";
        }
        return what.equals("categories") ? "get_live_categories" : "get_live_streams";
    }

    private String ApiUrl(String action) {
        return user.getServer() + "/player_api.php?username=" + user.getUsername() + "&password=" + user.getPassword() + "&action=" + action;
    }

    private class GetCategoriesList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_list.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Reset before the request so an unparsable reply leaves an empty array, and Ct_Values
            // then has length 0.
            categoriesList = new JSONArray();
            String litems = new WebServiceAdapter().getJSONFromUrl(ApiUrl(Action("categories")));
            try {
                categoriesList = new JSONArray(litems);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Ct_Values = new String[categoriesList.length()];
            for (int i = 0; i < categoriesList.length(); i++) {
                // A category without category_name is listed as an empty string.
                Ct_Values[i] = categoriesList.optJSONObject(i).optString("category_name");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress_bar_list.setVisibility(View.INVISIBLE);
            // Runs on the UI thread once the fetch is done, so the list and its click handler are
            // set up only after Ct_Values exists.
            listview_cat.setAdapter(new ArrayAdapter<String>(context, R.layout.activity_epg_cat_time, R.id.txt_cat_name_epg, Ct_Values));
            listview_cat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LoadCategory(position);
                }
            });
            // With no categories, LoadCategory is never called and the grid keeps the empty list
            // from onCreate.
            if (Ct_Values.length > 0) {
                LoadCategory(0);
            }
        }
    }

    private void LoadCategory(int position) {
        // The list position indexes categoriesList directly, because Ct_Values was built from it
        // in the same order.
        JSONObject category = categoriesList.optJSONObject(position);
        Config.CAT_NAME = category.optString("category_name");
        // The category_id becomes the task's only argument, read back as args[0].
        new GetChannelsList().execute(category.optString("category_id"));
    }

    private class GetChannelsList extends AsyncTask<String, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_list.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONArray doInBackground(String... args) {
            JSONArray items = new JSONArray();
            // For TV, category "5" asks for the get_live_streams action with "&category_id=5"
            // appended.
            String litems = new WebServiceAdapter().getJSONFromUrl(ApiUrl(Action("streams")) + "&category_id=" + args[0]);
            try {
                JSONArray all = new JSONArray(litems);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject item = all.getJSONObject(i);
                    // Live TV keeps the live streams, radio the radio streams and catch-up the
                    // streams with an archive; movies and series keep every item.
                    if ((Config.WHICH_CAT.equals("TV") && !item.optString("stream_type").equals("live"))
                            || (Config.WHICH_CAT.equals("RADIO") && !item.optString("stream_type").equals("radio_streams"))
                            || (Config.WHICH_CAT.equals("CATCHUP") && !item.optString("tv_archive").equals("1"))) {
                        continue;
                    }
                    items.put(item);
                }
            } catch (JSONException e) {
                // A parse error returns whatever items were kept up to that point, which may be
                // none.
                e.printStackTrace();
            }
            return items;
        }

        @Override
        protected void onPostExecute(JSONArray items) {
            super.onPostExecute(items);
            progress_bar_list.setVisibility(View.INVISIBLE);
            // Whichever task finishes last sets the list. SetupGrid then applies the current
            // search text to it.
            channelList = items;
            SetupGrid();
        }
    }

    // Keeps the items whose name holds the search text, in order, and shows them in the grid.
    private void SetupGrid() {
        // The text is read on every call, so a newly loaded category is filtered by whatever is
        // already typed.
        String searchText = edit_search.getText().toString();
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        channelList_filtered = new JSONArray();
        for (int i = 0; i < channelList.length(); i++) {
            JSONObject item = channelList.optJSONObject(i);
            if (Config.containsIgnoreCase(item.optString(TV_NAME), searchText)) {
                channelList_filtered.put(item);
                HashMap<String, String> map = new HashMap<>();
                // Every field is copied as a string so the adapters can read any key; optString
                // turns a number such as 123 into "123".
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, item.optString(key));
                }
                rows.add(map);
            }
        }
        Log.d("XCIPTV_TAG", "Items in the grid: " + rows.size());
        BaseAdapter adapter;
        // FAV, TV, RADIO and CATCHUP all fall to the RadioTV adapter.
        if (Config.WHICH_CAT.equals("MOVIE")) {
            adapter = new ChannelListAdapterMovie(context, rows);
        } else if (Config.WHICH_CAT.equals("SERIES")) {
            adapter = new ChannelListAdapterSeries(context, rows);
        } else {
            adapter = new ChannelListAdapterRadioTV(context, rows);
        }
        // A new adapter replaces the old one on every call; the old one is not updated in place.
        gridView.setAdapter(adapter);
    }
}
