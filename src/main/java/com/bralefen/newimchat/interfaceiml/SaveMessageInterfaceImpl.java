package com.bralefen.newimchat.interfaceiml;

import com.qihoo.qchatkit.invokinterface.SaveMessageHelper;

/**
 * The app's message saver handed to the chat kit at start (the kit asks nothing of it yet).
 */
public class SaveMessageInterfaceImpl implements SaveMessageHelper.SaveMessageInterface {

    private static final SaveMessageInterfaceImpl INSTANCE = new SaveMessageInterfaceImpl();

    public static SaveMessageInterfaceImpl getInstance() {
        return INSTANCE;
    }
}
