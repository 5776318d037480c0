package net.melraro.gdxImpl.utils;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

/**
 * A value between two keyframes (a time and a pose each): interp gives the value at a time, linear for
 * vectors and spherical for rotations, held at the nearer keyframe outside [min time, max time].
 * Returns -1 while a keyframe is missing or for a type it cannot blend (Vector3 and Quaternion only).
 */
public class RDBaseInterp<T> {
    private float m_minTime;
    private float m_maxTime;
    private T m_min;
    private T m_max;

    public void setMin(float time, T value) {
        m_minTime = time;
        m_min = value;
    }

    public void setMax(float time, T value) {
        m_maxTime = time;
        m_max = value;
    }

    public int interp(float time, T out) {
        if (m_min == null || m_max == null || out == null) {
            return -1;
        }
        float alpha;
        if (m_maxTime == m_minTime) {
            alpha = time >= m_maxTime ? 1f : 0f;
        } else {
            alpha = Math.max(0f, Math.min(1f, (time - m_minTime) / (m_maxTime - m_minTime)));
        }
        if (out instanceof Vector3) {
            ((Vector3) out).set((Vector3) m_min).lerp((Vector3) m_max, alpha);
        } else if (out instanceof Quaternion) {
            ((Quaternion) out).set((Quaternion) m_min).slerp((Quaternion) m_max, alpha);
        } else {
            return -1;
        }
        return 0;
    }
}
