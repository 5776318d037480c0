package net.melraro.gdxImpl;

import com.badlogic.gdx.graphics.PerspectiveCamera;

/**
 * The viewport's camera: a perspective camera for a width and height in pixels, set back on the z
 * axis and looking at the origin, where the avatar stands.
 */
public class DefaultCamera {
    private static final float FIELD_OF_VIEW = 67f;
    private final PerspectiveCamera m_camera;

    public DefaultCamera(int width, int height) {
        m_camera = new PerspectiveCamera(FIELD_OF_VIEW, width, height);
        m_camera.position.set(0f, 0f, 3f);
        m_camera.lookAt(0f, 0f, 0f);
        m_camera.near = 0.1f;
        m_camera.far = 100f;
        m_camera.update();
    }

    public PerspectiveCamera getCamera() {
        return m_camera;
    }
}
