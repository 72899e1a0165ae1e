/*
 * Checks the TV guide opened from the menu's guide button: channel rows in a side column, and
 * programme buttons in a holder that also holds the time header. rows waits for a given channel
 * name and returns the names drawn, with repeats removed; programme finds a programme button by
 * its exact text. The tests cover the first page of the first category, paging with Next and Back,
 * a category picked while another is loading, the clock thread stopping with the screen, and an
 * unreachable panel.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;

public class EPGActivityTest extends WithPanel {

    /**
     * Logs in, presses the guide button and opens whatever activity that click started.
     */
    EPGActivity openGuide() {
        MainActivity main = logIn();
        main.findViewById(R.id.btn_tv_guide).performClick();
        return open(EPGActivity.class, nextStarted(main));
    }

    /** The channel names of the rows drawn, once the last one shows. */
    static List<String> rows(EPGActivity guide, String last) {
        View channels = guide.findViewById(R.id.layout_channel_list_cu);
        waitFor("the row of " + last, () -> texts(channels).contains(last));
        // The LinkedHashSet drops repeated texts and keeps the order they were drawn in, so CH
        // comes first.
        return new ArrayList<>(new LinkedHashSet<>(texts(channels)));
    }

    /**
     * Searches only the direct Button children of the holder, by exact text; on failure, the error
     * message lists every text in the holder.
     */
    static Button programme(EPGActivity guide, String title) {
        ViewGroup holder = guide.findViewById(R.id.layout_epg_holder_cu);
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof Button && ((Button) holder.getChildAt(i)).getText().toString().equals(title)) {
                return (Button) holder.getChildAt(i);
            }
        }
        throw new AssertionError("No programme " + title + " in " + texts(holder));
    }

    @Test
    public void theGuideDrawsTheFirstCategorysChannelsWithTheirProgrammes() {
        EPGActivity guide = openGuide();
        // "Local News" has no epg_channel_id, so it gets no row.
        assertEquals(List.of("CH", "News One", "News Two", "City News", "Business", "Weather"), rows(guide, "Weather"));
        List<String> header = new ArrayList<>();
        for (String text : texts(guide.findViewById(R.id.layout_epg_holder_cu))) {
            if (text.startsWith(" | ")) {
                header.add(text);
            }
        }
        assertEquals(25, header.size());
        // Titles come Base64-encoded and show decoded; the first drawn is the one on now.
        ViewGroup holder = guide.findViewById(R.id.layout_epg_holder_cu);
        // The 25 header cells come first in the holder, so the child at that index is the first
        // programme button, the one on now for News One.
        Button now = (Button) holder.getChildAt(header.size());
        assertTrue(now.getText().toString().startsWith("News One "));
        // programme throws if the button is missing, so this checks that Weather's programme is
        // drawn on the same page.
        programme(guide, "Weather Evening");

        now.performClick();
        Intent play = nextStarted(guide);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server + "/live/demo/secret/11.m3u8", play.getStringExtra("streamurl"));
        // position is the channel's index in News: News One is 0, and Business, fourth in the
        // list, is 3.
        assertEquals("0", play.getStringExtra("position"));
        programme(guide, "Business Evening").performClick();
        assertEquals("3", nextStarted(guide).getStringExtra("position"));
    }

    @Test
    public void nextAndBackPageThroughTheChannelsAndAnotherCategoryRedraws() {
        EPGActivity guide = openGuide();
        Button back = guide.findViewById(R.id.btn_epg_back);
        Button next = guide.findViewById(R.id.btn_epg_next);
        // Paging waits until the page is drawn.
        assertFalse(next.isEnabled());
        rows(guide, "Weather");
        // Next is enabled only after the first page has been drawn.
        assertTrue(next.isEnabled());

        next.performClick();
        // Page two holds News channels six to eight; Local News is among them but gets no row.
        assertEquals(List.of("CH", "Parliament", "Documentary"), rows(guide, "Documentary"));
        back.performClick();
        assertEquals(List.of("CH", "News One", "News Two", "City News", "Business", "Weather"), rows(guide, "Weather"));

        ListView categories = guide.findViewById(R.id.listview_cat_cu);
        categories.performItemClick(categories.getChildAt(1), 1, 0);
        // A new category disables Next again until its page is drawn, and the old page's
        // programmes are gone.
        assertFalse(next.isEnabled());
        assertEquals(List.of("CH", "Sports One", "Sports Two"), rows(guide, "Sports Two"));
        assertFalse(texts(guide.findViewById(R.id.layout_epg_holder_cu)).contains("Weather Evening"));
        // Its two channels make one page, which Next keeps.
        next.performClick();
        // Sports fits on one page, so Next redraws that same page and leaves both buttons enabled.
        assertTrue(next.isEnabled() && back.isEnabled());
        assertEquals(List.of("CH", "Sports One", "Sports Two"), rows(guide, "Sports Two"));
    }

    @Test
    public void aCategoryPickedWhileAnotherLoadsPagesToItsThirdPageAndBack() throws Exception {
        EPGActivity guide = openGuide();
        ListView categories = guide.findViewById(R.id.listview_cat_cu);
        // Once the three categories are listed, the third is picked while the first may still be
        // loading.
        waitFor("the categories", () -> categories.getChildCount() == 3);
        categories.performItemClick(categories.getChildAt(2), 2, 0);
        // Channel 2 has no programmes, so it gets no row, and no row of News shows.
        List<String> first = List.of("CH", "Channel 1", "Channel 3", "Channel 4", "Channel 5");
        // The first page takes Channel 1 to Channel 5 and drops Channel 2, which leaves four rows;
        // the next pages take 6 to 10 and 11 to 15.
        assertEquals(first, rows(guide, "Channel 5"));

        guide.findViewById(R.id.btn_epg_next).performClick();
        assertEquals(List.of("CH", "Channel 6", "Channel 7", "Channel 8", "Channel 9", "Channel 10"), rows(guide, "Channel 10"));
        guide.findViewById(R.id.btn_epg_next).performClick();
        assertEquals(List.of("CH", "Channel 11", "Channel 12", "Channel 13", "Channel 14", "Channel 15"), rows(guide, "Channel 15"));
        guide.findViewById(R.id.btn_epg_back).performClick();
        assertEquals(first, rows(guide, "Channel 5"));

        // Its clock stops with it.
        controllers.get(controllers.size() - 1).pause().stop().destroy();
        // join waits at most three seconds for clockThread to end after destroy.
        guide.clockThread.join(3000);
        assertFalse(guide.clockThread.isAlive());
    }

    @Test
    public void anUnreachablePanelLeavesTheGuideEmpty() throws Exception {
        MainActivity main = logIn();
        // The stub panel is stopped, and the test waits for it, before the guide makes any
        // request.
        panel.destroy();
        panel.waitFor();
        main.findViewById(R.id.btn_tv_guide).performClick();
        EPGActivity guide = open(EPGActivity.class, nextStarted(main));
        settle();
        // With no answer there is no category adapter, and Next stays disabled.
        assertNull(((ListView) guide.findViewById(R.id.listview_cat_cu)).getAdapter());
        assertFalse(guide.findViewById(R.id.btn_epg_next).isEnabled());
    }
}
