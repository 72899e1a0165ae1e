/*
 * A series' details, as the series grid hands them on, and its episodes from the panel's
 * get_series_info, season by season. EpisodesAdapter reads listview_episode and channelList, which
 * holds the same episodes as JSON in the same order for the player.
 */
package com.synolix.xciptv;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate shows the details from the extras and the cover, then GetEpisodes fetches the episodes
 * and sets the list adapter when it finishes.
 */
public class SeriesActivity extends Activity {

    static ListView listview_episode;
    /**
     * Reset in each onCreate, so the previous series' episodes do not remain in this static list.
     */
    static JSONArray channelList;

    TextView txt_series_name, txt_series_info;
    ImageView img_series_cover;
    User user;
    String series_id;
    /**
     * These are the rows the adapter draws; each one has a matching JSON object at the same index
     * in channelList.
     */
    ArrayList<HashMap<String, String>> episodes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);

        user = new DatabaseHandler(this).GetUser();
        Bundle extras = getIntent().getExtras();
        series_id = extras.getString("series_id");
        channelList = new JSONArray();

        listview_episode = findViewById(R.id.listview_episode);
        txt_series_name = findViewById(R.id.txt_series_name);
        txt_series_name.setText(extras.getString("name"));
        txt_series_info = findViewById(R.id.txt_series_info);
        // A missing extra appears as the text "null", because string concatenation turns a null
        // into that word.
        txt_series_info.setText("Plot: " + extras.getString("plot")
                + "\nCast: " + extras.getString("cast")
                + "\nGenre: " + extras.getString("genre")
                + "\nDirector: " + extras.getString("director")
                + "\nRelease date: " + extras.getString("releaseDate")
                + "\nRating: " + extras.getString("rating")
                + "\nTrailer: " + extras.getString("youtube_trailer"));

        img_series_cover = findViewById(R.id.img_series_cover);
        // As in the grids: the bundled drawable stands in for an empty or failing cover.
        String cover = extras.getString("cover");
        if (cover == null || cover.equals("")) {
            Picasso.with(this).load(R.drawable.xciptv_vod).fit().into(img_series_cover);
        } else {
            Picasso.with(this).load(cover).placeholder(R.drawable.xciptv_vod).error(R.drawable.xciptv_vod).fit().into(img_series_cover);
        }

        new GetEpisodes().execute();
    }

    private class GetEpisodes extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            String url = user.getServer() + "/player_api.php?username=" + user.getUsername() + "&password=" + user.getPassword() + "&action=get_series_info&series_id=" + series_id;
            try {
                // The episodes object maps each season to its array of episodes. Seasons are read
                // in the order that keys() returns them, and episodes within a season keep their
                // array order.
                JSONObject seasons = new JSONObject(new WebServiceAdapter().getJSONFromUrl(url)).getJSONObject("episodes");
                Iterator<String> season = seasons.keys();
                while (season.hasNext()) {
                    JSONArray seasonEpisodes = seasons.getJSONArray(season.next());
                    for (int i = 0; i < seasonEpisodes.length(); i++) {
                        JSONObject episode = seasonEpisodes.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // Only these six keys are copied for the list; a missing key becomes "".
                        for (String key : new String[]{"title", "episode_num", "season", "id", "direct_source", "container_extension"}) {
                            map.put(key, episode.optString(key));
                        }
                        episodes.add(map);
                        // The full episode object is kept as well, appended in the same step as
                        // its row, so list position i matches channelList item i.
                        channelList.put(episode);
                    }
                }
            } catch (JSONException e) {
                // A parse error keeps the episodes added so far, so the list may be partial or
                // empty.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter is set only after the background task returns, so the list starts empty
            // and then fills once.
            listview_episode.setAdapter(new EpisodesAdapter(SeriesActivity.this, episodes));
            listview_episode.requestFocus();
        }
    }
}
