/*
 * Plain holder that groups an author, mini profile data, gift ranking data and a medal list for
 * one profile; it has only public fields and no behaviour.
 */
package com.ixvavan.kuaiya.profile.ta;

import com.bralefen.bean.AchievementMedalListBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.ranklist.bean.RankGiftDataBean;

public class PersonalProfileBean {
    public AuchorBean author;
    public MiniProfileData profile;
    public RankGiftDataBean rankGifts;
    public AchievementMedalListBean medals;
}
