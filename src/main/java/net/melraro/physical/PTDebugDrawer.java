package net.melraro.physical;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;

/**
 * Draws the physics world's debug lines (PTNativeWorld.renderDebug: begin, one drawLine per line that
 * the world reports, end) with libGDX's ShapeRenderer in the camera's view; the renderer is made on
 * the first frame, on the GL thread.
 */
public class PTDebugDrawer {
    private ShapeRenderer m_renderer;

    public void begin(Camera camera) {
        if (m_renderer == null) {
            m_renderer = new ShapeRenderer();
        }
        m_renderer.setProjectionMatrix(camera.combined);
        m_renderer.begin(ShapeRenderer.ShapeType.Line);
    }

    public void drawLine(Vector3 from, Vector3 to, Vector3 color) {
        if (m_renderer != null && m_renderer.isDrawing()) {
            m_renderer.setColor(color.x, color.y, color.z, 1f);
            m_renderer.line(from, to);
        }
    }

    public void end() {
        if (m_renderer != null && m_renderer.isDrawing()) {
            m_renderer.end();
        }
    }

    public void dispose() {
        if (m_renderer != null) {
            m_renderer.dispose();
            m_renderer = null;
        }
    }
}
