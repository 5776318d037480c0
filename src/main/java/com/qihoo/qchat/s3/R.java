package com.qihoo.qchat.s3;

/**
 * 轻量级替代R.java
 */
public final class R {

    private R() {

    }

    public static final class string {
        public static final int app_name = 0x7f1200c8;

        private string() {

        }
    }

}
