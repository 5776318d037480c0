/*
 * Fetches the hall once and reshapes the single response into three section objects in a fixed
 * order: news, rank, befall. The hall adapter then maps these sections to view types by their
 * class. loadPage reports the sections as a refresh that never has more, and a failure reports
 * null. loadMore never calls its callback.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.bean.GroupHallBase;
import com.bralefen.knightgroup.bean.GroupHallBean;
import com.bralefen.knightgroup.bean.GroupHallBefall;
import com.bralefen.knightgroup.bean.GroupHallNews;
import com.bralefen.knightgroup.bean.GroupHallRank;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the knight group hall in one page and turns it into the hall's sections: hot news, the top
 * three, befalls (in that order). The hall has no further pages.
 */
public class KnightGroupHallDataLoader implements RecyclerListViewWrapper.RefreshListener<List<GroupHallBase>, List<GroupHallBase>> {

    static final String HALL = "https://" + HttpConstant.HOST + "/Knight/Club/getHall?f=wuye_android";

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<List<GroupHallBase>, List<GroupHallBase>> callback, boolean cached) {
        HttpClient.addRequest(new ModelRequest<>(1, HALL, new ModelRequestListener<GroupHallBean>() {
            @Override
            public void onAsyncResponse(GroupHallBean bean) {
            }

            @Override
            public void onResponse(GroupHallBean bean) {
                if (callback != null) {
                    // toSections runs only for a non-null bean, so any reply gives exactly three
                    // sections, even when its lists are null.
                    callback.onRefreshed(bean == null ? null : toSections(bean), bean != null, false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, GroupHallBean bean) {
                if (callback != null) {
                    // The error number and error body are ignored.
                    callback.onRefreshed(null, false, false);
                }
            }
        }));
    }

    /**
     * Never calls the callback, so a load-more request gets no answer.
     */
    @Override
    public void loadMore(RecyclerListViewWrapper.RefreshCallback<List<GroupHallBase>, List<GroupHallBase>> callback) {
    }

    /**
     * Each section is created even when its source list is null. The lists are assigned by
     * reference, so each section shares its list with the bean.
     */
    static List<GroupHallBase> toSections(GroupHallBean bean) {
        List<GroupHallBase> sections = new ArrayList<>();
        GroupHallNews news = new GroupHallNews();
        news.knightNewsList = bean.eventData;
        sections.add(news);
        GroupHallRank rank = new GroupHallRank();
        rank.authorItems = bean.rankData;
        sections.add(rank);
        GroupHallBefall befall = new GroupHallBefall();
        befall.befallItems = bean.befallData;
        sections.add(befall);
        return sections;
    }
}
