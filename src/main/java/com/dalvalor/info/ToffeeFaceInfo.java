/*
 * Holds per-frame face data and counters of detected movements, and answers whether a requested
 * movement happened. Callers fill mFacePoints and mMoveStatement, then call detectMovement with
 * one of the MOVEMENT_TYPE constants. That call reads the count or flag for the type and then
 * resets the counters through clear(), so each detection uses up what was gathered since the last
 * one.
 */
package com.dalvalor.info;

import android.graphics.PointF;

import java.util.ArrayList;

public class ToffeeFaceInfo {
    private static final String TAG = "faceinfo";
    public PointF[][] mFacePoints = null;

    public static class MouseState {
        public int mIndex;
        public PointF mCenterPosition;
    }

    public static class MoveStateMent {
        public int mHeadShakingCount = 0;
        public int mHeadNodCount = 0;
        public int mBlinkCount = 0;
        public ArrayList<MouseState> mMouseState;
        public boolean mHasClickmovement = false;

        /**
         * Empties the list in place and keeps it, so later frames can add to the same list.
         */
        public void clear() {
            if (mMouseState != null) {
                mMouseState.clear();
            }

            mHeadShakingCount = 0;
            mHeadNodCount = 0;
            mBlinkCount = 0;
            mHasClickmovement = false;
        }
    }

    public static final int MOVEMENT_TYPE_TYPE_NONE = 0;
    public static final int MOVEMENT_TYPE_MOUTH = 1;
    public static final int MOVEMENT_TYPE_NOD = 2;
    public static final int MOVEMENT_TYPE_SHAKE_HEAD = 3;
    public static final int MOVEMENT_TYPE_WINK = 4;

    public static final int MOVEMENT_TYPE_CLICK = 5;

    public boolean mHasFace = false;
    public byte[] mData;
    public boolean mHasClickmovement = false;

    public MoveStateMent mMoveStatement;

    /**
     * Resets the movement counters and the outer click flag. mFacePoints, mHasFace and mData are
     * left as they are.
     */
    public void clear() {
        if (mMoveStatement != null) {
            mMoveStatement.clear();
        }
        mHasClickmovement = false;
    }

    /**
     * MOUTH counts the entries in mMouseState; NOD, SHAKE_HEAD and WINK read their counters; NONE
     * is always valid. For counted types the result is true only when face points exist and the
     * count is above zero. For example, NOD with mHeadNodCount 2 gives true when mFacePoints has
     * entries, but false when mFacePoints is null.
     */
    public boolean detectMovement(int actionId, boolean hasQuickPick) {
        boolean isValid = false;
        int actionValue = 0;
        int facePointCount = 0;

        if (mFacePoints != null) {
            facePointCount = mFacePoints.length;
        }

        if (actionId == MOVEMENT_TYPE_MOUTH) {
            if (facePointCount > 0 && null != mMoveStatement && mMoveStatement.mMouseState != null) {
                actionValue = mMoveStatement.mMouseState.size();
            }
        } else if (actionId == MOVEMENT_TYPE_NOD) {
            if (null != mMoveStatement) {
                actionValue = mMoveStatement.mHeadNodCount;
            }
        } else if (actionId == MOVEMENT_TYPE_SHAKE_HEAD) {
            if (null != mMoveStatement) {
                actionValue = mMoveStatement.mHeadShakingCount;
            }
        } else if (actionId == MOVEMENT_TYPE_WINK) {
            if (null != mMoveStatement) {
                actionValue = mMoveStatement.mBlinkCount;
            }
        } else if (actionId == MOVEMENT_TYPE_TYPE_NONE) {
            isValid = true;
        }

        if (actionId != MOVEMENT_TYPE_TYPE_NONE) {
            if (facePointCount > 0) {
                isValid = actionValue > 0;
            }

            // CLICK replaces the face-point test with this object's own mHasClickmovement, not the
            // one inside mMoveStatement.
            if (actionId == MOVEMENT_TYPE_CLICK) {
                isValid = mHasClickmovement;
            }
        }

        // Runs on every path, so asking twice in a row without new data returns false for counted
        // types and for CLICK.
        clear();

        return isValid;
    }
}
