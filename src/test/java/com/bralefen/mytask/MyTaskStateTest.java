package com.bralefen.mytask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MyTaskStateTest {

    @Test
    public void redDotOnlyWhileTheUserHasSomethingToDo() {
        MyTaskState state = new MyTaskState();
        assertFalse(state.isShowRedDot());
        for (String type : new String[]{"fist_vist_my_task", "rewards_can_receive", "unSignined", "unopenGift"}) {
            state.setType(type);
            assertTrue(type, state.isShowRedDot());
        }
        state.setType("Signined");
        assertFalse(state.isShowRedDot());
    }
}
