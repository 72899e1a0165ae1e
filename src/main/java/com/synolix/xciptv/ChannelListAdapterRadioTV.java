/*
 * Shows live TV, favourite, catch-up and radio channels in the grid and routes taps on them by the
 * shared Config.WHICH_CAT value. getView inflates a channel row with the upper-cased name and the
 * icon. It then installs a long-press listener and a tap listener on the static
 * ChannelListActivity.gridView, replacing any set before. A long press offers removal only in the
 * "FAV" category; it deletes the favourite through DatabaseHandler and from the adapter's list. A
 * tap builds a live stream URL from the stored user and the "streamFormat" preference, unless the
 * entry has a direct source, then starts the player, catch-up or radio screen. The resultp field
 * is shared by getView and both listeners and holds whichever entry was touched last.
 */
package com.synolix.xciptv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ChannelListAdapterRadioTV extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * The caller's list is held by reference, so removing a favourite here also removes it from
     * the list the caller passed in.
     */
    ArrayList<HashMap<String, String>> data;
    HashMap<String, String> resultp = new HashMap<String, String>();

    /// DB
    SharedPreferences sf;
    DatabaseHandler db;
    User user;

    public ChannelListAdapterRadioTV(Context context, ArrayList<HashMap<String, String>> dataa) {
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
    public View getView(final int itemPosition, View convertView, ViewGroup parent) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_channel_item, parent, false);

        // Get the position
        resultp = data.get(itemPosition);

        TextView channelNameTxt = itemView.findViewById(R.id.txt_channel_name_list);
        ImageView channelImage = itemView.findViewById(R.id.img_ch);

        final String channelName;
        channelName = resultp.get(ChannelListActivity.TV_NAME);
        // Names are always shown in upper case, whatever case the map holds.
        channelNameTxt.setText(channelName.toUpperCase());

        // An empty icon value shows the built-in TV drawable. Otherwise that drawable is the
        // placeholder and error image for the remote icon.
        if (resultp.get(ChannelListActivity.TV_STREAM_ICON).equals("")){

            Picasso.with(context).load(R.drawable.xciptv_tv).fit().into(channelImage);


        } else {

            String channelIconUrl = resultp.get(ChannelListActivity.TV_STREAM_ICON);
            Picasso.with(context).load(channelIconUrl).placeholder(R.drawable.xciptv_tv).error(R.drawable.xciptv_tv)
                    .fit()
                    .into(channelImage);

        }

        // Each getView call installs a fresh long-press listener on the shared grid. It uses the
        // pressed position, not itemPosition, so the last one installed works for every row.
        ChannelListActivity.gridView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Get the position
                resultp = data.get(position);

                // In any category other than "FAV", the long press only logs and is still
                // consumed.
                if (Config.WHICH_CAT.equals("FAV")) {

                    View dialogView = LayoutInflater.from(context).inflate(R.layout.xciptv_dialog, null);

                    final AlertDialog myAlertDialog = new AlertDialog.Builder(context).create();
                    // The dialog uses the custom xciptv_dialog layout, with its own title and
                    // buttons, on a semi-transparent window background.
                    myAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
                    myAlertDialog.setView(dialogView);

                    //Initialize the dialog text
                    TextView dialog_textViewTitle = dialogView.findViewById(R.id.txt_title_xd);
                    dialog_textViewTitle.setText("Remote From Favorites!\n Are you sure?");
                    Button dialog_buttonYes = dialogView.findViewById(R.id.button_yes);
                    dialog_buttonYes.setText("Remove");
                    Button dialog_buttonNo = dialogView.findViewById(R.id.button_no);
                    dialog_buttonNo.setText("Cancel");
                    // YES removes the favourite
                    dialog_buttonYes.setOnClickListener(new View.OnClickListener() {
                        // This runs after the dialog is shown and uses the final position captured
                        // from the long press. The favourite must be deleted before data.remove
                        // shifts the later entries down by one.
                        public void onClick(View v) {

                            DatabaseHandler dbfvt = new DatabaseHandler(context);
                            // The favourite is deleted by the stream id of the row that was
                            // long-pressed, the same row that is removed from the list below.
                            dbfvt.DeleteFavourite(data.get(position).get(ChannelListActivity.TV_STREAM_ID));

                            // Remove the item within array at position
                            data.remove(position);

                            myAlertDialog.dismiss();
                            // notifyDataSetChanged makes the grid query getCount and getView
                            // again, so it redraws with the shorter list and the shifted
                            // positions.
                            notifyDataSetChanged();

                        }
                    });

                    // NO just closes the dialog
                    dialog_buttonNo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            myAlertDialog.dismiss();

                        }
                    });

                    //Show the dialog
                    myAlertDialog.show();

                }

                // Logged for every long press, whatever the category.
                Log.d(Config.TAG, "---------------Long Press-----");

                // Returning true consumes the long press, so the tap listener does not also fire
                // for the same touch.
                return true;
            }
        });

        // Tap routing reads Config.WHICH_CAT at tap time; values other than "TV", "FAV", "CATCHUP"
        // and "RADIO" start nothing.
        ChannelListActivity.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get the position
                resultp = data.get(position);

                // The preferences file is named by Config.BUNDLE_ID. Its "streamFormat" string
                // becomes the extension of every built live URL.
                sf = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
                db = new DatabaseHandler(context);
                user = db.GetUser();

                if (Config.WHICH_CAT.equals("TV")) {

                    Intent tvPlay = new Intent(context, PlayVideoActivity.class);

                    if (resultp.get(ChannelListActivity.TV_DIRECT_SOURCE).equals("")) {
                        // For stream id 7 and a stored streamFormat of ts, the URL is the server
                        // followed by /live/<username>/<password>/7.ts.
                        String LIVE_URL = user.getServer() + "/live/" + user.getUsername() + "/" + user.getPassword() + "/";
                        tvPlay.putExtra("streamurl", LIVE_URL + resultp.get(ChannelListActivity.TV_STREAM_ID) + "."+ sf.getString("streamFormat", null));
                    } else {
                        tvPlay.putExtra("streamurl", resultp.get(ChannelListActivity.TV_DIRECT_SOURCE));
                    }
                    tvPlay.putExtra("name", resultp.get(ChannelListActivity.TV_NAME));
                    tvPlay.putExtra("stream_id", resultp.get(ChannelListActivity.TV_STREAM_ID));
                    // TV playback gets both the full and the filtered channel lists from
                    // ChannelListActivity's static fields as strings, plus the tapped position as
                    // a string.
                    tvPlay.putExtra("c_array", ChannelListActivity.channelList.toString());
                    tvPlay.putExtra("c_array_filtered", ChannelListActivity.channelList_filtered.toString());
                    tvPlay.putExtra("position", String.valueOf(position));

                    context.startActivity(tvPlay);

                } else if (Config.WHICH_CAT.equals("FAV")){

                    // For favourites, the adapter's own list is converted, each map becoming a
                    // JSON object. It is sent as both the full and the filtered list, so the
                    // position indexes into this list.
                    JSONArray jArray = new JSONArray(data);
                    Intent in = new Intent(context, PlayVideoActivity.class);

                    if (resultp.get(ChannelListActivity.TV_DIRECT_SOURCE).equals("")) {
                        String LIVE_URL = user.getServer() + "/live/" + user.getUsername() + "/" + user.getPassword() + "/";
                        in.putExtra("streamurl", LIVE_URL + resultp.get(ChannelListActivity.TV_STREAM_ID) + "."+ sf.getString("streamFormat", null));
                    } else {
                        in.putExtra("streamurl", resultp.get(ChannelListActivity.TV_DIRECT_SOURCE));

                    }
                    in.putExtra("name", resultp.get(ChannelListActivity.TV_NAME));
                    in.putExtra("stream_id", resultp.get(ChannelListActivity.TV_STREAM_ID));
                    in.putExtra("c_array", jArray.toString());
                    in.putExtra("c_array_filtered", jArray.toString());
                    in.putExtra("position", String.valueOf(position));

                    context.startActivity(in);

                } else if (Config.WHICH_CAT.equals("CATCHUP")) {

                    // Catch-up opens a details screen rather than a player. It passes no stream
                    // URL, only the name, the stream id and the archive duration value.
                    Intent in = new Intent(context, CatchupDetailsActivity.class);

                    in.putExtra("name", resultp.get(ChannelListActivity.TV_NAME));
                    in.putExtra("stream_id", resultp.get(ChannelListActivity.TV_STREAM_ID));
                    in.putExtra("tv_archive_duration", resultp.get(ChannelListActivity.TV_TV_ARCHIVE_DURATION));

                    context.startActivity(in);

                } else if (Config.WHICH_CAT.equals("RADIO")){

                    // Radio builds the same live URL shape but sends it under the "stream" key. It
                    // passes the name as "radioname" and the icon URL instead of any channel list.
                    final Intent radio = new Intent(context, RadioPlayerActivity.class);

                    if(resultp.get(ChannelListActivity.TV_DIRECT_SOURCE).equals("")) {
                        radio.putExtra("stream", user.getServer() + "/live/" + user.getUsername() + "/" + user.getPassword() + "/" + resultp.get(ChannelListActivity.TV_STREAM_ID) + "."+ sf.getString("streamFormat", null));
                    } else {
                        radio.putExtra("stream", resultp.get(ChannelListActivity.TV_DIRECT_SOURCE));
                    }
                    radio.putExtra("radioname", resultp.get(ChannelListActivity.TV_NAME));
                    radio.putExtra("stream_icon", resultp.get(ChannelListActivity.TV_STREAM_ICON));
                    context.startActivity(radio);

                }

            }
        });

        return itemView;
    }
}
