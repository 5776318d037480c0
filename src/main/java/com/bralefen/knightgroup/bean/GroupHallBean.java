/*
 * Parsed group hall response with raw lists of news, rankings, best teams and befall items, plus a
 * paging offset and a more flag.
 */
package com.bralefen.knightgroup.bean;

import android.annotation.SuppressLint;

import com.lidroid.xutils.BaseBean;

import java.util.List;

@SuppressLint("ParcelCreator")
public class GroupHallBean extends BaseBean {

    public List<KnightNews> eventData;
    public List<GroupHallRankItem> rankData;
    public List<GroupHallTeamItem> bestTeamData;
    public List<GroupHallBefallItem> befallData;
    public int offset;
    public boolean more;
}
