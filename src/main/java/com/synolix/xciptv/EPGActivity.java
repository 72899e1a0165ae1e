/*
 * Shows a programme guide grid with a list of live categories on the left, a header of hourly time
 * labels, and one row per channel holding a name cell and one button per programme, each sized by
 * its duration. Control runs as a chain of AsyncTasks: TvGetCategoriesList loads categories,
 * TvSetupCategoriesListview binds them and starts TvGetChannelsList, which keeps only channels
 * with an EPG id and starts GetEpgList at index 0. Each GetEpgList result draws one row in
 * SetupChannelEPG, which then starts GetEpgList for the next index until channelList_index reaches
 * channellist_block. The fields rowNumber, setup_time_line, channelList_index and channellist_block
 * are shared by these tasks and by the back and next buttons, so they must be reset together
 * before a new chain starts. Pressing a programme button opens PlayVideoActivity with a stream URL
 * for that channel.
 */
package com.synolix.xciptv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
@SuppressLint({"SetTextI18n","SimpleDateFormat"})
public class EPGActivity extends Activity  {

    // The activity itself, used as the Context for every view, adapter and Intent built here.
    Context context = this;

    FrameLayout layout_cat_view_main, layout_channel_list_cu, layout_epg_cu, layout_epg_holder_cu;
    Button btn_epg_back, btn_epg_next;
    // "no" means the next non-empty EPG response must first build the time header and set
    // grid_start. It becomes "yes" once the header is built, and is put back to "no" whenever a
    // new page or category is loaded.
    public String setup_time_line = "no";
    public String grid_start_picked = "no";
    // grid_start and grid_end hold df_epg strings (yyyyMMddHHmmss) that bound the drawn time
    // range. SetupTimeLine sets grid_end to 24 hours after grid_start.
    public String grid_start,grid_end,start,end,title,itemValue;
    public String lang,category_id, channel_id,category_name,epg_id,description,start_timestamp,stop_timestamp,stream_id,id,c_id,c_name,position,direct_source;
    // Category names in server order, index-aligned with categoriesList, so a list position maps
    // straight back to its category_id.
    public String[] Ct_Values;
    ListView listview_cat_cu;
    JSONObject result,epgObj,ChObjEpg,channelObj,channelObjFiltered;
    JSONArray categoriesList;
    JSONArray channel,programme,ChannelListEPG;
    DatabaseHandler db;
    TextView txt_cat_name_cu;
    ProgressBar progress_bar_cu;
    // Raw stream objects of the current category. getStreamID searches it, and it is passed whole
    // to the player.
    static JSONArray channelList,channelList_filtered;
    // One-based row of the channel being drawn. SetupChannelEPG increments it before drawing, and
    // every vertical margin in a row is derived from it.
    int rowNumber = 0;
    // Index into ChannelListEPG of the channel whose EPG is being loaded. The load chain advances
    // it by one per row.
    int channelList_index = 0;
    int total_ch_with_epg = 0;
    // Highest index loaded on the current page. The chain stops once channelList_index equals it,
    // so the default 4 loads indices 0 to 4, which is five rows.
    int channellist_block = 4;
    // The task of the load chain that runs now; a new category cancels it, so that one chain
    // runs at a time.
    AsyncTask loadTask;
    // Ticks every second until onDestroy interrupts it.
    Thread clockThread;
    int densityDpi;
    int display_width;
    int display_height;
    // df_epg is the compact form used for every comparison and for grid_start and grid_end. sdf
    // parses the server's "yyyy-MM-dd HH:mm" start and end strings.
    SimpleDateFormat df_epg,sdf;
    User user;
    ArrayList<HashMap<String, String>> arraylist_cu;
    SharedPreferences sf;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so every layout is inflated with a font scale of 1.0,
        // whatever the system font setting is.
        adjustFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_epg);

        //Screen Resolution
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Fills dm with the current display size. display_width and display_height drive all of
        // the grid geometry below.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        display_height = dm.heightPixels;
        display_width  = dm.widthPixels;
        //Stream Type
        sf = this.context.getSharedPreferences("com.synolix.xciptv", Context.MODE_PRIVATE);
        //Database
        db = new DatabaseHandler(this);
        // The stored user supplies the server, username and password for every request and stream
        // URL here.
        user = db.GetUser();
        //Layouts
        progress_bar_cu = findViewById(R.id.progress_bar_cu);
        listview_cat_cu = findViewById(R.id.listview_cat_cu);
        txt_cat_name_cu = findViewById(R.id.txt_cat_name_cu);
        layout_epg_holder_cu = findViewById(R.id.layout_epg_holder_cu);
        layout_channel_list_cu = findViewById(R.id.layout_channel_list_cu);
        layout_cat_view_main = findViewById(R.id.layout_cat_view_main);
        layout_epg_cu = findViewById(R.id.layout_epg_cu);
        //Left Layout Width
        FrameLayout.LayoutParams params_cat = (FrameLayout.LayoutParams) layout_cat_view_main.getLayoutParams();
        // The category column is a quarter of the screen wide. One hour in the grid uses the same
        // quarter width.
        params_cat.width = display_width / 4;
        layout_cat_view_main.setLayoutParams(params_cat);
        //EPG Bottom Right Layout
        FrameLayout.LayoutParams paramsEpg = (FrameLayout.LayoutParams) layout_epg_cu.getLayoutParams();
        // The guide area starts just right of the category column, a quarter width plus 10dp, and
        // 80dp from the top. displayCalc converts dp to pixels.
        paramsEpg.setMargins(((display_width / 4) + displayCalc(10)) , displayCalc(80), 0, 0);
        layout_epg_cu.setLayoutParams(paramsEpg);
        //Buttons
        btn_epg_back = findViewById(R.id.btn_epg_back);
        btn_epg_next = findViewById(R.id.btn_epg_next);

        //Time
        df_epg = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The spinner stays hidden until a task's onPreExecute shows it.
        progress_bar_cu.setVisibility(View.INVISIBLE);

        // Both buttons are disabled while a page loads, and SetupChannelEPG enables them again
        // once the page's last row is drawn. On the first page (block 4) Back has nothing to go
        // back to. Otherwise it lowers channellist_block by 10, floored at 4, and the chain
        // restarts from index 0 with the row counter and timeline reset. Example: block 19 becomes
        // 9, the index becomes 0, and indices 0 to 9 are loaded again.
        btn_epg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_epg_back.setEnabled(false);
                btn_epg_next.setEnabled(false);
                Log.d("XCIPTV_TAG", "------------channelList_index-------------" + String.valueOf(channelList_index));
                Log.d("XCIPTV_TAG", "------------channellist_block-------------" + String.valueOf(channellist_block));
                // When no channel in the category has EPG data there is nothing to page, so the
                // buttons are simply re-enabled.
                if (ChannelListEPG.length() > 0) {
                    if (channellist_block == 4){
                        btn_epg_next.setEnabled(true);
                        btn_epg_back.setEnabled(true);
                    }else{
                        channellist_block = channellist_block - 10;
                        channelList_index = channelList_index - 10;
                        if (channellist_block < 4){
                            channellist_block = 4;
                            channelList_index = 0;
                        }
                        rowNumber = 0;
                        setup_time_line = "no";
                        channelList_index = 0;
                        try {
                            channelObjFiltered = ChannelListEPG.getJSONObject(channelList_index);
                            loadTask = new GetEpgList().execute(channelObjFiltered.getString("stream_id"),channelObjFiltered.getString("name"));
                        }
                        catch (JSONException e ) {
                            e.printStackTrace();
                        }
                    }

                }else{
                    btn_epg_back.setEnabled(true);
                    btn_epg_next.setEnabled(true);
                }
            }
        });

        // Next grows channellist_block by 5, capped at the last index of the channels with EPG, and
        // resumes at the index after the last one loaded with a fresh timeline. Example: with 20
        // channels, after the first page the index is 4 and the block is 4. Next makes the block 9
        // and loads indices 5 to 9.
        btn_epg_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_epg_back.setEnabled(false);
                btn_epg_next.setEnabled(false);
                Log.d("XCIPTV_TAG", "------------channelList_index-------------" + String.valueOf(channelList_index));
                Log.d("XCIPTV_TAG", "------------channellist_block-------------" + String.valueOf(channellist_block));
                if (ChannelListEPG.length() > 0) {
                    // When the block already covers every channel, there is no further page and
                    // only the buttons are restored.
                    if (channellist_block >= ChannelListEPG.length() - 1) {
                        btn_epg_next.setEnabled(true);
                        btn_epg_back.setEnabled(true);
                    } else {
                        if ((channellist_block + 5) > ChannelListEPG.length()){
                            channellist_block = ChannelListEPG.length() - 1;
                            rowNumber = 0;
                            setup_time_line = "no";
                            channelList_index = channelList_index + 1;
                        }else{
                            channellist_block = channellist_block + 5;
                            rowNumber = 0;
                            setup_time_line = "no";
                            channelList_index = channelList_index + 1;
                        }
                        try {
                            channelObjFiltered = ChannelListEPG.getJSONObject(channelList_index);
                            loadTask = new GetEpgList().execute(channelObjFiltered.getString("stream_id"),channelObjFiltered.getString("name"));
                        }
                        catch (JSONException e ) {
                            e.printStackTrace();
                        }
                    }

                }else{
                    btn_epg_next.setEnabled(true);
                    btn_epg_back.setEnabled(true);
                }
            }
        });
        // Starts the chain: categories, then channels, then one EPG request per channel row.
        new TvGetCategoriesList().execute();

        updateDateTimeTextView();
    }


    // Fetches the live category list off the UI thread, then selects the first category and builds
    // the list on the UI thread.
    private class TvGetCategoriesList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_cu.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // The request uses the get_live_categories action of the server's player_api.php. A
            // failed or unparsable response leaves this empty array.
            categoriesList = null;
            categoriesList = new JSONArray();
            String url = new StringBuilder().append(user.getServer()).append("/player_api.php?username=").append(user.getUsername()).
                    append("&password=").append(user.getPassword()).append("&action=get_live_categories").toString();
            // The logged URL has the password replaced by asterisks. The real URL is still the one
            // that is fetched.
            Log.d("XCIPTV_TAG", url.replace("&password=" + user.getPassword(), "&password=****"));
            WebServiceAdapter wpostobj = new WebServiceAdapter();
            String litems = wpostobj.getJSONFromUrl(url);
            try {
                categoriesList = new JSONArray(litems);
                // Sized to the parsed array so names stay index-aligned. A category whose name
                // can't be read leaves a null entry at its index.
                Ct_Values = new String[categoriesList.length()];
                for (int i = 0; i < categoriesList.length(); i++) {
                    try {
                        JSONObject jsonMainObj = categoriesList.getJSONObject(i);
                        Ct_Values[i] = jsonMainObj.getString("category_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress_bar_cu.setVisibility(View.INVISIBLE);
            try {
                // The first category becomes the current one, so its channels load without a tap.
                // category_id is what the channel request filters by.
                category_name = categoriesList.getJSONObject(0).getString("category_name");
                category_id   = categoriesList.getJSONObject(0).getString("category_id");
                //  Set Right Side Category Name
                txt_cat_name_cu.setText(category_name);
                // Binding the list also starts the first channel load; with no category, neither
                // happens.
                TvSetupCategoriesListview();
            }catch (JSONException e){ e.printStackTrace();}
        }
    }
    // Binds Ct_Values to the category list. A tap reads the category id and name from
    // categoriesList by the same position, which works because the adapter and the array share
    // one order.
    public void TvSetupCategoriesListview() {
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.activity_epg_cat_time, R.id.txt_cat_name_epg, Ct_Values);
        listview_cat_cu.setAdapter(adapter);
        listview_cat_cu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //  Category Values
                itemValue = (String) listview_cat_cu.getItemAtPosition(position);
                try {
                    // Clearing both layouts and resetting the row, timeline and index state below
                    // is what lets the new chain draw from the top row.
                    category_id   = categoriesList.getJSONObject(position).getString("category_id");
                    category_name = categoriesList.getJSONObject(position).getString("category_name");

                    //  Set Right Side Category Name
                    txt_cat_name_cu.setText(category_name);

                    //  Remove Child View First from EPG
                    layout_channel_list_cu.removeAllViews();
                    layout_epg_holder_cu.removeAllViews();

                    //  Reset Row Number
                    rowNumber = 0;
                    //  Used to Check if Timeline has been setup or not
                    setup_time_line = "no";
                    //  Index of the channel whose EPG is loaded next
                    channelList_index = 0;
                    // The new category loads its first page, and the chain of the old one stops.
                    channellist_block = 4;
                    loadTask.cancel(true);
                    btn_epg_back.setEnabled(false);
                    btn_epg_next.setEnabled(false);
                    loadTask = new TvGetChannelsList().execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        listview_cat_cu.requestFocus(); //******* Request Focus to Categories List, Left Column first,
        // The first category's channels load here, right after binding, instead of waiting for a
        // tap.
        loadTask = new TvGetChannelsList().execute(); //**** Run Get Channels Class
    }
    // Downloads the streams of category_id, keeps those with an EPG id in ChannelListEPG, and
    // starts the EPG chain at index 0.
    private class TvGetChannelsList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_cu.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // convert category name from response to encoded some chars %20
            arraylist_cu = new ArrayList();
            channelList = new JSONArray();
            category_name = category_name.replaceAll(" ", "%20");
            String url = new StringBuilder().append(user.getServer()).append("/player_api.php?username=").append(user.getUsername()).
                    append("&password=").append(user.getPassword()).append("&action=get_live_streams&category_id=").append(category_id).toString();
            Log.d("XCIPTV_TAG", url.replace("&password=" + user.getPassword(), "&password=****"));
            WebServiceAdapter wpostobj = new WebServiceAdapter();
            String litems = wpostobj.getJSONFromUrl(url);
            try {
                // If the response can't be parsed, channelList stays the empty array made above
                // and the filter loop below runs zero times.
                channelList = new JSONArray(litems);
            } catch (JSONException e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress_bar_cu.setVisibility(View.INVISIBLE);

            // ChannelListEPG is rebuilt from scratch for each category. Each entry holds only
            // stream_id and name, and channelList_index indexes into it.
            ChObjEpg = null;
            ChannelListEPG = new JSONArray();
            for (int i = 0; i < channelList.length(); i++) {
                //  Assign Values to Channel Obj
                try {
                    JSONObject jsonEpgObj = channelList.getJSONObject(i);
                    // A JSON null epg_channel_id reads back as the text "null", so channels
                    // without guide data are dropped here.
                    if (!jsonEpgObj.getString("epg_channel_id").equals("null") && jsonEpgObj.getString("epg_channel_id") != null){
                        ChObjEpg = new JSONObject();
                        ChObjEpg.put("stream_id",jsonEpgObj.getString("stream_id"));
                        ChObjEpg.put("name",jsonEpgObj.getString("name"));
                        ChannelListEPG.put(ChObjEpg);
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
            channelObjFiltered = null;
            channelObjFiltered = new JSONObject();
            try {
                channelList_index = 0;
                // If no channel passed the filter, index 0 throws a JSONException, which is
                // caught, so nothing is drawn.
                channelObjFiltered = ChannelListEPG.getJSONObject(channelList_index);
                loadTask = new GetEpgList().execute(channelObjFiltered.getString("stream_id"),channelObjFiltered.getString("name"));
            }
            catch (JSONException e ) {
                e.printStackTrace();
            }
        }
    }
    // args[0] is the stream_id to query and args[1] is the channel name. doInBackground returns
    // the name so onPostExecute can label the row.
    private class GetEpgList extends AsyncTask<String, String, String> {
        String jsonProfile = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_cu.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... args) {
            programme = null;
            programme = new JSONArray();
            // Asks for up to 50 short-EPG entries for this stream.
            String url = new StringBuilder().append(user.getServer()).append("/player_api.php?username=").append(user.getUsername()).
                    append("&password=").append(user.getPassword()).append("&action=get_short_epg&stream_id=").append(args[0]).append("&limit=50").toString();
            Log.d("XCIPTV_TAG", url.replace("&password=" + user.getPassword(), "&password=****"));
            WebServiceAdapter wpostobj = new WebServiceAdapter();
            jsonProfile = wpostobj.getJSONFromUrl(url);
            try {
                result = new JSONObject(jsonProfile);
                // On any parse failure programme stays the empty array, and onPostExecute draws
                // nothing for this channel.
                programme = new JSONArray(result.getString("epg_listings"));
            } catch (JSONException e) {e.printStackTrace();}
            // Returning the name passes it to onPostExecute as its argument.
            return args[1];
        }

        @Override
        protected void onPostExecute(String args) {
            progress_bar_cu.setVisibility(View.INVISIBLE);
            // Only a non-empty listing sets up the time header. Every listing reaches
            // SetupChannelEPG, which starts the next request; an empty one draws no row.
            if (programme.length() > 0){
                //  Start of the first programme becomes the start of the EPG grid
                if (setup_time_line.equals("no")) {
                    setup_time_line = "yes";
                    try {
                        epgObj = programme.getJSONObject(0);
                        String startTime = programme.getJSONObject(0).getString("start");
                        // The first entry's start is parsed with sdf and re-formatted with df_epg,
                        // so grid_start compares directly with the other compact strings.
                        Date start =sdf.parse(startTime);
                        grid_start =  df_epg.format(start);
                    } catch (JSONException e) {e.printStackTrace();} catch
                    (ParseException e) {e.printStackTrace();}
                    // The header is built once per chain, from the first channel that has
                    // listings, before its row is drawn.
                    SetupTimeLine();
                }
            }
            // SetupChannelEPG never reads its first argument. The name is used as the row
            // label and as the button tag.
            SetupChannelEPG("ab",args);
            if(programme != null && programme.length()>0) {
                Log.d("XCIPTV_TAG", "EPG Length not empty");
            }else{
                Log.d("XCIPTV_TAG", "EPG Length  empty");
            }

        }
    }

    // Builds the header row: a "CH" cell at the top of the channel column and 25 hourly labels
    // starting at grid_start, each a quarter screen wide and placed by its left margin. Both
    // layouts are emptied first, and rowNumber goes back to 0 so the rows below start at 1.
    private void SetupTimeLine() {

        int eachHourSize   = 0;
        layout_channel_list_cu.removeAllViews();

        //  Reset Row Number to 0;
        rowNumber = 0;

        try {
            //  Parse grid start into a date
            Date date = df_epg.parse(grid_start);
            // "E HH:mm" shows an abbreviated weekday followed by the time.
            SimpleDateFormat sdf2=new SimpleDateFormat("E HH:mm");
            Calendar cal=Calendar.getInstance();
            cal.setTime(date);
            layout_epg_holder_cu.removeAllViews();

            TextView tv = new TextView(context);
            FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Width is a sixth of the display height minus 5 pixels, close to the channel name
            // cells below, which subtract 5dp instead.
            params.width = (display_height / 6) - 5;
            params.setMargins(0, 0, 0, 0);
            tv.setLayoutParams(params);
            tv.setTextSize(15);
            tv.setPadding(0, displayCalc(5), 0, displayCalc(5));
            tv.setGravity(Gravity.CENTER);
            tv.setText("CH");
            tv.setBackgroundColor(Color.parseColor("#944804"));
            layout_channel_list_cu.addView(tv);

            eachHourSize = 0;

            // i runs 0 to 24 inclusive, giving 25 labels. The first adds no hours, so it shows
            // grid_start itself, and each later one adds one hour.
            for(int i=0; i <=24; i++){

                tv = new TextView(context);
                if(i==0){
                    cal.add(Calendar.HOUR,0);
                }else{
                    cal.add(Calendar.HOUR,1);
                }
                params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.width = (display_width / 4);
                // Label i is offset by i quarter-widths. Example: width 1920 gives 480 pixels per
                // hour, so the last label starts at 24 × 480 = 11520 pixels.
                params.setMargins(eachHourSize, 0, 0, 0);
                tv.setGravity(Gravity.LEFT);
                tv.setLayoutParams(params);
                tv.setText(" | " + sdf2.format(cal.getTime()));
                tv.setBackgroundColor(Color.parseColor("#944804"));
                tv.setTextSize(15);
                tv.setPadding(0, displayCalc(5), 0, displayCalc(5));
                layout_epg_holder_cu.addView(tv);
                // After the loop, the calendar is 24 hours past grid_start, and grid_end is taken
                // from that last label.
                eachHourSize = eachHourSize + (display_width / 4);

                //Grid end (taking that from last TextView)
                grid_end = df_epg.format(cal.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Draws one channel row, with a name cell in the channel column and a button in the grid for
    // each programme that ends after grid_start and starts before grid_end. It then requests the
    // next channel's EPG.
    private void SetupChannelEPG(String channel_id,String channel_name) {
        Date startTime;
        Date endTime;
        long minuteSize;
        int eachMinuteSize;
        int minuteSize_forFirstChild = 0;
        int gravity_cal = Gravity.CENTER;
        int next_epg = 0;
        // Row r is placed at r × H − H + 35dp, which is (r − 1) × H + 35dp, where H =
        // (display_height − 115dp) / 5. Example: height 1080 at 160dpi gives H = 193, so row 1 is
        // at 35 and row 2 at 228.
        rowNumber ++;

        try {
            eachMinuteSize = 0;
            epgObj = null;

            TextView tv;

            int i = 0;
            boolean gotFirst = false;
            for(i = 0; i < programme.length(); i++){
                try {
                    epgObj = programme.getJSONObject(i);
                    //  Convert to date
                    Date startDate = sdf.parse(epgObj.getString("start"));
                    Date endDate   = sdf.parse(epgObj.getString("end"));
                    //  Convert to string
                    String s   = df_epg.format(startDate);
                    // Both times are converted to df_epg strings because DateCompare parses only
                    // that pattern.
                    String e   = df_epg.format(endDate);

                    //  Check if Program End date is in the range of grid_start and grid_end
                    //  if end program is later grid_start then continue else check next program
                    if(DateCompare(e,grid_start).equals("larger")){
                        //  skip programmes that start at or after the grid end
                        if(!DateCompare(s,grid_end).equals("smaller")) {
                            // A programme starting at or after grid_end is skipped, and next_epg
                            // records 2. Programmes ending at or before grid_start fall to the
                            // else branch below.
                            next_epg = 2;
                            continue;
                        }else{
                            next_epg = 1;
                        }
                        title  = epgObj.getString("title");
                        start  = s;
                        end    = e;
                        startTime = df_epg.parse(start);
                        endTime   = df_epg.parse(end);
                        // A channel name cell is added for every programme that is kept, so a row
                        // with several programmes stacks identical cells at the same position.
                        tv = new TextView(context);
                        FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.width = ((display_height / 6) - displayCalc(5));
                        params.height = ((display_height - displayCalc(115)) / 5) - displayCalc(5);
                        params.setMargins(0, (((display_height - displayCalc(115)) / 5) * rowNumber) - ((display_height - displayCalc(115)) / 5) + displayCalc(35), 0, 0);
                        tv.setLayoutParams(params);
                        tv.setTextSize(12);
                        tv.setPadding(displayCalc(5), 0, 0, displayCalc(5));
                        tv.setGravity(gravity_cal);
                        tv.setText(channel_name);
                        tv.setBackgroundColor(Color.parseColor("#0B0C0C"));
                        layout_channel_list_cu.addView(tv);

                        // Each programme is a button. Its tag carries the channel name that the
                        // click handler uses to find the stream.
                        Button btnTag = new Button(context);
                        //  Add OnClick Listener Button, and only call the method if user press select command
                        btnTag.setOnClickListener(new View.OnClickListener() {
                            // getStreamID must run before direct_source and position are read,
                            // because it sets both fields as a side effect of the lookup.
                            public void onClick(View v) {
                                Button btn = (android.widget.Button) v;
                                Log.d("XCIPTV_TAG", btn.getText().toString());
                                Log.d("XCIPTV_TAG", btn.getTag().toString());
                                String stream_id = getStreamID(btn.getTag().toString());
                                Intent myint = new Intent(context, PlayVideoActivity.class);
                                // An empty direct_source gives the server form
                                // "/live/user/password/stream_id.ext", with ext taken from the
                                // streamFormat preference. Otherwise the channel's own
                                // direct_source URL is used.
                                if (direct_source.equals("")) {
                                    String stream_url = new StringBuilder().append(user.getServer()).append("/live/").append(user.getUsername()).append("/").append(user.getPassword()).append("/").toString();
                                    myint.putExtra("streamurl", stream_url + stream_id +"."+sf.getString("streamFormat",null));
                                } else {
                                    myint.putExtra("streamurl", direct_source);
                                }
                                myint.putExtra("name", btn.getTag().toString());
                                myint.putExtra("stream_id", stream_id);
                                // Both extras carry the full channel list of the category.
                                myint.putExtra("c_array", channelList.toString());
                                myint.putExtra("c_array_filtered", channelList.toString());
                                myint.putExtra("position", position);
                                context.startActivity(myint);
                            }
                        });

                        //  Check First drawn program, set color and margin different
                        if (gotFirst == false) {
                            // The first drawn programme may have started before the grid, so its
                            // width runs from grid_start to its end. Example: 480 pixels per hour
                            // and 45 minutes past grid_start give 480 × 45 / 60 = 360 pixels,
                            // minus 5dp.
                            btnTag.setBackgroundColor(Color.parseColor("#995C05"));
                            minuteSize = MinDiff(df_epg.parse(grid_start), endTime);
                            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.width = (int) (((display_width / 4) * minuteSize) / 60) - displayCalc(5);
                            params.height = ((display_height - displayCalc(115)) / 5) - displayCalc(5);
                            params.setMargins(minuteSize_forFirstChild + 10, (((display_height - displayCalc(115)) / 5) * rowNumber) - ((display_height - displayCalc(115)) / 5) + displayCalc(35), 0, 0);
                            btnTag.setLayoutParams(params);
                            // used to start next epg calculation from current
                            minuteSize_forFirstChild = (int) (((display_width / 4) * minuteSize) / 60);
                            // The next button starts after the first one's full width plus the
                            // 10-pixel left offset.
                            eachMinuteSize = ((minuteSize_forFirstChild + 10));
                            gotFirst = true;
                        } else {
                            // Later programmes are sized by their own duration and placed at the
                            // running offset. The offset then grows by the full width without the
                            // 5dp subtraction, which leaves a 5dp gap between buttons.
                            minuteSize = MinDiff(startTime, endTime);
                            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.width = (int) (((display_width / 4) * minuteSize) / 60) - displayCalc(5);
                            params.height = ((display_height - displayCalc(115)) / 5) - displayCalc(5);
                            params.setMargins(eachMinuteSize, (((display_height - displayCalc(115)) / 5) * rowNumber) - ((display_height - displayCalc(115)) / 5) + displayCalc(35), 0, 0);
                            btnTag.setLayoutParams(params);
                            // used to start next epg calculation from current
                            minuteSize_forFirstChild = (int) (((display_width / 4) * minuteSize) / 60);
                            eachMinuteSize = ((eachMinuteSize + minuteSize_forFirstChild));
                            btnTag.setBackgroundColor(Color.parseColor("#032E4F"));
                        }

                        // This drawable replaces the colour set above, since both calls set the
                        // same view background.
                        btnTag.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_epg_list));
                        btnTag.setTextSize(12);
                        btnTag.setPadding(displayCalc(5), 0, 0, 0);
                        btnTag.setGravity(gravity_cal);
                        // The title is passed through Config.decodeBase64 before being shown.
                        btnTag.setText(Config.decodeBase64(title));
                        btnTag.setTag(channel_name);
                        layout_epg_holder_cu.addView(btnTag);
                    }else{
                        // A programme that ended at or before grid_start sets next_epg to 0. Only
                        // the last programme in the loop decides its final value.
                        next_epg = 0;
                    }

                } catch (JSONException e) {e.printStackTrace();}
            }
        } catch (ParseException e) {e.printStackTrace();}

        // Giving the row number back lets the next channel take this row slot.
        if (next_epg == 0){ //  last programme ended before the grid start
            rowNumber = rowNumber - 1;
        }
        // load data of next channel
        try {
            // Each call loads one more index, so the chain stops when channelList_index equals
            // channellist_block.
            if(channelList_index < channellist_block) {
                channelList_index = channelList_index +1;
                channelObjFiltered = ChannelListEPG.getJSONObject(channelList_index);
                loadTask = new GetEpgList().execute(channelObjFiltered.getString("stream_id"),channelObjFiltered.getString("name"));
                return;
            }
        }
        catch (JSONException e ) {
            e.printStackTrace();
        }

        // The buttons come back once the page's last row is drawn, so paging never starts a
        // second chain beside one that is still loading.
        btn_epg_next.setEnabled(true);
        btn_epg_back.setEnabled(true);
    }

    // Returns whole minutes between two dates as hours × 60 + minutes, with seconds dropped.
    // Example: 1 hour 30 minutes 40 seconds gives 90.
    private int MinDiff(Date startDate, Date endDate){
        int minDiff = 0;
        try {
            df_epg = new SimpleDateFormat("yyyyMMddHHmmss");
            //milliseconds
            long different = endDate.getTime() - startDate.getTime();

            //  if start = 06:00 and end = 05:00 next day then this needs to be calculated
            if (different < 0 ){
                Date end = df_epg.parse("24:00");
                Date start = df_epg.parse("00:00");
                different =  (end.getTime() - startDate.getTime()) + (endDate.getTime() - start.getTime());
            }

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            // The difference is reduced modulo one day, so a span of exactly 24 hours gives 0 and
            // a span of 25 hours gives 60.
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;

            minDiff    = (int) (elapsedHours * 60);
            minDiff    = (int) ((minDiff + elapsedMinutes));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minDiff;
    }
    // Both inputs must be df_epg strings. Comparison is to the second, and equal instants return
    // "d1d2".
    private String DateCompare(String DateIn1, String DateIn2){
        //if date1 is = date2, return d1d2
        //if date1 is > date2, return larger
        //if date1 is < date2, return  smaller
        Date date1=null;
        Date date2=null;
        try {
            date1 = df_epg.parse(DateIn1);
            date2 = df_epg.parse(DateIn2);
        } catch (ParseException e) {e.printStackTrace();}
        if(date1.after(date2)){
            // date1 is the larger date
            return "larger";
        }else
        if(date1.before(date2)){
            // date1 is the smaller date
            return "smaller";
        }else{
            return "d1d2";
        }

    }


    private void updateDateTimeTextView() {
        final Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMM yyyy");
                                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss aaa");
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        t.start();
        clockThread = t;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clockThread.interrupt();
    }


    private boolean channelInTheCategory(JSONArray channelList, String new_)
    {
        boolean available_ = false;
        if (channelList.toString().contains("\"name\":\""+new_+"\""))
        {
            available_ = true;
        }
        return available_;
    }

    // Linearly scans channelList for an exact name match. Duplicate names resolve to the last
    // match, and no match returns "". It also sets direct_source and position, the index as text,
    // for the click handler.
    private String getStreamID(String name) {
        JSONObject jsonChannelsObj;
        String stream_id = "";
        for (int i = 0; i < channelList.length(); i++) {
            try {
                jsonChannelsObj = channelList.getJSONObject(i);
                // Every entry is checked, with no early exit, which is why the last duplicate
                // wins.
                if (jsonChannelsObj.getString("name").equals(name)) {
                    stream_id = jsonChannelsObj.getString("stream_id");
                    direct_source = jsonChannelsObj.getString("direct_source");
                    position = String.valueOf(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stream_id;
    }
    // Forces a font scale of 1.0 and sets scaledDensity equal to density, so sp sizes render like
    // dp regardless of the user's font setting.
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        this.getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }
    // Converts dp to pixels as a × densityDpi / 160 in integer arithmetic, so the result
    // truncates. Example: 10dp at 320dpi gives 20, and 5dp at 213dpi gives 1065 / 160 = 6.
    private int displayCalc(int a) {
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        return (a*(dm2.densityDpi))/DisplayMetrics.DENSITY_DEFAULT;

    }

}
