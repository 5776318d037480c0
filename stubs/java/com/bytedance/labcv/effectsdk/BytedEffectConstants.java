// Stand-in for the ByteDance effect SDK (com.bytedance.labcv.effectsdk.BytedEffectConstants): ids of the effect intensities.
package com.bytedance.labcv.effectsdk;

public class BytedEffectConstants {
    public enum IntensityType {
        Filter(1);

        private final int id;

        IntensityType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
