/*
 * Packs the pointers of a MotionEvent into three parallel arrays, where index i holds one
 * pointer's id and coordinates. The coordinates are optionally shifted by an origin point.
 */
package org.cocos2dx.lib;

import android.graphics.Point;
import android.view.MotionEvent;

public class MTMotionInfo
{
    private static final String TAG = MTMotionInfo.class.getSimpleName();
    
    public boolean mSoftKeyboardShown;
    public boolean mMultipleTouchEnabled;
    public int [] ids;
    public float [] xs;
    public float [] ys;
    
    /**
     * Allocates zero-filled arrays of nTouchs slots for the caller to fill.
     */
    public MTMotionInfo(int nTouchs)
    {
        mSoftKeyboardShown = false;
        mMultipleTouchEnabled = true;
        ids = new int[nTouchs];
        xs = new float[nTouchs];
        ys = new float[nTouchs];
    }
    
    public MTMotionInfo(MotionEvent motionEvent, Point point)
    {
        mSoftKeyboardShown = false;
        mMultipleTouchEnabled = true;

        // A null event returns before any array is allocated, so ids, xs and ys stay null.
        if(motionEvent == null)
        {
            return;
        }

        int pointerNumber = motionEvent.getPointerCount();
        ids = new int[pointerNumber];
        xs = new float[pointerNumber];
        ys= new  float[pointerNumber];

        if(point != null)
        {
            // Subtracting the point makes coordinates relative to it: a raw x of 150 with point.x
            // 100 is stored as 50.
            for (int i = 0; i < pointerNumber; i++)
            {
                float x = motionEvent.getX(i) - point.x;
                float y = motionEvent.getY(i) - point.y;
                // This stores the pointer id, which stays the same for a finger across events,
                // rather than the index i, which can shift as other pointers go up or down.
                int id = motionEvent.getPointerId(i);
               
                ids[i] = id;
                xs[i] = x;
                ys[i] = y;
            }
        }
        else
        {
            for(int i = 0; i < pointerNumber; i++)
            {
                float x = motionEvent.getX(i);
                float y = motionEvent.getY(i);
                int id = motionEvent.getPointerId(i);
                
                ids[i] = id;
                xs[i] = x;
                ys[i] = y;
            }
        }
    }
}
