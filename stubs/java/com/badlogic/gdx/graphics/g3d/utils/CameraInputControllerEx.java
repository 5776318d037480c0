// Stand-in for the app's libGDX camera controller (com.badlogic.gdx.graphics.g3d.utils.CameraInputControllerEx): libGDX's own controller.
package com.badlogic.gdx.graphics.g3d.utils;

import com.badlogic.gdx.graphics.Camera;

public class CameraInputControllerEx extends CameraInputController {
    public CameraInputControllerEx(Camera camera) {
        super(camera);
    }
}
