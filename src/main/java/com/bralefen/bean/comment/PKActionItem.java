/*
 * Models one PK action: a named action with an optional description, a duration and a mirror flag,
 * progress snapshots at its start and end, and four lists of timed sub-steps. PKSpliteAction
 * entries hold a type, a time, an image and a unit. PKProgress holds text, timing, ratios, score
 * and count, and blood and anger values with their totals and progress.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PKActionItem implements Parcelable {
    public static class PKSpliteAction implements Parcelable {
        /**
         * Stays 0 unless assigned.
         */
        public int type = 0;
        public float time;
        public String image;
        public String unit;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    public static class ActionDesc implements Parcelable {
        public String actionType;
        public String actionName;
        public String actionEffect;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

    }

    public static class PKProgress {
        public String text;
        public long startTime;
        public long endTime;
        public long updateTime;
        public float startRatio;
        public float endRatio;
        public int score;
        public int count;
        /** The role's user, when the action names a role. */
        public String uid;
        public int bloodTotal;
        public int blood;
        /** blood / bloodTotal, 0..1. */
        public float bloodProgress;
        public int angerTotal;
        public int anger;
        public float angerProgress;
        /** Blood lost from startInfo to endInfo (endInfo only). */
        public int bloodLost;

    }

    public String uniqueName;
    public String name;
    public int isMirror;
    public int duration;
    public ActionDesc actionDesc;
    /**
     * Progress snapshots taken before and after the action; either one may be null until it is
     * assigned.
     */
    public PKProgress startInfo;
    public PKProgress endInfo;
    /**
     * All four lists start as empty ArrayLists, so they are non-null unless reassigned.
     */
    public List<PKSpliteAction> actionArray = new ArrayList<>();
    public List<PKSpliteAction> effectArray = new ArrayList<>();
    public List<PKSpliteAction> replaceActionArray = new ArrayList<>();
    public List<PKSpliteAction> replaceEffectArray = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
