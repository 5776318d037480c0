/*
 * Drives LinkPrepare through its states. Starting a preparation moves it from idle to preparing
 * and keeps the link, and reaching connected calls the prepare listener. Only setPrepareStatus
 * with its cancel flag set returns it to idle and drops the link. While preparing is switched off,
 * a start leaves it idle with no link.
 */
package com.bralefen.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bralefen.bean.link.SlaveLink;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LinkPrepareTest {

    @Test
    public void preparedLinkConnectsOnceAndOnlyAForcedCancelEndsIt() {
        LinkPrepare prepare = new LinkPrepare();
        AtomicInteger prepared = new AtomicInteger();
        prepare.setPrepareLinkListener(prepared::incrementAndGet);
        SlaveLink link = new SlaveLink();

        prepare.startPrepareLink(link, "sn1");
        assertEquals(LinkPrepare.STATE_PREPARING, prepare.getState());
        assertSame(link, prepare.getPrepareLink());

        // Setting connected twice still counts one listener call, so the listener fires on
        // entering the state, not on every set.
        prepare.setState(LinkPrepare.STATE_CONNECTED);
        prepare.setState(LinkPrepare.STATE_CONNECTED);
        assertEquals(1, prepared.get());

        // Re-enabling without cancelling keeps a connected link; cancelling ends it.
        prepare.setPrepareStatus(true, false);
        assertEquals(LinkPrepare.STATE_CONNECTED, prepare.getState());
        prepare.setPrepareStatus(true, true);
        assertEquals(LinkPrepare.STATE_IDLE, prepare.getState());
        assertNull(prepare.getPrepareLink());
    }

    @Test
    public void noPreparingWhileSwitchedOff() {
        LinkPrepare prepare = new LinkPrepare();
        prepare.setPrepareEnabled(false);
        prepare.startPrepareLink(new SlaveLink(), "sn");
        assertEquals(LinkPrepare.STATE_IDLE, prepare.getState());
        assertNull(prepare.getPrepareLink());
    }
}
