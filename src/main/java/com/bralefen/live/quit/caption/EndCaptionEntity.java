package com.bralefen.live.quit.caption;

import java.util.ArrayList;
import java.util.List;

/**
 * The end-of-live captions as the server sends them (the chat message 230 or the caption request
 * of a live): groups, each with its title picture and the names it thanks.
 */
public class EndCaptionEntity {

    public List<Group> list = new ArrayList<>();

    public static class Group {
        public String title_img;
        public List<String> names = new ArrayList<>();
    }

    /** True when at least one group has a name to show. */
    public boolean isValid() {
        if (list == null) {
            return false;
        }
        for (Group group : list) {
            if (group != null && group.names != null && !group.names.isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
