package com.bralefen.livespan.spankind.communication;

import com.bralefen.bean.AuchorBean;

/**
 * Told when the viewer taps "say hello" on a member-join line.
 */
public interface GreetListener {

    void onGreet(AuchorBean anchor);
}
