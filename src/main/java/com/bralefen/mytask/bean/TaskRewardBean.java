package com.bralefen.mytask.bean;

import java.util.List;

/**
 * What the server answers to a claimed task reward: the task's new award text and the dialog that
 * shows what was received (its title, the items, and the use-award link and button texts).
 */
public class TaskRewardBean {
    public String award_desc;
    public RewardDialog dialog;

    public static class RewardDialog {
        public String title;
        public Content content;
        public String use_award_uri;
        public String use_award_text;
        public String cancel_txt;
    }

    public static class Content {
        public List<NewMissionBean.AwardItem> item_list;
    }
}
