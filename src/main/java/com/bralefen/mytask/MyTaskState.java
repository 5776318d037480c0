package com.bralefen.mytask;

/**
 * State of the "my task" entry on the me page. The states that still want the user to act
 * (first visit, rewards to claim, not signed in today, gift not opened) show a red dot.
 */
public class MyTaskState {
    private String type = "unknown";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isShowRedDot() {
        return "fist_vist_my_task".equals(type)
                || "rewards_can_receive".equals(type)
                || "unSignined".equals(type)
                || "unopenGift".equals(type);
    }
}
