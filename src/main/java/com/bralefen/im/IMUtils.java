package com.bralefen.im;

import com.bralefen.bean.ImLabelBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The message settings sent by cloud control ("im_setting"): after how many messages seen from
 * strangers the chat list shows its tip, and the label templates of conversations.
 */
public final class IMUtils {

    public static final IMUtils INSTANCE = new IMUtils();
    /** Same object, under the name the message screens use. */
    public static final IMUtils Companion = INSTANCE;
    public static final ExposureConfig exposureConfig = new ExposureConfig();

    static final int DEFAULT_TIPS_NUM = 10;

    private volatile int individualTipsNum = DEFAULT_TIPS_NUM;
    private volatile List<ImLabelBean> labelBeans = Collections.emptyList();

    private IMUtils() {
    }

    public void setIndividualTipsNum(int num) {
        individualTipsNum = num > 0 ? num : DEFAULT_TIPS_NUM;
    }

    public void setLabelBeans(List<ImLabelBean> beans) {
        labelBeans = beans == null ? Collections.<ImLabelBean>emptyList() : new ArrayList<>(beans);
    }

    /** Messages seen before the tip shows. */
    public int getExposedMsgLimit() {
        return individualTipsNum;
    }

    /** The tip threshold, as the chat list reads it. */
    public static final class ExposureConfig {
        public int getTipThreshold() {
            return INSTANCE.individualTipsNum;
        }
    }
}
