/*
 * Three refresh states: a header pull, a footer pull and a reset.
 */
package com.qihoo.qchatkit.view;

/**
 * 刷新类型;
 */
public enum PullType {
    PULL_HEADER,
    PULL_FOOTER,
    RESET
}
