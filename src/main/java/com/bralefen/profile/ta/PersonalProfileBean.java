/*
 * Plain holder grouping an author, mini profile data, a medal list and rank gift data, with no
 * behaviour of its own.
 */
package com.bralefen.profile.ta;

import com.bralefen.bean.AchievementMedalListBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.ranklist.bean.RankGiftDataBean;

public class PersonalProfileBean {
    public AuchorBean auchorBean;
    public MiniProfileData miniProfileData;
    public AchievementMedalListBean achievementMedalListBean;
    public RankGiftDataBean rankGiftDataBean;
}
