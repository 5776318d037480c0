/*
 * Registered with ARouter under the say-hello path, it handles the say-hello module's tip request
 * by opening a new GiftSendManager's not-enough dialog with the given count; init does nothing.
 */
package com.bralefen.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.detail.gift.GiftSendManager;
import com.bralefen.sayhello.router.SayHelloRouter;

import org.jetbrains.annotations.NotNull;

@Route(path = "/sayhello/SayHelloRouter")
public class SayHelloRouterImpl implements SayHelloRouter {
    @Override
    public void init(Context context) {}

    @Override
    public void showTip(@NotNull Context context, int count) {
        (new GiftSendManager()).showNoEnoughDialog(context, count);
    }
}
