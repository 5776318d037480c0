// Stand-in for the GL points shader of the face-point debug overlay (com.rendering, not in the repo): this host has no
// GL device, so it keeps the points, their projection and size, and draws nothing.
package com.rendering.shader;

public class PointsShader {
    private float[] m_points = new float[0];
    private float[] m_matrix;
    private float m_pointSize = 1f;
    private final float[] m_perspective = new float[4];

    public void init(int pointCount) {
        m_points = new float[pointCount * 3];
    }

    public void setPointSize(float size) {
        m_pointSize = size;
    }

    public void setPerspective(float fovy, float aspect, float near, float far) {
        m_perspective[0] = fovy;
        m_perspective[1] = aspect;
        m_perspective[2] = near;
        m_perspective[3] = far;
    }

    /** Takes x, y, z of each point (stride floats apart) and the model matrix. */
    public void update(float[] matrix, float[] vertices, int stride) {
        m_matrix = matrix;
        for (int i = 0, p = 0; i + 2 < vertices.length && p + 2 < m_points.length; i += stride, p += 3) {
            System.arraycopy(vertices, i, m_points, p, 3);
        }
    }

    public void draw() {
    }

    public void release() {
        m_points = new float[0];
        m_matrix = null;
    }
}
