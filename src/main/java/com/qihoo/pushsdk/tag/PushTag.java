/*
 * Tags pending push requests so that a reply can be matched to its callback. The tag string comes
 * from the message type and extra, and each tag also records its creation time, a used flag and a
 * sortKey. buildTag and buildLegacyTag map current and legacy message types onto the same tag
 * strings, and sorting orders tags by sortKey, largest first.
 */
package com.qihoo.pushsdk.tag;

import com.qihoo.pushsdk.message.PushMessage2;

public class PushTag implements Comparable {
        private static final String TAG = PushTag.class.getSimpleName();
        /**
         * counter starts at 200 and is pre-incremented once, so SEQUENCE_LIMIT is 201 and counter
         * ends at 201.
         */
        private static int counter = 200;
        public static final int SEQUENCE_LIMIT = ++counter;

        public final String tag;// 标签
        public final long createdAt;
        public final Callback2 callback;// 回调
        public boolean used = false;
        public long sortKey;

        public PushTag(PushMessage2 message, long createdAt, Callback2 callback) {
            this(buildTag(message), createdAt, callback);
        }

        /**
         * Types 2 and 5 give "type:" plus the second "@"-separated part of the extra: type 5 with
         * extra "x@y" gives "5:y", and with no "@" only "5:" remains. Type 0 gives "0", and any
         * other type gives an empty tag.
         */
        public static String buildTag(PushMessage2 message){
            StringBuilder sb = new StringBuilder();
            int type = message.getType();
            if(type == 2 || type == 5) {
                sb.append(type + ":");
                String extra = message.getExtra("");
                String[] arr = extra.split("@");
                if(arr.length > 1) {
                    sb.append(arr[1]);
                }
            }else if(type == 0){
                sb.append(type);
            }
            return sb.toString();
        }

        /**
         * Maps legacy type 6 to the "2:" prefix, 7 to "5:" and 1 to "0", appending the whole
         * extra, so legacy and current messages share tags.
         */
        public static String buildLegacyTag(PushMessage2 message){
            StringBuilder sb = new StringBuilder();
            int type = message.getType();
            if(type == 6) {
                sb.append("2:");
                String extra = message.getExtra("");
                if(extra != null) {
                    sb.append(extra);
                }
            }else if(type == 7) {
                sb.append("5:");
                String extra = message.getExtra("");
                if(extra != null) {
                    sb.append(extra);
                }
            }else if(type == 1){
                sb.append(0);
            }

            return sb.toString();
        }

        @Override
        public int compareTo(Object another) {
            return compareByTime((PushTag) another);
        }

        public PushTag(String tag, long createdAt, Callback2 callback) {
            this.tag = tag;
            this.createdAt = createdAt;
            this.callback = callback;
        }

        /**
         * Uses only sortKey and ignores createdAt: tags with keys 5 and 9 sort with the 9 first.
         */
        public int compareByTime(PushTag another) {
            // larger sortKey sorts first; equal keys compare as 0
            return Long.compare(another.sortKey, this.sortKey);
        }

    public static interface Callback2{
        void onResult(String strResult, boolean cmdSuccess);
    }

 }
