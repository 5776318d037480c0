/*
 * Parcelable snapshot of one face-detection frame. It holds a list with zero or one face, the
 * detection image width and height, and an int result. Each face has a landmark point array and
 * optional action flags. Instances come from a small synchronized pool through obtain, are filled
 * by build and go back through recycle, which resets all fields first. In each of the three nested
 * types, the Parcel read order must match the write order field by field.
 */
package com.bralefen.live.game;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pools;

import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.FaceUFaceInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceUGameData implements Parcelable {
    public List<FaceData> face = new ArrayList<>();
    public int imageWidth;
    public int imageHeight;
    public int result = 0;

    /**
     * The pool keeps at most five recycled instances. A release when the pool is full is not kept,
     * and the instance is left for garbage collection.
     */
    private final static Pools.SynchronizedPool<FaceUGameData> sPool = new Pools.SynchronizedPool<>(5);

    /**
     * A pooled instance is already reset by recycle. A new one starts with an empty list and zero
     * fields.
     */
    public static FaceUGameData obtain() {
        final FaceUGameData data = sPool.acquire();
        if (data != null) {
            return data;
        }
        return new FaceUGameData();
    }

    private FaceUGameData() {
    }

    /**
     * Clears the list first, so a reused instance never keeps an old face. When isFaceOk is false
     * the list stays empty, but the size is still read from info, so info must be non-null either
     * way. result is not changed here.
     */
    public FaceUGameData build(boolean isFaceOk, FaceUFaceInfo info) {
        face.clear();
        if (isFaceOk) {
            // The point array is stored by reference, not copied.
            face.add(new FaceData(info.mFacePoints, info.faceAction));
        }
        imageWidth = info.mFaceDetWidth;
        imageHeight = info.mFaceDetHeight;
        return this;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LivingLog.logDebug("FaceUGameData", "FaceUGameData gc ");
    }

    public void recycle() {
        face.clear();
        imageWidth = 0;
        imageHeight = 0;
        result = 0;
        // Pools.release throws IllegalStateException when this instance is already in the pool,
        // such as after a double recycle. The exception is caught and printed, and the pool is
        // unchanged.
        try {
            sPool.release(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.face);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
        dest.writeInt(result);
    }

    /**
     * Reads in the same order writeToParcel writes: face list, width, height, result.
     */
    protected FaceUGameData(Parcel in) {
        this.face = in.createTypedArrayList(FaceData.CREATOR);
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
        this.result = in.readInt();
    }

    public static final Creator<FaceUGameData> CREATOR = new Creator<FaceUGameData>() {
        @Override
        public FaceUGameData createFromParcel(Parcel source) {
            return new FaceUGameData(source);
        }

        @Override
        public FaceUGameData[] newArray(int size) {
            return new FaceUGameData[size];
        }
    };


    public static class FaceData implements Parcelable {
        public FaceAction faceAction;
        /**
         * The constructor replaces this 95-slot array with the caller's array, so the real length
         * follows the caller.
         */
        public PointF[] points95 = new PointF[95];

        public FaceData(PointF[] mFacePoints, FaceUFaceInfo.FaceAction action) {
            points95 = mFacePoints;
            // A null action leaves faceAction null. writeParcelable and readParcelable carry that
            // null through the parcel.
            if (action != null) {
                faceAction = new FaceAction();
                faceAction.isMouthOpen = action.isMouthOpen;
                faceAction.isEyeBlinked = action.isEyeBlink;
                faceAction.isEyebrowUp = action.isEyebrowUp;
                faceAction.isHeadLeftRight = action.isHeadLR;
                faceAction.isHeadUpDown = action.isHeadUD;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in this order, because the Parcel constructor reads the points first and
            // then the action.
            dest.writeTypedArray(this.points95, flags);
            dest.writeParcelable(this.faceAction, flags);
        }

        protected FaceData(Parcel in) {
            this.points95 = in.createTypedArray(PointF.CREATOR);
            this.faceAction = in.readParcelable(FaceAction.class.getClassLoader());
        }

        public static final Creator<FaceData> CREATOR = new Creator<FaceData>() {
            @Override
            public FaceData createFromParcel(Parcel source) {
                return new FaceData(source);
            }

            @Override
            public FaceData[] newArray(int size) {
                return new FaceData[size];
            }
        };

        public static class FaceAction implements Parcelable {
            public boolean isMouthOpen; // 嘴巴张开
            public boolean isEyeBlinked; // 眨眼
            public boolean isEyebrowUp; // 眉毛上扬
            public boolean isHeadUpDown; // 头部上下点
            public boolean isHeadLeftRight; // 头部左右摇

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Each flag is written as one byte, 1 or 0. The Parcel constructor reads them back
                // in this same order: mouth, eye, eyebrow, head up/down, head left/right.
                dest.writeByte(this.isMouthOpen ? (byte) 1 : (byte) 0);
                dest.writeByte(this.isEyeBlinked ? (byte) 1 : (byte) 0);
                dest.writeByte(this.isEyebrowUp ? (byte) 1 : (byte) 0);
                dest.writeByte(this.isHeadUpDown ? (byte) 1 : (byte) 0);
                dest.writeByte(this.isHeadLeftRight ? (byte) 1 : (byte) 0);
            }

            public FaceAction() {
            }

            protected FaceAction(Parcel in) {
                this.isMouthOpen = in.readByte() != 0;
                this.isEyeBlinked = in.readByte() != 0;
                this.isEyebrowUp = in.readByte() != 0;
                this.isHeadUpDown = in.readByte() != 0;
                this.isHeadLeftRight = in.readByte() != 0;
            }

            public static final Creator<FaceAction> CREATOR = new Creator<FaceAction>() {
                @Override
                public FaceAction createFromParcel(Parcel source) {
                    return new FaceAction(source);
                }

                @Override
                public FaceAction[] newArray(int size) {
                    return new FaceAction[size];
                }
            };
        }
    }
}
