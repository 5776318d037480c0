package org.webrtc;

import android.graphics.PointF;

/**
 * Receives face landmark data and its pose and size values for each detection.
 */
public interface GPFaceable {
    /**
     * @param humanPoints
     *              人脸点阵，按照顺序组织，点数不固定，最多最多256个
     * @param humanPointsWeight
     *              人脸点阵权重，点数与humanPoints的点数相关
     *              按照面向屏（镜头）的方式
     *              前3个为：y,p,r,即Y轴、X轴、Z轴三个轴向上的旋转角度
     *              后3个为尺寸信息，宽，高，和深度（z值）
     * @param numberOfHuman
     *              识别的人脸总数
     */
    void setFacePositions(PointF[] humanPoints, float[] humanPointsWeight, int numberOfHuman);
}
