/*
 * Shows series entries in the grid with their cover image and opens the series screen when one is
 * tapped. getView inflates a row from the same item layout the movie adapter uses, sets the series
 * name and loads the cover with Picasso, falling back to a built-in drawable. It then installs the
 * tap listener on the static ChannelListActivity.gridView. A tap sets Config.WHICH_CAT to "SERIES"
 * and forwards the entry's descriptive fields as string extras to SeriesActivity; unlike the movie
 * adapter, it builds no stream URL. Both getView and the listener rewrite the resultp field.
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

public class ChannelListAdapterSeries extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * The caller's list is kept by reference and read by tap position, so it must stay in step
     * with what the grid shows.
     */
    ArrayList<HashMap<String, String>> data;
    HashMap<String, String> resultp = new HashMap<String, String>();

    /// DB
    SharedPreferences sf;
    DatabaseHandler db;
    User user;

    public ChannelListAdapterSeries(Context context, ArrayList<HashMap<String, String>> dataa) {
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

        final String streamName = resultp.get(ChannelListActivity.SERIES_NAME);
        channelNameTxt.setText(streamName);

        // An empty cover value loads the drawable directly. Otherwise the drawable serves as the
        // placeholder while loading and as the image shown if loading fails.
        if (resultp.get(ChannelListActivity.SERIES_COVER).equals("")){

            Picasso.with(context).load(R.drawable.xciptv_vod).fit().into(channelImage);


        } else {

            String channelIconUrl = resultp.get(ChannelListActivity.SERIES_COVER);
            Picasso.with(context).load(channelIconUrl).placeholder(R.drawable.xciptv_vod).error(R.drawable.xciptv_vod)
                    .fit()
                    .into(channelImage);

        }

        // Each getView call replaces the grid's single click listener. It reads the tapped
        // position rather than itemPosition, so whichever was set last serves every row.
        ChannelListActivity.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                sf = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
                db = new DatabaseHandler(context);
                user = db.GetUser();

                // Set before the series screen starts; ChannelListAdapterRadioTV branches on this
                // same shared value.
                Config.WHICH_CAT = "SERIES";

                // Get the position
                resultp = data.get(position);

                Intent series = new Intent(context, SeriesActivity.class);

                // Every extra is the raw string from the map, including the rating and trailer
                // fields, with no parsing. A key missing from the map gives a null extra.
                series.putExtra("name", resultp.get(ChannelListActivity.SERIES_NAME));
                series.putExtra("cover", resultp.get(ChannelListActivity.SERIES_COVER));
                series.putExtra("series_id", resultp.get(ChannelListActivity.SERIES_SERIES_ID));
                series.putExtra("plot", resultp.get(ChannelListActivity.SERIES_PLOT));
                series.putExtra("cast", resultp.get(ChannelListActivity.SERIES_CAST));
                series.putExtra("genre", resultp.get(ChannelListActivity.SERIES_GENRE));
                series.putExtra("director", resultp.get(ChannelListActivity.SERIES_DIRECTOR));
                series.putExtra("releaseDate", resultp.get(ChannelListActivity.SERIES_RELEASEDATE));
                series.putExtra("rating", resultp.get(ChannelListActivity.SERIES_RATING));
                series.putExtra("youtube_trailer", resultp.get(ChannelListActivity.SERIES_YOUTUBE_TRAILER));
                context.startActivity(series);

            }
        });

        return itemView;
    }
}
