/*
 * Groups integer status codes for face model setup; zero means success.
 */
package com.qihoo.livecloud.faceu;

public class QHVCFaceuBean {
    interface FaceuError{
        int CONTEXT_IS_NULL = -501;
        int FACEU_MODEL_COPY_FAIL = -502;
        int NO_EXTERNAL_STORAGE = -503;

        int FACEU_MODEL_OK = 0;
    }
}
