package com.bralefen.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The achievement medals a user has earned, as the profile pages list them.
 */
public class AchievementMedalListBean extends BaseBean {

    public List<AchievementMedal> list;

    public static class AchievementMedal {
        public String id;
        public String name;
        public String icon;
    }
}
