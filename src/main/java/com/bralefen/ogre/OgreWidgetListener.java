package com.bralefen.ogre;

import com.bralefen.video_render.widget.OgreWidget;

/** Hands the 3D players the shared Ogre widget of the screen, and takes it back. */
public interface OgreWidgetListener {
    /** The shared widget, made on first use; a square one for full-screen avatars. */
    OgreWidget createWidget(boolean isFullScreen);

    /** Destroys the widget once no layer is left on it; the listener gets the result. */
    void destroyWidget(OgreWidget.DestroyListener listener);
}
