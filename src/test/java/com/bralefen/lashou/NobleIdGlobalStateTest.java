package com.bralefen.lashou;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The noble id change goes to the screen registered last, also after an older screen has left. */
public class NobleIdGlobalStateTest {

    @Test
    public void anOlderScreenLeavingKeepsTheNewerScreensListener() {
        int[] told = new int[2];
        NobleIdGlobalState.NobleIdStateListener older = () -> told[0]++;
        NobleIdGlobalState.NobleIdStateListener newer = () -> told[1]++;
        NobleIdGlobalState.setListener(older);
        NobleIdGlobalState.setListener(newer);

        NobleIdGlobalState.clearListener(older);
        NobleIdGlobalState.notifyStateChanged();

        assertEquals(0, told[0]);
        assertEquals(1, told[1]);
    }
}
