/*
 * The launcher. Without a saved login it shows the login form: the panel's address, a username
 * and a password, checked against the panel's player_api.php. A login that the panel accepts is
 * saved with the preferences that the players read (timezone, streamFormat), and the menu shows:
 * the lists, the TV guide, the two player settings and log out.
 */
package com.synolix.xciptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate wires the form, the menu buttons, the guide and log out, then calls ShowLoginOrMenu to
 * pick the layout. Login and log out both finish by calling ShowLoginOrMenu again, so the layout
 * follows whatever UserDB reports afterwards.
 */
public class MainActivity extends Activity {

    Context context = this;
    SharedPreferences sf;
    /**
     * One editor serves every write in this screen; values reach the file only when commit is
     * called.
     */
    SharedPreferences.Editor ed;
    DatabaseHandler db;
    FrameLayout layout_login, layout_menu;
    EditText edit_server, edit_username, edit_password;
    Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sf = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        ed = sf.edit();
        db = new DatabaseHandler(this);

        layout_login = findViewById(R.id.layout_login);
        layout_menu = findViewById(R.id.layout_menu);
        edit_server = findViewById(R.id.edit_server);
        edit_username = findViewById(R.id.edit_username);
        edit_password = findViewById(R.id.edit_password);
        btn_login = findViewById(R.id.btn_login);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed first, so a field holding only spaces counts as empty. It then
                // gets the toast, and no request is sent.
                String server = edit_server.getText().toString().trim();
                String username = edit_username.getText().toString().trim();
                String password = edit_password.getText().toString().trim();
                if (server.equals("") || username.equals("") || password.equals("")) {
                    Toast.makeText(context, "Please enter the server URL, username and password", Toast.LENGTH_LONG).show();
                } else {
                    // Disabled so that another tap cannot start a second Login while one runs;
                    // onPostExecute enables it again whatever the result.
                    btn_login.setEnabled(false);
                    new Login().execute(server, username, password);
                }
            }
        });

        // Each button stores its kind in Config.WHICH_CAT before the start, and
        // ChannelListActivity reads it in onCreate.
        SetupMenuButton(R.id.btn_live_tv, "TV");
        SetupMenuButton(R.id.btn_favourites, "FAV");
        SetupMenuButton(R.id.btn_catchup, "CATCHUP");
        SetupMenuButton(R.id.btn_radio, "RADIO");
        SetupMenuButton(R.id.btn_movies, "MOVIE");
        SetupMenuButton(R.id.btn_series, "SERIES");

        findViewById(R.id.btn_tv_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guide plays live channels, as when the player opens it.
                Config.WHICH_CAT = "TV";
                startActivity(new Intent(context, EPGActivity.class));
            }
        });

        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After DeleteAll, ShowLoginOrMenu makes a fresh UserDB check, which decides
                // whether the form returns.
                db.DeleteAll();
                ShowLoginOrMenu();
            }
        });

        ShowLoginOrMenu();
    }

    // A saved login shows the menu, its settings showing the saved values (the login saves
    // streamFormat); otherwise UserDB leaves the placeholder row that the next UpdateUserDetails
    // fills, and the form shows.
    private void ShowLoginOrMenu() {
        // Any answer other than "yes" shows the login form.
        boolean loggedIn = db.UserDB().equals("yes");
        if (loggedIn) {
            // The spinners are bound only when logged in. The defaults apply when a key has never
            // been saved.
            SetupSetting(R.id.spinner_stream_format, R.array.stream_formats, "streamFormat", "ts");
            SetupSetting(R.id.spinner_video_resize, R.array.video_resize_modes, "video_resize", "RESIZE_MODE_FILL");
        }
        layout_menu.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        layout_login.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }

    private void SetupMenuButton(int buttonId, final String whichCat) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.WHICH_CAT = whichCat;
                startActivity(new Intent(context, ChannelListActivity.class));
            }
        });
    }

    // A spinner that shows the saved value of a player setting and saves the one picked.
    private void SetupSetting(int spinnerId, int valuesId, final String key, String defaultValue) {
        Spinner spinner = findViewById(spinnerId);
        final String[] values = getResources().getStringArray(valuesId);
        // A saved value found at index 2 selects row 2. A value that is not in the array gives
        // indexOf -1, which Math.max turns into 0, the first row.
        spinner.setSelection(Math.max(0, Arrays.asList(values).indexOf(sf.getString(key, defaultValue))));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // commit writes synchronously, so the value is on disk before the players can read
                // it.
                ed.putString(key, values[position]);
                ed.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private class Login extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {
            // This call has no action, so the panel answers with the account and server details
            // that are read below.
            String url = args[0] + "/player_api.php?username=" + args[1] + "&password=" + args[2];
            // The password is masked in the log line.
            Log.d("XCIPTV_TAG", url.replace("&password=" + args[2], "&password=****"));
            String jsonStr = new WebServiceAdapter().getJSONFromUrl(url);
            try {
                // A reply that is not JSON, or lacks user_info or auth, throws here and counts as
                // a failed login. An auth value other than 1 is also a failure.
                JSONObject result = new JSONObject(jsonStr);
                JSONObject user_info = result.getJSONObject("user_info");
                if (user_info.getInt("auth") != 1) {
                    return false;
                }
                JSONArray formats = user_info.optJSONArray("allowed_output_formats");
                // A missing server_info or timezone throws before commit, so a failed reply
                // neither commits the preferences nor calls UpdateUserDetails.
                ed.putString("timezone", result.getJSONObject("server_info").getString("timezone"));
                // The first allowed format is saved, or "ts" when the list is missing or empty;
                // for example ["m3u8","ts"] saves "m3u8".
                ed.putString("streamFormat", formats != null && formats.length() > 0 ? formats.getString(0) : "ts");
                ed.commit();
                // Takes username, password and then server, an order different from args.
                db.UpdateUserDetails(args[1], args[2], args[0]);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loggedIn) {
            super.onPostExecute(loggedIn);
            btn_login.setEnabled(true);
            if (!loggedIn) {
                Toast.makeText(context, "Login failed: check the server URL, username and password", Toast.LENGTH_LONG).show();
            }
            // After a successful login the saved row makes UserDB report "yes", so this call shows
            // the menu.
            ShowLoginOrMenu();
        }
    }
}
