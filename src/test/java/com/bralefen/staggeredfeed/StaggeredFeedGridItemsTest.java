/*
 * Checks the mappers in StaggeredFeedGridItemsKt. toGridItem turns a BaseFeedItem into the model
 * of a grid cell, and ShowConfig and the column count decide which corners show and which size is
 * set. toBannerItems turns CardInfo cards into image or song-rank banners, skipping cards without
 * a picture.
 */
package com.bralefen.staggeredfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bralefen.feeds.banner.BannerItem;
import com.bralefen.feeds.banner.BannerItemImage;
import com.bralefen.feeds.banner.BannerItemSongRank;
import com.bralefen.feeds.grid.FeedGridViewHolder;
import com.bralefen.main.home.bean.CardExtention;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.home.bean.CardSongRank;
import com.bralefen.staggeredfeed.sub.feed.ShowConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the cells and the banner row of a staggered feed show. */
@RunWith(RobolectricTestRunner.class)
public class StaggeredFeedGridItemsTest {

    private static BaseFeedItem live() {
        // By the asserts below, 300 and 600 become the cell's width and height, 12000 the
        // right-corner text, "Hangzhou" the lower above-text and "New" the upper one.
        return new BaseFeedItem("r1", "u1", "Ann", "Evening songs", "http://img/1.jpg", 300, 600,
                12000, "Hangzhou", "New", "sn1", "ch1", "us1", "dot1");
    }

    @Test
    public void cellShowsAuthorCornerAndLocationAtTheCoversRatio() {
        FeedGridViewHolder.FeedGridViewModel model =
                StaggeredFeedGridItemsKt.toGridItem(live(), true, ShowConfig.DEFAULE_SHOWCONFIG, 2);
        assertEquals("http://img/1.jpg", model.getCover());
        assertEquals("Ann", model.getLeftCornerText().toString());
        assertEquals("New", model.getLeftCornerTextAbove());
        assertEquals("Hangzhou", model.getLeftCornerTextAbove1());
        assertEquals(View.VISIBLE, model.getLeftCornerTextAbove1Visibility());
        // The test only needs a "1" in the formatted 12000, so any format that keeps that digit
        // passes.
        assertTrue(model.getRightCornerText().toString().contains("1"));
        // With the default config and 2 columns, width and height are taken unchanged from the
        // item's 300 and 600.
        assertEquals(300, model.getWidth());
        assertEquals(600, model.getHeight());
    }

    @Test
    public void configHidesCornersAndOneColumnIsSquare() {
        FeedGridViewHolder.FeedGridViewModel model =
                StaggeredFeedGridItemsKt.toGridItem(live(), false, new ShowConfig(false, false), 1);
        // With ShowConfig(false, false) and one column, the location text is null and GONE, the
        // right corner is empty, and width and height are both 0.
        assertNull(model.getLeftCornerTextAbove1());
        assertEquals(View.GONE, model.getLeftCornerTextAbove1Visibility());
        assertEquals("", model.getRightCornerText().toString());
        assertEquals(0, model.getWidth());
        assertEquals(0, model.getHeight());
    }

    @Test
    public void cardsBecomeImageAndSongRankBannersAndCardsWithoutPictureAreLeftOut() {
        CardInfo image = new CardInfo();
        image.image = "http://img/banner.jpg";
        image.target = "https://h5/act";
        CardInfo songs = new CardInfo();
        songs.image = "http://img/rank.jpg";
        songs.type = CardInfo.CARD_TYPE_SONG_RANK;
        songs.extention = new CardExtention();
        songs.extention.rankList = new ArrayList<>(Arrays.asList(
                new CardSongRank("r", "u", "Moon river", "Bob", "http://img/bob.jpg")));
        // A card with no image is skipped, so three cards give two banner items.
        CardInfo empty = new CardInfo();

        // The page string is set on each produced item, as the getPage assert shows for the first.
        List<BannerItem> items = StaggeredFeedGridItemsKt.toBannerItems(Arrays.asList(image, songs, empty), "channel_banner_hot");

        assertEquals(2, items.size());
        assertTrue(items.get(0) instanceof BannerItemImage);
        assertEquals("https://h5/act", items.get(0).getTarget());
        assertEquals("channel_banner_hot", items.get(0).getPage());
        // Items keep the input order, so the second item is the song-rank card with its one rank
        // entry.
        BannerItemSongRank rank = (BannerItemSongRank) items.get(1);
        assertEquals("Bob", rank.getRankList().get(0).getNickname());
        assertEquals("Moon river", rank.getRankList().get(0).getSongName());
    }
}
