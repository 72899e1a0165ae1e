/*
 * Shows one row per episode map, with its title, episode number and season, and starts playback
 * when a row in SeriesActivity's episode list is tapped. The maps come from the constructor. Each
 * getView call inflates a new row and also sets the click listener on SeriesActivity's static list
 * view. On a tap, the login saved by DatabaseHandler is used to build the series stream URL unless
 * the episode has its own direct source. The player activity is then started with that URL, the
 * channel list and the position.
 */
package com.synolix.xciptv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class EpisodesAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ArrayList<HashMap<String, String>> data;
    /**
     * Holds the map most recently read, and both getView and the click listener overwrite it.
     */
    HashMap<String, String> resultp = new HashMap<String, String>();

    SharedPreferences sf;
    DatabaseHandler db;
    User user;

    //CONSTRUCTOR
    public EpisodesAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on each call, and convertView is not reused.
        View itemView = inflater.inflate(R.layout.activity_episodes_list_item, parent, false);

        resultp = data.get(position);

        TextView episode_text = itemView.findViewById(R.id.txt_ep_title);
        TextView episode_no = itemView.findViewById(R.id.txt_ep_no);
        TextView season = itemView.findViewById(R.id.txt_ep_season);
        episode_text.setText(resultp.get("title"));
        episode_no.setText("EPISODE NO: " + resultp.get("episode_num"));
        season.setText("SEASON: " + resultp.get("season"));

        // Play the clicked episode
        SeriesActivity.listview_episode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                sf = context.getSharedPreferences("com.synolix.xciptv", Context.MODE_PRIVATE);
                db = new DatabaseHandler(context);
                user = db.GetUser();

                String base_url = user.getServer() + "/series/" + user.getUsername() + "/" + user.getPassword() + "/";
                // The global category flag is set to SERIES before the player starts.
                Config.WHICH_CAT = "SERIES";

                resultp = data.get(position);
                Intent startPlayer = new Intent(context, PlayVideoActivity.class);
                startPlayer.putExtra("name", resultp.get("title"));
                startPlayer.putExtra("stream_id",resultp.get("id"));
                if(resultp.get("direct_source").equals("")) {
                    startPlayer.putExtra("streamurl",base_url+resultp.get("id")+"."+resultp.get("container_extension"));
                } else {
                    startPlayer.putExtra("streamurl",resultp.get("direct_source"));
                }
                // The channel list is passed as its string form, and the clicked position is
                // passed as text.
                startPlayer.putExtra("c_array", SeriesActivity.channelList.toString());
                startPlayer.putExtra("position",String.valueOf(position));
                context.startActivity(startPlayer);
            }
        });

        return itemView;
    }

}
