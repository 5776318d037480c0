package com.qihoo.makeup.gpu;

/** The licence answer of the makeup (beauty) library: 0 authorized, anything else refused. */
public interface IQhMakeUpAuthorizeCallback {
    void onMakeUpAuthorizeCallback(int result);
}
