// Stand-in type of the device key detector's callback (com.hw.totalkey, a native device library not
// in this build): a detection ends in onComplte or onErr.
package com.hw.totalkey;

public interface DetectUiInterf {
    void onComplte(int tryIndex, int keyval);

    void onErr(int tryIndex, int extra);
}
