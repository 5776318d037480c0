package com.welsatix.ogre.base;

/** Messages from the 3D engine to the app, and the engine's questions to it. */
public interface MTOgreBaseListener {
    int onNotify(int notificationType, int oper, String errString);

    String onRequireMessage(String type, int oper);
}
