package com.synolix.xciptv;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the panel stand-in (stubs/panel.py) on a free port for each test, and logs in to it
 * through MainActivity, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-mdpi")
public abstract class WithPanel {
    static final String USERNAME = "demo";
    static final String PASSWORD = "secret";

    Process panel;
    String server;
    final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startPanel() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        com.synolix.xciptv.Config.WHICH_CAT = "TV";
        com.synolix.xciptv.Config.CAT_NAME = "";
        runPanel();
    }

    /** Starts the panel stand-in, in place of the one running, on its own data or on this file. */
    void runPanel(String... data) throws IOException {
        if (panel != null) {
            panel.destroy();
        }
        List<String> command = new ArrayList<>(List.of("python3", System.getProperty("panel.script", "stubs/panel.py"), "0"));
        command.addAll(List.of(data));
        panel = new ProcessBuilder(command).start();
        String line = new BufferedReader(new InputStreamReader(panel.getInputStream())).readLine();
        server = line.substring(line.indexOf("http://"));
        com.synolix.xciptv.Config.ANNOUNCEMENT_API = server + "/api/ApiIPTV.php";
    }

    @After
    public void stopPanel() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.close();
            }
        }
        panel.destroy();
    }

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens a screen; one of the same kind that is open closes first, as it would go behind. */
    <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        for (ActivityController<?> earlier : controllers) {
            if (earlier.get().getClass() == activityClass && !earlier.get().isDestroyed()) {
                earlier.pause().stop().destroy();
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in through the form and gives the menu. */
    MainActivity logIn() {
        MainActivity main = open(MainActivity.class, null);
        ((EditText) main.findViewById(R.id.edit_server)).setText(server);
        ((EditText) main.findViewById(R.id.edit_username)).setText(USERNAME);
        ((EditText) main.findViewById(R.id.edit_password)).setText(PASSWORD);
        main.findViewById(R.id.btn_login).performClick();
        waitFor("the menu", () -> main.findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Opens a list from its menu entry and waits for its grid to show these items. */
    ChannelListActivity openList(MainActivity main, int menuButton, String... names) {
        main.findViewById(menuButton).performClick();
        ChannelListActivity list = open(ChannelListActivity.class, nextStarted(main));
        waitForGrid(list, names);
        return list;
    }

    static void waitForGrid(ChannelListActivity list, String... names) {
        List<String> expected = new ArrayList<>();
        for (String name : names) {
            expected.add(name.toUpperCase());
        }
        GridView grid = list.findViewById(R.id.grid_channels);
        waitFor("the grid to show " + expected, () -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                shown.add(texts(grid.getChildAt(i)).get(0).toUpperCase());
            }
            return shown.equals(expected);
        });
    }

    static Intent clickItem(ChannelListActivity list, int position) {
        GridView grid = list.findViewById(R.id.grid_channels);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a second of real time, for requests whose answers show nothing. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The Uri that the screen's player plays, as the stand-in PlayerView shows it. */
    static String playing(Activity activity) {
        return texts(activity.findViewById(R.id.player_view)).get(0);
    }

    /** The texts of the TextViews (buttons too) below a view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void assertContains(List<String> texts, String... expected) {
        for (String text : expected) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
    }
}
