package com.bralefen.livespan.spankind.communication;

import android.view.View;

import com.bralefen.bean.AuchorBean;

/**
 * The greet button of member-join lines: its icon, the tap, and who hears of it.
 */
public interface MemberJoinGreetResInterface {

    int getIcon();

    void sayHello(View widget, AuchorBean anchor);

    void setGreetListener(GreetListener listener);
}
