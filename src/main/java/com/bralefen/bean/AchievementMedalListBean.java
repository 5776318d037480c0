package com.bralefen.bean;

import java.util.List;

/**
 * The achievement medals a user has earned, as the profile pages list them.
 */
public class AchievementMedalListBean {

    public List<AchievementMedal> list;

    public static class AchievementMedal {
        public String id;
        public String name;
        public String icon;
    }
}
