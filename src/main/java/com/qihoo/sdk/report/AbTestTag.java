package com.qihoo.sdk.report;

/**
 * A/B test tag handed along with an event to QHStatAgent; the app only passes it through.
 */
public class AbTestTag {
}
