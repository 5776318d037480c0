// Stand-in for the generated protobuf classes of the avatar's face-tracking messages (their .proto files are not in
// the repo): the messages and members that the renderer's Java calls, read and written in protobuf's wire format
// through protobuf-lite's coded streams. Field numbers are this stand-in's: Vector x=1, y=2, z=3, w=4.
package net.melraro.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds only nested types, and the private constructor keeps it from being instantiated.
 */
public final class VectorProto {
    private VectorProto() {
    }

    /** A point or rotation (x, y, z, w). */
    public static final class Vector {
        /**
         * Set once through Builder.build and never changed, so a Vector can be shared freely; a
         * field the builder never set is 0f.
         */
        private final float x, y, z, w;

        private Vector(float x, float y, float z, float w) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
        }

        public float getX() { return x; }
        public float getY() { return y; }
        public float getZ() { return z; }
        public float getW() { return w; }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * An InvalidProtocolBufferException from read is rethrown as it is, and any other
         * IOException is rewrapped with its message, so callers only have to catch
         * InvalidProtocolBufferException.
         */
        public static Vector parseFrom(byte[] data) throws InvalidProtocolBufferException {
            try {
                return read(CodedInputStream.newInstance(data));
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage());
            }
        }

        /**
         * A tag is the field number shifted left by 3 and ORed with the wire type, where 5 is the
         * fixed 32-bit type, so x is tag 13 (8 + 5) and w is tag 37 (32 + 5). readTag returns 0 at
         * the end of the input. A repeated field keeps its last value because the setter
         * overwrites it. A known number sent with another wire type, such as x as a varint (tag
         * 8), falls to default and is skipped, which leaves x at 0.
         */
        static Vector read(CodedInputStream in) throws IOException {
            Builder b = new Builder();
            for (int tag; (tag = in.readTag()) != 0; ) {
                switch (tag) {
                    case (1 << 3) | 5: b.setX(in.readFloat()); break;
                    case (2 << 3) | 5: b.setY(in.readFloat()); break;
                    case (3 << 3) | 5: b.setZ(in.readFloat()); break;
                    case (4 << 3) | 5: b.setW(in.readFloat()); break;
                    default:
                        // skipField returns false on an end-group tag, so the fields read up to
                        // that point are built and returned.
                        if (!in.skipField(tag)) {
                            return b.build();
                        }
                }
            }
            return b.build();
        }

        /**
         * A field equal to 0f is left out and reads back as 0f. Because -0f == 0f in Java, -0.0 is
         * left out too and reads back as +0.0, while NaN is written. Fields that are written go
         * out in ascending number order.
         */
        void writeTo(CodedOutputStream out) throws IOException {
            if (x != 0f) out.writeFloat(1, x);
            if (y != 0f) out.writeFloat(2, y);
            if (z != 0f) out.writeFloat(3, z);
            if (w != 0f) out.writeFloat(4, w);
        }

        public byte[] toByteArray() {
            return ProtoBytes.of(this::writeTo);
        }

        public static final class Builder {
            private float x, y, z, w;

            public Builder setX(float v) { x = v; return this; }
            public Builder setY(float v) { y = v; return this; }
            public Builder setZ(float v) { z = v; return this; }
            public Builder setW(float v) { w = v; return this; }

            /**
             * Each call returns a new Vector from the current values, so the builder can be reused
             * after build.
             */
            public Vector build() {
                return new Vector(x, y, z, w);
            }
        }
    }

    /** Writes a message into bytes. */
    static final class ProtoBytes {
        /**
         * It has one method, so a method reference such as this::writeTo can be passed to of.
         */
        interface Writer {
            void writeTo(CodedOutputStream out) throws IOException;
        }

        /**
         * CodedOutputStream keeps its own buffer, so without the flush the returned array could be
         * short or empty. The IOException is rethrown unchecked, which is why toByteArray declares
         * no exception.
         */
        static byte[] of(Writer writer) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                writer.writeTo(out);
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
