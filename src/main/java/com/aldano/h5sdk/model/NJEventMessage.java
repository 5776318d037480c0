package com.aldano.h5sdk.model;

/** A message between the H5 game center and the app: its tag and its text (often JSON). */
public class NJEventMessage {
    private final String eventTag;
    private final String eventMsg;

    public NJEventMessage(String eventTag, String eventMsg) {
        this.eventTag = eventTag;
        this.eventMsg = eventMsg;
    }

    public String getEventTag() {
        return eventTag;
    }

    public String getEventMsg() {
        return eventMsg;
    }

    @Override
    public String toString() {
        return "NJEventMessage{" + eventTag + ", " + eventMsg + "}";
    }
}
