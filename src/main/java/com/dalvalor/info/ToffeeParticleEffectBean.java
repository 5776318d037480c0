/*
 * Describes a particle effect by a name and an array of paths, plus a time window in seconds
 * during which it applies. The three-argument init opens that window at the given start with no
 * end, and the copy constructor carries over all four fields.
 */
package com.dalvalor.info;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public class ToffeeParticleEffectBean {

    public String name;
    public String[] pathList;

    public float  startTimeS;
    public float  endTimeS;

    public ToffeeParticleEffectBean(String name, String[] pathList) {
        this.name  = name;
        this.pathList = pathList;
    }

    /**
     * endTimeS becomes Float.MAX_VALUE so the window never closes; width and height are not
     * stored.
     */
    public void init(float startTimeS, int width, int height) {
        this.startTimeS = startTimeS;
        this.endTimeS = Float.MAX_VALUE;
    }

    public void init() {

    }

    public void release() {

    }

    public void setPosition(float x1, float y1, float scale) {

    }

    public void setSize(int height, int width) {

    }

    public void setScale(float videoscale) {

    }

    public void stop() {

    }

    public ToffeeParticleEffectBean(ToffeeParticleEffectBean bean) {
        this.name  = bean.name;
        // Only the array reference is assigned, so the copy and the source share one array and
        // element changes show in both.
        this.pathList = bean.pathList;

        this.startTimeS = bean.startTimeS;
        this.endTimeS = bean.endTimeS;

    }

    public void save(BufferedWriter out) throws IOException {

    }

    public ToffeeParticleEffectBean(BufferedReader in) throws IOException {

    }
}
