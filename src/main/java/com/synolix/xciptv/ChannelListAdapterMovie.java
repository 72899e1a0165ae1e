/*
 * Shows movie entries in the channel grid and opens the movie details screen when one is tapped.
 * Each entry is a map of strings keyed by ChannelListActivity constants. getView inflates a row,
 * sets the title, loads the poster with Picasso and installs the tap listener on the static
 * ChannelListActivity.gridView. On a tap, the listener reads the stored user through
 * DatabaseHandler, picks or builds the stream URL and starts MovieInfoActivity. Both getView and
 * the listener overwrite the resultp field, so it holds whichever entry was touched last.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelListAdapterMovie extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * This is the caller's own list, not a copy. The listener reads it by grid position at tap
     * time, so it must still match what the grid shows.
     */
    ArrayList<HashMap<String, String>> data;
    HashMap<String, String> resultp = new HashMap<String, String>();

    /// DB
    SharedPreferences sf;
    DatabaseHandler db;
    User user;

    public ChannelListAdapterMovie(Context context, ArrayList<HashMap<String, String>> dataa) {
        this.context = context;
        data = dataa;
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
    public View getView(int itemPosition, View convertView, ViewGroup parent) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_vod_item, parent, false);

        // Get the position
        resultp = data.get(itemPosition);

        TextView channelNameTxt = itemView.findViewById(R.id.txt_channel_name_list);
        ImageView channelImage = itemView.findViewById(R.id.img_ch);

        final String streamName = resultp.get(ChannelListActivity.VOD_NAME);
        channelNameTxt.setText(streamName);

        // An empty icon value loads the built-in movie drawable directly. Otherwise the same
        // drawable is the placeholder while the URL loads and the image shown if loading fails.
        if (resultp.get(ChannelListActivity.TV_STREAM_ICON).equals("")){

            Picasso.with(context).load(R.drawable.xciptv_vod).fit().into(channelImage);


        } else {

            String channelIconUrl = resultp.get(ChannelListActivity.TV_STREAM_ICON);
            Picasso.with(context).load(channelIconUrl).placeholder(R.drawable.xciptv_vod).error(R.drawable.xciptv_vod)
                    .fit()
                    .into(channelImage);

        }

        // Each getView call replaces the grid's single click listener, so the one set last is
        // active. It reads the tapped position rather than itemPosition, so it serves every row.
        ChannelListActivity.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                sf = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
                db = new DatabaseHandler(context);
                user = db.GetUser();

                // The URL is built fresh on each tap from the stored user. For stream id 42 with
                // container extension mkv, the result is the server followed by
                // /movie/<username>/<password>/42.mkv.
                String VOD_URL = user.getServer() + "/movie/" + user.getUsername() + "/" + user.getPassword() + "/";

                // Sets the shared Config.WHICH_CAT before the details screen starts;
                // ChannelListAdapterRadioTV branches on this same value.
                Config.WHICH_CAT = "MOVIE";

                // Get the position
                resultp = data.get(position);

                Intent vod = new Intent(context, MovieInfoActivity.class);

                vod.putExtra("name", resultp.get(ChannelListActivity.VOD_NAME));
                vod.putExtra("stream_id", resultp.get(ChannelListActivity.VOD_STREAM_ID));
                // A non-empty direct source is passed through unchanged in place of the built URL.
                if (resultp.get(ChannelListActivity.VOD_DIRECT_SOURCE).equals("")) {
                    vod.putExtra("streamurl", VOD_URL + resultp.get(ChannelListActivity.VOD_STREAM_ID) + "." + resultp.get(ChannelListActivity.VOD_CONTAINER_EXTENSION));
                } else {
                    vod.putExtra("streamurl", resultp.get(ChannelListActivity.VOD_DIRECT_SOURCE));
                }
                // ChannelListActivity.channelList is passed in its string form, and the tapped
                // position as a string rather than an int.
                vod.putExtra("c_array", ChannelListActivity.channelList.toString());
                vod.putExtra("position", String.valueOf(position));
                context.startActivity(vod);

            }
        });

        return itemView;
    }
}
