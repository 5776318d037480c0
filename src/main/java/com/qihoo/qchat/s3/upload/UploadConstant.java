/*
 * Constants shared by the upload code: the stage numbers and result codes passed to the manager's
 * notifyUploadDataDot reports, request names, a header name, upload types, and the 401 status that
 * LiveCloudBlockUploadStep1 treats as final.
 */
package com.qihoo.qchat.s3.upload;

/**
 * LiveCloudUploadManager attrs.
 */

public class UploadConstant {

    public final static String TAG = "LiveCloudUpload";

    public interface StageType {
        int ST_FORM_UPLOAD = 1;
        int ST_SLICE_REQUEST = 2;
        int ST_BLOCK_UPLOAD = 3;
        int ST_BYTEARRAY_FORM_UPLOAD = 4;
        int ST_COMMIT = 5;
        int ST_FINISH = 6;
    }

    /**
     * These codes are negative, so they cannot equal an HTTP status passed in the same code
     * argument of a report; LiveCloudBlockUploadStep2 reports DOT_READ_FILE_FAILED when its block
     * cannot be read.
     */
    public final static int DOT_UPLOAD_CANCEL = -999;
    public final static int DOT_UPLOAD_FAILED = -998;
    public final static int DOT_SUCCESS_RESULT_ERR = -997;
    public final static int DOT_READ_FILE_FAILED = -996;
    public final static int DOT_SUCCESS_CODE = 0;
    /**
     * Passed as the block id of a finish report, in place of a real block id.
     */
    public final static int DOT_FINISH_BLOCKUPLOAD_BLOCKID = -2;
    public final static int DOT_FINISH_FORMUPLOAD_BLOCKID = -4;


    public final static String FORM_REQUEST = "Object.upload";
    public final static String BLOCK_REQUEST = "Object.request";

    public final static String AUTHORIZATION = "Authorization";

    public final static int UPLOAD_TYPE_BLOCK = 1;
    public final static int UPLOAD_TYPE_FORM = 2;

    public static final String DEFAULT_URI = "defaultUri";

    public static final int HTTP_ERROR_401 = 401;

}
