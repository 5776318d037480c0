/*
 * Holds an application context in a static field for code such as ImageUtils; onCreate does not
 * set it, so it stays null until setContext runs, which also registers the push intent service.
 */
package com.qihoo.qchatkit;

import android.app.Application;
import android.content.Context;

import com.qihoo.qchatkit.push_360.QPushAgent;

public class PepperGroupChatApplication extends Application {

    private static Context context;

    public PepperGroupChatApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        PepperGroupChatApplication.context = context;
        QPushAgent.registerPushIntentService(context);
    }
}
