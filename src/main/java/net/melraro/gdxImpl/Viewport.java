/*
 * Converts a viewport given as fractions of the screen into pixel offsets and sizes, flipping the
 * vertical origin. It then creates a camera sized to that pixel area. getCamera returns null until
 * init has run.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.graphics.PerspectiveCamera;

public class Viewport {

    private static final String TAG = "Viewport";

    private float m_off_x = 0.0f;
    private float m_off_y = 0.0f;
    private float m_width = 1.0f;
    private float m_height = 1.0f;
    private int m_real_off_x = 0, m_read_off_y = 0;
    private int m_real_w = 0, m_real_h = 0;
    private int m_screen_w = 0, m_screen_h = 0;
    private DefaultCamera m_camera;


    public Viewport() {
    }

    public PerspectiveCamera getCamera() {
        if(m_camera != null) {
            return m_camera.getCamera();
        }
        return null;
    }

    public int getOffx() {
        return m_real_off_x;
    }

    public int getOffy() {
        return m_read_off_y;
    }

    public int getRealH() {
        return m_real_h;
    }

    public int getRealW() {
        return m_real_w;
    }

    /**
     * Example: on a 1000 by 2000 screen with x 0.1, y 0.2, w 0.5 and h 0.3, the flipped offset is
     * 0.5. That gives pixel offsets 100 and 1000 and a size of 500 by 600. Each value is truncated
     * by the int cast.
     */
    public void init(int screen_w, int screen_h, float x, float y, float w, float h) {
        m_screen_w = screen_w;
        m_screen_h = screen_h;

        m_off_x = x;
        m_off_y = 1 - y - h; //! 上下调换
        m_width = w;
        m_height = h;

        m_real_off_x = (int)(screen_w * m_off_x);
        m_read_off_y = (int)(screen_h * m_off_y);
        m_real_w = (int)(screen_w * m_width);
        m_real_h = (int)(screen_h * m_height);

        m_camera = new DefaultCamera(m_real_w, m_real_h);
    }

    /**
     * The pixel setters change only the stored numbers. The camera built in init keeps its
     * original size.
     */
    public void setOffx(int offx) {
        m_real_off_x = offx;
    }

    public void setOffy(int offy) {
        m_read_off_y = offy;
    }

    public void setRealH(int h) {
        m_real_h = h;
    }

    public void setRealW(int w) {
        m_real_w = w;
    }

}
