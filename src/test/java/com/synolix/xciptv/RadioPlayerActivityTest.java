package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;

public class RadioPlayerActivityTest extends WithPanel {

    @Test
    public void aStationPlaysItsStreamUnderItsName() {
        MainActivity main = logIn();
        ChannelListActivity list = openList(main, R.id.btn_radio, "News Radio FM");
        Intent station = clickItem(list, 0);
        RadioPlayerActivity radio = open(RadioPlayerActivity.class, station);

        assertEquals("NEWS RADIO FM", ((TextView) radio.findViewById(R.id.txt_radio_name)).getText().toString());
        assertEquals(server + "/live/demo/secret/19.m3u8", playing(radio));

        radio.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(true, radio.isFinishing());
        // After back, the player view shows an empty text in place of the stream Uri.
        assertEquals("", playing(radio));
    }
}
