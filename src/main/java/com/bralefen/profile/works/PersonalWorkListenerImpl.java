package com.bralefen.profile.works;

/**
 * Base for the works-grid listeners: keeps the page the grid sits on and the source its opens are
 * counted under; the screen says what a tapped video opens.
 */
public abstract class PersonalWorkListenerImpl implements PersonalWorkListener {

    protected final String from;
    protected final String source;

    public PersonalWorkListenerImpl(String from, String source) {
        this.from = from;
        this.source = source;
    }
}
