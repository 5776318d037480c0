// Stand-in for MediaPipe's face geometry messages (com.google.mediapipe.modules.facegeometry.FaceGeometryProto).
package com.google.mediapipe.modules.facegeometry;

import com.google.mediapipe.framework.ProtoParser;

import java.util.Collections;
import java.util.List;

public final class FaceGeometryProto {
    private FaceGeometryProto() {
    }

    /** A matrix as a flat list of floats. */
    public static final class MatrixData {
        private final List<Float> packedData;

        public MatrixData(List<Float> packedData) {
            this.packedData = Collections.unmodifiableList(packedData);
        }

        public List<Float> getPackedDataList() {
            return packedData;
        }

        public float getPackedData(int index) {
            return packedData.get(index);
        }
    }

    /** A face mesh: its vertices as a flat list of floats. */
    public static final class Mesh3d {
        /**
         * Only the vertex buffer is kept here. MediaPipe's Mesh3d message also carries a vertex
         * type, a primitive type and an index buffer.
         */
        private final List<Float> vertexBuffer;

        public Mesh3d(List<Float> vertexBuffer) {
            this.vertexBuffer = Collections.unmodifiableList(vertexBuffer);
        }

        public List<Float> getVertexBufferList() {
            return vertexBuffer;
        }
    }

    public static final class FaceGeometry {
        private final Mesh3d mesh;
        private final MatrixData poseTransformMatrix;

        public FaceGeometry(Mesh3d mesh, MatrixData poseTransformMatrix) {
            this.mesh = mesh;
            this.poseTransformMatrix = poseTransformMatrix;
        }

        public static ProtoParser<FaceGeometry> parser() {
            // This only casts the element and decodes no bytes.
            return element -> (FaceGeometry) element;
        }

        public Mesh3d getMesh() {
            return mesh;
        }

        public MatrixData getPoseTransformMatrix() {
            return poseTransformMatrix;
        }
    }
}
