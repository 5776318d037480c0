package com.rallavel.lib.asocial.share;

/**
 * The end of a share to a social app.
 */
public interface ShareListener {

    void onSuccess(Object result, ShareManager.ShareChannel channel);

    void onCancel();

    void onError(String code, String message);
}
