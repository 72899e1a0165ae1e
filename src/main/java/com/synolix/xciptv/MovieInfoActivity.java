/*
 * The movie screen between the movies grid and the player: the movie's name and what the panel's
 * get_vod_info tells of it, and a Play button that hands the extras it received to the player.
 */
package com.synolix.xciptv;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extras come from the movies grid: stream_id keys the get_vod_info request, and the whole
 * bundle goes on to the player.
 */
public class MovieInfoActivity extends Activity {

    TextView txt_movie_name, txt_movie_info;
    Button btn_movie_play;
    User user;
    String stream_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_info);

        user = new DatabaseHandler(this).GetUser();
        Bundle extras = getIntent().getExtras();
        // Read once and kept in a field, because the background task builds its URL from it.
        stream_id = extras.getString("stream_id");

        txt_movie_name = findViewById(R.id.txt_movie_name);
        txt_movie_name.setText(extras.getString("name"));
        txt_movie_info = findViewById(R.id.txt_movie_info);
        btn_movie_play = findViewById(R.id.btn_movie_play);
        btn_movie_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // name, stream_id, streamurl, c_array and position go on as they came.
                Intent play = new Intent(MovieInfoActivity.this, PlayVideoActivity.class);
                play.putExtras(getIntent().getExtras());
                startActivity(play);
            }
        });
        btn_movie_play.requestFocus();

        new GetVodInfo().execute();
    }

    private class GetVodInfo extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            String url = user.getServer() + "/player_api.php?username=" + user.getUsername() + "&password=" + user.getPassword() + "&action=get_vod_info&vod_id=" + stream_id;
            StringBuilder text = new StringBuilder();
            try {
                JSONObject info = new JSONObject(new WebServiceAdapter().getJSONFromUrl(url)).getJSONObject("info");
                // Each pair holds the panel key and its label, in display order; note the key here
                // is the lower-case "releasedate".
                String[][] fields = {{"plot", "Plot"}, {"genre", "Genre"}, {"releasedate", "Release date"}, {"rating", "Rating"}};
                for (String[] field : fields) {
                    // Empty or missing fields are left out. For example, info with only a plot and
                    // a rating gives two lines, "Plot: …" and "Rating: …".
                    if (!info.optString(field[0]).equals("")) {
                        text.append(field[1]).append(": ").append(info.optString(field[0])).append("\n");
                    }
                }
            } catch (JSONException e) {
                // On a parse error the text built so far is shown, which may be empty.
                e.printStackTrace();
            }
            return text.toString();
        }

        @Override
        protected void onPostExecute(String info) {
            super.onPostExecute(info);
            // Runs on the UI thread once the request is done; until then the info view is empty.
            txt_movie_info.setText(info);
        }
    }
}
