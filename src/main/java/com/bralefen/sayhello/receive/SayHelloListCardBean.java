package com.bralefen.sayhello.receive;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The card list answer: the cards waiting, the tips line above them, and a note on greetings that
 * expired unanswered (missed), shown as a toast when present.
 */
public class SayHelloListCardBean extends BaseBean {
    public String tips;
    public String missed;
    public List<SayHelloCardBean> list;
}
