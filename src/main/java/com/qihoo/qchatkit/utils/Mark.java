package com.qihoo.qchatkit.utils;

/**
 * 标记对象
 */
public class Mark {

    public static void A() {
    }

    public static void B() {
    }

    public static void W() {
    }

    public static void a() {
    }

    public static void b() {
    }

    public static void w() {
    }

}
