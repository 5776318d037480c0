// Stand-in for the generated protobuf class of the face-mesh message (see VectorProto): the head pose matrix (field 1,
// packed floats), the mesh's points (field 2, Vectors) and whether they are refined (field 3, optional).
package net.melraro.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FacemeshProto {
    private FacemeshProto() {
    }

    /** One frame of the tracked face: pose matrix and mesh points. */
    public static final class facemesh {
        /**
         * Floats kept in the order they were read or added.
         */
        private final List<Float> matrix;
        private final List<VectorProto.Vector> vertexs;
        private final boolean refine;
        /**
         * Separates a refine that was never set from one explicitly set to false.
         */
        private final boolean hasRefine;

        private facemesh(List<Float> matrix, List<VectorProto.Vector> vertexs, boolean refine, boolean hasRefine) {
            this.matrix = matrix;
            this.vertexs = vertexs;
            this.refine = refine;
            this.hasRefine = hasRefine;
        }

        public int getMatrixCount() { return matrix.size(); }
        public float getMatrix(int index) { return matrix.get(index); }
        public int getVertexsCount() { return vertexs.size(); }
        public VectorProto.Vector getVertexs(int index) { return vertexs.get(index); }
        public boolean getRefine() { return refine; }
        public boolean hasRefine() { return hasRefine; }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static facemesh parseFrom(byte[] data) throws InvalidProtocolBufferException {
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                Builder b = new Builder();
                for (int tag; (tag = in.readTag()) != 0; ) {
                    // Same tag layout as the expression message: field 1 is accepted both packed
                    // (wire type 2) and as a single fixed32 float (wire type 5).
                    if (tag == ((1 << 3) | 2)) {
                        // Reads floats until the packed length is used up. For example, a length
                        // of 64 gives 16 matrix floats.
                        int limit = in.pushLimit(in.readRawVarint32());
                        while (in.getBytesUntilLimit() > 0) {
                            b.addMatrix(in.readFloat());
                        }
                        in.popLimit(limit);
                    } else if (tag == ((1 << 3) | 5)) {
                        b.addMatrix(in.readFloat());
                    } else if (tag == ((2 << 3) | 2)) {
                        int limit = in.pushLimit(in.readRawVarint32());
                        // Each field 2 record appends one Vector, so the points keep their order
                        // in the input. The limit stops Vector.read at that record's end.
                        b.vertexs.add(VectorProto.Vector.read(in));
                        in.popLimit(limit);
                    } else if (tag == ((3 << 3))) {
                        b.setRefine(in.readBool());
                    } else if (!in.skipField(tag)) {
                        break;
                    }
                }
                return b.build();
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                // Other read failures are wrapped so callers catch a single exception type.
                throw new InvalidProtocolBufferException(e.getMessage());
            }
        }

        public byte[] toByteArray() {
            return VectorProto.ProtoBytes.of(out -> {
                if (!matrix.isEmpty()) {
                    out.writeTag(1, 2);
                    // Byte length of the packed run, 4 per float. For example, 16 floats give 64.
                    out.writeUInt32NoTag(matrix.size() * 4);
                    for (float f : matrix) {
                        out.writeFloatNoTag(f);
                    }
                }
                // Each point is written as its own length-delimited field 2 record, matching
                // parseFrom's one-record-per-point loop.
                for (VectorProto.Vector v : vertexs) {
                    out.writeByteArray(2, v.toByteArray());
                }
                // Written whenever it was set, false included, so a parsed copy keeps hasRefine.
                if (hasRefine) {
                    out.writeBool(3, refine);
                }
            });
        }

        public static final class Builder {
            private final List<Float> matrix = new ArrayList<>();
            private final List<VectorProto.Vector> vertexs = new ArrayList<>();
            private boolean refine;
            private boolean hasRefine;

            public Builder addMatrix(float value) { matrix.add(value); return this; }
            public Builder addVertexs(VectorProto.Vector value) { vertexs.add(value); return this; }
            public Builder addVertexs(VectorProto.Vector.Builder value) { vertexs.add(value.build()); return this; }
            /**
             * Marks hasRefine even when the value is false.
             */
            public Builder setRefine(boolean value) { refine = value; hasRefine = true; return this; }

            public facemesh build() {
                // Both lists are copied, so the built message does not change when this builder is
                // used again.
                return new facemesh(new ArrayList<>(matrix), new ArrayList<>(vertexs), refine, hasRefine);
            }
        }
    }
}
