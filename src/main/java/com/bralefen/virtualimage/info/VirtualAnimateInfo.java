/*
 * Holds an effect's timing and placement: a total duration, a colour fade with its own duration,
 * fade-in and fade-out, and separate portrait and landscape rectangles. Values are stored as
 * doubles and read back as floats through the getters.
 */
package com.bralefen.virtualimage.info;

public class VirtualAnimateInfo {
    /**
     * duration : 0.3
     * fadeIn : 0
     * fadeOut : 0.1
     */

    //特效位置
    private PositionBean position;
    //横屏展示
    private PositionBean positionLand;

    //颜色渐隐渐变
    private ColorFadeBean colorFade;
    //特效总时长
    private double duration;

    public ColorFadeBean getColorFade() {
        return colorFade;
    }

    /**
     * Narrowed to float to match VirtualAniInfo.start, which takes its duration in seconds as a
     * float.
     */
    public float getDuration() {
        return (float) duration;
    }

    public PositionBean getPosition() {
        return position;
    }

    public PositionBean getPositionLand() {
        return positionLand;
    }

    public void setColorFade(ColorFadeBean colorFade) {
        this.colorFade = colorFade;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setPosition(PositionBean position) {
        this.position = position;
    }

    public void setPositionLand(PositionBean positionLand) {
        this.positionLand = positionLand;
    }

    /**
     * Colour fade timing; fadeIn and fadeOut are stored independently, and nothing here checks
     * that they fit within either duration.
     */
    public static class ColorFadeBean {
        private double duration;
        private double fadeIn;
        private double fadeOut;

        public float getDuration() {
            return (float) duration;
        }

        public float getFadeIn() {
            return (float) fadeIn;
        }

        public float getFadeOut() {
            return (float) fadeOut;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        public void setFadeIn(double fadeIn) {
            this.fadeIn = fadeIn;
        }

        public void setFadeOut(double fadeOut) {
            this.fadeOut = fadeOut;
        }
    }

    /**
     * Rectangle given by x, y, width and height; no unit or range is enforced, and each getter
     * narrows its value to float, so very large or very precise doubles lose precision.
     */
    public static class PositionBean {
        private double height;
        private double width;
        private double x;
        private double y;

        public float getHeight() {
            return (float) height;
        }

        public float getWidth() {
            return (float) width;
        }

        public float getX() {
            return (float) x;
        }

        public float getY() {
            return (float) y;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public void setWidth(double width) {
            this.width = width;
        }

        public void setX(double x) {
            this.x = x;
        }

        public void setY(double y) {
            this.y = y;
        }
    }
}
