package com.qihoo.qpush.report;

/**
 * A/B test data handed along with an event (StatAgent.onEvent); the agent passes it through to
 * the event it builds.
 */
public class EventExtra {
}
