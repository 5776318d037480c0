/*
 * Static marker methods with empty bodies; calling any of them has no effect.
 */
package com.qihoo.qchatkit.utils;

/**
 * 标记对象
 */
public class Mark {

    public static void markImageMessage() {
    }

    public static void B() {
    }

    public static void W() {
    }

    public static void markVideoMessage() {
    }

    public static void b() {
    }

    public static void w() {
    }

}
