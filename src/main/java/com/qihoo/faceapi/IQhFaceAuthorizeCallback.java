package com.qihoo.faceapi;

/**
 * Result of the face library's licence check: 0 = authorized, anything else = refused.
 */
public interface IQhFaceAuthorizeCallback {

    void onFaceAuthorizeCallback(int result);
}
