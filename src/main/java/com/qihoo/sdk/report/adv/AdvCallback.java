/*
 * Hook each activation strategy calls when an event should fire.
 */
package com.qihoo.sdk.report.adv;

interface AdvCallback {
    void onTrigger();
}
