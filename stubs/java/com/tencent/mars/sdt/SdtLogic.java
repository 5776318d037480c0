// Stand-in for Tencent Mars (com.tencent.mars.sdt.SdtLogic): the signal-detect callback type.
package com.tencent.mars.sdt;

public class SdtLogic {
    public interface ICallBack {
        void reportSignalDetectResults(String results);
    }
}
