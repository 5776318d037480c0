/*
 * One club's ranking entry with ids, accumulated score and the score for the next level, member
 * counts, level with its icon and colour, and a club name that has a fallback.
 */
package com.bralefen.knightgroup.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lidroid.xutils.BaseBean;

@SuppressLint("ParcelCreator")
public class GroupRank extends BaseBean {

    public int uid;
    public int clubId;
    private String clubName;
    public String border;
    public long targetLevelScore; // 下一个等级的分数
    public String icon;
    public long clubScore; // 累计的分数；
    public String declaration; // 宣言
    public int clubMembers; // 骑团当前人数；
    public int clubMembersTotal; // 骑团总人数；
    public int clubLevel; // 骑团等级
    public String levelIcon; // 等级图标
    public String levelIconColor; // 等级图标颜色

    public String getClubName() {
        // Returns a fixed default name when clubName is null or empty, so callers never get a null
        // or empty name.
        if (TextUtils.isEmpty(clubName)) {
            return "骑士团";
        }
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }
}
