package com.bralefen.optimizelogin;

/**
 * Tells the live room, on the tourist bus, how a guest's sign-in ended.
 */
public class TouristEventBusBean {

    /** The guest is signed in now. */
    public boolean login;

    public TouristEventBusBean setValue(boolean login) {
        this.login = login;
        return this;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
