/*
 * Contract for commands: each builds its own URL and body from the shared app configuration.
 */
package com.qihoo.qchat.net.http;

public interface CmdBaseInterface {
    CmdBaseRequest buildRequest(CmdManager.AppConf cfg);
}
