/*
 * Checks how MessageChatEntry and AudioInfo derive voice playback, card and header state from the
 * url1 and url2 strings, where url2 holds JSON. The tests call the entry's init and parse methods
 * directly on plain objects. setUp only initialises the app environment.
 */
package com.bralefen.imchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralefen.env.AppEnvLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageChatEntryTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
    }

    @Test
    public void sentVoicePlaysFromTheRecordingAndReceivedVoiceFromItsDownload() {
        MessageChatEntry entry = new MessageChatEntry();
        entry.url1 = "";
        // An outgoing voice has no server URL. Its url2 carries the local recording path and the
        // duration.
        entry.url2 = "{\"path\":\"/sdcard/rec/a1.m4a\",\"duration\":7}";
        entry.initOutgoingVoice();
        assertEquals("/sdcard/rec/a1.m4a", entry.audioInfo.getLocalPath());
        assertEquals(7, entry.audioInfo.duration);
        // With no server URL the audio counts as local, and it is playable from the recording
        // path.
        assertFalse(entry.audioInfo.isRemote());
        assertTrue(entry.audioInfo.isPlayable());

        MessageChatEntry received = new MessageChatEntry();
        received.url1 = "https://cdn.example/v/1.m4a";
        received.url2 = "{\"duration\":3}";
        // A received voice has its server URL in url1. Its local path is the cache path, which
        // ends with the audio's file name.
        received.initIncomingVoice();
        assertTrue(received.audioInfo.isRemote());
        assertEquals(received.audioInfo.getCachePath(), received.audioInfo.getLocalPath());
        assertTrue(received.audioInfo.getCachePath().endsWith(received.audioInfo.getFileName()));
    }

    @Test
    public void sameAudioIsMatchedByServerUrlElseByRecording() {
        AudioInfo a = AudioInfo.parse("https://cdn.example/v/1.m4a", "");
        AudioInfo b = AudioInfo.parse("https://cdn.example/v/1.m4a", "{\"path\":\"/x.m4a\"}");
        AudioInfo c = AudioInfo.parse("", "{\"path\":\"/x.m4a\"}");
        AudioInfo d = AudioInfo.parse("", "{\"path\":\"/y.m4a\"}");
        // a and b share the server URL, so they match although only b has a recording. b and c do
        // not match because c lacks the URL. c and d, both without a URL, differ by path.
        assertTrue(a.isSameAudio(b));
        assertFalse(b.isSameAudio(c));
        assertFalse(c.isSameAudio(d));
        assertTrue(c.isSameAudio(AudioInfo.parse("", "{\"path\":\"/x.m4a\"}")));
        // A null argument gives false.
        assertFalse(a.isSameAudio(null));
    }

    @Test
    public void miniVideoCardAndVipTitleComeFromTheirJson() {
        MessageChatEntry entry = new MessageChatEntry();
        entry.url2 = "{\"title\":\"T\",\"subtitle\":\"S\",\"footer\":\"F\",\"avatar\":\"default\",\"url\":\"u://v\"}";
        entry.parseMiniVideo();
        assertEquals("T", entry.cardInfo.title);
        assertEquals("u://v", entry.cardInfo.url);
        entry.url2 = "not json";
        // Unparseable url2 leaves cardInfo null rather than keeping the previous card.
        entry.parseMiniVideo();
        assertNull(entry.cardInfo);

        entry.parseVipTip("{\"title\":\"VIP\"}");
        assertTrue(entry.showHeader);
        assertEquals("VIP", entry.headerText);
        // An empty tip turns the header off again.
        entry.parseVipTip("");
        assertFalse(entry.showHeader);
    }
}
