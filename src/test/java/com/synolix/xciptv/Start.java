/*
 * Fills the real login form only when it is showing, waits for the panel's answer, then prints the
 * texts of whichever layout is visible and the latest toast, and draws the whole window to a PNG.
 */
package com.synolix.xciptv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric and logs in to the panel given as system properties (server,
 * username, password), then prints what the screen shows and saves it as target/start.png.
 * Run only on demand: mvn test -Dtest=Start -Dserver=... -Dusername=... -Dpassword=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // When the form is hidden, the run goes straight to the printout; a missing property
        // leaves its field as an empty string.
        if (main.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE) {
            ((EditText) main.findViewById(R.id.edit_server)).setText(System.getProperty("server", ""));
            ((EditText) main.findViewById(R.id.edit_username)).setText(System.getProperty("username", ""));
            ((EditText) main.findViewById(R.id.edit_password)).setText(System.getProperty("password", ""));
            main.findViewById(R.id.btn_login).performClick();
            // Either a toast or the visible menu ends the wait, so a panel that answers with a
            // message stops it as well as one that lets the user in; waitFor fails after 20
            // seconds.
            WithPanel.waitFor("the answer", () -> main.findViewById(R.id.btn_login).isEnabled()
                    && (ShadowToast.getTextOfLatestToast() != null || main.findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE));
        }
        View screen = main.getWindow().getDecorView();
        System.out.println("The screen shows:");
        // Only the visible layout is walked, the menu when shown and else the login form, so the
        // list matches the screen.
        for (String text : WithPanel.texts(main.findViewById(main.findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE ? R.id.layout_menu : R.id.layout_login))) {
            System.out.println("  " + text);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
        }
        // NATIVE graphics mode makes draw put real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream throws if target does not
        // exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
