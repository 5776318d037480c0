package com.qihoo.qchatkit.invokinterface;

/**
 * Hook through which the host app hands the chat kit its own message saver; the app sets it at
 * start.
 */
public class SaveMessageHelper {

    /** What the host app provides for saving chat kit messages on its side. */
    public interface SaveMessageInterface {
    }

    public static SaveMessageInterface MSaveMessageInterface;
}
