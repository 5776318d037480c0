package com.bralefen.dispatch;

/** Asks the screen named by target (its class name) to close. */
public class FinishActivityEvent {

    private final String target;

    public FinishActivityEvent(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }
}
