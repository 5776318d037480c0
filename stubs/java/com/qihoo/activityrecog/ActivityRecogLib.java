// Stand-in: the scene SDK's native activity recogniser (a device library with its trained model,
// recognizer.dat), which can't be had here. It recognises nothing: every sensor window is type 0
// (unknown), which ActivityRecognizer smooths and the scene server refines as without a model.
package com.qihoo.activityrecog;

class ActivityRecogLib {

    private ActivityRecogLib() {
    }

    /** @param workDir where the model files were copied */
    static void init(String workDir) {
    }

    /** @param window the window's samples, one "time,sensorType,x,y,z" line each; answers the raw activity type */
    static int recognize(String window) {
        return 0;
    }
}
