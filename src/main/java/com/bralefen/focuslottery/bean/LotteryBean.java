/*
 * Plain data holder for one lottery, filled through its public fields. Unlike the sibling beans,
 * it adds no parcel code of its own.
 */
package com.bralefen.focuslottery.bean;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class LotteryBean extends BaseBean {
    /**
     * Codes that the status field is compared against; 3 has no named constant here.
     */
    public static final int STATUS_PASS = 1;
    public static final int STATUS_END = 2;
    public static final int STATUS_AUDIT = 4;
    public static final int STATUS_REJECT = 5;

    public int status;
    public long nper; //期数
    public String instruction; //规则说明
    public long fans_price; //粉丝价格
    public String liveid;
    public ArrayList<String> conditions; //参与条件
    public long num; //名额
    public long fans_beans; //粉丝贡献值
    public long total_beans;
    public String id;
    public String name;
    public AuchorBean top_user;  //最高贡献者
    public LotteryGiftBean gift; //礼物信息
    public long countdown; // 距离结束时间
    public long lottery_time;
}
