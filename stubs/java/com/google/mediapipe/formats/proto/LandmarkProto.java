// Stand-in for MediaPipe's landmark messages (com.google.mediapipe.formats.proto.LandmarkProto).
package com.google.mediapipe.formats.proto;

import com.google.mediapipe.framework.ProtoParser;

import java.util.Collections;
import java.util.List;

public final class LandmarkProto {
    private LandmarkProto() {
    }

    /** A point in image coordinates scaled to [0, 1]. */
    public static final class NormalizedLandmark {
        private final float x;
        private final float y;
        private final float z;

        public NormalizedLandmark(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getZ() {
            return z;
        }
    }

    public static final class NormalizedLandmarkList {
        private final List<NormalizedLandmark> landmark;

        public NormalizedLandmarkList(List<NormalizedLandmark> landmark) {
            this.landmark = Collections.unmodifiableList(landmark);
        }

        public static ProtoParser<NormalizedLandmarkList> parser() {
            // Unlike a protobuf message parser, this decodes no bytes. It only casts an element
            // that already is a NormalizedLandmarkList.
            return element -> (NormalizedLandmarkList) element;
        }

        public List<NormalizedLandmark> getLandmarkList() {
            return landmark;
        }

        public int getLandmarkCount() {
            return landmark.size();
        }
    }
}
