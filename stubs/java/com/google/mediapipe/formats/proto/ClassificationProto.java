// Stand-in for MediaPipe's classification messages (com.google.mediapipe.formats.proto.ClassificationProto).
package com.google.mediapipe.formats.proto;

import com.google.mediapipe.framework.ProtoParser;

import java.util.Collections;
import java.util.List;

public final class ClassificationProto {
    private ClassificationProto() {
    }

    public static final class Classification {
        private final String label;
        private final float score;

        public Classification(String label, float score) {
            this.label = label;
            this.score = score;
        }

        public String getLabel() {
            return label;
        }

        public float getScore() {
            return score;
        }
    }

    public static final class ClassificationList {
        private final List<Classification> classification;

        public ClassificationList(List<Classification> classification) {
            this.classification = Collections.unmodifiableList(classification);
        }

        public static ProtoParser<ClassificationList> parser() {
            // Unlike a protobuf message parser, this decodes no bytes. It only casts an element
            // that already is a ClassificationList.
            return element -> (ClassificationList) element;
        }

        public List<Classification> getClassificationList() {
            return classification;
        }
    }
}
