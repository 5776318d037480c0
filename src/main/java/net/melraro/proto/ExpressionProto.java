// Stand-in for the generated protobuf class of the avatar's expression message (see VectorProto): expression weights
// (field 1, packed floats) and an optional eye rotation (field 2, a Vector).
package net.melraro.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ExpressionProto {
    private ExpressionProto() {
    }

    /** One frame's expression weights (0..1 each, by index) and the eyes' rotation. */
    public static final class expression {
        /**
         * Read-only after build: the builder hands over a fresh copy, so later addExpressions
         * calls on that builder do not change this message.
         */
        private final List<Float> expressions;
        private final VectorProto.Vector eyeRotate;

        private expression(List<Float> expressions, VectorProto.Vector eyeRotate) {
            this.expressions = expressions;
            this.eyeRotate = eyeRotate;
        }

        public int getExpressionsCount() { return expressions.size(); }
        public float getExpressions(int index) { return expressions.get(index); }
        public List<Float> getExpressionsList() { return expressions; }
        public boolean hasEyeRotate() { return eyeRotate != null; }
        public VectorProto.Vector getEyeRotate() {
            // When unset, this returns an empty Vector instead of null. Use hasEyeRotate to tell
            // an absent rotation from one that is all zero.
            return eyeRotate != null ? eyeRotate : VectorProto.Vector.newBuilder().build();
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static expression parseFrom(byte[] data) throws InvalidProtocolBufferException {
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                Builder b = new Builder();
                // readTag returns 0 at the end of the input, which ends the loop.
                for (int tag; (tag = in.readTag()) != 0; ) {
                    // A tag is the field number shifted left 3, OR the wire type. (1<<3)|2 is
                    // field 1 packed as one length-delimited run; (1<<3)|5 below is field 1 as a
                    // single fixed32 float. Both forms are accepted, and each appends in order.
                    if (tag == ((1 << 3) | 2)) {
                        // The limit confines reads to the packed run. For example, a length of 12
                        // yields three floats. popLimit then restores the outer limit.
                        int limit = in.pushLimit(in.readRawVarint32());
                        while (in.getBytesUntilLimit() > 0) {
                            b.addExpressions(in.readFloat());
                        }
                        in.popLimit(limit);
                    } else if (tag == ((1 << 3) | 5)) {
                        b.addExpressions(in.readFloat());
                    } else if (tag == ((2 << 3) | 2)) {
                        // The limit keeps Vector.read inside the nested message's bytes. A later
                        // field 2 overwrites an earlier one.
                        int limit = in.pushLimit(in.readRawVarint32());
                        b.setEyeRotate(VectorProto.Vector.read(in));
                        in.popLimit(limit);
                    } else if (!in.skipField(tag)) {
                        break;
                    }
                }
                return b.build();
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                // Other read failures are rethrown as InvalidProtocolBufferException, so callers
                // catch a single type.
                throw new InvalidProtocolBufferException(e.getMessage());
            }
        }

        public byte[] toByteArray() {
            return VectorProto.ProtoBytes.of(out -> {
                // An empty list writes nothing and parses back as empty.
                if (!expressions.isEmpty()) {
                    out.writeTag(1, 2);
                    // The length is in bytes, and each float is a fixed 4 bytes. For example, 3
                    // weights give 12.
                    out.writeUInt32NoTag(expressions.size() * 4);
                    for (float f : expressions) {
                        out.writeFloatNoTag(f);
                    }
                }
                if (eyeRotate != null) {
                    byte[] nested = eyeRotate.toByteArray();
                    // Written length-delimited under field 2, which parseFrom reads back through a
                    // pushed limit.
                    out.writeByteArray(2, nested);
                }
            });
        }

        public static final class Builder {
            private final List<Float> expressions = new ArrayList<>();
            private VectorProto.Vector eyeRotate;

            public Builder addExpressions(float value) { expressions.add(value); return this; }
            public Builder setEyeRotate(VectorProto.Vector value) { eyeRotate = value; return this; }
            public Builder setEyeRotate(VectorProto.Vector.Builder value) { eyeRotate = value.build(); return this; }

            public expression build() {
                return new expression(new ArrayList<>(expressions), eyeRotate);
            }
        }
    }
}
