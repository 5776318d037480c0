/*
 * Exercises the singleton QRCodeUtil share card: a ViewStub inside a FrameLayout gives it
 * somewhere to inflate its layout, setQRCodeInfo and setFrom supply the content, and getQrBitmap
 * renders the card. The test then reads the inflated link and slogan TextViews back from the
 * FrameLayout to check the query parameters built from the info and the channel. tearDown calls
 * release so the singleton keeps no stub or info into the next test.
 */
package com.bralefen.detail.refactor.livefeature.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilTest {

    @After
    public void tearDown() {
        QRCodeUtil.getInstance().release();
    }

    @Test
    public void shareCardNamesTheLiveTheSharerAndTheChannel() {
        // The stub needs a parent to inflate into; findViewById on screen then finds the views
        // that replace it.
        FrameLayout screen = new FrameLayout(RuntimeEnvironment.getApplication());
        ViewStub stub = new ViewStub(RuntimeEnvironment.getApplication());
        screen.addView(stub);
        QRCodeUtil util = QRCodeUtil.getInstance();
        util.setViewStub(stub);

        // nothing to share yet
        assertNull(util.getQrBitmap());

        // The assertions below show the first, second and fourth arguments becoming the liveid,
        // authorid and share_uid parameters and the last becoming the slogan text.
        util.setQRCodeInfo(new QRCodeUtil.QRCodeInfo("live7", "host1", "Host", "me9", "", "come and chat"));
        util.setFrom("wx");
        Bitmap card = util.getQrBitmap();
        assertNotNull(card);
        assertTrue(card.getWidth() > 0 && card.getHeight() > 0);

        // The same TextView is read again after the arena redraw, so the card updates its views in
        // place.
        TextView link = screen.findViewById(R.id.qr_link_watch);
        Uri uri = Uri.parse(link.getText().toString());
        assertEquals("live7", uri.getQueryParameter("liveid"));
        assertEquals("host1", uri.getQueryParameter("authorid"));
        assertEquals("me9", uri.getQueryParameter("share_uid"));
        assertEquals("wx", uri.getQueryParameter("from"));
        // No setType call was made, and the link carries type 1.
        assertEquals("1", uri.getQueryParameter("type"));
        assertEquals("come and chat", ((TextView) screen.findViewById(R.id.qr_slogan_watch)).getText().toString());

        // another channel draws the card again; an arena share without a live has no liveid
        util.setFrom("qq");
        // A new channel produces a new Bitmap object rather than the one returned before.
        assertNotSame(card, util.getQrBitmap());
        QRCodeUtil.QRCodeInfo arena = new QRCodeUtil.QRCodeInfo("", "me9", "Me", "me9", "", "fight");
        arena.setType(2);
        util.setQRCodeInfo(arena);
        util.getQrBitmap();
        uri = Uri.parse(link.getText().toString());
        // An empty live id leaves liveid out of the query altogether instead of sending it empty.
        assertNull(uri.getQueryParameter("liveid"));
        assertEquals("2", uri.getQueryParameter("type"));

        // After clear the info is gone and getQrBitmap returns null again.
        util.clear();
        assertNull(util.getQrBitmap());
    }
}
