/*
 * Callback that receives two flags for a sign result: fromUser and success.
 */
package com.bralefen.fansgroup.accompany;

public interface OnClubSignCallback {

    void onSignResult(boolean fromUser,boolean success);
}
