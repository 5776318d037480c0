// Stand-in for the hand-gesture classifier of the hands detector (its gesture templates are not in the repo): it recognises no gesture.
package com.zalnenix;

public class MPHandsClassifier {
    public void initTemplates() {
    }

    /** The gesture bits of 21 normalized hand landmarks; 0: no gesture. */
    public int classify(float[] landmarks) {
        return 0;
    }
}
