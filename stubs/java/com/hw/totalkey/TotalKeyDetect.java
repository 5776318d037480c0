// Stand-in for the device key detector (com.hw.totalkey: a native library that probes the device's
// hardware encoder for its key value; not in this build): with no device to probe, a start reports
// an error (onErr) to its callback, so the caller keeps its default key value.
package com.hw.totalkey;

public class TotalKeyDetect {
    public int start(DetectUiInterf callback, int width, int height, int tries) {
        if (callback != null) {
            callback.onErr(0, -1);
        }
        return 0;
    }

    public void release() {
    }
}
