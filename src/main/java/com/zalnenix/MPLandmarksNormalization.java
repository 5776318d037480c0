// Stand-in for the hand landmarks' normalization to the gesture classifier's templates (not in the repo, see MPHandsClassifier): the landmarks stay as they are.
package com.zalnenix;

public class MPLandmarksNormalization {
    public static void normalize(int handedness, float[] landmarks, int width, int height) {
    }
}
