/*
 * Groups the option enums that the kit's calls take. Each constant keeps, in its code field, the
 * integer the native side reads, fixed when the constant is built, so the engine gets that number
 * and not the Java ordinal.
 */
package com.zego.zegoavkit2;

/** Option values handed to the engine; each carries the code the native side takes. */
public class ZegoAVKitCommon {

    public enum ZegoVideoViewMode {
        /**
         * Here each code equals the constant's ordinal (0, 1, 2), but callers should pass code,
         * because reordering the constants would change ordinal() and not code.
         */
        ScaleAspectFit(0), ScaleAspectFill(1), ScaleToFill(2);

        public final int code;

        ZegoVideoViewMode(int code) {
            this.code = code;
        }
    }

    public enum VideoEncoderRateControlStrategy {
        ;
        public final int code;

        VideoEncoderRateControlStrategy(int code) {
            this.code = code;
        }
    }

    public enum VideoCodecAvc {
        ;
        public final int code;

        VideoCodecAvc(int code) {
            this.code = code;
        }
    }

    public enum ZegoFilter {
        ;
        public final int code;

        ZegoFilter(int code) {
            this.code = code;
        }
    }

    public enum ZegoCameraCaptureRotation {
        ;
        public final int code;

        ZegoCameraCaptureRotation(int code) {
            this.code = code;
        }
    }

    public enum ZegoLatencyMode {
        ;
        public final int code;

        ZegoLatencyMode(int code) {
            this.code = code;
        }
    }

    public enum VideoStreamLayer {
        ;
        public final int code;

        VideoStreamLayer(int code) {
            this.code = code;
        }
    }
}
