/*
 * Subclass of GLSurfaceView that adds no behavior; both constructors pass the context, and the XML
 * attributes when given, straight to the superclass.
 */
package com.qihoo.livecloud.livekit.api;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * 展示视图
 */
@SuppressWarnings("unused")
public class QHVCSurfaceView extends GLSurfaceView {

    public QHVCSurfaceView(Context context) {
        super(context);
    }

    public QHVCSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
